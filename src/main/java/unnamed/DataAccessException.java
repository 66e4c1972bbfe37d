package unnamed;

/**
 * Reading or writing the app's data failed.
 */
public class DataAccessException extends Exception {
    public DataAccessException(String message) {
        super(message);
    }
}
