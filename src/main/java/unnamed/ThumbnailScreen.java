/*
 * Home screen that lists the home channel's catalog as thumbnail tiles, each a cached image with
 * its title in the lower right. Tiles whose image is not yet cached show the large placeholder and
 * stay in pending under their cache key until onImageLoaded redraws them. Selecting a tile opens a
 * channel through the channel controller or a video detail screen. Two keys page to the default
 * screen or the extras menu.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ThumbnailScreen extends ItemListScreen implements SelectionListener {
    private AppContext app = AppContext.getInstance();
    private Vector catalog;

    private ThumbnailItem[] entries;
    
    /**
     * Maps a cache key to the item still showing the placeholder; onImageLoaded removes each key
     * it handles.
     */
    private final Hashtable pending = new Hashtable();

    private Theme theme = UiManager.getTheme();
    private int itemWidth;
    private int itemHeight;

    private static final Image tileImage = Theme.getLabelBackground();
    private final int tileWidth;
    private final int tileHeight;

    public ThumbnailScreen() {
        int w = this.getContentWidth();
        // Leaves room for the scrollbar plus 4 pixels; renderItem may narrow it later.
        this.itemWidth = w - Theme.getScrollbarWidth() - 4;
        // This height is provisional. buildItems overwrites it from the primary size.
        this.itemHeight = ImageLoader.getLoadingLargeImage().getHeight();
        this.tileWidth = tileImage.getWidth();
        this.tileHeight = tileImage.getHeight();
        this.buildItems();
    }

    private  final void buildItems() {
        this.clearItems();
        this.setTitle("Home");
        this.setWrap(true);
        String cdnSize = ImageLoader.getPrimarySize();
        // Takes the part after 'x', so a primary size of "220x78" gives 78-pixel-high tiles.
        this.itemHeight = Integer.parseInt(cdnSize.substring(cdnSize.indexOf('x') + 1));
        this.catalog = this.app.getHomeChannel().getItems();
        int len = this.catalog.size();
        this.entries = new ThumbnailItem[len];

        for (int i = 0; i < len; ++i) {
            // Variant 1 keys and category 1 loads both follow the primary size and return the
            // large placeholder on a miss.
            String url = ImageLoader.cacheUrl(this.itemField(i, "thumb"), 1);
            Image loading = ImageLoader.loadImage(url, 1);
            String title = this.itemField(i, "title");
            this.entries[i] = new ThumbnailItem(title, this.renderItem(title, loading));
            // Reference comparison works because ImageLoader keeps one large placeholder instance.
            if (loading == ImageLoader.getLoadingLargeImage()) {
                this.pending.put(url, this.entries[i]);
            }

            this.entries[i].setSelected(true);
            this.addItem(this.entries[i]);
        }

        this.setCommandListener(this);
        this.app.setHomeScreen(this);
        Theme.setStatus("Welcome!");
    }

    /**
     * Draws the image centred on black, tiles the label background under the text and writes the
     * text in white, anchored bottom-right. itemWidth only ever shrinks and carries over to later
     * tiles: a 180-pixel image after a 200-pixel width makes this tile and all later ones 180
     * wide.
     */
    private  final Image renderItem(String text, Image img) {
        int imgW = img.getWidth();
        if (imgW < this.itemWidth) {
            this.itemWidth = imgW;
        }

        Font font = this.theme.getFont();

        String clipped = TextFormatter.fit(text, font, this.itemWidth - 8);
        Image result = Image.createImage(this.itemWidth, this.itemHeight);
        Graphics gc = result.getGraphics();
        gc.clipRect(0, 0, this.itemWidth, this.itemHeight);
        gc.setColor(0);
        gc.fillRect(0, 0, this.itemWidth, this.itemHeight);
        gc.drawImage(img, this.itemWidth >> 1, this.itemHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        int textW = font.stringWidth(clipped);
        int textH = font.getHeight();
        int y = this.itemHeight - textH;
        int i;
        int j;
        int k;
        int x;
        // Covers the text plus 2 pixels: 70-pixel text on 32-pixel tiles needs 72 / 32 + 1 = 3
        // tiles, starting at itemWidth - 72.
        if (textW + 2 > this.tileWidth) {
            i = (textW + 2) / this.tileWidth + 1;
        } else {
            i = 1;
        }

        if (textH > this.tileHeight) {
            j = textH / this.tileHeight + 1;
        } else {
            j = 1;
        }

        for (k = 0; k < j; ++k) {
            x = this.itemWidth - textW - 2;

            int l;
            for (l = 0; l < i; ++l) {
                gc.drawImage(tileImage, x, y, Graphics.TOP | Graphics.LEFT);
                x += this.tileWidth;
            }

            y += this.tileHeight;
        }

        gc.setFont(font);
        gc.setColor(0xFFFFFF);
        gc.drawString(clipped, this.itemWidth - 1, this.itemHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
        return result;
    }

    protected final void handleKeyEvent(int keyCode) {
        // Key codes -2 and -5 page instead of moving the selection, except during a transition.
        if (keyCode == -2 && !this.isInTransition()) {
            this.scrollPage(false);
        } else if (keyCode == -5 && !this.isInTransition()) {
            this.scrollPage(true);
        } else {
            super.handleKeyEvent(keyCode);
        }
    }

    protected final void onResume() {
        if (!this.isInTransition()) {
            ExitConfirmScreen exitScreen = new ExitConfirmScreen();
            exitScreen.onShow();
        } else {
            super.onResume();
            this.setLabels("Menu", "Exit");
        }

    }

    public final void onItemSelected(Command cmd) {
        if (this.isInTransition()) {
            return;
        }
        try {
            // catalog and the list share the same order, so the selected index addresses the
            // catalog entry directly.
            Object item = this.catalog.elementAt(this.getSelectedIndex());
            if (item instanceof ChannelList) {
                openItem((ChannelList)item);
            } else if (item instanceof ClipInfo) {
                VideoInfoScreen videoScreen = new VideoInfoScreen(app.getHomeChannel(), this.getSelectedIndex(), this);
                videoScreen.onShow();
                this.onHide();
            }
        } catch (Exception e) {
            return;
        }
    }

    private  synchronized void openItem(ChannelList entry) {
        try {
            this.app.getContentList().show();
            this.app.getContentList().showLoading();
            // A missing id becomes the string "null" through the concatenation.
            this.app.getChannelController().loadChannel("" + entry.get("id"), null, false, (String)entry.get("cdnkey"));
        
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Reacts only to pending keys. The key leaves pending even when no image comes back, so each
     * key is redrawn at most once.
     */
    public final synchronized void onImageLoaded(String url) {
        if(this.pending.isEmpty()) {
            return;
        }

        try {
            if (url == null || url.length() <= 0) {
                return;
            }

            Object pendingItem = this.pending.get(url);
            if (pendingItem == null) {
                return;
            }

            Image image = ImageLoader.loadImage(url, 1);
            if (image != null) {
                ImageItem item = (ImageItem)pendingItem;
                if (item.getText() != null) {
                    item.setImage(this.renderItem(item.getText(), image));
                } else {
                    item.setImage(image);
                }

                this.refresh();
            }

            this.pending.remove(url);

        } catch (Exception e) {
        }
    }

    /**
     * A missing key gives the string "null"; an out-of-range index or an element that is not a
     * Hashtable gives "".
     */
    private  String itemField(int index, String key) {
        try {
            Hashtable map = (Hashtable)this.catalog.elementAt(index);
            return "" + map.get(key);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Pending thumbnails make the controller process its queues first; the navigation stack is
     * cleared afterwards in every case.
     */
    public final void onLeave() {
        if(pending != null && pending.size() > 0) {
            app.getChannelController().processQueues();
        }
        super.onLeave();
        app.getChannelController().clearNavStack();
    }

    public final void onShow() {
        super.onShow();
        this.setLabels("Menu", "Exit");
    }

    protected final void onPointerReleased(int x, int y) {
        super.onPointerReleased(x, y);
        if (this.isInTransition()) {
            this.setLabels(null, "Cancel");
        }
    }

    /**
     * Forward prefers the default screen and backward the extras menu, each falling back to the
     * other; super.scrollPage always receives false.
     */
    protected final void scrollPage(boolean forward) {
        if(forward) {
            if(app.getChannelController().isDefaultEnabled()) {
                app.getDefaultScreen().onShow();
            } else if(app.getChannelController().isPromoEnabled()) {
                app.getExtrasMenu().onShow();
            }
        } else {
            if(app.getChannelController().isPromoEnabled()) {
                app.getExtrasMenu().onShow();
            } else if(app.getChannelController().isDefaultEnabled()) {
                app.getDefaultScreen().onShow();
            }
        }
        super.scrollPage(false);
    }

    /**
     * Throws for an index outside the entries built by buildItems.
     */
    public final Image getThumbnail(int index) {
        return this.entries[index].getImage();
    }
}
