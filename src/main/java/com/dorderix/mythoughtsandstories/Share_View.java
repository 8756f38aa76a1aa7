/*
 * Entry point for shared story links. It exits at once when the intent carries EXIT set to true,
 * and opens NoConnection when no network is active. Otherwise it sets the "shared" flag to "1"
 * and, for a VIEW intent with data, forwards the story id taken from the link to ViewStory.
 */
package com.dorderix.mythoughtsandstories;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class Share_View extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // The "EXIT" extra defaults to false, so only an intent that sets it ends the activity
        // here.
        boolean finish = this.getIntent().getBooleanExtra("EXIT", false);

        if (finish) {
            finish();
            return;
        }

        // Short link or deep link came here

        if(!isNetworkAvailable())
        {
            Intent i = new Intent(Share_View.this, NoConnection.class);
            startActivity(i);
            // Returns before any layout or intent handling, so the link is not processed.
            return;
        }
        else {

            setContentView(R.layout.activity_share_read);

            SharedPreferences.Editor editor = getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit();
            // Stores "1" under "shared" in the "PREFERENCE" preferences.
            editor.putString("shared", "1").apply();
        }

        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        if (data != null) {
            Log.i("App Link Data ",data.toString());
        }

        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            // the story id follows the first '=' of the link
            String storyId = data.toString().substring(data.toString().indexOf("=")+1);
            Log.i("App Link storyid ",storyId);

            Intent i = new Intent(Share_View.this,ViewStory.class);
            i.putExtra("sid",storyId);
            startActivity(i);
        }
    }

    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Counts as connected when an active network exists and its state is anything other than
        // DISCONNECTED.
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().getState() != NetworkInfo.State.DISCONNECTED;
    }
}
