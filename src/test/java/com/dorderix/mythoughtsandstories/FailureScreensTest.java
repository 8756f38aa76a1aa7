/*
 * Checks that screens fall back to NoServer when the backend port accepts no connections, and to
 * NoConnection when the device has no active network. unreachable points the backend.url system
 * property at a port that was bound and then released. offline clears the shadow
 * ConnectivityManager's active network. Both change global state, so the first test saves and
 * restores the backend URL before going offline. Each launched fallback intent is taken with
 * started and then started itself so its text can be read.
 */
package com.dorderix.mythoughtsandstories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;

import com.dorderix.mythoughtsandstories.chat.ActivityChat;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

public class FailureScreensTest extends AppTest {

    @Test
    public void chatsListOpensNoServerOrNoConnection() throws Exception {
        signIn("u1");
        // Kept so the second half can use the real backend again after unreachable replaced the
        // property.
        String backend = System.getProperty("backend.url");
        unreachable();
        start(ChatsList.class);
        Activity noServer = start(NoServer.class, started(NoServer.class));
        assertTrue(screen(noServer).contains("Server not reachable. Please try later."));

        System.setProperty("backend.url", backend);
        offline();
        ChatsList list = start(ChatsList.class);
        Activity noConnection = start(NoConnection.class, started(NoConnection.class));
        assertTrue(screen(noConnection).contains("No Internet Connection"));
        assertEquals("No Internet Connection", toast());
        // Besides opening NoConnection and showing the toast, ChatsList finishes itself.
        assertTrue(list.isFinishing());
    }

    @Test
    public void unreachableServerOpensNoServerFromBlogsReferralAndChat() throws Exception {
        signIn("u1");
        ChatsList list = ChatsListTest.open();
        unreachable();
        for (Class<? extends Activity> screen : List.of(BlogFeed.class, Referral.class)) {
            // Cleared per screen so that started(NoServer.class) matches the intent from this
            // screen, not one left by the previous loop pass.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            start(screen);
            started(NoServer.class);
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ChatsListTest.card(list, 0).performClick();
        ActivityChat chat = start(ActivityChat.class, started(ActivityChat.class));
        started(NoServer.class);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void withoutANetworkLinksReferralAndChatOpenNoConnection() {
        signIn("u1");
        Referral referral = start(Referral.class);
        waitFor("the check", () -> text(referral, "ref_used_value").equals("1"));
        click(referral, "hcv");
        offline();
        ((EditText) view(referral, "code_value")).setText("NightWriter2");
        click(referral, "button_username");
        idle(1000);
        assertEquals("No Internet Connection", toast()); // and no reply: nothing was sent
        // The user's referral check still answers "allow", so the code was not applied on the
        // server.
        assertEquals("allow", ActivityChatTest.get("mts_referredcheck.php?id=u1"));

        assertTrue(start(Referral.class).isFinishing());
        started(NoConnection.class);
        // The chat partner is put in the "withid" preference before ActivityChat starts.
        prefs().edit().putString("withid", "u2").commit();
        assertTrue(start(ActivityChat.class).isFinishing());
        started(NoConnection.class);

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.stories.example/readpost.php?read=3"));
        start(Share_View.class, link.setClass(RuntimeEnvironment.getApplication(), Share_View.class));
        List<String> opened = new ArrayList<>();
        // Drains every intent Share_View started, so the assertion sees the full list and
        // NoConnection must be the only entry.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            opened.add(next.getComponent().getShortClassName());
        }
        assertEquals("no story opens over NoConnection", List.of(".NoConnection"), opened);
    }

    /**
     * Binding port 0 gets a free port from the OS, and closing the socket at once leaves nothing
     * listening there.
     */
    static void unreachable() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        System.setProperty("backend.url", "http://127.0.0.1:" + port + "/");
    }

    static void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active NetworkInfo is how the shadow reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }
}
