/*
 * Turns the profiles XML into Profile objects: each "profile" element becomes one new Profile, and
 * each child element of it is applied as one field by name through set. A field absent from the
 * file keeps whatever the no-argument constructor gave it, and an unknown field name is logged and
 * skipped. Any failure while parsing the XML or converting a value aborts the whole read with a
 * ConfigurationException, so no partial list is returned.
 */
package elrebex.profile;

import elrebex.exception.ConfigurationException;
import elrebex.model.Profile;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the profiles file written by {@link ProfileWriter}. A field missing from the file keeps
 * the value of a new {@link Profile}.
 */
public class ProfileReader {

    /**
     * The root and entry element names are shared with ProfileWriter, so the writer builds exactly
     * the structure this reader looks for.
     */
    static final String PROFILES = "profiles";

    static final String PROFILE = "profile";

    private static final Logger LOG = LoggerFactory.getLogger(ProfileReader.class);

    private final Path file;

    public ProfileReader(Path file) {
        // Only a null path is rejected here; the file itself is first opened in read.
        this.file = Objects.requireNonNull(file, "No profile file set");
    }

    /**
     * @return the profiles in file order
     * @throws ConfigurationException if the file cannot be read or holds an invalid value
     */
    public List<Profile> read() throws ConfigurationException {
        try {
            // getElementsByTagName searches the whole document in document order, which gives the
            // file order of the result; the root element's name is not checked.
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile())
                    .getElementsByTagName(PROFILE);
            List<Profile> profiles = new ArrayList<>();
            for (int i = 0; i < nodes.getLength(); i++) {
                Profile profile = new Profile();
                // Only direct children are walked, and the Element test on the next line skips the
                // whitespace text nodes that the writer's indentation puts between fields.
                for (Node node = nodes.item(i).getFirstChild(); node != null; node = node.getNextSibling()) {
                    if (node instanceof Element field) {
                        set(profile, field.getTagName(), field.getTextContent());
                    }
                }
                profiles.add(profile);
            }
            return profiles;
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            // The catch covers parser setup, I/O, XML syntax and the conversions in set, so for
            // example a "counterDigits" of "x" makes Integer.parseInt throw, and that surfaces
            // here as a ConfigurationException.
            throw new ConfigurationException("Failed to load profiles from " + file, e);
        }
    }

    /**
     * Conversions mirror ProfileWriter: paths go through Paths.get, numbers through
     * Integer.parseInt, and booleans through Boolean.parseBoolean, which yields false for anything
     * other than "true" in any case.
     */
    private static void set(Profile profile, String name, String value) {
        switch (name) {
            case "id" -> profile.withId(UUID.fromString(value));
            case "profileName" -> profile.setProfileName(value);
            case "moveFiles" -> profile.setMoveFiles(Boolean.parseBoolean(value));
            case "targetDirectory" -> profile.setTargetDirectory(Paths.get(value));
            case "namePattern" -> profile.setNamePattern(value);
            case "directoryPattern" -> profile.setDirectoryPattern(value);
            case "baseDirectory" -> profile.setBaseDirectory(Paths.get(value));
            // The value is the enum constant name that ProfileWriter stored with name().
            case "fileOperation" -> profile.setFileOperationName(value);
            case "counterDigits" -> profile.setCounterDigits(Integer.parseInt(value));
            // The separator is stored as an ordinal, so reordering the separator constants changes
            // which separator a saved profile gets back.
            case "separator" -> profile.setSeparatorIndex(Integer.parseInt(value));
            case "keepOriginal" -> profile.setKeepOriginal(Boolean.parseBoolean(value));
            case "createDirectories" -> profile.setCreateDirectories(Boolean.parseBoolean(value));
            case "useExifDate" -> profile.setUseExifDate(Boolean.parseBoolean(value));
            case "lowercaseNames" -> profile.setLowercaseNames(Boolean.parseBoolean(value));
            case "dryRun" -> profile.setDryRun(Boolean.parseBoolean(value));
            case "startIndex" -> profile.setStartIndex(Integer.parseInt(value));
            case "sequenceWidth" -> profile.setSequenceWidth(Integer.parseInt(value));
            case "minDigits" -> profile.setMinDigits(Integer.parseInt(value));
            case "maxLength" -> profile.setMaxLength(Integer.parseInt(value));
            case "limit" -> profile.setLimit(Integer.parseInt(value));
            case "threads" -> profile.setThreads(Integer.parseInt(value));
            // A warning rather than an exception, so a file with extra fields still loads.
            default -> LOG.warn("Unknown profile field {} ignored", name);
        }
    }
}
