package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Lists a playlist's entries with thumbnails that carry a duration overlay; the loading flag
 * blocks commands and pauses until showCategory has finished.
 */
public final class ContentListScreen extends ItemListScreen
        implements SelectionListener
{
    
    /**
     * The current playlist.
     */
    private ChannelList category;

    /**
     * A list of channels in this playlist.
     */
    private Vector entries;

    /**
     * A list item with an icon image and an app name string.
     */
    private ChannelItem[] listItems;

    /**
     * The controller that loads channels.
     */
    private ChannelController controller;

    /**
     * Maps thumbnail URLs to the list items still waiting for them.
     */
    private final Hashtable pendingThumbs;

    /**
     * Image used during initialization.
     */
    private final Image placeholder;

    /**
     * Loading indicator.
     */
    private LoadingIndicator loadingIndicator;

    /**
     * Wait notice.
     */
    private final TextItem waitText;

    private final int thumbWidth;
    private final int thumbHeight;

    private boolean loading;
    /**
     * Time of the last handled resume.
     */
    private long lastRefresh = 0;
    //
    
    //==============================constructor==============
    
    public ContentListScreen ()
    {

        super();
        this.controller = AppContext.getInstance().getChannelController();
        this.pendingThumbs = new Hashtable();
        this.placeholder = ImageLoader.getLoadingImage();
        this.waitText = new TextItem ("Please wait...", Graphics.HCENTER);
        // Cards are 2 pixels smaller than the loading image each way, e.g. a 42x32 placeholder
        // gives 40x30 cards.
        this.thumbWidth = ImageLoader.getLoadingImage().getWidth() - 2;
        this.thumbHeight = ImageLoader.getLoadingImage().getHeight() - 2;
        //
        AppContext.getInstance().register (this);
        //	Set menu labels
        setLabels (null, "Back");
        setCommandListener (this);
        this.showLoading();
        // Increase line spacing if possible.
        if (UiManager.hasPointerEvents())
        {
           this.setSpacing (4);
        }//if
    }//constructor
    
    /**
     * Puts the screen into its loading state and sets loading; called before each loadChannel so
     * input is ignored until showCategory runs.
     */
    public final void showLoading()
    {
        this.loading = true;
        // Delete old items.
        this.clearItems();
        // Show placeholder title.
        this.setTitle ("Loading...");
        // Add "Back" labels
        setLabels (null, "Back");
        // Add loading indicator.
        if (this.loadingIndicator == null)
        {
           this.loadingIndicator = new LoadingIndicator (this, 0, false);
        }//if
        this.addItem (this.loadingIndicator);
        // Add wait text.
        this.addItem (waitText);
    }//method
    
    /**
     * loading is cleared at the end even if building the rows threw.
     */
    public final synchronized void showCategory (final ChannelList playlist)
    {

        // Add "Menu"/"Back" labels
        setLabels ("Menu", "Back");

        try
        {
            // Remove loading indicator.
            if (null != this.loadingIndicator)
            {
                this.loadingIndicator.stop();
                this.loadingIndicator = null;
            }//if

            // Delete old items.
            this.clearItems();

            // Fill content.
            this.category = playlist;
            this.entries = this.category.getItems();
            final int numberOfChannels;
            numberOfChannels = this.entries.size();
            this.listItems = new ChannelItem[numberOfChannels];

            // Set title string.
            final String title = (String) this.category.get ("title");
            if (title != null)
            {
                this.setTitle (TextFormatter.fit (title, UiManager.getTheme().getFont(), UiManager.getCurrentScreen().getViewWidth() - 10));
            }
            else
            {
                this.setTitle ("Channels");
            }//else

            // Did we get any channels?
            if (numberOfChannels <= 0)
            {
                // No. Add wait notice to screen.
                this.addItem (waitText);
                this.loading = false;
                return;
            }//if

            // Calculate available width.
            final int maxWidth = UiManager.getCurrentScreen().getViewWidth() - 16 - this.placeholder.getWidth();
            final Enumeration enum_ = this.entries.elements();
            int itemIndex;
            itemIndex = 0;
            // Add all channels to this screen.
            while (enum_.hasMoreElements())
            {
                // Create list item from the playlist item.
                final Hashtable chItem = (Hashtable) enum_.nextElement();
                final String name = TextFormatter.fit ((String) chItem.get ("title"), UiManager.getTheme().getFont(), maxWidth);
                // The second argument 0 must match the one used in updateThumbnail, so the queued
                // key and the reported URL agree.
                final String thumbUrl = ImageLoader.cacheUrl ((String) chItem.get ("thumb"), 0);
                final Image thumb = ImageLoader.loadImage (thumbUrl, 0);
                // The duration is drawn onto the thumbnail when the row is created, and again when
                // the real image arrives.
                this.listItems[itemIndex] = new ChannelItem (name, this.withDuration ( (String) chItem.get ("durs"), thumb),
                                                                                    4);
                // Do we have an image already?
                if (thumb == ImageLoader.getLoadingImage())
                {
                    // No. Include at thumb queue.
                    this.pendingThumbs.put (thumbUrl, this.listItems[itemIndex]);
                }//if

                // Add list item to the screen.
                this.addItem (this.listItems[itemIndex]);
                itemIndex++;
            }//while
        }//try

        catch (final Exception e)
        {
        }//catch
        //
        this.loading = false;
       //
    }//method
    //
    public final void onItemSelected (final Command select)
    {
        // Return if transition in progress.
        if (this.isInTransition() || this.loading)
        {
            // Return.
            return;
        }//if
        //
        // Return if the screen has not been initialized, or only the wait text of an empty
        // playlist is selected.
        if (this.entries == null || this.getSelectedIndex() >= this.entries.size())
        {
            // Return.
            return;
        }//if

        // Return if the current item is invalid.
        final Object currentItem;

        currentItem = this.entries.elementAt (this.getSelectedIndex());
        if (currentItem == null)
        {
            // Return.
            return;
        }//if

        // Is this a video item or a channel item?
        if (currentItem instanceof ClipInfo)
        {
            // This is a video item.
            // Create and show an info screen.
            final VideoInfoScreen viewScreen;
            //
            viewScreen = new VideoInfoScreen (this.category, this.getSelectedIndex(), this);
            viewScreen.show();
            // The info screen is shown before this screen is hidden.
            this.onHide();
            
            //
            return;
          }//if

        // This is a channel item.
        final Hashtable playlistItem;
        //
        playlistItem = (Hashtable) currentItem;
        //
        final String url;
        //
        url = (String) playlistItem.get ("id");
        
        // Load channel.
        try
        {
            // Show loading state.
            this.showLoading();
            //
            // Let the controller load the channel.
            this.controller.loadChannel (url, null, false, (String) playlistItem.get ("cdnkey"));
        }//try

        catch (final Exception e)
        {
        }//catch

        // Return now.
        return;
    }//method

    public final void relayout()
    {
        // Rebuilds the rows from the current playlist and shows the screen again.
        this.showCategory (this.category);
        this.show();
    }//method

    public final boolean isLoading()
    {
        return this.loading;
    }//method

    /**
     * Called when a transition effect begins at pause state.
     */

    protected final void onPauseTransition()
    {
        // Do not hide/show while loading or if transition in progress.
        if (this.loading || this.isInTransition())
        {
            // Return now.
            return;
        }//if

        // Call parent.
        super.onPauseTransition();
    }//method

    /**
     * Called when a transition at resume state has completed.
     */

    protected final void onResume()
    {
        // While loading, ignore a resume that comes within 10 seconds of the last one.
        if ( (this.loading) && (System.currentTimeMillis() - this.lastRefresh) <= 10000)
        {
            // While loading, a resume within 10000 ms of the last handled one is ignored, e.g. one
            // at 4000 ms is dropped and one at 12000 ms is handled. lastRefresh starts at 0, so
            // the first resume always passes.
            return;
        }//if

        this.lastRefresh = System.currentTimeMillis();
       
        if (! this.isInTransition())
        {
            // Remove loading indicator.
            if (null != this.loadingIndicator)
            {
                this.loadingIndicator.stop();
                this.loadingIndicator = null;
            }//if

            // If loading still continuing then set reload flag
            if (this.loading)
            {
                // Tells the controller that a load still running should be reset.
                this.controller.setResetRequested (true);
            }//if

            this.showLoading();
           
            // Go back to the previous channel.
            final String key;

            // Back goes to the previous channel on the nav stack; when the stack is empty, the
            // home page is shown instead.
            key = this.controller.popNavStack();
            if (key == null)
            {
                AppContext.getInstance().showHome();
            }//if
            else
            {
                try
                {
                    this.controller.loadChannel (key, null, false, this.controller.consumeCachedKey (key));
                }//try
                catch (final Exception ignored)
                {
                }//catch
                
            }//else
           
        }//if
        else
        {
            super.onResume();
            
        }//else
        
        //
        return;
    }//method

    public final void show()
    {
        this.controller.processQueues();
        super.show();

    }//method

    /**
     * Updates a thumbnail for a channel item that is waiting for one.
     * 
     * @param thumbUrl thumb url that was loaded
     */
    public final synchronized void updateThumbnail (final String thumbUrl)
    {
        // Return if there are no pending thumbnails.
        if (this.pendingThumbs.isEmpty())
        {
            // Return.
            return;
        }//if

        // Do we have an url?
        try
        {
            if ( null == thumbUrl)
            {
                // Return.
                return;
            }//if

            if (thumbUrl.length() <= 0)
            {
                // Return.
                return;
            }//if

            // Do we have this url?
            Object result;
           
            result = this.pendingThumbs.get (thumbUrl);
            if (result == null)
            {
                // No. Return immediately.
                return;
            }//if

            // Find the list item.
            final ChannelItem aItem;
           
            aItem = (ChannelItem) result;
            int x;
            x = -1;

            // The row index is needed to read the entry's duration for the overlay.
            for (int i = 0; i < this.listItems.length; i++)
            {
                if (aItem == this.listItems[i])
                {
                    x = i;
                    break;
                }//if
            }//for

            //	Update channel thumbnail.
            final Image loadedImage;
            
            loadedImage = ImageLoader.loadImage (thumbUrl, 0);
        
            if (null != loadedImage)
            {
                final String durs;
                // A missing duration becomes the text "null", which withDuration treats as no
                // duration.
                durs = x == -1 ? null : "" + ( (Hashtable) this.entries.elementAt (x)).get ("durs");
                if (x != -1)
                {                   
                    aItem.setImage (this.withDuration (durs, loadedImage));
                }//if
                else
                {
                    aItem.setImage (loadedImage);
                }//else
                //
                // Request repaint.
                requestRepaint();
            }//if

            //
            // Remove this thumbnail from the job queue.
            pendingThumbs.remove (thumbUrl);
        }//try

        catch (final Exception e)
        {
        }//catch

        // Return now.
        return;
    }//method

   private final Image withDuration (final String duration, final Image thumb)
   {
        // Is there a duration to show?
        if (duration == null || duration.length() <= 0 || duration.equals ("null"))
        {
            // No. Simply return thumb image.
            return thumb;
        }//if

        final Image durImg;
        durImg = ImageLoader.renderCounter (duration, 4);
        // Have a duration image?
        if (null == durImg)
        {
            // No. Simply return thumb image.
            return thumb;
        }//if

        // Yes, we have a duration image. Draw thumbnail and duration into cardImage and return it.
        final Image cardImage;
        final Graphics g;
        //
        cardImage = Image.createImage (thumbWidth, thumbHeight);
        //
        g = cardImage.getGraphics();
        // The clip keeps larger thumbnails inside the card.
        g.clipRect (0, 0, thumbWidth, thumbHeight);
        //
        g.drawImage (thumb, thumbWidth >> 1, thumbHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        // With a 40x30 card the thumbnail is centred at (20, 15), and the counter's bottom-right
        // corner sits at (40, 30).
        g.drawImage (durImg, thumbWidth, thumbHeight, Graphics.BOTTOM | Graphics.RIGHT);
        return cardImage;
  }//method

    // Access methods

    public final Image getThumbnail (final int idx)
    {
        return this.listItems[idx].getImage();
    }//method

}//class
