package unnamed;

/**
 * Watches the heap; the loader restarts the player engine when memory runs low.
 */
public final class MemoryMonitor {

    /** True when less than a quarter of the heap is free. */
    public boolean isMemoryLow() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.freeMemory() < runtime.totalMemory() / 4;
    }
}
