/*
 * Splash screen that keeps the display on, initialises mobile ads, starts loading an interstitial
 * and loops a Lottie animation. After splashDelay it opens StartingActivity, shows the
 * interstitial if it has loaded by then, and finishes itself.
 */
package apps.suitwear.photocallerfullscreen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class SplassActivity extends AppCompatActivity {


    private InterstitialAd interstitialAd;
    /**
     * Delay in milliseconds before moving on, which gives the interstitial five seconds to load.
     */
    private static int splashDelay = 5000;

    public void loadInterstitial() {

        // Create the interstitial.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interestial_add));

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);


        // All callbacks are empty; readiness is checked only by isLoaded in the delayed task.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {


            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back finishes the splash and then ends the whole process.
        finish();
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splass);

        // Ads are initialised before loadInterstitial builds and loads the interstitial.
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        loadInterstitial();


        LottieAnimationView animationView=(LottieAnimationView)findViewById(R.id.ratusAnimation);
        animationView.loop(true);
        animationView.playAnimation();



        new Handler().postDelayed(new Runnable() {

            public void run() {

                // The next screen starts before the ad is shown, and finish then removes the
                // splash from the back stack.
                Intent i = new Intent(SplassActivity.this,StartingActivity.class);
                startActivity(i);

                if(interstitialAd.isLoaded()){
                    interstitialAd.show();
                }

                finish();
            }

        }, splashDelay);

    }


}
