/*
 * Collects a sender name and either a friend's e-mail address or phone number, then sends an
 * invitation. E-mail goes through the channel controller and SMS through an SmsSender. The two
 * radio options act as a pair: changing one sets the other and rebuilds the whole form. The typed
 * name and contact are saved in fields, so they reappear after a rebuild. Every send attempt ends
 * in an alert.
 */
package unnamed;

public final class RecommendScreen extends ItemListScreen implements SelectionListener, ActionListener {
    private BaseScreen returnTo;
    private final RadioOption emailOption = new RadioOption("via EMail");
    private final RadioOption smsOption = new RadioOption("via SMS");
    private final TextItem typeLabel = new TextItem("Select type:");
    private final TextField nameField = new TextField("Enter your name:");
    private TextField contactField;
    private final Button sendButton = new Button("Send");
    /**
     * These strings outlive buildForm, which refills the fields from them; they are nulled only
     * after a successful send.
     */
    private String senderName;
    private String emailAddress;
    private String phoneNumber;
    /**
     * Decides which contact field buildForm creates and which option it marks selected.
     */
    private boolean smsMode = false;
    private boolean sending;

    public RecommendScreen(BaseScreen returnTo) {
        this.returnTo = returnTo;
        this.buildForm();
        this.selectElement(this.emailOption);
    }
    
    /**
     * Rebuilds every item and creates a new contact field each time, so a mode switch changes the
     * field's label and input limits. Typed text survives only through the saved strings.
     */
    private final void buildForm() {
        this.clearItems();
        this.setTitle("Recommend to friend");

        this.setLabels(null, "Back");
        this.addItem(this.typeLabel);
        this.addItem(this.emailOption);
        this.addItem(this.smsOption);
        this.nameField.setText(this.senderName);
        this.addItem(this.nameField);
        if (this.smsMode) {
            this.smsOption.setSelected(true);
            this.contactField = new TextField("Enter your friend's number:", 12, 3);
            this.contactField.setText(this.phoneNumber);
        } else {
            this.emailOption.setSelected(true);
            this.contactField = new TextField("Enter your friend's e-mail Id:", 256, 1);
            this.contactField.setText(this.emailAddress);
        }

        this.addItem(this.contactField);
        this.addItem(this.sendButton);
        this.setCommandListener(this);
        this.sending = false;
        this.onShow();
    }

    protected final void onResume() {
        if (this.returnTo != null) {
            this.returnTo.onShow();
        } else {
            AppContext.getInstance().getHomeScreen().onShow();
        }
    }

    public final void onItemSelected(Command cmd) {
        if (cmd != null && cmd instanceof RadioOption) {
            // The touched option's current state decides the mode: e-mail selected clears SMS,
            // e-mail deselected turns SMS on, and the SMS option mirrors this. After the rebuild,
            // focus goes back to the option the user touched.
            if (cmd != this.emailOption) {
                if (cmd == this.smsOption) {
                    if (this.smsOption.isSelected()) {
                        this.smsMode = true;
                        this.emailOption.setSelected(false);
                    } else {
                        this.smsMode = false;
                        this.emailOption.setSelected(true);
                    }

                    this.buildForm();
                    this.selectElement(this.smsOption);
                }
            } else {
                if (this.emailOption.isSelected()) {
                    this.smsMode = false;
                    this.smsOption.setSelected(false);
                } else {
                    this.smsMode = true;
                    this.smsOption.setSelected(true);
                }

                this.buildForm();
                this.selectElement(this.emailOption);
            }
        }

        // Option events also reach this point, but cmd is then not the send button, so nothing is
        // sent.
        if (!this.sending) {
            if (cmd == this.sendButton)  {
                // This is set before validation. Every outcome shows an alert whose Ok rebuilds
                // the form, which clears it again.
                this.sending = true;
                if (this.emailOption.isSelected()) {
                    this.smsMode = false;
                    this.senderName = this.nameField.getText();
                    this.emailAddress = this.contactField.getText();
                    // An address only has to contain '@' and '.' somewhere.
                    if (this.senderName.equals("") || this.emailAddress.indexOf('@') == -1 || this.emailAddress.indexOf('.') == -1) {
                        if (this.senderName.equals("")) {
                            new Alert("Error!", "Please provide your input", null, "Ok", this, -1).onShow();
                        } else {
                            new Alert("Error!", "Invalid email address.\n\nPlease enter correct email.", null, "Ok", this, -1).onShow();
                        }
                        return;
                    }

                    String wapUrl = null;

                    // The link comes from the persisted key "customer.wap.url"; a failed lookup or
                    // a missing value uses the default URL below.
                    try {
                        EventStore store = (EventStore)ServiceRegistry.getInstance().lookup("PersistHashIntf");
                        wapUrl = store.getValue("customer.wap.url");
                    } catch (Exception e) {
                    }
                    if (wapUrl == null) {
                        wapUrl = "http://m.streamtv.example";
                    }

                    try {
                        AppContext.getInstance().getChannelController().invokeService(this.emailAddress, "" + this.senderName + " has shared " + "StreamTV" + " with you", "" + this.senderName + " wants you to try out " + "StreamTV" + "!" + " Visit " + wapUrl + " to download " + "StreamTV" + " and enjoy watching premium video content on your phone!");
                        this.nameField.setText(null);
                        // The alert is built before the address is nulled, so it still names it.
                        // The next rebuild then creates the contact field from null, so it comes
                        // back empty.
                        this.showResult(0, this.emailAddress);
                        this.senderName = null;
                        this.emailAddress = null;
                    } catch (Exception e) {
                        // On failure the saved name and address stay set, so the rebuilt form
                        // shows what the user typed.
                        this.showResult(2, this.emailAddress);
                        return;
                    }
                    
                } else if(this.smsOption.isSelected()){
                    this.smsMode = true;
                    this.senderName = this.nameField.getText();
                    this.phoneNumber = this.contactField.getText();
                    // The number only needs at least 10 characters: "9876543210" passes, while
                    // "12345" shows the number error. In both modes a blank name is reported
                    // first.
                    if (this.senderName.equals("") || this.phoneNumber == null || this.phoneNumber.length() < 10) {
                        if (this.senderName.equals("")) {
                            new Alert("Error!", "Please provide your input", null, "Ok", this, -1).onShow();
                        } else {
                            new Alert("Error!", "Invalid mobile number.\n\nPlease enter 10 digit number.", null, "Ok", this, -1).onShow();
                        }

                        return;
                    }

                    String wapUrl = null;

                    try {
                        EventStore store = (EventStore)ServiceRegistry.getInstance().lookup("PersistHashIntf");
                        wapUrl = store.getValue("customer.wap.url");
                    } catch (Exception e) {
                    }

                    if (wapUrl == null) {
                        wapUrl = "http://m.streamtv.example";
                    }

                    try {
                        // Sends the same invitation text as the e-mail body, without the subject
                        // line.
                        SmsSender sender = new SmsSender((byte)0, this.phoneNumber, "" + this.senderName + " wants you to try out " + "StreamTV" + "!" + " Visit " + wapUrl + " to download " + "StreamTV" + " and enjoy watching premium video content on your phone!");
                        sender.send();
                        this.nameField.setText(null);
                        this.contactField.setText(null);
                        this.showResult(1, this.phoneNumber);
                        this.senderName = null;
                        this.phoneNumber = null;
                    } catch (Exception e) {
                        this.showResult(2, this.phoneNumber);
                        return;
                    }

                }
            }
        }
    }

    /**
     * Kind 0 reports an email and kind 1 an SMS, kind 2 a failed send. Other values show nothing.
     */
    private final void showResult(int kind, String address) {
        switch (kind) {
            case 0:
                new Alert("Success!", "Email sent to " + address + ", successfully!\n\nThank you.", null, "Ok", this, -1).onShow();
                break;
            case 1:
                new Alert("Success!","SMS sent to " + address + ", successfully!\n\nThank you.", null, "Ok", this, -1).onShow();
                break;
            case 2:
                new Alert("Error!", "Could not send to " + address + ".\n\nPlease try again.", null, "Ok", this, -1).onShow();
        }
    }

    /**
     * The alert's Ok rebuilds the form, which also clears sending.
     */
    public final void onRightAction(int mode) {
        this.buildForm();
    }

    /**
     * Has no effect.
     */
    public final void onLeftAction(int mode) {
    }

}
