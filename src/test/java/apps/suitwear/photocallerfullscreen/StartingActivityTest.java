/*
 * Checks the splash's back handling and the starting screen with no network. With no active
 * network the promo list stays empty and a toast is shown. parseAds fills the grid, and a second
 * parse replaces the entries in the same adapter. Start opens MainActivity, and back raises an
 * exit dialog that either closes itself or finishes the activity.
 */
package apps.suitwear.photocallerfullscreen;

import static apps.suitwear.photocallerfullscreen.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import java.security.Permission;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J1's back, and the starting screen offline: J2's parse and toast, J3 start and J4 exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StartingActivityTest {

    private StartingActivity starting;

    @Before
    public void openOffline() {
        // A null active network makes the activity see no connection during setup.
        shadowOf((ConnectivityManager) app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        starting = Robolectric.buildActivity(StartingActivity.class).setup().get();
    }

    @Test
    public void backOnTheSplashEndsTheApp() {
        SplassActivity splash = Robolectric.buildActivity(SplassActivity.class).setup().get();
        // Holds -1 until checkExit records the status passed to System.exit.
        final int[] exitStatus = {-1};
        SecurityManager previous = System.getSecurityManager();
        // Every permission check passes, including restoring the previous manager. checkExit
        // records the status, then throws so that the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            splash.onBackPressed();
            // Reached only if back returns without calling System.exit.
            fail();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals(0, exitStatus[0]);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineTheListStaysEmptyWithAToast() {
        assertEquals("Please check the internet connectivity", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) starting.findViewById(R.id.recyclergrid_list)).getAdapter().getItemCount());
    }

    @Test
    public void parseAdsFillsTheGridAndAMalformedEntryStopsIt() throws Exception {
        RecyclerView list = starting.findViewById(R.id.recyclergrid_list);
        // org.json accepts unquoted keys and single quotes, so these lenient literals parse.
        starting.parseAds(new JSONArray("[{icon:'a.png',url:'http://one.example/'},{icon:'b.png',url:'http://two.example/'}]"));
        // Idling lets the RecyclerView lay out its rows before one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.Adapter filled = list.getAdapter();
        assertEquals(2, filled.getItemCount());
        list.getChildAt(1).performClick();
        // The entry's URL is started through the application context with only
        // FLAG_ACTIVITY_NEW_TASK set.
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals("http://two.example/", opened.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags());

        // The second entry has no url, so parsing stops after the first entry. The count of 1
        // rather than 3 also shows that the earlier entries are replaced and the same adapter is
        // kept.
        starting.parseAds(new JSONArray("[{icon:'c.png',url:'http://three.example/'},{icon:'d.png'},{icon:'e.png',url:'x'}]"));
        assertSame(filled, list.getAdapter());
        assertEquals(1, filled.getItemCount());
    }

    @Test
    public void startOpensTheHomeScreen() {
        starting.findViewById(R.id.start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(starting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitDialogLeavesFromItsExitRowAndOnlyClosesFromNotNow() {
        // The first dialog is dismissed with Not now and must leave the activity running; a second
        // back raises a fresh dialog, whose Exit row finishes the activity.
        starting.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.LinLayNotNow).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(starting.isFinishing());

        starting.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.LinLayExit).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(starting.isFinishing());
    }
}
