/*
 * Holds mutable settings for one file-organizing run: name and directory patterns, source and
 * target directories, the file action, the separator and several numeric limits. Identity rests on
 * a random UUID, and equals and hashCode compare only the id, so two profiles with different
 * settings but the same id are equal. The copy constructor copies every field and either keeps or
 * renews the id, and createDefault presets patterns and flags. Setters and the fluent with-methods
 * change this instance in place.
 */
package elrebex.model;

import elrebex.model.enums.FileAction;
import elrebex.model.enums.FileNameSeparator;

import java.nio.file.Path;
import java.util.Objects;
import java.util.UUID;

public class Profile {
  
  /**
   * The only field that equals and hashCode use; it is random at construction unless a copy keeps
   * the source's id.
   */
  private UUID id;
  private String profileName;
  /**
   * ProfileHistory.syncWith copies this flag, together with the name, from a stored profile into
   * its current and saved copies.
   */
  private boolean moveFiles;
  private Path targetDirectory;
  private String namePattern;
  private String directoryPattern;
  private Path baseDirectory;
  private FileAction fileOperation;
  private int counterDigits;
  private FileNameSeparator separator;
  private boolean keepOriginal;
  private boolean createDirectories;
  private boolean useExifDate;
  private boolean lowercaseNames;
  private boolean dryRun;
  /**
   * Numeric settings stay zero until set; among them, createDefault sets only counterDigits.
   */
  private int startIndex;
  private int sequenceWidth;
  private int minDigits;
  private int maxLength;
  private int limit;
  private int threads;
  
  public Profile(String profileName) {
    this.profileName = profileName;
    id = UUID.randomUUID();
  }
  
  public Profile() {
    // The cast selects the String constructor; a bare null would be ambiguous with
    // Profile(Profile).
    this((String) null);
  }
  
  public Profile(Profile source) {
    // A plain copy gets a new id, so it is not equal to its source.
    this(source, false);
  }
  
  /**
   * Constructs a copy.
   * @param source the profile instance with values to copy
   * @param keepId if true the copy keeps the id of the source, a new id is
   *               created otherwise
   */
  public Profile(Profile source, boolean keepId) {
    // Every field has to be listed here. ProfileHistory keeps its profiles as copies made by this
    // constructor and compares all declared fields by reflection, so a field left out would be
    // lost in those copies.
    Objects.requireNonNull(source, "Source profile must be non null");
    if (keepId) {
      // Keeping the id makes the copy equal to the source, which ProfileHistory needs to match
      // copies against stored profiles.
      id = source.id;
    } else {
      id = UUID.randomUUID();
    }
    useExifDate = source.useExifDate;
    keepOriginal = source.keepOriginal;
    moveFiles = source.moveFiles;
    targetDirectory = source.targetDirectory;
    namePattern = source.namePattern;
    directoryPattern = source.directoryPattern;
    minDigits = source.minDigits;
    sequenceWidth = source.sequenceWidth;
    startIndex = source.startIndex;
    maxLength = source.maxLength;
    limit = source.limit;
    threads = source.threads;
    counterDigits = source.counterDigits;
    dryRun = source.dryRun;
    profileName = source.profileName;
    lowercaseNames = source.lowercaseNames;
    separator = source.separator;
    fileOperation = source.fileOperation;
    baseDirectory = source.baseDirectory;
    createDirectories = source.createDirectories;
  }
  
  /**
   * Creates a default profile.
   */
  public static Profile createDefault() {
    // Fields not set here keep their defaults: null directories and name, zero numeric limits and
    // false for the other flags.
    final Profile profile = new Profile();
    profile.setNamePattern("%year%%dir%%month%%dir%%day%");
    profile.setDirectoryPattern("%year%%month%%day%_%hour%%minute%");
    profile.setCounterDigits(2);
    profile.setSeparator(FileNameSeparator.HYPHEN);
    profile.setFileOperation(FileAction.COPY);
    profile.setLowercaseNames(true);
    profile.setDryRun(true);
    return profile;
  }
  
  @Override
  public String toString() {
    return "Profile [id=" + id + ", profileName=" + profileName + "]";
  }

  public boolean isKeepOriginal() {
    return keepOriginal;
  }
  
  public void setKeepOriginal(boolean keepOriginal) {
    this.keepOriginal = keepOriginal;
  }
  
  @Override
  public int hashCode() {
    // The hash comes from the id alone, which keeps it consistent with equals.
    return Objects.hash(id);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Requires the exact class, so a subclass instance with the same id is not equal.
    if (getClass() != obj.getClass())
      return false;
    final Profile other = (Profile) obj;
    // ProfileHistory.syncWith relies on this id match to find its copies of a stored profile.
    return Objects.equals(id, other.id);
  }
  
  public Path getTargetDirectory() {
    return targetDirectory;
  }
  
  public void setTargetDirectory(Path targetDirectory) {
    this.targetDirectory = targetDirectory;
  }
  
  public String getNamePattern() {
    return namePattern;
  }
  
  public boolean hasNamePattern() {
    // Only null and the empty string count as missing; a pattern of spaces counts as present.
    return namePattern != null && !namePattern.isEmpty();
  }
  
  public void setNamePattern(String namePattern) {
    this.namePattern = namePattern;
  }
  
  public String getDirectoryPattern() {
    return directoryPattern;
  }
  
  public void setDirectoryPattern(String directoryPattern) {
    this.directoryPattern = directoryPattern;
  }
  
  public Path getBaseDirectory() {
    return baseDirectory;
  }
  
  public void setBaseDirectory(Path directory) {
    this.baseDirectory = directory;
  }
  
  public String getProfileName() {
    return profileName;
  }
  
  public void setProfileName(String name) {
    this.profileName = name;
  }
  
  public FileAction getFileOperation() {
    return fileOperation;
  }
  
  public void setFileOperation(FileAction operation) {
    this.fileOperation = operation;
  }
  
  public FileNameSeparator getSeparator() {
    return separator;
  }
  
  public void setSeparator(FileNameSeparator separator) {
    this.separator = separator;
  }
  
  public boolean isCreateDirectories() {
    return createDirectories;
  }
  
  public void setCreateDirectories(boolean createDirectories) {
    this.createDirectories = createDirectories;
  }
  
  public int getStartIndex() {
    return startIndex;
  }
  
  public void setStartIndex(int index) {
    this.startIndex = index;
  }
  
  public int getSequenceWidth() {
    return sequenceWidth;
  }
  
  public void setSequenceWidth(int width) {
    this.sequenceWidth = width;
  }
  
  public int getCounterDigits() {
    return counterDigits;
  }
  
  public void setCounterDigits(int digits) {
    this.counterDigits = digits;
  }
  
  public int getMinDigits() {
    return minDigits;
  }
  
  public void setMinDigits(int digits) {
    this.minDigits = digits;
  }
  
  public boolean isUseExifDate() {
    return useExifDate;
  }
  
  public void setUseExifDate(boolean useExifDate) {
    this.useExifDate = useExifDate;
  }
  
  public int getMaxLength() {
    return maxLength;
  }
  
  public void setMaxLength(int maxLength) {
    this.maxLength = maxLength;
  }
  
  public int getLimit() {
    return limit;
  }
  
  public void setLimit(int limit) {
    this.limit = limit;
  }
  
  public int getThreads() {
    return threads;
  }
  
  public void setThreads(int threads) {
    this.threads = threads;
  }
  
  public boolean isMoveFiles() {
    return moveFiles;
  }
  
  public void setMoveFiles(boolean moveFiles) {
    this.moveFiles = moveFiles;
  }
  
  public boolean isDryRun() {
    return dryRun;
  }
  
  public void setDryRun(boolean dryRun) {
    this.dryRun = dryRun;
  }
  
  public boolean isLowercaseNames() {
    return lowercaseNames;
  }
  
  public void setLowercaseNames(boolean lowercaseNames) {
    this.lowercaseNames = lowercaseNames;
  }
  
  public void setSeparatorIndex(int index) {
    // An index at or past the number of separators sets the separator to null instead of throwing.
    separator = FileNameSeparator.values().length > index ? FileNameSeparator.values()[index] : null;
  }
  public void setFileOperationName(String name) {
    // valueOf needs the exact constant name and throws IllegalArgumentException for any other;
    // null clears the action.
    fileOperation = name != null ? FileAction.valueOf(name) : null;
  }
  
  public UUID getId() {
    return id;
  }
  
  public void setId(UUID id) {
    // Changing the id changes equality and the hash, so a profile already held in a hash-based
    // collection can no longer be found there.
    this.id = id;
  }
  
  /**
   * Returns this instance, not a copy, as every with-method does; this one takes no argument and
   * can only switch moving on.
   */
  public Profile withMoveFiles() {
    setMoveFiles(true);
    return this;
  }
  
  public Profile withProfileName(String profileName) {
    setProfileName(profileName);
    return this;
  }

  public Profile withId(UUID id) {
    setId(id);
    return this;
  }

  public Profile withTargetDirectory(Path targetDirectory) {
    setTargetDirectory(targetDirectory);
    return this;
  }

  public Profile withNamePattern(String namePattern) {
    setNamePattern(namePattern);
    return this;
  }

  public Profile withDirectoryPattern(String directoryPattern) {
    setDirectoryPattern(directoryPattern);
    return this;
  }

  public Profile withBaseDirectory(Path baseDirectory) {
    setBaseDirectory(baseDirectory);
    return this;
  }

  public Profile withFileOperation(FileAction fileOperation) {
    setFileOperation(fileOperation);
    return this;
  }

  public Profile withCounterDigits(int counterDigits) {
    setCounterDigits(counterDigits);
    return this;
  }

  public Profile withSeparator(FileNameSeparator separator) {
    setSeparator(separator);
    return this;
  }

  public Profile withKeepOriginal(boolean keepOriginal) {
    setKeepOriginal(keepOriginal);
    return this;
  }

  public Profile withCreateDirectories(boolean createDirectories) {
    setCreateDirectories(createDirectories);
    return this;
  }

  public Profile withUseExifDate(boolean useExifDate) {
    setUseExifDate(useExifDate);
    return this;
  }

  public Profile withLowercaseNames(boolean lowercaseNames) {
    setLowercaseNames(lowercaseNames);
    return this;
  }

  public Profile withDryRun(boolean dryRun) {
    setDryRun(dryRun);
    return this;
  }

  public Profile withStartIndex(int startIndex) {
    setStartIndex(startIndex);
    return this;
  }

  public Profile withSequenceWidth(int sequenceWidth) {
    setSequenceWidth(sequenceWidth);
    return this;
  }

  public Profile withMinDigits(int minDigits) {
    setMinDigits(minDigits);
    return this;
  }

  public Profile withMaxLength(int maxLength) {
    setMaxLength(maxLength);
    return this;
  }

  public Profile withLimit(int limit) {
    setLimit(limit);
    return this;
  }

  public Profile withThreads(int threads) {
    setThreads(threads);
    return this;
  }
  
  
}
