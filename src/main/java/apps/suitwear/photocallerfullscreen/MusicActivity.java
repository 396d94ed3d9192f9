/*
 * Runs a full-screen ringtone screen with two tabs, labelled from the system and external string
 * resources and backed by MusicPagerAdapter. onCreate swaps in a fresh static player, starts
 * loading an interstitial ad, gives the tabs custom text views, and scales the header and back
 * button. Back shows the interstitial if it has loaded, resets the player and finishes.
 */
package apps.suitwear.photocallerfullscreen;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.suitwear.photocallerfullscreen.adapter.MusicPagerAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Ringtone picker with two tabs and a static MediaPlayer that is released and replaced on each
 * onCreate and reset on Back.
 */
public class MusicActivity extends AppCompatActivity {

    ImageView backButton;
    LinearLayout topLayout;
    LinearLayout topLayout2;

    TextView titleView;

    ViewPager viewPager;
    TabLayout tabLayout;
    MusicPagerAdapter pagerAdapter;
    private InterstitialAd interstitialAd;

     /**
      * Public static, so the same player can be reached without this activity instance. After Back
      * it is reset but not released.
      */
     public static
    MediaPlayer mediaPlayer;

    Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_music);

        typeface = Typeface.createFromAsset(getAssets(), "montserrat.regular.ttf");
        // Releasing the previous instance before replacing it frees the native resources of the
        // player created by an earlier onCreate.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();

        loadInterstitialAd();

        viewPager = (ViewPager)findViewById( R.id.songpager);
        pagerAdapter = new MusicPagerAdapter( getSupportFragmentManager());
        viewPager.setAdapter( pagerAdapter);

        tabLayout = (TabLayout)findViewById(R.id.header_tab);
        tabLayout.setupWithViewPager(viewPager);

        topLayout = (LinearLayout)findViewById(R.id.top_lay);
        topLayout2 = (LinearLayout)findViewById(R.id.top_lay2);

        backButton = (ImageView)findViewById(R.id.img_back);

        titleView = (TextView)findViewById(R.id.title);

        // Swiping moves the tab indicator through this listener, and onTabSelected below moves the
        // pager when a tab is tapped, so the two stay in step both ways.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Text is set only for positions 0 and 1; any other position gets an inflated view with no
        // label.
        for (int i = 0; i < tabLayout.getTabCount(); i++)
        {
            TextView view = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            view.setTypeface(typeface);
            view.setTextSize(18);

            if(i == 0)
               view.setText(R.string.system);

            if(i == 1)
               view.setText(R.string.external);

            tabLayout.getTabAt(i).setCustomView(view);
        }

        titleView.setTypeface(typeface);

        tabLayout.setOnTabSelectedListener( new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {}

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {}

        });

        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        Toast.makeText(this, getString(R.string.set_ring_msg), Toast.LENGTH_SHORT).show();

        setLayoutSizes();
    }

    /**
     * Scales from a 1080x1920 reference using integer division. On a 720x1280 screen, the headers
     * become 175*1280/1920 = 116 px high. The back button becomes 100*720/1080 = 66 by
     * 100*1280/1920 = 66 px, with a left margin of 30*720/1080 = 20 px.
     */
    void setLayoutSizes()
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (175 * getResources().getDisplayMetrics().heightPixels) / 1920);

        topLayout.setLayoutParams(params);
        topLayout2.setLayoutParams(params);

        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams( (100 * getResources().getDisplayMetrics().widthPixels)/1080, (100 * getResources().getDisplayMetrics().heightPixels)/1920);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backParams.setMargins((30 * getResources().getDisplayMetrics().widthPixels)/1080, 0, 0 ,0);

        backButton.setLayoutParams(backParams);
    }

    public void loadInterstitialAd()
    {
        interstitialAd = new InterstitialAd(this);

        // The ad unit ID comes from a string resource. Loading starts here, and its result is only
        // checked in onBackPressed.
        interstitialAd.setAdUnitId(getResources().getString(R.string.interestial_add));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdLoaded() {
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
    public void onBackPressed()
    {
        try
        {
            // The ad shows only if it finished loading, and any exception from the ad is ignored.
            // The player reset and super.onBackPressed run in either case.
            if (interstitialAd.isLoaded())
            {
                interstitialAd.show();
            }
        }catch (Exception e){}

        if(mediaPlayer != null)
        {
            mediaPlayer.reset();
        }
        super.onBackPressed();
    }
}
