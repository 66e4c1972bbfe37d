package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ChannelListScreen extends ItemListScreen implements SelectionListener {
	
	private AppContext app = AppContext.getInstance();
	
	private Vector channels;
	
	private LoadingIndicator loadingItem;
	
	private boolean loaded = false;
	
	public ChannelListScreen() {
		if (UiManager.hasPointerEvents()) {
			setSpacing(4);
		}
		
		setCommandListener(this);
		setTitle("Channels");
		
		AppContext.getInstance().setScreen(this);
		setLabels("Menu", "Back");
		setWrap(true);
		
		if (loadingItem == null) {
			loadingItem = new LoadingIndicator(this, 0, false);
		}
		addItem(loadingItem);
		addItem(new TextItem("Please wait...", 1));
	
		Theme.setStatus("Welcome!");
	}
	
	/**
	 * Rebuilds the list from the app's channel list, with one item per channel in vector order.
	 * onItemSelected relies on that order to map the selected index back to a channel.
	 */
	public final void refresh() {
		try {
			if (loadingItem != null) {
				loadingItem.stop();
				loadingItem = null;
			}
			
			clearItems();
			ChannelList channelList = app.getDefaultChannel();
			String title = (String) channelList.get("title");
			if (title != null) {
				setTitle(title);
			} else {
				setTitle("Channels");
			}
			
			channels = channelList.getItems();
			int channelCount = channels.size();
			// An empty list shows only the wait text. channels is then an empty vector.
			if (channelCount <= 0) {
				addItem(new TextItem("Please wait...", 1));
				return;
			}
			
			Enumeration e = channels.elements();
			while (e.hasMoreElements()) {
				Hashtable channel = (Hashtable) e.nextElement();
				
				String name = (String) channel.get("title");
				TextItem nameItem = new TextItem(name, 1);
				ListItem item = new ListItem(nameItem);
				addItem(item);
			}
		} catch (Exception e) {
		}
	}
	
	public final void onItemSelected(Command command) {
		if (isInTransition()) {
			return;
		}
		int index =  getSelectedIndex();

		// The selected index is used directly as an index into channels; the wait text before
		// the list loads, or of an empty list, has no channel.
		if (channels == null || index >= channels.size()) {
			return;
		}
		Hashtable channel = (Hashtable) channels.elementAt(index);
		String key = (String) channel.get("id");
		
		try {
			// The content list shows its loading state before the new channel loads.
			app.getContentList().showLoading();
			app.getContentList().show();
			app.getChannelController().loadChannel(key, null, false, (String)channel.get("cdnkey"));
		} catch (Exception e) {}
	}
	
	/**
	 * During a transition the base class handles resume. Otherwise the loading indicator stops and
	 * the navigator goes back.
	 */
	protected final void onResume() {
		if(isInTransition()) {
			super.onResume();
			return;
		}
		
		if (loadingItem != null) {
			loadingItem.stop();
			loadingItem = null;
		}
		AppContext.getInstance().showHome();
	}
	
	protected final void handleKeyEvent(int keyCode) {
		// Device-specific key codes
		if (keyCode == -5 && !isInTransition()) {
			scrollPage(true);
		} else if (keyCode == -2 && !isInTransition()) {
			scrollPage(false);
		} else {
			if (keyCode == -8) {
				setLabels("Menu", "Back");
			}
			super.handleKeyEvent(keyCode);
		}
	}

	protected final void onPointerReleased(int x, int y) {
		super.onPointerReleased(x, y);
		if (isInTransition()) {
			// While a transition runs only Cancel is offered.
			setLabels(null, "Cancel");
		} else {
			setLabels("Menu", "Back");
		}
	}
	public final void handleShow() {
		super.handleShow();
	}
		
	protected final void scrollPage(boolean forward) {
		if (forward) {
			// Forward opens Extras if enabled, otherwise goes home. Both directions then call
			// the base with false.
			if (app.getChannelController().isPromoEnabled()) {
				app.getExtrasMenu().show();
			} else {
				app.showHome();
			}
		} else {
			app.showHome();
		}
		super.scrollPage(false);
	}
}
