package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.AppRun.*;

import org.junit.Test;

/** A blocked version must upgrade: the dialog's Exit leaves the app, no channel is loaded. */
public class BlockedVersionTest {

    @Test
    public void aBlockedVersionRequiresTheUpgrade() throws Exception {
        AppRun.start(true, "blockedvers=0.9.0 1.0.0");
        waitFor("the demand", () -> "Upgrade app".equals(screen().getTitle()));
        keys(RIGHT_SOFT);
        waitFor("the goodbye", () -> screen() instanceof ExitScreen);
        assertTrue(!serverLog().contains("/api/mobiapp/channel/"));
    }
}
