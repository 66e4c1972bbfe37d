package unnamed;

import static unnamed.AppRun.*;

import org.junit.Test;

/** A config that names a newer version offers the upgrade; "Later" goes on to the home page. */
public class UpgradeTest {

    @Test
    public void aNewerVersionOffersTheUpgradeAndLaterGoesOn() throws Exception {
        AppRun.start(true, "latestver=1.1.0");
        waitFor("the offer", () -> "Upgrade app".equals(screen().getTitle()));
        keys(RIGHT_SOFT);
        waitFor("the home page", () -> screen() instanceof ThumbnailScreen);
    }
}
