/*
 * Handles the replies to the app's server requests (ping, auth, sync, channel, search, event and
 * bin downloads) and routes each one by its "cmd" value. sendRequest hands a Properties request to
 * the shared RequestTracker. The tracker's events arrive in handleEvent, which sends type 5 to
 * dispatchResult and type 7 to onError. Each handler reads the downloaded file from the mem or rms
 * CacheStore, parses its XML, and reports to the DialogListener or ChannelCallback. Parsing the
 * auth config fills shared state: latest and blocked versions, apiBaseUrl and the event period.
 * That state later decides upgrade prompts, thumbnail and ping URLs, and how often saveEvent's
 * queued events are posted by sendPing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

final class ServerCommandHandler implements CommandListener, RequestListener, ResultListener {
    /**
     * Receives the results of appsync and appauth requests, plus the upgrade-required and
     * upgrade-available notices raised while handling auth.
     */
    private final DialogListener responseHandler;
    /**
     * Looked up once in the constructor. Every reply handler calls its process method before
     * reading the downloaded file, and sendRequest queues new work on it.
     */
    private RequestTracker requestProcessor = null;
    private final ChannelCallback channelCallback;
    /**
     * Numeric form of currentVersion, computed once at construction. It is not recomputed when
     * currentVersion is later replaced by latestVersion.
     */
    private int currentVersionCode;

    /**
     * Space-separated version list from the "blockedvers" element, with a trailing space appended
     * by parseConfig. It stays null until a config has been parsed, which skips the blocked check.
     */
    private String blockedVersions;
    /**
     * Server root taken from "activeserver" or "mserver" during auth. It is null until an appauth
     * reply has been handled. Ping URLs, non-CDN thumbnail URLs and buildBaseUrl append paths such
     * as "api/file/" directly to it.
     */
    String apiBaseUrl = null;

    /**
     * Set from the "latestver" element. The matching code stays 0 until then, so no upgrade can be
     * offered before a config is parsed.
     */
    private String latestVersion;
    private int latestVersionCode;
    /**
     * Static, so every instance shares it, and each new handler overwrites it. handleAppAuth
     * replaces it with latestVersion when it offers an upgrade.
     */
    private static String currentVersion;

    /**
     * True only when the "Use-Cdn" property is exactly "true". It picks the CDN base over
     * apiBaseUrl for thumbnails and buildBaseUrl, and it enables the event-history checks after
     * results and auth.
     */
    private boolean useCdn = false;

    /**
     * Minimum gap between non-forced pings. The default is 2 minutes, and an "eventperiod" value
     * in seconds replaces it: "60" gives 60000.
     */
    private int eventPeriodMillis = 120000;
    /**
     * Starting at 0 means the first non-forced ping passes the interval check, since the current
     * time is far beyond one period.
     */
    private long lastPingTime = 0;

    /**
     * Maps "creq." plus a channel id to the event id first recorded for that channel, so saveEvent
     * can reuse it.
     */
    private Hashtable recentChannelRequests = new Hashtable();

    /**
     * The order matters here: currentVersion must be read before parseVersionCode converts it.
     */
    ServerCommandHandler(DialogListener handler, ChannelCallback callback) {
        ServiceRegistry registry = ServiceRegistry.getInstance();
        this.requestProcessor = (RequestTracker) registry.get("XqIntf.class.getName()");
        // Registers this handler with the tracker so the tracker's events reach this object. The
        // "xmlloader" tag is set afterwards on the same tracker.
        this.requestProcessor.addListener(this);
        this.requestProcessor.setTag("xmlloader");

        AppProperties props = (AppProperties) registry.get("PropertiesIntf");
        currentVersion = props.getVersion();
        // For example, "2.1.5" gives 20105.
        currentVersionCode = parseVersionCode(currentVersion);

        this.responseHandler = handler;
        this.channelCallback = callback;

        // Any value other than exactly "true", including a missing property, leaves the CDN off.
        this.useCdn = ("true".equals(props.get("Use-Cdn")));
    }

    /**
     * The caller must already have set "cmd", "remoteurl" and "localurl". These are copied under
     * the "FdloadIntf." keys that the download step reads, and the request is then submitted
     * before start is called.
     */
    final void sendRequest(Properties request) {
        request.put("FdloadIntf.path", request.get("remoteurl"));
        request.put("FdloadIntf.localfileurl", request.get("localurl"));
        request.put("getdevattrs", "true");

        try {
            this.requestProcessor.submit(request);
            this.requestProcessor.start();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Fetches the log provider through the registry each time and registers this handler on it
     * before recording the start of the request.
     */
    private void recordRequestStart(Properties request) {
        ServiceRegistry registry = ServiceRegistry.getInstance();
        RequestLog requestLog = (RequestLog) registry.get(RequestLog.SERVICE_KEY);
        RequestLog logServiceProvider = (RequestLog) requestLog.getLog();
        logServiceProvider.addListener(this);
        logServiceProvider.recordStart(request);
    }

    /**
     * Same lookup and listener registration as recordRequestStart, but records the end of the
     * request.
     */
    private void recordRequestEnd(Properties request) {
        ServiceRegistry registry = ServiceRegistry.getInstance();
        RequestLog requestLog = (RequestLog) registry.get(RequestLog.SERVICE_KEY);
        RequestLog logServiceProvider = (RequestLog) requestLog.getLog();
        logServiceProvider.addListener(this);
        logServiceProvider.recordEnd(request);
    }

    /**
     * Type 5 leads to result handling and type 7 to error handling, where result must be the
     * Exception. Any other type does nothing.
     */
    public final void handleEvent(int eventType, Properties request, Object result) {
        switch(eventType) {
        case 5:
            try {
                // Logging and processing failures are swallowed separately so that dispatchResult
                // is still reached with the downloaded data.
                this.recordRequestStart(request);
            } catch (Exception e) {
            }

            try {
                this.requestProcessor.process(request);
            } catch (Exception e) {
            }

            this.dispatchResult(request, result);
            // With the CDN on, the event-history service is also looked up and queried. Any
            // failure there is ignored.
            if (this.useCdn) {
                ServiceRegistry registry = ServiceRegistry.getInstance();

                try {
                    EventHistory eventHistory = (EventHistory) registry.get("event-history");
                    eventHistory.size();
                } catch (Exception e) {
                }
            }
            break;
        case 7:
            this.onError(request, (Exception)result);
        }

    }

    /**
     * Requests flagged "invalid" get no callback. The error is stored under "exception" before
     * process runs, and the caller then gets the same failure codes the success handlers use: 2
     * for creq and appsync, and 4 for appauth. A missing "cmd" throws inside the try and is
     * swallowed, so no callback is made.
     */
    private void onError(Properties request, Exception error) {
        if (!"true".equals(request.get("invalid"))) {
            try {
                request.put("exception", error);
                this.requestProcessor.process(request);
                String cmd = (String)request.get("cmd");
                if (cmd.equals("creq")) {
                    this.channelCallback.onChannelResult(request, 2, (String)request.get("channelid"), error.toString());
                } else if (cmd.equals("srchreq")) {
                    this.channelCallback.onSearchDone();
                } else if (cmd.equals("appsync")) {
                    this.responseHandler.onAppSyncResult(request, 2, error);
                } else if (cmd.equals("appauth")) {
                    this.responseHandler.onAuthResult(request, 4, error);
                } else if (cmd.equals("eventreq")) {
                    this.channelCallback.onEventResult(request);
                } else if (cmd.equals("binreq")) {
                    // A failed bin download is removed from RMS before the callback so no partial
                    // file remains cached.
                    clearRmsEntry(request);
                    this.channelCallback.onBinResult(request);
                } else if (cmd.equals("binlistreq")) {
                    this.channelCallback.onBinResult(request);
                } else if (cmd.equals("ping")) {
                    handlePingError(error);
                } else {
                    new Exception("Unknown command: " + cmd);
                }
            } catch (Exception e) {
            }
        }
    }

    private static void clearRmsEntry(Properties request) {
        String localUrl = (String)request.get("FdloadIntf.localfileurl");
        if (localUrl.startsWith("rms://")) {
            ServiceRegistry registry = ServiceRegistry.getInstance();
            Platform platform = (Platform) registry.get("UtilsIntf.class.getName()");
            CacheStore store = platform.getRmsStore();

            try {
                store.remove(localUrl);
            } catch (Exception rmsException) {
            }
        }
    }

    /**
     * Requests flagged "invalid" are dropped. A command not listed here gets no handler and no
     * callback.
     */
    private void dispatchResult(Properties request, Object result) {
        if (!"true".equals(request.get("invalid"))) {
            String cmd = (String)request.get("cmd");
            if (cmd.equals("ping")) {
                this.handlePing(request);
            } else if (cmd.equals("eventreq")) {
                this.handleEventRequest(request);
            } else if (cmd.equals("srchreq")) {
                this.handleSearchRequest(request);
            } else if (cmd.equals("appauth")) {
                this.handleAppAuth(request);
            } else if (cmd.equals("creq")) {
                this.handleChannelRequest(request);
            } else if (cmd.equals("appsync")) {
                this.handleAppSync(request);
            } else if (cmd.equals("binreq")) {
                this.handleBinRequest(request);
            } else if (cmd.equals("binlistreq")) {
                this.handleBinListRequest(request);
            } else {
                new Exception("Unknown command: " + cmd);
            }
        }

    }

    /**
     * The ping reply is read as text and split on spaces into event ids for the history, then its
     * mem file is removed. If events are still queued and the stream app is idle, another ping is
     * tried. It only goes out once eventPeriodMillis has passed since the last send; with the
     * 120000 default, a reply arriving 3000 ms after the send does not trigger one.
     */
    private void handlePing(Properties request) {
        CacheStore store = null;

        try {
            ServiceRegistry registry = ServiceRegistry.getInstance();
            Platform platform = (Platform)registry.get("UtilsIntf.class.getName()");
            store = platform.getMemStore();
            String data = store.readAsString((String)request.get("localurl"));
            addEventIds(data);
            store.remove((String)request.get("localurl"));
            StreamAppService sas = (StreamAppService)registry.get("StreamAppIntf");
            EventStore eventHistory = (EventHistory)registry.get("event-history");
            if (eventHistory.size() > 0 && !sas.isActive()) {
                this.sendPing(false);
            } else if (eventHistory.size() == 0) {
                // An empty history is cleared so that its stored state matches.
                eventHistory.clear();
            }
        } catch (Exception e) {
        } finally {
            // Closing in finally releases the store even when reading or parsing the reply fails.
            if (store != null) {
                store.close();
            }

        }

    }

    /**
     * Any error message containing "400" resets the event history, for example "HTTP 400". A null
     * message throws inside the try and is ignored.
     */
    private static void handlePingError(Exception error) {
        try {
            String message = error.getMessage();
            if (message.indexOf("400") != -1) {
                EventHistory eventHistory = (EventHistory)ServiceRegistry.getInstance().get("event-history");
                eventHistory.reset();
            }
        } catch (Exception e) {
        }

    }

    /**
     * onBinResult is reached whether or not process throws, so the caller hears back either way.
     */
    private void handleBinRequest(Properties request) {
        try {
            this.requestProcessor.process(request);
            this.channelCallback.onBinResult(request);
        } catch (Exception e) {
            this.channelCallback.onBinResult(request);
        }

    }

    /**
     * Same pattern as handleBinRequest for the list request: the callback runs on both success and
     * failure.
     */
    private void handleBinListRequest(Properties request) {
        try {
            this.requestProcessor.process(request);
            this.channelCallback.onBinResult(request);
        } catch (Exception e) {
            this.channelCallback.onBinResult(request);
        }

    }

    /**
     * Reads and applies the auth config: it checks blocked versions, picks the codec and server,
     * adjusts storage, loads play keys and settings, and then reports upgrade, success (3) or
     * failure (4). Any exception before the end is reported as 4. In every case, the downloaded
     * file at "localurl" is removed in finally.
     */
    private void handleAppAuth(Properties request) {
        CacheStore store = null;
        try {
            this.requestProcessor.process(request);
            ServiceRegistry registry = ServiceRegistry.getInstance();
            Platform platform = (Platform)registry.get("UtilsIntf.class.getName()");
            EventStore utils = (EventStore)registry.get("PersistHashIntf");
            store = platform.getMemStore();
            String data = store.readAsString("mem:/" + "/bootfile");
            String secJmsFlag = utils.getValue("securejms");
            // With "securejms" set to "true", the key is the digest of the request's "salt" mixed
            // with the stored "jk", followed by "jk" itself. A missing salt or jk makes this step
            // fail, and the auth is reported as 4.
            if ("true".equals(secJmsFlag)) {
                String salt = (String)request.get("salt");
                String jk = utils.getValue("jk");
                String hashKey = Crypto.digest(Crypto.mix(salt, jk));
                String key = hashKey + utils.getValue("jk");
                data = Crypto.decrypt(data, key);
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(data.getBytes());
            // parseConfig writes every "avp" pair into the persistent store, so the getValue reads
            // below can see values that arrived in this same reply.
            Hashtable configItems = this.parseConfig(bais);
            // blockedVersions always ends with a space, so searching for the version between
            // spaces stops "1.2" from matching inside "1.2.3" or "11.2": "1.2.3 1.4" is searched
            // as " 1.2.3 1.4 ", which holds " 1.4 " but not " 1.2 ". A blocked version gets
            // onUpgradeRequired and returns here, so onAuthResult is never called.
            if (this.blockedVersions != null && (" " + this.blockedVersions).indexOf(" " + currentVersion + " ") != -1) {
                this.responseHandler.onUpgradeRequired();
                return;
            }

            String codecType = utils.getValue("codec");
            // Only the codec value "263" is pushed to the stream app; other values stay only in
            // the persistent store.
            if ("263".equals(codecType)) {
                StreamAppService streamAppService = (StreamAppService)registry.get("StreamAppIntf");
                streamAppService.setCodec(codecType);
            }

            // The first "mserver" value is saved as "activeserver". Later auths keep that saved
            // server unless a reply sets "activeserver" itself.
            this.apiBaseUrl = utils.getValue("activeserver");
            if (this.apiBaseUrl == null) {
                this.apiBaseUrl = utils.getValue("mserver");
                utils.putValue("activeserver", this.apiBaseUrl);
            }

            bais.close();
            ByteArrayInputStream freeSpaceCheckStream = new ByteArrayInputStream(data.getBytes());
            Platform platform2 = (Platform)registry.get("UtilsIntf.class.getName()");
            StorageInfo storageInfo = platform2.getStorageInfo();
            // A full store flushes the spot store. Low storage switches AppConfig to mode 2, but
            // only when "Sbuf-Pref" is "rms".
            if (storageInfo.isFull()) {
                SpotStore miscPlatform = platform.getSpotStore();
                miscPlatform.flush();
            } else if (storageInfo.isLow()) {
                AppProperties properties = (AppProperties)registry.get("PropertiesIntf");
                if ("rms".equals(properties.get("Sbuf-Pref"))) {
                    AppConfig config = AppConfig.getInstance();
                    config.setMode(2);
                }
            }

            StreamAppService streamAppService = (StreamAppService)registry.get("StreamAppIntf");
            String mode = streamAppService.getStorageMode();
            if ("rms".equals(mode)) {
                streamAppService.refresh();
            }

            // "playkeys" is a space-separated list of event ids handled the same way as a ping
            // reply.
            String playKeys = (String)configItems.get("playkeys");
            if (playKeys != null) {
                addEventIds(playKeys);
            }

            String uuid = (String)configItems.get("uuid");
            if (uuid != null) {
                utils.putValue("uuid", uuid);
            }

            // With the CDN on, queued events are sent right away, subject to the ping interval, or
            // an empty history is cleared. Failures here do not affect the auth result.
            if (this.useCdn) {
                try {
                    EventHistory eventHistory = (EventHistory)registry.get("event-history");
                    if (eventHistory.size() > 0) {
                        this.sendPing(false);
                    } else {
                        eventHistory.clear();
                    }
                } catch (Exception e) {
                }
            }

            try {
                // A non-numeric value is ignored, and the previous period stays. For example, "90"
                // gives 90000 ms.
                String eventPeriodSetting = utils.getValue("eventperiod");
                if (eventPeriodSetting != null) {
                    int interval = Integer.parseInt(eventPeriodSetting);
                    this.eventPeriodMillis = interval * 1000;
                }
            } catch (Exception e) {
            }

            String offlineBuffer = utils.getValue("offlinebw");
            if (offlineBuffer == null) {
                // Seeds a default only when nothing is stored, so a value from the server or an
                // earlier session wins.
                utils.putValue("offlinebw", "66");
            }

            String validEvents = utils.getValue("validevents");
            if (validEvents != null) {
                EventHistory eventHistory = (EventHistory)registry.get("event-history");
                eventHistory.setValidEvents(validEvents);
            }

            // For example, a current "1.2.0" (10200) against a latest "1.3.0" (10300) offers the
            // upgrade and returns, so onAuthResult is not called on this path.
            if (currentVersionCode < this.latestVersionCode) {
                currentVersion = this.latestVersion;
                this.responseHandler.onUpgradeAvailable(request, configItems);
                return;
            }

            if (null != utils.getValue("rmsio")) {
                // The value is compared case-insensitively, so "Enabled" also turns channel
                // caching on. Any other value leaves the controller as it is.
                if ("enabled".equalsIgnoreCase(utils.getValue("rmsio"))) {
                    AppContext.getInstance().getChannelController().setCacheDisabled(false);
                }
            }

            if (null != utils.getValue("cache-channels")) {
                ChannelController channelController = AppContext.getInstance().getChannelController();
                String prefetchLimitValue = utils.getValue("chanlimit");
                // If "chanlimit" is missing or not a number, parseInt throws, and the outer catch
                // reports the auth as failed with status 4. A limit of 0 or less leaves the
                // current prefetch limit in place.
                int prefetchLimit = Integer.parseInt(prefetchLimitValue);
                if (prefetchLimit > 0) {
                    channelController.prefetchLimit = prefetchLimit;
                }
            }
            this.responseHandler.onAuthResult(request, 3, null);
        } catch (Exception e) {
            this.responseHandler.onAuthResult(request, 4, e);
        } finally {
            if (store != null) {
                try {
                    store.remove((String)request.get("localurl"));
                } catch (Exception e) {
                }

                store.close();
            }

        }
    }

    /**
     * Splits on single spaces and adds each id to the event history. A failure on one id skips
     * only that id.
     */
    private static void addEventIds(String eventIdsStr) {
        ServiceRegistry registry = ServiceRegistry.getInstance();
        Platform platform = (Platform) registry.get("UtilsIntf.class.getName()");
        Vector eventIds = new Vector();
        platform.split(eventIdsStr, " ", eventIds);
        EventStore eventHistory = (EventHistory) registry.get("event-history");

        for(int i = 0; i < eventIds.size(); ++i) {
            String id = (String)eventIds.elementAt(i);

            try {
                eventHistory.addEventId(id);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Loads the sync reply from the mem store and derives a uuid, then reports 1 on success or 2
     * on failure. The reply file is removed in finally.
     */
    private void handleAppSync(Properties request) {
        CacheStore store = null;
        try {
            this.requestProcessor.process(request);
            ServiceRegistry registry = ServiceRegistry.getInstance();
            Platform platform = (Platform)registry.get("UtilsIntf.class.getName()");
            store = platform.getMemStore();
            store.load((String)request.get("localurl"), true);
            AppProperties appProperties = (AppProperties)registry.get("PropertiesIntf");
            InputStream is = store.getStream();
            String uuid;
            // When "Jigsee-Chocolate" is "true", the reply is parsed as a config for its side
            // effects. The uuid is then the digest of the "http.date" and "http.amzreqid" values
            // joined; a missing value appears there as the text "null".
            if ("true".equals(appProperties.get("Jigsee-Chocolate"))) {
                this.parseConfig(is);
                String dt = "" + request.get("http.date") + request.get("http.amzreqid");
                uuid = Crypto.digest(dt);
            } else {
                uuid = this.parseUuid(is);
            }

            // A reply without a uuid element is reported as a failure with status 2 and a "bad
            // response" exception.
            if (uuid == null) {
                this.responseHandler.onAppSyncResult(request, 2, new Exception("bad response"));
            } else {
                // The platform keeps any uuid it already has, while the persistent "uuid" is
                // always overwritten with the new one.
                if (platform.getUuid() == null) {
                    platform.setUuid(uuid);
                }

                EventStore utils = (EventStore)registry.get("PersistHashIntf");
                utils.putValue("uuid", uuid);
                this.responseHandler.onAppSyncResult(request, 1, null);
            }
        } catch (Exception e) {
            this.responseHandler.onAppSyncResult(request, 2, e);
        } finally {
            if (store != null) {
                try {
                    store.remove((String)request.get("localurl"));
                } catch (Exception e) {
                }

                store.close();
            }

        }
    }

    /**
     * Reads a channel listing from RMS or the mem store, parses it, and reports status 1 with the
     * ChannelList, or status 2 with the error text.
     */
    private void handleChannelRequest(Properties request) {
        CacheStore store = null;
        InputStream is = null;
        try {
            this.requestProcessor.process(request);
            ServiceRegistry registry = ServiceRegistry.getInstance();
            Platform platform = (Platform)registry.get("UtilsIntf.class.getName()");
            String localUrl = (String)request.get("localurl");
            // RMS content is read whole into memory. The store is then closed and set to null, so
            // finally neither closes it twice nor removes an RMS file.
            if (localUrl.startsWith("rms://")) {
                store = platform.getRmsStore();
                byte[] content = store.read(localUrl);
                store.close();
                store = null;
                ByteArrayInputStream bais = new ByteArrayInputStream(content);
                is = bais;
            } else if (localUrl.startsWith("mem://")) {
                // A mem store stays open until finally because the stream is read straight from
                // it. A local URL with any other prefix leaves the stream null, parsing fails, and
                // status 2 is reported.
                store = platform.getMemStore();
                store.load(localUrl, true);
                is = store.getStream();
            }

            ChannelList result = this.parseChannelList((String)request.get("channelid"), is);

            try {
                this.channelCallback.onChannelResult(request, 1, (String)request.get("channelid"), result);
            } catch (Exception e) {
            }
        } catch (Exception e) {
            try {
                this.channelCallback.onChannelResult(request, 2, (String)request.get("channelid"), e.toString());
            } catch (Exception callbackException) {
            }
        } finally {
            try {
                // The stream may be null here; the resulting exception is caught.
                is.close();
            } catch (Exception e) {
            }

            if (store != null) {
                try {
                    // A mem file is removed only when "x-no-cache" is exactly "true". If the key
                    // is missing, equals throws, the exception is caught, and the file stays
                    // cached.
                    if (request.get("x-no-cache").equals("true")) {
                        store.remove((String)request.get("localurl"));
                    }
                } catch (Exception e) {
                }

                store.close();
            }

        }
    }

    /**
     * onSearchDone is called on both success and failure, and the search reply file is always
     * removed and closed in finally once the store was opened.
     */
    private void handleSearchRequest(Properties request) {
        CacheStore store = null;
        try {
            this.requestProcessor.process(request);
            ServiceRegistry registry = ServiceRegistry.getInstance();
            Platform platform = (Platform)registry.get("UtilsIntf.class.getName()");
            store = platform.getMemStore();
            store.load((String)request.get("localurl"), true);
            this.parseItemList(store.getStream());
            this.channelCallback.onSearchDone();
        } catch (Exception e) {
            this.channelCallback.onSearchDone();
        } finally {
            if (store != null) {
                try {
                    store.remove((String)request.get("localurl"));
                } catch (Exception e) {
                }

                store.close();
            }

        }

    }

    /**
     * onEventResult is called on every path, whether or not an id is found or parsing fails. The
     * reply file is removed afterwards.
     */
    private void handleEventRequest(Properties request) {
        CacheStore store = null;
        try {
            this.requestProcessor.process(request);
            ServiceRegistry registry = ServiceRegistry.getInstance();
            Platform platform = (Platform)registry.get("UtilsIntf.class.getName()");
            store = platform.getMemStore();
            store.load((String)request.get("localurl"), true);
            String id = this.parseId(store.getStream());
            if (id != null) {
                this.channelCallback.onEventResult(request);
            } else {
                this.channelCallback.onEventResult(request);
            }
        } catch (Exception e) {
            this.channelCallback.onEventResult(request);
        } finally {
            if (store != null) {
                try {
                    store.remove((String)request.get("localurl"));
                } catch (Exception e) {
                }

                store.close();
            }

        }

    }

    /**
     * Like the other parse methods, it is synchronized on this handler, so only one XML reply is
     * parsed at a time on it, and fields such as latestVersion are not written by two replies at
     * once. Elements are read in document order, and a failure in one element skips only that
     * element. The returned table holds only the "avp" pairs.
     */
    private synchronized Hashtable parseConfig(InputStream is) throws IOException {
        ServiceRegistry registry = ServiceRegistry.getInstance();
        EventStore utils = (EventStore)registry.get("PersistHashIntf");
        Hashtable keyValues = new Hashtable();
        Vector spots = new Vector();
        XmlParser parser = new XmlParser();
        InputStreamReader isr = new InputStreamReader(is);
        parser.parse(new XmlSource(isr));
        XmlDocument document = parser.getDocument();
        int size = document.getElementCount();

        for(int i = 0; i < size; ++i) {
            // Only entries of type ELEMENT are looked at; the other entry types in the document
            // are skipped.
            if (document.getElementType(i) == XmlDocument.ELEMENT) {
                XmlElement element = document.getElement(i);
                String key;
                try {
                    if (element.getName().equals("latestver")) {
                        key = (String)element.getItem(0);
                        this.latestVersion = key;
                        // The code is recomputed whenever a config is parsed, so the latest config
                        // decides whether an upgrade is offered.
                        this.latestVersionCode = parseVersionCode(this.latestVersion);
                    } else if (element.getName().equals("blockedvers")) {
                        key = (String)element.getItem(0);
                        this.blockedVersions = key;
                        // The appended space is what lets the blocked check in handleAppAuth match
                        // the last version in the list.
                        this.blockedVersions = this.blockedVersions + " ";
                    } else if (element.getName().equals("xcodes")) {
                        registry = ServiceRegistry.getInstance();
                        StreamAppService streamAppService = (StreamAppService)registry.get("StreamAppIntf");
                        streamAppService.addXcodes(element);
                    } else if (element.getName().equals("defxcodes")) {
                        registry = ServiceRegistry.getInstance();
                        StreamAppService streamAppService = (StreamAppService)registry.get("StreamAppIntf");
                        String defxcode = (String)element.getItem(0);
                        streamAppService.setDefaultXcode(defxcode);
                    } else if (element.getName().equals("logvsity")) {
                        key = element.getAttribute("ver").getValue();
                        String level = (String)element.getItem(0);
                        if (key != null && key.indexOf(currentVersion) == -1) {
                        }
                    } else if (element.getName().equals("sweetspot")) {
                        // Spot elements are only collected here and applied after the loop, once
                        // the reader is closed.
                        spots.addElement(element);
                    } else if (element.getName().equals("avp")) {
                        key = element.getAttribute("a").getValue();
                        String value = (String)element.getItem(0);

                        try {
                            // a leading "~" marks a value that refers to a stored entry
                            if (value.startsWith("~")) {
                                value = utils.resolve(value.substring(1));
                            }

                            // The value goes both to the persistent store and into the returned
                            // table. If resolving fails, the pair is added to neither.
                            utils.putValue(key, value);
                            keyValues.put(key, value);
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        try {
            isr.close();
        } catch (Exception e) {
        }

        applySweetSpots(spots);
        return keyValues;
    }

    /**
     * Adds each collected spot element to the platform's spot store in order. The try surrounds
     * the whole loop, so one failure stops the remaining spots.
     */
    private static void applySweetSpots(Vector spots) {
        ServiceRegistry registry = ServiceRegistry.getInstance();
        Platform platform = (Platform) registry.get("UtilsIntf.class.getName()");

        try {
            for(int i = 0; i < spots.size(); ++i) {
                XmlElement spot = (XmlElement)spots.elementAt(i);
                SpotStore miscPlatform = platform.getSpotStore();
                miscPlatform.addSpot(spot);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Builds a ChannelList from "title" and "link" elements. A link with "action" becomes an
     * action item, a link without "stream" becomes a nested listing, and a link with "stream"
     * becomes a playable clip. getAttribute returns null for a missing attribute, so a missing
     * required one throws and that whole element is left out; examples are "id" for actions,
     * "href" for listings, and "durs", "profids" or "des" for clips.
     */
    private synchronized ChannelList parseChannelList(String requestId, InputStream is) throws IOException {
        ChannelList list = new ChannelList();
        XmlParser parser = new XmlParser();
        ServiceRegistry registry = ServiceRegistry.getInstance();
        EventStore utils = (EventStore)registry.get("PersistHashIntf");
        InputStreamReader isr = new InputStreamReader(is);
        parser.parse(new XmlSource(isr));
        XmlDocument document = parser.getDocument();
        int size = document.getElementCount();

        for(int i = 0; i < size; ++i) {
            if (document.getElementType(i) == XmlDocument.ELEMENT) {
                XmlElement element = document.getElement(i);

                try {
                    String key;
                    if (element.getName().equals("title")) {
                        list.put("title", element.getItem(0));
                    } else if (element.getName().equals("link")) {
                        if (null != element.getAttribute("action")) {
                            Hashtable clip = new ClipInfo(2);
                            clip.put("title", (String)element.getItem(0));
                            clip.put("action", element.getAttribute("action").getValue());
                            key = element.getAttribute("id").getValue();
                            clip.put("id", key);
                            String cdnKey = null;
                            try {
                                cdnKey = element.getAttribute("cdnkey").getValue();
                            } catch (Exception exception) {
                            }
                            // When a link has no "cdnkey", AppConfig's default key is used, so
                            // every item carries one.
                            if (cdnKey == null) {
                                AppConfig config = AppConfig.getInstance();
                                cdnKey = config.getDefaultCdnKey();
                            }
                            clip.put("cdnkey", cdnKey);
                            try {
                                clip.put("thumb", element.getAttribute("thumb").getValue());
                            } catch (Exception e) {
                                String baseUrl = AppConfig.getInstance().getCdnUrl(2, cdnKey);
                                // A missing "thumb" is built from the id. With the CDN on and a
                                // CDN base B, id "abc" gives B + "abc/100x80.jpg"; otherwise
                                // apiBaseUrl + "api/file/abc/100x80.jpg".
                                if (this.useCdn && baseUrl != null) {
                                    clip.put("thumb", baseUrl + key + "/100x80.jpg");
                                } else {
                                    clip.put("thumb", this.apiBaseUrl + "api/file/" + key + "/100x80.jpg");
                                }
                            }
                            try {
                                clip.put("des", element.getAttribute("des").getValue());
                            } catch (Exception exception) {
                            }
                            try {
                                clip.put("button", element.getAttribute("button").getValue());
                            } catch (Exception e) {
                            }
                            list.addItem(clip);
                        } else if (null == element.getAttribute("stream")) {
                            String title = (String)element.getItem(0);
                            Hashtable clip;
                            // The title prefixes "Next >" and "< Prev" mark paging entries. A link
                            // with no title text throws here and is skipped.
                            if (title.startsWith("Next >")) {
                                clip = new ChannelList(ChannelList.TYPE_NEXT);
                            } else if (title.startsWith("< Prev")) {
                                clip = new ChannelList(ChannelList.TYPE_PREV);
                            } else {
                                clip = new ChannelList();
                            }

                            clip.put("title", element.getItem(0));
                            key = element.getAttribute("href").getValue();
                            clip.put("id", key);
                            String cdnKey = null;
                            try {
                                cdnKey = element.getAttribute("cdnkey").getValue();
                            } catch (Exception exception) {
                            }
                            if (cdnKey == null) {
                                AppConfig config = AppConfig.getInstance();
                                cdnKey = config.getDefaultCdnKey();
                            }
                            clip.put("cdnkey", cdnKey);
                            try {
                                clip.put("thumb", element.getAttribute("thumb").getValue());
                            } catch (Exception e) {
                                String baseUrl = AppConfig.getInstance().getCdnUrl(2, cdnKey);
                                // a paged listing ("<dir>/page...xml") takes its thumbnail from "<dir>"
                                String thumbPath = key;
                                // For example, "music/page3.xml" gives "music", so the thumbnail
                                // becomes "music/100x80.jpg".
                                if (key != null && key.indexOf("/page") != -1 && key.indexOf(".xml") != -1) {
                                    thumbPath = key.substring(0, key.indexOf("/page"));
                                }
                                if (this.useCdn && baseUrl != null) {
                                    clip.put("thumb", baseUrl + thumbPath + "/100x80.jpg");
                                } else {
                                    clip.put("thumb", this.apiBaseUrl + "api/file/" + thumbPath + "/100x80.jpg");
                                }
                            }
                            list.addItem(clip);
                        } else {
                            Hashtable clip = new ClipInfo();
                            clip.put("title", (String)element.getItem(0));
                            clip.put("durs", element.getAttribute("durs").getValue());
                            clip.put("profids", element.getAttribute("profids").getValue());
                            key = element.getAttribute("stream").getValue();
                            clip.put("id", key);
                            String cdnKey = null;
                            try {
                                cdnKey = element.getAttribute("cdnkey").getValue();
                            } catch (Exception exception) {
                            }
                            if (cdnKey == null) {
                                AppConfig config = AppConfig.getInstance();
                                cdnKey = config.getDefaultCdnKey();
                            }
                            clip.put("cdnkey", cdnKey);

                            try {
                                clip.put("thumb", element.getAttribute("thumb").getValue());
                            } catch (Exception e) {
                                String baseUrl = AppConfig.getInstance().getCdnUrl(2, cdnKey);
                                if (this.useCdn && baseUrl != null) {
                                    clip.put("thumb", baseUrl + key + "/100x80.jpg");
                                } else {
                                    clip.put("thumb", this.apiBaseUrl + "api/file/" + key + "/100x80.jpg");
                                }
                            }
                            clip.put("des", element.getAttribute("des").getValue());

                            try {
                                clip.put("vendorid", element.getAttribute("vendorid").getValue());
                            } catch (Exception exception) {
                            }
                            clip.put("stream", element.getAttribute("stream").getValue());


                            try {
                                String ext = element.getAttribute("ext").getValue();
                                clip.put("ext", ext);
                                Platform miscPlatform = (Platform)registry.get("UtilsIntf.class.getName()");
                                // The MIME type is looked up from a dummy file name built from the
                                // extension. A missing "ext" leaves out both "ext" and "mime".
                                String mimeFor = miscPlatform.getMimeResolver().mimeFor("test." + ext);
                                clip.put("mime", mimeFor);
                            } catch (Exception e) {}

                            XmlAttribute attr = element.getAttribute("fname");
                            if (attr != null) {
                                clip.put("fname", attr.getValue());
                            }

                            attr = element.getAttribute("ptype");
                            if (attr != null && attr.getValue() != null && !"".equals(attr.getValue().trim())) {
                                clip.put("ptype",attr.getValue());
                            }
                            attr = element.getAttribute("pline");
                            if (attr != null && attr.getValue() != null && !"".equals(attr.getValue().trim())) {
                                clip.put("pline", attr.getValue());
                            }
                            attr = element.getAttribute("padvisory");
                            if (attr != null && attr.getValue() != null && !"".equals(attr.getValue().trim())) {
                                clip.put("padvisory", attr.getValue());
                            }
                            boolean georestriction = false;
                            attr = element.getAttribute("geoallow");
                            if (attr != null && attr.getValue() != null && !"".equals(attr.getValue().trim())) {
                                clip.put("geoallow", attr.getValue());
                                georestriction = true;
                            }
                            attr = element.getAttribute("geoblock");
                            if (attr != null && attr.getValue() != null && !"".equals(attr.getValue().trim())) {
                                clip.put("geoblock", attr.getValue());
                                georestriction = true;
                            }
                            // Set to "true" when either "geoallow" or "geoblock" has non-blank
                            // text; otherwise "false".
                            if ((true == georestriction)) {
                                clip.put("georestrictionenabled", "true");
                            } else {
                                clip.put("georestrictionenabled", "false");
                            }

                            attr = element.getAttribute("server");
                            if (attr != null) {
                                clip.put("server", attr.getValue());
                                // The raw server value is replaced by its resolved value from the
                                // persistent store.
                                clip.put("server", utils.resolve((String)clip.get("server")));
                            }

                            attr = element.getAttribute("smartsave");
                            if (attr != null && attr.getValue() != null && !"".equals(attr.getValue().trim())) {
                                clip.put("smartsave", attr.getValue());
                            }
                            
                            attr = element.getAttribute("mtype");
                            if (attr != null) {
                                clip.put("mtype", attr.getValue());
                            }

                            attr = element.getAttribute("ptype");
                            if (attr != null && attr.getValue() != null && !"".equals(attr.getValue().trim())) {
                                clip.put("ptype", attr.getValue());
                            } 
                            
                            // These later puts run without the blank check, so whatever value
                            // "ptype" and "pline" have is what ends up stored.
                            attr = element.getAttribute("ptype");
                            if (attr != null) {
                                clip.put("ptype", attr.getValue());
                            }

                            attr = element.getAttribute("pline");
                            if (attr != null) {
                                clip.put("pline",attr.getValue());
                            }
                            
                            attr = element.getAttribute("lang");
                            if (attr != null) {
                                clip.put("lang", attr.getValue());
                            }

                            attr = element.getAttribute("genre");
                            if (attr != null) {
                                clip.put("genre", attr.getValue());
                            }
                            // Each clip records the channel it came from.
                            clip.put("channelid", requestId);
                            list.addItem(clip);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return list;
    }

    /**
     * Applies the same CDN-or-API rule as the thumbnails, but returns the stream's directory with
     * a trailing slash. For example, stream "s1" gives B + "s1/" when the CDN is on and its base B
     * exists, and apiBaseUrl + "api/file/s1/" otherwise.
     */
    final String buildBaseUrl(String streamId, String cdnkey) {
        if (cdnkey == null) {
            AppConfig config = AppConfig.getInstance();
            cdnkey = config.getDefaultCdnKey();
        }

        String base = AppConfig.getInstance().getCdnUrl(2, cdnkey);
        return base != null && this.useCdn ? base + streamId + "/" : this.apiBaseUrl + "api/file/" + streamId + "/";
    }

    /**
     * Each "item" element becomes a ClipInfo that maps each child element's name to its first
     * content item. A child that is not an XmlElement throws, and that whole item is dropped.
     */
    private synchronized ChannelList parseItemList(InputStream is) throws IOException {
        ChannelList list = new ChannelList();
        XmlParser parser = new XmlParser();
        InputStreamReader isr = new InputStreamReader(is);
        parser.parse(new XmlSource(isr));
        XmlDocument document = parser.getDocument();
        int size = document.getElementCount();

        for(int i = 0; i < size; ++i) {
            if (document.getElementType(i) == XmlDocument.ELEMENT) {
                XmlElement element = document.getElement(i);

                try {
                    if (element.getName().equals("item")) {
                        Hashtable clip = new ClipInfo();
                        int items = element.getItemCount();

                        for(int j = 0; j < items; ++j) {
                            XmlElement inner = (XmlElement)element.getItem(j);
                            clip.put(inner.getName(), inner.getItem(0));
                        }

                        list.addItem(clip);
                    }
                } catch (Exception e) {
                }
            }
        }

        return list;
    }

    /**
     * Returns the text of the first "uuid" element, or null when there is none.
     */
    private synchronized String parseUuid(InputStream is) throws IOException {
        String uuid = null;
        XmlParser parser = new XmlParser();
        InputStreamReader isr = new InputStreamReader(is);
        parser.parse(new XmlSource(isr));
        XmlDocument document = parser.getDocument();
        int size = document.getElementCount();

        for(int i = 0; i < size; ++i) {
            if (document.getElementType(i) == XmlDocument.ELEMENT) {
                XmlElement element = document.getElement(i);

                try {
                    if (element.getName().equals("uuid")) {
                        uuid = (String)element.getItem(0);
                        break;
                    }
                } catch (Exception e) {
                }
            }
        }

        try {
            isr.close();
        } catch (Exception e) {
        }

        return uuid;
    }

    /**
     * Returns the text of the first "id" element, or null when none is found.
     */
    private synchronized String parseId(InputStream is) throws IOException {
        String id = null;
        XmlParser parser = new XmlParser();
        InputStreamReader isr = new InputStreamReader(is);
        parser.parse(new XmlSource(isr));
        XmlDocument document = parser.getDocument();
        int size = document.getElementCount();

        for(int i = 0; i < size; ++i) {
            if (document.getElementType(i) == XmlDocument.ELEMENT) {
                XmlElement element = document.getElement(i);

                try {
                    if (element.getName().equals("id")) {
                        return (String)element.getItem(0);
                    }
                } catch (Exception e) {
                }
            }
        }

        return id;
    }

    // "a.b.c" becomes a*10000 + b*100 + c
    private static int parseVersionCode(String version) {
        // Parsing stops at the first part that is not a number and keeps the code built so far:
        // "1.2b" gives 1. The parts must stay below 100 and all versions must have the same number
        // of parts. For example, "1.100" gives 200, the same as "2.0", and "1.2" gives 102 while
        // "1.2.0" gives 10200.
        ServiceRegistry registry = ServiceRegistry.getInstance();
        Platform platform = (Platform) registry.get("UtilsIntf.class.getName()");
        Vector vFull = new Vector();
        platform.split(version, ".", vFull);
        int code = 0;

        try {
            for(int i = 0; i < vFull.size(); ++i) {
                int sub = Integer.parseInt((String)vFull.elementAt(i));
                code *= 100;
                code += sub;
            }
        } catch (Exception e) {
        }

        return code;
    }

    /**
     * Runs process on an outgoing command and records its end in the request log, except for
     * "stop", which records a start. A "creq" whose file is already cached is loaded on a
     * ChannelRequestThread and returns without logging.
     */
    public final void dispatchCommand(Properties request) {
        String cmd = (String)request.get("cmd");
        this.requestProcessor.process(request);

        if (cmd.equals("ping")) {
            this.recordRequestEnd(request);
        } else if (cmd.equals("eventreq")) {
            this.recordRequestEnd(request);
        } else if (!cmd.equals("adreq") && !cmd.equals("netadreq")) {
            if (cmd.equals("srchreq")) {
                this.recordRequestEnd(request);
            } else if (cmd.equals("creq")) {
                ServiceRegistry registry = ServiceRegistry.getInstance();
                Platform platform = (Platform) registry.get("UtilsIntf.class.getName()");
                String localUrl = (String)request.get("localurl");
                CacheStore cacheStore = null;

                if (localUrl.startsWith("rms://")) {
                    cacheStore = platform.getRmsStore();
                } else if (localUrl.startsWith("mem://")) {
                    cacheStore = platform.getMemStore();
                }

                try {
                    // already cached: load it on a separate thread instead of fetching
                    if (cacheStore.contains((String)request.get("localurl"))) {
                        ChannelRequestThread channelRequestThread = new ChannelRequestThread(this, request);
                        channelRequestThread.start();
                        return;
                    }
                } catch (Exception e) {
                } finally {
                    if (cacheStore != null) {
                        cacheStore.close();
                    }
                }

                this.recordRequestEnd(request);
            } else if (cmd.equals("appauth")) {
                this.recordRequestEnd(request);
            } else if (cmd.equals("appsync")) {
                this.recordRequestEnd(request);
            } else if (cmd.equals("binreq")) {
                this.recordRequestEnd(request);
            } else if (cmd.equals("binlistreq")) {
                this.recordRequestEnd(request);
            } else if (cmd.equals("stop")) {
                this.recordRequestStart(request);
            } else {
                new Exception("Command " + cmd + " not recognized");
            }

        } else {
            this.recordRequestEnd(request);
        }
    }

    /**
     * Splits the event string on "/" and adds the event to the history. For "creq" events, a
     * repeat for the same channel id uses the first event id stored for it.
     */
    public final void saveEvent(String eventId, String eventString) {
        ServiceRegistry registry = ServiceRegistry.getInstance();
        EventHistory eventHistory = (EventHistory)registry.get("event-history");
        Platform platform = (Platform) registry.get("UtilsIntf.class.getName()");
        Vector values = new Vector();
        platform.split(eventString, "/", values);
        String event = PathParser.find("event", values);
        // repeated channel requests reuse the event id of the first one
        if ("creq".equals(event)) {
            String chanid = PathParser.find("chanid", values);
            String key = "creq." + chanid;
            if (this.recentChannelRequests.containsKey(key)) {
                eventId = (String)this.recentChannelRequests.get(key);
            } else {
                // The table is cleared when a new key arrives and it already holds more than 30
                // entries, so it never holds more than 31.
                if (this.recentChannelRequests.size() > 30) {
                    this.recentChannelRequests.clear();
                }

                this.recentChannelRequests.put(key, eventId);
            }
        }

        eventHistory.addEvent(eventId, eventString);
    }

    /**
     * Sends any queued events now, ignoring the ping interval.
     */
    public final void forcePing() {
        this.sendPing(true);
    }

    /**
     * Sends queued events only once eventPeriodMillis has passed since the last send.
     */
    public final void pingIfDue() {
        this.sendPing(false);
    }

    private void sendPing(boolean isForced) {

        long currentTime = System.currentTimeMillis();
        // For example, with the 120000 default, a ping sent at time T blocks non-forced pings
        // until T + 120000.
        if (isForced || currentTime - this.lastPingTime >= (long)this.eventPeriodMillis) {
            ServiceRegistry registry = ServiceRegistry.getInstance();
            EventHistory eventHistory = (EventHistory)registry.get("event-history");
            String data = eventHistory.getEvents();
            Platform platform = (Platform) registry.get("UtilsIntf.class.getName()");
            if (data != null) {
                Properties req = new Properties();
                req.put("cmd", "ping");
                req.put("localurl", "mem://pingfile");
                req.put("no-range", "true");
                req.put("remoteurl", this.apiBaseUrl + "api/mobiapp/ping?format=text");
                req.put("httpmethod", "POST");
                byte[] content = data.getBytes();
                req.put("content", content);
                req.put("nhttpheaders", "2");
                req.put("httpheader1", "Content-Type:text/plain");
                // The length is the encoded byte count of the body, not its character count.
                req.put("httpheader2", "Content-Length:" + content.length);
                req.put("event-id", platform.getEventId());
                // The time is recorded before sending, so a failed send still delays the next
                // non-forced ping by a full period.
                this.lastPingTime = currentTime;
                this.sendRequest(req);
            }
        }
    }

    /**
     * Static entry points give other classes in this package access to this handler's private
     * steps. This one removes a request's RMS file.
     */
    static void removeCachedFile(ServerCommandHandler handler, Properties request) {
        clearRmsEntry(request);
    }

    static ChannelCallback getChannelCallback(ServerCommandHandler handler) {
        return handler.channelCallback;
    }

    /**
     * Runs the same read, parse and callback path that a completed "creq" download takes.
     */
    static void loadChannel(ServerCommandHandler handler, Properties request) {
        handler.handleChannelRequest(request);
    }
}
