package unnamed;

/**
 * Alert's listener; mode is the value the Alert was created with.
 */
public interface ActionListener {

    /** Left soft key pressed. */
    void onLeftAction(int mode);

    /** Right soft key pressed. */
    void onRightAction(int mode);
}
