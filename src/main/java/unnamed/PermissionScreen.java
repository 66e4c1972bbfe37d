/*
 * Shows a screen that asks the user to allow file read and write access, with a Play button that
 * hands control back to the navigator. It also decides whether that prompt is needed at all.
 * isGranted answers true when there is no file cache or storage, or when the platform is exempt;
 * otherwise it checks each entry in perms.
 */
package unnamed;

public final class PermissionScreen extends ItemListScreen implements SelectionListener  {
    private AppContext app = AppContext.getInstance();
    private String[] perms = new String[]{"javax.microedition.io.Connector.file.read", "javax.microedition.io.Connector.file.write"};
    private TextItem infoText;
    private Button playButton;
    private Navigator navigator;

    /**
     * Splits the free space into thirds and sets each spacer to a third minus half the height of
     * the item below it. With 300 pixels of content, 100 of text and 30 of button, margin is 56
     * and the spacers are 6 and 41.
     */
    public final void ask(Navigator nav) {
        this.navigator = nav;
        this.setLabels("More", "Exit");
        this.setTitle("Permission Settings");
        Theme theme = Theme.current();
        this.infoText = new TextItem("Please change the \"read user data\" and \"edit user data\" data access settings for StreamTV to \"always allow\". \n\nSelect 'More' to read detailed instructions.\n");
        int infoH = this.infoText.measure(theme, this.getContentWidth(), theme.getFont().getHeight())[1];
        this.playButton = new Button("Play");
        int buttonH = this.playButton.measure(theme, this.getContentWidth(), theme.getFont().getHeight())[1];
        int freeSpace = this.getContentHeight() - (infoH + buttonH);
        int margin = freeSpace / 3;
        this.clearItems();
        this.addItem(new Spacer(margin - infoH / 2));
        this.addItem(this.infoText);
        this.addItem(new Spacer(margin - buttonH / 2));
        this.addItem(this.playButton);
        this.setCommandListener(this);
        this.onShow();
    }

    protected final void onResume() {
        ExitConfirmScreen exitScreen = new ExitConfirmScreen();
        exitScreen.onShow();
    }

    protected final void onPauseTransition() {
        String intro = this.app.getChannelController().getIndexUrl();
        this.app.openUrl(intro);
    }

    public final void onItemSelected(Command cmd) {
        // Only the Play button reacts; other selections are ignored.
        if (this.getItem(this.getSelectedIndex()) == this.playButton) {
            this.navigator.proceed();
        }

    }

    public final boolean isGranted() {
        Platform utils = (Platform)ServiceRegistry.getInstance().lookup("UtilsIntf.class.getName()");
        if (utils.hasFileCache() || utils.hasFileStorage()) {
            String platform = AppConfig.getPlatformName();
            // Platforms on this list, or whose name contains "null" or "unknown" in any case, skip
            // the check.
            if (platform != null && (platform.indexOf("Series_40.6th.1") != -1 || platform.indexOf("Series_60.3rd.2") != -1 || platform.toLowerCase().indexOf("null") != -1 || platform.toLowerCase().indexOf("unknown") != -1)) {
                return true;
            }

            if (AppConfig.getPlatformType() == 2) {
                return true;
            }

            boolean isJp7 = false;
            // Values of this property with either prefix also skip the check.
            String property = System.getProperty("com.sonyericsson.java.platform");
            if (property != null && property.startsWith("JP-7")) {
                isJp7 = true;
            }

            boolean isJp8 = false;
            property = System.getProperty("com.sonyericsson.java.platform");
            if (property != null && property.startsWith("JP-8")) {
                isJp8 = true;
            }

            if (isJp7 || isJp8) {
                return true;
            }

            for(int i = 0; i < this.perms.length; ++i) {
                // A result of 0 or -1 for any permission counts as not granted; any other result
                // moves on to the next one.
                if (this.app.getMidlet().checkPermission(this.perms[i]) == 0 || this.app.getMidlet().checkPermission(this.perms[i]) == -1) {
                    return false;
                }
            }
        }

        return true;
    }
}
