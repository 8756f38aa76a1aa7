package com.dorderix.mythoughtsandstories;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Shows the privacy page in a WebView with a banner and an interstitial ad, both skipped when the
 * "stop_ad" preference is anything but "N".
 */
public class Privacy extends AppCompatActivity {

    InterstitialAd mInterstitialAd;
    String stop_ad;
    WebView browse;
    //BANNER AD
    private AdView adView;
    FrameLayout adContainerView;
    Typeface typeface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        typeface = Typeface.createFromAsset(getAssets(),"fonts/Lato-Regular.ttf");

        // Defaults to "N" when the preference was never written, so ads show unless something has
        // stored another value.
        stop_ad = getSharedPreferences("PREFERENCE",MODE_PRIVATE).getString("stop_ad", "N");

        browse =  findViewById(R.id.webview2);
        // Software layer type keeps the WebView from drawing through hardware textures.
        browse.setLayerType(View.LAYER_TYPE_SOFTWARE, null); //hardware Textures Disabled

        // enable webview Javascript interaction.
        browse.getSettings().setJavaScriptEnabled(true);
        //adding pan and zoom
        browse.getSettings().setBuiltInZoomControls(true);
        browse.getSettings().setDisplayZoomControls(false);

        // Load webView with Privacy url.
        browse.loadUrl("https://www.story-site.example/privacy.html");

        //AD LOADING
        adContainerView = findViewById(R.id.ad_view_container);

        // The banner width comes from the screen, but the container must be attached before a view
        // can be added, so loading waits for the post.
        if(stop_ad.equals("N")) {
            // Since we're loading the banner based on the adContainerView size, we need to wait until this
            // view is laid out before we can get the width.
            adContainerView
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    loadBanner();
                                }
                            });
        }


        //AD making request
        if(stop_ad.equals("N")) {
            AdRequest adRequest = new AdRequest.Builder().build();
            // Loading is asynchronous; until a callback arrives mInterstitialAd stays null and the
            // back key shows nothing.
            InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Clearing on failure keeps a stale ad from being shown later.
                    mInterstitialAd = null;
                }
            });
        }

    }

    /**
     * Builds an adaptive banner, adds it to the container, then sizes and loads it; the size must
     * be set before loadAd.
     */
    private void loadBanner() {
        // Create a new ad view.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.adaptive_banner_ad_unit_id));
        adContainerView.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        // Get Ad size.
        AdSize adSize = getAdSize();
        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }



    /**
     * Converts the screen width to density-independent pixels for the adaptive size, e.g. 1080 px
     * at density 2.75 gives 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Truncates toward zero, so a fractional width is rounded down.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // adView is only created when ads are enabled and after layout, so it may still be null
        // here.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void showToast(String s)
    {
        Toast.makeText(this,s,Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle the back button
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // The interstitial is shown on top, but back is still passed to the superclass, so the
            // activity closes either way.
            if(stop_ad.equals("N")) {
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(this);
                } else {
                    Log.i("TAG", "The interstitial wasn't loaded yet.");
                }
            }
            return super.onKeyDown(keyCode, event);

        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }

    }
}
