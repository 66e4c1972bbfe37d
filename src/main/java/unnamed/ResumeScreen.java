/*
 * Asks whether a video should continue from a saved position or start over, and drives the given
 * Navigator with the choice. onItemSelected tells the two buttons apart by identity, so the Button
 * instances created in the constructor must be the ones added to the list. On resume, playback is
 * finished and the current Navigator's screen is shown, or the home screen when there is none.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ResumeScreen extends ItemListScreen implements SelectionListener
{
    //VARIABLES
    private Navigator playback;
    private ClipInfo video;
    private int resumePoint;
    private Button resumeButton;
    private Button playFromStartButton;


    //CONSTRUCTORS

    public ResumeScreen (final ClipInfo video, final int resumePoint, final Navigator playback )
    {
        super();
        resumeButton = new Button ("Resume");
        playFromStartButton = new Button ("Play from start");
        this.video = video;
        this.resumePoint = resumePoint;
        this.playback = playback;
        setTitle ("Resume Video");
        // Add text lines.
        final TextItem resume;
        resume = new TextItem ("Do you wish to resume?");
        resume.setAlign (Graphics.HCENTER);
        //
        final TextItem titleText;
        titleText = new TextItem( (String) video.get ("title"));
        //
        titleText.setAlign (Graphics.HCENTER);

        final String durs;
        // The label and this value are joined with no space, as "Video Duration:" followed by the
        // formatted text.
        durs = TextFormatter.formatDuration ( (String) video.get ("durs"), true);
        final TextItem durationText;
        //
        durationText = new TextItem ("Video Duration:" + durs);
        //
        durationText.setAlign (Graphics.HCENTER);

        //	Add the items to the screen.
        addItem (resume);

        //	Add the options to the screen.
        addItem (resumeButton);
        addItem (playFromStartButton);

        // Separates the two choices from the title and duration lines below.
        addItem (new Separator());
        //
        addItem (titleText);
        //
        addItem (durationText);
        //
        selectElement (resumeButton);
        //	Add Back button.
        setLabels (null, "Back");
        setCommandListener (this);
        //
    }//constructor

    protected final void onResume()
    {
      // Playback is finished before Navigator.current() is read to pick the next screen.
      playback.finish();
      if (Navigator.current() != null)
      {
          Navigator.current().show();
      }
      else
      {
          AppContext.getInstance().showHome();

      }//else
     //
    }//method
    public final void onItemSelected (final Command select)
    {
        if (select == playFromStartButton)
        {
          // Playback starts from 0 here and from the constructor's resume point for Resume;
          // any other command does nothing.
          playback.playFrom (0);
          playback.start();
          return;
        }
        else if (select == resumeButton)
        {   
           playback.playFrom (resumePoint);
           playback.start();
           return;
        }//if
       //
    }

}//final class
