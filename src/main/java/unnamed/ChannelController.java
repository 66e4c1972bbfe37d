/*
 * Drives app startup, channel browsing, thumbnail downloads and playback error handling. A
 * successful sync starts a background worker and asks for authorization; authorization reads
 * location and channel properties, and once prepareStorage has also finished, the home channel is
 * requested. Each channel result chains on to the default and promo channels when they are
 * enabled, then queues that channel's thumbnails. Thumbnails download one at a time from three
 * queues, picked by the current screen, with onBinResult starting the next. Stream events and
 * failures become usage events and "Error!" alerts, whose buttons come back through onLeftAction
 * and onRightAction with the alert's mode.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.rms.RecordStore;

/**
 * Receives config, channel, stream and dialog callbacks in one instance; the constructor passes
 * this object three times to the config's register call.
 */
public class ChannelController
implements ActionListener,
           DialogListener,
           ChannelCallback,
           ChannelListener {
    private AppContext app;
    /**
     * Screen to return to when an error or upgrade alert is dismissed; showError leaves it
     * unchanged while an "Error!" screen is current, so Back goes to the screen before the first
     * error.
     */
    private BaseScreen currentScreen;
    /**
     * Last alert built. It is kept unshown when an error comes in during playback, and stream
     * events 2 and 10 show it later.
     */
    private Alert dialog;
    /**
     * When set, the next onChannelResult or onSearchDone drops its result and clears the flag.
     */
    private boolean resetRequested;
    private boolean promoEnabled;
    private boolean defaultEnabled;
    /**
     * The four public playback fields clip, retryCount, playlist and startMode are what
     * startPlayback hands to ChannelLoader.
     */
    public ClipInfo clip;
    public int retryCount;
    public ChannelList playlist;
    public int startMode;
    /**
     * Only stored and returned by setState and getState.
     */
    private int state;
    /**
     * Set on stream event 3 in the form "[xcode:video]" from the stream service's values.
     */
    public static String videoInfo;
    /**
     * True when showError built an alert while the player was playing, so the alert is still
     * pending; right action 5 clears it and shows the navigator.
     */
    private boolean dialogShown;
    /**
     * These two flags make each playback record its start time once and send one usage event, for
     * either abort or end; resetState sets them again.
     */
    private boolean startPending;
    /**
     * Cleared once the abort or end usage event for the current playback has been sent.
     */
    private boolean statPending;
    /**
     * Timestamps gathered for one playback, sent with usage event 4 and replaced by resetState.
     */
    private Hashtable params;
    /**
     * Request from onUpgradeAvailable, passed to onAuthResult when the user picks Later so startup
     * carries on.
     */
    private Object savedRequest;
    private ServiceRegistry registry;
    private Platform utilsService;
    /**
     * Handle returned by the last sendMail; onEventResult acts only on a result that is this same
     * object.
     */
    private Object serviceResult;
    /**
     * True when the stamp store for this MIDlet version was absent or could not be checked.
     */
    private boolean storeFresh;
    /**
     * Both channelsLoaded and storageReady must be true before tryStartDownload requests the home
     * channel; onAuthResult sets the first and prepareStorage the second.
     */
    private boolean channelsLoaded;
    private boolean storageReady;
    /**
     * Message of the last DataAccessException from stream event 6, quoted in the diagnostic mail
     * of error type 2.
     */
    private String lastError;
    /**
     * Chooses the alert text in showError: 0 security access, 1 and 3 network, 2 playback, 4
     * general, 5 data access, 6 memory full, 7 saved video missing.
     */
    private int errorType;
    /**
     * Limits the error report event 5 to one per controller, whatever the number of errors.
     */
    private boolean errorReported;
    /**
     * Set together with helpUrl when an error alert gets a More button; left actions 5 and 6 open
     * helpUrl.
     */
    private boolean hasHelpUrl;
    private String helpUrl;
    /**
     * Thumbnail URLs waiting for download, filled by loadChannelLists kind 0; the head is the one
     * being fetched.
     */
    private Vector mainQueue;
    /**
     * Thumbnail URLs from loadChannelLists kind 1; cleared by every loadChannel and by
     * setResetRequested(true).
     */
    private Vector altQueue;
    /**
     * Thumbnail URLs from loadChannelLists kind 4, fetched only while promoEnabled.
     */
    private Vector promoQueue;
    /**
     * Alternate-list thumbnail URLs tracked for eviction while cacheEnabled is false, oldest
     * first; drainDownloadQueue trims it to cacheLimit.
     */
    private Vector cachedUrls;
    /**
     * Cache keys of home thumbnails; cleanupMainStores keeps only the record stores derived from
     * these.
     */
    private Vector mainChannelIds;
    /**
     * Cache keys of promo thumbnails; cleanupPromoStores keeps only the record stores derived from
     * these.
     */
    private Vector promoChannelIds;
    private Vector prefetchUris;
    private boolean cacheEnabled;
    private int cacheLimit;
    public int prefetchLimit;
    /**
     * Pauses drainDownloadQueue; loadChannel sets it and loadChannelLists or processQueues clear
     * it.
     */
    private boolean deferred;
    /**
     * True while one image request is outstanding; onBinResult clears it.
     */
    private boolean inFlight;
    private String tipsUrl;
    private String indexUrl;
    /**
     * Channel ids opened by non-forced loads, in order, with each id's CDN key held in navCache.
     */
    private Vector navStack;
    private Hashtable navCache;
    /**
     * Id of the last channel requested through loadChannel; results carrying this id go to the
     * content list.
     */
    private String lastChannelId;
    /**
     * The home, default and promo ids start with built-in values and may be replaced from stored
     * properties in onAuthResult.
     */
    private String homeChannelId;
    private String defaultChannelId;
    private String promoChannelId;
    private String defaultCdnKey;
    private String homeCdnKey;
    private String promoCdnKey;

    /**
     * Sets the defaults that onAuthResult may later override. Default and promo channels stay
     * disabled until their properties are found.
     */
    public ChannelController(AppContext appRef) {
        this.promoEnabled = false;
        this.defaultEnabled = false;
        this.clip = null;
        this.retryCount = 0;
        this.playlist = null;
        this.startMode = 0;
        this.startPending = true;
        this.statPending = true;
        this.params = new Hashtable();
        this.registry = ServiceRegistry.getInstance();
        this.utilsService = null;
        this.storeFresh = true;
        this.lastError = "";
        this.errorType = 4;
        this.errorReported = false;
        this.hasHelpUrl = false;
        this.mainQueue = new Vector(10, 8);
        this.altQueue = new Vector(10, 8);
        this.promoQueue = new Vector(10, 8);
        this.cachedUrls = new Vector(10, 6);
        this.mainChannelIds = new Vector(9, 9);
        this.promoChannelIds = new Vector(9, 9);
        this.prefetchUris = new Vector(9, 9);
        this.cacheEnabled = true;
        this.cacheLimit = 8;
        this.prefetchLimit = 0;
        this.navStack = new Vector();
        this.navCache = new Hashtable();
        this.lastChannelId = null;
        this.homeChannelId = "ac1914ec-43f0-46c8-9377-6ac2b7cedbe1";
        this.defaultChannelId = "defaultchannel";
        this.promoChannelId = "appspromo";
        this.app = appRef;
        // A failed registration is ignored and the controller is still built.
        try {
            this.app.getConfig().register(this, this, this, null, this.app.getMidlet());
        } catch (Exception exception) {
            // empty catch block
        }
    }

    public final boolean isPromoEnabled() {
        return this.promoEnabled;
    }

    public final boolean isDefaultEnabled() {
        return this.defaultEnabled;
    }

    /**
     * Requesting a reset empties the alternate queue at once. onChannelResult then drops the next
     * channel result and clears the flag.
     */
    public final void setResetRequested(boolean requested) {
        if (requested) {
            this.altQueue.removeAllElements();
        }
        this.resetRequested = requested;
    }

    /**
     * Runs after each finished or failed stream, so the next playback records fresh timestamps.
     */
    private void resetState() {
        this.startPending = true;
        this.statPending = true;
        this.params = new Hashtable();
    }

    /**
     * Handles player events by type: 7 start, 3 end, 2 abort, 10 a close with no usage event, 6 a
     * retryable failure, 5 a fatal one, and 1 nothing. Other types are ignored.
     */
    public final void onEvent(Object streamData, int eventType) {
        switch (eventType) {
            case 2: {
                // Only the first of abort or end per playback sends usage event 4 with the
                // timestamps and stream details merged in.
                if (this.statPending) {
                    this.params.put("stream_abort", "" + System.currentTimeMillis());
                    this.statPending = false;
                    AppContext.getInstance().recordEvent(4, ChannelController.mergeStreamParams(this.params, streamData), false);
                }
                // Queues are drained both before and after the next screen is shown, because
                // drainDownloadQueue picks its queue from the current screen.
                this.processQueues();
                AppConfig.init();
                this.resetState();
                // A pending help request takes priority over a held error alert, which in turn
                // takes priority over the navigator.
                if (AppFlags.helpRequested) {
                    AppFlags.helpRequested = false;
                    HelpScreen.returnPending = true;
                    new HelpScreen(null).show();
                } else if (this.dialogShown && this.dialog != null) {
                    this.dialog.show();
                    this.dialog = null;
                } else {
                    Navigator.getInstance().show();
                }
                this.processQueues();
                break;
            }
            case 1: {
                break;
            }
            case 7: {
                if (this.startPending) {
                    this.params.put("stream_start", "" + System.currentTimeMillis());
                    this.startPending = false;
                    break;
                }
                break;
            }
            case 6: {
                // A request the config still holds is retried, and the method returns without
                // resetting the playback state.
                if (this.app.getConfig().isCached(streamData)) {
                    try {
                        this.app.getConfig().retry(streamData);
                    } catch (Exception exception) {
                        this.showError(false, exception);
                    }
                    return;
                }
                PlayerService player = (PlayerService)this.registry.lookup("JigseePlayerIntf");
                // AppConfig is reset only when the player is no longer playing.
                if (!player.isPlaying()) {
                    AppConfig.init();
                }
                this.resetState();
                Exception error = AppConfig.getException(streamData);
                // Only a SecurityException gives an alert that exits; every other failure gives
                // one with Back.
                if (error instanceof SecurityException) {
                    this.showError(true, error);
                } else if (error instanceof DataAccessException) {
                    // Saved for the diagnostic mail that showError sends for playback errors.
                    this.lastError = error.getMessage();
                    this.showError(false, error);
                } else if (error instanceof FileAccessException) {
                    this.showError(false, error);
                } else {
                    this.showError(false, error);
                }
                break;
            }
            // Same screen handling as an abort, but no usage event is sent.
            case 10: {
                if (this.dialogShown && this.dialog != null) {
                    this.dialog.show();
                    this.dialog = null;
                } else {
                    Navigator.getInstance().show();
                }
                AppConfig.init();
                this.processQueues();
                this.resetState();
                break;
            }
            case 5: {
                this.resetState();
                // Failures of this type always get the alert that exits.
                this.showError(true, AppConfig.getException(streamData));
                break;
            }
            // Besides the usage event, marks the video as ready and shows the stream's xcode as
            // the subtitle.
            case 3: {
                if (this.statPending) {
                    this.params.put("stream_end", "" + System.currentTimeMillis());
                    this.statPending = false;
                    AppContext.getInstance().recordEvent(4, ChannelController.mergeStreamParams(this.params, streamData), false);
                }
                AppFlags.videoReady = true;
                StreamAppService svc = (StreamAppService)this.registry.lookup("StreamAppIntf");
                Theme.setSubtitle(svc.getXcode());
                ChannelController.videoInfo = "[" + svc.getXcode() + ":" + svc.getValue("video") + "]";
            }
        }
    }

    /**
     * Sends a mail through AppConfig and remembers the returned handle so onEventResult can match
     * its result. Any failure returns null and clears the handle.
     */
    public final Object invokeService(String to, String subject, String body) {
        try {
            this.serviceResult = AppConfig.getInstance().sendMail(to, subject, body);
        } catch (Exception exception) {
            this.serviceResult = null;
        }
        return this.serviceResult;
    }

    /**
     * Ignores results when no mail is pending or the result is a different object; when the
     * current screen is an ExitScreen, its feedback is marked as sent.
     */
    public final void onEventResult(Object resultData) {
        if (this.serviceResult == null || this.serviceResult != resultData) {
            return;
        }
        try {
            ItemListScreen screen = (ItemListScreen)UiManager.getCurrentScreen();
            if (screen instanceof ExitScreen) {
                ((ExitScreen)screen).markFeedbackSent();
            }
        } catch (Exception exception) {
            // empty catch block
        }
    }

    /**
     * Mode 1 alert: Upgrade goes to the exit notice in onLeftAction, and Exit closes the app.
     */
    public final void onUpgradeRequired() {
        this.dialog = new Alert("Upgrade app", "Critical update available! \n\nYou need upgrade the application to continue using it.", "Upgrade", "Exit", this, 1);
        this.dialog.show();
    }

    /**
     * Mode 2 alert: Upgrade shows the exit notice, and Later hides the saved screen and continues
     * startup as if authorization had succeeded.
     */
    public final void onUpgradeAvailable(Object request, Object config) {
        this.currentScreen = UiManager.getCurrentScreen();
        this.savedRequest = request;
        this.dialog = new Alert("Upgrade app", "New version available! \n\nYou can upgrade the application to enjoy latest features & improvements.", "Upgrade", "Later", this, 2);
        this.dialog.show();
    }

    /**
     * Event type 4 means authorization failed; any other type is handled as success. On success,
     * properties are read, the index URL is built and the channel download is allowed to begin.
     */
    public final void onAuthResult(Object request, int eventType, Exception error) {
        if (4 == eventType) {
            // A request the config still holds is authorized again instead of reporting an error.
            if (this.app.getConfig().isCached(request)) {
                try {
                    this.app.getConfig().authorize(request);
                } catch (Exception e) {
                    // empty catch block
                }
                return;
            }
            // Sends event 6 with the failure reason, then always shows an alert that exits.
            Hashtable report = new Hashtable();
            report.put("reason", "" + error.toString());
            AppContext.getInstance().recordEvent(6, report, false);
            // The "appauth-excn" message makes showError choose type 0 for a security failure; the
            // connection exception is typed 1 by its class.
            if (error instanceof SecurityException) {
                this.showError(true, new SecurityException("appauth-excn"));
            } else {
                this.showError(true, new ConnectionNotFoundException("appauth-excn"));
            }
        } else {
            try {
                // Each property lookup below can fail on its own; each try block keeps the values
                // read before its failure.
                this.app.setProgress(40, "Authorized!");
                EventStore propStore = (EventStore)this.registry.lookup("PersistHashIntf");
                try {
                    // Each key falls back to a second property or to the default CDN key; the home id
                    // with neither property keeps the constructor default. Default and promo
                    // channels are enabled only when their property exists. A failure partway keeps
                    // the values read so far and the constructor defaults.
                    String homeDefault = this.homeChannelId;
                    this.homeChannelId = propStore.getValue("homechid");
                    if (this.homeChannelId == null) {
                        this.homeChannelId = propStore.getValue("homechid2");
                    }
                    if (this.homeChannelId == null) {
                        this.homeChannelId = homeDefault;
                    }
                    this.homeCdnKey = propStore.getValue("homechid.cdnkey");
                    if (this.homeCdnKey == null) {
                        this.homeCdnKey = AppConfig.getDefaultCdnKey();
                    }
                    if (propStore.getValue("defaultchannel") != null) {
                        this.defaultEnabled = true;
                        this.defaultChannelId = propStore.getValue("defaultchannel");
                        if (this.defaultChannelId == null) {
                            this.defaultChannelId = propStore.getValue("defchid");
                        }
                        this.defaultCdnKey = propStore.getValue("defaultchannel.cdnkey");
                        if (this.defaultCdnKey == null) {
                            this.defaultCdnKey = AppConfig.getDefaultCdnKey();
                        }
                    }
                    if (propStore.getValue("appspromo") != null) {
                        this.promoEnabled = true;
                        this.promoChannelId = propStore.getValue("appspromo");
                        this.promoCdnKey = propStore.getValue("appspromo.cdnkey");
                        if (this.promoCdnKey == null) {
                            this.promoCdnKey = AppConfig.getDefaultCdnKey();
                        }
                    }
                }
                catch (Exception exception) {}
                try {
                    // For example, base B on a 240x320 screen gives "B_240x320/index.xhtml"; the
                    // URL serves as the More target for error types 0 and 5.
                    this.indexUrl = AppConfig.getBaseUrl();
                    this.indexUrl = this.indexUrl + "_" + UiManager.getCurrentScreen().getWidth() + "x" + UiManager.getCurrentScreen().getHeight() + "/index.xhtml";
                    this.tipsUrl = propStore.getValue("wap-networktips-url");
                }
                catch (Exception exception) {
                    // empty catch block
                }
                // Location values update the formatter only when present.
                String value = propStore.getValue("city");
                if (value != null) {
                    this.app.getFormatter().setCity(value);
                }
                if ((value = propStore.getValue("country")) != null) {
                    this.app.getFormatter().setCountry(value);
                }
                if ((value = propStore.getValue("ccode")) != null) {
                    this.app.getFormatter().setCountryCode(value);
                }
                if ((value = propStore.getValue("smartplaymintime")) != null) {
                    if (null != value) {
                        Integer.parseInt(value);
                    }
                }
                // TextFormatter.lastTime gets the device clock in both branches.
                if (propStore.getValue("timemsec") != null) {
                    value = propStore.getValue("timemsec");
                    TextFormatter.lastTime = System.currentTimeMillis();
                    try {
                        Long.parseLong(value);
                    }
                    catch (Exception exception) {
                        // empty catch block
                    }
                } else {
                    value = propStore.getValue("time");
                    TextFormatter.lastTime = System.currentTimeMillis();
                    try {
                        ActionSpec.parse(value);
                    }
                    catch (Exception exception) {
                        // empty catch block
                    }
                }
            }
            catch (Exception exception) {
                // empty catch block
            }
            // Marks the properties step done; the home channel loads only once storage is also
            // ready.
            this.channelsLoaded = true;
            this.app.setProgress(60, "Downloading channels...");
            this.tryStartDownload();
        }
    }

    /**
     * Requests the home channel once both startup steps have finished. Clearing both flags first
     * stops a later signal from loading it again; a failed request shows an alert that exits.
     */
    private void tryStartDownload() {
        if (this.channelsLoaded && this.storageReady) {
            this.channelsLoaded = false;
            this.storageReady = false;
            try {
                this.loadChannel(this.homeChannelId, null, true, this.homeCdnKey);
            } catch (Exception e) {
                this.showError(true, e);
            }
        }
    }

    /**
     * Readies the record stores before the first channel download, then signals tryStartDownload.
     * A device with no store list counts as ready at once.
     */
    public final void prepareStorage() {
        String[] stores = RecordStore.listRecordStores();
        if (stores == null) {
            this.storageReady = true;
            this.tryStartDownload();
            return;
        }
        // The stamp name ends with the MIDlet version, so a newly installed version finds no stamp
        // and clears the old stores.
        StringBuffer sb = new StringBuffer("newsamplefile");
        String stampName = sb.append(AppContext.getInstance().getMidlet().getAppProperty("MIDlet-Version")).toString();
        try {
            boolean exists = SettingsStore.exists(stampName);
            if (exists) {
                this.storeFresh = false;
            } else {
                this.storeFresh = true;
            }
        }
        catch (Exception e) {
            this.storeFresh = true;
        }
        if (this.storeFresh) {
            for (int i = 0; i < stores.length; ++i) {
                // Stores whose names start with the four listed prefixes survive the clearing;
                // every other store is deleted, and delete failures are ignored.
                if (stores[i].startsWith("appusage") || stores[i].startsWith("event") || stores[i].startsWith("jigseehash") || stores[i].startsWith("jighistory")) continue;
                try {
                    RecordStore.deleteRecordStore(stores[i]);
                }
                catch (Exception e) {
                    // empty catch block
                }
            }
            // Writes the stamp so later starts of this version take the lighter deleteOldStores
            // path.
            try {
                SettingsStore stampStore = new SettingsStore();
                stampStore.open(stampName);
                stampStore.put("isClean", "true");
            }
            catch (Exception e) {
                // empty catch block
            }
        } else {
            this.deleteOldStores();
        }
        this.storageReady = true;
        this.tryStartDownload();
    }

    /**
     * Deletes every record store whose name starts with one of the three prefixes, skipping null
     * names and ignoring delete failures. On a null store list it marks storage ready and signals
     * tryStartDownload itself.
     */
    public final void deleteOldStores() {
        String[] stores = RecordStore.listRecordStores();
        if (stores == null) {
            this.storageReady = true;
            this.tryStartDownload();
            return;
        }
        String[] prefixes = new String[]{"tcehmapn", "tcelmipp", "taedmsp"};
        for (int i = 0; i < prefixes.length; ++i) {
            String prefix = prefixes[i];
            for (int j = 0; j < stores.length; ++j) {
                String storeName = stores[j];
                if (storeName == null || !storeName.startsWith(prefix)) continue;
                try {
                    RecordStore.deleteRecordStore(storeName);
                }
                catch (Exception e) {
                    // empty catch block
                }
            }
        }
    }

    /**
     * Event type 2 is a failed sync: a request the config still holds is accepted again, otherwise
     * an alert that exits is shown. Any other type starts a BackgroundWorker thread for this
     * controller, then requests authorization, which answers through onAuthResult.
     */
    public final void onAppSyncResult(Object request, int eventType, Exception error) {
        try {
            if (2 == eventType) {
                if (this.app.getConfig().isCached(request)) {
                    this.app.getConfig().accept(request);
                } else if (error instanceof SecurityException) {
                    this.showError(true, new SecurityException("appsync-excn"));
                } else {
                    this.showError(true, new ConnectionNotFoundException("appsync-excn"));
                }
            } else {
                this.app.setProgress(20, "Connected!");
                BackgroundWorker worker = new BackgroundWorker(this);
                Thread thread = new Thread(worker);
                thread.start();
                try {
                    this.app.setProgress(40, "Authorizing...");
                    // A short pause after the worker starts, before the authorization request.
                    Thread.sleep(100L);
                }
                catch (Exception exception) {
                    // empty catch block
                }
                try {
                    this.app.getConfig().authorize(null);
                }
                catch (Exception exception) {
                    // empty catch block
                }
            }
        }
        catch (Exception exception) {
            // Any failure in either path ends in an alert that exits.
            this.showError(true, exception);
        }
    }

    public final void setState(int s) {
        this.state = s;
    }

    public final int getState() {
        return this.state;
    }

    /**
     * Event type 1 delivers a channel; type 2 reports a failed load. The loaded id is compared
     * without case to the home, default, promo and last requested ids, in that order.
     */
    public final void onChannelResult(Object request, int eventType, String channelId, Object channelDetail) {
        if (this.resetRequested) {
            this.setResetRequested(false);
            return;
        }
        switch (eventType) {
            case 1: {
                ChannelList channel = (ChannelList)channelDetail;
                String loadedId = "" + AppConfig.getChannelKey(request);
                // Startup chain: home loads default if enabled, else promo if enabled; default
                // loads promo if enabled. The last channel in the chain queues the home
                // thumbnails, and the promo step also queues its own. With both enabled: home,
                // default, promo, then thumbnails for home and promo.
                if (loadedId.equalsIgnoreCase(this.homeChannelId)) {
                    this.app.setHomeChannel(channel);
                    this.app.setProgress(80, "Starting...");
                    this.app.startLoad();
                    this.app.finishLoad();
                    if (this.defaultEnabled) {
                        try {
                            this.loadChannel(this.defaultChannelId, null, true, this.defaultCdnKey);
                        }
                        catch (Exception e) {
                            // empty catch block
                        }
                    } else if (this.promoEnabled) {
                        try {
                            this.loadChannel(this.promoChannelId, null, true, this.promoCdnKey);
                        }
                        catch (Exception e) {
                            // empty catch block
                        }
                    } else {
                        this.app.setStage(0);
                        this.loadChannelLists(this.app.getHomeChannel(), 0);
                    }
                } else if (loadedId.equalsIgnoreCase(this.defaultChannelId)) {
                    if (this.promoEnabled) {
                        this.app.setDefaultChannel(channel);
                        this.app.getDefaultScreen().refresh();
                        try {
                            this.loadChannel(this.promoChannelId, null, true, this.promoCdnKey);
                        }
                        catch (Exception e) {
                            // empty catch block
                        }
                    } else {
                        this.app.setDefaultChannel(channel);
                        this.app.getDefaultScreen().refresh();
                        this.app.setStage(0);
                        this.loadChannelLists(this.app.getHomeChannel(), 0);
                        Theme.setStatus("Welcome!");
                    }
                } else if (loadedId.equalsIgnoreCase(this.promoChannelId)) {
                    this.app.setPromoChannel(channel);
                    this.app.getExtrasMenu().showCategory(channel);
                    this.app.setStage(0);
                    this.loadChannelLists(this.app.getHomeChannel(), 0);
                    this.loadChannelLists(this.app.getPromoChannel(), 4);
                    Theme.setStatus("Welcome!");
                } else if (loadedId.equalsIgnoreCase(this.lastChannelId)) {
                    Theme.setStatus(null);
                    if (this.resetRequested) {
                        this.setResetRequested(false);
                        return;
                    }
                    try {
                        this.app.getContentList().showCategory(channel);
                        this.loadChannelLists(channel, 1);
                    }
                    catch (Exception exception) {
                        // empty catch block
                    }
                    if (this.resetRequested) {
                        this.setResetRequested(false);
                        return;
                    }
                } else if (this.resetRequested) {
                    this.setResetRequested(false);
                    return;
                }
                break;
            }
            case 2: {
                // A failed load the config still holds is sent again with the request as the
                // previous request. It is forced only when the request's "x-no-cache" value reads
                // "true"; a missing value becomes the text "null", which is not forced.
                if (this.app.getConfig().isCached(request)) {
                    try {
                        String s;
                        String cdnKey = (String)((Hashtable)request).get("cdnkey");
                        if (cdnKey == null) {
                            cdnKey = AppConfig.getDefaultCdnKey();
                        }
                        try {
                            s = "" + ((Hashtable)request).get("x-no-cache");
                            if (s != null && s.equals("true")) {
                                this.loadChannel(channelId, request, true, cdnKey);
                            } else {
                                this.loadChannel(channelId, request, false, cdnKey);
                            }
                        }
                        catch (Exception e) {
                            this.loadChannel(channelId, request, false, cdnKey);
                        }
                    }
                    catch (Exception e) {
                        this.showError(false, e);
                    }
                    return;
                }
                // A generic exception here leads showError to type 4, the general message, with a
                // Back button.
                this.showError(false, new Exception("ch-rsp-excn"));
                return;
            }
        }
        // Reached after a type 1 result that was not dropped, and for unknown event types.
        this.setResetRequested(false);
    }

    /**
     * Picks the alert text from the exception, reports storage and data errors once, and shows an
     * "Error!" alert. With exitMode the second button is Exit in mode 6, otherwise Back in mode 5.
     */
    private final void showError(boolean exitMode, Exception error) {
        if (this.currentScreen == null || UiManager.getCurrentScreen().getTitle() == null || !UiManager.getCurrentScreen().getTitle().equalsIgnoreCase("Error!")) {
            this.currentScreen = UiManager.getCurrentScreen();
        }
        this.helpUrl = null;
        this.hasHelpUrl = false;
        // Order of checks: null gives 4, a missing connection 1, storage full by type or message
        // 6, data access 2, file access 7 for a missing file and 5 otherwise, security 0 for sync
        // or auth failures and 5 otherwise, other sync or auth failures 3, and anything else 4.
        if (error == null) {
            error = new Exception("NULL");
            this.errorType = 4;
        } else if (error instanceof ConnectionNotFoundException) {
            this.errorType = 1;
        } else if (!(error instanceof StorageFullException) && !"storage full".equalsIgnoreCase(error.getMessage()) && !"no space on drive".equalsIgnoreCase(error.getMessage())) {
            if (error instanceof DataAccessException) {
                this.errorType = 2;
                if (!this.errorReported) {
                    Hashtable report = new Hashtable();
                    report.put("reason", "" + error.toString());
                    report.put("msg", "" + error.getMessage());
                    AppContext.getInstance().recordEvent(5, report, false);
                    this.errorReported = true;
                }
            } else if (error instanceof FileAccessException) {
                if ("JigseeFileNotFoundException".equalsIgnoreCase(error.getMessage())) {
                    this.errorType = 7;
                } else {
                    this.errorType = 5;
                }
                if (!this.errorReported) {
                    Hashtable report = new Hashtable();
                    report.put("reason", "" + error.toString());
                    report.put("msg", "" + error.getMessage());
                    AppContext.getInstance().recordEvent(5, report, false);
                    this.errorReported = true;
                }
            } else if (error instanceof SecurityException) {
                String errMsg = error.getMessage();
                this.errorType = "appsync-excn".equals(errMsg) || "appauth-excn".equals(errMsg) ? 0 : 5;
            } else if ("appsync-excn".equalsIgnoreCase(error.getMessage()) || "appauth-excn".equalsIgnoreCase(error.getMessage())) {
                this.errorType = 3;
            } else {
                // Any other error gets the general message, not the previous error's.
                this.errorType = 4;
            }
        } else {
            this.errorType = 6;
            if (!this.errorReported) {
                Hashtable report = new Hashtable();
                report.put("reason", "" + error.toString());
                report.put("msg", "" + error.getMessage());
                AppContext.getInstance().recordEvent(5, report, false);
                this.errorReported = true;
            }
        }
        // This message updates errorType but shows no alert.
        if ("File is used by other application".equalsIgnoreCase(error.getMessage())) {
            return;
        }
        try {
            AppConfig.clearPending();
        }
        catch (Exception exception) {
            // empty catch block
        }
        StringBuffer sb = new StringBuffer();
        switch (this.errorType) {
            // The More button appears only when onAuthResult has already built indexUrl.
            case 0: {
                sb.append(" requires to access the Internet to stream videos.\n\nPlease exit and restart the application. Select \"allow\" when prompted on Internet access, or modify the application access settings to always allow StreamView to connect to the Internet.;");
                if (this.indexUrl != null) {
                    this.helpUrl = this.indexUrl;
                    this.hasHelpUrl = true;
                    sb.append("\nSelect 'More' to read instructions.");
                }
                break;
            }
            case 7: {
                sb.append("Saved video is not accessible or has been deleted from SD memory card.");
                break;
            }
            case 3:
            case 1: {
                sb.append("Please verify that the 'Internet Settings' or 'Access Point Settings' on your phone are set correctly to access the network.");
                // getTipsUrl never returns null, so network errors always get a More button.
                if (this.getTipsUrl() != null) {
                    this.helpUrl = this.getTipsUrl();
                    this.hasHelpUrl = true;
                    sb.append("\nSelect 'More' to read instructions.");
                }
                break;
            }
            case 4: {
                sb.append("This service is experiencing a problem. \n\nPlease try again later \n\nThank you!");
                break;
            }
            case 5: {
                sb.append("Please change the \"read user data\" and \"edit user data\" data access settings for StreamView to \"always allow\". Data Access Settings for your device may be available via the options menu while browsing applications, or via the application manager.");
                if (this.indexUrl != null) {
                    this.helpUrl = this.indexUrl;
                    this.hasHelpUrl = true;
                    sb.append("\nSelect 'More' to read instructions.");
                }
                break;
            }
            case 6: {
                // Memory-full errors also reset AppConfig before the alert is built.
                AppConfig.init();
                sb.append("Phone Memory Full! \n\nPlease delete some files and try again.");
                break;
            }
            case 2: {
                // Mails a diagnostic that combines the saved stream error, the config's last
                // encoding error, the instance id and the alert text; mail failures are ignored.
                StringBuffer xfileInfo = new StringBuffer();
                AppConfig config = AppConfig.getInstance();
                xfileInfo.append(AppConfig.getLastError().toString());
                sb.append("Could not play video. \n\nStreamViewwill now retry with alternate settings.");
                String mailBody = "\nError : " + this.lastError + "\n\nVideo Encoding Error:\n\n" + xfileInfo.toString() + "\n\nInstance" + "\t: " + AppConfig.getInstanceId() + "\n\nUser Message" + "\t: " + sb + "\n\nError Message" + "\t: " + error.getMessage() + "\n\nException" + "\t: " + error;
                try {
                    config.sendMail("logs@vendor.example", "\nPlay Failed, reason: " + this.lastError + "\nInstance: " + AppConfig.getInstanceId(), mailBody);
                }
                catch (Exception exception) {
                    // empty catch block
                }
                break;
            }
            default: {
                sb.append("This service is experiencing a problem. \n\nPlease try again later \n\nThank you!");
            }
        }
        if (exitMode) {
            if (this.hasHelpUrl) {
                this.dialog = new Alert("Error!", new String(sb), "More", "Exit", this, 6);
            } else {
                this.dialog = new Alert("Error!", new String(sb), null, "Exit", this, 6);
            }
        } else if (this.hasHelpUrl) {
            this.dialog = new Alert("Error!", new String(sb), "More", "Back", this, 5);
        } else {
            this.dialog = new Alert("Error!", new String(sb), null, "Back", this, 5);
        }
        // During playback the alert is held instead of shown; stream events 2 or 10 show it once
        // playback stops.
        PlayerService player = (PlayerService)this.registry.lookup("JigseePlayerIntf");
        if (player.isPlaying()) {
            this.dialogShown = true;
            return;
        }
        this.dialog.show();
    }

    /**
     * Only consumes a pending reset, so a reset issued during a search does not drop the next
     * channel result.
     */
    public final void onSearchDone() {
        if (this.resetRequested) {
            this.setResetRequested(false);
            return;
        }
    }

    /**
     * Returns one entry per channel item, in item order, so index i always matches item i. Items
     * without a thumb give null. A first-page ChannelList at index 0 and a last-page one at the
     * end get the bundled prev and next images. Quality 1 uses the secondary size, and any other
     * value the primary size.
     */
    private static String[] buildThumbUrls(ChannelList channel, int quality) {
        if (channel == null) {
            return null;
        }
        String resSuffix = ImageLoader.getPrimarySize();
        if (quality == 1) {
            resSuffix = ImageLoader.getSecondarySize();
        }
        Vector channels = channel.getItems();
        int size = channels.size();
        Vector urlList = new Vector();
        for (int i = 0; i < size; ++i) {
            Hashtable entry = (Hashtable)channels.elementAt(i);
            String thumbUrl = (String)entry.get("thumb");
            if (i == 0 && entry instanceof ChannelList && ((ChannelList)entry).isFirstPage()) {
                thumbUrl = "res://prev.png";
            } else if (i == size - 1 && entry instanceof ChannelList && ((ChannelList)entry).isLastPage()) {
                thumbUrl = "res://next.png";
            } else if (thumbUrl != null) {
                thumbUrl = AppContext.getInstance().getConfig().resolveThumb(entry, resSuffix);
            }
            urlList.addElement(thumbUrl);
        }
        String[] result = new String[urlList.size()];
        urlList.copyInto(result);
        return result;
    }

    private static String[] buildThumbUrlsForKind(ChannelList channel, int kind) {
        Enumeration en = channel.getItems().elements();
        Vector urlSet = new Vector();
        while (en.hasMoreElements()) {
            Hashtable entry = (Hashtable)en.nextElement();
            String thumbUrl = (String)entry.get("thumb");
            if (thumbUrl != null && !thumbUrl.startsWith("http://") && !thumbUrl.startsWith("https://") && !thumbUrl.startsWith("res://")) {
                if (kind == 0) {
                    thumbUrl = AppConfig.getInstance().resolveThumb(entry, ImageLoader.getPrimarySize());
                } else {
                    thumbUrl = AppConfig.getInstance().resolveThumb(entry, ImageLoader.getSecondarySize());
                }
            }
            if (thumbUrl != null && !urlSet.contains(thumbUrl)) {
                urlSet.addElement(thumbUrl);
            }
        }
        String[] result = new String[urlSet.size()];
        urlSet.copyInto(result);
        return result;
    }

    /**
     * Queues a channel's uncached thumbnails and starts downloading. Kind 0 uses the main queue
     * with cache type 1, kind 1 the alternate queue with type 0, and kind 4 the promo queue with
     * type 2. Other kinds do nothing. A failure stops queueing but the drain still runs.
     */
    private void loadChannelLists(ChannelList channel, int kind) {
        String[] thumbUrls;
        // The channel load that paused the downloads is over once its thumbnails are queued.
        this.deferred = false;
        switch (kind) {
            case 0: {
                thumbUrls = ChannelController.buildThumbUrls(channel, 0);
                // Keys come from the same entry's URL, so each key is paired with its own download.
                String[] thumbKeys = thumbUrls;
                try {
                    this.utilsService = (Platform)this.registry.lookup("UtilsIntf.class.getName()");
                    CacheStore cache = this.utilsService.getCache();
                    for (int i = 0; i < thumbKeys.length; ++i) {
                        // Null slots and bundled images are skipped, and each key is recorded for
                        // cleanupMainStores even when it is already cached.
                        if (thumbKeys[i] == null) continue;
                        String key = ImageLoader.cacheUrl(thumbKeys[i], 1);
                        if (!this.mainChannelIds.contains(key)) {
                            this.mainChannelIds.addElement(key);
                        }
                        if (cache.contains(key) || key.startsWith("res://") || this.mainQueue.contains(thumbUrls[i])) continue;
                        this.mainQueue.addElement(thumbUrls[i]);
                    }
                }
                catch (Exception exception) {
                    // empty catch block
                }
                this.drainDownloadQueue();
                break;
            }
            case 1: {
                // The alternate queue holds only the latest content list, so it starts empty.
                this.altQueue.removeAllElements();
                thumbUrls = ChannelController.buildThumbUrls(channel, 1);
                String[] thumbKeys = thumbUrls;
                this.altQueue.removeAllElements();
                try {
                    this.utilsService = (Platform)this.registry.lookup("UtilsIntf.class.getName()");
                    CacheStore cache = this.utilsService.getCache();
                    for (int i = 0; i < thumbKeys.length; ++i) {
                        // Already cached thumbnails are not fetched. With caching disabled, a
                        // cached URL is moved to the end of cachedUrls, so recently shown images
                        // are evicted last.
                        if (cache.contains(ImageLoader.cacheUrl(thumbKeys[i], 0))) {
                            if (this.cacheEnabled) continue;
                            this.cachedUrls.removeElement(thumbKeys[i]);
                            this.cachedUrls.addElement(thumbKeys[i]);
                            continue;
                        }
                        if (thumbKeys[i] == null || thumbKeys[i].startsWith("res://")) continue;
                        if (!this.altQueue.contains(thumbUrls[i])) {
                            this.altQueue.addElement(thumbUrls[i]);
                        }
                        // With caching disabled, each newly queued URL is tracked once for later
                        // eviction.
                        if (this.cacheEnabled || this.cachedUrls.contains(thumbKeys[i])) continue;
                        this.cachedUrls.addElement(thumbKeys[i]);
                    }
                }
                catch (Exception exception) {
                    // empty catch block
                }
                this.drainDownloadQueue();
                break;
            }
            case 4: {
                // The promo queue is filled only while the promo channel is enabled.
                if (!this.promoEnabled) break;
                thumbUrls = ChannelController.buildThumbUrls(channel, 1);
                String[] thumbKeys = thumbUrls;
                try {
                    this.utilsService = (Platform)this.registry.lookup("UtilsIntf.class.getName()");
                    CacheStore cache = this.utilsService.getCache();
                    for (int i = 0; i < thumbKeys.length; ++i) {
                        if (thumbKeys[i] == null) continue;
                        // Keys are recorded for cleanupPromoStores even when the image is already
                        // cached.
                        String key = ImageLoader.cacheUrl(thumbKeys[i], 2);
                        if (!this.promoChannelIds.contains(key)) {
                            this.promoChannelIds.addElement(key);
                        }
                        if (cache.contains(key) || key.startsWith("res://") || this.promoQueue.contains(thumbUrls[i])) continue;
                        this.promoQueue.addElement(thumbUrls[i]);
                    }
                }
                catch (Exception exception) {
                    // empty catch block
                }
                this.drainDownloadQueue();
            }
        }
    }

    /**
     * Returns the main cache, or the temporary cache while cacheEnabled, with the key selected. A
     * failed select is ignored and the store is still returned.
     */
    private final CacheStore getUtilsHandle(String key) {
        ServiceRegistry services = ServiceRegistry.getInstance();
        Platform utilsRef = (Platform)services.lookup("UtilsIntf.class.getName()");
        CacheStore result = utilsRef.getCache();
        if (this.cacheEnabled) {
            result = utilsRef.getTempCache();
        }
        try {
            result.select(key);
        }
        catch (Exception exception) {
            // empty catch block
        }
        return result;
    }

    public final void markDeferred() {
        this.deferred = true;
    }

    /**
     * Resumes downloads after a stream event when a queue has work for the current screen. The
     * promo queue comes first on the extras menu. Because && binds tighter than ||, a non-empty
     * main queue resumes on any screen, and the alternate queue only on thumbnail or content
     * screens.
     */
    public final void processQueues() {
        Theme.setStatus(null);
        if (!this.promoQueue.isEmpty() && UiManager.getCurrentScreen() instanceof ExtrasMenu && this.promoEnabled) {
            this.deferred = false;
            this.drainDownloadQueue();
            return;
        }
        if (!this.mainQueue.isEmpty() || !this.altQueue.isEmpty() && (UiManager.getCurrentScreen() instanceof ThumbnailScreen || UiManager.getCurrentScreen() instanceof ContentListScreen)) {
            this.deferred = false;
            this.drainDownloadQueue();
        }
    }

    /**
     * Only one image download runs at a time. inFlight is set before the request and cleared in
     * onBinResult, which calls this method again, so the queues drain one head element per
     * completed download.
     */
    private void drainDownloadQueue() {
        if (this.inFlight) {
            return;
        }
        if (this.deferred) {
            return;
        }
        BaseScreen currentScene = UiManager.getCurrentScreen();
        try {
            // Eviction runs only with caching disabled and after the alternate queue is empty, so
            // no thumbnail is removed while the list is still downloading. With cacheLimit 16 and
            // 18 tracked URLs, the two oldest are removed.
            if (!this.cacheEnabled && this.altQueue.isEmpty()) {
                CacheStore utilsRef;
                String cacheKey;
                while (this.cachedUrls.size() > this.cacheLimit) {
                    cacheKey = (String)this.cachedUrls.elementAt(0);
                    String thumbKey = cacheKey;
                    if (!thumbKey.startsWith("rms://") || !thumbKey.startsWith("mem://")) {
                        thumbKey = ImageLoader.cacheUrl(thumbKey, 0);
                    }
                    utilsRef = this.getUtilsHandle(thumbKey);
                    try {
                        utilsRef.remove(thumbKey);
                    }
                    catch (Exception exception) {
                        // empty catch block
                    }
                    this.cachedUrls.removeElementAt(0);
                }
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
        try {
            String imageKey = "";
            String active = "";
            // Main thumbnails go first on thumbnail, info and channel-list screens, then alternate
            // ones on content and info screens, then promo ones. Each is loaded under the same
            // cache type used when it was queued.
            if (!this.mainQueue.isEmpty() && (currentScene instanceof ThumbnailScreen || currentScene instanceof VideoInfoScreen || currentScene instanceof ChannelListScreen)) {
                imageKey = (String)this.mainQueue.elementAt(0);
                active = ImageLoader.cacheUrl(imageKey, 1);
            } else if (!this.altQueue.isEmpty() && (currentScene instanceof ContentListScreen || currentScene instanceof VideoInfoScreen)) {
                imageKey = (String)this.altQueue.elementAt(0);
                active = ImageLoader.cacheUrl(imageKey, 0);
            } else if (!this.promoQueue.isEmpty() && this.promoEnabled && (currentScene instanceof ThumbnailScreen || currentScene instanceof VideoInfoScreen || currentScene instanceof ExtrasMenu || currentScene instanceof ChannelListScreen)) {
                imageKey = (String)this.promoQueue.elementAt(0);
                active = ImageLoader.cacheUrl(imageKey, 2);
            } else {
                // With nothing eligible for this screen, downloads pause until processQueues or
                // loadChannelLists clears the flag.
                this.deferred = true;
            }
            if (imageKey != null && imageKey.length() > 0) {
                try {
                    this.inFlight = true;
                    AppContext.getInstance().getConfig().loadImage(imageKey, active);
                }
                catch (Exception exception) {
                    // empty catch block
                }
                return;
            }
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Handles a finished image download and passes the image to the screen that owns the queue.
     * Removing index 0 matches the fetched URL because drainDownloadQueue requests only queue
     * heads.
     */
    public final void onBinResult(Object prefetchInfo) {
        this.inFlight = false;
        try {
            String fetchedUrl = (String)((Hashtable)prefetchInfo).get("event-data-1");
            String targetResource = (String)((Hashtable)prefetchInfo).get("localurl");
            if (this.mainQueue.contains(fetchedUrl)) {
                this.app.getHomeScreen().onImageLoaded(targetResource);
                this.mainQueue.removeElementAt(0);
            } else if (this.altQueue.contains(fetchedUrl)) {
                this.app.getContentList().updateThumbnail(targetResource);
                this.altQueue.removeElementAt(0);
            } else if (this.promoQueue.contains(fetchedUrl) && this.promoEnabled) {
                this.app.getExtrasMenu().updateThumbnail(targetResource);
                this.promoQueue.removeElementAt(0);
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
        try {
            // Collects garbage and waits 50 ms before the next download is requested.
            System.gc();
            Thread.sleep(50L);
        }
        catch (Exception exception) {
            // empty catch block
        }
        this.drainDownloadQueue();
    }

    /**
     * Falls back to the built-in tips page when the stored value is absent, the text "null", or
     * empty, and keeps that fallback.
     */
    private String getTipsUrl() {
        if (this.tipsUrl == null || this.tipsUrl.equalsIgnoreCase("null") || this.tipsUrl.length() <= 0) {
            this.tipsUrl = "http://www.vendor.example/wap/tips.xhtml";
        }
        return this.tipsUrl;
    }

    public final String getIndexUrl() {
        return this.indexUrl;
    }

    /**
     * Deletes main-prefix record stores other than the two names, ".0" and ".meta", that
     * buildStreamKey gives for each recorded home key. For one key k, the kept names are the
     * prefix plus the hashes of "k.0" and of "k.meta". Nothing happens with no keys recorded, and
     * any failure ends the cleanup silently.
     */
    public final void cleanupMainStores() {
        try {
            int recordCount = this.mainChannelIds.size();
            if (recordCount <= 0) {
                return;
            }
            String[] storeNames = RecordStore.listRecordStores();
            Vector mainStores = new Vector();
            Vector allowed = new Vector();
            Vector candidates = new Vector();
            for (int i = 0; i < storeNames.length; ++i) {
                if (!storeNames[i].startsWith("theommpe")) continue;
                mainStores.addElement(storeNames[i]);
            }
            for (int i = 0; i < recordCount; ++i) {
                allowed.addElement(buildStreamKey(this.mainChannelIds.elementAt(i) + ".0", "theommpe"));
                allowed.addElement(buildStreamKey(this.mainChannelIds.elementAt(i) + ".meta", "theommpe"));
            }
            for (int i = 0; i < mainStores.size(); ++i) {
                if (allowed.contains(mainStores.elementAt(i))) continue;
                candidates.addElement(mainStores.elementAt(i));
            }
            if (candidates.isEmpty()) {
                return;
            }
            for (int i = 0; i < candidates.size(); ++i) {
                RecordStore.deleteRecordStore(candidates.elementAt(i) + "");
            }
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Same cleanup as cleanupMainStores, for the promo prefix and the recorded promo keys.
     */
    public final void cleanupPromoStores() {
        try {
            int recordCount = this.promoChannelIds.size();
            if (recordCount <= 0) {
                return;
            }
            String[] storeNames = RecordStore.listRecordStores();
            Vector promoStores = new Vector();
            Vector allowed = new Vector();
            Vector candidates = new Vector();
            for (int i = 0; i < storeNames.length; ++i) {
                if (!storeNames[i].startsWith("taepmppr")) continue;
                promoStores.addElement(storeNames[i]);
            }
            for (int i = 0; i < recordCount; ++i) {
                allowed.addElement(buildStreamKey(this.promoChannelIds.elementAt(i) + ".0", "taepmppr"));
                allowed.addElement(buildStreamKey(this.promoChannelIds.elementAt(i) + ".meta", "taepmppr"));
            }
            for (int i = 0; i < promoStores.size(); ++i) {
                if (allowed.contains(promoStores.elementAt(i))) continue;
                candidates.addElement(promoStores.elementAt(i));
            }
            if (candidates.isEmpty()) {
                return;
            }
            for (int i = 0; i < candidates.size(); ++i) {
                RecordStore.deleteRecordStore(candidates.elementAt(i) + "");
            }
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Forgets the whole navigation history and its CDN keys.
     */
    public final void clearNavStack() {
        this.navStack.removeAllElements();
        this.navCache.clear();
    }

    /**
     * Returns the channel before the current one and removes the top two entries. For stack [a, b,
     * c] it returns b, leaves [a], and keeps b's CDN key in navCache. With one entry or none, it
     * clears the history and returns null.
     */
    public final String popNavStack() {
        try {
            if (this.navStack.size() > 1) {
                int i;
                String previous = (String)this.navStack.elementAt(this.navStack.size() - 2);
                for (i = 1; i <= 2; ++i) {
                    String key = (String)this.navStack.elementAt(this.navStack.size() - 1);
                    // The previous channel keeps its CDN key for consumeCachedKey.
                    if (!key.equals(previous)) {
                        this.navCache.remove(key);
                    }
                    this.navStack.removeElementAt(this.navStack.size() - 1);
                }
                return previous;
            }
            this.navStack.removeAllElements();
            this.navCache.clear();
            return null;
        }
        catch (Exception exception) {
            return null;
        }
    }

    /**
     * Removes and returns the CDN key stored for a channel id, or the default CDN key when none is
     * stored.
     */
    public final String consumeCachedKey(String key) {
        String diskKey = (String)this.navCache.remove(key);
        if (diskKey == null) {
            diskKey = AppConfig.getDefaultCdnKey();
        }
        return diskKey;
    }

    /**
     * Requests a channel and returns the config's request object; the result arrives through
     * onChannelResult. A pending reset and the alternate queue are cleared first.
     */
    public final Object loadChannel(String channelId, Object previous, boolean forceReload, String cdnKey) throws InterruptedException {
        boolean noCache = forceReload;
        this.setResetRequested(false);
        this.altQueue.removeAllElements();
        if (!forceReload) {
            // A non-forced load of an id already in the history drops the top entry. For [a, b],
            // loading a leaves [a]. A new id is pushed with its CDN key. Forced loads leave the
            // history unchanged.
            if (this.navStack.contains(channelId)) {
                this.navCache.remove(this.navStack.elementAt(this.navStack.size() - 1));
                this.navStack.removeElementAt(this.navStack.size() - 1);
            } else {
                this.navStack.addElement(channelId);
                if (cdnKey == null) {
                    cdnKey = AppConfig.getDefaultCdnKey();
                }
                this.navCache.put(channelId, cdnKey);
            }
        }
        // Only the first prefetchLimit distinct channels are recorded in prefetchUris and passed
        // on with noCache false. Every later load, and every forced reload, passes true.
        // prefetchLimit starts at 0, so all loads pass true until it is raised.
        if (!noCache && this.prefetchUris.size() < this.prefetchLimit) {
            if (!this.prefetchUris.contains("rms://chan-" + channelId)) {
                this.prefetchUris.addElement("rms://chan-" + channelId);
            }
        } else {
            noCache = true;
        }
        if (channelId == null || channelId.length() <= 0) {
            return null;
        }
        // onChannelResult compares the loaded key with this id to route ordinary channel results
        // to the preloader, so it is recorded before the request can come back.
        this.lastChannelId = channelId;
        // Thumbnail downloads stay paused from here until the loaded channel's thumbnails are queued
        // or processQueues clears the flag.
        this.deferred = true;
        Object request = this.app.getConfig().load(channelId, previous, noCache, cdnKey);
        AppConfig.bindChannel(request, channelId);
        return request;
    }

    /**
     * Adds the clip's channel id, clip id, session id, bit rate and network bandwidth to target
     * and returns that same table. A channel id is cut at "/page", so "news/page2" becomes "news".
     * Absent values get placeholders or "0". Nothing is added when data is null or has no clip.
     */
    private static Hashtable mergeStreamParams(Hashtable target, Object data) {
        Hashtable terminator = (Hashtable)data;
        if (terminator != null && null != terminator.get("clip")) {
            Hashtable clipDetails = (ClipInfo)terminator.get("clip");
            String value = (String)clipDetails.get("channelid");
            if (value == null) {
                value = "smart_stream_chanid";
            } else {
                int idx = value.indexOf("/page");
                if (idx != -1) {
                    value = value.substring(0, idx);
                }
            }
            target.put("stream_chanid", value);
            value = (String)clipDetails.get("id");
            if (value == null) {
                value = "null_stream_clipid";
            }
            target.put("stream_clipid", value);
            value = (String)terminator.get("clipsessid");
            if (value == null) {
                value = "null_stream_clipsessid";
            }
            target.put("stream_clipsessid", value);
            value = (String)clipDetails.get("brate");
            if (value == null) {
                value = "0";
            }
            target.put("brate", value);
            value = (String)terminator.get("netbw");
            if (value == null) {
                value = "0";
            }
            target.put("netbw", value);
        }
        return target;
    }

    /**
     * Second-button handler, keyed by the alert's mode: 6 and 1 exit, 2 (Later) continues startup,
     * 5 (Back) closes an error, and 7 does nothing.
     */
    public final void onRightAction(int mode) {
        switch (mode) {
            case 6: {
                this.app.exit();
                break;
            }
            case 1: {
                this.app.exit();
                break;
            }
            case 2: {
                this.currentScreen.hide();
                this.onAuthResult(this.savedRequest, 3, null);
                break;
            }
            case 5: {
                // A held alert is dropped and the navigator shown; a loading content list is laid
                // out again instead of hidden; with no saved screen, home is shown.
                if (this.dialogShown) {
                    this.dialogShown = false;
                    Navigator.getInstance().show();
                    break;
                }
                if (this.currentScreen != null) {
                    if (this.currentScreen instanceof ContentListScreen && this.app.getContentList().isLoading()) {
                        this.app.getContentList().relayout();
                        break;
                    }
                    this.currentScreen.hide();
                    break;
                }
                this.app.showHome();
                break;
            }
            case 7: {
                break;
            }
            default: {
                if (this.currentScreen != null) {
                    this.currentScreen.hide();
                    break;
                }
                this.app.showHome();
            }
        }
    }

    /**
     * First-button handler. Modes 1 and 2 show the exit notice, mode 3 opens the upgrade page and
     * exits, mode 4 continues startup after a failed upgrade, and modes 5 and 6 open the help
     * page.
     */
    public final void onLeftAction(int mode) {
        this.dialogShown = false;
        switch (mode) {
            case 1: 
            case 2: {
                this.dialog = new Alert("Information", "Application will now exit, device browser will be launched  to download latest version.", "Ok", null, this, 3);
                this.dialog.show();
                break;
            }
            case 3: {
                // The stored customer URL is used when present, otherwise the built-in one.
                String custUrl = null;
                try {
                    EventStore store = (EventStore)this.registry.lookup("PersistHashIntf");
                    custUrl = store.getValue("customer.wap.url");
                }
                catch (Exception exception) {
                    // empty catch block
                }
                if (custUrl == null) {
                    custUrl = "http://m.vendor.example";
                }
                try {
                    this.app.getMidlet().platformRequest(custUrl);
                    this.app.exit();
                }
                catch (Exception error) {
                    // The mode 4 alert's Ok continues startup as if authorized and shows home.
                    this.dialog = new Alert("Unable to upgrade the app.\nPlease try again later.\n\nThank you.", "Unable to upgrade the app.\nPlease try again later.\n\nThank you.", "Ok", null, this, 4);
                    this.dialog.show();
                }
                break;
            }
            case 4: {
                this.onAuthResult(this.savedRequest, 3, null);
                this.app.showHome();
                break;
            }
            case 5: 
            case 6: {
                // More opens the URL that showError chose for this alert.
                if (this.hasHelpUrl) {
                    this.app.openUrl(this.helpUrl);
                }
            }
        }
    }

    public final boolean isDialogShown() {
        return this.dialogShown;
    }

    /**
     * The retry count only rises here, to at least the configured one. Constructing the loader
     * starts the playback.
     */
    public final void startPlayback() {
        int configured = AppConfig.getRetryCount(this.clip);
        if (configured > this.retryCount) {
            this.retryCount = configured;
        }
        new ChannelLoader(this.clip, this.retryCount, this.playlist, this.startMode);
    }

    public final boolean isCacheEnabled() {
        return this.cacheEnabled;
    }

    /**
     * Switches the alternate list to tracked eviction: alternate thumbnails are listed in
     * cachedUrls and trimmed to 16 entries.
     */
    public final void setCacheDisabled(boolean flag) {
        this.cacheEnabled = false;
        this.cacheLimit = 16;
    }

    /**
     * Leaves every field at its Java default and skips registration with the config.
     */
    public ChannelController() {
    }

    /**
     * Builds a record store name as a prefix, then the base-15 hash digits, then the base-31 hash
     * digits of streamUrl. A prefix longer than eight characters is cut to eight, and a null
     * prefix uses the built-in one. For "ab" with an eight-character prefix P the result is P +
     * "1553" + "3105".
     */
    public static String buildStreamKey(String streamUrl, String diskKey) {
        StringBuffer sb = new StringBuffer();
        sb.append(ChannelController.computeHash15(streamUrl));
        sb.append(ChannelController.computeHash31(streamUrl));
        if (diskKey != null && diskKey.length() != "tcelmipp".length()) {
            if (diskKey.length() > "tcelmipp".length()) {
                diskKey = diskKey.substring(0, "tcelmipp".length());
            } else {
                char[] fill = "tcelmipp".toCharArray();
                for (int i = 0; i < diskKey.length(); ++i) {
                    fill[i] = diskKey.charAt(i);
                }
            }
        }
        if (diskKey == null) {
            return "tcelmipp" + new String(sb);
        }
        return diskKey + new String(sb);
    }

    /**
     * Polynomial hash with base 31 that wraps on int overflow and is then cut to a short, so the
     * digits range from -32768 to 32767. "ab" gives 97*31+98 = 3105. Null or empty input returns
     * null.
     */
    private static char[] computeHash31(String s) {
        if (s != null && s.length() > 0) {
            int total = 0;
            int pos = 0;
            char[] chars = s.toCharArray();
            int len = s.length();
            for (int i = 0; i < len; ++i) {
                total = total * 31 + chars[pos++];
            }
            return ("" + (short)total).toCharArray();
        }
        return null;
    }

    /**
     * Same hash with base 15. "ab" gives 97*15+98 = 1553.
     */
    private static char[] computeHash15(String s) {
        if (s != null && s.length() > 0) {
            int total = 0;
            int pos = 0;
            char[] chars = s.toCharArray();
            int len = s.length();
            for (int i = 0; i < len; ++i) {
                total = total * 15 + chars[pos++];
            }
            return ("" + (short)total).toCharArray();
        }
        return null;
    }
}
