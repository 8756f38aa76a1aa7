// Stand-in for Play Core's AppUpdateInfo: the result of an update check.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.UpdateAvailability;

public final class AppUpdateInfo {
    private final int availability;

    AppUpdateInfo(int availability) {
        this.availability = availability;
    }

    public int updateAvailability() {
        return availability;
    }

    public boolean isUpdateTypeAllowed(int updateType) {
        // The update type is ignored here, unlike the real class.
        return availability == UpdateAvailability.UPDATE_AVAILABLE;
    }
}
