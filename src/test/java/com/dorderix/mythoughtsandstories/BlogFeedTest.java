/*
 * Runs the blog grid against the backend. Scrolling loads pages until the backend answers ["NA"],
 * and a tapped post opens with its url and id. Its view is then counted on the backend, and points
 * are credited only after about ten seconds on the post. A second test points the feed past the
 * end of the list.
 */
package com.dorderix.mythoughtsandstories;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;

public class BlogFeedTest extends AppTest {

    @Test
    public void gridPagesToTheEndAndAPostCountsItsViewAndCreditsPoints() throws Exception {
        signIn("u1");
        BlogFeed feed = start(BlogFeed.class);
        RecyclerView grid = (RecyclerView) view(feed, "rViewReadQ");
        waitFor("the first page", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 6);
        grid.scrollToPosition(5);
        // Scrolling to item 5 asks for page 1, which brings the total to 9.
        waitFor("page 1", () -> grid.getAdapter().getItemCount() == 9);
        grid.scrollToPosition(8);
        idle(1000);
        assertEquals(9, grid.getAdapter().getItemCount()); // page 2 is ["NA"]: nothing more, and no toast
        assertNull(toast());

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = started(ViewBlog.class);
        assertEquals("https://blog.example.com/writing-your-first-story", open.getStringExtra("burl"));
        assertEquals("1", open.getStringExtra("bid"));
        // The post is opened with the same intent the feed sent.
        start(ViewBlog.class, open);
        waitFor("the view to be counted", () -> viewCountOfFirstBlog().equals("15"));

        // idle advances the looper clock. So no toast may show after 9 s of screen time, but one
        // must show after 10.5 s or within the wait that follows.
        idle(9000);
        assertNull(toast());
        idle(1500);
        waitFor("blog points", () -> "Points Credited.".equals(toast()));
    }

    @Test
    public void anEmptyFirstPageSaysNoPostsFound() {
        signIn("u1");
        // the backend's list ends before the page asked: its first reply is ["NA"]
        System.setProperty("backend.url", System.getProperty("backend.url") + "mts_getAllBlogs.php?page=5&x=");
        BlogFeed feed = start(BlogFeed.class);
        waitFor("the toast", () -> "No posts found.".equals(toast()));
        // When the first reply is ["NA"], the grid gets no adapter.
        assertNull(((RecyclerView) view(feed, "rViewReadQ")).getAdapter());
    }

    /** The check only: the backend's current view count of blog 1, as the next listing gives it. */
    static String viewCountOfFirstBlog() {
        // Blog 1 comes first in the listing without a page.
        try (InputStream in = new URL(System.getProperty("backend.url") + "mts_getAllBlogs.php").openStream()) {
            return new JSONArray(new String(in.readAllBytes(), UTF_8)).getJSONObject(0).getString("view_count");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
