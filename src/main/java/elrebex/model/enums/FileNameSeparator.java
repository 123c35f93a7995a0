/*
 * Lists the separators that can go between file-name parts, each with its literal symbol and a
 * message key for its display name.
 */
package elrebex.model.enums;

import elrebex.ui.i18n.SeparatorMessages;

import java.util.Arrays;
import java.util.Optional;

public enum FileNameSeparator
    {
        HYPHEN("-", "separator.hyphen"), UNDERLINE("_", "separator.underline"), WHITESPACE(" ", "separator.space"), RHOMB("#", "separator.rhomb"),
        NONE("", "separator.none");

        private String symbol;
        private String resourceKey;

        FileNameSeparator(String symbol, String resourceKey)
            {
                this.symbol = symbol;
                this.resourceKey = resourceKey;
            }

        public String getSymbol()
            {
                return symbol;
            }

        /**
         * Matches the symbol exactly and case-sensitively, so an unknown or null symbol gives an
         * empty Optional.
         */
        public static Optional<FileNameSeparator> fromSymbol(String symbol)
            {
                return Arrays.stream(values()).filter(s -> s.getSymbol().equals(symbol)).findAny();
            }

        /**
         * Resolves the display name through SeparatorMessages, using this constant's resource key.
         */
        public String getLocalizedName()
            {
                return SeparatorMessages.getString(resourceKey);
            }
    }
