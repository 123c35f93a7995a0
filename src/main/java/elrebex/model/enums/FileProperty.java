/*
 * Enumerates file properties: original and new name, new path, capture date-time, width, height.
 */
package elrebex.model.enums;

public enum FileProperty
    {
        ORIGINAL_NAME, NEW_FILENAME, NEW_PATH, CAPTURE_DATETIME, WIDTH, HEIGHT;
    }
