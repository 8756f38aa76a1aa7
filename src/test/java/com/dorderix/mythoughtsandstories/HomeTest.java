/*
 * Tests the Home screen reached through Logo_Page: its greeting, points, notification badge,
 * category list, paged story list, app links and the buttons that lead away. home signs in,
 * follows Logo_Page to Home and waits for the points text, which the tests take as the sign that
 * Home has loaded. Story rows are compared by title, the first line of each row's text.
 * scrollUntil scrolls to the last row repeatedly so later pages arrive until the list matches.
 * Some tests post data to the backend first, so counts like the badge depend on that setup.
 */
package com.dorderix.mythoughtsandstories;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Home, its paging between the unfiltered and the per-category lists, and notification spans. */
public class HomeTest extends ScreenTestBase {

    static Single_Page_Home home(String user) {
        signIn(user);
        start(Logo_Page.class);
        Single_Page_Home home = (Single_Page_Home) follow();
        waitFor("points", () -> text(home, "totalPoints").matches("You have \\d+ Points"));
        return home;
    }

    /** The title of each story row, in list order. */
    static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // A row with no newline yields its whole text as the title.
        for (String row : rows(list)) out.add(row.split("\n")[0]);
        return out;
    }

    @Test
    public void homeShowsGreetingCategoriesBadgePointsStoriesAppsAndItsButtonsLead() {
        Single_Page_Home home = home("u1");
        assertEquals("Hello StoryTeller1", text(home, "hello"));
        assertEquals("You have 12 Points", text(home, "totalPoints"));
        assertEquals("3", text(home, "textCartItemCount"));
        // Ten rows: Search and All, then the eight categories.
        waitFor("categories", () -> rows(list(home, "categoryList")).size() == 10);
        assertEquals("[Search, All, Love, Crush, Other, For Kids, Fiction, At Work, Family, Friend]", rows(list(home, "categoryList")).toString());
        RecyclerView stories = list(home, "rViewRead");
        waitFor("stories", () -> titles(stories).size() >= 5);
        assertEquals(List.of("Old Friends", "Station Seven", "Grandma's Kitchen", "Monday Meeting", "The Dragon Who Could Not Fly"), titles(stories).subList(0, 5));

        click(home, "fl");
        // Three notification rows, matching the badge count of 3.
        assertEquals(3, rows((RecyclerView) view(dialog().getWindow().getDecorView(), "notifyFeed")).size());
        dialog().dismiss();
        click(home, "totalPoints");
        assertContains(screen(dialog().getWindow().getDecorView()), home.getString(R.string.pointstext));
        dialog().dismiss();

        clickRow(list(home, "categoryList"), "Love");
        waitFor("Love stories", () -> titles(stories).equals(List.of("The Letter")));

        waitFor("apps", () -> rows(list(home, "appsView")).size() == 2);
        assertEquals("[Quiz Master, Daily Quotes]", rows(list(home, "appsView")).toString());
        // Earlier intents are drained so nextIntent returns the one the app tile starts.
        clearIntents();
        view(row(list(home, "appsView"), "Daily Quotes"), "appImage").performClick();
        Intent store = nextIntent();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.example.com/store/apps/details?id=com.example.dailyquotes", store.getDataString());

        click(home, "write");
        // Write opens Compose with sid "0", the value Compose tests use for a new story.
        assertEquals("0", started(Compose.class).getStringExtra("sid"));
        click(home, "profile");
        started(ProfileDetails_2.class);
        clickRow(stories, "The Letter");
        assertEquals("1", started(ViewStory.class).getStringExtra("sid"));
    }

    @Test
    public void pagingAsksTheEndpointOfTheChosenCategory() {
        for (int i = 1; i <= 6; i++) {   // seven Love stories: page 0 holds five, page 1 two
            backend("mts_savedraft.php", "id=u2&sid=0&type=No&category=Love&title=Love+" + i + "&content=Some+love+story+" + i);
        }
        Single_Page_Home home = home("u3");
        RecyclerView stories = list(home, "rViewRead");
        // The six new stories come first, newest first, ahead of the seven existing ones: thirteen
        // titles, three pages at five per page.
        List<String> all = List.of("Love 6", "Love 5", "Love 4", "Love 3", "Love 2", "Love 1", "Old Friends", "Station Seven",
                "Grandma's Kitchen", "Monday Meeting", "The Dragon Who Could Not Fly", "Second Bench", "The Letter");
        // Reaching the full list shows that pages after the first were fetched.
        scrollUntil(stories, all);

        clickRow(list(home, "categoryList"), "Fiction");
        waitFor("Fiction", () -> titles(stories).equals(List.of("Station Seven")));
        clickRow(list(home, "categoryList"), "Love");
        // Seven Love titles span two pages, so the second page must come from the Love endpoint
        // and not the unfiltered one.
        scrollUntil(stories, List.of("Love 6", "Love 5", "Love 4", "Love 3", "Love 2", "Love 1", "The Letter"));
        clickRow(list(home, "categoryList"), "All");
        // Back on All, the unfiltered list is paged again from its start.
        scrollUntil(stories, all);
    }

    @Test
    public void errorStatusesForTheGreetingAndTheNameCheckLeaveTheRestOfHomeLoading() {
        // Both lookups answer 500 once; the stories and points still load, the greeting falls back
        // to plain "Hello", and no error screen starts.
        answerOnce("mts_getprofile.php", 500, "");
        answerOnce("mts_username.php", 500, "");
        Single_Page_Home home = home("u1");
        waitFor("stories", () -> titles(list(home, "rViewRead")).size() >= 5);
        waitFor("points", () -> text(home, "totalPoints").equals("You have 12 Points"));
        assertEquals("Hello", text(home, "hello"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void aCategoryTapLetsGoOfTheShownStoriesBeforeItsPageArrives() {
        Single_Page_Home home = home("u1");
        RecyclerView stories = list(home, "rViewRead");
        // Checks the adapter directly, since rows() would scroll the list itself.
        waitFor("stories", () -> stories.getAdapter() != null && stories.getAdapter().getItemCount() >= 5);
        row(list(home, "categoryList"), "Love").performClick();
        stories.scrollBy(0, 3000);   // to rows not shown yet, before the main thread takes the Love page
        waitFor("Love stories", () -> titles(stories).equals(List.of("The Letter")));
    }

    /** Scrolls the list to its end until it holds exactly the expected stories. */
    static void scrollUntil(RecyclerView list, List<String> expected) {
        // Ten-second cap; each pass scrolls to the last adapter position, which prompts a further
        // page here, and idles 100 ms for it.
        long deadline = System.currentTimeMillis() + 10000;
        while (!titles(list).equals(expected)) {
            assertTrue("expected " + expected + " but have " + titles(list), System.currentTimeMillis() < deadline);
            if (list.getAdapter() != null) list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            idle(100);
        }
        idle(500);   // no further page may arrive
        assertEquals(expected, titles(list));
    }

    @Test
    public void notificationBoldsTheUsernameAndTheStoryTitle() {
        // u3 comments on story 6, adding a fourth notification for u1, which the badge shows
        // below.
        backend("mts_savecomment.php", "id=u3&sid=6&comment=Spooky");
        Single_Page_Home home = home("u1");
        assertEquals("4", text(home, "textCartItemCount"));
        click(home, "fl");
        Dialog d = dialog();
        // The row is found by the word "Station" from the commented story's title.
        TextView first = (TextView) view(row((RecyclerView) view(d.getWindow().getDecorView(), "notifyFeed"), "Station"), "feedContent");
        Spanned text = (Spanned) first.getText();
        assertEquals("DreamReader3 commented on Station Seven", text.toString());
        StyleSpan[] spans = text.getSpans(0, text.length(), StyleSpan.class);
        assertEquals(2, spans.length);
        int[] ranges = new int[4];
        for (int i = 0; i < 2; i++) {
            ranges[2 * i] = text.getSpanStart(spans[i]);
            ranges[2 * i + 1] = text.getSpanEnd(spans[i]);
            assertEquals(android.graphics.Typeface.BOLD, spans[i].getStyle());
        }
        // The username takes 0 to 12, " commented on " the next 14 characters, and the
        // 13-character title 26 to 39, the text's end.
        assertArrayEquals(new int[]{0, 12, 26, 39}, ranges);
    }
}
