/*
 * Drives MainActivity under Robolectric with a fake contacts provider. The tests click its
 * buttons, answer the pick and crop activities it starts for a result, then check the files,
 * preferences, database rows and dialogs that follow. openHome resets the static contact phone and
 * the service flag before each test, because statics outlive a single test. The helpers chain the
 * flow: click gives the intent that was started, answer feeds a uri back and gives the next intent
 * started for a result, and cropAndSave runs CropActivity on that intent and returns its result.
 * clearStarts empties the recorded starts so that later checks see only new ones.
 */
package apps.suitwear.photocallerfullscreen;

import static apps.suitwear.photocallerfullscreen.TestSupport.app;
import static apps.suitwear.photocallerfullscreen.TestSupport.image;
import static apps.suitwear.photocallerfullscreen.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.SeekBar;

import apps.suitwear.photocallerfullscreen.callservice.Always_On_Service;
import apps.suitwear.photocallerfullscreen.data.CallData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen and its flows: J5 home, J6 general caller image, J7 contact caller image and
 * J10 volume, with the contact number's and saveContactImage's rules.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Picked-contact uri; its id 7 is the only id for which TestSupport.Contacts returns a phone
     * number.
     */
    private static final Uri CONTACT = Uri.parse("content://com.android.contacts/contacts/7");

    private MainActivity home;

    @Before
    public void openHome() {
        // The provider must be registered before the activity is built, so that every contact
        // query made by home reaches it.
        TestSupport.registerContacts();
        // Reset because some tests change this shared static value.
        TestSupport.Contacts.phone = "+91 (123) 456-7890";
        // Cleared so that a value left in this static by earlier code in the same process does not
        // carry over.
        Always_On_Service.isRunning = false;
        // setup() runs the whole launch lifecycle, so the permission request, the settings screens
        // and the service start are already recorded here.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void homeAsksForAccessStartsKeepAliveAndWiresItsButtons() {
        ShadowActivity shadow = shadowOf(home);
        assertEquals(10, shadow.getLastRequestedPermission().requestCode);
        assertEquals(8, shadow.getLastRequestedPermission().requestedPermissions.length);
        // Queries the database once and closes the cursor, so that no cursor is left open.
        home.database.getSetScreens().close();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadow.getNextStartedActivityForResult().intent.getAction());
        // clearStarts returns the actions of the plain starts; the notification listener settings
        // screen must be among them.
        assertTrue(clearStarts().contains("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        assertEquals(Always_On_Service.class.getName(), shadow.getNextStartedService().getComponent().getClassName());

        // click prefers a start made for a result, so these three rows are plain starts while the
        // modify and contact buttons are picks.
        assertEquals(PreviewActivity.class.getName(), click(R.id.img_preview).getComponent().getClassName());
        assertEquals(MusicActivity.class.getName(), click(R.id.img_song).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), click(R.id.systemsetting).getComponent().getClassName());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, click(R.id.img_modify).getData());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, click(R.id.img_contact).getData());
        // The volume button opens a dialog, not an activity.
        click(R.id.img_volume);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void generalImageIsCroppedSavedAndPreviewed() throws Exception {
        // Drops the starts made during setup, so that click sees only its own.
        clearStarts();
        // Answering the image pick with a 180x320 red PNG makes home start CropActivity for a
        // result.
        Intent crop = answer(click(R.id.img_modify), image("red.png", 180, 320, Color.RED));
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        Intent result = cropAndSave(crop);

        // The general image is written as All.jpg in a hidden folder named after the app, under
        // external storage.
        File saved = new File(Environment.getExternalStorageDirectory(), "." + app().getString(R.string.app_name) + "/All.jpg");
        assertTrue(saved.exists());
        SharedPreferences prefs = app().getSharedPreferences("CallerID", 0);
        assertEquals(saved.getAbsolutePath(), prefs.getString("image_url", null));
        assertEquals(100, prefs.getInt("songposition", 0));

        // Returning the crop result to home makes it start PreviewActivity.
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, result);
        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Registers a playable default ringtone, so that the preview's player can prepare it.
        TestSupport.defaultRingtone();
        PreviewActivity screen = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        settle();
        ImageView background = screen.findViewById(R.id.img_back);
        Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // Red is tested with tolerances because the saved file is a JPEG and the colours can shift
        // slightly.
        assertTrue(isRed(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
        Bitmap blurred = ((BitmapDrawable) background.getBackground()).getBitmap();
        // The background holds a reduced, blurred copy; the source is a single colour, so a point
        // near its corner is still red.
        assertTrue(isRed(blurred.getPixel(4, 8)));
    }

    @Test
    public void contactImageIsSavedForTheContactsLastTenDigits() throws Exception {
        clearStarts();
        // A picked contact with a valid number makes home start an image pick next.
        Intent pickImage = answer(click(R.id.img_contact), CONTACT);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pickImage.getData());
        Intent crop = answer(pickImage, image("face.png", 90, 160, Color.BLUE));
        // Clears the starts again before the crop result, so that the last check proves saving a
        // contact image starts nothing.
        clearStarts();
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, cropAndSave(crop));

        assertTrue(new File(CallData.croppedImagePath).getName().startsWith("img_"));
        Cursor rows = home.database.getSetScreens();
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // Column 1 holds the number and column 3 the image path. "+91 (123) 456-7890" has the
        // digits 911234567890, and only the last ten, 1234567890, are kept.
        assertEquals("1234567890", rows.getString(1));
        assertEquals(CallData.croppedImagePath, rows.getString(3));
        assertTrue(clearStarts().isEmpty());
    }

    /**
     * Ten digits pass as they are. "456-7890" has only seven digits and null has none, so both are
     * rejected with a toast and no image pick starts, which makes answer return null.
     */
    @Test
    public void contactNumberOfTenDigitsPassesAndShorterOrMissingIsRejected() {
        TestSupport.Contacts.phone = "(123) 456-7890";
        clearStarts();
        answer(click(R.id.img_contact), CONTACT);
        assertEquals("1234567890", home.contactNumber);

        for (String phone : new String[]{"456-7890", null}) {
            TestSupport.Contacts.phone = phone;
            // Reset so that the latest toast comes from this round.
            ShadowToast.reset();
            clearStarts();
            assertNull(answer(click(R.id.img_contact), CONTACT));
            assertEquals("Invalid Number", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Saving 1234567890 a second time updates its row in place, so the table keeps insertion order
     * with /c.jpg. A null number only shows a toast and adds no row.
     */
    @Test
    public void saveContactImageInsertsNewNumbersAndUpdatesStoredOnes() {
        save("1234567890", "/a.jpg");
        save("5550001111", "/b.jpg");
        save("1234567890", "/c.jpg");
        save("9990001111", "/d.jpg");
        save(null, "/e.jpg");
        assertEquals("Invalid Number", ShadowToast.getTextOfLatestToast());

        Cursor rows = home.database.getSetScreens();
        StringBuilder table = new StringBuilder();
        while (rows.moveToNext()) {
            table.append(rows.getString(1)).append('=').append(rows.getString(3)).append(' ');
        }
        // The trailing space comes from the loop, which appends one after each row.
        assertEquals("1234567890=/c.jpg 5550001111=/b.jpg 9990001111=/d.jpg ", table.toString());
    }

    @Test
    public void volumeBarsShowAndSetTheStreamVolumes() {
        AudioManager audio = (AudioManager) app().getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_RING, 4, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        click(R.id.img_volume);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar ring = dialog.findViewById(R.id.seek_tone);
        SeekBar music = dialog.findViewById(R.id.seek_song);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), ring.getMax());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), music.getMax());
        assertEquals(4, ring.getProgress());
        assertEquals(6, music.getProgress());

        // setProgress from code reports fromUser as false, so this shows that the listener applies
        // the change to the stream anyway.
        ring.setProgress(2);
        music.setProgress(3);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Sets the state that saveContactImage reads, then calls it directly without the pick flow.
     */
    private void save(String number, String image) {
        home.contactNumber = number;
        CallData.croppedImagePath = image;
        home.saveContactImage();
    }

    /**
     * Runs CropActivity on the intent that home started and answers its OK result.
     */
    private Intent cropAndSave(Intent crop) throws Exception {
        // settle lets the crop screen load its image before the OK click.
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        settle();
        cropper.findViewById(R.id.img_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        assertTrue(cropper.isFinishing());
        return shadowOf(cropper).getResultIntent();
    }

    /**
     * Answers a started pick with the uri; gives the activity that home starts for a result next.
     */
    private Intent answer(Intent pick, Uri uri) {
        // getNextStartedActivityForResult gives null when home started nothing for a result, for
        // example after a rejected number.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        return next == null ? null : next.intent;
    }

    private Intent click(int button) {
        home.findViewById(button).performClick();
        // Both queues are read, so the click's intent is taken from each of them.
        ShadowActivity.IntentForResult forResult = shadowOf(home).getNextStartedActivityForResult();
        Intent started = shadowOf(home).getNextStartedActivity();
        return forResult != null ? forResult.intent : started;
    }

    /**
     * The actions of the activities that home has started and that no check has taken yet.
     */
    private List<String> clearStarts() {
        // The empty loop only drains the queue of starts made for a result.
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
        }
        List<String> actions = new ArrayList<>();
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            actions.add(started.getAction());
        }
        // The permission request appears among the started activities and is no navigation of
        // home's, so it is removed; remove drops only its first occurrence.
        actions.remove("android.content.pm.action.REQUEST_PERMISSIONS");
        return actions;
    }

    private static boolean isRed(int pixel) {
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }
}
