/*
 * Tests the referral screen: the counts for a user whose code was used, the code card that opens
 * only while the check allows it, and the replies to submitted codes. submit types a code and taps
 * the button, and results are read from toasts. The last test then signs in as the referrer to see
 * the new counts.
 */
package com.dorderix.mythoughtsandstories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ReferralTest extends AppTest {

    @Test
    public void allowedUserSeesCountsAndAppliesACode() {
        signIn("u1");
        Referral referral = start(Referral.class);
        // u3 joined with u1's code and has published a story: one completed referral, 10 INR pending
        waitFor("the counts", () -> text(referral, "ref_used_value").equals("1"));
        assertEquals("1", text(referral, "completed_value"));
        assertEquals("0 INR", text(referral, "paid_value"));
        assertEquals("10 INR", text(referral, "unpaid_value"));
        assertEquals(View.VISIBLE, view(referral, "mcv").getVisibility());

        click(referral, "hcv"); // "allow": the code card opens
        assertEquals(View.VISIBLE, view(referral, "cv").getVisibility());
        submit(referral, "NightWriter2");
        waitFor("the reply", () -> "Referral code is submitted.".equals(toast()));
        assertEquals(View.GONE, view(referral, "cv").getVisibility());
        assertEquals("Applied", text(referral, "tap"));
    }

    @Test
    public void aUserWhoAppliedACodeCannotOpenTheCard() {
        signIn("u3");
        Referral referral = start(Referral.class);
        waitFor("the check", () -> text(referral, "tap").equals("Applied"));
        assertEquals("Ref Code", text(referral, "enter_code_text"));
        click(referral, "hcv");
        // For a user who already applied a code the card stays closed, and that user's own code
        // has no uses.
        assertEquals(View.GONE, view(referral, "cv").getVisibility());
        assertEquals("0", text(referral, "ref_used_value"));
    }

    @Test
    public void codesNeedFiveCharactersAndEachReplyIsShown() {
        signIn("u2");
        // Both cards are opened before any submit, so the second can still send a code after the
        // first succeeds.
        Referral first = start(Referral.class), second = start(Referral.class);
        waitFor("the checks", () -> text(second, "ref_used_value").equals("0"));
        click(first, "hcv");
        click(second, "hcv");

        submit(first, "Story");        // five characters: sent, but no such user
        waitFor("invalid", () -> "Invalid code.".equals(toast()));
        // Cleared so that toast() stays null unless the four-character code brings a new toast.
        ShadowToast.reset();
        submit(first, "Stor");         // four: not sent
        idle(1000);
        assertNull(toast());
        submit(first, "StoryTeller1");
        waitFor("done", () -> "Referral code is submitted.".equals(toast()));
        submit(second, "DreamReader3"); // a second code for the same user
        // The backend refuses a second code for the same user with "Try Later.".
        waitFor("try later", () -> "Try Later.".equals(toast()));

        // u1 now has two referrals, both with published stories
        signIn("u1");
        Referral owner = start(Referral.class);
        waitFor("the counts", () -> text(owner, "ref_used_value").equals("2"));
        assertEquals("2", text(owner, "completed_value"));
        // Two completed referrals give 20 INR, 10 each as in the first test.
        assertEquals("20 INR", text(owner, "unpaid_value"));
    }

    static void submit(Referral referral, String code) {
        ((EditText) view(referral, "code_value")).setText(code);
        click(referral, "button_username");
    }
}
