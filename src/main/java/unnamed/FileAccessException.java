package unnamed;

/**
 * A saved file could not be reached.
 */
public class FileAccessException extends Exception {
    public FileAccessException(String message) {
        super(message);
    }
}
