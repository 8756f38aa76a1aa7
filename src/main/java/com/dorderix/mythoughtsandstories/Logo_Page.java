package com.dorderix.mythoughtsandstories;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

/**
 * Launcher: a fresh install goes to the theme picker (and this page finishes, as the picker starts
 * a new one); with a theme chosen it makes sure this install has an id and opens the home screen,
 * staying beneath it so that the other screens' CLEAR_TOP + "EXIT" finds it. An "EXIT" extra
 * closes it at once.
 */
public class Logo_Page extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The other screens leave the app by starting this one with CLEAR_TOP and "EXIT".
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            return;
        }

        SharedPreferences preferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // "0" is the default when no theme is saved, so it marks a fresh install.
        if (preferences.getString("theme", "0").equals("0")) {
            startActivity(new Intent(Logo_Page.this, SelectTheme.class));
            finish();
        } else {
            // "0" means this install has no id yet.
            if (preferences.getString("id", "0").equals("0")) {
                // apply writes to disk in the background, but the new value is already readable by
                // the next screen.
                preferences.edit().putString("id", UUID.randomUUID().toString()).apply();
            }
            // This page is not finished here, so it stays beneath the home screen.
            startActivity(new Intent(Logo_Page.this, Single_Page_Home.class));
        }
    }
}
