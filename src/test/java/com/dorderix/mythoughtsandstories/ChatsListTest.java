/*
 * Runs u1's chat list against the seed data. Each card shows a partner and its unread count, and
 * the card's menu mutes, clears, blocks or sets a nickname, each item reloading the list.
 * Nicknames are kept in preferences as JSON and shown in place of usernames. A blocked partner's
 * card shows a dialog instead of opening a chat. The static helpers also serve the chat screen's
 * tests.
 */
package com.dorderix.mythoughtsandstories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorderix.mythoughtsandstories.chat.ActivityChat;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ChatsListTest extends AppTest {

    @Test
    public void partnersShowUnreadCountsAndTheCardMenuMutesAndClears() {
        signIn("u1");
        ChatsList list = open();
        // Each card gives one name line and one "Unread - n" line: u2 first, then u3.
        assertEquals("NightWriter2\nUnread - 1\nDreamReader3\nUnread - 0\n", screen(view(list, "chatLists")));

        menu(list, 0, "mute");
        assertTrue(ShadowToast.showedToast("Done"));
        // Opening the menu without a tap shows that the item's label now reads Unmute. The dialog
        // is dismissed so that the next menu's dialog is the latest one.
        menu(list, 0, null);
        assertEquals("Unmute", menuText("mute"));
        dialog().dismiss();

        menu(list, 0, "clear");
        assertTrue(ShadowToast.showedToast("Deleting your copy of messages."));
        // Clearing u1's copy drops NightWriter2's unread count from 1 to 0.
        assertEquals("NightWriter2\nUnread - 0\nDreamReader3\nUnread - 0\n", screen(view(list, "chatLists")));

        card(list, 1).performClick();
        started(ActivityChat.class);
        // The tap puts the partner's id and name in preferences for the chat screen.
        assertEquals("u3", prefs().getString("withid", ""));
        assertEquals("DreamReader3", prefs().getString("withName", ""));

        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        started(Single_Page_Home.class);
        assertTrue(list.isFinishing());
    }

    @Test
    public void nicknamesAreKeptInPreferencesAndShownInsteadOfTheUsername() {
        signIn("u1");
        ChatsList list = open();
        String kept = prefs().getString("nickNameString", "");
        // On load, each partner without a nickname is kept with "Not available".
        assertTrue(kept, kept.contains("{\"name\":\"NightWriter2\",\"nickname\":\"Not available\"}"));
        assertTrue(kept, kept.contains("{\"name\":\"DreamReader3\",\"nickname\":\"Not available\"}"));

        view(card(list, 0), "cardMenu").performClick();
        view(dialog().getWindow().getDecorView(), "addNickName").performClick();
        // The form is a second dialog, so it is fetched anew after the menu item is tapped.
        View form = dialog().getWindow().getDecorView();
        ((EditText) view(form, "userInputDialog")).setText("Bench");
        view(form, "commentSubmit").performClick();
        idle(300);
        assertEquals("Bench", ((TextView) view(card(list, 0), "contactName")).getText().toString());

        ChatsList again = open(); // a restart reads them back
        assertEquals("Bench\nUnread - 1\nDreamReader3\nUnread - 0\n", screen(view(again, "chatLists")));
        card(again, 0).performClick();
        started(ActivityChat.class);
        // The chat's title carries the username with the nickname in brackets.
        assertEquals("NightWriter2 [ Bench ]", prefs().getString("withName", ""));
    }

    @Test
    public void aBlockedPartnerShowsTheDialogAndNoChatOpens() {
        signIn("u1");
        ChatsList list = open();
        menu(list, 0, "block");
        // Cleared so that the null check below sees only what the tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        card(list, 0).performClick();
        idle(300);
        assertEquals("You have blocked the user. Unblock and continue to chat.",
                shadowOf((AlertDialog) dialog()).getMessage().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        dialog().dismiss();

        menu(list, 0, null);
        // The item now reads Unblock. Tapping it again unblocks, and the card then opens the chat.
        assertEquals("Unblock", menuText("block"));
        menu(list, 0, "block");
        card(list, 0).performClick();
        started(ActivityChat.class);
    }

    static ChatsList open() {
        ChatsList list = start(ChatsList.class);
        RecyclerView chats = (RecyclerView) view(list, "chatLists");
        // Both seed users used here have two partners, so two cards mean the list is drawn.
        waitFor("the partners", () -> chats.getAdapter() != null && chats.getChildCount() == 2);
        return list;
    }

    static View card(Activity list, int position) {
        return ((RecyclerView) view(list, "chatLists")).findViewHolderForAdapterPosition(position).itemView;
    }

    static String menuText(String item) {
        return ((TextView) view(dialog().getWindow().getDecorView(), item)).getText().toString();
    }

    /** Opens the card's menu; with an item, taps it and waits for the list to load again. */
    static void menu(Activity list, int position, String item) {
        view(card(list, position), "cardMenu").performClick();
        idle(100);
        // Without an item, the menu dialog stays open for the caller.
        if (item != null) {
            RecyclerView chats = (RecyclerView) view(list, "chatLists");
            // A new adapter is the sign that the list was loaded again after the item was tapped.
            Object before = chats.getAdapter();
            view(dialog().getWindow().getDecorView(), item).performClick();
            waitFor("the list again", () -> chats.getAdapter() != before && chats.getChildCount() == 2);
            idle(100);
        }
    }
}
