/*
 * Tests the profile screen's menu and feed, its drafts view with edit and delete, and the search
 * screen's text filter. popup opens a draft row's card menu, shown as a dialog, and clicks one of
 * its actions. search reaches Search through Home's category list and waits for all five stories.
 * find sets the query and collects titles into a sorted set once every adapter row has been read,
 * so neither order nor duplicates matter.
 */
package com.dorderix.mythoughtsandstories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Profile and search, and the search filter's fields. */
public class ProfileAndSearchTest extends ScreenTestBase {

    static void popup(RecyclerView drafts, String draft, String action) {
        view(row(drafts, draft), "cardMenu").performClick();
        // Short idles let the menu dialog and then the action's effect settle before the next
        // step.
        idle(100);
        Dialog menu = dialog();
        view(menu.getWindow().getDecorView(), action).performClick();
        idle(100);
    }

    @Test
    public void profileShowsMenuAndFeedTogglesToDraftsWhichCanBeEditedOrDeleted() {
        Single_Page_Home home = HomeTest.home("u2");
        click(home, "profile");
        ProfileDetails_2 profile = (ProfileDetails_2) follow();
        RecyclerView menu = list(profile, "rViewRead"), feed = list(profile, "feedRead");
        assertEquals("[Write, Drafts, Themes, Refer, Search, More]", rows(menu).toString());
        waitFor("the feed", () -> view(profile, "feed").getVisibility() == View.VISIBLE);
        assertEquals(13, rows(feed).size());
        // The first feed entry is the newest publish event, with its date on the second line.
        assertTrue(rows(feed).get(0), rows(feed).get(0).startsWith("DreamReader3 published Old Friends\n2024-01-18"));

        clickRow(menu, "Drafts");
        waitFor("the drafts", () -> rows(feed).equals(List.of("Unfinished Song\nA draft about a song that never got its last verse.")));
        assertEquals("Drafts", text(profile, "feed"));
        // In drafts mode the second menu entry reads Feed; tapping it later returns to the feed.
        assertEquals("[Write, Feed, Themes, Refer, Search, More]", rows(menu).toString());
        popup(feed, "Unfinished Song", "dialogEdit");
        assertEquals("8", started(Compose.class).getStringExtra("sid"));
        // This dialog is dismissed before the next popup, so dialog() there returns the new menu.
        dialog().dismiss();
        popup(feed, "Unfinished Song", "dialogDelete");
        // With its only draft deleted, the "ll" view goes GONE and the draft endpoint answers
        // "null".
        waitFor("no drafts left", () -> view(profile, "ll").getVisibility() == View.GONE);
        assertEquals("null", backend("mts_getdraft.php?id=u2", null));

        clickRow(menu, "Feed");
        waitFor("the feed again", () -> rows(feed).size() == 13 && text(profile, "feed").equals("Feed"));

        clickRow(menu, "Write");
        assertEquals("0", started(Compose.class).getStringExtra("sid"));
        clickRow(menu, "Themes");
        started(SelectTheme.class);
        clickRow(menu, "Refer");
        Intent chooser = nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Refer starts a share chooser whose wrapped intent carries text mentioning the referral
        // code.
        assertContains(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT), "referral code");
        clickRow(menu, "Search");
        started(Search.class);
        clickRow(menu, "More");
        assertEquals(Intent.ACTION_VIEW, nextIntent().getAction());
        click(profile, "privacy");
        started(Privacy.class);
    }

    static Search search() {
        Single_Page_Home home = HomeTest.home("u1");
        clickRow(list(home, "categoryList"), "Search");
        Search search = (Search) follow();
        waitFor("stories", () -> rows(list(search, "rViewSearch")).size() == 5);
        return search;
    }

    /** Types the query and returns the titles the list then shows. */
    static Set<String> find(Search search, String query) {
        ((SearchView) view(search, "searchString")).setQuery(query, false);
        idle(300);
        Set<String> titles = new TreeSet<>();
        waitFor("the filter", () -> {
            titles.clear();
            for (String row : rows(list(search, "rViewSearch"))) titles.add(row.split("\n")[0]);
            // Passes only once the distinct titles read equal the adapter's item count, so a list
            // still filtering or with unread rows keeps the wait going.
            return titles.size() == list(search, "rViewSearch").getAdapter().getItemCount();
        });
        return titles;
    }

    @Test
    public void searchFiltersAsTypedAndOpensAStory() {
        Search search = search();
        // The filter ignores case.
        assertEquals(Set.of("Monday Meeting"), find(search, "MONDAY"));
        clickRow(list(search, "rViewSearch"), "Monday Meeting");
        assertEquals("4", started(ViewStory.class).getStringExtra("sid"));
    }

    @Test
    public void filterMatchesAuthorCategoryContentOrTitleOnceEach() {
        Search search = search();
        assertEquals(Set.of("Station Seven"), find(search, "Seven"));                            // title
        assertEquals(Set.of("Old Friends", "Monday Meeting"), find(search, "dreamreader"));       // author
        assertEquals(Set.of("The Dragon Who Could Not Fly"), find(search, "for kids"));           // category
        assertEquals(Set.of("Grandma's Kitchen"), find(search, "Cardamom"));                      // content
        // One story matches by category and title, another by content, and each appears once.
        assertEquals(Set.of("Old Friends", "The Dragon Who Could Not Fly"), find(search, "friend")); // category, title, content
        assertEquals(Set.of(), find(search, "zebra"));
        // An empty query shows all five stories again.
        assertEquals(5, find(search, "").size());
    }
}
