package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Exits in two phases: a feedback notice, then after FeedbackDelayTask calls markFeedbackSent, a
 * goodbye layout and ExitTask. feedbackSent is static, so once it is set a new ExitScreen goes
 * straight to the second phase.
 */
public final class ExitScreen extends ItemListScreen
{

    // Application logo image item
    private ImageItem logoItem;
    // Logo height
    private int logoHeight = 0;
    //
    public static boolean feedbackSent;
    //

    //
    // --------------------------------
    //
    //	Public implementation ...
    //
    // --------------------------------
    //
    /**
     * Constructor.
     */
    public ExitScreen()
    {
        super();
        Image image;
        image = ImageLoader.loadSizedImage ("/logo.png", true);
        this.logoItem = new ImageItem (image, Graphics.HCENTER);
        //
        if (null != image)
        {
            // Without an image logoHeight stays 0, so the spacing below ignores the logo.
            this.logoHeight = image.getHeight();
        }//if
        //
        this.relayout();

    }//method

    //
    // --------------------------------
    //
    //	Protected Overrides ...
    //
    // --------------------------------
    //
    private final void relayout()
    {
        //
        if (!feedbackSent)
        {
            // Delete old contents.
            clearItems();

            // Set title.
            setTitle ("Information");
            addItem (new TextItem ("Sending feedback...", Graphics.HCENTER));
            // After a 3 second delay this thread calls markFeedbackSent, which switches to the exit
            // layout.
            new Thread (new FeedbackDelayTask (this)).start ();
        }//if
        else
        {
            // Delete old contents.
            clearItems();

            // Set title.
            setTitle( null);

            // Hide buttons.
            setLabels (null, null);
            final Theme theme;
            //
            theme = Theme.current();
            //
            int verticalLogoSpace;
            final int verticalMessageSpace;
            final int waitTextSpace;
            //
            final TextItem commentText;
           //
            commentText = new TextItem ("Come Again!", (byte) 1);

            //
            final TextItem exitText;
            
            exitText = new TextItem ("Exiting...\n Please Wait.");
            exitText.setAlign (Graphics.HCENTER);
            //	Measure the items
            verticalMessageSpace = commentText.measure (theme, getContentWidth(), theme.getViewport().getHeight()) [1];
            waitTextSpace = exitText.measure (theme, getContentWidth(), theme.getViewport().getHeight()) [1];
            
            //
            // First calculate the vertical space size.
            verticalLogoSpace = this.getContentHeight() - (verticalMessageSpace + logoHeight + waitTextSpace);

            // Divide the remaining space in four parts.
            verticalLogoSpace /= 4;

            //	Add vertical margin for the message
            this.addItem (new Spacer (verticalLogoSpace - (verticalMessageSpace / 2)));
            //
            this.addItem (commentText);

            //	Add logo image
            if (null != this.logoItem)
            {
                //	Add vertical margin for the logo image
                this.addItem (new Spacer (verticalLogoSpace - (waitTextSpace / 2)));
                //
                this.addItem (this.logoItem);
                
            }//if

            // Add vertical margin before exit text.
            this.addItem (new Spacer (verticalLogoSpace - (waitTextSpace / 2)));

            // Add exit text.
            this.addItem (exitText);

           // The application is closed from a separate thread once the exit text has been shown.
           new Thread (new ExitTask (this)).start();
        }//else
        //
    }//method

    /**
     * Disable key handling.
     */

    protected final void handleKeyEvent (final int keyCode)
    {
        // Do nothing.
    }//method

    
    /**
     * Marks feedback as sent and switches to the exit layout; it is called from the delay thread.
     */
    public final void markFeedbackSent()
    {

        //
        ExitScreen.feedbackSent = true;
        //
        this.relayout();
        //

    }//method

}//class
