package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extras browser class.
 */
public final class ExtrasMenu extends ItemListScreen
        implements SelectionListener
{
    //
    // --------------------------------
    //
    //Private data...
    //
    // --------------------------------

    // Reference to the main application context.
    private AppContext app;

    /**
     * The current playlist.
     */
    private ChannelList category;

    /**
     * A list of channels in this playlist.
     */
    private Vector channels;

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

    //
    // --------------------------------
    //
    //Public implementation
    //
    // --------------------------------
    //
    /**
     * Constructor.
     */
    public ExtrasMenu ()
    {
        super();
        app = AppContext.getInstance();
        controller = app.getChannelController();
        pendingThumbs = new Hashtable();
        placeholder = ImageLoader.getLoadingImage();
        waitText = new TextItem ("Please wait...", Graphics.HCENTER);

        AppContext.getInstance().register (this);
        setLabels (null, "Back");
        setCommandListener (this);

        setTitle ("Extras");
        //

        AppContext.getInstance().register (this);

        // Add Back button.
        setLabels ("Menu", "Back");
        setWrap (true);

        // Add loading indicator.
        if (loadingIndicator == null)
        {
            // Created only once; showCategory and onResume stop it and clear the field, so it is
            // never reused after content arrives.
            loadingIndicator = new LoadingIndicator (this, 0, false);
        }//if

        addItem (loadingIndicator);
        // Add wait text.
        addItem (new TextItem ("Loading,\nplease wait...", Graphics.HCENTER));

        // Increase line spacing if possible.
        if (UiManager.hasPointerEvents())
        {
            // Row spacing is widened only on devices that report pointer events.
            setSpacing (4);
        }//if
        //
    }//method


    //
    // --------------------------------
    //
    //Other protected implementation
    //
    // --------------------------------
    //
    /**
     * Shows contents of the given channel in this screen.
     *
     * @param playlist channel to be displayed
     */
    public final synchronized void showCategory (final ChannelList playlist)
    {
        // Add Back button.
        setLabels ("Menu", "Back");

        // Any exception while building rows is swallowed, and the screen keeps the rows added so
        // far.
        try
        {
            // Remove loading indicator.
            if (null != loadingIndicator)
            {
                loadingIndicator.stop();
                loadingIndicator = null;
            }//if

            // Delete old items.
            clearItems();

            // Fill content.
            category = playlist;
            channels = category.getItems();
            final int numberOfChannels = channels.size();
            // One row per channel, in the same order, so getSelectedIndex indexes both channels
            // and listItems.
            listItems = new ChannelItem[numberOfChannels];

            // Set title string.
            final String title = (String) category.get ("title");
            if (title != null)
            {
                setTitle (TextFormatter.fit (title, UiManager.getTheme().getFont(), UiManager.getCurrentScreen().getViewWidth() - 10));
            }
            else
            {
                setTitle ("Channels");
            }//else

            // Did we get any channels?
            if (numberOfChannels <= 0)
            {
                // No.
                addItem (waitText);
                // An empty playlist shows only the wait notice and skips the placeholder check
                // below.
                return;
            }//if

            // Calculate available width.
            final int maxWidth = UiManager.getCurrentScreen().getViewWidth() - 16 - placeholder.getWidth();

            final Enumeration enum_ = channels.elements();
            int itemIndex = 0;
            while (enum_.hasMoreElements())
            {
                // Create list item from the playlist item.
                final Hashtable chItem = (Hashtable) enum_.nextElement();
                final String name = TextFormatter.fit ((String) chItem.get ("title"), UiManager.getTheme().getFont(), maxWidth);
                // cacheUrl and loadImage take the same second argument as in updateThumbnail, so
                // the queued key matches the URL reported later.
                final String thumbUrl = ImageLoader.cacheUrl ((String) chItem.get ("thumb"), 2);
                final Image thumb = ImageLoader.loadImage (thumbUrl, 2);
                listItems[itemIndex] = new ChannelItem (name, thumb, 4);
                // Do we have an image already?
                if (thumb == ImageLoader.getLoadingImage())
                {
                    // No. Include at thumb queue.
                    pendingThumbs.put (thumbUrl, listItems[itemIndex]);
                }//if

                // Add list item to the screen.
                addItem (listItems[itemIndex]);
                itemIndex++;
            }//while
        }//try

        catch (final Exception e)
        {
        }//catch

        //	Skip a placeholder at the selected position.
        if (listItems[getSelectedIndex()] != null && listItems[getSelectedIndex()] instanceof PlaceholderItem)
        {
            // Moves the selection one row down when the selected row is a placeholder.
            if (listItems[getSelectedIndex() + 1] != null)
            {
                selectItem (getSelectedIndex() + 1);
            }//if
        }//if
    }//method

    /**
     * Ignored during transitions and before showCategory has filled channels. Video entries open
     * an info screen; any other entry is treated as a channel table whose "id" is loaded.
     */
    public final void onItemSelected (final Command select)
    {
        // Return if transition in progress.
        if (isInTransition())
        {
            return;
        }//if

        // Return if the screen has not been initialized, or only the wait text of an empty
        // playlist is selected.
        if ((channels == null) || (getSelectedIndex() >= channels.size()) || (channels.elementAt (getSelectedIndex()) == null))
        {
            return;
        }//if

        Object currentItem;
        //
        currentItem = channels.elementAt (getSelectedIndex());

        // Return if the current item is invalid.
        if (currentItem == null)
        {
            return;
        }//if

        // Is this a video item or a channel item?
        if (currentItem instanceof ClipInfo)
        {
            // This is a video item.
            // Create and show an info screen.
            VideoInfoScreen viewScreen = new VideoInfoScreen (category, getSelectedIndex(), this);
            viewScreen.show();
             onHide();
             return;
        }//if

        // This is a channel item.
        Hashtable playlistItem;
        //
        playlistItem = (Hashtable) currentItem;
        
        // Current item is valid channel item. Load the given channel URL.
        final String url = (String) playlistItem.get ("id");

        // Load channel.
        try
        {
            // Show the content list in loading state.
            app.getContentList().showLoading();
            // The content list is reset to its loading state and shown before loadChannel, so the
            // user sees it while the channel is fetched.
            app.getContentList().show();

            // Let the controller load the channel.
            controller.loadChannel (url, null, false, (String) playlistItem.get ("cdnkey"));
        }//try

        catch (final Exception e)
        {
        }//catch

        //
    }//method

    /**
     * Called when a transition effect begins at pause state.
     */

    protected final void onPauseTransition()
    {
        // Do not hide/show if transition in progress.
        if (isInTransition())
        {
            return;
        }//if

        super.onPauseTransition();
    }//method

    /**
     * Called when a transition at resume state has completed.
     */

    protected final void onResume()
    {
        // Outside a transition, a resume means leaving: the indicator is stopped and the navigator
        // is shown instead of this screen.
        if (!isInTransition())
        {
            // Remove loading indicator.
            if (null != loadingIndicator)
            {
                loadingIndicator.stop();
                loadingIndicator = null;
            }//if

            // Return to channel list.
            AppContext.getInstance().showHome();
            return;
        }//if

        super.onResume();
    }//method

    public final void show()
    {
        // Pending controller queues are handled before the screen becomes visible.
        this.controller.processQueues();
        super.show();
    }//method

    protected final void handleKeyEvent (final int keyCode)
    {
        //	Check the keycode
        if (keyCode == -5 && !isInTransition())
        {
            // Key -5 pages with true and key -2 with false, both only outside transitions; key -8
            // restores the labels and then falls through to default handling.
            scrollPage (true);
            return;
        }//if

        if (keyCode == -2 && !isInTransition())
        {
            scrollPage (false);
            return;
        }//if

        //
        if (keyCode == -8)
        {
            setLabels ("Menu", "Back");
        }//if
        //

        super.handleKeyEvent (keyCode);
    }//method

    public final void onShowNotify()
    {
        super.onShowNotify();
    }//method

    /**
     * Updates a thumbnail for a channel item that is waiting for one.
     *
     * @param thumbUrl thumb url that was loaded
     */
    public final synchronized void updateThumbnail (final String thumbUrl)
    {
        // Return if there are no queued thumbnails.
        if (pendingThumbs.isEmpty())
        {
            return;
        }//if

        // Each URL is served once: its entry is removed after the image is set, so a repeated call
        // for it returns early. Exceptions are swallowed.
        try
        {
            if (null == thumbUrl)
            {
                return;
            }//if

            if (thumbUrl.length() <= 0)
            {
                return;
            }//if

            // Do we have this url?
            final Object obj;
            obj = pendingThumbs.get (thumbUrl);
            if (obj == null)
            {
                // No. Return immediately.
                return;
            }//if

            // Update channel thumbnail.
            final ChannelItem aItem = (ChannelItem) obj;
            aItem.setImage (ImageLoader.loadImage (thumbUrl, 2));

            // Request repaint.
            requestRepaint();

            // Remove this thumbnail from the job queue.
            pendingThumbs.remove (thumbUrl);
            //
        }//try

        catch (final Exception e)
        {
        }//catch

        // Return now.
        return;
    }//method




    protected final void scrollPage (final boolean up)
    {
        // The direction and isDefaultEnabled pick which navigator to show; the list itself always
        // pages with false.
        if (! up && app.getChannelController().isDefaultEnabled())
        {
            app.getDefaultScreen().show();
        }
        else
        {
            app.showHome();
        }//else

        //
        super.scrollPage (false);
        //
    }//method

    // Access methods
    public final Image getThumbnail (final int idx)
    {
        // idx must be a valid row index from showCategory; VideoInfoScreen passes its position
        // here.
        return listItems[idx].getImage();
    }//method
}//class
