package elrebex.support;

/** Listener that gets notified with the name of the next file. */
@FunctionalInterface
public interface FileNameListener {
    /**
     * Called with the name of each next file as it is reached.
     */
    void nextFile(String fileName);
}
