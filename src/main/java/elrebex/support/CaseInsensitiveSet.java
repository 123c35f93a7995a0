package elrebex.support;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

/**
 * HashSet of strings that stores all values in lower case and compares them
 * case-insensitively.
 */
public class CaseInsensitiveSet extends HashSet<String> {

    private static final long serialVersionUID = -3545617002012708542L;

    public CaseInsensitiveSet(Collection<? extends String> c) {
        super(c);
    }

    public CaseInsensitiveSet() {
        super();
    }

    @Override
    public boolean contains(Object o) {
        // Only strings can be members. A string is looked up by its lower-case form, so any casing
        // matches. A null is passed through because a HashSet can hold one null element.
        return switch(o) {
            case null -> super.contains(null);
            case String s -> super.contains(s.toLowerCase());
            default -> false;
        };
    }

    /**
     * Adds the string to the set, but store it as lower case
     * to prevent case mismatches when getting the value.
     *
     * @param e string to store
     * @return true if the set did not already contain the string
     */
    public boolean addIgnoreCase(String e) {
        // A null element stays null. Lower-casing uses the default locale, the same as the lookups
        // in contains and remove, so stored and queried forms agree.
        return super.add(e == null ? null : e.toLowerCase());
    }

    @Override
    public boolean remove(Object o) {
        return switch(o) {
            case null -> super.remove(null);
            // Removal also goes through the lower-case form, so "ABC" removes the stored "abc".
            case String s -> super.remove(s.toLowerCase());
            default -> false;
        };
    }

    /**
     * A null array makes Arrays.asList throw, so no set is created.
     */
    public static CaseInsensitiveSet of(String... values) {
        return new CaseInsensitiveSet(Arrays.asList(values));
    }

    /**
     * Uses the String method and lowercases the string.
     *
     * @see java.util.HashSet#add(java.lang.Object)
     */
    @Override
    public boolean add(String e) {
       return addIgnoreCase(e);
    }

}
