/*
 * Resolves the app's launcher intent, checks that it opens start, then builds that activity with
 * Robolectric and walks its window's view tree, printing visible text.
 */
package com.welnetec.diaryandnotes;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a launcher does and prints what its first screen shows (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherOpensStartOnTheSetPasswordForm() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // If no launcher activity were declared, launch would be null and this line would throw
        // instead of failing the assertion.
        assertEquals(start.class.getName(), launch.getComponent().getClassName());

        // setup() runs the activity through create, start, resume and making it visible, so the
        // visibilities checked below are those the activity set during startup.
        start screen = Robolectric.buildActivity(start.class, launch).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pwsetlayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.loginlayout).getVisibility());

        System.out.println("Screen " + screen.getLocalClassName() + ":");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning here also skips every child, so nothing inside a GONE or INVISIBLE layout is
        // printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Buttons and EditTexts extend TextView, so they print here too, with their hint when one
        // is set.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + " \"" + text.getText() + "\""
                    + (text.getHint() != null ? " (hint \"" + text.getHint() + "\")" : ""));
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
