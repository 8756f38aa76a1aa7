/*
 * Shows the user's referral status and lets them apply someone else's referral code or share their
 * own. onCreate first checks connectivity and the saved theme, handing off to another screen and
 * returning if either check fails. Otherwise it builds the views and asks mts_referredcheck
 * whether a code may still be applied. Every reply handled by that branch of onResponse then
 * fetches mts_getRefProfile, whose reply fills in the counts and amounts. Submitting a code posts
 * to the same check script, so its outcome also goes through that branch, and the cardEnabled flag
 * it sets decides whether tapping the share card opens the code-entry card.
 */
package com.dorderix.mythoughtsandstories;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Referral extends AppCompatActivity implements ResponseListener {

    /**
     * Both values are read from the "PREFERENCE" store in onCreate and fall back to "0" when they
     * are missing.
     */
    String userId,refCode;
    EditText codeInput;
    TextView submitButton,enterCodeLabel,shareCodeValue,statusText,refUsedText,refUsedValue,completedText,completedValue,
            paidText,paidValue,unpaidText,unpaidValue,sendMail,enterCodeText,yourCode,tapText,tapText2;
    CardView refCard,shareCard,shareButtonCard,paidCard;
    Typeface typeface;
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Stays false until a referredcheck reply of "allow" arrives, so taps on the share card before
     * then keep the entry card hidden.
     */
    Boolean cardEnabled = false;
    InterstitialAd adInterstitial;
    /**
     * Holds "N" unless the stored stop_ad preference says otherwise; only "N" loads and shows ads.
     */
    String stopAd;

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline, so the second call only runs when some network
        // info exists.
        return connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().getState() != NetworkInfo.State.DISCONNECTED;
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(String response, String task) {
        try {
            // The "noserver" sentinel is checked before the task, so it opens the NoServer screen
            // whichever request produced it.
            if (response.equals("noserver")) {
                Intent nsIntent = new Intent(Referral.this, NoServer.class);
                startActivity(nsIntent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            } else if (task.contains("mts_referredcheck")) {
                // "allow" means no referral code has been applied yet
                switch (response) {
                    case "allow":
                        cardEnabled = true;
                        break;
                    case "no": {
                        cardEnabled = false;
                        enterCodeText.setText("Ref Code");
                        tapText.setText("Applied");
                        enterCodeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ref_done);
                        break;
                    }
                    case "done": {
                        showToast("Referral code is submitted.");
                        refCard.setVisibility(View.GONE);
                        cardEnabled = false;
                        enterCodeText.setText("Ref Code");
                        tapText.setText("Applied");
                        enterCodeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ref_done);
                        break;
                    }
                    case "invalid":
                        showToast("Invalid code.");
                        break;
                    case "try later":
                        showToast("Try Later.");
                        break;
                }
                // The profile is refreshed after every referredcheck reply, including "invalid",
                // "try later" and unrecognised text. That keeps the counters current after a
                // submit.
                HttpGetTask getProfileTask = new HttpGetTask(Referral.this);
                getProfileTask.execute(System.getProperty("backend.url", "https://www.stories-backend.example/") + "mts_getRefProfile.php?id="+userId);
            } else if (task.contains("mts_getRefProfile")) {
                // The reply is expected to be a bare JSON array, so it is wrapped to read it as a
                // field. For example, [{"ref_count":"3"}] becomes {"search":[{"ref_count":"3"}]}.
                // Any other shape makes optJSONArray return null, and the following length() call
                // throws into the catch.
                response = "{\"search\":" + response + "}";
                JSONObject json = new JSONObject(response);
                JSONArray array = json.optJSONArray("search");
                // Every row writes to the same views, so when several rows arrive the last one is
                // what remains on screen.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    refUsedValue.setText(object.optString("ref_count"));

                    completedValue.setText(object.optString("completed_refs"));

                    // The amount is shown as text with a currency suffix, for example "150"
                    // becomes "150 INR".
                    String paid = object.optString("paid_amt")+" INR";
                    paidValue.setText(paid);

                    String pending = object.optString("pending_amt")+" INR";
                    unpaidValue.setText(pending);
                    // A pending_amt that is not an integer, such as "12.5" or "", throws
                    // NumberFormatException, which skips this row and any later ones. This code
                    // only ever shows paidCard and never hides it.
                    if (Integer.parseInt(object.optString("pending_amt")) > 0){
                        paidCard.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        boolean connected = isNetworkAvailable();
        // finish() does not stop onCreate, so each hand-off below returns at once.
        if (connected == false) {
            Toast.makeText(getApplicationContext(), "No Internet Connection",
                    Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Referral.this,NoConnection.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            finish();
            return;
        }
        SharedPreferences settings = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        String mode = settings.getString("theme", "0");
        // "0" is the default for a missing theme preference, meaning no theme has been chosen yet,
        // so the user is sent to pick one.
        if (mode.equals("0")) {
            Intent intent = new Intent(Referral.this, SelectTheme.class);
            startActivity(intent);
            finish();
            return;
        } else {
            // Values other than "dark" or "light" fall through and leave the manifest theme in
            // place.
            switch (mode) {
                case "dark":
                    setTheme(R.style.Dark_NoActionBar);
                    break;
                case "light":
                    setTheme(R.style.Light_NoActionBar);
                    break;
            }
        }
        // setTheme must run before the layout is inflated, which is why the theme logic comes
        // first.
        setContentView(R.layout.activity_referral);
        TypedValue typedValue = new TypedValue();
        // The status bar colour is taken from the active theme's mainBackground attribute, so it
        // follows the dark or light choice made above.
        getTheme().resolveAttribute(R.attr.mainBackground, typedValue, true);
        int color = typedValue.data;
        getWindow().setStatusBarColor(color);
        userId = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("id", "0");
        refCode = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getString("ref_code", "0");
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        enterCodeLabel = findViewById(R.id.enter_code);
        enterCodeLabel.setTypeface(typeface);
        codeInput = findViewById(R.id.code_value);
        codeInput.setTypeface(typeface);
        submitButton = findViewById(R.id.button_username);
        submitButton.setTypeface(typeface,Typeface.BOLD);
        refCard = findViewById(R.id.cv);
        // The entry card starts hidden and is only revealed by the share-card click handler below.
        refCard.setVisibility(View.GONE);
        shareCodeValue = findViewById(R.id.share_code_value);
        shareCodeValue.setTypeface(typeface,Typeface.BOLD);
        statusText = findViewById(R.id.status);
        statusText.setTypeface(typeface);
        refUsedText = findViewById(R.id.ref_used_text);
        refUsedText.setTypeface(typeface,Typeface.BOLD);
        refUsedValue = findViewById(R.id.ref_used_value);
        refUsedValue.setTypeface(typeface);
        completedText = findViewById(R.id.completed_text);
        completedText.setTypeface(typeface,Typeface.BOLD);
        completedValue = findViewById(R.id.completed_value);
        completedValue.setTypeface(typeface);
        paidText = findViewById(R.id.paid_text);
        paidValue = findViewById(R.id.paid_value);
        unpaidText = findViewById(R.id.unpaid_text);
        unpaidValue = findViewById(R.id.unpaid_value);
        paidText.setTypeface(typeface,Typeface.BOLD);
        paidValue.setTypeface(typeface);
        unpaidText.setTypeface(typeface,Typeface.BOLD);
        unpaidValue.setTypeface(typeface);
        sendMail = findViewById(R.id.send_mail);
        sendMail.setTypeface(typeface);
        // Shows the stored code, or "0" when none is saved.
        shareCodeValue.setText(refCode);
        shareCard = findViewById(R.id.hcv);
        shareButtonCard = findViewById(R.id.hcv2);
        enterCodeText = findViewById(R.id.enter_code_text);
        enterCodeText.setTypeface(typeface);
        yourCode = findViewById(R.id.your_code);
        yourCode.setTypeface(typeface);
        tapText = findViewById(R.id.tap);
        tapText.setTypeface(typeface);
        tapText2 = findViewById(R.id.tap2);
        tapText2.setTypeface(typeface);
        paidCard = findViewById(R.id.mcv);
        HttpGetTask refTask = new HttpGetTask(Referral.this);
        // The first check request; its reply sets cardEnabled and then triggers the profile fetch.
        refTask.execute(System.getProperty("backend.url", "https://www.stories-backend.example/") + "mts_referredcheck.php?id="+userId);
        stopAd = getSharedPreferences("PREFERENCE",MODE_PRIVATE).getString("stop_ad","N");
        // The interstitial object is created even when ads are off, but onKeyDown only touches it
        // when stopAd is "N".
        adInterstitial = new InterstitialAd(this);
        if (stopAd.equals("N")){
            adInterstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adInterstitial.loadAd(new AdRequest.Builder().build());
        }
        AdView adView = findViewById(R.id.adView1);
        if (stopAd.equals("N")){
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean connected = isNetworkAvailable();
                if (connected) {
                    // params is a shared field, so it is cleared to stop values from an earlier
                    // submit being posted again.
                    params.clear();
                    params.put("id",userId);
                    params.put("ref", codeInput.getText().toString());
                    // Codes shorter than five characters are dropped without any message; for
                    // example, "AB12" sends nothing.
                    if (codeInput.getText().toString().length() >=5) {
                        HttpPostTask postTask = new HttpPostTask(Referral.this, params);

                        postTask.execute(System.getProperty("backend.url", "https://www.stories-backend.example/") + "mts_referredcheck.php");
                    }
                } else {
                    Toast.makeText(getApplicationContext(),"No Internet Connection",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        shareButtonCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Untold Story Android App");
                // The message carries the stored refCode, which is "0" if the preference was never
                // set.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey please try UNTOLD STORY Android app, download " +
                        "the app at https://play.google.com/store/apps/details?id=com.dorderix.mythoughtsandstories. " +
                        "Use my referral code "+refCode);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
        shareCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardEnabled) {
                    Animation cardAnimation;
                    cardAnimation = AnimationUtils.loadAnimation(Referral.this, R.anim.zoomin);
                    refCard.setVisibility(View.VISIBLE);
                    // Resetting and clearing before starting lets a repeated tap replay the zoom
                    // from the beginning.
                    cardAnimation.reset();
                    refCard.clearAnimation();
                    refCard.startAnimation(cardAnimation);
                } else {
                    // Tapping while disabled also hides the card, which covers the state after a
                    // code has been applied.
                    refCard.setVisibility(View.GONE);
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When ads are enabled, the back key tries to show the interstitial first. The key is
        // still passed to super either way, so normal back handling goes on.
        if (keyCode == KeyEvent.KEYCODE_BACK && stopAd.equals("N")) {
            if (adInterstitial.isLoaded()){
                adInterstitial.show();
            } else {
                Log.i("TAG", "The interstitial wasn't loaded yet.");
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
