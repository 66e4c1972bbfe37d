package unnamed;

import java.util.Hashtable;

/**
 * The Class FeedbackScreen. This implements the feedback form.
 */

public final class FeedbackScreen extends ItemListScreen implements SelectionListener, ActionListener {
	
	
	
	/** Parent screen if any. */
	private BaseScreen parent;

	/** Alert.  */
	private Alert alert;
	
	/** Instruction message. */
	private TextItem prompt;

	/** The email text field. */
	private TextField emailField;

	/** The feedback text field. */
	private TextField feedbackField;

	/** The submit button. */
	private Button submitButton;

	/** The feedback text. */
	private String feedbackText;

	/** The email. */
	private String emailText;

	/** Shown while exiting the application?. */
	private boolean exitMode;
	
	
	
	/**
	 * Instantiates a new feedback screen.
	 * 
	 * @param parent the parent
	 * @param exitMode whether the screen is shown while exiting the application
	 */
	public FeedbackScreen(BaseScreen parent, boolean exitMode) {
		
		// Set the parent
		this.parent = parent;
		this.exitMode = exitMode;
		
		// Display only once
		if (exitMode) {
			// In exit mode the form is skipped when settings report enabled. No fields are built
			// then.
			if (AppContext.getInstance().isFeedbackDismissed()) {
				AppContext.getInstance().exit();
				return;
			}
		}
		
		buildForm();
	}

	/**
	 * Build UI components.
	 */
	private final void buildForm() {
		setTitle("Give Feedback");
		
		// Add buttons
		if (exitMode) {
			setLabels(null, "Skip");
		} else {
			setLabels(null, "Back");
		}

		// Add items
		prompt = new TextItem("How do you like StreamView?" + "\nTell us about it!", 1);
		prompt.lock();
		
		emailField = new TextField("Your E-mail:", 256, 1);
		feedbackField = new TextField("Your Feedback:", 256, 0, 3);
		submitButton = new Button("Submit");
		submitButton.setLayout(1);
		
		clearItems();
		//To use the prefilled form fields, getting saved string, if any.
		if(emailText != null) {
			emailField.setText(emailText);
		}
		if(feedbackText != null) {
		   feedbackField.setText(feedbackText);
		}
		
		
		addItem(prompt);
		addItem(emailField);
		addItem(feedbackField);
		addItem(submitButton);

		// Select element
		selectElement(emailField);		
		setCommandListener(this);
		layout();
	}

	/**
	 * Sends the feedback and, unless told to return, moves on.
	 * 
	 * @param exit whether to return right after sending
	 */
	private final void sendFeedback(boolean exit) {
		// Marked dismissed before sending, so a failed send still counts.
		AppContext.getInstance().setFeedbackDismissed(true);

		try {
			try {
				AppConfig.init();
				final Hashtable params = AppConfig.getParams();
				
				String msg = feedbackField.getText();
				if (msg == null || msg.length() <= 0) {
					// An empty field is sent as the literal text "null".
					msg = "null";
				}
				params.put("msg", msg);
				
				String from = emailField.getText();
				if (from == null || from.length() <= 0) {
					from = "null";
				}
				params.put("from", from);
				params.put("appusagecounter", "" + AppContext.getInstance().getUsageCount());
				
				AppContext.getInstance().send(0, params, true);
			} catch (Exception e) {
				// A failed send keeps the form and its text, so the user can submit again.
				alert = new Alert("Error!", "Feedback could not be sent.\n\nPlease try again.", null, "Ok", this, 1);
				alert.show();
				return;
			}
			
			if (exit) {
				return;
			}
			
			// Direct exit if shown while exiting
			if (exitMode) {
				new ExitScreen().layout();
			} else {
				// Show 'Thank You' if both fields were filled
				if (!feedbackField.getText().equals("") && !emailField.getText().equals("")) {
					alert = new Alert("Information", "Feedback submitted! \n\nThank you.", null, "Ok", this, -1);
					alert.show();
				}
				AppContext.getInstance().setFeedbackDismissed(true);
				// Reset fields
				emailField.setText(null);
				feedbackField.setText(null);			
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected final void onResume() {
		if (exitMode) {
			AppContext.getInstance().exit();
		} else {
			if (parent != null) {
				parent.layout();
			}
		}
	}

	@Override
	public final void onItemSelected(Command command) {
		if (command == submitButton) {
			// Input is saved before validation, so a rebuild via onRightAction refills the form.
			feedbackText = feedbackField.getText();
			emailText = emailField.getText();
			
			// Neither field filled
				if((feedbackText == null || feedbackText.trim().length() <= 0) && (emailText == null || emailText.trim().length() <= 0)) {
				alert = new Alert("Feedback Empty!", "No feedback received.\n Please enter email-id and Feedback.", null, "Ok", this, 1);
				alert.show();
				return;
			}
			
			// Feedback field empty
			if(feedbackText == null || feedbackText.equals("") || feedbackText.trim().length() <= 0) {
				alert = new Alert("Feedback Empty!", "Please enter feedback", null, "Ok", this, 1);
				alert.show();
				return;
			}  
			
			//Validate and check email id
			if (emailText == null || 
			    emailText.indexOf('@') == -1 || 
			    emailText.indexOf('.') == -1) {
				
				alert = new Alert("Invalid Email!", "Please enter a valid email ID.", null, "Ok", this, 1);
				alert.show();
				return;
			}

			// Send feedback
				sendFeedback(false);
		}
	}
	
	public final void onLeftAction(int mode) {
		// Nothing to do
	}
	
	public final void onRightAction(int mode) {
		// Mode 1 rebuilds the form with the saved text. Any other mode drops the saved text
		// and returns, or in exit mode moves to the exit screen.
		if (mode == 1) {
			buildForm();
		} else {
			if (exitMode) {
				new ExitScreen();
			} else {
				emailText = null; 
				feedbackText = null;
				parent.layout();
			}
		}
	}
}
