package unnamed;

/**
 * Told when the user selects a list item (fire key or tap) on an ItemListScreen.
 */
public interface SelectionListener {

    /** The selected item; the screen's selected index points at it. */
    void onItemSelected(Command c);
}
