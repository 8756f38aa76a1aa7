/*
 * Drives the Compose screen against the running backend. Tests open it from Home, from a draft in
 * Profile, or directly with a "sid" extra. Each test picks a category chip, fills title and
 * content, taps saveDraft or submit, and reads the draft and story endpoints back to see what was
 * stored. Draft and submit share the category and six-character title rule and differ in the
 * content minimum their refusal toasts quote. A foreign sid gets "Try Later" from both buttons.
 */
package com.dorderix.mythoughtsandstories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Writing: chips, draft, submit, editing a draft; and the draft / submit limits and the refusal. */
public class ComposeTest extends ScreenTestBase {
    /**
     * The test shows this refusal for no selected chip, a five-character title, and content that
     * trims to five characters.
     */
    static final String DRAFT_LIMIT = "Select Category/Title(minimum length 6)\nContent (minimum length 6)";
    static final String SUBMIT_LIMIT = "Select Category/Title(minimum length 6)\nContent (minimum length 200)";

    /**
     * Waiting for all eight chips before returning lets later chip clicks find their targets;
     * tests pass "0" for a new story and "8" for an existing draft.
     */
    static Compose compose(String sid) {
        Compose page = start(Compose.class, new Intent(RuntimeEnvironment.getApplication(), Compose.class).putExtra("sid", sid));
        waitFor("chips", () -> chips(page).getChildCount() == 8);
        return page;
    }

    static ViewGroup chips(Activity page) {
        return (ViewGroup) view(page, "filter_chip_group");
    }

    /**
     * Clicks each chip whose text equals the category, so a second call on the same chip unchecks
     * it again.
     */
    static void chip(Activity page, String category) {
        for (int i = 0; i < chips(page).getChildCount(); i++) {
            TextView chip = (TextView) chips(page).getChildAt(i);
            if (chip.getText().toString().equals(category)) chip.performClick();
        }
    }

    /** Fills the form, taps the button and returns the toast it brought. */
    static String send(Activity page, String button, String title, String content) {
        type(page, "editTitle", title);
        type(page, "editContent", content);
        // ShadowToast keeps earlier toasts, so the count is taken before the tap and the wait
        // below needs it to grow; the returned toast then belongs to this tap.
        int before = ShadowToast.shownToastCount();
        click(page, button);
        waitFor("a toast", () -> ShadowToast.shownToastCount() > before);
        return toast();
    }

    @Test
    public void writeSavesADraftWithTheChosenChipThenSubmitsThatSameStory() {
        Single_Page_Home home = HomeTest.home("u3");
        click(home, "write");
        Compose page = (Compose) follow();
        waitFor("chips", () -> chips(page).getChildCount() == 8);
        assertEquals("At Work\nCrush\nFamily\nFiction\nFor Kids\nFriend\nLove\nOther", screen(chips(page)).trim());
        chip(page, "Family");
        assertEquals("Saved", send(page, "saveDraft", "Sunday Lunch", "Everyone came."));
        // sid "9" is the id the backend gave this new draft; the submit below reuses it.
        assertContains(backend("mts_getdraft.php?id=u3", null), "\"title\":\"Sunday Lunch\",\"content\":\"Everyone came.\",\"sid\":\"9\"");

        // Fifteen copies of a fifteen-character phrase make 225 characters, above submit's
        // minimum.
        String longer = "Everyone came. ".repeat(15);
        assertEquals("Saved", send(page, "submit", "Sunday Lunch", longer));
        started(Single_Page_Home.class);
        // The draft endpoint answers the literal "null" once the draft is submitted, and the
        // Family list now holds storyId 9 with the same title.
        assertEquals("null", backend("mts_getdraft.php?id=u3", null));
        assertContains(backend("mts_getstories.php?cat=Family", null), "\"storyId\":\"9\",\"title\":\"Sunday Lunch\"");
    }

    @Test
    public void aDraftTappedInProfileOpensFilledAndIsSavedInPlace() {
        Single_Page_Home home = HomeTest.home("u2");
        click(home, "profile");
        ProfileDetails_2 profile = (ProfileDetails_2) follow();
        clickRow(list(profile, "rViewRead"), "Drafts");
        clickRow(list(profile, "feedRead"), "Unfinished Song");
        Compose page = (Compose) follow();
        waitFor("the draft", () -> text(page, "editTitle").equals("Unfinished Song"));
        assertEquals("A draft about a song that never got its last verse.", text(page, "editContent"));
        waitFor("chips", () -> chips(page).getChildCount() == 8);
        chip(page, "Other");
        assertEquals("Saved", send(page, "saveDraft", "Unfinished Song", "Now with a last verse."));
        // The draft is saved in place: the user still has exactly one draft, sid 8, now with the
        // new content.
        assertEquals("[{\"title\":\"Unfinished Song\",\"content\":\"Now with a last verse.\",\"sid\":\"8\"}]", backend("mts_getdraft.php?id=u2", null));
    }

    @Test
    public void draftNeedsACategoryAndTrimmedTitleAndContentOfSix() {
        signIn("u3");
        Compose page = compose("0");
        assertEquals(DRAFT_LIMIT, send(page, "saveDraft", "Hello!", "Hello!"));   // no category yet
        chip(page, "Love");
        chip(page, "Love");                                                         // unchecked again
        assertEquals(DRAFT_LIMIT, send(page, "saveDraft", "Hello!", "Hello!"));
        chip(page, "Love");
        assertEquals(DRAFT_LIMIT, send(page, "saveDraft", "Hello", "Hello!"));
        // Nine raw characters trim to five, so this is refused; a padded title like " Hello! "
        // passes and is stored trimmed.
        assertEquals(DRAFT_LIMIT, send(page, "saveDraft", "Hello!", "  Hello  "));
        // None of the refused saves reached the server.
        assertEquals("null", backend("mts_getdraft.php?id=u3", null));
        assertEquals("Saved", send(page, "saveDraft", " Hello! ", "Hello!"));
        assertContains(backend("mts_getdraft.php?id=u3", null), "\"title\":\"Hello!\",\"content\":\"Hello!\"");
    }

    @Test
    public void submitNeedsContentOverTwoHundred() {
        signIn("u3");
        Compose page = compose("0");
        chip(page, "Fiction");
        String c200 = "x".repeat(200);
        // Exactly 200 characters is refused, spaces around it do not count, and a five-character
        // title fails even with 201 characters.
        assertEquals(SUBMIT_LIMIT, send(page, "submit", "A title", c200));
        assertEquals(SUBMIT_LIMIT, send(page, "submit", "A title", " " + c200 + " "));
        assertEquals(SUBMIT_LIMIT, send(page, "submit", "Title", c200 + "x"));
        // A refused submit stays on Compose: no activity was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals("Saved", send(page, "submit", "A title", c200 + "x"));
        started(Single_Page_Home.class);
        assertContains(backend("mts_getstories.php?cat=Fiction", null), "\"title\":\"A title\",\"content\":\"" + c200 + "x\"");
    }

    @Test
    public void aDraftTheServerNoLongerHasOpensEmpty() {
        // The draft endpoint answers an empty array once, so the draft asked for is not found.
        answerOnce("mts_getdraft.php", 200, "[]");
        signIn("u2");
        Compose page = compose("8");
        idle(300);
        assertEquals("", text(page, "editTitle"));
    }

    @Test
    public void someoneElsesStoryIsNeitherLoadedNorSaved() {
        signIn("u1");
        Compose page = compose("8");   // u2's draft
        idle(300);
        assertEquals("", text(page, "editTitle"));
        chip(page, "Other");
        // Signed in as u1, both buttons on u2's sid are answered "Try Later", nothing opens, and
        // u2's draft keeps its text.
        assertEquals("Try Later", send(page, "saveDraft", "Taken over", "Not my draft"));
        assertEquals("Try Later", send(page, "submit", "Taken over", "y".repeat(201)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(backend("mts_getdraft.php?id=u2", null).contains("Taken over"));
    }
}
