package elrebex.comparator;

import elrebex.model.MediaItem;
import elrebex.model.tag.Tag;

import java.util.Comparator;

/**
 * Compares two Strings that represent a Tags value. Nulls last.
 */
public class TagValueComparator implements Comparator {

    private Tag tag;

    private boolean descending;

    /**
     * @param item1 value 1
     * @param item2 value 2
     * @return the result
     */
    public int compareItems(MediaItem item1, MediaItem item2) {
        // Missing values sort after present ones, and two missing values are equal.
        int result = 0;
        // @formatter:off
        String v1 = item1.getStringTag(tag).orElse(null);
        String v2 = item2.getStringTag(tag).orElse(null);

        if(v1 != null && v2 == null) {
            result = -1;
        } else if(v1 == null && v2 != null) {
            result = +1;
        } else if (v1 != null) {
            // v2 is non-null here, because the both-null case never reaches this branch.
            result = v1.compareToIgnoreCase(v2);
        }
        
        // @formatter:on

        // invert
        result = result * (descending ? -1 : 1);

        return result;
    }

    /**
     * @param tag the tag to set
     */
    public void setTag(Tag tag) {
        this.tag = tag;
    }

    /**
     * @param descending the descending to set
     */
    public void setDescending(boolean descending) {
        this.descending = descending;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareItems((MediaItem) o1, (MediaItem) o2);
    }
}
