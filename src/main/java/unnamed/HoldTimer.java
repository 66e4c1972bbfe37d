package unnamed;

final class HoldTimer implements Runnable {

    private final ItemListScreen owner;

    HoldTimer(ItemListScreen owner) {
        this.owner = owner;
    }

    // if the pointer has not been released after a short hold, treat the gesture as a scroll
    public final void run() {
        try {
            Thread.sleep(260L);
        } catch (Exception ignore) {
        }
        // A release within 260 ms leaves scrolling off.
        if (!owner.pointerReleased)
            owner.scrolling = true;
    }
}
