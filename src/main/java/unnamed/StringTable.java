package unnamed;

/**
 * Soft-key labels used around the "Menu" overlay.
 */
public final class StringTable {

    /** Left label while the menu is ready. */
    public String getLeft() {
        return "Menu";
    }

    /** Right label while the menu is ready. */
    public String getRight() {
        return "Back";
    }

    /** Right label while the menu is open. */
    public String getCenter() {
        return "Cancel";
    }
}
