/*
 * Tests ColumnSettings against a temporary directory: saving and restarting, upgrading the old
 * XMLEncoder profile file, reloading without a file, discarding edits and validating profile
 * names. Each test gets a shared instance rebuilt through reset and waits for the asynchronous
 * profile load before using it.
 */
package elrebex.profile2;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import elrebex.model.Profile;
import elrebex.model.ProfileES256;
import elrebex.model.enums.FileAction;
import elrebex.model.enums.FileNameSeparator;
import elrebex.ui.dialogs.ProfileNameValidator;

import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ColumnSettingsTest {

  @TempDir
  Path dir;

  /**
   * Resetting before and after each test keeps an instance bound to another test's temporary
   * directory from leaking into this one.
   */
  @BeforeEach
  @AfterEach
  void forgetInstance() {
    ColumnSettings.reset();
  }

  /**
   * Resetting inside the helper lets a second start() in the same test act as a restart, building
   * a new instance that reads what the previous one saved.
   */
  private ColumnSettings start() {
    ColumnSettings.reset();
    final ColumnSettings settings = ColumnSettings.getInstance(dir);
    settings.awaitProfiles();
    return settings;
  }

  private static List<String> names(ColumnSettings settings) {
    return settings.getSortedProfiles().stream().map(Profile::getProfileName).toList();
  }

  @Test
  void savedProfilesComeBackWithEveryFieldAfterRestart() throws Exception {
    ColumnSettings settings = start();
    // The name with "&" and "<" exercises XML escaping, and minDigits -1 checks that a negative
    // number survives the round trip.
    final Profile profile = Profile.createDefault().withProfileName("Trip & <Tour>")
        .withTargetDirectory(dir.resolve("out")).withBaseDirectory(dir)
        .withFileOperation(FileAction.MOVE).withSeparator(FileNameSeparator.RHOMB).withCounterDigits(4)
        .withKeepOriginal(true).withCreateDirectories(true).withUseExifDate(true)
        .withMinDigits(-1).withSequenceWidth(2).withStartIndex(3).withMaxLength(4).withLimit(5)
        .withThreads(6);
    settings.addProfile(Profile.createDefault().withProfileName("First"));
    settings.addProfile(profile);
    settings.setActiveProfile(profile);
    settings.saveProfiles();

    settings = start();
    final Profile loaded = settings.findActiveProfile().orElseThrow();
    // Every declared field of Profile is compared by reflection, so a field that is not written or
    // read back fails here with its name as the message.
    for (Field field : Profile.class.getDeclaredFields()) {
      field.setAccessible(true);
      assertEquals(field.get(profile), field.get(loaded), field.getName());
    }
    assertEquals(List.of("First", "Trip & <Tour>"), names(settings));
  }

  @Test
  void oldFormatIsUpgradedOnceAndLoadsAgainAtTheNextStart() throws Exception {
    // Builds a profile file in the old format by encoding ProfileES256 objects with XMLEncoder.
    final ProfileES256 old = new ProfileES256("Old profile");
    old.setDestinationDirectory(dir.resolve("out").toString());
    old.setSourceDirectory(dir.toString());
    old.setSortMethod("MOVE");
    old.setFormatStringDirectory("%year%");
    old.setDefaultProfile(true);
    final ByteArrayOutputStream xml = new ByteArrayOutputStream();
    try (XMLEncoder encoder = new XMLEncoder(xml)) {
      // a profile that never had its sort method or directories set
      encoder.writeObject(new ArrayList<>(List.of(old, new ProfileES256("Plain profile"))));
    }
    // The old program stored this class as elrebex.model.Profile.
    Files.writeString(dir.resolve(AppConstants.PROFILES_FILE_NAME),
        xml.toString(UTF_8).replace(ProfileES256.class.getName(), "elrebex.model.Profile"));
    // A config file holding only a comment line is written next to the profiles file.
    Files.writeString(dir.resolve(AppConstants.CONFIG_FILE_NAME), "#Exif Sorter 2.5.0\n");

    // Two starts: the first reads the old file, and the second must load whatever that start left
    // behind, so the same assertions run twice.
    for (int run = 0; run < 2; run++) {
      final ColumnSettings settings = start();
      final Profile profile = settings.findActiveProfile().orElseThrow();
      assertEquals("Old profile", profile.getProfileName());
      // The old directory format string is expected to come back as the name pattern.
      assertEquals("%year%", profile.getNamePattern());
      assertEquals(FileAction.MOVE, profile.getFileOperation());
      assertEquals(dir.resolve("out"), profile.getTargetDirectory());
      // The plain profile, which never had a sort method, comes back as COPY in second place.
      assertEquals(FileAction.COPY, settings.getSortedProfiles().get(1).getFileOperation());
    }
  }

  @Test
  void reloadWithoutAProfilesFileKeepsTheProfilesInMemory() throws Exception {
    final ColumnSettings settings = start();
    settings.addProfile(Profile.createDefault().withProfileName("First"));
    // Files.delete throws when the file is absent, so the profiles file must already exist after
    // start() and addProfile. Reloading afterwards has to keep "First" in memory.
    Files.delete(dir.resolve(AppConstants.PROFILES_FILE_NAME));
    settings.loadProfilesAsync();
    settings.awaitProfiles();
    assertEquals(List.of("First"), names(settings));
  }

  @Test
  void discardChangesRevertsRenameDeleteAndDefault() throws Exception {
    final ColumnSettings settings = start();
    final Profile first = Profile.createDefault().withProfileName("First");
    final Profile second = Profile.createDefault().withProfileName("Second");
    settings.addProfile(first);
    settings.addProfile(second);

    // While notifications are suspended, a rename, a change of active profile and a removal are
    // made, and discardChanges must undo all three.
    settings.suspendNotifications();
    second.setProfileName("Renamed");
    settings.setActiveProfile(second);
    settings.removeProfile(first);
    settings.discardChanges();
    settings.resumeNotifications();

    assertEquals(List.of("First", "Second"), names(settings));
    // After the discard, only First has isMoveFiles set, so the change of active profile to Second
    // was reverted.
    assertEquals(List.of(first), settings.profilesStream().filter(Profile::isMoveFiles).toList());
  }

  @Test
  void profileNamesMustBeNewAndAtLeastThreeCharactersLong() {
    final ColumnSettings settings = start();
    settings.addProfile(Profile.createDefault().withProfileName("First"));
    // A non-null result is the rejection message: "First" is taken and "ab" is too short, while
    // "abc" is the shortest accepted. The form that also takes the profile's current name allows
    // that profile to keep "First".
    assertNotNull(new ProfileNameValidator(settings).isValid("First"));
    assertNotNull(new ProfileNameValidator(settings).isValid("ab"));
    assertNull(new ProfileNameValidator(settings).isValid("abc"));
    assertNull(new ProfileNameValidator("First", settings).isValid("First"));
  }
}
