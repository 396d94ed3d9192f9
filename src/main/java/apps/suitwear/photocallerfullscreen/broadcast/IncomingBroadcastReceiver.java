/*
 * Reacts to phone state broadcasts. On ringing, it records the caller's number, looks the number
 * up in the contacts for a name and photo, and picks a background image from the caller database
 * or the saved default. It then starts DisplayCall_Service. The start intent carries no extras, so
 * everything the service gets is left in CallData's static fields, and those fields are filled
 * before startService. On idle, it stops that service and writes CallData.savedBrightness back
 * into the system brightness setting.
 */
package apps.suitwear.photocallerfullscreen.broadcast;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import apps.suitwear.photocallerfullscreen.callservice.DisplayCall_Service;
import apps.suitwear.photocallerfullscreen.data.CallData;
import apps.suitwear.photocallerfullscreen.database.CallerDatabaseHelper;

import java.io.IOException;
import java.io.InputStream;

/**
 * On a ringing call, fills CallData and starts the full screen overlay, when the "cs" switch is
 * on. When the call goes idle, the overlay stops and the screen brightness is put back.
 */
public class IncomingBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

        // A ringing broadcast whose number extra is absent is ignored entirely. Any state other
        // than ringing or idle, such as off-hook, falls through with no action.
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) && number != null) {
            SharedPreferences prefs = context.getSharedPreferences("CallerID", Context.MODE_PRIVATE);
            // The switch defaults to on, so a preferences file that never stored "cs" still starts
            // the service.
            if (!prefs.getBoolean("cs", true)) {
                return;
            }
            CallData.contactNumber = number;
            loadContact(context, number);
            String image = findScreenImage(context, number);
            // A screen saved for this number wins over the general image_url preference. With
            // neither, the path is the empty string, not null.
            CallData.backgroundPath = image != null ? image : prefs.getString("image_url", "");
            context.startService(new Intent(context, DisplayCall_Service.class));
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            context.stopService(new Intent(context, DisplayCall_Service.class));
            try {
                // Writing system settings can throw, for instance when the app may not change
                // them. The exception is swallowed, so the service stop above still stands.
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                        CallData.savedBrightness);
            } catch (Exception e) {
                e.toString();
            }
        }
    }

    /**
     * Name and photo of the contact that holds the number; both null for a number it doesn't know.
     */
    void loadContact(Context context, String number) {
        // Cleared first so that a caller missing from the contacts never shows the previous
        // caller's name or photo.
        CallData.contactName = null;
        CallData.contactPhoto = null;
        ContentResolver resolver = context.getContentResolver();
        // Encoding keeps characters such as + or # in the number from breaking the lookup path.
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = null;
        try {
            cursor = resolver.query(lookupUri, new String[]{ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            // Only the first match is used when several contacts share the number. Index 0 is _ID
            // and index 1 is DISPLAY_NAME, per the projection above.
            if (cursor != null && cursor.moveToFirst()) {
                CallData.contactName = cursor.getString(1);
                Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0));
                // The stream is null when the contact has no photo, which leaves contactPhoto
                // null.
                InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri);
                if (photo != null) {
                    CallData.contactPhoto = BitmapFactory.decodeStream(photo);
                    photo.close();
                }
            }
        } catch (IOException | RuntimeException e) {
            e.toString();
        } finally {
            // The cursor is closed on every path, including lookups that threw.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The image that MainActivity.saveContactImage saved for the number's last ten digits, or null.
     */
    String findScreenImage(Context context, String number) {
        // Only the last ten characters are compared, so a country prefix drops off: "+15551234567"
        // (12 characters) gives the key "5551234567". A number of ten or fewer characters is used
        // whole.
        String key = number.length() > 10 ? number.substring(number.length() - 10) : number;
        CallerDatabaseHelper database = new CallerDatabaseHelper(context);
        try {
            // prepareDatabase creates the file and tables on first use and turns a SQLException
            // into the IOException caught below. openDatabase must come before getSetScreens,
            // which uses the handle it stores.
            database.prepareDatabase();
            database.openDatabase();
            Cursor cursor = database.getSetScreens();
            try {
                // Scans every screen row and returns the image (column 3) of the first row whose
                // number (column 1) equals the key. Stored numbers are compared exactly, so they
                // match only if they were saved in the same ten-character form.
                while (cursor.moveToNext()) {
                    if (key.equals(cursor.getString(1))) {
                        return cursor.getString(3);
                    }
                }
            } finally {
                // The inner finally closes the cursor even on the early return. The outer finally
                // closes the helper after that.
                cursor.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
        return null;
    }
}
