/*
 * Displays a blog page whose URL and id come from the launching intent, records a view for it, and
 * credits reading points if the page stays open for ten seconds. The view request and the timer
 * both start in onCreate. The timer is cancelled on the back key and in onDestroy, so leaving
 * early posts no points request. A banner ad and two interstitials are loaded only when the
 * stop_ad preference is "N", and on back the Facebook interstitial is preferred over the AdMob
 * one.
 */
package com.dorderix.mythoughtsandstories;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;

public class ViewBlog extends AppCompatActivity implements ResponseListener {

    WebView webView;
    AdView bannerAd;
    com.google.android.gms.ads.InterstitialAd admobInterstitial;
    private InterstitialAd facebookInterstitial;
    String blogId, stopAd;
    private HashMap<String, String> params = new HashMap<>();
    CountDownTimer pointsTimer;
    /**
     * Set once the Facebook interstitial is shown, which stops the AdMob interstitial from being
     * shown on a later back press.
     */
    Boolean adShown = false;

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(String response, String task) {
        // Only the points reply is acted on, and only the exact text "Done" gives feedback. The
        // view-count reply and any other text are ignored.
        if (task.contains("mts_saveblogpoint")) {
            if (response.equals("Done")) {
                showToast("Points Credited.");
            }
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.webview);

        Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");

        stopAd = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("stop_ad", "N");

        webView = findViewById(R.id.webview2);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        String targetURL = getIntent().getStringExtra("burl");
        // The blog id is used both for the view request and, later, in the points request.
        blogId = getIntent().getStringExtra("bid");
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        webView.loadUrl(targetURL);

        bannerAd = findViewById(R.id.adView2);
        if (stopAd.equals("N")) {
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAd.loadAd(adRequest);
        } else {
            bannerAd.setVisibility(View.GONE);
        }

        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        if (stopAd.equals("N")) {
            admobInterstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            admobInterstitial.loadAd(new AdRequest.Builder().build());
        }

        facebookInterstitial = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
        if (stopAd.equals("N")) {
            facebookInterstitial.loadAd();
        }

        HttpGetTask blogViewTask = new HttpGetTask(ViewBlog.this);
        blogViewTask.execute(System.getProperty("backend.url", "https://www.stories-backend.example/") + "mts_updateBlogView.php?id="+blogId);

        // Credits blog points once the page has been open for ten seconds
        pointsTimer = new CountDownTimer(10000, 1000) {
            // Left empty because only the end of the countdown matters.
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // The user id is read when the timer fires rather than when the screen opens, and
                // it defaults to "0" if missing.
                String userId = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("id","0");
                params.clear();
                params.put("id", userId);
                params.put("bid", blogId);

                HttpPostTask postTask = new HttpPostTask(ViewBlog.this,params,false);
                postTask.execute(System.getProperty("backend.url", "https://www.stories-backend.example/") + "mts_saveblogpoint.php");
            }
        };
        pointsTimer.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Pressing back before ten seconds, for example at seven, stops the timer so onFinish
            // never posts the points request.
            pointsTimer.cancel();
            if (stopAd.equals("N")) {
                // If the Facebook ad has loaded it always wins, and AdMob is tried only when it
                // has not and no Facebook ad was shown earlier.
                if (facebookInterstitial.isAdLoaded()) {
                    Log.i(" ### ", "f ad loaded");
                    adShown = true;
                    facebookInterstitial.show();
                } else if (admobInterstitial.isLoaded() && !adShown) {
                    admobInterstitial.show();
                } else {
                    Log.i("TAG", "The interstitial wasn't loaded yet.");
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // A screen closed some other way credits nothing either.
        pointsTimer.cancel();
        super.onDestroy();
    }
}
