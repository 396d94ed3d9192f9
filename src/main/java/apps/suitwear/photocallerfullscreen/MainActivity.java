/*
 * The app's main screen asks for runtime permissions, starts Always_On_Service when its flag says
 * it is not running, opens the caller database, and sends the user to the notification-listener
 * and overlay settings when those are missing. It also loads a banner ad and a native ad and wires
 * six image buttons. The picture flows are chained through onActivityResult by request code. A
 * gallery pick goes to CropActivity and then to PreviewActivity. A contact pick goes to an image
 * pick, then a crop, then saveContactImage. The steps hand data to each other through the static
 * CallData fields and the contactNumber and isNewNumber fields.
 */
package apps.suitwear.photocallerfullscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import apps.suitwear.photocallerfullscreen.broadcast.IncomingBroadcastReceiver;
import apps.suitwear.photocallerfullscreen.callservice.Always_On_Service;
import apps.suitwear.photocallerfullscreen.data.CallData;
import apps.suitwear.photocallerfullscreen.database.CallerDatabaseHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MainActivity extends Activity {

    /**
     * Holds the URI returned by the contact picker; loadContactNumber reads it.
     */
    Uri contactUri;
    /**
     * Filled by the first query in loadContactNumber and used as the selection argument of the
     * second query. If that first cursor is empty, it keeps whatever value it held before.
     */
    String contactId;
    String phoneNumber;
    /**
     * Mobile number of the picked contact, or null when the contact has none. onActivityResult
     * cuts it to exactly ten characters before the image pick, and saveContactImage stores it
     * under that form.
     */
    String contactNumber;
    String imageUrl;

    /**
     * Set to true in onCreate and false in onBackPressed. Being public static, it can be read
     * without an instance of the activity.
     */
    public static boolean isActive;
    /**
     * True when the modify button starts the gallery flow and false when the contact button starts
     * the contact flow.
     */
    public static boolean pickingImage;

    /**
     * All seven request codes differ, and onActivityResult tells the flows apart only by them, so
     * any new code must not repeat an existing one.
     */
    int cameraRequest = 5555;
    int contactImageRequest = 2222;
    int cropRequest = 3333;
    int cropContactRequest = 4444;
    int contactPickRequest = 222;
    int galleryRequest = 1111;
    public static int overlayRequestCode=5469;

    /**
     * Reused by each loadSavedNumbers call, which closes it after copying the rows.
     */
    Cursor cursor = null;
    CallerDatabaseHelper database;
    /**
     * Next write position in phoneNumbers while loadSavedNumbers walks the cursor.
     */
    int index;

    /**
     * Filled by loadSavedNumbers; null until its first run.
     */
    public static String[] phoneNumbers;
    /**
     * Reset to true before each contact pick and after each update; saveContactImage clears it when
     * the number is already stored.
     */
    boolean isNewNumber = true;

    //Native Ad
    private boolean hasNativeAd;
    /**
     * Shows which of installAd or contentAd holds the most recently loaded native ad. hasNativeAd
     * goes false when a load fails.
     */
    private boolean isAppInstallAd;
    private FrameLayout adContainer;
    private NativeAppInstallAd installAd;
    private NativeContentAd contentAd;
    private AdView bannerAd;

    /**
     * Public static and created in onCreate from the "CallerID" preferences, so it is null until
     * the first onCreate has run.
     */
    public static SharedPreferences.Editor preferencesEditor;
    SharedPreferences prefs;
    AudioManager audioManager;
    Typeface typeface;

    ImageView songButton;
    ImageView settingsButton;
    ImageView modifyButton;
    ImageView contactButton;
    ImageView previewButton;
    ImageView volumeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fullscreen flag is set before setContentView so the first layout pass already runs
        // without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        IncomingBroadcastReceiver broadcastReceiver = new IncomingBroadcastReceiver();

        // On API 23 and above, if even one of the eight permissions is missing, all eight are
        // requested together under request code 10. onRequestPermissionsResult handles that code.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA) !=  PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=  PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CALL_PHONE) !=  PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE) !=  PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_CONTACTS) !=  PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_CONTACTS) !=  PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.RECORD_AUDIO) !=  PackageManager.PERMISSION_GRANTED
                    ) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]
                        {
                                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                android.Manifest.permission.CAMERA,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.CALL_PHONE,
                                android.Manifest.permission.READ_PHONE_STATE,
                                android.Manifest.permission.READ_CONTACTS,
                                android.Manifest.permission.WRITE_CONTACTS,
                                android.Manifest.permission.RECORD_AUDIO
                        }, 10);
            }
        }

        if (android.os.Build.VERSION.SDK_INT >= 18) {
            builder.detectFileUriExposure();
        }

        isActive = true;

        // Checking the service's static flag first means a repeated onCreate does not send a
        // second start request while the service reports itself running.
        if (!Always_On_Service.isRunning) {
            startService(new Intent(getApplicationContext(), Always_On_Service.class));
        }

        database = new CallerDatabaseHelper(this);
        // prepareDatabase runs before openDatabase. An IOException from either call is only
        // printed, and onCreate carries on with the same helper object.
        try {
            database.prepareDatabase();
            database.openDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Each of these checks can launch a system settings screen on top of this activity.
        checkNotificationAccess();
        checkOverlayPermission();

        typeface = Typeface.createFromAsset(getAssets(), "montserrat.regular.ttf");

        prefs = getSharedPreferences("CallerID", Context.MODE_PRIVATE);
        preferencesEditor = prefs.edit();
        imageUrl = prefs.getString("image_url", "");

        adContainer = (FrameLayout) findViewById(R.id.fl_adplaceholder);

        // The banner takes a plain request. Native ads are loaded separately by loadAds into
        // adContainer.
        bannerAd = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        loadAds();

        settingsButton = (ImageView) findViewById(R.id.systemsetting);
        contactButton = (ImageView)findViewById(R.id.img_contact);
        previewButton = (ImageView)findViewById(R.id.img_preview);
        songButton = (ImageView)findViewById(R.id.img_song);
        volumeButton = (ImageView)findViewById(R.id.img_volume);
        modifyButton = (ImageView)findViewById(R.id.img_modify);

        // The modify flow sends a gallery pick back as galleryRequest. onActivityResult then crops
        // it under cropRequest and opens PreviewActivity.
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pickingImage = true;

                Intent imagePickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(imagePickIntent, galleryRequest);
            }
        });

        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent previewThemes = new Intent(getApplicationContext(), PreviewActivity.class);
                startActivity(previewThemes);
            }
        });

        // Starts the contact flow: contact pick, then image pick, then crop, then saveContactImage.
        // isNewNumber is reset so an earlier run cannot leave it false.
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pickingImage = false;
                isNewNumber = true;
                Intent setContactThemes = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(setContactThemes, contactPickRequest);
            }
        });

        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showVolumeDialog();
            }
        });

        songButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent music = new Intent(getApplicationContext(), MusicActivity.class);
                startActivity(music);

            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                Intent settingActivity = new Intent(getApplicationContext(), SettingActivity.class);
                startActivity(settingActivity);
            }

        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String stringPermission = "";
        switch (requestCode) {
            case 10: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                    for (String s : permissions) {
                        stringPermission = stringPermission + "\n" + s;
                    }
                }
                return;
            }
        }
    }

    /**
     * Each asset view is registered with the ad view before any text is set, because the getters
     * that follow return whatever was registered. setNativeAd comes last, after every registered
     * view has been filled. A null star rating hides the bar with INVISIBLE, which keeps its space
     * in the layout.
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView)
    {
        VideoController vc = nativeAppInstallAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline_dialog));
        adView.setMediaView((MediaView) adView.findViewById(R.id.popup_appinstall_image_dialog));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body_dialog));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action_dialog));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon_dialog));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.

        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Binds the content-ad views the same way as the app-install version. A missing logo uses
     * GONE, which removes the logo's space. When the image list is empty, the image view keeps its
     * layout drawable; otherwise only the first image is shown.
     */
    private void populateContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView)
    {
        adView.findViewById(R.id.contentAdsImage_dialog);

        adView.setHeadlineView(adView.findViewById(R.id.contentAdsTitle_dialog));
        adView.setBodyView(adView.findViewById(R.id.contentAdsBody_dialog));
        adView.setImageView(adView.findViewById(R.id.contentAdsImage_dialog));
        adView.setCallToActionView(adView.findViewById(R.id.contentAction_dialog));
        adView.setLogoView(adView.findViewById(R.id.contentAdsLogo_dialog));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());

        ((Button) adView.getCallToActionView()).setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        NativeAd.Image logoImage = nativeContentAd.getLogo();

        if (logoImage == null)
        {
            adView.getLogoView().setVisibility(View.GONE);

        } else
        {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        List<NativeAd.Image> images = nativeContentAd.getImages();

        if (images.size() > 0)
        {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Uses two queries. The picked contact URI gives the contact _ID, and Phone rows with that
     * contact ID and TYPE_MOBILE give the number. Only the first mobile row is used, and
     * contactNumber is set to null when there is none. Both cursors are closed before the method
     * returns.
     */
    private void loadContactNumber()
    {
        Cursor cursor1 = getContentResolver().query(contactUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);

        if (cursor1.moveToFirst())
        {
            contactId = cursor1.getString(cursor1.getColumnIndex(ContactsContract.Contacts._ID));
        }

        cursor1.close();

        // The contact ID is passed as a bound argument, while the TYPE_MOBILE constant is
        // concatenated into the selection as a literal integer.
        Cursor phones = getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER}, Phone.CONTACT_ID + " = ? AND " + Phone.TYPE + " = " + Phone.TYPE_MOBILE, new String[]{contactId}, null);

        if (phones.moveToFirst())
        {
            contactNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
        }else
        {
            contactNumber = null;
        }

        phones.close();
    }

    /**
     * Registers listeners for both native formats. Whichever format arrives replaces everything in
     * adContainer and records the ad and the isAppInstallAd flag. A load failure only clears
     * hasNativeAd and leaves any earlier ad view in place. Video ads start muted.
     */
    private void loadAds()
    {
        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000");
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd)
            {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install_popup_dialog,null);
                populateAppInstallAd(nativeAppInstallAd, adView);

                adContainer.removeAllViews();
                adContainer.addView(adView);

                hasNativeAd = true;
                isAppInstallAd = true;
                installAd = nativeAppInstallAd;
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd)
            {
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.native_content_ads_dialog,null);
                populateContentAd(nativeContentAd, adView);

                adContainer.removeAllViews();
                adContainer.addView(adView);

                hasNativeAd = true;
                isAppInstallAd = false;
                contentAd = nativeContentAd;
            }
        });

        NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).build();
        builder.withNativeAdOptions(nativeAdOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                hasNativeAd = false;
            }

        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Produces fourteen digits in day, month, four-digit year, 24-hour hour, minute and second
     * order, using the default time zone. toUpperCase changes nothing, since the output holds only
     * digits.
     */
    public static String formatDate(long timeStamp)
    {
        // format of the date
        SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyyHHmmss");
        return dateFormat.format(new Date(timeStamp)).toUpperCase();
    }

    /**
     * Builds a dialog with ring and music volume sliders. Each slider's range and start position
     * come from AudioManager, and every change is written straight to its stream with flags 0, so
     * no system volume panel appears.
     */
    void showVolumeDialog()
    {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature has to come before setContentView; otherwise the window refuses the
        // no-title feature.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.volumedialog);

        LinearLayout dialogue = (LinearLayout)dialog.findViewById(R.id.dialogelay);

        // Sizes are scaled from a 1080x1920 reference. On a 720x1280 screen, the width is
        // 720*1018/1080 = 678 and the height is 1280*620/1920 = 413, using integer division.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (getResources().getDisplayMetrics().widthPixels * 1018)/1080,
                (getResources().getDisplayMetrics().heightPixels * 620)/1920
        );
        dialogue.setLayoutParams(params);

        SeekBar ringSeekbar = (SeekBar)dialog.findViewById(R.id.seek_tone);
        SeekBar musicSeekbar = (SeekBar)dialog.findViewById(R.id.seek_song);

        TextView textRing = (TextView)dialog.findViewById(R.id.txttone);
        TextView textSong = (TextView)dialog.findViewById(R.id.txtsong);

        TextView textTitle = (TextView)dialog.findViewById(R.id.title);
        textTitle.setTypeface(typeface);
        textRing.setTypeface(typeface);
        textSong.setTypeface(typeface);

        Bitmap thumbImage = BitmapFactory.decodeResource(getResources(), R.drawable.thumb);

        // Multiplying before dividing keeps integer precision, so the result does not truncate
        // toward zero. The thumb is scaled to a square with its height as the side.
        int thumbSize = (thumbImage.getHeight() * MainActivity.this.getResources().getDisplayMetrics().widthPixels)/1080;
        thumbImage = Bitmap.createScaledBitmap(thumbImage, thumbSize, thumbSize, true);

        ringSeekbar.setThumb(new BitmapDrawable(MainActivity.this.getResources(), thumbImage));
        musicSeekbar.setThumb(new BitmapDrawable(MainActivity.this.getResources(), thumbImage));

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        ringSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
        ringSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_RING));

        musicSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        musicSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        ringSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar arg0, int value, boolean arg2) {
                audioManager.setStreamVolume(AudioManager.STREAM_RING, value, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        musicSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar arg0, int value, boolean arg2) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        dialog.show();
    }

    @SuppressLint("WrongConstant")
    public void checkNotificationAccess()
    {
        try
        {
            // The secure setting holds the enabled listener components as a single string.
            // contains is a substring test on this package name, and a null value counts as not
            // enabled.
            String notificationListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");

            if (notificationListeners == null || !notificationListeners.contains(getPackageName()))
            {
                // Shows a toast and opens the notification-listener settings screen. Any exception
                // in this method is caught and ignored.
                Toast.makeText(getApplicationContext(), getString(R.string.receive_msg), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        } catch (Exception e)
        {

        }
    }

    /**
     * On API 23 and above, opens the overlay permission screen for this package under
     * overlayRequestCode. onActivityResult calls this method again while the permission is still
     * not granted, so the screen reopens until the user allows it.
     */
    public void checkOverlayPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this))
            {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, overlayRequestCode);
            }
        }
    }

    /**
     * Saves CallData.croppedImagePath for contactNumber with the fixed value "100". It inserts when
     * the number is not among the stored numbers and updates otherwise. A null contactNumber makes
     * equals throw, so the Invalid Number toast shows and nothing is written.
     */
    void saveContactImage()
    {
        loadSavedNumbers();
        // The loop has no break, so it compares against every stored number; any match sets
        // isNewNumber to false.
        for (int i = 0; i < phoneNumbers.length; i++)
        {
            try
            {
                if (contactNumber.equals(phoneNumbers[i]))
                {
                    isNewNumber = false;
                }

            } catch (Exception e)
            {
                Toast.makeText(getApplicationContext(), "Invalid Number", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (phoneNumbers.length == 0 || isNewNumber)
        {
            database.insertScreen(contactNumber, "100", CallData.croppedImagePath);
        } else
        {
            database.updateScreen(contactNumber, "100", CallData.croppedImagePath);
            // Reset after an update so the next save starts from the insert case.
            isNewNumber = true;
        }
    }

    /**
     * Replaces phoneNumbers with an array sized to the row count and fills it from column 1 of
     * each row. An empty result gives a zero-length array. Any exception is swallowed, and if
     * getSetScreens itself throws, phoneNumbers keeps its earlier contents.
     */
    void loadSavedNumbers()
    {
        try
        {
            cursor = database.getSetScreens();
            phoneNumbers = new String[cursor.getCount()];
            if (cursor.getCount() > 0)
            {
                index = 0;
                if (cursor.moveToFirst())
                {
                    do
                    {
                        phoneNumber = cursor.getString(1);
                        phoneNumbers[index] = phoneNumber;
                        index++;
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();

        } catch (Exception e)
        {
            e.toString();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The overlay check runs whatever resultCode is, because the branch tests canDrawOverlays
        // directly and does not use the result code.
        if(requestCode == overlayRequestCode)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (!Settings.canDrawOverlays(this))
                {
                    checkOverlayPermission();
                }
            }
        }

        if (resultCode == RESULT_OK)
        {
            if (requestCode == galleryRequest)
            {
                CallData.imageUri = data.getData();
                Intent cropActivity = new Intent(getApplicationContext(), CropActivity.class);
                startActivityForResult(cropActivity, cropRequest);
            }

            if (requestCode == cameraRequest)
            {
                try
                {
                    // Scans the root of external storage for a file named temp.jpg. If no such
                    // file exists, f is still the directory itself, and that directory's URI is
                    // what goes to CropActivity.
                    File f = new File(Environment.getExternalStorageDirectory().toString());

                    for (File temp : f.listFiles())
                    {
                        if (temp.getName().equals("temp.jpg"))
                        {
                            f = temp;
                            break;
                        }
                    }
                    CallData.imageUri = Uri.fromFile(f);
                    Intent cropActivity = new Intent(getApplicationContext(), CropActivity.class);
                    startActivityForResult(cropActivity, cropRequest);

                } catch (Exception e)
                {
                    e.toString();
                }
            }

            if(requestCode == cropRequest)
            {
                Intent showPreview = new Intent(getApplicationContext(), PreviewActivity.class);
                startActivity(showPreview);
            }

            // Reached only after the contact flow's crop, which sets CallData.croppedImagePath for
            // saveContactImage to store.
            if (requestCode == cropContactRequest)
            {
                saveContactImage();
            }
        }

        // This branch and the contactImageRequest branch below check resultCode themselves, so a
        // cancelled pick does nothing.
        if (requestCode == contactPickRequest)
        {
            if (resultCode == RESULT_OK)
            {
                contactUri = data.getData();
                loadContactNumber();

                if (contactNumber != null)
                {
                    //fix structure of phone number
                    contactNumber = contactNumber.replace(" ", "");
                    contactNumber = contactNumber.replace("-", "");
                    contactNumber = contactNumber.replace("(", "");
                    contactNumber = contactNumber.replace(")", "");

                    if (contactNumber.length() == 10)
                    {
                        Intent imagePickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(imagePickIntent, contactImageRequest);

                    } else if (contactNumber.length() <= 10)
                    {
                        Toast.makeText(this, "Invalid Number", Toast.LENGTH_SHORT).show();

                    } else
                    {
                        // Keeps the last ten characters. For example, "+1 555-123-4567" becomes
                        // "+15551234567", which has twelve characters, and the cut drops "+1" to
                        // leave "5551234567".
                        contactNumber = contactNumber.substring(contactNumber.length() - 10);

                        Intent imagePickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(imagePickIntent, contactImageRequest);
                    }

                } else
                {
                    Toast.makeText(this, "Invalid Number", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // The contact image is cropped under cropContactRequest, not cropRequest, so the result
        // goes to saveContactImage and not to PreviewActivity.
        if (requestCode == contactImageRequest)
        {
            if (resultCode == RESULT_OK)
            {
                CallData.imageUri = data.getData();
                Intent cropActivity = new Intent(getApplicationContext(), CropActivity.class);
                startActivityForResult(cropActivity, cropContactRequest);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Clears the flag before the activity finishes.
        isActive = false;
        super.onBackPressed();
    }
}
