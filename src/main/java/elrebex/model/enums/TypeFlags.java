/*
 * Capability bits combined with OR into one int: EXIF is bit 0 (1) and XMP is bit 1 (2), so both
 * together give 3.
 */
package elrebex.model.enums;

abstract class TypeFlags
    {
        static int NONE = 0;
        static int EXIF_FLAG = 1 << 0;
        static int XMP_FLAG = 1 << 1;

        static boolean hasExif(int value) {
        	return (value & EXIF_FLAG) != 0;
        }

        static boolean hasXmp(int value) {
        	return (value & XMP_FLAG) != 0;
        }

        private TypeFlags()
        {}
    }
