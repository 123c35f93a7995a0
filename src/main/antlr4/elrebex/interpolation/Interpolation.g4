grammar Interpolation;

// Start rule; every input parses: text that opens no placeholder is literal text.
string
    : element* EOF
    ;

element
    : COMPLEX_STRING      # complexStringElement   // %{name} or %{name:fallback}
    | TAG_STRING          # tagStringElement       // %name%
    | (TEXT | PERCENT)    # simpleStringElement    // anything else, copied as it is
    ;

COMPLEX_STRING : '%{' NAME ( ':' ~[}]* )? '}' ;
TAG_STRING     : '%' NAME '%' ;
PERCENT        : '%' ;
TEXT           : ~[%]+ ;

// Tag names start with a letter, so "50%_%year%" is "50%_" and the year.
fragment NAME  : [a-zA-Z] [a-zA-Z0-9_]* ;
