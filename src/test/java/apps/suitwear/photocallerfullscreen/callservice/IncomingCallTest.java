/*
 * Drives the incoming-call flow under Robolectric. A PHONE_STATE broadcast reaches the app's
 * receiver, and the DisplayCall_Service it starts is then built from the intent it received.
 * Assertions read the service's views, the static CallData, system settings and the shadow window
 * manager. The @Before step sets up shared state: a ringing call from NUMBER, an open
 * CallerDatabaseHelper and a red general background in the "CallerID" preferences. Robolectric's
 * started and stopped queues lose one entry per read, so the helpers check exactly what each step
 * fired.
 */
package apps.suitwear.photocallerfullscreen.callservice;

import static apps.suitwear.photocallerfullscreen.TestSupport.app;
import static apps.suitwear.photocallerfullscreen.TestSupport.image;
import static apps.suitwear.photocallerfullscreen.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import apps.suitwear.photocallerfullscreen.MainActivity;
import apps.suitwear.photocallerfullscreen.TestSupport;
import apps.suitwear.photocallerfullscreen.data.CallData;
import apps.suitwear.photocallerfullscreen.database.CallerDatabaseHelper;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * J14 incoming call screen, J15 answer, reject and call end, J16 block list and J17 keep-alive.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IncomingCallTest {

    /**
     * The caller in international form; the screen and block rows below hold only its last ten
     * digits, and the tests expect the app to match them to this number.
     */
    private static final String NUMBER = "+911234567890";

    private CallerDatabaseHelper database;

    @Before
    public void ringing() throws Exception {
        TestSupport.registerContacts();
        // Same digits as NUMBER with spaces, brackets and a dash, so finding "Alice" depends on
        // the lookup comparing digits, not text.
        TestSupport.Contacts.phone = "+91 (123) 456-7890";
        // The shadow reports a ringing call from NUMBER until a test moves it to idle.
        shadowOf((TelephonyManager) app().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        database = new CallerDatabaseHelper(app());
        database.prepareDatabase();
        database.openDatabase();
        // The general background is a red 90 by 160 image; numbers without their own image use
        // this path.
        app().getSharedPreferences("CallerID", 0).edit()
                .putString("image_url", image("general.png", 90, 160, Color.RED).getPath()).commit();
    }

    @Test
    public void ringingCallShowsTheContactsNamePhotoAndOwnImage() throws Exception {
        // The number's own image is blue, so a blue centre on screen proves it was chosen over the
        // red general one.
        String own = image("own.png", 90, 160, Color.BLUE).getPath();
        database.insertScreen("1234567890", "100", own);
        DisplayCall_Service overlay = ring(NUMBER).create().get();
        settle();

        // The overlay view is in the window manager and the service has not stopped itself for
        // this unblocked call.
        assertTrue(overlays().contains(overlay.callView));
        assertNull(shadowOf(app()).getNextStoppedService());
        assertEquals(NUMBER, overlay.numberView.getText().toString());
        assertEquals("Alice", overlay.nameView.getText().toString());
        Bitmap photo = ((BitmapDrawable) overlay.personImage.getDrawable()).getBitmap();
        // The inside keeps the registered contact's green but the corner pixel is transparent, so
        // the photo is masked rather than drawn square.
        assertEquals(Color.GREEN, photo.getPixel(20, 20));
        assertEquals(Color.TRANSPARENT, photo.getPixel(0, 0));
        // The receiver fills CallData before the service starts, as the next test shows without
        // creating the service.
        assertEquals(own, CallData.backgroundPath);
        Bitmap shown = ((BitmapDrawable) overlay.backgroundView.getDrawable()).getBitmap();
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    /**
     * A number with no image of its own gets the general one; with "cs" off nothing starts.
     */
    @Test
    public void receiverFallsBackToTheGeneralImageAndObeysTheCallScreenSwitch() throws Exception {
        // No service is created here; ring() still finds the overlay started because "cs" is
        // unset.
        ring("5550001111");
        assertNull(CallData.contactName);
        assertEquals(app().getSharedPreferences("CallerID", 0).getString("image_url", null), CallData.backgroundPath);

        app().getSharedPreferences("CallerID", 0).edit().putBoolean("cs", false).commit();
        broadcast(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void answerSendsTheHeadsetKeyToTelecomAndCloses() throws Exception {
        // A thread-safe list, as binder calls may record keys off the test thread while the loop
        // below reads its size.
        final List<KeyEvent> keys = new CopyOnWriteArrayList<>();
        final Binder binder = new Binder();
        // The proxy implements the session binder. It records the KeyEvent that sendMediaButton
        // receives at argument index 1 and returns one fixed Binder from asBinder. It also gives
        // identity-based hashCode and equals, so the token built from it can be compared and
        // hashed.
        ISessionController session = (ISessionController) Proxy.newProxyInstance(ISessionController.class.getClassLoader(),
                new Class<?>[]{ISessionController.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "sendMediaButton":
                            return keys.add((KeyEvent) args[1]);
                        case "asBinder":
                            return binder;
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        default:
                            return null;
                    }
                });
        MediaController telecom = new MediaController(app(), new MediaSession.Token(0, session));
        shadowOf(telecom).setPackageName("com.android.server.telecom");
        shadowOf((MediaSessionManager) app().getSystemService(MediaSessionManager.class)).addController(telecom);
        ring(NUMBER).create().get().answerButton.performClick();
        // Polls up to 100 times with 20 ms sleeps, about 2 seconds, idling the main looper each
        // round, and stops once both keys arrive.
        for (int i = 0; i < 100 && keys.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Answering is one headset-hook press: a down event, then an up event.
        assertEquals(2, keys.size());
        assertEquals(KeyEvent.ACTION_DOWN, keys.get(0).getAction());
        assertEquals(KeyEvent.ACTION_UP, keys.get(1).getAction());
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, keys.get(1).getKeyCode());
        assertStopped();
    }

    /**
     * Once the overlay is gone, a later idle call state no longer reaches its reject button.
     */
    @Test
    public void rejectClosesTheOverlayAndItsEndStopsListeningToTheCallState() {
        ServiceController<DisplayCall_Service> overlay = ring(NUMBER).create();
        overlay.get().rejectButton.performClick();
        assertStopped();
        // After destroy, moving the call to idle causes no further stop, so the call-state
        // listener ended with the service.
        overlay.destroy();
        shadowOf((TelephonyManager) app().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStoppedService());
    }

    @Test
    public void callGoingIdleClosesTheOverlayAndPutsBackTheBrightness() {
        // Starting at 80 separates the forced maximum, 255 while the overlay shows, from the value
        // put back afterwards.
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 80);
        ServiceController<DisplayCall_Service> overlay = ring(NUMBER).create();
        assertEquals(255, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));

        shadowOf((TelephonyManager) app().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertStopped();
        // The idle broadcast, with no number, stops the service a second time; each assertStopped
        // consumes one queue entry, so two stops are counted.
        broadcast(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertStopped();
        assertEquals(80, Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        overlay.destroy();
        // Destroying the service removes its view and clears the static isShowing flag.
        assertTrue(overlays().isEmpty());
        assertFalse(DisplayCall_Service.isShowing);
    }

    @Test
    public void blockedNumberIsRejectedAtOnce() {
        // Block rows also hold the bare ten digits, yet stop the call from the international
        // NUMBER during create, with no button pressed.
        database.getWritableDatabase().execSQL("INSERT INTO block_list (number) VALUES (?)", new Object[]{"1234567890"});
        ring(NUMBER).create();
        assertStopped();
    }

    @Test
    public void keepAliveStartsTheCallStarterEveryTwelveSecondsWhileHomeIsAway() {
        // While isActive is false, each start command and each timer tick launches exactly one
        // StartCall_Service activity.
        MainActivity.isActive = false;
        ServiceController<Always_On_Service> keepAlive = Robolectric.buildService(Always_On_Service.class).create().startCommand(0, 1);
        assertStartsCallStarter();
        // A second command launches once more, yet each later tick still gives one launch, so
        // repeating the command adds no second timer.
        keepAlive.startCommand(0, 2);
        assertStartsCallStarter();
        for (int tick = 0; tick < 2; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
            assertStartsCallStarter();
        }
        MainActivity.isActive = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Removing the task restarts the keep-alive service; StartCall_Service is an activity that
        // finishes as soon as it is created.
        keepAlive.get().onTaskRemoved(new Intent());
        assertEquals(Always_On_Service.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(StartCall_Service.class).create().get().isFinishing());

        // After destroy, no tick launches anything even with the flag false again, so destroy
        // cancels the timer.
        keepAlive.destroy();
        MainActivity.isActive = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * Requires exactly one queued launch, with only FLAG_ACTIVITY_NEW_TASK set, which a start from
     * a non-activity context needs.
     */
    private static void assertStartsCallStarter() {
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(StartCall_Service.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * The PHONE_STATE broadcast of a ringing call; gives the overlay service that it starts.
     */
    private static ServiceController<DisplayCall_Service> ring(String number) {
        broadcast(TelephonyManager.EXTRA_STATE_RINGING, number);
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(DisplayCall_Service.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(DisplayCall_Service.class, started);
    }

    /**
     * The number may be null, as for idle; idling the looper delivers the broadcast before
     * returning.
     */
    private static void broadcast(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertStopped() {
        assertEquals(DisplayCall_Service.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * The views currently added through the WindowManager, read from its Robolectric shadow.
     */
    private static List<?> overlays() {
        WindowManager windows = (WindowManager) app().getSystemService(WindowManager.class);
        return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
    }
}
