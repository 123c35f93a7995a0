/*
 * A plain bean of profile settings, with a getter and setter per field and toProfile to turn them
 * into a Profile. Fields stay null, zero or false until set, and the name-only constructor fills
 * in just profileName. toProfile converts directory strings to Paths, the separator index to a
 * FileNameSeparator constant and the sort method text to a FileAction, and passes every other
 * value through as is.
 */
package elrebex.model;

import elrebex.model.enums.FileAction;
import elrebex.model.enums.FileNameSeparator;

import java.nio.file.Paths;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * informations about Profile for ElreBex
 *
 */
public class ProfileES256 {
    private String destinationDirectory;
    private String formatStringDirectory;
    private String formatStringFile;
    private String sourceDirectory;
    private String profileName;
    private String sortMethod;
    /**
     * Also read and written through getLeadingZeros and setLeadingZeros, so both names share this
     * one value.
     */
    private int numberOfDigits;
    /**
     * Stored as an index into FileNameSeparator.values() rather than as the enum. It is accessed
     * through the getSeperator and setSeperator spellings.
     */
    private int separator;
    private boolean alwaysCount;
    private boolean startWithZero;
    private boolean adjusteDate;
    private boolean searchSubdirectories;
    private boolean processHomonymousFiles;
    /**
     * The adjustment fields hold plain ints with no range check, and toProfile forwards each one
     * unchanged.
     */
    private int dayAdjustment;
    private int monthAdjustment;
    private int yearAdjustment;
    private int hourAdjustment;
    private int minuteAdjustment;
    private int secondAdjustment;
    private boolean defaultProfile;

    public ProfileES256(String profileName) {
      this.profileName = profileName;
    }

    /**
     * Leaves every field at its Java default, profileName included.
     */
    public ProfileES256() {
      super();
    }

    //--<getter und Setter jeweils für alle Eigenschaften

    public boolean isAlwaysCount() {
      return alwaysCount;
    }

    public void setAlwaysCount(boolean alwaysCount) {
      this.alwaysCount = alwaysCount;
    }

    public String getDestinationDirectory() {
      return destinationDirectory;
    }

    public void setDestinationDirectory(String destinationDirectory) {
      this.destinationDirectory = destinationDirectory;
    }

    public String getFormatStringDirectory() {
      return formatStringDirectory;
    }

    public void setFormatStringDirectory(String formatStringDirectory) {
      this.formatStringDirectory = formatStringDirectory;
    }

    public String getFormatStringFile() {
      return formatStringFile;
    }

    public void setFormatStringFile(String formatStringFile) {
      this.formatStringFile = formatStringFile;
    }

    public String getSourceDirectory() {
      return sourceDirectory;
    }

    public void setSourceDirectory(String sourceDirectory) {
      this.sourceDirectory = sourceDirectory;
    }

    public String getProfileName() {
      return profileName;
    }

    public void setProfileName(String profileName) {
      this.profileName = profileName;
    }

    public String getSortMethod() {
      return sortMethod;
    }

    public void setSortMethod(String sortMethod) {
      this.sortMethod = sortMethod;
    }

    /**
     * An alias for numberOfDigits. Setting either name changes the value returned by the other.
     */
    public int getLeadingZeros() {
	return this.getNumberOfDigits();
    }

    public void setLeadingZeros(int leadingZeros) {
	this.setNumberOfDigits(leadingZeros);
    }

    public int getSeperator() {
      return separator;
    }

    public void setSeperator(int seperator) {
      this.separator = seperator;
    }

    public boolean isStartWithZero() {
      return startWithZero;
    }

    public void setStartWithZero(boolean startWithZero) {
      this.startWithZero = startWithZero;
    }

    public int getDayAdjustment() {
      return dayAdjustment;
    }

    public void setDayAdjustment(int dayAdjustment) {
      this.dayAdjustment = dayAdjustment;
    }

    public int getMonthAdjustment() {
      return monthAdjustment;
    }

    public void setMonthAdjustment(int monthAdjustment) {
      this.monthAdjustment = monthAdjustment;
    }

    public int getNumberOfDigits() {
	return this.numberOfDigits;
    }

    public void setNumberOfDigits(int digits) {
	this.numberOfDigits = digits;
    }

    public int getYearAdjustment() {
      return yearAdjustment;
    }

    public void setYearAdjustment(int yearAdjustment) {
      this.yearAdjustment = yearAdjustment;
    }

    public boolean isAdjusteDate() {
      return adjusteDate;
    }

    public void setAdjusteDate(boolean adjusteDate) {
      this.adjusteDate = adjusteDate;
    }

    public int getHourAdjustment() {
      return hourAdjustment;
    }

    public void setHourAdjustment(int hourAdjustment) {
      this.hourAdjustment = hourAdjustment;
    }

    public int getMinuteAdjustment() {
      return minuteAdjustment;
    }

    public void setMinuteAdjustment(int minuteAdjustment) {
      this.minuteAdjustment = minuteAdjustment;
    }

    public int getSecondAdjustment() {
      return secondAdjustment;
    }

    public void setSecondAdjustment(int secondAdjustment) {
      this.secondAdjustment = secondAdjustment;
    }

    public boolean isDefaultProfile() {
      return defaultProfile;
    }

    public void setDefaultProfile(boolean defaultProfile) {
      this.defaultProfile = defaultProfile;
    }

    public boolean isProcessHomonymousFiles() {
      return processHomonymousFiles;
    }

    public void setProcessHomonymousFiles(boolean processHomonymousFiles) {
      this.processHomonymousFiles = processHomonymousFiles;
    }

    public boolean isSearchSubdirectories() {
      return searchSubdirectories;
    }

    public void setSearchSubdirectories(boolean searchSubdirectories) {
      this.searchSubdirectories = searchSubdirectories;
    }

    /**
     * Builds a Profile by copying each stored field into a Profile setter, one field per setter.
     * An unset destination or source directory stays null.
     */
    public Profile toProfile() {
	Profile profile = new Profile();
	profile.setUseExifDate(this.isAdjusteDate());
	profile.setKeepOriginal(this.isAlwaysCount());
	profile.setStartIndex(this.getDayAdjustment());
	profile.setMoveFiles(this.isDefaultProfile());
	// A set string goes through Paths.get, which throws InvalidPathException for text the default
	// file system cannot parse, such as a string containing a NUL character.
	profile.setTargetDirectory(Optional.ofNullable(this.getDestinationDirectory()).map(Paths::get).orElse(null));
	profile.setNamePattern(this.getFormatStringDirectory());
	profile.setDirectoryPattern(this.getFormatStringFile());
	profile.setMaxLength(this.getHourAdjustment());
	profile.setCounterDigits(this.getLeadingZeros());
	profile.setLimit(this.getMinuteAdjustment());
	profile.setSequenceWidth(this.getMonthAdjustment());
	profile.setCounterDigits(this.getNumberOfDigits());
	profile.setDryRun(this.processHomonymousFiles);
	profile.setProfileName(this.getProfileName());
	profile.setLowercaseNames(this.isSearchSubdirectories());
	profile.setThreads(this.getSecondAdjustment());
	// The array order fixes which constant each stored index selects. Adding or reordering
	// constants changes the mapping of stored values.
	FileNameSeparator[] separators = FileNameSeparator.values();
	// Only indices 1 to length-1 select a FileNameSeparator constant. Index 0, negative values and values
	// past the end all fall back to HYPHEN. For example, with three constants, 2 selects
	// values()[2] and 3 gives HYPHEN.
	profile.setSeparator(this.getSeperator() < separators.length && this.getSeperator() > 0 ? separators[this.getSeperator()] : FileNameSeparator.HYPHEN);
	// Only the exact constant name selects an action; an unset or other text gives null.
	FileAction actions = Stream.of(FileAction.values()).filter(a -> a.name().equals(this.getSortMethod())).findFirst().orElse(null);
	// Matching is case-sensitive, so a null sort method or "copy" in lower case both end up as
	// COPY.
	profile.setFileOperation(actions != null ? actions : FileAction.COPY);
	// Uses the same null-preserving conversion as the target directory, with the same exception
	// for an unparseable string.
	profile.setBaseDirectory(Optional.ofNullable(this.getSourceDirectory()).map(Paths::get).orElse(null));
	profile.setCreateDirectories(this.isStartWithZero());
	// This is the last setter call. The fresh Profile is returned and holds no reference back to
	// this bean.
	profile.setMinDigits(this.getYearAdjustment());
	return profile;
    }

}
