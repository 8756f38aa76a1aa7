package com.dorderix.mythoughtsandstories;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shown when the server can't be reached.
 */
public class NoServer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen only shows its layout; nothing here tries the server again.
        setContentView(R.layout.activity_no_server);
    }
}
