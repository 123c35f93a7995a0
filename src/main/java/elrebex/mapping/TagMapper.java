package elrebex.mapping;

import com.drew.metadata.Directory;

import elrebex.model.MediaItem;
import elrebex.model.tags.DirectoryTagBuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * Interface representing a type which can convert Directory instances,
 * called D, into the corresponding DirectoryTagBuilder instances, called DM.
 * Given an implementation of this interface, it is then possible to provide
 * a DirectoryTagBuilder with the instances of D and then copy the information
 * from the builder to the tags in the MediaItem instance.
 */
public interface TagMapper<D extends Directory, DM extends DirectoryTagBuilder<D,?>> {
    
    // 1904-01-01T00:00:00Z, the Mac epoch
    static final long MAC_EPOCH_MILLIS = -2082844800000L;
    
    /**
     * Rounds to two places with HALF_UP. BigDecimal.valueOf uses the decimal string, so 2.675
     * gives 2.68 where plain double rounding can give 2.67. A null argument throws.
     */
    static Double roundToTwoDecimals(Double val) {
        return BigDecimal.valueOf(val).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
    
    /**
     * A timestamp that lands exactly on the Mac epoch in the system zone is taken to mean "unset".
     * Any other instant passes.
     */
    static boolean isValidTimestamp(LocalDateTime date) {
        return MAC_EPOCH_MILLIS != date.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
    
    void populate(DM tagBuilder);
    
    DM convert(D directory, MediaItem item);
    
    Class<D> getDirectoryClass();
}
