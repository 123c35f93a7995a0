/*
 * Writes metadata of media items to a file as CSV or XML. Both exporters read tag values through
 * MediaItem and the tag lists in TagGroup. The CSV form has one row per item and one column per
 * displayable tag, while the XML form nests the tags of sortable items under fixed group elements
 * in the order given by metadataDirectories(). Any failure after the null check is logged and
 * rethrown as a ConfigurationException with a localized message.
 */
package elrebex.update;

import com.opencsv.CSVWriterBuilder;
import com.opencsv.ICSVWriter;

import elrebex.exception.ConfigurationException;
import elrebex.model.MediaItem;
import elrebex.model.tag.ElreBexTag;
import elrebex.model.tag.Tag;
import elrebex.model.tag.TagGroup;
import elrebex.ui.i18n.GuiMessages;

import java.io.BufferedWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Class to process export metadata gathered by Exif Sorter to the file system.
 */
public class MetadataExporter {

    private static final Logger LOG = LoggerFactory.getLogger(MetadataExporter.class);

    static final String FILENAME_ATTRIBUTE = "filename";
    static final String FILES_TAG = "Files";
    static final String FILE_TAG = "File";
    static final String EXIF_TAG = "EXIF";
    static final String IPTC_TAG = "IPTC";
    static final String XMP_TAG = "XMP";
    static final String LOCATION_TAG = "Location";

    private MetadataExporter() {
        super();
    }

    @SneakyThrows
    public static void exportCsv(Path targetPath, List<MediaItem> mediaItems) {
        // A null path is rejected before the try block, so it surfaces as IllegalArgumentException
        // rather than being wrapped.
        if (targetPath == null) {
            throw new IllegalArgumentException("Path must not be null");
        }
        // Files.newBufferedWriter creates or truncates the target and encodes UTF-8; both writers
        // are closed when the block ends, even on error.
        try (BufferedWriter writer = Files.newBufferedWriter(targetPath);
              ICSVWriter csvWriter = new CSVWriterBuilder(writer).withSeparator(',').build()) {
            // Tags are sorted once by display name, and the header and every row are built from
            // this same list, so columns stay aligned; for tags named Make and Aperture the header
            // reads File, Aperture, Make.
            List<Tag> tags = TagGroup.displayableTags().sorted(Comparator.comparing(Tag::getDisplayName)).toList();
            List<String> header = tags.stream().map(Tag::getDisplayName).collect(Collectors.toList());
            header.add(0, "File");
            csvWriter.writeNext(header.toArray(String[]::new));
            for (MediaItem mediaItem : mediaItems) {
                // Missing tag text becomes an empty cell and present text is trimmed; the file
                // path is then put in front as the first column.
                List<String> line = tags.stream().map(tag -> mediaItem.<String>getTagText(tag, false)).map(o -> o.map(String::trim).orElse("")).collect(Collectors.toList());
                line.add(0, mediaItem.getPath().toString());
                csvWriter.writeNext(line.toArray(String[]::new));
            }
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            // Any exception, including I/O errors from opening the target, is logged and replaced
            // by a ConfigurationException carrying a localized message.
            throw new ConfigurationException(GuiMessages.format("ESExporter.exception.csvExport"), e);
        }

    }

    @SneakyThrows
    public static void exportXml(Path targetPath, List<MediaItem> mediaItems) {
        if (targetPath == null) {
            throw new IllegalArgumentException("Path must not be null");
        }
        try (BufferedWriter writer = Files.newBufferedWriter(targetPath)) {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // Secure processing is on, and the empty ACCESS_EXTERNAL_DTD and
            // ACCESS_EXTERNAL_SCHEMA values allow no protocol for loading external DTDs or
            // schemas.
            docBuilderFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            docBuilderFactory.setNamespaceAware(true);
            docBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            docBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();

            Element filesElement = doc.createElement(FILES_TAG);
            doc.appendChild(filesElement);

            Map<String, TagGroup> metadataDirectories = metadataDirectories();

            // Only sortable items are written; each gets a File element whose filename attribute
            // comes from the FILE_NAME tag.
            mediaItems.stream().filter(MediaItem::isSortable).forEach(mediaItem -> {
                Element fileElement = doc.createElement(FILE_TAG);
                filesElement.appendChild(fileElement);
                fileElement.setAttribute(FILENAME_ATTRIBUTE, mediaItem.<String>getTagText(ElreBexTag.FILE_NAME, false).orElse(null));
                // Every group element is appended even when none of its tags has a value, so each
                // File element holds all four group children.
                metadataDirectories.entrySet().forEach(directory -> {
                    Element directoryElement = doc.createElement(directory.getKey());
                    fileElement.appendChild(directoryElement);
                    // Blank and missing values are skipped; each tag's display name becomes the
                    // child element name and its text becomes the content.
                    TagGroup.tagsOfGroup(directory.getValue())
                          .forEach(tag -> mediaItem.getStringTag(tag).filter(Predicate.not(String::isBlank)).ifPresent(tagText -> {
                              Element tagElement = doc.createElement(tag.getDisplayName());
                              tagElement.setTextContent(tagText);
                              directoryElement.appendChild(tagElement);
                          }));
                });

            });

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
            Transformer transformer = transformerFactory.newTransformer();
            // Output is UTF-8 XML with indentation switched on; the transformer writes through the
            // same writer opened above.
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");

            DOMSource source = new DOMSource(doc);

            StreamResult result = new StreamResult(writer);
            transformer.transform(source, result);

        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new ConfigurationException(GuiMessages.format("ESExporter.exception.xmlExport"), e);
        }
    }

    /**
     * A fresh LinkedHashMap is built on each call; its insertion order fixes the element order
     * EXIF, IPTC, XMP, Location, and Location maps to the GPS group.
     */
    static Map<String, TagGroup> metadataDirectories() {
        Map<String, TagGroup> directories = new LinkedHashMap<>();
        directories.put(EXIF_TAG, TagGroup.EXIF);
        directories.put(IPTC_TAG, TagGroup.IPTC);
        directories.put(XMP_TAG, TagGroup.XMP);
        directories.put(LOCATION_TAG, TagGroup.GPS);
        return directories;
    }

}
