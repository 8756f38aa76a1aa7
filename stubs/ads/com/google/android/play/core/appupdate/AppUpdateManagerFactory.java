// Stand-in for Play Core's AppUpdateManagerFactory: managers that talk to no store.
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateManagerFactory {
    static volatile boolean updateAvailable;

    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }

    /** For tests only: makes later update checks report an update (default: none). */
    public static void setUpdateAvailableForTesting(boolean available) {
        updateAvailable = available;
    }
}
