package unnamed;

/**
 * Help Topics Screen shows the description of the help topic selected on the Help Screen.
 */

public final class HelpTopicsScreen extends ItemListScreen implements SelectionListener, ActionListener {
	
	
	
	/** Parent screen. */
	private HelpScreen owner;

	/** The application instance. */
	private final AppContext app = AppContext.getInstance();

	/** The encoding change button. */
	private final Button encodingButton;
	
	/**
	 * Index Counter.
	 */
	private int index = 0;
	
	/** Index: No Audio. */
	private final int audioTestIndex;
	
	
	/** Index: No Video. */
	private final int encodingIndex;
	
	/** Index: Networking. */
	private final int networkingIndex;
	
	/** Index: Prompts/Alerts. */
	private final int promptsIndex;
	/** Index: Contact us. */
	private final int feedbackIndex;
	
	/** Index: About. */
	private final int aboutIndex;
	
	/** The topic headings. */
	public final String[] topics = {
		// Title
		"Increase Audio", 
		"No Audio",
		"Finding Videos", 
		"No Video",
		"Networking",
		"Prompts/Alerts",
		"Navigation & Controls",
		"Usage Terms",
		"Contact us",
		"About"
	};
		
	/** The help descriptions. */
	private final String[] descriptions = {
		
		"*For Nokia Phones*\n\n" + 
		"1. Please exit the app.\n" +
		"2. Go to your media Gallery, play any video/audio files.\n" +
		"3. While on Media Player, INCREASE the audio to maximum.\n" +
		"4. Exit the Media Player, make sure to keep the volume at maximum.\n" +
		"5. Now launch the StreamView app again & enjoy the videos!",

		"Please check that the phone is not in \"SILENT MODE\".\n" +
		"Profile settings should have \"Application Audio\" or \"Warning Tones\" set to \"ON\".\n" +
		"Media Player on phone should have volume at maximum.",
		
		"Videos are organized under various channel categories/genres. " +
		"Select a channel of interest to see lists of videos within that category.\n" +
		"Content under each channel is refreshed often to provide access to " +
		"the latest and best videos!\nStay tuned!",
		
		"In case of no video (Error or only audio) post buffering to 100%, " +
		"press \"Change Encoding\" button below & try again.\n",
		
		"Please verify that the \"Internet Settings\" or \"Access Point Settings\" " +
		"on your phone are set correctly to access the network.\n" +
		"Select 'Tips' to read detailed instructions.\n",
		
		"Please change the \"read user data\" and \"edit user data\" data access " +
		"settings for StreamView to \"always allow\".\n" +
		"Select 'Tips' to read detailed instructions.\n",
		
		"Use Left/Right /Top/Bottom arrow keys for navigation." +
		"Pressing Middle Key [Select/OK] will always open the selected item." + 
		"Pressing \"Back\" command lets you back to previous screen.\n" +
		"Press any key on Player to see the available commands, use Left/Right to navigate on " +
		"various player buttons.Use Middle Key for action.",
		
		"Usage Terms & Privacy Policy of this application are available at " + 
		 app.getMidlet().getAppProperty("Jigsee-App-TnC") + ". Please visit the link from your browser to access.",
		
		"Feedback",
		"About StreamView"
	};		
	
	/**
	 * Instantiates a new help topics screen.
	 * 
	 * @param callerScreen the previous screen calling this
	 *
	 */
	public HelpTopicsScreen(HelpScreen callerScreen) {
		encodingButton = new Button("Change Encoding");
		
		//Index Counter
		index++;
		audioTestIndex = index++;
		index++;
		encodingIndex = index++;
		networkingIndex = index++;
		promptsIndex = index++;
		index++;
		index++;
		feedbackIndex = index++;
		aboutIndex = index++;
		
		
		// Set owner
		owner = callerScreen;
		
		// Set command listener
		setCommandListener(this);
	}
	
	/**
	 * Displays the screen with description to the selected topic,
	 * Also shows 'Buttons' in case action needs to be done.
	 * 
	 * @param screen the screen number
	 */
	public final void showTopic(int screen) {
		clearItems();
		
		// Buttons
		setLabels(null, "Back");
		
		// Contact us
		if (screen == feedbackIndex) {
			new FeedbackScreen(owner, false).layout();
			return;
		}
		
		// About
		if (screen == aboutIndex) {
			new AboutScreen(owner, app.getMidlet()).layout();
			return;
		}
		
		// No Audio
		if(screen == audioTestIndex) {
			new AudioTestScreen(owner).layout();
			return;
		}
		
		// topics and descriptions share indexes, so both arrays must stay the same length and
		// order.
		setTitle(topics[screen]);
		addItem(new TextItem(descriptions[screen]));
		
		// Allow user to reset java encoding
		if (screen == encodingIndex) {
			addItem(encodingButton);
			selectElement(encodingButton);
		} else if(screen == networkingIndex || screen == promptsIndex){
			// The Tips label is offered only for the two networking topics. onPauseTransition
			// opens the matching link.
			setLabels("Tips", "Back");
		}
		
		layout();
	}

	protected final void onResume() {
		// Resume and menu actions both hand control back to the help list.
		owner.layout();
	}
	
	public final void onRightAction(int mode) {
		owner.layout();
	}

	@Override
	public final void onLeftAction(int mode) {
		// Do nothing
	}

	public final void onItemSelected(Command command) {
		if (command == encodingButton) {
			// The configuration is reloaded before the user is told to retry playback.
			AppConfig.reload();
			Alert a = new Alert("Success!", "Video Encoding Changed!\nTry To Play Video Again.", null, "Back", this, -1);
			a.show();
		}
	}

	@Override
	protected final void onPauseTransition() {
		// The topic comes from the help list's last selection, not from this screen.
		final int topic = owner.getSelectedTopic();
		if (topic == networkingIndex) {
			app.openUrl("http://vendor.example/wap/tips.xhtml");
		} else if(topic == promptsIndex) {
			app.openUrl(app.getChannelController().getIndexUrl());
		}
	}
}
