package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The app's hub: registers the platform services, holds the channels and the pages made from
 * them, and answers for the page set (home, Channels, Extras, the content list), the settings, the
 * event history and the services the screens call.
 */
public final class AppContext {

    private static AppContext instance;

    private final MIDlet midlet;
    private final ChannelController controller;
    private final TextFormatter formatter = new TextFormatter();
    private final EventStore settings;
    /** The entries of every page's "Menu". */
    private final Vector menu = new Vector();

    private final ItemListScreen splash;
    private ChannelList homeChannel;
    private ChannelList defaultChannel;
    private ChannelList promoChannel;
    private ThumbnailScreen homeScreen;
    private ChannelListScreen defaultScreen;
    private ExtrasMenu extrasMenu;
    private ContentListScreen contentList;

    /**
     * Registers the services, counts this start and makes the controller, which joins the server
     * handler. The splash screen shows the start-up progress.
     */
    public AppContext(MIDlet midlet) {
        instance = this;
        this.midlet = midlet;
        ServiceRegistry registry = ServiceRegistry.getInstance();
        registry.put("UtilsIntf.class.getName()", new Platform());
        registry.put("XqIntf.class.getName()", new RequestTracker());
        registry.put("PersistHashIntf", new EventStore());
        registry.put("PropertiesIntf", new AppProperties(midlet));
        registry.put("event-history", new EventHistory());
        registry.put(RequestLog.SERVICE_KEY, new RequestLog());
        registry.put("StreamAppIntf", new StreamAppService());
        registry.put("JigseePlayerIntf", new PlayerService());
        settings = (EventStore) registry.lookup("PersistHashIntf");
        settings.putValue("appusagecounter", "" + (getUsageCount() + 1));
        menu.addElement("Help");
        menu.addElement("Recommend to friend");
        splash = new ItemListScreen() {
        };
        controller = new ChannelController(this);
    }

    public static AppContext getInstance() {
        return instance;
    }

    public final MIDlet getMidlet() {
        return midlet;
    }

    public final ChannelController getChannelController() {
        return controller;
    }

    public final AppConfig getConfig() {
        return AppConfig.getInstance();
    }

    public final TextFormatter getFormatter() {
        return formatter;
    }

    /** Shows the start-up step on the splash screen. */
    public final void setProgress(int percent, String text) {
        splash.clearItems();
        splash.addItem(new ImageItem(ImageLoader.loadSizedImage("/logo.png", true), Graphics.HCENTER));
        splash.addItem(new TextItem(text + "\n" + percent + "%", Graphics.HCENTER));
        splash.show();
    }

    /** Stage 0: start-up is over, the progress leaves the status line. */
    public final void setStage(int stage) {
        if (stage == 0) {
            Theme.setStatus(null);
        }
    }

    // ----- channels

    public final void setHomeChannel(ChannelList channel) {
        homeChannel = channel;
    }

    public final void setDefaultChannel(ChannelList channel) {
        defaultChannel = channel;
    }

    public final void setPromoChannel(ChannelList channel) {
        promoChannel = channel;
    }

    public final ChannelList getHomeChannel() {
        return homeChannel;
    }

    public final ChannelList getPromoChannel() {
        return promoChannel;
    }

    public final ChannelList getDefaultChannel() {
        return defaultChannel;
    }

    // ----- pages

    /** Makes the pages once the home channel is in: content list, Channels, Extras and home. */
    public final void startLoad() {
        new ContentListScreen();
        if (controller.isDefaultEnabled()) {
            new ChannelListScreen();
        }
        if (controller.isPromoEnabled()) {
            new ExtrasMenu();
        }
        new ThumbnailScreen();
    }

    /** Opens the home page. */
    public final void finishLoad() {
        showHome();
    }

    /** Gives a page its "Menu" (Help, Recommend to friend). */
    private void addMenu(BaseScreen screen) {
        ItemListScreen list = (ItemListScreen) screen;
        list.startTransition(list, "Menu", menu);
    }

    public final void setScreen(BaseScreen screen) {
        if (screen instanceof ChannelListScreen) {
            defaultScreen = (ChannelListScreen) screen;
        }
        addMenu(screen);
    }

    public final void register(ItemListScreen screen) {
        if (screen instanceof ExtrasMenu) {
            extrasMenu = (ExtrasMenu) screen;
        } else if (screen instanceof ContentListScreen) {
            contentList = (ContentListScreen) screen;
        }
        addMenu(screen);
    }

    public final void setHomeScreen(ThumbnailScreen screen) {
        homeScreen = screen;
        addMenu(screen);
    }

    public final ThumbnailScreen getHomeScreen() {
        return homeScreen;
    }

    public final ChannelListScreen getDefaultScreen() {
        return defaultScreen;
    }

    public final ExtrasMenu getExtrasMenu() {
        return extrasMenu;
    }

    public final ContentListScreen getContentList() {
        return contentList;
    }

    /** Opens the home page. */
    public final void showHome() {
        homeScreen.show();
    }

    /**
     * Leaves the app: drops the thumbnail stores no channel uses, sends the pending events and
     * shows the goodbye screen, which ends the MIDlet.
     */
    public final void exit() {
        controller.cleanupMainStores();
        controller.cleanupPromoStores();
        AppConfig.getInstance().handler.forcePing();
        new ExitScreen().layout();
    }

    // ----- settings, events and services

    /** True once feedback was given or dismissed. */
    public final boolean isFeedbackDismissed() {
        return "true".equals(settings.getValue("feedback.dismissed"));
    }

    public final void setFeedbackDismissed(boolean dismissed) {
        settings.putValue("feedback.dismissed", "" + dismissed);
    }

    public final int getUsageCount() {
        try {
            return Integer.parseInt(settings.getValue("appusagecounter"));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Adds an event "/event/<type>/<key>/<value>/..." to the history; it reaches the server with
     * the next ping, at once when forced.
     */
    public final void recordEvent(int type, Hashtable params, boolean force) {
        StringBuffer text = new StringBuffer("/event/").append(type).append('/');
        for (Enumeration e = params.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            text.append(key).append('/').append(params.get(key)).append('/');
        }
        ServerCommandHandler handler = AppConfig.getInstance().handler;
        Platform platform = (Platform) ServiceRegistry.getInstance().lookup("UtilsIntf.class.getName()");
        handler.saveEvent(platform.getEventId(), text.toString());
        if (force) {
            handler.forcePing();
        } else {
            handler.pingIfDue();
        }
    }

    /** Service 0 posts the feedback form to the server. */
    public final void send(int service, Hashtable params, boolean force) {
        if (service == 0) {
            AppConfig.getInstance().post("feedback", params);
        }
    }

    // ----- the phone

    public final void openUrl(String url) {
        try {
            midlet.platformRequest(url);
        } catch (Exception e) {
            Theme.setStatus("Can't open " + url);
        }
    }

    /** Runs a link entry's action: a call, an SMS or a launch. */
    public static void perform(ActionSpec action) {
        int kind = action.getKind();
        if (kind == 1 || kind == 2) {
            try {
                new SmsSender((byte) 0, action.getTarget(), action.getBody()).send();
                Theme.setStatus("SMS sent");
            } catch (Exception e) {
                Theme.setStatus("SMS failed");
            }
        } else if (kind >= 0) {
            instance.openUrl(action.spec);
        }
    }
}
