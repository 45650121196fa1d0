/*
 * Drives ScreenManager with three Robolectric-built activities: each test pushes some of them,
 * closes screens through the manager by class, then checks isFinishing on each activity and what
 * the manager still finds.
 */
package com.ixdano.wkw.utils.activitymanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenManagerTest {

    /**
     * Empty subclasses give each screen its own class, since getPopActivity and
     * popToTheDesignatedActivity look screens up by class.
     */
    public static class MainScreen extends Activity {}
    public static class EntryScreen extends Activity {}
    public static class LoginScreen extends Activity {}

    private final ScreenManager screens = ScreenManager.getScreenManager();
    /**
     * create() runs only onCreate, so every activity starts out not finishing; a true isFinishing
     * later shows it was finished.
     */
    private final Activity main = Robolectric.buildActivity(MainScreen.class).create().get();
    private final Activity entry = Robolectric.buildActivity(EntryScreen.class).create().get();
    private final Activity login = Robolectric.buildActivity(LoginScreen.class).create().get();

    /**
     * Pops all three screens after every test, including ones that test never pushed (main in the
     * first test), so no pushed screen stays with the manager.
     */
    @After
    public void emptyStack() {
        screens.popActivity(main);
        screens.popActivity(entry);
        screens.popActivity(login);
    }

    /** A sign-in closes the entry screen under it by its class and stays open itself. */
    @Test
    public void popsTheStackedScreenOfAClass() {
        screens.pushActivity(entry);
        screens.pushActivity(login);
        screens.popActivity(screens.getPopActivity(EntryScreen.class));
        assertTrue(entry.isFinishing());
        assertFalse(login.isFinishing());
        // Null shows the pop also took the entry screen off the stack, not only finished it.
        assertNull(screens.getPopActivity(EntryScreen.class));
    }

    /** Going back to the main screen closes every screen above it and keeps it. */
    @Test
    public void popsDownToTheDesignatedScreen() {
        screens.pushActivity(main);
        screens.pushActivity(entry);
        screens.pushActivity(login);
        screens.popToTheDesignatedActivity(MainScreen.class);
        assertTrue(login.isFinishing());
        assertTrue(entry.isFinishing());
        assertFalse(main.isFinishing());
        assertSame(main, screens.getPopActivity(MainScreen.class));
    }
}
