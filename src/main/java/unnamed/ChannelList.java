package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A channel (or a sub-channel link inside one): its attributes in the table, its entries in order.
 * A "Next >" or "< Prev" link is a page link, which VideoInfoScreen steps over.
 */
public class ChannelList extends Hashtable {

    public static final int TYPE_NEXT = 1;
    public static final int TYPE_PREV = 2;

    private final int type;
    private final Vector items = new Vector();

    public ChannelList() {
        this(0);
    }

    public ChannelList(int type) {
        this.type = type;
    }

    public final void addItem(Hashtable item) {
        items.addElement(item);
    }

    public final Vector getItems() {
        return items;
    }

    /** A "< Prev" link, the first entry of a page that has one before it. */
    public final boolean isFirstPage() {
        return type == TYPE_PREV;
    }

    /** A "Next >" link, the last entry of a page that has one after it. */
    public final boolean isLastPage() {
        return type == TYPE_NEXT;
    }

    public final boolean isHidden() {
        return type != 0;
    }
}
