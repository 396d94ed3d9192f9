/*
 * Settings screen with four rows: a call-screen switch, a store rating link, a share action and a
 * link to more apps from the publisher. The switch is stored as the "cs" boolean in the "CallerID"
 * preferences and counts as on when missing. onCreate finds the views, starts loading a native ad
 * and an interstitial, shows the saved switch state in its icon, wires the click handlers and
 * finally sizes everything through layoutViews. Leaving by the back key or the back icon shows the
 * interstitial first, if it has finished loading.
 */
package apps.suitwear.photocallerfullscreen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SettingActivity extends AppCompatActivity {
    LinearLayout callLayout,rateLayout,shareLayout,moreLayout,topLayout;
    TextView callScreenText,rateText,shareText,moreAppText,titleText;
    ImageView callImage,starImage,shareImage,moreImage,callSwitch,backImage;

    /**
     * Holds the switch state, but each click rereads it from preferences, so the stored value
     * decides which way the toggle goes.
     */
    boolean callScreenEnabled;
    Typeface typeface;
    SharedPreferences prefs;
    /**
     * Static, so one editor is shared across the class and replaced each time onCreate runs.
     */
    public static SharedPreferences.Editor editor;

    private NativeAd nativeAd;
    private InterstitialAd interstitialAd;


    /**
     * Requests one native ad. Only onAdLoaded acts: it renders the ad with the 120-high template
     * and appends it to the container. Errors and the other events are ignored and leave the
     * container empty.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(this,"YOUR_PLACEMENT_ID");

        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {


            }

            @Override
            public void onAdLoaded(Ad ad) {

                View adView = NativeAdView.render(SettingActivity.this, nativeAd, NativeAdView.Type.HEIGHT_120);

                LinearLayout adContainer=(LinearLayout) findViewById(R.id.linlay_native_ad_container);
                adContainer.addView(adView);

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Initiate a request to load an ad.
        nativeAd.loadAd();

    }

    void layoutViews(){
        // Heights scale from a 1920 px reference, e.g. a 1280 px screen gives 175*1280/1920 = 116.
        topLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,getResources().getDisplayMetrics().heightPixels*175/1920));
        // Each row is 205/1920 of the screen height, e.g. 1280*205/1920 = 136 px. The same params
        // object is reused for all four rows.
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,getResources().getDisplayMetrics().heightPixels*205/1920);
        callLayout.setLayoutParams(layoutParams);
        rateLayout.setLayoutParams(layoutParams);
        shareLayout.setLayoutParams(layoutParams);
        moreLayout.setLayoutParams(layoutParams);

        // Row icons are 83/1080 of the width by 80/1920 of the height, e.g. 55x53 px on a 720x1280
        // screen, and are centred in their parent.
        RelativeLayout.LayoutParams imgParams=new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*83/1080,getResources().getDisplayMetrics().heightPixels*80/1920);
        imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        callImage.setLayoutParams(imgParams);
        starImage.setLayoutParams(imgParams);
        shareImage.setLayoutParams(imgParams);
        moreImage.setLayoutParams(imgParams);

        // The back icon is centred vertically, with a left margin of 30/1080 of the screen width.
        RelativeLayout.LayoutParams backParams=new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*100/1080,getResources().getDisplayMetrics().heightPixels*100/1920);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backParams.setMargins(getResources().getDisplayMetrics().widthPixels*30/1080,0,0,0);
        backImage.setLayoutParams(backParams);

        // Width and height scale separately, so the switch keeps its 129:61 reference shape only
        // on 9:16 screens.
        RelativeLayout.LayoutParams switchParams=new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*129/1080,getResources().getDisplayMetrics().heightPixels*61/1920);
        switchParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        callSwitch.setLayoutParams(switchParams);

    }
    /**
     * Builds the interstitial from the unit ID in the string resource and starts loading it at
     * once. The listener is attached afterwards and all its callbacks are empty, so the only use
     * of the result is the isLoaded check in onBackPressed.
     */
    public void loadInterstitial() {

        // Create the interstitial.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interestial_add));

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);


        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // The ad shows only if loading has finished. Either way, the superclass call then finishes
        // this activity.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_setting);

        loadInterstitial();
        typeface=Typeface.createFromAsset(getAssets(), "montserrat.regular.ttf");

        callLayout=(LinearLayout)findViewById(R.id.call_lay);
        rateLayout=(LinearLayout)findViewById(R.id.rate_lay);
        shareLayout=(LinearLayout)findViewById(R.id.share_lay);
        moreLayout=(LinearLayout)findViewById(R.id.lay_more);
        topLayout=(LinearLayout)findViewById(R.id.top_lay);


        callScreenText=(TextView)findViewById(R.id.txtcall_scr);
        rateText=(TextView)findViewById(R.id.txtrate);
        shareText=(TextView)findViewById(R.id.txtshare);
        moreAppText=(TextView)findViewById(R.id.txtmoreapp);
        titleText=(TextView)findViewById(R.id.title);

        callSwitch=(ImageView)findViewById(R.id.call_switch);
        callImage=(ImageView)findViewById(R.id.img_call);
        starImage=(ImageView)findViewById(R.id.img_star);
        shareImage=(ImageView)findViewById(R.id.img_share);
        moreImage=(ImageView)findViewById(R.id.img_more);

        backImage=(ImageView)findViewById(R.id.img_back);

        loadNativeAd();
        prefs=getSharedPreferences("CallerID",MODE_PRIVATE);
        editor=prefs.edit();
        // A missing key counts as enabled, the same default the click handler uses.
        callScreenEnabled=prefs.getBoolean("cs",true);
        if(callScreenEnabled){
            callSwitch.setImageResource(R.drawable.toggle1_on);
        }
        else {
            callSwitch.setImageResource(R.drawable.toggle1_off);
        }

        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the stored value rather than the field, writes the opposite value with
                // commit (which saves synchronously), then swaps the icon to match.
                callScreenEnabled=prefs.getBoolean("cs",true);
                if(callScreenEnabled)
                {
                    editor.putBoolean("cs",false);
                    editor.commit();
                    callSwitch.setImageResource(R.drawable.toggle1_off);
                }
                else {
                    editor.putBoolean("cs", true);
                    editor.commit();
                    callSwitch.setImageResource(R.drawable.toggle1_on);
                }
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed so the back icon also gets the interstitial check.
                onBackPressed();
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The market scheme opens the store app. If no app handles it, the web page
                    // for the same package opens instead.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shares a plain-text store link for this package through the system chooser.
                String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(intent, "Share via"));
            }
        });

        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try
                {
                    // This row tries the web page first and falls back to the market search, the
                    // reverse of the rating row.
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
                }
                catch (ActivityNotFoundException e)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://search?q=pub:Example+Developer")));

                }

            }
        });

        titleText.setTypeface(typeface);
        callScreenText.setTypeface(typeface);
        rateText.setTypeface(typeface);
        shareText.setTypeface(typeface);
        moreAppText.setTypeface(typeface);






        // Sizing runs last, after every view field is assigned, because layoutViews dereferences
        // them all.
        layoutViews();
    }
}
