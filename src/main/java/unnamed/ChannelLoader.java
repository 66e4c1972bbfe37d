package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class ChannelLoader {
	
	/** The application instance. */
	private AppContext app;
	
	/** List of clips to be downloaded. */
	private ChannelList channelList;
	
	/** The clip currently being played. */
	private ClipInfo clip;
	
	/** The number of attempts to download. */
	private int retryCount;
	
	/**
	 * Download start mode. Mode 1 queues the current clip followed by the rest of the list.
	 */
	private int startMode;
	
	/**
	 * Creates a new download manager.
	 * 
	 * @param clip clip currently being watched that should be downloaded with the specified number of retries
	 * @param tryCount number of attempts to download the current clip
	 * @param playList list of clips that should be downloaded after current clip
	 * @param mode start mode (1 loads the current clip and the rest of the list)
	 */
	public ChannelLoader(ClipInfo clip, int tryCount, ChannelList playList, int mode) {
		// The same clip, retry count, list and mode are copied onto the shared channel controller
		// before any queueing starts.
		app = AppContext.getInstance();
		this.clip = clip;
		retryCount = tryCount;
		channelList = playList;
		startMode = mode;
		ChannelController controller = app.getChannelController();
		controller.clip = clip;
		controller.retryCount = retryCount;
		controller.playlist = channelList;
		controller.startMode = startMode;
		if (new MemoryMonitor().isMemoryLow()) {
			AppConfig.init();
			AppConfig.start();
		}
		// Only mode 1 queues anything here. Other modes just store the settings.
		switch (startMode) {
		case 1:
			refreshAll();
			break;
		default:
			break;
		}
	}

	/**
	 * Add all requested clips to the download queue. Cancel previous and overwrite configuration.
	 */
	private final void refreshAll() {
		// Each stage has its own try, so a failure in one stage does not stop the queueing that
		// follows.
		try {
			app.getChannelController().markDeferred();
			AppConfig.clear();
		} catch (Exception e) {}
		
		// Enqueue or push the current item to the beginning on the queue
		try {
			prepareItem(clip, retryCount);
		} catch (Exception e) {}
		
		// Find the next item to be downloaded
		int state = app.getChannelController().getState();
		int pos = state + 1;
		
		// Enqueue items
		Vector items = channelList.getItems();
		int size = items.size();
		
		// Starts just after the controller's state and wraps to 0 past the end. The loop runs size
		// - 1 times. Example: with size 5 and state 2 it visits 3, 4, 0, 1. An empty list queues
		// nothing.
		pos = pos < size ? pos : 0;
		for (int i = 0; i < (size - 1); i++) {
			if (pos == size) pos = 0;
			Hashtable item = (Hashtable) items.elementAt(pos);
			if (Navigator.isClip(item)) {
				if (item instanceof ClipInfo) {
					try {
						// Only the current clip gets the caller's retry count. List items are
						// queued with 0.
						prepareItem((ClipInfo) item, 0);
					} catch (Exception e) {}
				}
			}
			pos++;
		}
		
		// Save configuration
		try {
			AppConfig.save();
		} catch (Exception e) {}
	}
	
	/**
	 * Adds the specified clip to the download queue.
	 * 
	 * @param clip clip to be downloaded with the given number of retries
	 * @param tryCount number of reattempts
	 */
	private final void prepareItem(ClipInfo clip, int tryCount) {
		// The "offline" key is stripped before queueing.
		if (clip.containsKey("offline")) {
			clip.remove("offline");
		}
		app.getConfig().enqueue(clip, tryCount);
	}

	public ChannelLoader() {}

	public static long roundToLong ( double d)
	{
	// Rounds halves upward. Example: 2.5 gives 3 and -2.5 gives -2.
	return ( (long) Math.floor(d + 0.5));
	}

}
