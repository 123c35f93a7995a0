/*
 * Reads the tags of two test files with MetadataProcessor.processAll, exports them with
 * MetadataExporter as a CSV file and an XML file in a temporary folder, and parses both back. The
 * CSV's first row is a header whose names locate the columns, and the XML is queried with XPath
 * for one File element per item under Files.
 */
package elrebex.update;

import static org.junit.jupiter.api.Assertions.assertEquals;

import elrebex.model.MediaItem;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import com.opencsv.CSVReader;

class MetadataExporterTest {

    @TempDir
    Path dir;

    @Test
    void exportsOneCsvRowPerFileAndXmlWithExifAndLocation() throws Exception {
        Path media = Path.of(MetadataExporterTest.class.getResource("/media").toURI());
        // No progress listener is passed, so null must be accepted; the assertions below rely on
        // photo.jpg coming back first.
        List<MediaItem> items = MetadataProcessor.processAll(
                List.of(MediaItem.create(media.resolve("photo.jpg")), MediaItem.create(media.resolve("sub/image.png"))), null);

        Path csv = dir.resolve("export.csv");
        MetadataExporter.exportCsv(csv, items);
        try (Reader reader = Files.newBufferedReader(csv); CSVReader csvReader = new CSVReader(reader)) {
            List<String[]> rows = csvReader.readAll();
            // A header row plus one row per file: 1 + 2 = 3.
            assertEquals(3, rows.size());
            List<String> header = List.of(rows.get(0));
            // The first column of each data row holds the file's full path.
            assertEquals(items.get(0).getPath().toString(), rows.get(1)[0]);
            assertEquals("Canon", rows.get(1)[header.indexOf("Make")]);
            assertEquals("48.8577", rows.get(1)[header.indexOf("Latitude")]);
            // The PNG has no camera make, so its cell is an empty string rather than a shorter
            // row.
            assertEquals("", rows.get(2)[header.indexOf("Make")]);
        }

        Path xml = dir.resolve("export.xml");
        MetadataExporter.exportXml(xml, items);
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.toFile());
        var xpath = XPathFactory.newInstance().newXPath();
        // evaluate returns the XPath count as the string "2".
        assertEquals("2", xpath.evaluate("count(/Files/File)", doc));
        assertEquals("Canon EOS 5D", xpath.evaluate("/Files/File[@filename='photo.jpg']/EXIF/Model", doc));
        assertEquals("48.8577,2.295", xpath.evaluate("/Files/File[@filename='photo.jpg']/Location/GeoCoordinates", doc));
    }
}
