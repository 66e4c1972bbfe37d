/*
 * Keeps an ordered list of Command items, lays them out in a vertical column, and scrolls and
 * selects within it by keys and pointer. Layout is lazy: changes only set layoutDirty, and
 * isScrollable or a paint later measures each item into itemSizes and itemOffsets, which painting,
 * hit testing and selection all read. Key presses move the selection through snapScroll. Pointer
 * handlers turn a press, drag and release into a tap, a scroll or a horizontal swipe, and
 * HoldTimer flags long holds from another thread. paintItems applies the drag distance gathered
 * between paints, and a SwipeHandler takes over input and drawing during a transition.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class ItemListScreen extends BaseScreen {

    /**
     * Items in display order; an item's index here is the index used by itemSizes, itemOffsets and
     * selectedIndex.
     */
    private final Vector items = new Vector();

    /**
     * -1 means no selection; computeLayout turns it into 0, and getSelectedIndex reports 0 for it.
     */
    private int selectedIndex = -1;

    /**
     * Left inset of each item and top inset of the first one; getContentWidth subtracts it on both
     * sides.
     */
    private int margin = 4;
    /**
     * Vertical gap after every item; hit tests and painting subtract it from the next item's
     * offset, so the gap belongs to no item.
     */
    private int spacing = 2;

    /**
     * Pixels of content scrolled off the top of the view; 0 shows the first item at the top.
     */
    private int scrollOffset = 0;

    /**
     * itemSizes holds each item's measured width and itemOffsets each item's top, with the total
     * content height in its extra last slot; both arrays are one longer than the item list.
     */
    private int[] itemSizes = null;
    private int[] itemOffsets = null;
    /**
     * Total height from the last layout, used as the limit when a drag scrolls.
     */
    private int contentHeight = -1;

    /**
     * Set when items, spacing or the title change; the next paint or isScrollable call recomputes
     * the layout.
     */
    private boolean layoutDirty;
    /**
     * Lets paintItems skip a second paint that arrives while a drag repaint is still running.
     */
    private boolean painting;

    /**
     * Point the current drag is measured from; paintItems moves it to the latest drag point after
     * applying each delta.
     */
    private volatile int pressX, pressY;
    private int dragDeltaY;

    private int dragDeltaX;
    /**
     * Set by the pointer handlers and read by HoldTimer to decide whether a press has turned into
     * a scroll.
     */
    boolean pointerReleased;
    volatile boolean scrolling;
    /**
     * Set when a layout was recomputed or a page scroll requested; while set, drags are ignored
     * and a release neither selects nor pages. Each press clears it.
     */
    private boolean repaintNeeded;
    /**
     * 0 means no swipe; 1 or 2 is a horizontal swipe direction set by onPointerDragged.
     */
    private int gestureMode;
    /**
     * A horizontal drag of a quarter of the screen width counts as a swipe, e.g. 60 px on a 240 px
     * wide screen.
     */
    private final int dragThreshold = getScreenWidth() >> 2;

    private boolean hasSwipe;
    /**
     * True only between onPauseTransition and finishTransition; while set, keys, drags and
     * releases go to swipeHandler.
     */
    private boolean inTransition;
    private SwipeHandler swipeHandler;

    /**
     * Latest drag point, reset to 0 on each press.
     */
    private int lastY, lastX;

    /**
     * Clears the focus flag that paintItems sets on visible items, then lets the base class hide
     * the screen.
     */
    public void onHide() {
        Enumeration enumeration = items.elements();
        while (enumeration.hasMoreElements())
            ((Command) enumeration.nextElement()).setFocused(false);
        super.onHide();
    }

    public final void addItem(Command item) {
        items.addElement(item);
        layoutDirty = true;
    }

    /**
     * Keeps the selection on the same item: removing the selected item clears the selection, and
     * removing an earlier one shifts the index down, e.g. selected 3 becomes 2 after removing
     * index 1.
     */
    public final void removeItem(Command item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            items.removeElementAt(index);
            if (selectedIndex == index)
                selectedIndex = -1;
            else if (selectedIndex > index)
                selectedIndex--;
            layoutDirty = true;
        }
    }

    public final void clearItems() {
        items.removeAllElements();
        selectedIndex = -1;
        layoutDirty = true;
    }

    /**
     * Returns null for any out-of-range index, including -1, instead of throwing.
     */
    public final Command getItem(int index) {
        Command item = null;
        try {
            if (index >= 0 && index < items.size())
                item = (Command) items.elementAt(index);
        } catch (Exception e) {
        }
        return item;
    }

    /**
     * Reports 0 rather than -1 when nothing is selected, even for an empty list.
     */
    public final int getSelectedIndex() {
        if (selectedIndex < 0)
            return 0;
        else return selectedIndex;
    }

    /**
     * Converts the view point to content coordinates by adding scrollOffset, then walks the items
     * top to bottom. A hit needs y inside the item without its trailing spacing and x inside the
     * item's centred width. The walk stops at the first item whose bottom lies below y, so a tap
     * in a gap or beside an item gives -1; any exception, such as having no layout yet, also gives
     * -1.
     */
    private final int itemIndexAt(int x, int y) {
        int index = -1;
        try {
            y += scrollOffset;
            for (int i = 0; i < itemOffsets.length - 1; i++) {
                int top = itemOffsets[i];
                int bottom = itemOffsets[i + 1];
                int adjustedBottom = bottom - spacing;
                // items are centred horizontally within the content width
                int leftEdge = (getContentWidth() / 2) - (itemSizes[i] / 2);
                int rightEdge = leftEdge + itemSizes[i];
                if (y >= top && y < adjustedBottom && x >= leftEdge && x < rightEdge) {
                    index = i;
                }
                if (y < bottom)
                    break;
            }
        } catch (Exception ex) {
        }
        return index;
    }

    /**
     * Selects an index and, when the item's top minus spacing lies more than one view height from
     * scrollOffset, scrolls to that point; index 0 always scrolls to the top. The offset is then
     * clamped so the view never runs past the content end, and content shorter than the view pins
     * it to 0.
     */
    public final void selectItem(int index) {
        if (index < 0 || index >= items.size())
            return;
        selectedIndex = index;
        // The scroll calculation below reads itemOffsets, so the layout must be built first.
        if (itemOffsets == null || layoutDirty)
            computeLayout(UiManager.getTheme(), getContentWidth(), getViewHeight());
        if (index == 0) {
            scrollOffset = 0;
        } else if (Math.abs((scrollOffset - itemOffsets[index]) + spacing) > getViewHeight())
            scrollOffset = itemOffsets[index] - spacing;
        // Largest useful offset, e.g. content 500 with view 300 gives 200.
        int topRow = itemOffsets[itemOffsets.length - 1] - getViewHeight();
        if (topRow <= 0) {
            scrollOffset = 0;
            return;
        }
        if (scrollOffset > topRow)
            scrollOffset = topRow;
    }

    /**
     * Matches by identity; if the item is absent the loop runs to items.size() and the selection
     * is left unchanged.
     */
    public final void selectElement(Command item) {
        int index = 0;
        Enumeration enumeration = items.elements();
        while (enumeration.hasMoreElements()) {
            Command currentItem = (Command) enumeration.nextElement();
            if (currentItem == item)
                break;
            index++;
        }
        if (index < items.size())
            selectItem(index);
    }

    /**
     * Applies the drag distance gathered since the last paint to scrollOffset, recomputes a dirty
     * layout, and draws the scroll bar. It then paints and marks focused each item overlapping the
     * view, and marks all other items unfocused. The drag deltas are cleared at the end, so each
     * drag move is applied only once.
     */
    protected synchronized void paintItems(Graphics graphics) {
        if (scrolling && painting)
            return;
        painting = true;
        // apply the pending drag distance to the scroll position
        if (scrolling && isScrollable() && !inTransition) {
            // Rebases the drag origin, so the next delta is measured from here rather than from
            // the press point.
            pressX = lastX;
            pressY = lastY;
            if (dragDeltaY != 0) {
                if (dragDeltaY < 0)
                    scrollOffset -= Math.abs(dragDeltaY);
                else
                    scrollOffset += dragDeltaY;
                // Clamps to 0 at the top and allows at most 6 px past the content end, e.g.
                // content 500 with view 300 gives a maximum of 206.
                if (scrollOffset < 0)
                    scrollOffset = 0;
                else {
                    int maxScroll = contentHeight;
                    if (scrollOffset + getViewHeight() > maxScroll + 6)
                        scrollOffset = (maxScroll - getViewHeight()) + 6;
                }
            }
        }
        if (layoutDirty) {
            relayout();
            layoutDirty = false;
        }
        Theme theme = UiManager.getTheme();
        int viewHeight = getViewHeight();
        // isScrollable builds the layout when it is missing, so itemOffsets is set before the loop
        // below.
        if (isScrollable())
            UiManager.getTheme().drawScrollBar(graphics, 0, 1,
                    super.getContentWidth(), viewHeight - 1, scrollOffset,
                    itemOffsets[itemOffsets.length - 1]);
        int width = getContentWidth();
        int bottomEdge = scrollOffset + viewHeight;
        Enumeration enumeration = items.elements();
        // Walks the enumeration in step with itemOffsets, which has one entry more than the item
        // list.
        for (int i = 0; i < itemOffsets.length - 1; i++) {
            Command item = (Command) enumeration.nextElement();
            int top = itemOffsets[i];
            int adjustedBottom = itemOffsets[i + 1] - spacing;
            // Items wholly below or above the view are skipped; the rest are drawn at their
            // content offset shifted up by scrollOffset, with a height that leaves out the
            // trailing spacing.
            if (top >= bottomEdge)
                item.setFocused(false);
            else if (adjustedBottom <= scrollOffset)
                item.setFocused(false);
            else {
                item.setFocused(true);
                int x = margin;
                int y = top - scrollOffset;
                int itemHeight = adjustedBottom - top;
                if (isInClip(graphics, x, y, width, itemHeight))
                    item.paint(graphics, theme, this, x, y, width, itemHeight, i == selectedIndex);
            }
        }
        // The swipe overlay is drawn over the items while a transition runs.
        if (hasSwipe && inTransition)
            swipeHandler.paint(graphics);
        dragDeltaY = 0;
        dragDeltaX = 0;
        painting = false;
    }

    /**
     * Negative values and the current value are ignored, so only a real change marks the layout
     * dirty.
     */
    public final void setSpacing(int newSpacing) {
        if (newSpacing >= 0 && spacing != newSpacing) {
            spacing = newSpacing;
            layoutDirty = true;
        }
    }

    /**
     * Width left for items: base content width minus the margin on each side, minus the scroll bar
     * width when the content is taller than the view. The call may compute the layout through
     * isScrollable.
     */
    public final int getContentWidth() {
        int contentWidth = super.getContentWidth() - 2 * margin;
        if (isScrollable())
            contentWidth -= UiManager.getTheme().getScrollBarWidth();
        return contentWidth;
    }

    /**
     * Reports whether the content is taller than the view, computing the layout first if it is
     * dirty or missing. When a freshly computed layout overflows, the items are measured again at
     * the narrower width so they fit beside the scroll bar; an older layout is reused as it is.
     * layoutDirty stays set, so each call recomputes until paintItems clears it.
     */
    private synchronized boolean isScrollable() {
        int viewHeight = getViewHeight();
        int width = super.getContentWidth() - 2 * margin;
        boolean relayoutDone = false;
        Theme theme = UiManager.getTheme();
        if (layoutDirty || itemOffsets == null) {
            computeLayout(theme, width, viewHeight);
            relayoutDone = true;
            repaintNeeded = true;
        }
        int contentHeight = itemOffsets[itemOffsets.length - 1];
        if (contentHeight > viewHeight) {
            // lay out again leaving room for the scroll bar
            if (relayoutDone)
                computeLayout(theme, width - theme.getScrollBarWidth(), viewHeight);
            return true;
        }
        return false;
    }

    public final void invalidate() {
        layoutDirty = true;
    }

    /**
     * Rebuilds the layout while keeping the selected item the same distance from the top of the
     * view. E.g. an item at offset 400 with scrollOffset 350 sits 50 px down; if its new offset is
     * 420, scrollOffset becomes 370. With index 0 or no selection, the view returns to the top.
     */
    private synchronized void relayout() {
        int savedIndex = 0;
        int relativeOffset = 0;
        if (itemOffsets != null) {
            if (selectedIndex >= 0)
                savedIndex = selectedIndex;
            relativeOffset = itemOffsets[savedIndex] - scrollOffset;
        }
        // Clearing itemOffsets makes isScrollable compute a fresh layout.
        itemOffsets = null;
        scrollOffset = 0;
        itemSizes = null;
        isScrollable();
        if (savedIndex != 0) {
            selectedIndex = savedIndex;
            scrollOffset = itemOffsets[savedIndex] - relativeOffset;
        }
    }

    /**
     * Measures every item at the given width and stacks them from margin downwards, each followed
     * by spacing. E.g. margin 4, spacing 2 and heights 20 and 30 give offsets 4, 26 and a total of
     * 58. It also turns no selection into index 0.
     */
    private synchronized void computeLayout(Theme theme, int width, int height) {
        itemSizes = new int[items.size() + 1];
        itemOffsets = new int[itemSizes.length];
        int yPos = margin;
        Enumeration enumeration = items.elements();
        for (int i = 0; enumeration.hasMoreElements(); i++) {
            itemOffsets[i] = yPos;
            Command item = (Command) enumeration.nextElement();
            int[] dimensions = item.measure(theme, width, height);
            itemSizes[i] = dimensions[0];
            yPos += dimensions[1] + spacing;
        }
        if (selectedIndex < 0)
            selectedIndex = 0;
        itemOffsets[itemOffsets.length - 1] = yPos;
        contentHeight = yPos;
    }

    /**
     * Only marks a redraw as needed, which also makes the current pointer gesture ignore further
     * drags; subclasses can override it to page.
     */
    protected void scrollPage(boolean forward) {
        repaintNeeded = true;
    }

    /**
     * Moves the selection one step and scrolls by at most nine tenths of a view height. The search
     * skips items that are not focusable but stops at one page step; at that limit it settles on
     * the item just before it, or on the limit item when that is the next one. Any exception ends
     * the move, and a repaint is requested in every case.
     */
    private void snapScroll(boolean forward) {
        try {
            if (itemOffsets == null)
                isScrollable();
            if (items.size() == 0) {
                return;
            }
            int viewHeight = getViewHeight();
            int maxScroll = itemOffsets[itemOffsets.length - 1] - viewHeight;
            int bottom = scrollOffset + viewHeight;
            // Page step, e.g. 270 px for a 300 px view.
            int delta = (viewHeight * 9) / 10;
            int newIndex = 0;
            int savedIndex = selectedIndex;
            // find the next focusable item within one page step
            if (forward) {
                // With no selection the limit is measured from the top of the view, otherwise from
                // its bottom.
                int limit = selectedIndex < 0 ? scrollOffset : scrollOffset + getViewHeight();
                limit += delta;
                int totalItems = items.size();
                int k = selectedIndex + 1;
                while (true) {
                    if (k >= totalItems) {
                        newIndex = totalItems - 1;
                        break;
                    }
                    int itemBottom = itemOffsets[k + 1];
                    if (itemBottom > limit) {
                        int prev = k - 1;
                        newIndex = (prev == selectedIndex) ? k : prev;
                        break;
                    }
                    Command item = getItem(k);
                    if (item.isFocusable()) {
                        newIndex = k;
                        break;
                    }
                    k++;
                }
            } else if (selectedIndex > 0) {
                int limit = scrollOffset - delta;
                for (int k = selectedIndex - 1; k >= 0; k--) {
                    int itemBottom = itemOffsets[k];
                    if (itemBottom < limit) {
                        newIndex = (k + 1 == selectedIndex) ? k : k + 1;
                        break;
                    }
                    Command item = getItem(k);
                    if (item.isFocusable()) {
                        newIndex = k;
                        break;
                    }
                }
            }
            selectedIndex = newIndex;
            if (!isScrollable())
                return;
            int amount = 0;
            int newBottom = (forward
                    ? itemOffsets[savedIndex + 1]
                    : itemOffsets[savedIndex]);
            // Moving forward scrolls a full step when the previously selected item already reached
            // below the view. Otherwise it scrolls by how far the new item's bottom lies past the
            // old one's, or not at all when the new item lies strictly inside the view. Moving
            // back mirrors this with tops, and scrolls to the top for index 0.
            if (forward) {
                if (newBottom > bottom) {
                    amount = delta;
                } else {
                    int itemTop = itemOffsets[selectedIndex];
                    int itemBottom = itemOffsets[selectedIndex + 1];
                    amount = (itemTop > scrollOffset && itemBottom < bottom)
                            ? 0
                            : itemBottom - newBottom;
                }
            } else {
                int top = itemOffsets[savedIndex];
                if (top < scrollOffset)
                    amount = delta;
                else if (selectedIndex == 0) {
                    amount = scrollOffset;
                } else {
                    int newTop = itemOffsets[selectedIndex] - spacing;
                    amount = scrollOffset - newTop;
                    if (newTop >= scrollOffset)
                        amount = 0;
                }
            }
            // The step is capped at delta, negated for backward moves, then clamped to the range 0
            // to maxScroll.
            if (amount > delta)
                amount = delta;
            if (!forward)
                amount = -amount;
            scrollOffset += amount;
            if (scrollOffset < 0)
                scrollOffset = 0;
            else if (scrollOffset > maxScroll)
                scrollOffset = maxScroll;
        } catch (Exception ex) {
        } finally {
            repaint();
        }
    }

    public final void setLabels(String left, String right) {
        super.setLabels(left, right);
    }

    public final void setTitle(String title) {
        super.setTitle(title);
        layoutDirty = true;
    }

    /**
     * During a transition keys go to swipeHandler. Key code -8 passes the key to the selected item
     * and notifies the listener. Other keys go to the selected item first; then -1 moves the
     * selection back and -6 forward through snapScroll before the base class sees the key.
     */
    protected void handleKeyEvent(int keyCode) {
        if (inTransition) {
            swipeHandler.onKey(keyCode);
            if (swipeHandler.isFinished()) {
                swipeHandler.setFinished(false);
                repaint();
                return;
            }
        } else if (keyCode == -8) {
            Command item = getItem(getSelectedIndex());
            if (item != null)
                item.handleKey(keyCode);
            if (listener != null && item != null)
                listener.onItemSelected(item);
        } else {
            // index to wrap to when moving past either end of the list
            int wrapIndex = -1;
            Command item = getItem(selectedIndex);
            if (item != null)
                item.handleKey(keyCode);
            // -1 on index 0 with more than one item schedules a wrap to the last item; -6 on the
            // last item schedules a wrap to index 0.
            if (keyCode == -1) {
                if (getSelectedIndex() == 0 && items.size() > 1)
                    wrapIndex = items.size() - 1;
                snapScroll(false);
            } else if (keyCode == -6) {
                if (getSelectedIndex() == items.size() - 1)
                    wrapIndex = 0;
                snapScroll(true);
            }
            super.handleKeyEvent(keyCode);
            // The wrap happens after the base class has handled the key, and is skipped when the
            // item now selected is a TextItem.
            if (wrapIndex != -1) {
                item = getItem(getSelectedIndex());
                if (!(item instanceof TextItem))
                    selectItem(wrapIndex);
            }
        }
    }

    /**
     * Starts a new gesture: resets the drag state, records the press point, and starts a HoldTimer
     * thread that switches to scrolling if the pointer is still down after 260 ms. Outside a
     * transition, a press in a band near the top pages back or forward depending on x and returns.
     * Otherwise a focusable item with an action under the point is activated at once.
     */
    protected final void onPointerPressed(int x, int y) {
        repaintNeeded = false;
        pointerReleased = false;
        scrolling = false;
        gestureMode = 0;
        new Thread(new HoldTimer(this)).start();
        pressX = x;
        pressY = y;
        lastY = 0;
        lastX = 0;
        dragDeltaX = 0;
        dragDeltaY = 0;
        if (!inTransition) {
            Theme theme = UiManager.getTheme();
            // Twice the font height; this local shadows the field and sets the width of the paging
            // zones at each side.
            int margin = theme.getFont().getHeight() << 1;
            int lineHeight = theme.getFont().getHeight();
            int offsetY = y + lineHeight * 2;
            // With a 16 px font, offsetY is y + 32, so the band covers y from -27 to 0.
            if (offsetY > 4 && offsetY <= lineHeight * 2) {
                if (x > margin) {
                    if (x >= getContentWidth() - margin)
                        scrollPage(true);
                } else
                    scrollPage(false);
                return;
            }
        }
        try {
            if (!inTransition) {
                Command item = getItem(itemIndexAt(x, y));
                if (item != null && item.hasAction() && item.isFocusable())
                    item.activate();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Selects the item under a tap and sends it press, release and tap in that order, then
     * notifies the listener; with no item there, the selection becomes -1. Outside a transition
     * the base class handler runs either way.
     */
    private final synchronized void selectAt(int x, int y) {
        if (inTransition) {
            repaint();
            return;
        }
        selectedIndex = itemIndexAt(x, y);
        Command item = getItem(selectedIndex);
        if (item != null) {
            item.onPress();
            item.onRelease();
            item.onTap();
            if (listener != null && item != null)
                listener.onItemSelected(item);
        }
        super.onPointerPressed(x, y);
    }

    /**
     * Ignored while repaintNeeded is set. A drag of more than 30 px vertically from the origin
     * becomes a scroll; a smaller one with enough horizontal distance may set a swipe direction
     * when swipeEnabled. A scroll with no swipe repaints, and paintItems then applies the delta.
     */
    protected final void onPointerDragged(int x, int y) {
        if (repaintNeeded)
            return;
        lastY = y;
        lastX = x;
        dragDeltaX = (pressX - lastX);
        dragDeltaY = (pressY - lastY);
        // E.g. pressing at y 200 and dragging to 160 gives dragDeltaY 40, so the content scrolls
        // 40 px further at the next paint.
        if (Math.abs(dragDeltaY) > 30) scrolling = true;
        else if (Math.abs(dragDeltaX) >= dragThreshold) {
            // horizontal swipe: 2 = towards the left, 1 = towards the right
            gestureMode = 0;
            if (swipeEnabled) {
                if (dragDeltaX > dragThreshold)
                    gestureMode = 2;
                else if (dragDeltaX < -dragThreshold)
                    gestureMode = 1;
            }
        }
        if (scrolling && gestureMode == 0) {
            // During a transition the vertical delta goes to swipeHandler; when it reports
            // finished, the origin is rebased to the current point.
            if (inTransition) {
                swipeHandler.onPointerDragged(dragDeltaY, x, y);
                if (swipeHandler.isFinished()) {
                    swipeHandler.setFinished(false);
                    repaint();
                    pressY = lastY;
                    return;
                }
            } else
                repaint();
        }
    }

    /**
     * A release with no scroll, swipe or pending relayout selects the item under the point;
     * outside a transition a swipe pages back for mode 1 and forward for mode 2. Scrolling is
     * cleared so the next paint applies no drag.
     */
    protected void onPointerReleased(int x, int y) {
        pointerReleased = true;
        if (inTransition)
            swipeHandler.onPointerReleased(x, y);
        else if (!scrolling && gestureMode == 0 && !repaintNeeded)
            selectAt(x, y);
        if (gestureMode != 0 && !inTransition && !repaintNeeded) {
            if (gestureMode == 1)
                scrollPage(false);
            else
                scrollPage(true);
        }
        scrolling = false;
    }

    /**
     * Builds a SwipeHandler for the other screen and its thumbnails and resets the soft labels;
     * the transition becomes active only when onPauseTransition runs.
     */
    public final void startTransition(ItemListScreen other,
                                      String transitionTitle, Vector thumbs) {
        StringTable strings = UiManager.getStrings();
        super.setLabels(strings.getLeft(), strings.getRight());
        swipeHandler = new SwipeHandler(other, null, thumbs);
        hasSwipe = true;
    }

    protected final boolean isInTransition() {
        return inTransition;
    }

    /**
     * Restores the default soft labels and leaves transition mode; swipeHandler is kept, so
     * onPauseTransition can start another transition.
     */
    protected final void finishTransition() {
        StringTable strings = UiManager.getStrings();
        super.setLabels(strings.getLeft(), strings.getRight());
        inTransition = false;
        repaint();
    }

    /**
     * startTransition must have run first, as swipeHandler is null until then.
     */
    public final void handleEvent(InputEvent event) {
        swipeHandler.handleEvent(event);
    }

    /**
     * Resuming while a transition is active ends it.
     */
    protected void onResume() {
        if (swipeHandler != null && inTransition)
            finishTransition();
    }

    /**
     * Starts a transition only when a handler exists and none is running, showing only the centre
     * label.
     */
    protected void onPauseTransition() {
        if (swipeHandler == null || inTransition)
            return;
        super.setLabels(null, UiManager.getStrings().getCenter());
        inTransition = true;
        repaint();
    }

    /**
     * Sizes the screen to the item width and the theme's screen height.
     */
    public final void initLayout() {
        this.setBounds(0, 0, getContentWidth(), UiManager.getTheme().getScreenHeight());
    }
}
