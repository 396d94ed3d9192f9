/*
 * Shows a full-screen start screen whose button opens MainActivity and whose back press opens an
 * exit dialog. onCreate starts two independent loads: loadNativeAds requests one native ad whose
 * loaded callback stores it in fields, and loadAds fetches a JSON array through Volley that
 * parseAds turns into AdItem rows for a single-column RecyclerView grid. showExitDialog reads the
 * stored ad fields and builds a fresh ad view from them, so the dialog carries an ad only if a
 * load has succeeded by then.
 */
package apps.suitwear.photocallerfullscreen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.suitwear.photocallerfullscreen.data.AdItem;
import apps.suitwear.photocallerfullscreen.data.AdListAdapter;
import apps.suitwear.photocallerfullscreen.data.VolleySingleton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartingActivity extends AppCompatActivity {

    ImageView startButton;

    /**
     * Replaced by parseAds on each parsed response; onCreate installs an empty one so the grid has
     * an adapter before the network answers.
     */
    AdListAdapter adapter;

    private RecyclerView recyclerView;
    /**
     * adLoaded tells showExitDialog whether an ad can be shown, and isAppInstallAd picks installAd
     * or contentAd. Whichever loaded listener fires last sets both, so only the most recent ad is
     * used.
     */
    private boolean adLoaded;
    private boolean isAppInstallAd;
    private NativeContentAd contentAd;
    private NativeAppInstallAd installAd;
    /**
     * Shared by both adapters built in this class; parseAds clears and refills this same list
     * rather than creating a new one.
     */
    private ArrayList<AdItem> items = new ArrayList<>();
    String adsUrl = "http://status.example/android/SuitOutfit/ads.json";
    /**
     * One column: the GridLayoutManager built in onCreate and again in parseAds lays the items out
     * as a single vertical list.
     */
    int spanCount = 1;


    /**
     * Registers each child view with the ad view under its role (headline, media, call to action,
     * icon) and fills the text and icon, then calls setNativeAd last so the ad is bound to views
     * that already hold its assets.
     */
    private void populateInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        nativeAppInstallAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline_dialog));
        adView.setMediaView((MediaView) adView.findViewById(R.id.popup_appinstall_image_dialog));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action_dialog));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon_dialog));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((Button) adView.getCallToActionView()).setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        adView.setNativeAd(nativeAppInstallAd);
    }


    /**
     * Same binding for content ads: the logo view is hidden when the ad supplies no logo, and only
     * the first of the ad's images is shown; with no images the image view keeps what the layout
     * inflated.
     */
    private void populateContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        adView.findViewById(R.id.contentAdsImage_dialog);
        adView.setHeadlineView(adView.findViewById(R.id.contentAdsTitle_dialog));
        adView.setImageView(adView.findViewById(R.id.contentAdsImage_dialog));
        adView.setCallToActionView(adView.findViewById(R.id.contentAction_dialog));
        adView.setLogoView(adView.findViewById(R.id.contentAdsLogo_dialog));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((Button) adView.getCallToActionView()).setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        NativeAd.Image logoImage = nativeContentAd.getLogo();

        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        if (nativeContentAd.getImages().size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
        }

        adView.setNativeAd(nativeContentAd);

    }

    /**
     * Registers listeners for both the app-install and content formats, so whichever format is
     * served updates the shared fields, and video assets start muted. A load failure sets adLoaded
     * to false, which makes showExitDialog leave the ad out.
     */
    private void loadNativeAds() {
        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.newnative_install_ads_dilog, null);

                populateInstallAd(ad, adView);
                adLoaded = true;
                isAppInstallAd = true;
                installAd = ad;

            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                        .inflate(R.layout.new_contasnt_ads_dialog, null);
                populateContentAd(ad, adView);
                adLoaded = true;
                isAppInstallAd = false;
                contentAd = ad;
            }
        });

        NativeAdOptions.Builder videoOptions = new NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder()
                .setStartMuted(true).build());
        builder.withNativeAdOptions(videoOptions.build());
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adLoaded = false;
            }
        };
        AdLoader adLoader = builder.withAdListener(adListener).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Each element must carry string fields "icon" and "url", and the "icon" value is stored as
     * the item's title. At the first element missing either field the method returns at once,
     * keeping the items added so far but attaching no new adapter: a three-element array whose
     * second element has no "url" leaves one item in items.
     */
    public void parseAds(JSONArray response) {
        if (items != null) {
            items.clear();
        }

        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject object = response.getJSONObject(i);
                AdItem item = new AdItem();
                item.setTitle(object.getString("icon"));
                item.setUrl(object.getString("url"));
                items.add(item);

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        // The adapter and layout manager are rebuilt around the refilled list; any exception while
        // attaching them is ignored.
        try {
            adapter = new AdListAdapter(getApplicationContext(), items);

            recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), spanCount));
            recyclerView.setAdapter(adapter);
            adapter.refreshItems(0, items.size());

        } catch (Exception e) {
        }

    }

    /**
     * True only when an active network exists and reports itself connected, so a network that is
     * still connecting counts as unavailable.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cManager.getActiveNetworkInfo() != null
                && cManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * When offline no request is made and a toast is shown instead, so parseAds never runs and the
     * grid keeps its empty adapter. Volley delivers onResponse on the main thread, which lets
     * parseAds touch the RecyclerView directly.
     */
    public void loadAds() {
        if (isNetworkAvailable(getApplicationContext())) {

            JsonArrayRequest jsonRequest = new JsonArrayRequest(adsUrl,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            parseAds(response);

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("ContentValues", "Error: " + error.getMessage());
                }
            });
            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonRequest, adsUrl);
        } else {
            Toast.makeText(getApplicationContext(), "Please check the internet connectivity", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Builds the dialog view first and, if an ad is stored, inflates the layout matching its
     * format, binds the stored ad and places it in the container, replacing anything already
     * there. An exception during that step is ignored and the dialog opens without the ad.
     */
    public void showExitDialog() {
        View view = getLayoutInflater().inflate(R.layout.exit_dilog, null);
        LinearLayout exitLayout = (LinearLayout) view.findViewById(R.id.LinLayExit);
        LinearLayout notNowLayout = (LinearLayout) view.findViewById(R.id.LinLayNotNow);
        LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.native_diologmainactivity);
        try {
            if (adLoaded) {
                NativeAdView adView;
                if (isAppInstallAd) {
                    adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.newnative_install_ads_dilog, null);
                    populateInstallAd(installAd, (NativeAppInstallAdView) adView);

                } else {
                    adView = (NativeContentAdView) getLayoutInflater()
                            .inflate(R.layout.new_contasnt_ads_dialog, null);
                    populateContentAd(contentAd, (NativeContentAdView) adView);
                }
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }

        } catch (Exception e) {

        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(view);
        // Cancelable, so Back closes the dialog itself rather than reaching onBackPressed again.
        alertDialog.setCancelable(true);
        final AlertDialog dialog = alertDialog.create();
        // A transparent window background lets the inflated layout's own shape show in place of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Exit dismisses the dialog first, then sends the whole task to the background and
                // finishes this activity.
                moveTaskToBack(true);
                finish();


            }
        });
        notNowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Replaces the default back behaviour: super is not called, so the activity stays open unless
     * Exit is chosen in the dialog.
     */
    @Override
    public void onBackPressed() {
       showExitDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView so the window is full screen from its first layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_starting);
        // Ad loading starts before the views are looked up; its callbacks only inflate detached
        // layouts and write fields, so they do not depend on this activity's content view.
        loadNativeAds();
        startButton = (ImageView) findViewById(R.id.start);
        recyclerView = (RecyclerView) findViewById(R.id.recyclergrid_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), spanCount));
        adapter = new AdListAdapter(getApplicationContext(), items);
        recyclerView.setAdapter(adapter);
        // Runs after the adapter and layout manager are in place, so a response always finds
        // recyclerView assigned.
        loadAds();
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StartingActivity.this, MainActivity.class);
                startActivity(intent);

            }
        });
    }
}
