/*
 * Lets the user crop the image at CallData.imageUri to a fixed 9:16 frame, turn it in 90 degree
 * steps and flip it. The result is saved as a JPEG in a hidden folder on external storage. On
 * creation the activity asks for write permission, starts loading an interstitial ad and wires its
 * buttons. The ok handler stores the saved path in MainActivity's shared preferences or in
 * CallData.croppedImagePath, depending on MainActivity.pickingImage, then finishes with RESULT_OK.
 * Back first tries to show the loaded ad.
 */
package apps.suitwear.photocallerfullscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import apps.suitwear.photocallerfullscreen.data.CallData;
import apps.suitwear.photocallerfullscreen.cropper.CropImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;

public class CropActivity extends Activity {

    CropImageView cropView;
    ImageView backButton, okButton,flipHorizontalButton,flipVerticalButton,leftMoveButton,rightMoveButton;
    TextView titleView;
    /**
     * Running total in degrees, changed by 90 per tap without wrapping. For example, left then
     * left gives 180, and a right tap after that gives 90.
     */
    int rotation;
    Typeface typeface;
    /**
     * Only write access is requested, since the ok handler creates a folder and a file under
     * external storage.
     */
    String[] storagePermissions = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,};
    /**
     * Sent with the permission request so that the result callback can tell it apart from other
     * requests.
     */
    public int permissionRequestCode = 23;
    private InterstitialAd interstitialAd;


    /**
     * Returns false only when the device runs API 23 or higher, both arguments are non-null and
     * some permission is not granted, stopping at the first missing one. For example, SDK 22 gives
     * true for any list without checking.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Asks only when at least one permission is missing. The request is asynchronous, so onCreate
     * carries on before the user answers.
     */
    private void requestStoragePermission() {
        if (!hasPermissions(this, storagePermissions)) {
            ActivityCompat.requestPermissions(
                    this, storagePermissions, permissionRequestCode);
            return;
        }
    }
    /**
     * Builds a fresh ad with the unit id from R.string.interestial_add and starts loading it. The
     * ad is shown later, in onBackPressed.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interestial_add));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                // Logs the numeric failure code under the tag zxc. No retry follows, so back
                // navigation skips the ad.
                Log.d("zxc", errorCode+"");
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Shows the ad only once it has loaded. Any exception thrown here is ignored, so
        // super.onBackPressed still runs.
        try{
            if (interstitialAd.isLoaded()){
                interstitialAd.show();
            }
        }catch(Exception e){}

        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_crop);
        requestStoragePermission();
        loadInterstitialAd();
        cropView = (CropImageView) findViewById(R.id.cropview);
        backButton = (ImageView) findViewById(R.id.img_back);
        okButton = (ImageView) findViewById(R.id.img_ok);
        leftMoveButton = (ImageView) findViewById(R.id.left_move);
        rightMoveButton = (ImageView) findViewById(R.id.right_move);
        flipHorizontalButton = (ImageView) findViewById(R.id.rotated_h);
        flipVerticalButton = (ImageView) findViewById(R.id.rotated_v);


        titleView = (TextView) findViewById(R.id.title);
        titleView.setTextSize(18);
        typeface = Typeface.createFromAsset(getAssets(), "montserrat.regular.ttf");
        titleView.setTypeface(typeface);



        // CallData.imageUri is static shared state and has to be set before this activity starts.
        cropView.setImageUriAsync(CallData.imageUri);
        // Together with the fixed flag, the 9 to 16 width-to-height ratio keeps the crop frame
        // portrait.
        cropView.setFixedAspectRatio(true);
        cropView.setAspectRatio(9, 16);
        rotation = 0;
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap b = cropView.getCroppedImage();
                // Hidden folder on external storage named after the app
                String pictureRoot = Environment.getExternalStorageDirectory() + "/." + getResources().getString(R.string.app_name);
                // Picking mode reuses one fixed name, so each new crop replaces the last.
                // Otherwise MainActivity.formatDate puts a timestamp in the name, giving a new
                // file for each save.
                String pictureName = MainActivity.pickingImage ? "All.jpg" : "img_" + MainActivity.formatDate(System.currentTimeMillis()) + ".jpg";

                File picturePath = new File(pictureRoot);
                // The boolean result is not checked, because mkdirs also returns false when the
                // folder already exists.
                picturePath.mkdirs();
                File file = new File(picturePath, pictureName);

                // Removes an earlier file of the same name, which in picking mode is All.jpg,
                // before the new JPEG is written.
                if (file.exists()) {
                    file.delete();
                }
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // Quality 100 is the JPEG maximum. The finally closes the stream even when
                    // compress or flush throws, and that exception then reaches the outer catch.
                    try {
                        b.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                    } finally {
                        out.close();
                    }

                    // In picking mode the path is stored as image_url, with songposition set to
                    // 100, and commit writes it synchronously. Otherwise the path goes into the
                    // static CallData.croppedImagePath.
                    if (MainActivity.pickingImage) {
                        MainActivity.preferencesEditor.putInt("songposition", 100);
                        MainActivity.preferencesEditor.putString("image_url", file.getAbsolutePath());
                        MainActivity.preferencesEditor.commit();
                    } else {

                        CallData.croppedImagePath=file.getAbsolutePath();

                    }

                    // Reached only after a successful write. On failure the catch below only logs,
                    // and the user stays on this screen.
                    setResult(RESULT_OK, new Intent(getApplicationContext(), MainActivity.class));
                    finish();

                } catch (Exception e) {
                    Log.e("Save : ", "Failed");
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        leftMoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Left adds 90 and right subtracts 90. The view always receives the absolute
                // angle, not the step.
                rotation = rotation + 90;
                cropView.setRotatedDegrees(rotation);
            }
        });

        rightMoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotation = rotation - 90;
                cropView.setRotatedDegrees(rotation);
                }
        });

        flipHorizontalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Flips are handled inside the crop view and leave rotation unchanged.
               cropView.flipImageHorizontally();
            }
        });

        flipVerticalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               cropView.flipImageVertically();
            }
        });


    }
}
