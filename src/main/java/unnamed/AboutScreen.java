package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Displays an About screen.
 */
public final class AboutScreen extends ItemListScreen
{
    //	Private data...

    /**
     * A MIDlet reference required in this screen.
     */
    private MIDlet midlet;

    /**
     * The screen that we return to when the Back button is pressed.
     */
    private BaseScreen parent;

    /**
     * An application logo.
     */
    private ImageItem logoItem;

    /**
     * A version text item.
     */
    private TextItem infoText;

    /**
     * A website text item.
     */
    private TextItem websiteText;

    private TextItem hintText;
    /**
     * a powered by text item.
     */
    private TextItem poweredByText;

    /**
     * Logo height.
     */
    private int logoHeight;

    //	Protected implementation ...

    /**
     * Constructor.
     *
     * @param parent the screen to return to
     * @param midlet the midlet to which this screen belongs to
     */
    public AboutScreen (final BaseScreen parent, final MIDlet midlet)
    {
        final String buildVersion;
        final String buildNumber;
        int totalHeight;
        int flexibleSpace;
        //
        this.parent = parent;
        this.midlet = midlet;
        setTitle ("About");
        //
        {
            Image logo = null;
            try
            {
                // The sized logo is tried first, and the app icon is used when it is absent. An
                // IOException from both leaves logoItem null and logoHeight 0, so the logo and its
                // spacer are skipped below.
                try
                {
                    logo = Image.createImage ("/128x160/logo.png");
                }
                catch (final IOException absent)
                {
                    logo = Image.createImage ("/appicon.png");
                }//catch
                this.logoItem = new ImageItem (logo, Graphics.HCENTER);
            }
            catch (final IOException ioe)
            {
                ioe.printStackTrace();
            }//catch

            //	Remember the logo height.
            if (null != this.logoItem)
            {
                this.logoHeight = logo.getHeight();
            }//if
        }
       //	Set menu labels
        setLabels (null, "Back");
        //
        {
            final Theme theme = Theme.current();
            buildVersion = midlet.getAppProperty ("Jigsee-Build-Version");
            // Keeps only the text after the last dot, so "1.2.345" gives "345"; with no dot the
            // whole string is kept. The descriptor must define this property, or this line throws.
            buildNumber = buildVersion.substring (buildVersion.lastIndexOf ('.') + 1);
            this.infoText = new TextItem ("Vista TV\n" + "V " + midlet.getAppProperty ("MIDlet-Version") + " " + "(Beta)" + " \nBuild - " + buildNumber);
            this.infoText.setAlign (Graphics.HCENTER);
           
            // Heights of all text items at the content width are summed, then the logo height is
            // added, to find the free vertical space.
            totalHeight = this.infoText.measure (theme, getContentWidth(), theme.getViewport().getHeight())[1];

            this.hintText = new TextItem ("");
            this.hintText.setAlign (Graphics.HCENTER);
           
            totalHeight += this.hintText.measure (theme, getContentWidth(), theme.getViewport().getHeight())[1];
            
            this.poweredByText = new TextItem ("Powered by Brightcast");
            this.poweredByText.setAlign (Graphics.HCENTER);
           
            totalHeight += this.poweredByText.measure (theme, getContentWidth(), theme.getViewport().getHeight())[1];

            this.websiteText = new TextItem ("(www.brightcast.example)");
            this.websiteText.setAlign (Graphics.HCENTER);
          

            totalHeight += this.websiteText.measure (theme, getContentWidth(), theme.getViewport().getHeight())[1];

            totalHeight += this.logoHeight;

            //
            flexibleSpace = getContentHeight() - totalHeight;
            // The free space is split into ninths, e.g. (300 - 120) / 9 = 20, but never more than
            // half the viewport height; the check below then forces 1 on other screen sizes.
            flexibleSpace /= 9;

            if (flexibleSpace > theme.getViewport().getHeight() / 2)
            {
                flexibleSpace = theme.getViewport().getHeight() / 2;
            }//if

            // Use small spacing unless the screen is 240x320.
            if (! ImageLoader.getScreenSize().equalsIgnoreCase ("240x320"))
            {
                //	Small flexible space.
                flexibleSpace = 1;
            }//if

        }

        //	Add items.
        if (null != this.infoText)
        {
            // Spacer order is half, full and half gaps, then a larger gap before the powered-by
            // line.
            this.addItem (new Spacer (flexibleSpace / 2));
            this.addItem (this.infoText);
        }//if

        if (null != this.logoItem)
        {
            this.addItem (new Spacer (flexibleSpace));
            this.addItem (this.logoItem);
        }//if

        if (null != this.hintText)
        {
            this.addItem (new Spacer (flexibleSpace / 2));
            this.addItem (this.hintText);
           
        }//if

        if (null != this.poweredByText)
        {
            if (! ImageLoader.getScreenSize().equalsIgnoreCase ("240x320"))
            {
                // On other screen sizes flexibleSpace is 1, so this gap is 4 pixels; on 240x320 it
                // is twice flexibleSpace.
                addItem (new Spacer (flexibleSpace << 2));
            }
            else
            {
                addItem (new Spacer (flexibleSpace << 1));
            }//else
            
            addItem (this.poweredByText);
        }//if

        if (null != this.websiteText)
        {
            this.addItem (this.websiteText);
        }//if
    }//method

    /**
     * Handle resume transition.
     */

    protected final void onResume()
    {
        // Resuming this screen means leaving it, so control goes straight back to the screen given
        // to the constructor.
        this.parent.show();
    }//method
}//class
