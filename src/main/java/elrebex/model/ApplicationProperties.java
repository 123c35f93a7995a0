/*
 * Holds application settings as string key/value pairs backed by a properties file, with typed
 * getters and setters over them. The constructor first writes defaults and then loads the file
 * over them, so keys in the file win and keys missing from it keep their defaults. If the file
 * does not exist, it is created from those defaults. Booleans are stored as "yes"/"no", numbers as
 * decimal text, the date source as its numeric code and columns as comma-joined tag names. Changes
 * stay in memory until saveConfiguration writes them back to the same path.
 */
package elrebex.model;

import elrebex.exception.ConfigurationException;
import elrebex.messages.Messages;
import elrebex.profile2.AppConstants;
import elrebex.model.enums.DateSource;
import elrebex.model.enums.WindowBounds;
import elrebex.model.tag.Tag;
import elrebex.model.tag.TagGroup;
import elrebex.support.PathUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationProperties extends Properties {

  private static final long serialVersionUID = 3901564306183975696L;
  private static final Logger logger = LoggerFactory.getLogger(ApplicationProperties.class);
  /**
   * Fixed per instance and marked transient, so Java serialization of this Hashtable-based object
   * leaves it out.
   */
  private final transient Path propertyFile;
  private static final DateSource defaultNoExifDate = DateSource.FILE_CREATION_DATE;

  /**
   * The default tag list set by initDefaults; getColumns returns it only when the "columns" key is
   * absent.
   */
  private transient List<Tag> columns;

  public ApplicationProperties(Path propertyFile) {
    this.propertyFile = Objects.requireNonNull(propertyFile, "Property file is not set");
    // Must run before loadConfiguration so that values read from the file replace the defaults
    // rather than the other way round.
    initDefaults();
    loadConfiguration();
  }

  private void loadConfiguration() {
    try {
      if (Files.exists(propertyFile)) {
        PathUtils.loadProperties(propertyFile, this);
      } else {
        // With no file yet, the defaults just written are saved so the file exists afterwards.
        saveConfiguration();
      }
    } catch (IOException e) {
      String message = MessageFormat.format(Messages.getMessage("Application.exception.failedToLoadConfigurationFile"),
        this.propertyFile);
      logger.error(message, e);
      // An I/O failure during the load or the first save is logged and rethrown unchecked, so the
      // constructor fails and no instance is returned.
      throw new ConfigurationException(message, e);
    }
    if (isEmpty()) {
      logger.warn("Application properties are empty");
    }
  }

  private void initDefaults() {
    this.columns = AppConstants.getDefaultTags();
    setVersionCheck(true);
    setUseProxy(false);
    setLoadDefaultProfile(true);
    setNoExifDate(defaultNoExifDate);
    setColumns(this.columns);
  }

/**
 * A null value leaves any existing entry unchanged rather than removing it.
 */
private void setNumberProperty(String key, Number value) {
  if (value != null) {
      setProperty(key, String.valueOf(value));
  }
  }

private void setBooleanProperty(String key, boolean value) {
  setProperty(key, value ? "yes" : "no");
  }

private boolean getBooleanProperty(String key) {
  // A missing key reads as "no". Any text other than exactly "yes", for example "true" or "YES",
  // reads as false.
  return "yes".equals(getProperty(key, "no"));
 }

private Integer getIntegerProperty(String key, Integer defaultValue) {
  String value = getProperty(key);
  Integer numberValue = null;
  // Missing or blank text yields the default. Unparseable text such as "12px" is logged and yields
  // null, not the default.
  if (value != null && ! value.isBlank()) {
      try {
          numberValue = Integer.valueOf(value);
      } catch (NumberFormatException e) {
          logger.warn(e.getMessage(), e);
      }
  } else {
      numberValue = defaultValue;
  }
  return numberValue;
  }


private Double getDoubleProperty(String key, Double defaultValue) {
  String value = getProperty(key);
  Double numberValue = null;
  if (value != null && ! value.isBlank()) {
      try {
          numberValue = Double.valueOf(value);
      } catch (NumberFormatException e) {
          logger.warn(e.getMessage(), e);
      }
  } else {
      numberValue = defaultValue;
  }
  return numberValue;
  }


private Integer getIntegerPropertyOrNull(String key) {
  return getIntegerProperty(key, null);
}

  public boolean isRememberPosition() {
    return getBooleanProperty("rememberposition");
  }

  public void setRememberPosition(boolean rememberposition) {
      setBooleanProperty("rememberposition", rememberposition);
  }

  // ****************************
  // window position and size
  // ****************************

  public void setLeft(int left) {
      setNumberProperty("left", left);
  }

  public WindowBounds getWindowBounds() {
      // Each coordinate is null when unset or unparseable, and WindowBounds decides whether the
      // set is usable.
      return new WindowBounds(getIntegerPropertyOrNull("left"),
              getIntegerPropertyOrNull("top"),
              getIntegerPropertyOrNull("width"),
              getIntegerPropertyOrNull("height"));
  }

  public void setTop(int top) {
      setNumberProperty("top", top);
  }

  public void setWidth(int width) {
      setNumberProperty("width", width);
  }

  public void setHeight(int height) {
      setNumberProperty("height", height);
  }

  public boolean isLoadDefaultProfile() {
      return getBooleanProperty("loaddefaultprofile");
  }

  public void setLoadDefaultProfile(boolean loadDefaultProfile) {
      setBooleanProperty("loaddefaultprofile", loadDefaultProfile);
  }

  public boolean isUseProxy() {
      return getBooleanProperty("useproxy");
  }

  public void setUseProxy(boolean useproxy) {
      setBooleanProperty("useproxy", useproxy);
  }

  public String getProxyHost() {
     return getProperty("proxyhost");
  }

  public void setProxyHost(String proxyhost) {
      setProperty("proxyhost", proxyhost);
  }

  public Integer getProxyPort() {
     return getIntegerPropertyOrNull("proxyport");
  }

  public void setProxyPort(Integer port) {
      setNumberProperty("proxyport", port);
  }

  public String getLanguage() {
   return getProperty("language", Locale.getDefault().toString());
  }

  public void setLanguage(String language) {
      setProperty("language", language);
  }

  public void setVersionCheck(boolean enabled) {
      setBooleanProperty("versioncheck", enabled);
  }

  /**
   * @return true if the version check is enabled
   */
  public boolean isVersionCheck() {
      return getBooleanProperty("versioncheck");
  }

  public void setNoExifDate(DateSource value) {
      // Stores the enum's numeric code. A null value throws NullPointerException here.
      setNumberProperty("noexifdate", value.getCode());
  }
  public DateSource getNoExifDate() {
   // A missing, unparseable or unknown code falls back to FILE_CREATION_DATE.
   return Optional.ofNullable(getIntegerPropertyOrNull("noexifdate")).flatMap(DateSource::fromCode).orElse(defaultNoExifDate);
  }

  public boolean isRestorePosition() {
      // Restoring needs both the remember flag and stored bounds that pass WindowBounds.isValid.
      return isRememberPosition() && getWindowBounds().isValid() ;
  }

  public void setColumns(List<Tag> columns) {
      // Tags A and B are stored as "A,B", which getColumns splits on the same comma.
      setProperty("columns", columns.stream().map(Tag::getName).collect(Collectors.joining(",") ));
  }

  public List<Tag> getColumns() {
      final String columnNames = getProperty("columns");
      // Names are resolved through TagGroup.tagsFromNames. The default list field is used only
      // when the key is absent.
      return columnNames != null ? TagGroup.tagsFromNames(columnNames.split(",")) : this.columns;
  }

  public void setLoadedProfileVersion(Double version) {
      setNumberProperty("int_loaded_profile_version", version);
  }

  public double getLoadedProfileVersion() {
    // Missing or blank text gets the default inside getDoubleProperty. Unparseable text comes back
    // as null there, and requireNonNullElse turns that into the same default.
    return Objects.requireNonNullElse(getDoubleProperty("int_loaded_profile_version", AppConstants.DEFAULT_PROFILE_VERSION), AppConstants.DEFAULT_PROFILE_VERSION);
  }

  public void setFormatDateWithSystemLanguage(boolean value) {
      setBooleanProperty("formatdatewithsystemlanguage", value);
  }

  public boolean isFormatDateWithSystemLanguage() {
    return getBooleanProperty("formatdatewithsystemlanguage");
  }

  public void removeInternalProperties() {
      // Keys are removed through the iterator so the key set can change while it is being walked.
      // Keys starting with "int_", such as int_loaded_profile_version, are dropped, and the cast
      // expects every key to be a String.
      for (Iterator<Object> iterator = keySet().iterator(); iterator.hasNext();) {
          if (((String) iterator.next()).startsWith("int_")) {
              iterator.remove();
          }
      }
  }

  public void saveConfiguration() throws IOException {
    PathUtils.storeProperties(propertyFile, this);
  }

  public Path getPath() {
    return propertyFile;
  }

  @Override
  public synchronized boolean equals(Object obj) {
    // Delegates to Hashtable equality over the entries only. propertyFile and columns play no part
    // in equality or the hash.
    return super.equals(obj);
  }

  @Override
  public synchronized int hashCode() {
    return super.hashCode();
  }

}
