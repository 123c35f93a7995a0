/*
 * Reads metadata from media files into MediaItem tags, and later loads embedded thumbnails on
 * demand. processAll submits one task per item to a work-stealing pool. Each task opens the file,
 * lets the metadata-extractor library parse it, hands every directory found to the mapper
 * registered for it, and fills in fallback dates. Progress and cancellation flow through an
 * optional ProgressListener, and the returned list holds the items marked selected afterwards.
 * loadThumbnailAsync reads the thumbnail bytes whose offset, length and compression the mappers
 * stored as tags.
 */
package elrebex.update;

import com.drew.imaging.FileType;
import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.jpeg.JpegSegmentData;
import com.drew.imaging.jpeg.JpegSegmentReader;
import com.drew.imaging.jpeg.JpegSegmentType;
import com.drew.lang.StreamReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifReader;

import elrebex.exception.AppException;
import elrebex.exception.ConfigurationException;
import elrebex.model.MediaItem;
import elrebex.model.enums.DateSource;
import elrebex.model.enums.Sortability;
import elrebex.model.tag.ElreBexTag;
import elrebex.model.tag.SharedTag;
import elrebex.profile2.ColumnSettings;
import elrebex.mapping.container.AviMetadataMapper;
import elrebex.mapping.container.mp4.Mp4MetadataMapper;
import elrebex.mapping.container.mp4.Mp4SoundMapper;
import elrebex.mapping.container.mp4.Mp4VideoMapper;
import elrebex.mapping.container.quicktime.QuickTimeItemMapper;
import elrebex.mapping.container.quicktime.QuickTimeMapper;
import elrebex.mapping.container.quicktime.QuickTimeSoundMapper;
import elrebex.mapping.container.quicktime.QuickTimeVideoMapper;
import elrebex.mapping.exif.ExifIfd0Mapper;
import elrebex.mapping.exif.ExifSubIfdMapper;
import elrebex.mapping.exif.ExifThumbnailMapper;
import elrebex.mapping.gps.GpsMapper;
import elrebex.mapping.formats.HeifMapper;
import elrebex.mapping.formats.IptcMapper;
import elrebex.mapping.formats.JpegMapper;
import elrebex.mapping.formats.PngMapper;
import elrebex.makernote.mapping.CanonMakernoteMapping;
import elrebex.makernote.mapping.CasioType1MakernoteMapping;
import elrebex.makernote.mapping.CasioType2MakernoteMapping;
import elrebex.makernote.mapping.FujifilmMakernoteMapping;
import elrebex.makernote.mapping.KodakMakernoteMapping;
import elrebex.makernote.mapping.LeicaMakernoteMapping;
import elrebex.makernote.mapping.LeicaType5MakernoteMapping;
import elrebex.makernote.mapping.NikonType1MakernoteMapping;
import elrebex.makernote.mapping.NikonType2MakernoteMapping;
import elrebex.makernote.mapping.OlympusEquipmentMakernoteMapping;
import elrebex.makernote.mapping.OlympusFocusInfoMakernoteMapping;
import elrebex.makernote.mapping.PanasonicMakernoteMapping;
import elrebex.makernote.mapping.PentaxMakernoteMapping;
import elrebex.makernote.mapping.SamsungType2MakernoteMapping;
import elrebex.makernote.mapping.SigmaMakernoteMapping;
import elrebex.makernote.mapping.SonyType1MakernoteMapping;
import elrebex.mapping.xmp.XmpMapper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes metadata of media items and extracts relevant information.
 */
public class MetadataProcessor {

    private static final Logger LOG = LoggerFactory.getLogger(MetadataProcessor.class);

    /**
     * Registry shared by all worker threads. For each directory found in a file, forDirectory
     * yields the registered mapper, whose convert and populate calls write the values into the
     * item; directories with no registered mapper are ignored.
     */
    private static MapperRegistry MAPPERS = new MapperRegistry().register(new ExifIfd0Mapper()).register(new ExifSubIfdMapper())
            .register(new ExifThumbnailMapper()).register(new IptcMapper()).register(new JpegMapper()).register(new AviMetadataMapper())
            .register(new HeifMapper()).register(new PngMapper()).register(new Mp4MetadataMapper()).register(new Mp4SoundMapper())
            .register(new Mp4VideoMapper()).register(new QuickTimeMapper()).register(new QuickTimeVideoMapper()).register(new QuickTimeSoundMapper()).register(new QuickTimeItemMapper())
            .register(new XmpMapper()).register(new CanonMakernoteMapping()).register(new CasioType1MakernoteMapping())
            .register(new CasioType2MakernoteMapping()).register(new FujifilmMakernoteMapping()).register(new KodakMakernoteMapping()).register(new NikonType1MakernoteMapping())
            .register(new NikonType2MakernoteMapping()).register(new OlympusFocusInfoMakernoteMapping()).register(new OlympusEquipmentMakernoteMapping()).register(new LeicaMakernoteMapping())
            .register(new LeicaType5MakernoteMapping()).register(new PanasonicMakernoteMapping()).register(new PentaxMakernoteMapping()).register(new SamsungType2MakernoteMapping())
            .register(new SigmaMakernoteMapping()).register(new SonyType1MakernoteMapping()).register(new GpsMapper());

    private MetadataProcessor() {
        super();
    }

    public static List<MediaItem> processAll(MediaItem mediaItem, ProgressListener listener) {
        return processAll(Collections.singletonList(mediaItem), listener);
    }

    public static List<MediaItem> processAll(List<MediaItem> mediaItems, ProgressListener listener) {
        Instant start = Instant.now();
        // newWorkStealingPool sizes its parallelism to the available processors; the completion
        // service hands back results in the order tasks finish, not in list order.
        ExecutorService executorService = Executors.newWorkStealingPool();
        CompletionService<MediaItem> completionService = new ExecutorCompletionService<>(executorService);
        AtomicInteger submittedTasks = new AtomicInteger();
        // The listener is checked before each submission, so once it reports cancellation the
        // remaining items are not submitted; the counter records how many were submitted, which
        // the loop below waits for.
        mediaItems.stream().filter(mediaItem -> shouldContinue(listener)).forEach(mediaItem -> {
            completionService.submit(() -> {
                processFile(mediaItem, listener);
                return mediaItem;
            });
            submittedTasks.incrementAndGet();
        });

        // shutdown only stops new submissions; tasks already submitted keep running to completion.
        executorService.shutdown();
        try {
            int totalTasks = submittedTasks.get();
            int completedTasks = 0;
            // Each take blocks until the next task finishes. On cancellation the loop stops
            // waiting and returns without reporting the rest, while submitted tasks may still be
            // running; for example, with 10 items submitted and a cancel after 4 reports, only 4
            // progress calls are made.
            while (completedTasks != totalTasks && shouldContinue(listener)) {
                MediaItem processedMediaItem = completionService.take().get();
                completedTasks++;
                if (listener != null) {
                    listener.reportProgress(processedMediaItem);
                }
            }
        } catch (InterruptedException e) {
            LOG.error(e.getMessage(), e);
            // The interrupt flag is restored so callers can still see the interruption.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // An exception escaping a task ends the loop at that point; its cause is logged, and
            // later items are not reported.
            Throwable cause = e.getCause();
            LOG.error(cause.getMessage(), cause);
        } finally {
            LOG.debug("Finished processing after {}", Duration.between(start, Instant.now()));
        }

        // Items skipped before processing keep their earlier selected state; the result is a new
        // unmodifiable list in input order.
        return mediaItems.stream().filter(MediaItem::isSelected).toList();
    }

    private static boolean shouldContinue(ProgressListener listener) {
        return listener == null || !listener.isCancelled();
    }

    private static void processFile(MediaItem mediaItem, ProgressListener listener) {
        // Also checked inside the task, so items already queued when cancellation arrives finish
        // at once, without reading the file and without being marked selected.
        if (listener != null && listener.isCancelled()) {
            return;
        }
        Path filePath = mediaItem.getPath();
        // Items with no path or not sortable return before the try block, so they are not marked
        // selected here.
        if (filePath == null || !mediaItem.isSortable()) {
            return;
        }
        try (InputStream in = Files.newInputStream(filePath)) {
            Optional<elrebex.model.enums.FileType> fileFormat = mediaItem.getFormatInfo();
            // An item without format info returns inside the try block, so the finally block still
            // marks it selected.
            if (fileFormat.isEmpty()) {
                return;
            }
            long fileSize = recordFileSize(mediaItem, filePath);

            // MOV files are read with the QuickTime type and the file size given explicitly; every
            // other format lets the library detect the type from the stream.
            Metadata metadata = switch (fileFormat.get()) {
                case MOV -> ImageMetadataReader.readMetadata(in, fileSize, FileType.QuickTime);
                default -> ImageMetadataReader.readMetadata(in);
            };
            metadata.getDirectories().forEach(directory -> MAPPERS.forDirectory(directory).ifPresent(mapper -> mapper.populate(mapper.convert(directory, mediaItem))));
            // Dates are filled in only after all mappers have run, since the fallback applies to
            // dates that no mapper supplied.
            applyDates(mediaItem);

        } catch (Exception e) {
            LOG.error("{}: {}", filePath, e.getMessage(), e);
            // Any failure while reading, mapping or applying dates marks the item not sortable;
            // the finally block still selects it, so it appears in processAll's result.
            mediaItem.setSortability(Sortability.NOT_SORTABLE);
        } finally {
            mediaItem.setSelected(true);
        }
    }

    private static void applyDates(MediaItem mediaItem) throws ConfigurationException {
        // Both derived dates are put with null before the checks below; a fallback is then written
        // only for a date tag the item lacks.
        mediaItem.putDerivedTag(SharedTag.ORIGINAL_DATETIME, null).putDerivedTag(SharedTag.DIGITIZED_DATETIME, null);
        boolean applyOriginalCreationDate = mediaItem.hasNoTag(SharedTag.ORIGINAL_DATETIME);
        boolean applyDigitizedCreationDate = mediaItem.hasNoTag(SharedTag.DIGITIZED_DATETIME);
        if (applyOriginalCreationDate || applyDigitizedCreationDate) {
            LocalDateTime fallbackDate = null;
            // The fallback source comes from the shared column settings and is read again for each
            // item.
            DateSource fallbackDateSource = ColumnSettings.getInstance().getSettings().getNoExifDate();
            // DO_NOT_SORT marks the item not sortable yet still falls through: fallbackDate stays
            // null and null is put for the missing dates, and any other source not handled below
            // also leaves null.
            if (fallbackDateSource == DateSource.DO_NOT_SORT) {
                mediaItem.setSortability(Sortability.NOT_SORTABLE);
            }
            boolean isCreationDate = fallbackDateSource == DateSource.FILE_CREATION_DATE;
            boolean isModificationDate = fallbackDateSource == DateSource.FILE_MODIFICATION_DATE;
            if (isCreationDate || isModificationDate) {
                fallbackDate = resolveDate(mediaItem, fallbackDate, isCreationDate);
            } else if (fallbackDateSource == DateSource.CURRENT_DATE) {
                fallbackDate = LocalDateTime.now();
            }
            if (applyOriginalCreationDate) {
                mediaItem.putDerivedTag(SharedTag.ORIGINAL_DATETIME, fallbackDate);
            }
            if (applyDigitizedCreationDate) {
                mediaItem.putDerivedTag(SharedTag.DIGITIZED_DATETIME, fallbackDate);
            }
        }
    }

    private static LocalDateTime resolveDate(MediaItem mediaItem, LocalDateTime fallbackDate, boolean isCreationDate) throws ConfigurationException {
        try {
            // An I/O error while reading attributes is wrapped, reaches the catch in processFile
            // and marks the item not sortable.
            BasicFileAttributes fileAttributes = Files.readAttributes(mediaItem.getPath(), BasicFileAttributes.class);
            FileTime dateFileTime = isCreationDate ? fileAttributes.creationTime() : fileAttributes.lastModifiedTime();
            // The file time is converted to a local date-time in the JVM's default zone, so the
            // same file yields different values under different zone settings.
            fallbackDate = LocalDateTime.ofInstant(dateFileTime.toInstant(), ZoneId.systemDefault());
        } catch (IOException e) {
            throw new ConfigurationException(e.getMessage(), e);
        }
        return fallbackDate;
    }

    private static long recordFileSize(MediaItem media, Path filePath) throws IOException {
        // Size is read from the item's own path. For 3,000,000 bytes, 2929.6875 KiB rounds to
        // 2929.69 KiB with two decimals, 2929.6875 / 1024 = 2.861 MiB rounds to 2.9 MiB with one
        // decimal, and the B tag reads 3000000 B.
        long fileSize = Files.size(media.getPath());
        double fileSizeKibiBytes = fileSize / 1024.0;
        media.setTag(ElreBexTag.FILE_SIZE_B, String.valueOf(fileSize) + " B")
                .setTag(ElreBexTag.FILE_SIZE_KIB, Math.round(fileSizeKibiBytes * 100.) / 100. + " KiB")
                .setTag(ElreBexTag.FILE_SIZE_MIB, Math.round(fileSizeKibiBytes / 1024 * 10.) / 10. + " MiB");
        return fileSize;
    }

    public static CompletableFuture<MediaItem> loadThumbnailAsync(MediaItem media) {
        Objects.requireNonNull(media, "File must not be null");

        // Runs on the common fork-join pool because no executor is given; the same MediaItem is
        // changed and returned.
        return CompletableFuture.supplyAsync(() -> {
            // If no thumbnail is available, no need to go further
            if (!media.hasThumbnail()) {
                return media;
            }
            // THUMBNAIL_READ caches the outcome: once it is set to true, later calls return
            // without touching the file.
            if (!media.<Boolean>getTag(ElreBexTag.THUMBNAIL_READ).orElse(false)) {
                // The length, offset and compression tags must have been set by a mapper; a
                // missing one throws NoSuchElementException, which completes the future
                // exceptionally.
                int thumbnailLength = media.<Integer>getTag(ElreBexTag.THUMBNAIL_LENGTH).orElseThrow();
                int thumbnailOffset = media.<Integer>getTag(ElreBexTag.THUMBNAIL_OFFSET).orElseThrow();
                int thumbnailCompression = media.<Integer>getTag(ElreBexTag.THUMBNAIL_COMPRESSION).orElseThrow();
                Optional<elrebex.model.enums.FileType> originalFileType = media.getFormatInfo();

                try {
                    byte[] thumbnailData = null;
                    // JPEG originals are read through the APP1 segment, where the stored offset is
                    // used relative to that segment's data; every other type is read at the offset
                    // from the start of the file.
                    if (originalFileType.map(elrebex.model.enums.FileType::isJpeg).orElse(false)) {
                        thumbnailData = readJpegThumbnail(media, thumbnailOffset, thumbnailLength, thumbnailCompression);
                    } else {
                        thumbnailData = readRawThumbnail(media, thumbnailOffset, thumbnailLength);
                    }

                    if (thumbnailData != null) {
                        media.setTag(ElreBexTag.THUMBNAIL, thumbnailData);
                    }
                    // An empty array counts as not found, and THUMBNAIL_AVAILABLE is then set to
                    // false as well.
                    boolean thumbnailFound = thumbnailData != null && thumbnailData.length != 0;
                    media.setTag(ElreBexTag.THUMBNAIL_READ, thumbnailFound);
                    if (!thumbnailFound) {
                        media.setTag(ElreBexTag.THUMBNAIL_AVAILABLE, thumbnailFound);
                    }
                } catch (Exception e) {
                    LOG.error(e.getMessage(), e);
                    // Errors are logged and rethrown as AppException, which completes the future
                    // exceptionally.
                    throw new AppException(e.getMessage(), e);
                }
            }
            return media;
        });
    }

    /**
     * Reads a raw byte stream related to a thumbnail from a MediaFile,
     * given an offset in bytes, for a given length.
     *
     * @param mediaFile       the MediaFile object containing the path to an image or video
     * @param thumbnailOffset the offset of the thumbnail in the image or video
     * @param thumbnailLength the length of the thumbnail in the image or video
     * @throws IOException if a reading error occurs
     */
    @SneakyThrows
    private static byte[] readRawThumbnail(MediaItem mediaFile, int thumbnailOffset, int thumbnailLength) {

        LOG.debug("Reading thumbnail from file");

        try (InputStream input = Files.newInputStream(mediaFile.getPath())) {

            // The sum is taken as long so large values cannot overflow int: offset 2,000,000,000
            // plus length 500,000,000 exceeds Integer.MAX_VALUE but still compares correctly
            // against the file size.
            if (thumbnailLength < 0 || thumbnailOffset < 0
                    || (long) thumbnailOffset + thumbnailLength > Files.size(mediaFile.getPath())) {
                return new byte[0];
            }
            byte[] thumbnailBytes = new byte[thumbnailLength];
            // An offset of 0 yields an empty array, which the caller treats as no thumbnail.
            if (thumbnailOffset == 0) {
                return new byte[0];
            }
            // Skip header data from image or video
            long dataSkipped = input.skip(thumbnailOffset);
            // When skip reports 0 bytes, the zero-filled array is returned without reading.
            if (dataSkipped > 0) {
                // Read header stream from image or video
                input.read(thumbnailBytes, 0, thumbnailLength);
            }
            return thumbnailBytes;
        }
    }

    /**
     * Reads a JPEG image thumbnail from a MediaFile,
     * given an offset in bytes, for a given length.
     *
     * @param mediaFile       the MediaFile object containing the path to a JPEG image or video
     * @param thumbnailOffset the offset of the thumbnail in the JPEG image
     * @param thumbnailLength the length of the thumbnail in the JPEG image
     * @throws IOException if a reading error occurs
     */
    @SneakyThrows
    private static byte[] readJpegThumbnail(MediaItem mediaFile, int thumbnailOffset, int thumbnailLength, int thumbnailCompression) {

        LOG.debug("Reading thumbnail from JPEG");

        try (InputStream input = Files.newInputStream(mediaFile.getPath())) {

            // Only APP1 segments are collected from the stream; the thumbnail bytes are then
            // copied out of the first one.
            JpegSegmentData segmentData = JpegSegmentReader.readSegments(new StreamReader(input), Arrays.asList(JpegSegmentType.APP1));
            // When the compression tag is 6, the offset is moved forward by the length of the
            // library's EXIF segment preamble before copying.
            if (thumbnailCompression == 6) {
                thumbnailOffset = thumbnailOffset + ExifReader.JPEG_SEGMENT_PREAMBLE.length();
            }

            if (thumbnailLength < 0 || thumbnailOffset < 0 || thumbnailLength > Files.size(mediaFile.getPath())) {
                return new byte[0];
            }
            byte[] jpegThumbnailBytes = new byte[thumbnailLength];
            // Only the first APP1 segment holds the EXIF thumbnail
            Iterator<byte[]> segments = segmentData.getSegments(JpegSegmentType.APP1).iterator();
            if (segments.hasNext()) {
                byte[] exifSegmentData = segments.next();
                // The copy runs only when the segment covers offset plus length, computed as long;
                // a 20,000-byte segment holds a 5,000-byte thumbnail at offset 12,000, but at
                // offset 16,000 the result is an empty array.
                if (exifSegmentData.length >= (long) thumbnailLength + thumbnailOffset) {

                    System.arraycopy(exifSegmentData, thumbnailOffset, jpegThumbnailBytes, 0, thumbnailLength);
                } else {
                    jpegThumbnailBytes = new byte[0];
                }
            }
            // Without any APP1 segment, the zero-filled array of thumbnailLength bytes is
            // returned.
            return jpegThumbnailBytes;
        }
    }

}
