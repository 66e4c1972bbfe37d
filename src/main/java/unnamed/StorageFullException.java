package unnamed;

/**
 * The phone's storage is full.
 */
public class StorageFullException extends Exception {
    public StorageFullException(String message) {
        super(message);
    }
}
