package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class describes a video-info screen.
 */
public final class VideoInfoScreen extends ItemListScreen
        implements SelectionListener, ActionListener
{
    // Reference to the main application context.
    private final AppContext app;

    /**
     * The controller that loads channels.
     */
    private final ChannelController controller;

    /**
     * The screen that we return to when the Back button is pressed.
     */
    private BaseScreen parent;

    /**
     * All items in this playlist.
     */
    private Hashtable[] entries;

    /**
     * The playlist that the viewed items belong to.
     */
    private ChannelList category;

    /**
     * Index of the currently viewed video item.
     */
    private int position;

    /**
     * Total number of items in this playlist.
     */
    private int itemCount = - 1;

    /**
     * Action spec for the current item.
     */
    private ActionSpec action;

    /**
     * The label to be used for synopsis.
     */
    private final TextItem synopsisLabel;

    /**
     * "Play" button.
     */
    private final Button playButton;

    /**
     * "Launch" button.
     */
    private final Button launchButton;

    /**
     * "Send SMS" button.
     */
    private final Button smsButton;

    /**
     * "Call now" button.
     */
    private final Button callButton;

    /**
     * "Open" button.
     */
    private final Button openButton;

    /**
     * "Open" button used for channel items.
     */
    private final Button openAltButton;

    /**
     * Current default button.
     */
    private Button defaultButton;

    /**
     * Constructor.
     *
     * @param playlist the playlist where the item belongs to
     * @param itemIndex index of the item that was clicked
     * @param parent screen to return back to when Back button is pressed
     */
    public VideoInfoScreen (final ChannelList playlist, final int itemIndex, final BaseScreen parent)
    {
        super();

        //
        this.app = AppContext.getInstance();

        this.controller = this.app.getChannelController();
        this.synopsisLabel = new TextItem ("Synopsis :");
        this.playButton = new Button ("Play");
        this.launchButton = new Button ("Launch");
        this.smsButton = new Button ("Send SMS");
        this.callButton = new Button ("Call Now");
        this.openButton = new Button ("Open");
        this.openAltButton = new Button ("Open");

        // Store the item position and the screens.
        this.position = itemIndex;
        this.parent = parent;
        this.category = playlist;

        final Vector channelItems;
        channelItems = this.category.getItems();
        //
        itemCount = channelItems.size();
        entries = new Hashtable[itemCount];
        // A snapshot of the playlist taken at construction; every element must be a Hashtable, or
        // copyInto throws.
        channelItems.copyInto (entries);

        // Determine whether to allow wrapping around at list ends.
        if (itemCount > 1)
        {
            // Wrapping is enabled only when there is more than one item to step through.
            setWrap (true);
        }//if

        //	Generate the menu items
        buildItems();

        setCommandListener (this);
        //
    }//constructor

    /**
     * Build the item screen
     */
    private void buildItems()
    {
        // Delete old items.
        clearItems();

        // Set title.
        setTitle ("Information");

        // Rebuilds the screen for the current position, which must be in range. Exceptions are
        // swallowed, leaving the items added so far, and the Back label is set afterwards either
        // way.
        final Hashtable playlistItem = entries[position];
        final String durs;
        String pline;
        String txt;


        //	Get thumb and title
        try
        {
            //	Add thumbnail image.
            Image thumb = null;
            // The thumbnail comes from the parent's own screen at the same index, so the parent's
            // rows must match this playlist's order; other parent types show no image.
            if (this.parent instanceof ContentListScreen)
            {
                thumb = this.app.getContentList().getThumbnail (this.position);
            }
            else if (this.parent instanceof ThumbnailScreen)
            {
                thumb = this.app.getHomeScreen().getThumbnail (this.position);
            }
            else if (this.parent instanceof ExtrasMenu)
            {
                thumb = this.app.getExtrasMenu().getThumbnail (this.position);
            }
            //
            if (thumb != null)
            {
                this.addItem (new ImageItem (thumb, Graphics.HCENTER));
            }//if

            if (playlistItem instanceof ClipInfo)
            {
                final ClipInfo video = (ClipInfo) playlistItem;
                if (video.getType() == 1)
                {
                    // Cleared so addButtons and onItemSelected do not reuse the previous item's action
                    // while stepping between items.
                    this.action = null;
                    //	Show the separator, title, duration and synopsis
                    this.addItem (new Separator());
                    //
                    txt = (String) playlistItem.get ("title");
                    this.addItem (new TextItem (txt, (byte) 1));

                    //	Add the buttons
                    this.addButtons (playlistItem);


                    durs = (String) playlistItem.get ("durs");

                    txt = TextFormatter.formatDuration (durs, true);
                    this.addItem (new TextItem ("Video Duration:" + txt));

                    txt = (String) playlistItem.get ("des");
                    if ( (txt != null) && (txt.length() > 0))
                    {
                        this.addItem (this.synopsisLabel);
                        this.addItem (new TextItem (txt));
                    }//if

                    pline = (String) playlistItem.get ("pline");
                    if ( (null != pline) && (pline.length() > 0))
                    {
                        this.addItem (new Separator());
                        this.addItem (new TextItem (pline));
                    }//if
                }//if
                else if (video.getType() == 2)
                {
                    // Parse the action of the item.
                    try
                    {
                        // addButtons reads this field, so it is parsed before the buttons are
                        // added.
                        action = new ActionSpec ( (String) playlistItem.get ("action"));
                    }//try
                    catch (final Exception e)
                    {
                        // No action then, not the previous item's.
                        action = null;
                    }//catch
                    //
                    this.addItem (new Separator());
                    //
                    txt = (String) playlistItem.get ("title");

                    this.addItem (new TextItem (txt, (byte) 1));

                    //	Add the buttons
                    this.addButtons (playlistItem);
                    //
                    //	Add description
                    txt = (String) playlistItem.get ("des");
                    if ( (txt != null) && (txt.length() > 0))
                    {
                        this.addItem (this.synopsisLabel);
                        this.addItem (new TextItem (txt));
                    }//if
                    //
                    //
                }//else if
            }//if
            else
            {
                // Entries that are not ClipInfo are shown as channels, with an Open button.
                action = null;
                //	Show the separator, title and type
                this.addItem (new Separator());

                txt = (String) playlistItem.get ("title");
                this.addItem (new TextItem (txt, (byte) 1));

                this.addItem (new TextItem ("Channel", Graphics.HCENTER));

                //	Add the buttons
                this.addButtons (playlistItem);
            }//else
        }//try
        catch( final Exception e)
        {
        }//catch
        //	Add Back button.
        setLabels (null, "Back");
        //
    }//method


    public final void show()
    {
        // Pending controller queues are handled before the screen becomes visible.
        this.controller.processQueues();
        super.show();
        //
    }//method

    /**
     * Add the buttons for a given playlist item.
     */
    private final void addButtons (final Hashtable playlistItem)
    {
        // An item that adds no button keeps no default from the previous item.
        this.defaultButton = null;
        //	Depending of the playlist item type
        if (playlistItem instanceof ChannelList)
        {
            //	Add "open" button
            this.addItem (this.openAltButton);
            //
            this.defaultButton = this.openAltButton;
            //
        }//if

        else if (playlistItem instanceof ClipInfo)
        {
            final ClipInfo video;
            video = (ClipInfo) playlistItem;
            //
            if (video.getType() == 1)
            {
                //	Add play button
                this.addItem (this.playButton);
                this.defaultButton = this.playButton;
                //
            }//if

            else if (this.action != null)
            {
                //	Depending on the action type
                final String btn;
                // A non-empty "button" value takes priority over the kind and relabels the shared
                // Open button.
                btn = (String) playlistItem.get ("button");
                if ( (btn != null) && (btn.length() > 0))
                {
                    this.openButton.setLabel (btn);
                    this.addItem (this.openButton);
                    this.defaultButton = this.openButton;
                }//if
                else
                {
                    // Kind 0 adds Call, 1 and 2 add SMS, 3 to 5 add Launch, and any other kind
                    // adds no button.
                    switch (action.getKind())
                    {
                        case 0:
                            //	Add call button
                            this.addItem (this.callButton);
                            this.defaultButton = this.callButton;
                            break;
                        case 1:
                            //
                        case 2:
                            //	Add sms button
                            this.addItem (this.smsButton);
                            this.defaultButton = this.smsButton;
                            break;
                        case 3:
                            //
                        case 4:
                            //
                        case 5:
                            //	Add launch button
                            this.addItem (this.launchButton);
                            this.defaultButton = this.launchButton;                          
                            break;
                        default:
                            //
                            break;
                    }//switch
                    //
                }//else
                //
            }//else
            //
        }//else if

        //	Select the element
        if (null != this.defaultButton)
        {
            this.selectElement (this.defaultButton);
            //
        }//if
        //
    }//method

    /**
     * Called when a transition effect begins at resume state.
     */

    protected final void onResume()
    {
        parent.show();
    }//method

    /**
     * Handle navigation keys.
     */

    protected final void handleKeyEvent (final int keyCode)
    {
        // Perform default handling.
        super.handleKeyEvent (keyCode);

        // Default handling runs first; then key -2 steps to the previous item and key -5 to the
        // next.
        if (keyCode == -2)
        {
            // Move to the previous item.
            this.moveItem (false);
        }//if

        else if (keyCode == -5)
        {
            // Move to the next item.
            this.moveItem (true);
        }//else if

        //
    }//method

    private void nextItem()
    {

        // Advances with wrap-around, e.g. with 3 items position 2 becomes 0. Hidden channel lists
        // are skipped by recursing, so at least one item must not be hidden.
        this.position++;

        if (this.position > (this.itemCount - 1))
        {
            this.position = 0;
        }//if

        //	Check if is a hidden list
        Hashtable plItem;
        //
        plItem = this.entries[this.position];
        if ( (plItem instanceof ChannelList) && ( ( (ChannelList) plItem).isHidden()) )
        {
            this.nextItem();
        }//if

        else
        {
            this.buildItems();
            //
        }//else
        //
    }//method

    private void previousItem()
    {
        // Steps back with wrap-around, e.g. position 0 becomes itemCount - 1, and skips hidden
        // channel lists the same way as nextItem.
        this.position--;
        if (this.position < 0)
        {
            this.position = this.itemCount - 1;
        }//if

        //	Check if is a hidden list
        Hashtable plItem;
        plItem = this.entries[this.position];
        if ( (plItem instanceof ChannelList) && ( ( (ChannelList) plItem).isHidden()) )
        {
            this.previousItem();
        }//if
        else
        {
            this.buildItems();
            //
        }//else
        //
    }//method

    /**
     * Called when command event is received.
     */

    public final void onItemSelected (final Command select)
    {
        // Return if a command other than a button has been selected.
        if ( ! (select instanceof Button))
        {
            // Handle default commands.
            this.selectElement (this.defaultButton);
            // Soft-key commands only move the focus back to the default button.
            this.requestRepaint();
            //
            return;
        }//if
        //
        Hashtable chItem;
        chItem = entries[position];
        final String url;
        
        url = (String) chItem.get ("id");

        // Choose operation.
        if (select == playButton)
        {
            // The controller is told the played index before a Navigator is built for that item.
            this.controller.setState (this.position);
            new Navigator ( (ClipInfo) this.entries[this.position], this.category, parent, 1);
        }//if
        else if (select == openAltButton)
        {
            // url must not be null; an empty id loads nothing.
            if ( ! (url.equals ("")) &&
                 url.length() > 0)
            {
                //	Show the content list in loading state
                this.app.getContentList().showLoading();
                this.app.getContentList().show();
                //	Request to load content
                try
                {
                    this.controller.loadChannel (url, null, false,
                                                    (String) this.entries[this.position].get ("cdnkey"));
                }//try
                catch (final Exception e)
                {
                   //
                }//catch

            }//if
            //
        }//if
        else if ( (select == this.callButton) ||
                  (select == this.smsButton) ||
                  (select == this.launchButton) ||
                  select == this.openButton)
        {
            //
            AppContext.perform (this.action);
        }//else if
        //
    }//method

    /**
     * Called when the left button of an alert is pressed.
     *
     * @param mode the mode the alert was made with
     */
    public final void onLeftAction (final int mode)
    {
        // do nothing...
    }//method

    /**
     * Called when the right button of an alert is pressed.
     *
     * @param mode the mode the alert was made with
     */
    public final void onRightAction (final int mode)
    {
        // Do nothing...
    }//method


    /**
     * Move to the next or previous item.
     */
    private final void moveItem (final boolean up)
    {
        if (up)
        {
            this.nextItem();
        }//if
        else
        {
            this.previousItem();
        }//else

        // Keep the parent screen's selection up-to-date.
        try
        {
            // Select the same item as on this screen.
            ( (ItemListScreen) parent).selectItem (position);
        }//try
        catch (final Exception e)
        {
        }//catch
        //
        // Return now.
        return;
    }//Method


    protected final void scrollPage (final boolean up)
    {
        this.moveItem (up);
        // Steps to the next or previous item, then pages the list with false whatever the
        // direction.
        super.scrollPage (false);
        //
    }//method

    //
} //end ofclass VideoInfoScreen
