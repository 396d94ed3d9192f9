/*
 * Runs each screen in Robolectric and checks that every ad container stays empty while navigation
 * still works. The splash screen must hand over to StartingActivity within five seconds of
 * main-looper time. The exit dialog, home and settings screens must have empty ad containers. Back
 * must finish the settings, music and crop screens.
 */
package apps.suitwear.photocallerfullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J18: the ad stand-ins serve nothing, the ad places stay empty and the screens go on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void everyScreenWorksWithoutAnAd() {
        SplassActivity splash = Robolectric.buildActivity(SplassActivity.class).setup().get();
        // Advances the paused main looper by five seconds, so a delayed start posted by the splash
        // screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(StartingActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        StartingActivity starting = Robolectric.buildActivity(StartingActivity.class).setup().get();
        starting.onBackPressed();
        // Back on the starting screen shows a dialog, so its ad container is looked up in the
        // latest dialog.
        assertEmpty(ShadowDialog.getLatestDialog().findViewById(R.id.native_diologmainactivity));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEmpty(home.findViewById(R.id.fl_adplaceholder));
        assertEmpty(home.findViewById(R.id.adView));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEmpty(settings.findViewById(R.id.linlay_native_ad_container));

        for (Activity screen : new Activity[]{settings, Robolectric.buildActivity(MusicActivity.class).setup().get(),
                Robolectric.buildActivity(CropActivity.class).setup().get()}) {
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
        }
    }

    private static void assertEmpty(Object adPlace) {
        // The cast makes a missing view fail with a NullPointerException and a non-group view with
        // a ClassCastException, both counted as test errors.
        assertEquals(0, ((ViewGroup) adPlace).getChildCount());
    }
}
