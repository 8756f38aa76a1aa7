/*
 * Checks that the profile's privacy text starts Privacy and that its WebView loads the privacy
 * page, read back through the shadow's last loaded URL.
 */
package com.dorderix.mythoughtsandstories;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;

public class PrivacyTest extends AppTest {

    @Test
    public void profilePrivacyTextOpensThePrivacyPageInAWebView() {
        signIn("u1");
        ProfileDetails_2 profile = start(ProfileDetails_2.class);
        click(profile, "privacy");
        Privacy privacy = start(Privacy.class, started(Privacy.class));
        WebView page = (WebView) view(privacy, "webview2");
        assertEquals("https://www.story-site.example/privacy.html", shadowOf(page).getLastLoadedUrl());
    }
}
