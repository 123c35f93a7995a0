package elrebex.profile2;

import elrebex.exception.AppException;
import elrebex.exception.ConfigurationException;
import elrebex.messages.Messages;
import elrebex.model.ApplicationProperties;
import elrebex.model.Profile;
import elrebex.model.enums.Language;
import elrebex.model.tag.Tag;
import elrebex.support.ExceptionHandler;
import elrebex.support.ProfileLoader;
import elrebex.ui.i18n.GuiMessages;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process-wide holder of settings, column tags and profiles. A profile is active when its
 * move-files flag is set. While the list is not empty, add, remove and replace leave at least one
 * profile active.
 */
public class ColumnSettings {
  private static final Logger LOG = LoggerFactory.getLogger(ColumnSettings.class);
  private static ColumnSettings instance = null;
  private final Locale systemLocale;
  /**
   * Program properties containing application settings.
   */
  private final ApplicationProperties settings;
  /**
   * Event listeners for changes in the profile list. Thread-safe, since the profile load fires on
   * another thread.
   */
  private final List<ProfileListener> changeListeners = new CopyOnWriteArrayList<>();
  /**
   * All available Profiles. Thread-safe, since the background load fills it while callers use it.
   */
  private final List<Profile> profiles = new CopyOnWriteArrayList<>();

  private final List<Tag> tags = new ArrayList<>();

  private final Path profileDirectory;
  private final Path profilesFile;
  private boolean notificationsSuspended;
  /**
   * The profiles when notifications were suspended, each with a copy of its state, for
   * discardChanges. Null while notifications are not suspended.
   */
  private Map<Profile, Profile> changeSnapshot;
  private CompletableFuture<Void> profilesLoaded = CompletableFuture.completedFuture(null);

  /**
   * Order matters here. The directory is created before the settings object is built, and settings
   * must be assigned before the asynchronous load starts, because loadProfiles reads
   * getSettings().
   */
  private ColumnSettings(final Path aProfileDirectory) {
    final Instant start = Instant.now();
    profileDirectory = Objects.requireNonNull(aProfileDirectory, "No profile directory set");
    // Captured once, so later changes to the default locale are not seen.
    this.systemLocale = Locale.getDefault();
    this.profilesFile = profileDirectory.resolve(AppConstants.PROFILES_FILE_NAME);
    final Path settingsFile = profileDirectory.resolve(AppConstants.CONFIG_FILE_NAME);
    if (!profileDirectoryExists()) {
      createProfileDirectoryIfMissing();
    }
    this.settings = new ApplicationProperties(settingsFile);
    // Returns before the profiles are loaded. Until the task completes, the list is empty and
    // hasProfiles() is false.
    loadProfilesAsync();
    if (LOG.isDebugEnabled()) {
      LOG.debug("Model initialized after {}", Duration.between(start, Instant.now()));
    }
  }

  /**
   * Only the first call's directory takes effect. Later calls return the existing instance
   * whatever path they pass, until reset(). A null path means PROFILE_DIRECTORY_NAME under the
   * user's home.
   */
  public static ColumnSettings getInstance(final Path profileDirectory) {
    final Path home = Objects.requireNonNullElseGet(profileDirectory, () ->
        Paths.get(AppConstants.USER_HOME).resolve(AppConstants.PROFILE_DIRECTORY_NAME)
    );
    if (instance == null) {
      instance = new ColumnSettings(home);
    }
    return instance;
  }

  public static ColumnSettings getInstance() {
    return getInstance(null);
  }

  /**
   * SneakyThrows lets the exception leave without a throws clause. A failure aborts construction,
   * so instance stays null.
   */
  @SneakyThrows
  private void createProfileDirectoryIfMissing() {
    if (profileDirectoryExists()) {
      return;
    }
    LOG.info("Profile directory does not exist. Creating a new directory.");
    try {
      Files.createDirectories(profileDirectory);
    } catch (Exception e) {
      final String message = MessageFormat.format(
          Messages.getMessage("Application.exception.failedToCreateConfigurationDirectory"),
          profileDirectory);
      LOG.error(message, e);
      throw new ConfigurationException(message, e);
    }
  }

  private boolean profileDirectoryExists() {
    return Files.exists(profileDirectory);
  }

  private boolean profilesFileExists() {
    return Files.exists(profilesFile);
  }

  /**
   * Writes the columns to settings first, then replaces the cached list with a copy of the
   * caller's elements.
   */
  public void setTags(List<Tag> tags) {
    settings.setColumns(tags);
    this.tags.clear();
    this.tags.addAll(tags);
  }

  /**
   * Fills lazily from settings when empty, so an empty list is reread on every call. Returns the
   * live list, so caller changes alter this object.
   */
  public List<Tag> getTags() {
    if (tags.isEmpty()) {
      tags.addAll(settings.getColumns());
    }
    return tags;
  }

  /**
   * Load all profiles.
   *
   * @return a list of all loaded profiles
   */
  private List<Profile> loadProfiles() {
    // Without a profiles file, saveProfiles writes the in-memory list out and returns it. A
    // ConfigurationException, or a failure to save the settings, is rethrown as an AppException.
    try {
      final List<Profile> loadedProfiles;
      if (profilesFileExists()) {
        final double version = getSettings().getLoadedProfileVersion();
        loadedProfiles = ProfileLoader.loadProfiles(profilesFile, version);
        if (version < AppConstants.DEFAULT_PROFILE_VERSION) {
          // An old-format file was rewritten in the current format: saving the settings records
          // the current version in their header, so the next start reads the new format.
          saveSettings();
        }
      } else {
        loadedProfiles = saveProfiles();
      }
      return loadedProfiles;
    } catch (final ConfigurationException | IOException exception) {
      throw new AppException(exception.getMessage(), exception);
    }
  }

  public void loadProfilesAsync() {
    // Listeners may run on a common-pool thread rather than the caller's. whenCompleteAsync runs
    // on every outcome: ex is null on success and otherwise wraps the failure in a
    // CompletionException. It runs on another thread, so awaitProfiles returns before the error
    // is shown.
    profilesLoaded = CompletableFuture.supplyAsync(this::loadProfiles)
        .thenAccept(loadedProfiles -> {
          this.profiles.clear();
          this.profiles.addAll(loadedProfiles);
          fireProfilesChanged();
        });
    profilesLoaded.whenCompleteAsync((p, ex) -> ExceptionHandler.handleException(ex));
  }

  /**
   * Waits until the last started profile load has finished, whether it succeeded or failed.
   */
  public void awaitProfiles() {
    profilesLoaded.exceptionally(ex -> null).join();
  }

  /**
   * Saves the current {@link #profiles} to the profiles file if the profile directory exists.
   *
   * @return the current profiles, or an empty list if the profile directory does not exist
   */
  public List<Profile> saveProfiles() {
    // As a side effect, writes the current list to the profiles file. Returns a copy, so the load
    // that clears the field keeps them. A missing directory gives a new empty list.
    List<Profile> loadedProfiles = new ArrayList<>();
    if (profileDirectoryExists()) {
      ProfileLoader.saveProfiles(profilesFile, profiles);
      loadedProfiles = new ArrayList<>(profiles);
    }
    return loadedProfiles;
  }

  /**
   * Access properties.
   *
   * @return program properties containing application settings
   */
  public ApplicationProperties getSettings() {
    return this.settings;
  }

  /**
   * Check if profiles are available.
   *
   * @return true if profiles exist
   */
  public boolean hasProfiles() {
    return !isProfileListEmpty();
  }

  /**
   * Check if the list of {@link #profiles} is empty.
   *
   * @return if the list is empty
   */
  public boolean isProfileListEmpty() {
    return this.profiles.isEmpty();
  }

  /**
   * Returns a sequential {@code Stream} with this collection of profiles as its source.
   *
   * @return a {@code Stream} over the elements in this collection
   */
  public Stream<Profile> profilesStream() {
    return profiles.stream();
  }

  /**
   * Returns {@code true} if this collection contains the specified element. More formally, returns
   * {@code true} if and only if this collection contains at least one element {@code e} such that
   * {@code Objects.equals(o, e)}.
   *
   * @param profile element whose presence in this collection is to be tested
   * @return {@code true} if this collection contains the specified profile
   */
  public boolean containsProfile(final Profile profile) {
    return profiles.contains(profile);
  }

  /**
   * Returns all profiles sorted by name.
   *
   * @return a list of profiles sorted by name
   */
  public List<Profile> getSortedProfiles() {
    return profiles.stream()
        .sorted(Comparator.comparing(Profile::getProfileName))
        .toList();
  }

  /**
   * Replaces a profile in {@link #profiles}.
   *
   * @param oldProfile a profile to be replaced
   * @param newProfile a replacement profile
   * @return true if the profile was replaced
   */
  public boolean replaceProfile(final Profile oldProfile, final Profile newProfile) {
    // The old profile is matched by equals, and the new profile takes its position. No change
    // event is fired. If nothing is active afterwards, the new profile is made active.
    boolean replaced = false;
    if (containsProfile(oldProfile)) {
      final int index = profiles.indexOf(oldProfile);
      profiles.set(index, newProfile);
      final Optional<Profile> activeProfile = findActiveProfile();
      if (activeProfile.isEmpty()) {
        newProfile.setMoveFiles(true);
      }
      replaced = true;
    }
    return replaced;
  }

  /**
   * Removes a profile from {@link #profiles}. Fires an event on profile list change for all
   * registered listeners.
   *
   * @param profile a profile to be removed
   * @return true if the profiles list contained the specified element
   */
  public boolean removeProfile(final Profile profile) {
    final boolean remove = this.profiles.remove(profile);
    // Runs even when nothing was removed. If no profile is active, the first in list order becomes
    // active.
    if (findActiveProfile().isEmpty()) {
      profilesStream().findFirst()
          .ifPresent(p -> p.setMoveFiles(true));
    }
    if (remove) {
      fireProfilesChanged();
    }
    return remove;
  }

  /**
   * Adds a profile to {@link #profiles}. Fires an event on profile list change for all
   * registered listeners.
   *
   * @param profile a profile to be added
   * @return true if the profile was added and false if the profile list contains the element
   * already
   */
  public boolean addProfile(final Profile profile) {
    boolean added = false;
    if (!containsProfile(profile)) {
      // The new profile's own flag is overwritten: it is active only if no other profile was
      // active.
      profile.setMoveFiles(findActiveProfile().isEmpty());
      added = this.profiles.add(profile);
      if (added) {
        fireProfilesChanged();
      }
    }
    return added;
  }

  /**
   * Persist all configurations to the configuration file.
   */
  public void saveSettings() throws IOException {
    this.settings.saveConfiguration();
  }

  public Path getSettingsFile() {
    return settings != null ? settings.getPath() : null;
  }

  /**
   * Find the active profile.
   *
   * @return the active profile
   */
  public Optional<Profile> findActiveProfile() {
    // If several profiles are flagged, which one is returned is unspecified.
    return this.profiles.stream().filter(Profile::isMoveFiles).findAny();
  }

  public static void reset() {
    instance = null;
  }

  public final void resumeNotifications() {
    notificationsSuspended = false;
    changeSnapshot = null;
  }

  /**
   * Events raised while suspended are dropped, not queued, and resuming does not fire one. The
   * profiles are remembered, so that discardChanges can revert what is changed until resuming.
   */
  public final void suspendNotifications() {
    notificationsSuspended = true;
    changeSnapshot = new LinkedHashMap<>();
    profiles.forEach(p -> changeSnapshot.put(p, new Profile(p, true)));
  }

  /**
   * Reverts the renames, removals and default changes made since notifications were suspended.
   * The same profile objects are put back, so views that hold them stay valid. No event is fired.
   */
  public void discardChanges() throws ConfigurationException {
    if (changeSnapshot == null) {
      throw new ConfigurationException("No profile changes to discard");
    }
    profiles.clear();
    changeSnapshot.forEach((profile, saved) -> {
      profile.setProfileName(saved.getProfileName());
      profile.setMoveFiles(saved.isMoveFiles());
      profiles.add(profile);
    });
  }

  /**
   * Checks the rules of the profile name input for every profile: names are unique and at least
   * three characters long.
   */
  public void validateProfiles() throws ConfigurationException {
    final Set<String> names = new HashSet<>();
    for (final Profile profile : profiles) {
      final String name = Objects.toString(profile.getProfileName(), "");
      if (!names.add(name)) {
        throw new ConfigurationException(
            name + ": " + GuiMessages.format("ProfileName.label.profileAlreadyExists"));
      }
      if (name.length() < 3) {
        throw new ConfigurationException(
            name + ": " + GuiMessages.format("ProfileName.label.profileNameLength"));
      }
    }
  }

  /**
   * Leaves exactly this profile flagged. The profile is not added to the list if it is absent, and
   * no event is fired.
   */
  public final void setActiveProfile(final Profile profile) {
    // unset active property of all other profiles
    profiles.stream()
        .forEach(p -> p.setMoveFiles(false));
    profile.setMoveFiles(true);
  }

  /**
   * The logs directory is only resolved here, not created.
   */
  public final Path logFilePath() {
    return profileDirectory
        .resolve("logs")
        .resolve(AppConstants.LOG_FILE_NAME);
  }

  /**
   * Get the default system Locale.
   *
   * @return a Locale object
   */
  public final Locale getSystemLocale() {
    return systemLocale;
  }

  public final Optional<Language> getLanguageSetting() {
    return Language.findByLocaleName(settings.getLanguage());
  }

  /**
   * Gets the locale of the configured language.
   *
   * @return locale of the configured language, or {@link Locale#US} if none is set
   */
  public Locale getLocaleFromLanguage() {
    // Falls back to Locale.US when the configured name matches no Language.
    return getLanguageSetting()
        .map(Language::getLocale)
        .orElse(Locale.US);
  }

  /**
   * Computes the locale setting that will be used for formatting/parsing dates.
   *
   * @return locale setting for date formatting
   */
  public final Locale getEffectiveLocale() {
    return getSettings().isFormatDateWithSystemLanguage() ? getSystemLocale()
        : getLocaleFromLanguage();
  }

  /**
   * If yes, the program will perform a check for a new version automatically at startup. Default is
   * false.
   *
   * @return a {@code boolean} value
   */
  public boolean isVersionCheckEnabled() {
    // Only the exact value "yes" enables the check. A missing value or any other value means off.
    return getSettings().getProperty(AppConstants.PROP_VERSION_CHECK, AppConstants.NO)
        .equals(AppConstants.YES);
  }

  /**
   * Listeners run in registration order on the calling thread.
   */
  private void fireProfilesChanged() {
    if (notificationsSuspended) {
      return;
    }
    LOG.debug("Fire profile list changed event");
    changeListeners.forEach(ProfileListener::listChanged);
  }

  public void addChangeListener(final ProfileListener listener) {
    changeListeners.add(listener);
  }

  public boolean removeChangeListener(final ProfileListener listener) {
    return changeListeners.remove(listener);
  }
}
