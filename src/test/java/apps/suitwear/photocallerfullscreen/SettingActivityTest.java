/*
 * Opens SettingActivity and checks each of its rows. The call-screen row flips the "cs" flag in
 * the CallerID preferences, and the switch icon follows it. The rate, share and more rows start
 * their intents, and back finishes the screen.
 */
package apps.suitwear.photocallerfullscreen;

import static apps.suitwear.photocallerfullscreen.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J13 settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private SettingActivity settings;

    @Test
    public void callScreenSwitchFlipsCsAndTheLinksSendTheirIntents() {
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // getBoolean defaults to true here, so a key that is not stored yet reads as on, matching
        // the initial icon.
        assertSwitch(true, R.drawable.toggle1_on);
        settings.findViewById(R.id.call_lay).performClick();
        assertSwitch(false, R.drawable.toggle1_off);
        settings.findViewById(R.id.call_lay).performClick();
        assertSwitch(true, R.drawable.toggle1_on);

        // The rate link and the share text use the same store page for this package.
        String page = "details?id=" + app().getPackageName();
        assertEquals("market://" + page, click(R.id.rate_lay).getDataString());
        // Share is started as a wrapper that holds the ACTION_SEND intent in EXTRA_INTENT.
        Intent share = click(R.id.share_lay).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/" + page, share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(click(R.id.lay_more).getDataString().startsWith("https://play.google.com/store/apps/developer?id="));

        settings.findViewById(R.id.img_back).performClick();
        assertTrue(settings.isFinishing());
    }

    /**
     * Checks the stored flag and also the resource id that the switch's drawable was created from.
     */
    private void assertSwitch(boolean on, int drawable) {
        assertEquals(on, app().getSharedPreferences("CallerID", 0).getBoolean("cs", true));
        assertEquals(drawable, shadowOf(((ImageView) settings.findViewById(R.id.call_switch)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Clicks a row and returns the activity it started, or null if it started none.
     */
    private Intent click(int row) {
        settings.findViewById(row).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }
}
