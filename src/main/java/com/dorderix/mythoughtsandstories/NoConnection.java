package com.dorderix.mythoughtsandstories;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shown when the device has no network.
 */
public class NoConnection extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen only shows its layout; nothing here checks the network again.
        setContentView(R.layout.activity_no_connection);
    }
}
