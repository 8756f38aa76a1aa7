/*
 * Follows the launch path. Without a stored theme, Logo_Page finishes and opens SelectTheme.
 * Picking a swatch stores the theme and restarts Logo_Page, which then creates an id and opens
 * Single_Page_Home. A second start keeps that id. A second test checks that Back on home finishes
 * it and starts Logo_Page with EXIT, which closes without starting anything or creating an id.
 */
package com.dorderix.mythoughtsandstories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void freshInstallPicksThemeThenGetsAnIdAndOpensHome() {
        Logo_Page logo = start(Logo_Page.class);
        // No theme is stored yet, so the logo screen finishes right away and hands over to the
        // picker.
        assertTrue(logo.isFinishing());
        Activity picker = follow();
        assertTrue(picker instanceof SelectTheme);

        click(picker, "black");
        // The "black" control stores the theme value "dark", not its own view name.
        assertEquals("dark", prefs().getString("theme", "0"));
        Activity again = follow();
        assertTrue(again instanceof Logo_Page);
        assertFalse(again.isFinishing());
        // Only now, with a theme stored, does Logo_Page create an id; "0" is the default meaning
        // none.
        String id = prefs().getString("id", "0");
        assertNotEquals("0", id);
        Activity home = follow();
        assertTrue(home instanceof Single_Page_Home);

        // a second start keeps the id
        start(Logo_Page.class);
        assertEquals(id, prefs().getString("id", "0"));
    }

    @Test
    public void backOnHomeLeavesThroughLogoPageWhichClosesAtOnce() {
        signIn("u1");
        Single_Page_Home home = start(Single_Page_Home.class);
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
        Intent exit = started(Logo_Page.class);
        assertTrue(exit.getBooleanExtra("EXIT", false));

        // The id is removed first, so the final assertion shows that handling EXIT created no new
        // one.
        prefs().edit().remove("id").commit();
        assertTrue(start(Logo_Page.class, exit).isFinishing());
        // Nothing is started, so the app closes instead of returning to home.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals("0", prefs().getString("id", "0"));
    }
}
