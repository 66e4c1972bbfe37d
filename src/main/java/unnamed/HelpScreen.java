package unnamed;

/**
 * Help Screen is the entry screen listing the application's help topics.
 */

public final class HelpScreen extends ItemListScreen implements SelectionListener {
	
	
	
	/** The previous screen being the caller. */
	private BaseScreen parent;

	/** The Help Topics Screen, where the detailed description of the topics will be shown.*/
	private HelpTopicsScreen helpTopics;
	
	/** Return pending?. */
	public static boolean returnPending = false;
	
	/** Index of the selected topic.*/
	private int selectedTopic;
	
	/**
	 * Instantiates a new help screen.
	 * 
	 * @param callerScreen the screen that called this
	 */
	public HelpScreen(BaseScreen callerScreen) {
		
		// Set parent
		if ((callerScreen != null) && (callerScreen instanceof HelpScreen)) {
			// When nested from another help screen, the original caller is kept, so returning
			// skips the intermediate help screens.
			parent = ((HelpScreen) callerScreen).parent;
		} else {
			parent = callerScreen;
		}
		
		//Instantiate Help Topics screen.
		helpTopics = new HelpTopicsScreen(this);
		
		// Configure this Screen
		if (UiManager.hasPointerEvents()) {
			setSpacing(6);
		}
		setTitle("Help");
		AppContext.getInstance().setScreen(this);
		setLabels("Menu", "Back");
		
		// Add to list
		for (int i = 0; i < helpTopics.topics.length; i++) {
			addItem(new ChannelItem(helpTopics.topics[i], null, 4));
		}
		
		Theme.setStatus(null);
		setCommandListener(this);
	}
	
	@Override
	protected final void onResume() {
		// Do not layout yet
		if (isInTransition()) {
			super.onResume();
			return;
		}
		
		Theme.setStatus(null);
		// The static flag is consumed once. Playback restarts instead of returning to the parent.
		if (returnPending) {
			returnPending = false;
			AppContext.getInstance().getChannelController().startPlayback();
		} else if (parent != null) {
			parent.layout();
		}
	}

	public final void onItemSelected(Command c) {
		selectedTopic = getSelectedIndex();
		helpTopics.showTopic(selectedTopic);
	}

	/**
	 * Returns the index of the selected topic.
	 * 
	 * @return the selected topic index
	 */
	public final int getSelectedTopic() {
		// HelpTopicsScreen reads this to decide which link the Tips action opens.
		return selectedTopic;
	}
}
