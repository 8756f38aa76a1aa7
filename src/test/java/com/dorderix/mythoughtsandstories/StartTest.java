package com.dorderix.mythoughtsandstories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void freshInstallPicksThemeThenGetsAnIdAndOpensHome() {
        Logo_Page logo = start(Logo_Page.class);
        assertTrue(logo.isFinishing());
        Activity picker = follow();
        assertTrue(picker instanceof SelectTheme);

        click(picker, "black");
        assertEquals("dark", prefs().getString("theme", "0"));
        Activity again = follow();
        assertTrue(again instanceof Logo_Page);
        String id = prefs().getString("id", "0");
        assertNotEquals("0", id);
        Activity home = follow();
        assertTrue(home instanceof Single_Page_Home);

        // a second start keeps the id
        start(Logo_Page.class);
        assertEquals(id, prefs().getString("id", "0"));
    }

    @Test
    public void exitExtraClosesAtOnce() {
        Intent exit = new Intent(RuntimeEnvironment.getApplication(), Logo_Page.class).putExtra("EXIT", true);
        prefs().edit().putString("theme", "dark").commit();
        assertTrue(start(Logo_Page.class, exit).isFinishing());
        assertEquals("0", prefs().getString("id", "0"));
    }
}
