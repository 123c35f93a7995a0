package elrebex.support;

/**
 * The parts of a file name: the whole name, the base name and the extension (each may be null).
 */
public class FileNameInfo {

    private final String fileName;
    private final String baseName;
    private final String extension;

    /**
     * The parts are stored as given; nothing checks that the base name and extension make up the
     * file name.
     */
    public FileNameInfo(String fileName, String baseName, String extension) {
        this.fileName = fileName;
        this.baseName = baseName;
        this.extension = extension;
    }

    public String getFileName() {
        return fileName;
    }

    public String getBaseName() {
        return baseName;
    }

    /** Same as the base name. */
    public String getNameWithoutExtension() {
        // This alias and getName always return the same value as getBaseName.
        return baseName;
    }

    /** Same as the base name. */
    public String getName() {
        return baseName;
    }

    public String getExtension() {
        return extension;
    }
}
