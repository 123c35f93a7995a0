/*
 * Builds a DOM tree with one "profiles" root and one "profile" element per list entry, adds each
 * field as a child element through add, then serializes the tree with indentation into the target
 * file. A null value produces no element, so on reading that field keeps the new Profile's
 * default. The tree is built fresh on each call, so the file holds exactly the given list, and any
 * failure is wrapped in an unchecked AppException.
 */
package elrebex.profile;

import elrebex.exception.AppException;
import elrebex.model.Profile;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes profiles to an XML file that keeps every field of {@link Profile}, one element per field.
 * Fields without a value are left out. {@link ProfileReader} reads the file back.
 */
public class ProfileWriter {

    private final Path file;

    public ProfileWriter(Path file) {
        // Only a null path is rejected here; the file is first opened in write.
        this.file = Objects.requireNonNull(file, "No profile file set");
    }

    /**
     * Replaces the file with the given profiles.
     *
     * @param profiles the profiles to write
     * @throws AppException if the file cannot be written
     */
    public void write(List<Profile> profiles) {
        try {
            // A new document on every call: nothing is merged from the existing file.
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement(ProfileReader.PROFILES);
            document.appendChild(root);
            // An empty list produces a file holding only the empty root element.
            for (Profile profile : profiles) {
                Element element = document.createElement(ProfileReader.PROFILE);
                root.appendChild(element);
                // These element names must match the cases in ProfileReader.set; a name written
                // here but not handled there is logged and dropped when the file is read.
                add(element, "id", profile.getId());
                add(element, "profileName", profile.getProfileName());
                add(element, "moveFiles", profile.isMoveFiles());
                add(element, "targetDirectory", profile.getTargetDirectory());
                add(element, "namePattern", profile.getNamePattern());
                add(element, "directoryPattern", profile.getDirectoryPattern());
                add(element, "baseDirectory", profile.getBaseDirectory());
                // Stored by constant name and read back through setFileOperationName.
                add(element, "fileOperation", profile.getFileOperation() != null ? profile.getFileOperation().name() : null);
                add(element, "counterDigits", profile.getCounterDigits());
                // Stored by ordinal and read back through setSeparatorIndex, so the separator
                // constants must keep their order.
                add(element, "separator", profile.getSeparator() != null ? profile.getSeparator().ordinal() : null);
                add(element, "keepOriginal", profile.isKeepOriginal());
                add(element, "createDirectories", profile.isCreateDirectories());
                add(element, "useExifDate", profile.isUseExifDate());
                add(element, "lowercaseNames", profile.isLowercaseNames());
                add(element, "dryRun", profile.isDryRun());
                add(element, "startIndex", profile.getStartIndex());
                add(element, "sequenceWidth", profile.getSequenceWidth());
                add(element, "minDigits", profile.getMinDigits());
                add(element, "maxLength", profile.getMaxLength());
                add(element, "limit", profile.getLimit());
                add(element, "threads", profile.getThreads());
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Indentation adds whitespace text nodes between elements, which the reader skips
            // because it handles only Element children.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // With no open options, Files.newOutputStream creates the file or truncates an
            // existing one, so the old content is replaced.
            try (OutputStream out = Files.newOutputStream(file)) {
                transformer.transform(new DOMSource(document), new StreamResult(out));
            }
        } catch (Exception e) {
            throw new AppException("Failed to save profiles to " + file, e);
        }
    }

    /**
     * value.toString() is the stored form; for a UUID, Path, Integer or Boolean this is the text
     * the reader's matching conversion parses back.
     */
    private static void add(Element parent, String name, Object value) {
        if (value != null) {
            Element child = parent.getOwnerDocument().createElement(name);
            child.setTextContent(value.toString());
            parent.appendChild(child);
        }
    }
}
