package unnamed;

/**
 * A key press or a pointer release, fed to SwipeHandler.handleEvent.
 */
public final class InputEvent {

    /** True for a pointer event, false for a key. */
    public final boolean pointer;
    /** Key code (the code's own numbers: -1 up, -6 down, -8 fire ...); 0 for pointer events. */
    public final int keyCode;
    /** Pointer position in content-area coordinates. */
    public final int x, y;

    public InputEvent(int keyCode) {
        this.pointer = false;
        this.keyCode = keyCode;
        this.x = 0;
        this.y = 0;
    }

    public InputEvent(int x, int y) {
        this.pointer = true;
        this.keyCode = 0;
        this.x = x;
        this.y = y;
    }
}
