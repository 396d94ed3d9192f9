/*
 * Helpers that stand in for the device in the tests. They provide the application, a wait that
 * lets background threads post their results to the main looper, generated PNG images, a default
 * ringtone that ShadowMediaPlayer can play, and a contacts provider. The Contacts provider reads
 * the static phone field, so tests set it before home queries a contact. Provider supplies the
 * write methods as no-ops, so that subclasses only answer queries.
 */
package apps.suitwear.photocallerfullscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What the tests make in place of the device: images to pick, a contacts provider, a default
 * ringtone, and a wait for the app's background work.
 */
public class TestSupport {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Lets AsyncTasks, Volley and image loading threads finish and their results reach the main
     * thread.
     */
    public static void settle() throws InterruptedException {
        // About 0.9 s in all: 30 sleeps of 30 ms, with the main looper idled after each one so
        // that posted results run.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A PNG file of one colour, or whose four quarters have the given colours from top left to
     * bottom right.
     */
    public static Uri image(String name, int width, int height, int... quarters) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The quarter index is (y*2/height)*2 + x*2/width. For 90x160 at x=50, y=100 this
                // gives 1*2 + 1 = 3, the bottom right. With a single colour the index is always 0.
                bitmap.setPixel(x, y, quarters[quarters.length == 1 ? 0 : (y * 2 / height) * 2 + x * 2 / width]);
            }
        }
        // Written to the app's cache directory and returned as a file uri, ready to answer a pick.
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * The default ringtone that the mock call screen plays.
     */
    public static Uri defaultRingtone() {
        Uri tone = Uri.parse("content://media/internal/audio/media/5");
        // The uri is stored as the system ringtone, so RingtoneManager resolves it as the default.
        Settings.System.putString(app().getContentResolver(), Settings.System.RINGTONE, tone.toString());
        // MediaInfo gives a duration of 3000 ms and no preparation delay; without it the shadow
        // player could not prepare this source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), tone), new ShadowMediaPlayer.MediaInfo(3000, 0));
        return RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_RINGTONE);
    }

    public static void registerContacts() {
        // Binds the Contacts class under the contacts authority, so that queries for any contacts
        // uri reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /**
     * One contact, id 7, named Alice, with the mobile number in phone and a green photo.
     */
    public static class Contacts extends Provider {
        /**
         * Shared by all tests; the lookup and phone branches read it on every query.
         */
        public static String phone = "+91 (123) 456-7890";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            if (path.startsWith("/phone_lookup")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name"});
                // Matches when the contact's digits end with the digits of the looked-up number.
                // For example, 911234567890 ends with 1234567890.
                if (phone.replaceAll("[^0-9]", "").endsWith(uri.getLastPathSegment().replaceAll("[^0-9]", ""))) {
                    cursor.addRow(new Object[]{7L, "Alice"});
                }
                return cursor;
            }
            // The photo is a 40x40 single-colour PNG returned in the data15 column.
            if (path.equals("/contacts/7/photo")) {
                Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
                photo.eraseColor(0xff00ff00);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
                MatrixCursor cursor = new MatrixCursor(new String[]{"data15"});
                cursor.addRow(new Object[]{out.toByteArray()});
                return cursor;
            }
            if (path.startsWith("/data/phones")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"data1"});
                // Returns a number only for contact 7, and no row when phone is null, which the
                // number tests rely on.
                if ("7".equals(args[0]) && phone != null) {
                    cursor.addRow(new Object[]{phone});
                }
                return cursor;
            }
            // Any other uri gets one row whose _id is its last segment, so contacts/7 yields 7.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }
    }

    /**
     * A provider of the device's that answers queries only.
     */
    public abstract static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded, so it can answer queries.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
