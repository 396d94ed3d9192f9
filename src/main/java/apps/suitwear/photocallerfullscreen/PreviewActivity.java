/*
 * Shows a sample full-screen incoming-call screen: a fixed name and number over a round photo, the
 * device's default ringtone looping, and the answer button shaking. The background path comes from
 * the "image_url" entry of the "CallerID" preferences. Universal Image Loader draws that image in
 * the view, and a blurred copy from blurBitmap fills the same view's background. onCreate sets up
 * the views, sound and images, then sizes the buttons through layoutViews. The lifecycle methods
 * pause, restart and release the one MediaPlayer created there.
 */
package apps.suitwear.photocallerfullscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class PreviewActivity extends AppCompatActivity {


    ImageView rejectButton,receiveButton,personImage,backgroundImage;
    TextView nameText,numberText;
    Typeface typeface;
    int songPosition ;



    Animation shakeAnimation;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String imageUrl;



    private ImageLoader imageLoader;
    /**
     * Created in onCreate and used by the back-press and lifecycle handlers, each of which checks
     * it for null before use.
     */
    private MediaPlayer player;

    /**
     * Configures the process-wide ImageLoader singleton so images are cached in memory and on disk
     * and EXIF orientation is applied by default. onCreate calls this before displayImage, which
     * needs an initialised loader.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();

        // Create global configuration and initialize ImageLoader with this configuration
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
     * Shrinks the bitmap to 5% per side and blurs that small copy, so the result stays small and
     * is stretched when drawn. For example, a 1080x1920 bitmap becomes 54x96 before the 7.5 radius
     * blur. Below API 17 no blur script is created, so the downscaled copy is returned without a
     * blur pass.
     */
    public static Bitmap blurBitmap(Context context,Bitmap bmp) {
        Bitmap smallBitmap = Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * 0.05f), Math.round(bmp.getHeight() * 0.05f), false);
        Bitmap output = Bitmap.createBitmap(smallBitmap);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        } else {
            theIntrinsic = null;
        }
        Allocation tmpIn = Allocation.createFromBitmap(rs, smallBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, output);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            theIntrinsic.setRadius(7.5f);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            theIntrinsic.setInput(tmpIn);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            theIntrinsic.forEach(tmpOut);
        }
        // Copies the blurred pixels back into the bitmap, then frees the native RenderScript
        // objects explicitly before returning.
        tmpOut.copyTo(output);
        tmpIn.destroy();
        tmpOut.destroy();
        if (theIntrinsic != null) {
            theIntrinsic.destroy();
        }
        rs.destroy();
        return output;
    }

    @Override
    public void onBackPressed() {

        if(player!=null) {

            // reset returns the player to its idle state, so the looping ringtone stops before the
            // screen closes.
            player.reset();
        }
        super.onBackPressed();
    }

    void layoutViews(){


        // Scales from a 1080x1920 reference with integer division. For example, a 1440x2560 screen
        // gives 1440*307/1080 = 409 wide by 2560*175/1920 = 233 tall.
        int buttonWidth= getResources().getDisplayMetrics().widthPixels * 307/1080;
        int buttonHeight = getResources().getDisplayMetrics().heightPixels * 175/1920;

        // Both buttons share this one params object, so they get the same size and each is centred
        // in its own parent.
        RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(buttonWidth,buttonHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        receiveButton.setLayoutParams(layoutParams);
        rejectButton.setLayoutParams(layoutParams);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_preview);
         typeface=Typeface.createFromAsset(getAssets(), "montserrat.regular.ttf");

        personImage= (ImageView) findViewById(R.id.img_person);

        rejectButton= (ImageView) findViewById(R.id.call_reject);
        receiveButton= (ImageView) findViewById(R.id.call_receive);
        numberText= (TextView) findViewById(R.id.number);
        nameText= (TextView) findViewById(R.id.person_name);
       numberText.setText(getResources().getString(R.string.num));
       nameText.setText(getResources().getString(R.string.screen_name));
        numberText.setTypeface(typeface);
        nameText.setTypeface(typeface);

        nameText.setShadowLayer(5,5,5,Color.BLACK);
        numberText.setShadowLayer(5,5,5,Color.BLACK);

        // A bundled placeholder photo, shown as the square sized below.
        Bitmap bmp= BitmapFactory.decodeResource(getResources(),R.drawable.default_images);
        personImage.setImageBitmap(bmp);

        // The square's side is 250/1080 of the screen width, e.g. 720*250/1080 = 166 px on a 720
        // px wide screen.
        int piWidth=getResources().getDisplayMetrics().widthPixels * 250/1080;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(piWidth,piWidth);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        personImage.setLayoutParams(layoutParams);

        prefs=getSharedPreferences("CallerID",MODE_PRIVATE);
        prefsEditor=prefs.edit();

        // Plays the phone's current default ringtone, not a sound chosen and stored by this
        // screen.
        Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(),RingtoneManager.TYPE_RINGTONE);
        songPosition = prefs.getInt("songposition", 0);
        imageUrl=prefs.getString("image_url","");
        try
        {
            // Looping keeps the ring going until the screen is paused, left or destroyed. Any
            // failure while setting up or starting playback is caught, so the screen still opens
            // without sound.
            player = new MediaPlayer();
            player.setDataSource(this, ringtoneUri);
            player.prepare();
            player.setLooping(true);
            player.start();
        }
        catch(Exception e)
        {

            e.toString();
        }



        shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.shake);
        receiveButton.startAnimation(shakeAnimation);
        backgroundImage= (ImageView) findViewById(R.id.img_back);

        initImageLoader();
        // Loads the chosen image into the view through a file URI. While it loads, for an empty
        // URI, or if loading fails, the bundled backgrounds drawable is shown instead.
        ImageLoader.getInstance().displayImage("file:///" + imageUrl, backgroundImage, new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.backgrounds).showImageForEmptyUri(R.drawable.backgrounds).showImageOnFail(R.drawable.backgrounds).build());
        // Decodes the blurred backdrop separately: the stored file if it exists, otherwise the
        // same bundled drawable.
        if(new File(imageUrl).exists()){
            backgroundImage.setBackgroundDrawable(new BitmapDrawable(getResources(),blurBitmap(PreviewActivity.this,BitmapFactory.decodeFile(imageUrl))));
        }else{
            backgroundImage.setBackgroundDrawable(new BitmapDrawable(getResources(),blurBitmap(PreviewActivity.this,BitmapFactory.decodeResource(getResources(),R.drawable.backgrounds))));
        }
        layoutViews();


    }

    @Override
    protected void onPause() {
        // Pauses the ringtone while the screen is hidden; onResume starts it again.
        if(player!=null){
            player.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if(player!=null){
            player.start();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if(player!=null){
            // Frees the native player; nothing uses it after this.
            player.release();
        }
        super.onDestroy();
    }
}
