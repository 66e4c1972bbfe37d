/*
 * Sorts the display into size buckets, builds cache keys for downloaded images and loads images
 * from bundled resources or from two cache stores. It also renders numeric counters from a glyph
 * strip. The screen bucket, the icon name and the primary and secondary sizes are each computed
 * once and kept in static fields. initSizes reads getScreenSize, so the size pair always follows
 * the first bucket found. Callers build a key with cacheUrl and pass it to loadImage, which hands
 * out lazily loaded placeholders whenever an entry is missing or cannot be decoded.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLoader {
    /**
     * Nothing in this class resets this flag, so the bucket stays as first computed even if the
     * display later changes shape.
     */
    private static boolean sizeResolved = false;
    private static String screenSize = "240x320";

    private static boolean iconSizeResolved = false;
    private static String iconFile = "s.jpg";

    private static Image adMarkImage;
    private static Image loadingImage;
    private static Image loadingLargeImage;

    private static boolean initialized;
    private static String primarySize;
    private static String secondarySize;

    private static String adsSuffix = "ads";

    private static String cachePrefix = "apppr-";

    private static boolean fontLoaded;
    private static Image fontImage;
    private static int glyphWidth;
    private static int glyphHeight;

    /**
     * Picks the bucket from the shorter side: height in landscape, width in portrait. A 320x240
     * display is landscape with height 240 and yields "320x240"; a 176x208 display is portrait
     * with width 176 and yields "176x220".
     */
    public static final String getScreenSize() {
        if (sizeResolved) {
            return screenSize;
        }
        int w = UiManager.getWidth();
        int h = UiManager.getHeight();
        boolean landscape = w > h;

        if (landscape) {
            if (h < 208) {
                screenSize = "128x160";
            } else if (h < 240) {
                screenSize = "176x220";
            } else if (h >= 240) {
                screenSize = "320x240";
            } else {
                screenSize = "240x320";
            }
        } else {
            if (w < 176) {
                screenSize = "128x160";
            } else if (w < 240) {
                screenSize = "176x220";
            } else {
                screenSize = "240x320";
            }
        }

        sizeResolved = true;
        return screenSize;
    }

    /**
     * Picks the file by width alone and caches it: below 168 gives "s.jpg", 168–215 "m.jpg",
     * 216–299 "l.jpg", 300–319 "xl.jpg" and 320 or more "xxl.jpg", so a 240-pixel-wide screen gets
     * "l.jpg".
     */
    public static final String getIconFileName() {
        if (iconSizeResolved) {
            return iconFile;
        }
        int w = UiManager.getWidth();

        if (w < 168) {
            iconFile = "s.jpg";
        } else if (w < 216) {
            iconFile = "m.jpg";
        } else if (w < 300) {
            iconFile = "l.jpg";
        } else if (w < 320) {
            iconFile = "xl.jpg";
        } else {
            iconFile = "xxl.jpg";
        }

        iconSizeResolved = true;
        return iconFile;
    }

    public static final String cacheUrl(String url, int variant) {
        if (url != null && url.startsWith("res://")) {
            return url;
        }

        if (variant != 3) {
            initSizes();

            // Reduce the URL to the name of its parent folder
            try {
                url = url.substring(0, url.lastIndexOf('/'));
                url = url.substring(url.lastIndexOf('/') + 1);
            } catch (Exception e) {
                // keep url as is
            }
        }

        switch (variant) {
            case 1:
                return new StringBuffer().append("rms://").append(url).append("_").append(primarySize).toString();
            case 3:
                return new StringBuffer().append("mem://").append(url).append("_").append(adsSuffix).toString();
            case 2:
                return new StringBuffer().append("rms://").append(url).append("_").append(new StringBuffer().append(cachePrefix).append(secondarySize).toString()).toString();
            default:
                if (AppContext.getInstance().getChannelController().isCacheEnabled()) {
                    return new StringBuffer().append("mem://").append(url).append("_").append(secondarySize).toString();
                }
                return new StringBuffer().append("rms://").append(url).append("_").append(secondarySize).toString();
        }
    }

    /**
     * Category 1 gives the primary size, 2 the secondary size and 3 the ads suffix; every other
     * value gives the secondary size.
     */
    public static final String sizeFor(byte category) {
        initSizes();
        switch (category) {
            case 1:
                return primarySize;
            case 2:
                return secondarySize;
            default:
                if (category == 3) {
                    return adsSuffix;
                }
                return secondarySize;
        }
    }

    public static final Image loadImage(String path, int category) {
        if (path == null) {
            return null;
        }

        if (path.startsWith("res://")) {
            return loadResourceImage(path.substring(5));
        }
        if (!path.startsWith("rms://")) {
            if (path.startsWith("http://")) {
                return loadFromStore(path, category);
            }
            if (path.startsWith("https://")) {
                return loadFromStore(path, category);
            }
            if (path.startsWith("mem://")) {
                return loadFromStore(path, category);
            }
            return null;
        }
        return loadFromStore(path, category);
    }

    /**
     * A missing or undecodable resource yields the small placeholder, which is itself null if
     * "/loading.png" fails to load.
     */
    private static Image loadResourceImage(String resourceName) {
        try {
            return Image.createImage(resourceName);
        } catch (Exception e) {
            return getLoadingImage();
        }
    }

    /**
     * Tries three locations in order: the bucket name joined to name with no separator, then "/"
     * plus name, then name itself through loadResourceImage. With bucket "240x320" and name
     * "/bg.png", the first attempt is "/240x320/bg.png".
     */
    public static final Image loadSizedImage(String name, boolean requirePng) {
        try {
            return Image.createImage(new StringBuffer().append("/").append(getScreenSize()).append(name).toString());
        } catch (Exception e) {
            try {
                return Image.createImage(new StringBuffer().append("/").append(name).toString());
            } catch (Exception e2) {
                return loadResourceImage(name);
            }
        }
    }

    /**
     * Each placeholder is loaded on first use and kept; a failed load leaves the field null, so
     * the next call tries again.
     */
    public static Image getLoadingImage() {
        if (loadingImage == null) {
            try {
                loadingImage = Image.createImage("/loading.png");
            } catch (Exception e) {
            }
        }
        return loadingImage;
    }

    public static final Image getAdMarkImage() {
        if (adMarkImage == null) {
            try {
                adMarkImage = Image.createImage("/admark.png");
            } catch (Exception e) {
            }
        }
        return adMarkImage;
    }

    public static Image getLoadingLargeImage() {
        if (loadingLargeImage == null) {
            try {
                loadingLargeImage = Image.createImage("/Lloading.png");
            } catch (Exception e) {
            }
        }
        return loadingLargeImage;
    }

    private static Image loadFromStore(String path, int category) {
        Platform utils = (Platform) ServiceRegistry.getInstance().lookup("UtilsIntf.class.getName()");
        CacheStore store = utils.getRmsStore();

        if (store.contains(new StringBuffer().append("rms://").append(path).toString()) || store.contains(path)) {
            InputStream stream = null;
            try {
                String key = path.startsWith("rms://") ? path : new StringBuffer().append("rms://").append(path).toString();
                byte[] data = store.read(key);
                stream = new ByteArrayInputStream(data);
                return Image.createImage(stream);
            } catch (Exception e) {
                // Category 1 gets the large placeholder and every other category the small one;
                // each fallback below follows the same rule.
                if (category == 1) {
                    return getLoadingLargeImage();
                }
                return getLoadingImage();
            } finally {
                store.close();
            }
        }

        CacheStore memStore = utils.getMemStore();
        if (memStore.contains(new StringBuffer().append("mem://").append(path).toString()) || memStore.contains(path)) {
            InputStream stream = null;
            try {
                String key = path.startsWith("mem://") ? path : new StringBuffer().append("mem://").append(path).toString();
                byte[] data = memStore.read(key);
                stream = new ByteArrayInputStream(data);
                return Image.createImage(stream);
            } catch (Exception e) {
                if (category == 1) {
                    return getLoadingLargeImage();
                }
                return getLoadingImage();
            } finally {
                memStore.close();
                try {
                    // The mem entry is removed after any read, successful or not. A second load of
                    // the same key then gets the placeholder unless the rms store holds it.
                    memStore.remove(path.startsWith("mem://") ? path : new StringBuffer().append("mem://").append(path).toString());
                } catch (Exception e2) {
                }
            }
        }

        try {
            if (category == 1) {
                return getLoadingLargeImage();
            }
            return getLoadingImage();
        } catch (Exception e3) {
            if (category == 1) {
                return getLoadingLargeImage();
            }
            return getLoadingImage();
        }
    }

    /**
     * Sets the pair once. The secondary size is always sizes[4], and the primary index follows the
     * bucket: 240x320 uses 0, 320x240 uses 1, 176x220 uses 3 and 128x160 uses 2. With the built-in
     * list, a 176x220 screen gets "162x56" and "55x40".
     */
    private static void initSizes() {
        if (initialized) {
            return;
        }

        String[] sizes = new String[5];
        // The array has exactly five slots, and Vector.copyInto throws if the configured list has
        // more entries. A list of fewer than five gives way to the built-in five.
        AppConfig.getImageSizes().copyInto(sizes);

        if (sizes[4] == null) {
            sizes[0] = "220x78";
            sizes[1] = "300x70";
            sizes[2] = "116x32";
            sizes[3] = "162x56";
            sizes[4] = "55x40";
        }

        primarySize = sizes[2];
        secondarySize = sizes[4];

        String currentScreen = getScreenSize();

        // Reference comparison matches because getScreenSize only stores these same literals, and
        // Java interns string literals.
        if (currentScreen == "240x320") {
            primarySize = sizes[0];
            secondarySize = sizes[4];
        } else if (currentScreen == "320x240") {
            primarySize = sizes[1];
            secondarySize = sizes[4];
        } else if (currentScreen == "176x220") {
            primarySize = sizes[3];
            secondarySize = sizes[4];
        } else if (currentScreen == "128x160") {
            primarySize = sizes[2];
            secondarySize = sizes[4];
        }

        initialized = true;
    }

    public static final String getPrimarySize() {
        if (!initialized) {
            initSizes();
        }
        return primarySize;
    }

    public static final String getSecondarySize() {
        if (!initialized) {
            initSizes();
        }
        return secondarySize;
    }

    /**
     * Splits the strip into twelve equal columns, so a 96-pixel-wide strip gives 8-pixel glyphs.
     * On failure fontLoaded stays false and every later call retries.
     */
    private static final void loadFont() {
        try {
            fontImage = Image.createImage("/jig_n.fnt");
            glyphWidth = fontImage.getWidth() / 12;
            glyphHeight = fontImage.getHeight();
            fontLoaded = true;
        } catch (Exception e) {
            fontLoaded = false;
        }
    }

    public static final int getGlyphHeight() {
        if (!fontLoaded) {
            loadFont();
        }
        return glyphHeight;
    }

    /**
     * Returns null when the font, the formatted text or the parsed indices are missing. Mode 4
     * formats the text first and parses separators, mode 5 parses separators on the raw text, and
     * other modes parse plain digits. Modes 0 to 5 fill each cell with their own colour; other
     * modes leave the mutable image's initial white.
     */
    public static final Image renderCounter(String text, int borderColor) {
        if (!fontLoaded) {
            loadFont();
        }
        if (!fontLoaded) {
            return null;
        }

        int[] indices;
        if (borderColor == 4) {
            String formatted = TextFormatter.format(text, false);
            if (formatted == null || formatted.length() <= 0) {
                return null;
            }
            indices = parseDigits(formatted, true);
        } else if (borderColor == 5) {
            indices = parseDigits(text, true);
        } else {
            indices = parseDigits(text, false);
        }

        if (indices == null || indices.length <= 0) {
            return null;
        }

        // Example: "12:34" in mode 5 gives five indices, so 8-pixel glyphs make the image 40
        // pixels wide.
        int width = glyphWidth * indices.length;
        Image result = Image.createImage(width, glyphHeight);
        Graphics gc = result.getGraphics();

        for (int i = 0; i < indices.length; i++) {
            switch (borderColor) {
                case 0:
                    gc.setColor(0xA651);
                    gc.fillRect(i * glyphWidth, 0, glyphWidth, glyphHeight);
                    break;
                case 1:
                    gc.setColor(0x00FF0000);
                    gc.fillRect(i * glyphWidth, 0, glyphWidth, glyphHeight);
                    break;
                case 2:
                    gc.setColor(0x00CC6600);
                    gc.fillRect(i * glyphWidth, 0, glyphWidth, glyphHeight);
                    break;
                case 3:
                    gc.setColor(0x00666666);
                    gc.fillRect(i * glyphWidth, 0, glyphWidth, glyphHeight);
                    break;
                case 4:
                    gc.setColor(0x00000000);
                    gc.fillRect(i * glyphWidth, 0, glyphWidth, glyphHeight);
                    break;
                case 5:
                    gc.setColor(0x003B3B3B);
                    gc.fillRect(i * glyphWidth, 0, glyphWidth, glyphHeight);
                    break;
                default:
                    break;
            }

            try {
                // Each index selects a column of the strip; a failed cut or draw leaves that cell
                // without a glyph.
                Image glyph = Image.createImage(fontImage, indices[i] * glyphWidth, 0, glyphWidth, glyphHeight, 0);
                gc.drawImage(glyph, i * glyphWidth, 0, Graphics.TOP | Graphics.LEFT);
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Produces one column index per character, so the array length equals the text length and
     * leading zeros survive: "05" parses to 5 and yields {0, 5}. With hasSeparator, the text must
     * contain ':' or '%', and that position gets column 10 for ':' or 11 for '%'. Any other
     * non-digit makes Integer.parseInt throw to the caller.
     */
    private static int[] parseDigits(String text, boolean hasSeparator) {
        if (text == null || text.length() <= 0) {
            return null;
        }

        int value;
        boolean colonMode = false;
        int separatorIdx = -1;

        if (hasSeparator) {
            int idx = text.indexOf(":");
            if (idx != -1) {
                separatorIdx = idx;
                colonMode = true;
            } else {
                separatorIdx = text.indexOf('%');
            }
            String before = text.substring(0, separatorIdx);
            String after = text.substring(separatorIdx + 1);
            value = Integer.parseInt(new StringBuffer().append(before).append(after).toString());
        } else {
            value = Integer.parseInt(text);
        }

        int[] digits = new int[text.length()];
        int pos = digits.length - 1;
        int decimal = value;

        // Example: "12:34" has its colon at 2 and value 1234, so positions 4 down to 0 get 4, 3,
        // 10, 2, 1, giving {1, 2, 10, 3, 4}.
        while (pos >= 0) {
            if (pos == separatorIdx) {
                if (colonMode) {
                    digits[pos] = 10;
                } else {
                    digits[pos] = 11;
                }
            } else {
                digits[pos] = decimal % 10;
                decimal /= 10;
            }
            pos--;
        }

        return digits;
    }

    /**
     * Uses the first two lookups of loadSizedImage and rethrows if both fail. The source comes
     * back unchanged when it covers the target both ways or useTile is false; otherwise it is
     * repeated over a new targetW by targetH image.
     */
    public static Image loadTiledImage(String imageName, int targetW, int targetH, boolean useTile) throws IOException {
        Image src;
        try {
            src = Image.createImage(new StringBuffer().append("/").append(getScreenSize()).append(imageName).toString());
        } catch (IOException e) {
            try {
                src = Image.createImage(new StringBuffer().append("/").append(imageName).toString());
            } catch (Exception e2) {
                throw e2;
            }
        }

        int imgH = src.getHeight();
        int imgW = src.getWidth();

        if (imgH >= targetH && imgW >= targetW) {
            return src;
        }
        if (!useTile) {
            return src;
        }

        Image dst = Image.createImage(targetW, targetH);
        Graphics gc = dst.getGraphics();

        // Tiles start at the top-left and partial tiles at the right and bottom are clipped; a
        // 50x40 source on a 120x100 target is drawn at x 0, 50, 100 and y 0, 40, 80.
        for (int y = 0; y <= targetH; y += imgH) {
            for (int x = 0; x <= targetW; x += imgW) {
                gc.drawImage(src, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }

        return dst;
    }
}
