package unnamed;

import java.util.Hashtable;

/**
 * A channel entry that is not a channel: type 1 is a video clip, type 2 an action link.
 */
public class ClipInfo extends Hashtable {

    private final int type;

    public ClipInfo() {
        this(1);
    }

    public ClipInfo(int type) {
        this.type = type;
    }

    public final int getType() {
        return type;
    }
}
