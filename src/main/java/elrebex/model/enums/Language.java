/*
 * Lists the supported languages with the locale each one maps to.
 */
package elrebex.model.enums;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

public enum Language
    {
        GERMAN(Locale.GERMANY), GREEK(Locale.of("el", "GR")), ITALY(Locale.ITALY), CATALAN(Locale.of("ca", "ES")), ENGLISH(Locale.US);

        private Locale locale;

        private Language(Locale locale)
            {
                this.locale = locale;
            }

        public Locale getLocale()
            {
                return locale;
            }

        /**
         * Matches against Locale.toString, so the argument must be in language_COUNTRY form, such
         * as "de_DE" or "en_US". Plain "en" or any unknown name gives an empty Optional.
         */
        public static Optional<Language> findByLocaleName(String language)
            {
                return Arrays.stream(values()).filter(l -> l.getLocale().toString().equals(language)).findAny();
            }
    }
