/*
 * Exercises ViewStory: loading title, author, views and comments, and the points credit after ten
 * seconds. It covers the comment dialog and its two-character minimum, reporting, the share
 * chooser and owner-only delete, which sends a published story back to drafts. It also covers the
 * unread id list kept in prefs, the redirect when no theme is stored and a story the server no
 * longer returns. open, comment and yes are small helpers reused by the tests.
 */
package com.dorderix.mythoughtsandstories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Reading a story, and its comment rule, unread list, owner-only delete and ten-second points. */
public class ViewStoryTest extends ScreenTestBase {

    /**
     * Returns only once the mainLoading view is gone, so callers can read the loaded fields at
     * once.
     */
    static ViewStory open(String sid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewStory.class).putExtra("sid", sid);
        ViewStory story = start(ViewStory.class, intent);
        waitFor("the story", () -> view(story, "mainLoading").getVisibility() == View.GONE);
        return story;
    }

    static void comment(Activity story, String text) {
        click(story, "comment");
        // The dialog taken here is the one the comment button just opened, and its fields are
        // found through its decor view.
        Dialog box = dialog();
        ((EditText) view(box.getWindow().getDecorView(), "userInputDialog")).setText(text);
        view(box.getWindow().getDecorView(), "commentSubmit").performClick();
        // A short idle lets the submit click's work run before the caller checks the result.
        idle(100);
    }

    static void yes() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    @Test
    public void ownerReadsCommentsReportsSharesEarnsPointsAndHidesTheStory() {
        Single_Page_Home home = HomeTest.home("u1");
        clickRow(list(home, "rViewRead"), "The Dragon Who Could Not Fly");
        ViewStory story = (ViewStory) follow();
        waitFor("the story", () -> view(story, "mainLoading").getVisibility() == View.GONE);
        assertEquals("The Dragon Who Could Not Fly", text(story, "storyTitle"));
        assertEquals(" by StoryTeller1", text(story, "storyAuthor"));
        assertEquals("32 Views", text(story, "viewCount"));
        assertEquals("[NightWriter2\nMy kids loved this one.]", rows(list(story, "listView")).toString());

        // Staying past the ten-second mark triggers the credit, and 11000 ms leaves a second of
        // margin.
        idle(11000);
        waitForToast("Points Credited.");
        // The total comes back as a JSON string, hence the quotes.
        assertEquals("\"13\"", backend("mts_gettotalpoints.php?id=u1", null));

        comment(story, "Thanks all");
        waitForToast("Posted");
        waitFor("the new comment", () -> rows(list(story, "listView")).contains("StoryTeller1\nThanks all"));

        click(story, "report");
        yes();
        waitForToast("Reported");

        // Earlier intents are cleared, so nextIntent returns the share chooser and not a screen
        // started before.
        clearIntents();
        click(story, "shareStory");
        Intent chooser = nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the same read link that ShareViewTest opens.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("readpost.php?read=3"));

        assertEquals(View.VISIBLE, view(story, "delete").getVisibility());
        click(story, "delete");
        yes();
        started(Single_Page_Home.class);
        // Delete on a published story makes it a draft again: it now shows in u1's drafts and no
        // longer in the For Kids list.
        assertContains(backend("mts_getdraft.php?id=u1", null), "The Dragon Who Could Not Fly");
        assertFalse(backend("mts_getstories.php?cat=For+Kids", null).contains("Dragon"));
    }

    @Test
    public void commentNeedsTwoCharactersAndOnlyTheOwnerSeesDelete() {
        signIn("u2");
        ViewStory story = open("3");
        assertEquals(View.GONE, view(story, "delete").getVisibility());
        // One character keeps the dialog open and sends nothing, so no toast appears even after
        // waiting.
        comment(story, "a");
        assertNotNull("the dialog stays open", dialog());
        idle(300);
        assertNull(toast());
        dialog().dismiss();
        comment(story, "ok");
        waitForToast("Posted");
        // Comments come back as JSON objects, so matching on the exact field text tells "ok" from
        // "a".
        assertContains(backend("mts_getcomment.php?sid=3", null), "\"comment\":\"ok\"");
        assertFalse(backend("mts_getcomment.php?sid=3", null).contains("\"comment\":\"a\""));
    }

    @Test
    public void unreadListsEachOpenedStoryOnceAfterTheLeadingOne() {
        // type=No saves both stories as published, so the sid 10 opened below exists and loads.
        backend("mts_savedraft.php", "id=u2&sid=0&type=No&category=Love&title=Ninth+story&content=Ninth+content");
        backend("mts_savedraft.php", "id=u2&sid=0&type=No&category=Love&title=Tenth+story&content=Tenth+content");
        signIn("u3");
        for (String sid : new String[]{"10", "1", "10", "3", "1"}) {
            open(sid);
        }
        // Traced from the opens 10, 1, 10, 3, 1: the list leads with the last sid opened, 1, then
        // holds each distinct sid once in first-open order, 10, 1, 3.
        assertEquals("1,10,1,3", prefs().getString("unread", ""));
    }

    @Test
    public void withoutAThemeTheStoryOnlyOpensThePicker() {
        // An id is stored but no theme.
        prefs().edit().putString("id", "u2").commit();
        ViewStory story = start(ViewStory.class, new Intent(RuntimeEnvironment.getApplication(), ViewStory.class).putExtra("sid", "3"));
        assertTrue(story.isFinishing());
        started(SelectTheme.class);
        // The unread list is never written, because the story is never loaded.
        assertEquals("none", prefs().getString("unread", "none"));
    }

    @Test
    public void aStoryTheServerNoLongerHasKeepsLoading() {
        // The fetch for the story returns an empty array once, so nothing replaces the loading
        // view.
        answerOnce("mts_getdraft.php", 200, "[]");
        signIn("u2");
        ViewStory story = start(ViewStory.class, new Intent(RuntimeEnvironment.getApplication(), ViewStory.class).putExtra("sid", "3"));
        // Half a second is ample for the reply to be handled, yet the loading view stays visible.
        idle(500);
        assertEquals(View.VISIBLE, view(story, "mainLoading").getVisibility());
    }

    @Test
    public void leavingBeforeTenSecondsCreditsNoPoints() {
        signIn("u2");
        ViewStory story = open("1");
        // Back after five seconds finishes the screen before the credit is due.
        idle(5000);
        pressBack(story);
        assertTrue(story.isFinishing());
        // Waiting past the ten-second mark still shows no credit toast, and u2's total stays at 5.
        idle(11000);
        assertNotEquals("Points Credited.", toast());
        assertEquals("\"5\"", backend("mts_gettotalpoints.php?id=u2", null));
    }
}
