/*
 * Draws a full-screen overlay window for an incoming call from the static CallData fields (number,
 * name, photo, background path) and raises screen brightness. The user can answer or reject from
 * the overlay; the call is rejected at once when its last ten digits equal a block-list entry. All
 * setup happens in onCreate: the database is opened, the call_preview layout is added through
 * WindowManager, the buttons get handlers, a call-state listener is registered and the block list
 * is read. Both buttons finish by stopping the service. onDestroy then closes the database,
 * unregisters the listener and removes the overlay. Setup failures are rethrown as an Error.
 */
package apps.suitwear.photocallerfullscreen.callservice;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.suitwear.photocallerfullscreen.PreviewActivity;
import apps.suitwear.photocallerfullscreen.R;
import apps.suitwear.photocallerfullscreen.data.CallData;
import apps.suitwear.photocallerfullscreen.broadcast.ServiceBroadCast;
import apps.suitwear.photocallerfullscreen.database.CallerDatabaseHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Shows the full screen incoming call overlay and rejects calls from blocked numbers.
 */
public class DisplayCall_Service extends Service {
    /**
     * Static flag set true in onCreate and cleared in onDestroy when the overlay view is removed.
     */
    public static boolean isShowing=false;
    View callView;
    ImageView backgroundView;
    Animation shakeAnimation;
    TextView nameView, numberView;
    ImageView personImage;
    ImageView answerButton, rejectButton;
    CallStateListener callStateListener;
    static Cursor cursor;
    /**
     * Created and opened in onCreate and closed in onDestroy; loadNumbers reads the block list
     * through it.
     */
    static CallerDatabaseHelper contactDb;
    static String currentNumber;
    public DisplayCall_Service() {
    }

    private ImageLoader imageLoader;
    /**
     * Sets up the ImageLoader singleton with memory and disk caching and EXIF-aware decoding; it
     * must run before the displayImage call in onCreate.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .build())
                .build();
        imageLoader.init(config);
    }
    /**
     * Masks the source into a circle: a filled circle is drawn on a transparent ARGB_8888 bitmap,
     * then SRC_IN keeps source pixels only where the circle is. The radius is half the width, so a
     * 200x300 source gives a circle 200 wide centred at (100,150), and the top and bottom 50-pixel
     * strips become transparent.
     */
    public Bitmap makeCircular(Bitmap source) {
        Bitmap output = Bitmap
                .createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Under SRC_IN only this color's alpha matters, so the grey itself never appears in the
        // result.
        final int color = 0xff424242;
        final Paint paint = new Paint();

        final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());

        paint.setAntiAlias(true);
        // Fills the bitmap with fully transparent pixels so everything outside the circle stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(source.getWidth() / 2, source.getHeight() / 2,
                source.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);

        return output;
    }

    // Ends the current call through the hidden ITelephony interface.
    void endCall(){
        // Reflection finds the private getITelephony on the manager's runtime class, then calls
        // endCall on the object it returns. Any failure is only printed, so the reject handler
        // still goes on to stop the service.
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            Class c = Class.forName(tm.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            Object telephonyService = m.invoke(tm);
            c = Class.forName(telephonyService.getClass().getName());
            m = c.getDeclaredMethod("endCall");
            m.invoke(telephonyService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // When the line goes idle, for example because the caller hung up, clicking reject
            // stops the service and takes the overlay down.
            if(state==TelephonyManager.CALL_STATE_IDLE) {
                rejectButton.performClick();
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }
    /**
     * Filled by loadNumbers with column 1 of each block-list row. The array is sized to the row
     * count, so an empty block list gives an empty array and the match loop in onCreate does
     * nothing.
     */
    public static String[] storedNumbers;
    static int rowIndex;
    void loadNumbers(){
        cursor = contactDb.getBlockList();
        storedNumbers = new String[cursor.getCount()];
        if (cursor.getCount() > 0) {
            rowIndex = 0;
            // rowIndex starts at 0 and rises once per row, so it stays within the array sized from
            // getCount.
            if (cursor.moveToFirst()) {
                do {
                    currentNumber = cursor.getString(1);
                    storedNumbers[rowIndex] = currentNumber;
                    rowIndex++;
                } while (cursor.moveToNext());
            }
        }
        // Closed on every path, including when there are no rows.
        cursor.close();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        isShowing=true;
        contactDb = new CallerDatabaseHelper(this);
        try {
            // prepareDatabase runs before openDatabase. If either step, inflation or addView
            // throws, the catches turn it into an Error and the service fails to start.
            contactDb.prepareDatabase();
            try {
                contactDb.openDatabase();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent because the root view is attached straight to a window
                // through addView below.
                callView = inflater.inflate(R.layout.call_preview, null);
                personImage = (ImageView) callView.findViewById(R.id.img_person);
                rejectButton = (ImageView) callView.findViewById(R.id.call_reject);
                answerButton = (ImageView) callView.findViewById(R.id.call_receive);
                numberView = (TextView) callView.findViewById(R.id.number);
                nameView = (TextView) callView.findViewById(R.id.person_name);
                backgroundView = (ImageView) callView.findViewById(R.id.img_back);
                float distance = 5.0F;
                // Opaque black gives both texts a dark drop shadow.
                numberView.setShadowLayer(distance, distance, distance, Color.BLACK);
                nameView.setShadowLayer(distance, distance, distance, Color.BLACK);

                WindowManager wm= ((WindowManager) getSystemService(WINDOW_SERVICE));
                // Without FLAG_NOT_FOCUSABLE or FLAG_NOT_TOUCHABLE the overlay takes input while
                // shown; FLAG_SHOW_WHEN_LOCKED lets it appear over the lock screen.
                int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
                // Apps must use TYPE_APPLICATION_OVERLAY from Android O on; earlier releases use
                // TYPE_PHONE.
                int overlayType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
                final WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        overlayType,
                        flags,
                        PixelFormat.TRANSLUCENT);
                // Overrides the user's brightness for as long as this window is attached.
                localLayoutParams.screenBrightness = 100.0F;
                wm.addView(callView, localLayoutParams);
            } catch (Exception e) {
                throw new Error("Unable to connect");
            }
        } catch (Exception e) {
            throw new Error("Unable to connect");
        }
        // Switch to manual brightness at full level, remembering the previous level.
        try {
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            ContentResolver cResolver = getApplicationContext().getContentResolver();
            // The earlier level is stored in CallData.savedBrightness before it is overwritten.
            // Writing system settings needs the write-settings grant, and any refusal is swallowed
            // so the overlay still shows.
            CallData.savedBrightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
            Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, 255);
        } catch (Exception e) {
            e.toString();
        }
        try {
            numberView.setText(CallData.contactNumber);

            nameView.setText(CallData.contactName);

            try {
                // The default image goes in first, so it stays if the contact photo is null or
                // makeCircular throws.
                personImage.setImageResource(R.drawable.default_images);
                Bitmap bmp = makeCircular(CallData.contactPhoto);

                personImage.setImageBitmap(bmp);

            } catch (Exception e) {
                e.toString();
            }

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int displayWidth = metrics.widthPixels;
            // Scales a 250-pixel size from a 1080-pixel-wide reference. On a 720-wide screen that
            // is 250*720/1080 = 166 after integer division. Multiplying before dividing keeps the
            // fraction from being lost early.
            int imageHeight = 250 * displayWidth / 1080;
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(imageHeight, imageHeight);
            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            personImage.setLayoutParams(imageParams);

            answerButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Answering simulates a headset-hook press on the telecom media session.
                    // getActiveSessions needs the ServiceBroadCast component to have notification
                    // access; without it a SecurityException is thrown and silently ignored.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        MediaSessionManager manager = (MediaSessionManager) getApplicationContext()
                                                .getSystemService(Context.MEDIA_SESSION_SERVICE);
                                        List<MediaController> controllers = manager.getActiveSessions(new ComponentName(
                                                DisplayCall_Service.this.getApplicationContext(),
                                                ServiceBroadCast.class));
                                        for (MediaController controller : controllers) {
                                            // Only the session owned by the telecom package gets
                                            // the key, and the loop stops at the first match.
                                            if ("com.android.server.telecom".equals(controller.getPackageName())) {
                                                controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                                                        KeyEvent.KEYCODE_HEADSETHOOK));
                                                controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP,
                                                        KeyEvent.KEYCODE_HEADSETHOOK));
                                                break;
                                            }
                                        }
                                    }
                                } catch (SecurityException e) {
                                }
                            }
                        }).start();
                        // The service stops right after the thread starts, so the overlay is
                        // removed without waiting for the key events to be dispatched.
                        stopService(new Intent(getApplicationContext(), DisplayCall_Service.class));

                    }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Same session lookup for API 21 to 25; this branch dispatches a single
                        // ACTION_UP event.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        MediaSessionManager manager = (MediaSessionManager) getApplicationContext()
                                                .getSystemService(Context.MEDIA_SESSION_SERVICE);
                                        List<MediaController> controllers = manager.getActiveSessions(new ComponentName(
                                                DisplayCall_Service.this.getApplicationContext(),
                                                ServiceBroadCast.class));
                                        for (MediaController controller : controllers) {
                                            if ("com.android.server.telecom".equals(controller.getPackageName())) {
                                                controller.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP,
                                                        KeyEvent.KEYCODE_HEADSETHOOK));
                                                break;
                                            }
                                        }
                                    }
                                } catch (SecurityException e) {
                                }
                            }
                        }).start();
                        stopService(new Intent(getApplicationContext(), DisplayCall_Service.class));
                    } else {
                        // Below API 21, ordered MEDIA_BUTTON broadcasts are sent instead: a down
                        // and an up, so this is a full press.
                        Intent localIntent1 = new Intent("android.intent.action.MEDIA_BUTTON");
                        localIntent1.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                        // The permission argument limits delivery to receivers that hold
                        // CALL_PRIVILEGED.
                        sendOrderedBroadcast(localIntent1, "android.permission.CALL_PRIVILEGED");
                        Intent localIntent2 = new Intent("android.intent.action.MEDIA_BUTTON");
                        localIntent2.putExtra("android.intent.extra.KEY_EVENT", new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                        sendOrderedBroadcast(localIntent2, "android.permission.CALL_PRIVILEGED");
                        stopService(new Intent(getApplicationContext(), DisplayCall_Service.class));
                    }
                }
            });
            rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The call is ended before the service stops. The idle listener and the
                    // block-list match reach this same path through performClick.
                    endCall();
                    stopService(new Intent(getApplicationContext(), DisplayCall_Service.class));
                }
            });
            try {
                // Registration is best effort: a null manager is skipped and any exception is
                // ignored, which leaves the idle-state auto-close off.
                callStateListener = new CallStateListener();
                TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
                if (telephonyManager != null) {
                    telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            } catch (Exception ex) {
            }

            loadNumbers();

            // Compare only the last 10 digits against the block list.
            if(CallData.contactNumber.length()>10){
                // For example, +919876543210 (13 characters) becomes 9876543210, while numbers of
                // ten or fewer characters are compared whole. This rewrites
                // CallData.contactNumber, but the text view was already set, so the displayed
                // number keeps its prefix.
                CallData.contactNumber=CallData.contactNumber.substring(CallData.contactNumber.length()-10);
            }
            for (String  number : storedNumbers)
            {
                // A match needs exact string equality with a stored entry. A duplicate entry makes
                // performClick run once per equal entry.
                if(CallData.contactNumber.equals(number)){
                    rejectButton.performClick();
                }
            }

            shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
            // The shake animation on the answer button draws attention to it while the call rings.
            answerButton.startAnimation(shakeAnimation);

            // Button size is scaled from a 1080x1920 reference. On a 720x1280 screen it is
            // 300*720/1080 = 200 wide and 200*1280/1920 = 133 high.
            int buttonWidth = 300 * displayWidth / 1080;

            int buttonHeight = 200 * metrics.heightPixels / 1920;

            // One LayoutParams object is shared by both buttons, and each is centred in its own
            // parent.
            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
            buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            answerButton.setLayoutParams(buttonParams);
            rejectButton.setLayoutParams(buttonParams);

            initImageLoader();

            // Loads the background file into the ImageView, with the bundled backgrounds drawable
            // shown while loading, for an empty URI and on failure.
            ImageLoader.getInstance().displayImage("file:///" + CallData.backgroundPath, backgroundView, new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.backgrounds)
                    .showImageForEmptyUri(R.drawable.backgrounds)
                    .showImageOnFail(R.drawable.backgrounds)
                    .build());


            // Separately from the loader, a blurred bitmap becomes the view's background drawable.
            // It comes from the custom file when that exists and from the bundled image otherwise.
            File file = new File(CallData.backgroundPath);

            if (file.exists()){
                Bitmap bitmap = BitmapFactory.decodeFile(CallData.backgroundPath);
                bitmap = PreviewActivity.blurBitmap(this,bitmap);
                backgroundView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            }
            else{

                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.backgrounds);
                bitmap = PreviewActivity.blurBitmap(this,bitmap);
                backgroundView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            }

        } catch (Exception e) {
            // A failure anywhere in display setup also aborts creation as an Error.
            throw new Error("Unable to connect");
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // contactDb is static and was assigned in onCreate.
        contactDb.close();
        if (callStateListener != null) {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (callView != null) {
            // Removing the view detaches the window added in onCreate and takes the overlay off
            // screen.
            isShowing=false;
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(callView);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The overlay is built entirely in onCreate, so starting an existing instance again
        // changes nothing.
        return Service.START_STICKY;
    }

}
