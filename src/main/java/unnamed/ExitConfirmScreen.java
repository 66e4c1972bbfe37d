package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Screen asking the user to confirm leaving the application.
 */

public final class ExitConfirmScreen extends ItemListScreen implements SelectionListener {
	
private AppContext app = AppContext.getInstance();

private TextItem question;

private Button yesButton;

private Button noButton;

private ImageItem logo;

private int logoHeight;
	
	/**
	 * Instantiates a new exit confirmation screen.
	 */
	public ExitConfirmScreen() {
		// Display logo
		Image logoImage =  ImageLoader.loadSizedImage("/logo.png", true);
		logo = new ImageItem(logoImage, 1);
		
		//Init the logo height calc
		if (logo != null) {
			logoHeight = logoImage.getHeight();
		}
		int buttonHeight = 0;
		setLabels(null, null);
		
		//Item list
		Theme theme = Theme.current();
		
		question = new TextItem("Are you sure you want to exit StreamView?");
		question.setAlign(1);
		int questionHeight = question.measure(theme, getContentWidth(), theme.getCanvas().getHeight())[1];
		
		yesButton = new Button("Yes");
		noButton = new Button("No");
		if (noButton != null || yesButton != null) {
			if (noButton != null) {
				buttonHeight = noButton.measure(theme, getContentWidth(), getContentHeight())[1];
			} else {
				buttonHeight = yesButton.measure(theme, getContentWidth(), getContentHeight())[1];
			}
		}
		
		final int maxItemsHeight = questionHeight + logoHeight + buttonHeight;
		// Leftover height is split into quarters for the spacers. Example: content 300 with items
		// totalling 200 gives vSpace 100 and gap 25, and the first spacer is 25 - questionHeight /
		// 2. Spacer heights go negative when the items outgrow the space.
		final int vSpace = getContentHeight() - maxItemsHeight;
		
		//Layout
		int gap = vSpace / 4;
		if (question != null) {
			addItem(new Spacer(gap - (questionHeight / 2)));
			addItem(question);
		}
		if (logo != null) {
			addItem(new Spacer(gap - (logoHeight / 2)));
			addItem(logo);
		}
		if (noButton != null || yesButton != null) {
			addItem(new Spacer(gap - buttonHeight));
		}
		
		if (yesButton != null) {
			addItem(yesButton);
		}
		if (noButton != null) {
			addItem(noButton);
		}
		
		// The No button starts out selected.
		selectElement(noButton);
		//Listens to action events.
		setCommandListener(this);
		layout();
	}
	
	@Override
	public final void onItemSelected(Command command) {
		final Command activeItem = getItem(getSelectedIndex());
		
		// Selecting No returns to the home page. Yes opens the feedback screen in exit mode.
		if (activeItem == noButton) {
			app.showHome();
		} else if (activeItem == yesButton) {
			new FeedbackScreen(this, true);
		}
	}
}
