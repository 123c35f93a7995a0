package elrebex.support;

import elrebex.exception.ConfigurationException;
import elrebex.model.Profile;
import elrebex.model.ProfileES256;
import elrebex.profile.ProfileReader;
import elrebex.profile.ProfileWriter;
import elrebex.profile2.AppConstants;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Loader for File profiles. */
public class ProfileLoader {

    private static final Logger LOG = LoggerFactory.getLogger(ProfileLoader.class);

    private ProfileLoader() {
        // prevent instantiation
    }

    /**
     * Loads exported profiles from a file.
     *
     * @param profileFile the xml file to load
     * @param appVersion version of the application producing the file to load
     *
     * @return read profiles, empty list if none were defined
     * @throws ConfigurationException if the file cannot be read
     */
    public static List<Profile> loadProfiles(Path profileFile, double appVersion) throws ConfigurationException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Loading profiles from file {}", profileFile.toAbsolutePath());
        }
        List<Profile> profiles = null;
        // A missing file gives an empty, mutable list, and nothing is written.
        if (!Files.exists(profileFile)) {
            return new ArrayList<>();
        }
        if (appVersion < AppConstants.DEFAULT_PROFILE_VERSION) {
            LOG.info("Upgrading profiles from {}", appVersion);
            // The upgraded profiles overwrite the file right away. If the upgrade fails, it throws
            // before anything is written.
            profiles = upgradeLegacyProfiles(profileFile);
            LOG.info("Saving profiles in {} compatible version", appVersion);
            saveProfiles(profileFile, profiles);
        } else {
            profiles = new ProfileReader(profileFile).read();
        }
        LOG.debug("Profile loading done.");
        return profiles != null ? profiles : new ArrayList<>();
    }

    /*
     * Reads profiles of older versions by mapping them to the legacy profile class
     */
    @SuppressWarnings("unchecked")
    private static List<Profile> upgradeLegacyProfiles(Path profileFile) throws ConfigurationException {
        try {
            // The class name in the XML text is replaced, so the decoder builds ProfileES256
            // objects.
            String xml = Files.readString(profileFile).replace("elrebex.model.Profile", ProfileES256.class.getName());
            byte[] fileContent = xml.getBytes(StandardCharsets.UTF_8);
            // An empty file gives an empty list with a warning, and that empty list is then saved.
            if (fileContent.length == 0) {
                LOG.warn("Unable to load profiles, file is empty");
                return new ArrayList<>();
            }

            try (ByteArrayInputStream buffer = new ByteArrayInputStream(fileContent);
                    XMLDecoder decoder = new XMLDecoder(buffer)) {
                // The top-level object must be a list of ProfileES256. Any other type fails the
                // cast and is reported as a ConfigurationException.
                return ((List<ProfileES256>) decoder.readObject()).stream().map(ProfileES256::toProfile)
                        .collect(Collectors.toList());
            }
        } catch (Exception e) {
            // The cause is only logged and is not attached to the thrown exception.
            LOG.error(e.getMessage(), e);
            throw new ConfigurationException("Failed to load profiles");
        }
    }

    /**
     * Writes all profiles to an export file.
     *
     * @param profileFile the xml file to write to
     * @param profilesList list of profiles to persist
     */
    public static void saveProfiles(Path profileFile, List<Profile> profilesList) {
        new ProfileWriter(profileFile).write(profilesList);
    }

}
