/*
 * Checks that a story link opened from outside the app reaches Share_View. Share_View stores
 * shared as "1" and starts ViewStory with the link's read parameter as the sid extra. Back from
 * that story then sends Share_View an EXIT intent, resets shared and makes Share_View finish at
 * once.
 */
package com.dorderix.mythoughtsandstories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ShareViewTest extends AppTest {

    @Test
    public void sharedLinkOpensItsStoryAndBackClosesTheLinkScreen() {
        signIn("u2");
        // The read=3 query parameter becomes the sid extra "3" checked below. The story with that
        // id carries the title the test waits for.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.stories.example/readpost.php?read=3"));
        // the manifest routes the link to Share_View
        assertEquals(Share_View.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        start(Share_View.class, link.setClass(RuntimeEnvironment.getApplication(), Share_View.class));
        // The flag is a string preference, and "0" is also the default the test reads when it is
        // absent.
        assertEquals("1", prefs().getString("shared", "0"));

        Intent read = started(ViewStory.class);
        assertEquals("3", read.getStringExtra("sid"));
        ViewStory story = start(ViewStory.class, read);
        waitFor("the story", () -> text(story, "storyTitle").equals("The Dragon Who Could Not Fly"));

        // back from a shared story closes the link screen through its EXIT extra
        story.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent exit = started(Share_View.class);
        assertTrue(exit.getBooleanExtra("EXIT", false));
        // By the time the EXIT intent is issued, the flag is already back to "0".
        assertEquals("0", prefs().getString("shared", "0"));
        // With the EXIT extra set, Share_View finishes during start instead of opening a story.
        assertTrue(start(Share_View.class, exit).isFinishing());
    }
}
