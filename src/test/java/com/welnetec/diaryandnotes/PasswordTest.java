/*
 * Robolectric tests for start, the password screen, checking what it writes to the default shared
 * preferences, the md5 hash under "sifre" and the "isPwDisabled" flag, and which activity it
 * starts next. launch builds start from the launcher intent or from a given one; the
 * "settingsmode" extra opens it for changing settings. nextStarted pops the next started
 * activity's class name, or null when none was started.
 */
package com.welnetec.diaryandnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private start launch(Intent intent) {
        return Robolectric.buildActivity(start.class, intent).setup().get();
    }

    private start launch() {
        // The same intent the home screen would use to open the app.
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static void type(start screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private String nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void setThenLogInOpensTheDiaryList() {
        start screen = launch();
        type(screen, R.id.ets, "1234");
        type(screen, R.id.ets2, "1234");
        screen.findViewById(R.id.sendbutton).performClick();
        // Only the md5 hash of the entry is stored, not the entry.
        assertEquals(start.md5("1234"), prefs.getString("sifre", "nopw"));
        // After a password is set, start opens itself again.
        assertEquals(start.class.getName(), nextStarted());

        screen = launch();
        // With a stored password the login layout shows and the set layout is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loginlayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pwsetlayout).getVisibility());
        type(screen, R.id.etpw, "1234");
        screen.findViewById(R.id.btlogin).performClick();
        assertEquals(dlist.class.getName(), nextStarted());
    }

    @Test
    public void unequalEntriesAreNotSaved() {
        start screen = launch();
        type(screen, R.id.ets, "1234");
        type(screen, R.id.ets2, "4321");
        screen.findViewById(R.id.sendbutton).performClick();
        // "nopw" is only the default, so it shows nothing was stored.
        assertEquals("nopw", prefs.getString("sifre", "nopw"));
        assertEquals(app.getString(R.string.passwordnotmatch), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) screen.findViewById(R.id.ets)).getText().toString());
    }

    @Test
    public void wrongPasswordIsRefused() {
        prefs.edit().putString("sifre", start.md5("1234")).commit();
        start screen = launch();
        type(screen, R.id.etpw, "9999");
        screen.findViewById(R.id.btlogin).performClick();
        assertEquals(app.getString(R.string.wrongpw), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) screen.findViewById(R.id.etpw)).getText().toString());
        assertNull(nextStarted());
    }

    @Test
    public void disabledProtectionGoesStraightToTheListAndCanBeEnabledAgain() {
        start screen = launch();
        // On first launch the disable button sets the flag; nextStarted drains what that tap
        // started so the next check sees only the next launch's intent.
        screen.findViewById(R.id.disablepw).performClick();
        assertTrue(prefs.getBoolean("isPwDisabled", false));
        nextStarted();

        launch();
        // With protection off, launch goes straight to the list.
        assertEquals(dlist.class.getName(), nextStarted());

        // With no password, protection can't come back on.
        screen = launch(new Intent(app, start.class).putExtra("settingsmode", true));
        // In settings mode with protection off, the same button reads as enable.
        assertEquals(app.getString(R.string.enablepw), ((android.widget.Button) screen.findViewById(R.id.disablepw)).getText().toString());
        screen.findViewById(R.id.disablepw).performClick();
        assertEquals(app.getString(R.string.shouldsetpw), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("isPwDisabled", false));

        prefs.edit().putString("sifre", start.md5("1234")).commit();
        screen = launch(new Intent(app, start.class).putExtra("settingsmode", true));
        screen.findViewById(R.id.disablepw).performClick();
        // The default here is true, so false proves the flag was written back as false.
        assertFalse(prefs.getBoolean("isPwDisabled", true));
    }

    @Test
    public void changingNeedsTheOldPassword() {
        prefs.edit().putString("sifre", start.md5("1234")).commit();
        start screen = launch(new Intent(app, start.class).putExtra("settingsmode", true));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pwsetlayout).getVisibility());
        // etos, the old password field, shows only once a password exists.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.etos).getVisibility());

        type(screen, R.id.etos, "0000");
        type(screen, R.id.ets, "5555");
        type(screen, R.id.ets2, "5555");
        screen.findViewById(R.id.sendbutton).performClick();
        // A wrong old password leaves the stored hash as it was.
        assertEquals(start.md5("1234"), prefs.getString("sifre", "nopw"));

        type(screen, R.id.etos, "1234");
        type(screen, R.id.ets, "5555");
        type(screen, R.id.ets2, "5555");
        screen.findViewById(R.id.sendbutton).performClick();
        assertEquals(start.md5("5555"), prefs.getString("sifre", "nopw"));
    }
}
