/*
 * Describes each supported media file type: its file extensions, a sort rank, an optional
 * manufacturer, and whether it carries EXIF or XMP metadata, decoded from TypeFlags bits at
 * construction. Static helpers stream the types in declaration order or display order, look a type
 * up by extension, and collect every extension upper-cased into a set built once, on first use.
 */
package elrebex.model.enums;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum FileType
    {
        /**
         * INSP is listed under both JPEG and MP4. findByExtension returns JPEG for it because JPEG
         * is declared first, while getAllExtensions holds it only once.
         */
        JPEG(0, TypeFlags.EXIF_FLAG, "JPG", "JPEG", "JPE", "THM", "INSP"),
        HEIF(1, "HEIF", "HEIC", "HIF"),
        AVI(2, "AVI"),
        MP4(2, "MP4", "MPEG", "INSV", "INSP"),
        MOV(2, "MOV"),
        CR2(10, "Canon", TypeFlags.XMP_FLAG, "CR2", "CRW"),
        ORF(10, "Olympus", TypeFlags.XMP_FLAG, "ORF"),
        NEF(10, "Nikon", TypeFlags.EXIF_FLAG | TypeFlags.XMP_FLAG, "NEF"),
        DNG(10, "Adobe", TypeFlags.XMP_FLAG ,"DNG"),
        ARW(10, "Sony", TypeFlags.XMP_FLAG ,"ARW", "SRF", "SR2"),
        RAF(10, "Fujifilm", TypeFlags.XMP_FLAG, "RAF"),
        RWL(10, "Leica", TypeFlags.XMP_FLAG, "RWL"),
        PEF(10, "Pentax", TypeFlags.XMP_FLAG, "PEF"),
        PNG(20, TypeFlags.EXIF_FLAG, "PNG");

        /**
         * Null until getAllExtensions first runs, then reused for every later call.
         */
        private static Set<String> CACHE;

        private final int sortOrder;
        private final List<String> supportedExtensions;
        private final boolean exifCapable;
        private final boolean xmpCapable;
        private final String manufacturer;

        /**
         * The capability bits are decoded once here into two booleans; NEF, with both bits set, is
         * both EXIF and XMP capable.
         */
        private FileType(int sortOrder, String manufacturer, int capability, String... supportedExtensions)
            {
                this.sortOrder = sortOrder;
                this.manufacturer = manufacturer;
                // Arrays.asList gives a fixed-size list backed by the varargs array. getExtensions
                // hands out this same list, so adding or removing throws
                // UnsupportedOperationException.
                this.supportedExtensions = Arrays.asList(supportedExtensions);
                this.exifCapable = hasExifFlag(capability);
                this.xmpCapable = hasXmpFlag(capability);
            }

        private FileType(int sortOrder, int capability, String... supportedExtensions)
            {
                this(sortOrder, null, capability, supportedExtensions);
            }

        /**
         * Types built this way have neither a manufacturer nor any capability flag.
         */
        private FileType(int sortOrder, String... supportedExtensions)
            {
                this(sortOrder, null, TypeFlags.NONE, supportedExtensions);
            }

        private static boolean hasExifFlag(int value)
            {
                return (value & TypeFlags.EXIF_FLAG) != 0;
            }

        private static boolean hasXmpFlag(int value)
            {
                return (value & TypeFlags.XMP_FLAG) != 0;
            }

        public List<String> getExtensions()
            {
                return supportedExtensions;
            }

        public boolean isExifCapable()
            {
                return exifCapable;
            }

        public boolean isSameType(FileType type)
            {
                return this == type;
            }

        public static Stream<FileType> streamAll()
            {
                return Arrays.stream(values());
            }

        public static Stream<FileType> streamSorted()
            {
                // Orders by sortOrder, then alphabetically by manufacturer, which orders the
                // rank-10 raw types. The sort is stable, so AVI, MP4 and MOV (rank 2, no
                // manufacturer) keep their declared order.
                return streamAll().sorted(Comparator.comparing(FileType::getSortOrder).thenComparing(type -> type.getManufacturer().orElse("")));
            }

        private static Stream<String> allUpperExtensions()
            {
                return FileType.streamAll().map(FileType::getExtensions).flatMap(Collection::stream).map(String::toUpperCase);
            }

        public static Set<String> getAllExtensions()
            {
                if (CACHE == null)
                    {
                        CACHE = allUpperExtensions().collect(Collectors.toSet());
                    }
                return CACHE;
            }

        public static Optional<FileType> findByExtension(String extension)
            {
                // Compares case-insensitively against each type's extensions in declaration order;
                // a null or unknown extension gives an empty Optional.
                return streamAll().filter(type -> type.getExtensions().stream().anyMatch(candidate -> candidate.equalsIgnoreCase(extension)))
                        .findFirst();
            }

        public boolean isJpeg()
            {
                return this == JPEG;
            }

        public boolean isXmpCapable()
            {
                return xmpCapable;
            }

        public Optional<String> getManufacturer()
            {
                return Optional.ofNullable(manufacturer);
            }

        public int getSortOrder()
            {
                return sortOrder;
            }
    }
