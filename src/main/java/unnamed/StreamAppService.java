package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The stream settings from the config ("StreamAppIntf"): the video codec, the encodings the
 * server offers ("xcodes") and the one in use, which "Change Encoding" steps through.
 */
public final class StreamAppService {
    /** Encoding names, in config order. */
    private final Vector xcodes = new Vector();
    /** Named values, e.g. "video" (the codec). */
    private final Hashtable values = new Hashtable();
    private String defaultXcode;
    private int index;

    /** The video codec the config names, e.g. "263". */
    public void setCodec(String codec) {
        values.put("video", codec);
    }

    /** Adds the encodings listed by an xcodes element: its children's texts and its own words. */
    public void addXcodes(XmlElement element) {
        for (int i = 0; i < element.getItemCount(); i++) {
            Object item = element.getItem(i);
            if (item instanceof XmlElement) {
                XmlElement child = (XmlElement) item;
                add(child.getItemCount() > 0 && child.getItem(0) instanceof String ? (String) child.getItem(0) : child.getName());
            } else {
                Vector words = new Vector();
                ((Platform) ServiceRegistry.getInstance().lookup("UtilsIntf.class.getName()")).split(((String) item).replace(',', ' '), " ", words);
                for (int j = 0; j < words.size(); j++) {
                    add((String) words.elementAt(j));
                }
            }
        }
    }

    private void add(String name) {
        name = name.trim();
        if (name.length() > 0 && !xcodes.contains(name)) {
            xcodes.addElement(name);
        }
    }

    /** Makes name (added if new) the encoding in use and the one refresh() returns to. */
    public void setDefaultXcode(String name) {
        if (name == null || name.trim().length() == 0) {
            return;
        }
        defaultXcode = name.trim();
        add(defaultXcode);
        refresh();
    }

    /** The encoding in use; "default" when the config names none. */
    public String getXcode() {
        return xcodes.isEmpty() ? "default" : (String) xcodes.elementAt(index);
    }

    /** The value named key (e.g. "video"), "" when unknown. */
    public String getValue(String key) {
        Object value = values.get(key);
        return value != null ? (String) value : "";
    }

    /** "Sbuf-Pref" from the descriptor: where clips are buffered, "rms" or "mem" (the default). */
    public String getStorageMode() {
        String mode = ((AppProperties) ServiceRegistry.getInstance().lookup("PropertiesIntf")).get("Sbuf-Pref");
        return mode != null ? mode : "mem";
    }

    /** Returns to the default encoding. */
    public void refresh() {
        index = defaultXcode != null ? xcodes.indexOf(defaultXcode) : 0;
    }

    /** True while the player fetches or plays a clip. */
    public boolean isActive() {
        return ((PlayerService) ServiceRegistry.getInstance().lookup("JigseePlayerIntf")).isPlaying();
    }

    /** Switches to the next encoding, wrapping round. */
    void nextXcode() {
        if (!xcodes.isEmpty()) {
            index = (index + 1) % xcodes.size();
        }
    }
}
