package elrebex.image;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * This enum is for image icons.
 */
public enum Icon {
    TEXT_EDIT_DISABLED("textEditDisabled.png"), TEXT_EDIT("textEdit.png"), FILE_XML("xml.png"),
    FILE_TEXT("text.png"), SAVE_AS("saveas.png"), SAVE("save.png"), ERROR("error.png"),
    EXPORT("export.png"), VIEW_IMAGE("imageview.png"), UPDATE("update.png"),
    PROFILE_MANAGER("profileSettings.png"), RESET_PROFILE("resetProfile.png"), OPTIONS("options.png"), INFO("info.png"),
	HELP("help.png"), DESTINATION_FOLDER("destFolder.png"), CHANGE_COLUMNS("chngColumns.png"),
	ADD_FOLDER_DISABLED("addFolderDisabled.png"), ADD_FOLDER("addFolder.png"), ADD_FILE("addFile.png"), DELETE("delete.png"),
	ELREBEX("elrebex.png"), ELREBEX_MACOS("elrebex_macos.png"),
	ARROW_END("arrowEnd.png"), ARROW_START("arrowStart.png"), ARROW_FORWARD("arrowForward.png"), ARROW_BACKWARD("arrowBackward.png"),
	CHANGELOG("changelog.png"), SHOW_IN_FILE_MANAGER("showInFileManager.png"),;

    private static final String IMAGE_DIR = "/elrebex/ui/images/";
    private String fileName;

    /**
     * This is the constructor method for Image Icon enum.
     * @param iconName a String.
     */
    private Icon(String iconName) {
        // Paths are classpath-absolute, e.g. "save.png" becomes "/elrebex/ui/images/save.png".
        fileName = IMAGE_DIR+ iconName;
    }

    /**
     * This is to get path.
     * @return a String.
     */
    public String getPath() {
        return fileName;
    }

    /**
     * This is to get Image
     * @return an object of Image class.
     */
    public Image getImage() {
        // Images are cached and shared; callers must not dispose them.
        return ImageRegistry.getInstance().getImage(this);
    }

    /**
     * This is to get an image descriptor.
     * @return an image descriptor object.
     */
    public ImageDescriptor getImageDescriptor() {
        return ImageRegistry.getInstance().getImageDescriptor(this);
    }

    /**
     * This gets a list of all images.
     * @return a list of Icon object.
     */
    public static List<Icon> all() {
        // Arrays.asList gives a fixed-size list backed by a fresh values() copy.
        return Arrays.asList(values());
    }
}
