package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * "Can you hear the music" screen.
 */
public final class AudioTestScreen extends ItemListScreen implements Runnable
{


    //
    // --------------------------------
    //
    //	Private data...
    //
    // --------------------------------
    //
    /**
     * The screen that we return to when the test is finished.
     */
    private BaseScreen parent;

    /**
     * The player.
     */
    private Player player;

    /**
     * True if the test fails, false otherwise
     */
    private boolean failed;

    /**
     * <code>true</code> if you want to go back to the menu when screen is closed,
     * <code>false</code> otherwise.
     */
    private boolean resumeOnExit;
    //
    // --------------------------------
    //
    //	Public implementation ...
    //
    // --------------------------------
    //
    /**
     * Constructor.
     *
     * @param parent the screen to return to
     * @param resumeOnExit if you want to return to the menu on exiting this screen
     */
    public AudioTestScreen (final BaseScreen parent, final boolean resumeOnExit)
    {
        // The screen shows itself and starts playback from the constructor, so the question is
        // visible before the tone begins.
        super();

        //
        this.parent = parent;
        this.resumeOnExit = resumeOnExit;
        clearItems();
        failed = false;

        // Add dialog buttons.
        setLabels ("Yes", "No");

        // Show dialog title.
        setTitle ("Audio Test");

        // Show status label
        Theme.setStatus ("Playing...");

        // Show body text.
        addItem (new TextItem ("\nCan you hear the music?\n", Graphics.HCENTER));

        // Add logo image.
        addItem (new ImageItem (ImageLoader.loadSizedImage ("/logo.png", true), Graphics.HCENTER));

        // Request repaint.
        requestRepaint();
        show();

        // Play the test tone.
        new Thread (this).start();
    }//method

    /**
     * Constructor.
     *
     * @param parent the screen to return to
     */
    public AudioTestScreen (final BaseScreen parent)
    {
        this (parent, false);
    }//method
    //
    // --------------------------------
    //
    //	Other public implementation ...
    //
    // --------------------------------
    //
    public final void run()
    {
        // Play audio.
        try
        {
            // Any failure is swallowed and player may stay null, which is why every later use
            // checks for null.
            player = Manager.createPlayer (getClass().getResourceAsStream ("/tone.mid"), "audio/midi");
            // A loop count of -1 repeats the tone until the player is stopped or closed.
            player.setLoopCount (- 1);
            player.prefetch();
            player.start();
            // An answer given before the player existed could not close it, so it is closed here.
            if (failed || UiManager.getCurrentScreen() != this)
            {
                player.close();
            }//if
        }//try
        catch (final Exception e)
        {
        }//catch
    }//method

    /**
     * Called when a transition at pause state has completed.
     */

    protected final void onPauseTransition()
    {
        // If this test has failed, the results have been shown already. We don't have to
        // do anything special here on return.
        if (! failed)
        {
            // A pause while the test has not failed leaves the test: control goes to the menu or
            // to the caller, and the player is closed.
            if (resumeOnExit)
            {
                // Return to the menu screen.
                AppContext.getInstance().showHome();
            }
            else
            {
                // Return to the screen that started this test.
                parent.show();
            }//else

            // Stop audio.
            if (player != null)
            {
                player.close();
            }//if
        }//if
    }//method

    /**
     * Called when a transition effect begins at resume state.
     */

    protected final void onResume()
    {
        // Clear status string.
        Theme.setStatus (null);

        // If the results were already shown, just return.
        if (failed)
        {
            // The first resume marks the test as failed and shows help text; a resume after that
            // leaves the screen.
            if (resumeOnExit)
            {
                // Return to the menu screen.
                AppContext.getInstance().showHome();
            }
            else
            {
                // Return to the screen that started this test.
                parent.show();
            }//else
            //
            return;
        }//if

        // The music cannot be heard. Set "failed" flag.
        failed = true;

        // Delete old contents.
        clearItems();

        // Set title string.
        setTitle ("Audio not working");

        // Set "Ok"
        setLabels (null, "Ok");

        final String info = "1) Please check that the phone is not in \"SILENT MODE\".\n2) Profile settings should have \"Application Audio\" or \"Warning Tones\" set to \"ON\".\n3) Media Player on your phone should have volume at maximum.\n4) Please use \"Contact Us\" from Help to reach out to us.";
        addItem (new TextItem (info));

        // Close the player.
        if (player != null)
        {
            // The tone stops as soon as the help text is shown.
            player.close();
        }//if
    }


    public final void onHide()
    {
        if (player != null)
        {
            try
            {
                // The player may already be closed here; the exception that stop then raises is
                // ignored so super.onHide still runs.
                player.stop();
            }//try
            catch (final Exception ignored)
            {
            }//catch
        }//if

        super.onHide();
        //
    }//method

    //
}//class
