/*
 * Maps the EXIF sub-IFD directory, which holds exposure, lens, flash, size and timestamp data,
 * onto ExifTag keys through one chained populate call on the GenericTagBuilder that the inherited
 * convert creates. Several values are formatted here instead of taken as library descriptions.
 * Apertures and f-numbers become "F" strings, and exposure times get both a reciprocal form and a
 * four-digit engineering form. The shutter speed description loses its " sec" suffix. The static
 * formatters share only the per-thread number format and the rounding context.
 */
package elrebex.mapping.exif;

import com.drew.imaging.PhotographicConversions;
import com.drew.lang.Rational;
import com.drew.metadata.exif.ExifSubIFDDirectory;

import elrebex.mapping.DirectoryTagMapper;
import elrebex.model.tag.ExifTag;
import elrebex.model.tags.GenericTagBuilder;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Optional;
import java.util.function.UnaryOperator;

/**
 * Maps tags from ExifSubIFDDirectory instances, which contain the camera-specific information,
 * such as exposure settings and timestamps.
 */
public class ExifSubIfdMapper extends DirectoryTagMapper<ExifSubIFDDirectory> {

    /**
     * Four significant digits, rounding half up, used by formatEngineering; 1/60 s (0.016666…)
     * becomes 0.01667.
     */
    static final MathContext ROUNDING_CONTEXT = new MathContext(4, RoundingMode.HALF_UP);
    
    /**
     * DecimalFormat is not thread-safe, so each thread gets its own instance. The pattern keeps at
     * most one decimal and drops a trailing zero: 5.66 formats as "5.7" and 4.0 as "4".
     */
    static final ThreadLocal<NumberFormat> NUMBER_FORMAT = ThreadLocal.withInitial(() -> {
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat;
    });

    private static String formatFNumber(Double num) {
        return "F" + NUMBER_FORMAT.get().format(num);
    }

    /**
     * Converts an APEX aperture value to an f-number before formatting; an APEX value of 5 gives
     * about 5.66, so the result is "F5.7".
     */
    private static String formatAperture(Double apertureApex) {
        double fStop = PhotographicConversions.apertureToFStop(apertureApex);
        return formatFNumber(fStop);
    }

    /**
     * Null and any string not ending in " sec" come back unchanged; "1/60 sec" becomes "1/60", the
     * 4 being the suffix length.
     */
    private static String stripSecSuffix(String exposure) {
        return Optional.ofNullable(exposure).filter(s -> s.endsWith(" sec"))
                .map(s -> s.substring(0, s.length() - 4)).orElse(exposure);
    }

    /**
     * Up to half a second is shown as a reciprocal with the denominator rounded; for example
     * 1/60 gives "1/60" and 0.3 gives "1/3". Longer times use the rational's simple form. A zero
     * exposure gives 1/0.0, so the rounding yields Long.MAX_VALUE.
     */
    private static String formatExposure(Rational exposure) {
        return exposure.doubleValue() <= 0.5 ? "1/" + Math.round(1.0 / exposure.doubleValue()) : exposure.toSimpleString(false);
    }

    /**
     * Same text as formatExposure with " sec" appended, e.g. "1/60 sec".
     */
    private static String formatExposureSec(Rational exp) {
        return formatExposure(exp) + " sec";
    }

    /**
     * Rounds with ROUNDING_CONTEXT and, when an exponent is needed, prints it as a multiple of
     * three; 1/60 gives "0.01667" and a 30 s exposure (30.0) stays "30.0".
     */
    private static String formatEngineering(Rational exposure) {
        return BigDecimal.valueOf(exposure.doubleValue()).round(ROUNDING_CONTEXT).toEngineeringString();
    }
    
    private static String formatEngineeringSec(Rational exposure) {
        return formatEngineering(exposure) + " sec";
    }
    
    public ExifSubIfdMapper() {
        super(ExifSubIFDDirectory.class);
    }
    
    @Override
    public void populate(GenericTagBuilder<ExifSubIFDDirectory> builder) {
        // TAG_FLASH is reduced to its lowest bit, so a raw value of 25 (binary 11001) gives true
        // and 16 gives false. TAG_EXPOSURE_TIME is read twice: into EXPOSUERE_TIME with the
        // reciprocal formatters and into EXPOSUERE_TIME_SEC with the engineering ones. Width and
        // height name the EXIF image size tag first and the plain image size tag second. Subject
        // distance gets a metre suffix, so 2.5 becomes "2.5 m".
        builder.putDescription(ExifSubIFDDirectory.TAG_EXIF_VERSION, ExifTag.EXIF_VERSION)
                .putIntegerAs(ExifSubIFDDirectory.TAG_FLASH, ExifTag.FLASH_USED, flash -> (flash & 1) != 0)
                .putDescription(ExifSubIFDDirectory.TAG_SHARPNESS, ExifTag.SHARPNESS)
                .putDescription(ExifSubIFDDirectory.TAG_SATURATION, ExifTag.SATURATION)
                .putDescription(ExifSubIFDDirectory.TAG_CONTRAST, ExifTag.CONTRAST)
                .putDoubleAs(ExifSubIFDDirectory.TAG_APERTURE, ExifTag.APERTURE, ExifSubIfdMapper::formatAperture)
                .putDescription(ExifSubIFDDirectory.TAG_DIGITAL_ZOOM_RATIO, ExifTag.DIGITAL_ZOOM_RATIO)
                .putDoubleAs(ExifSubIFDDirectory.TAG_MAX_APERTURE, ExifTag.MAX_APERTURE, ExifSubIfdMapper::formatAperture)
                .putDescription(ExifSubIFDDirectory.TAG_BRIGHTNESS_VALUE, ExifTag.BRIGHTNESS)
                .putDoubleAs(ExifSubIFDDirectory.TAG_FNUMBER, ExifTag.FNUMBER, ExifSubIfdMapper::formatFNumber)
                .putIntegers(ExifSubIFDDirectory.TAG_ISO_EQUIVALENT, ExifTag.ISO_SPEED_RATING)
                .putDescription(ExifSubIFDDirectory.TAG_EXPOSURE_MODE, ExifTag.EXPOSURE_MODE)
                .putDescription(ExifSubIFDDirectory.TAG_EXPOSURE_BIAS, ExifTag.EXPOSURE_BIAS)
                .putDescription(ExifSubIFDDirectory.TAG_EXPOSURE_PROGRAM, ExifTag.EXPOSURE_PROGRAM)
                .putDescription(ExifSubIFDDirectory.TAG_FOCAL_LENGTH, ExifTag.FOCAL_LENGTH)
                .putDescription(ExifSubIFDDirectory.TAG_35MM_FILM_EQUIV_FOCAL_LENGTH, ExifTag.FOCAL_LENGTH_35MM)
                .putDescriptionMapped(ExifSubIFDDirectory.TAG_SHUTTER_SPEED, ExifTag.SHUTTERSPEED, 
                        ExifSubIfdMapper::stripSecSuffix, UnaryOperator.identity())
                .putRationalMapped(ExifSubIFDDirectory.TAG_EXPOSURE_TIME, ExifTag.EXPOSUERE_TIME, 
                        ExifSubIfdMapper::formatExposure, ExifSubIfdMapper::formatExposureSec)
                .putRationalMapped(ExifSubIFDDirectory.TAG_EXPOSURE_TIME, ExifTag.EXPOSUERE_TIME_SEC, 
                        ExifSubIfdMapper::formatEngineering, ExifSubIfdMapper::formatEngineeringSec)
                .putIntegerFallback(ExifSubIFDDirectory.TAG_EXIF_IMAGE_WIDTH, ExifSubIFDDirectory.TAG_IMAGE_WIDTH, ExifTag.WIDTH)
                .putIntegerFallback(ExifSubIFDDirectory.TAG_EXIF_IMAGE_HEIGHT, ExifSubIFDDirectory.TAG_IMAGE_HEIGHT, ExifTag.HEIGHT)
                .putEarliestDate(ExifSubIFDDirectory.TAG_DATETIME_ORIGINAL, ExifTag.ORIGINAL_DATETIME)
                .putEarliestDate(ExifSubIFDDirectory.TAG_DATETIME_DIGITIZED, ExifTag.DIGITIZED_DATETIME)
                .putDescription(ExifSubIFDDirectory.TAG_USER_COMMENT, ExifTag.COMMENT)
                .putDescription(ExifSubIFDDirectory.TAG_WHITE_POINT, ExifTag.WHITE_POINT)
                .putDescription(ExifSubIFDDirectory.TAG_LENS_SPECIFICATION, ExifTag.LENS)
                .putDoubleAs(ExifSubIFDDirectory.TAG_SUBJECT_DISTANCE, ExifTag.SUBJECT_DISTANCE, d -> d + " m");
    }
}
