package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * The engine's front: builds the requests to the server (sync, authorization, channels, images,
 * mail, feedback), keeps the retry budget of each request, and hands clips to the player.
 */
public final class AppConfig {

    private static AppConfig instance;

    /** Retries a request may make, kept in the request under this key. */
    private static final String RETRIES = "core.retrycnt";

    ServerCommandHandler handler;
    private MessageHandler dispatcher;
    private int mode;

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /**
     * Joins the controller to the server handler and to the player's dispatcher.
     */
    public final void register(DialogListener dialogs, ChannelCallback channels, ChannelListener events, Object unused, MIDlet midlet) {
        this.handler = new ServerCommandHandler(dialogs, channels);
        this.dispatcher = new MessageDispatcher(events);
    }

    final MessageHandler getDispatcher() {
        return dispatcher;
    }

    private static Object service(String key) {
        return ServiceRegistry.getInstance().lookup(key);
    }

    private static EventStore store() {
        return (EventStore) service("PersistHashIntf");
    }

    private static PlayerService player() {
        return (PlayerService) service("JigseePlayerIntf");
    }

    // ----- requests

    /**
     * A request for cmd, answered into localUrl. A repeated request spends one retry of the old one.
     */
    private static Properties request(String cmd, String remoteUrl, String localUrl, Object previous) {
        Properties req = new Properties();
        req.put("cmd", cmd);
        req.put("remoteurl", remoteUrl);
        req.put("localurl", localUrl);
        int retries = 1;
        if (previous instanceof Hashtable) {
            retries = retriesLeft(previous) - 1;
        }
        req.put(RETRIES, "" + retries);
        return req;
    }

    static int retriesLeft(Object request) {
        try {
            return Integer.parseInt((String) ((Hashtable) request).get(RETRIES));
        } catch (Exception e) {
            return 0;
        }
    }

    private static String uuid() {
        return "" + store().getValue("uuid");
    }

    /** Starts (or repeats) the sync that gives this device its uuid. */
    public final void accept(Object previous) {
        String dev = store().getValue("uuid");
        handler.sendRequest(request("appsync", getBaseUrl() + "api/mobiapp/appsync?ver=" + version()
                + "&platform=" + encode(getPlatformName()) + (dev == null ? "" : "&dev=" + dev), "mem://appsync", previous));
    }

    /** Starts (or repeats) the authorization that brings the config. */
    public final void authorize(Object previous) {
        handler.sendRequest(request("appauth", getBaseUrl() + "api/mobiapp/appauth?uuid=" + uuid() + "&ver=" + version(),
                "mem://bootfile", previous));
    }

    /**
     * Loads a channel. A channel asked with noCache false is kept in the record store and read from
     * there next time; otherwise the copy is dropped once read.
     */
    public final Object load(String channelId, Object previous, boolean noCache, String cdnKey) {
        Properties req = request("creq", handler.apiBaseUrl + "api/mobiapp/channel/" + channelId + "?uuid=" + uuid(),
                (noCache ? "mem://chan-" : "rms://chan-") + channelId, previous);
        req.put("channelid", channelId);
        req.put("cdnkey", cdnKey == null ? getDefaultCdnKey() : cdnKey);
        req.put("x-no-cache", "" + noCache);
        handler.saveEvent(platform().getEventId(), "/event/creq/chanid/" + channelId + "/");
        handler.sendRequest(req);
        return req;
    }

    /** Fetches an image into the cache entry localUrl. */
    public final void loadImage(String url, String localUrl) {
        Properties req = request("binreq", url, localUrl, null);
        req.put("event-data-1", url);
        handler.sendRequest(req);
    }

    /** Sends a mail through the server; the request is returned to match its answer. */
    public final Object sendMail(String to, String subject, String body) {
        Hashtable form = new Hashtable();
        form.put("to", to);
        form.put("subject", subject);
        form.put("body", body);
        return post("mail", form);
    }

    /** Posts a form to the server's api/mobiapp/<api>; the answer comes back as an event result. */
    final Properties post(String api, Hashtable form) {
        StringBuffer body = new StringBuffer();
        for (java.util.Enumeration e = form.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            body.append(body.length() == 0 ? "" : "&").append(key).append('=').append(encode("" + form.get(key)));
        }
        Properties req = request("eventreq", handler.apiBaseUrl + "api/mobiapp/" + api, "mem://" + api, null);
        byte[] content = body.toString().getBytes();
        req.put("httpmethod", "POST");
        req.put("content", content);
        req.put("nhttpheaders", "2");
        req.put("httpheader1", "Content-Type:application/x-www-form-urlencoded");
        req.put("httpheader2", "Content-Length:" + content.length);
        handler.sendRequest(req);
        return req;
    }

    private static String encode(String s) {
        StringBuffer out = new StringBuffer();
        byte[] bytes = s.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '-' || c == '_') {
                out.append((char) c);
            } else {
                out.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return out.toString();
    }

    /** True while the request (or playback) still has a retry to spend. */
    public final boolean isCached(Object request) {
        return retriesLeft(request) > 0;
    }

    public final void retry(Object args) {
        player().retry(args);
    }

    /** The thumbnail of entry at the given size: its file name becomes "<size>.jpg". */
    public final String resolveThumb(Hashtable entry, String size) {
        String thumb = (String) entry.get("thumb");
        return thumb.substring(0, thumb.lastIndexOf('/') + 1) + size + ".jpg";
    }

    /** The CDN base the config names for cdnKey, or null. */
    public final String getCdnUrl(int type, String cdnKey) {
        return store().getValue("cdnurl" + type + "." + cdnKey);
    }

    /** The media file of a clip on the server: its first profile in its own format. */
    final String getClipUrl(ClipInfo clip) {
        Vector profiles = new Vector();
        platform().split((String) clip.get("profids"), " ", profiles);
        return handler.buildBaseUrl((String) clip.get("id"), (String) clip.get("cdnkey")) + profiles.elementAt(0) + "." + clip.get("ext");
    }

    /** Storage mode; 2 when the store runs low and buffering goes to the record store. */
    public final void setMode(int mode) {
        this.mode = mode;
    }

    // ----- playback

    public final void enqueue(ClipInfo clip, int tries) {
        player().enqueue(clip, tries);
    }

    public static void init() {
        player().init();
    }

    public static void start() {
        player().start();
    }

    public static void clear() {
        player().clearPending();
    }

    public static void save() {
        player().save();
    }

    public static void reload() {
        player().reload();
    }

    public static void clearPending() {
        player().clearPending();
    }

    public static String getLastError() {
        return player().getLastError();
    }

    public static Exception getException(Object args) {
        return (Exception) ((Hashtable) args).get("exception");
    }

    /** Retries the config grants a clip; 0 when it names none. */
    public static int getRetryCount(ClipInfo clip) {
        try {
            return Integer.parseInt(store().getValue("playretries"));
        } catch (Exception e) {
            return 0;
        }
    }

    // ----- the app and the device

    private static Platform platform() {
        return (Platform) service("UtilsIntf.class.getName()");
    }

    private static String version() {
        return ((AppProperties) service("PropertiesIntf")).getVersion();
    }

    /** The fields every form to the server carries. */
    public static Hashtable getParams() {
        Hashtable params = new Hashtable();
        params.put("uuid", uuid());
        params.put("ver", version());
        params.put("platform", "" + getPlatformName());
        return params;
    }

    public static String getPlatformName() {
        return System.getProperty("microedition.platform");
    }

    /** 2 for a phone without the file API, 1 with it. */
    public static int getPlatformType() {
        return platform().hasFileStorage() ? 1 : 2;
    }

    /** Up to five "WxH" thumbnail sizes, from the config's "imagesizes" or the built-in five. */
    public static Vector getImageSizes() {
        Vector sizes = new Vector();
        String configured = store().getValue("imagesizes");
        platform().split(configured != null ? configured : "220x78 300x70 116x32 162x56 55x40", " ", sizes);
        return sizes;
    }

    /** The config's "cdnkey", or "" when it names none. */
    public static String getDefaultCdnKey() {
        String key = store().getValue("cdnkey");
        return key == null ? "" : key;
    }

    /** The server address from the descriptor's "Server-Url". */
    public static String getBaseUrl() {
        return ((AppProperties) service("PropertiesIntf")).get("Server-Url");
    }

    public static String getChannelKey(Object request) {
        return (String) ((Hashtable) request).get("channelid");
    }

    public static void bindChannel(Object request, String channelId) {
        ((Hashtable) request).put("channelid", channelId);
    }

    public static String getInstanceId() {
        return uuid();
    }
}
