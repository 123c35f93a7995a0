package elrebex.model;

import elrebex.exception.AppException;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds a working profile and a saved snapshot of it, so that unsaved edits can be detected and
 * discarded. Both are stored as copies that keep the id, so outside changes to the passed profile
 * do not reach them.
 */
public class ProfileHistory {

  private static final Logger LOG = LoggerFactory.getLogger(ProfileHistory.class);
  
  private Profile current;
  private Profile saved;
  
  public Optional<Profile> getCurrent() {
    return Optional.ofNullable(current);
  }
  
  /**
   * Setting a profile also marks it as saved, so hasChanges is false immediately afterwards.
   */
  public void setCurrent(Profile current) {
    this.current = copyProfile(current);
    saveCurrent();
  }
  
  /**
   * Saves a copy of the current profile for future comparisons.
   */
  public void saveCurrent() {
    saved = copyProfile(current);
  }
  
  /**
   * Takes the name and the default flag of a stored profile with the same id into the current and
   * the saved profile, so that a rename or default change made in the profile manager is neither
   * shown as an unsaved change nor undone by the next save.
   */
  public void syncWith(Profile stored) {
    Stream.of(current, saved).filter(stored::equals).forEach(p -> {
      p.setProfileName(stored.getProfileName());
      p.setMoveFiles(stored.isMoveFiles());
    });
  }

  private Profile copyProfile(Profile source) {
    if (source == null) {
      return null;
    }
    return new Profile(source, true);
  }
  
  /**
   * Replaces the current profile with a copy of the saved profile. The former
   * current profile value is no longer available then.
   */
  public void restoreSaved() {
    if (saved != null) {
      current = copyProfile(saved);
    }
  }
  
  /**
   * @return true when properties of the current and saved profile differ
   */
  public boolean hasChanges() {
    boolean changed = false;
    Optional<Profile> currentOpt = getCurrent();
    Optional<Profile> savedOpt = getSaved();
    // If either profile is missing, the result counts as unchanged.
    if (currentOpt.isPresent() && savedOpt.isPresent()) {
      final Profile currentProfile = currentOpt.get();
      final Profile savedProfile = savedOpt.get();
      
      changed = Stream.of(Profile.class.getDeclaredFields())
          .filter(f -> !"$jacocoData".equals(f.getName()))
          .anyMatch(f -> {
            try {
              if (!f.canAccess(currentProfile)) {
                f.setAccessible(true);
              }
              // Fields are compared with equals, so the id counts as well. If the current profile
              // is given a new id, that alone is reported as a change.
              return !Objects.equals(f.get(currentProfile), f.get(savedProfile));
            } catch (IllegalArgumentException | IllegalAccessException e) {
              LOG.error(e.getMessage(), e);
              throw new AppException(e.getMessage(), e);
            }
          });
    }
    return changed;
  }
  
  public Optional<Profile> getSaved() {
    return Optional.ofNullable(saved);
  }
}
