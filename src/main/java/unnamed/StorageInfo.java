package unnamed;

import javax.microedition.rms.RecordStore;

/** Free record-store space, measured on a small probe store. */
public final class StorageInfo {
    /** Below this many free bytes the storage counts as low. */
    private static final int LOW_BYTES = 32 * 1024;

    public boolean isFull() {
        return available() == 0;
    }

    public boolean isLow() {
        return available() < LOW_BYTES;
    }

    /** Free bytes reported by the record store system; a failed probe counts as plenty. */
    private static int available() {
        RecordStore probe = null;
        try {
            probe = RecordStore.openRecordStore("storageprobe", true);
            return probe.getSizeAvailable();
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        } finally {
            try {
                probe.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
