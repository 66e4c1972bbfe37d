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
    private BaseScreen controller;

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
     * @param controller the screen to return to
     * @param resumeOnExit if you want to return to the menu on exiting this screen
     */
    public AudioTestScreen (final BaseScreen controller, final boolean resumeOnExit)
    {
        // The screen shows itself and starts playback from the constructor, so the question is
        // visible before the tone begins.
        super();

        //
        this.controller = controller;
        this.resumeOnExit = resumeOnExit;
        final AudioTestScreen controller_ = (AudioTestScreen) this;
        //
        controller_.clearItems();
        controller_.failed = false;

        // Add dialog buttons.
        controller_.setLabels ("Yes", "No");

        // Show dialog title.
        controller_.setTitle ("Audio Test");

        // Show status label
        Theme.showStatus ("Playing...");

        // Show body text.
        controller_.addItem (new TextItem ("\nCan you hear the music?\n", Graphics.HCENTER));

        // Add logo image.
        controller_.addItem (new ImageItem (ImageLoader.loadSizedImage ("/logo.png", true), Graphics.HCENTER));

        // Request repaint.
        controller_.requestRepaint();
        controller_.show();

        // Play the test tone.
        new Thread (controller_).start();
    }//method

    /**
     * Constructor.
     *
     * @param controller the screen to return to
     */
    public AudioTestScreen (final BaseScreen controller)
    {
        this (controller, false);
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
                controller.show();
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
        Theme.showStatus ((String) null);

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
                controller.show();
            }//else
            //
            return;
        }//if

        // The music cannot be heard. Set "failed" flag.
        final AudioTestScreen controller = (AudioTestScreen) this;
        //
        controller.failed = true;

        // Delete old contents.
        controller.clearItems();

        // Set title string.
        controller.setTitle ("Audio not working");

        // Set "Ok"
        controller.setLabels (null, "Ok");

        final String info = "1) Please check that the phone is not in \"SILENT MODE\".\n2) Profile settings should have \"Application Audio\" or \"Warning Tones\" set to \"ON\".\n3) Media Player on your phone should have volume at maximum.\n4) Please use \"Contact Us\" from Help to reach out to us.";
        controller.addItem (new TextItem (info));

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
