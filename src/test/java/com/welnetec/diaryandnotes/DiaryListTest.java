/*
 * Robolectric tests for the diary list, dlist, reached as a user would through the start login
 * screen. logIn seeds three diaries of different dates straight into diaryData, stores a password
 * hash, logs in and builds dlist from the intent login started. row joins a fresh row's title,
 * preview, day and month texts with "|", so a whole row is checked in one string. The tests cover
 * ordering, search, delete after a dialog, calendar marks and the settings menu item.
 */
package com.welnetec.diaryandnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiaryListTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private dlist list;

    @Before
    public void logIn() {
        diaryData db = new diaryData(app);
        // Arguments run title, content, day, month, year, so Spring is 3 March 2023.
        db.addDiary("Spring", "Along the riverside, mornings", 3, 3, 2023, "", "", "", 0, 1);
        db.addDiary("Winter", "Snow", 20, 12, 2022, "", "", "", 0, -2);
        db.addDiary("Summer", "Beach day", 14, 7, 2024, "", "", "", 0, 2);
        // The list as start opens it after a login.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sifre", start.md5("1")).commit();
        start login = Robolectric.buildActivity(start.class).setup().get();
        ((EditText) login.findViewById(R.id.etpw)).setText("1");
        login.findViewById(R.id.btlogin).performClick();
        // The list is built from the intent the login tap started, as the app would open it.
        list = Robolectric.buildActivity(dlist.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private String row(int position) {
        ListView listView = list.findViewById(R.id.listView);
        android.view.View row = listView.getAdapter().getView(position, null, listView);
        return ((TextView) row.findViewById(R.id.tv_tit)).getText() + "|" + ((TextView) row.findViewById(R.id.tvcont)).getText()
                + "|" + ((TextView) row.findViewById(R.id.tvday)).getText() + "|" + ((TextView) row.findViewById(R.id.tvmonth)).getText();
    }

    private int rows() {
        return ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount();
    }

    @Test
    public void listsNewestFirstWithPreviewDayAndMonth() {
        assertEquals(3, rows());
        assertEquals("Summer|Beach day|14|JUL", row(0));
        // Longer content is cut in the preview: here to its first 26 characters followed by "...".
        assertEquals("Spring|Along the riverside, morni...|3|MAR", row(1));
        assertEquals("Winter|Snow|20|DEC", row(2));

        // Within a year too, and with a search: October before July, though July was added first.
        new diaryData(app).addDiary("Autumn", "Leaves", 2, 10, 2024, "", "", "", 0, 0);
        // showList reloads from diaryData, needed after the direct insert.
        list.showList();
        assertEquals("Autumn|Leaves|2|OCT", row(0));
        assertEquals("Summer|Beach day|14|JUL", row(1));
        ((EditText) list.findViewById(R.id.etSearch)).setText("ea");
        assertEquals(2, rows());
        assertTrue(row(0).startsWith("Autumn|"));
    }

    @Test
    public void searchFiltersAsTheUserTypes() {
        ((EditText) list.findViewById(R.id.etSearch)).setText("riverside");
        assertEquals(1, rows());
        assertTrue(row(0).startsWith("Spring|"));
        ((EditText) list.findViewById(R.id.etSearch)).setText("");
        assertEquals(3, rows());
    }

    @Test
    public void longPressDeletesAfterAsking() {
        ListView listView = list.findViewById(R.id.listView);
        // Calls the listener directly on position 1, the second newest row, Spring.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 1, 1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The confirm dialog shows the diary's title.
        assertEquals("Spring", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, rows());
        assertTrue(row(0).startsWith("Summer|"));
        assertTrue(row(1).startsWith("Winter|"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void calendarMarksTheDaysWithDiaries() throws Exception {
        MaterialCalendarView calendar = ((fragmentCallist) list.getSupportFragmentManager().findFragmentByTag("callist")).calendarView;
        // Reads the calendar's private decorator list by reflection; a single decorator marks all
        // diary days.
        Field field = MaterialCalendarView.class.getDeclaredField("dayViewDecorators");
        field.setAccessible(true);
        List<DayViewDecorator> decorators = (List<DayViewDecorator>) field.get(calendar);
        assertEquals(1, decorators.size());
        DayViewDecorator marks = decorators.get(0);
        // Months count from 0 here: (2023, 2, 3) is Spring's 3 March, (2022, 11, 20) Winter's 20
        // December, and (2023, 3, 3), a month later, holds no diary.
        assertTrue(marks.shouldDecorate(CalendarDay.from(2023, 2, 3)));
        assertTrue(marks.shouldDecorate(CalendarDay.from(2022, 11, 20)));
        assertFalse(marks.shouldDecorate(CalendarDay.from(2023, 3, 3)));
    }

    @Test
    public void menuOpensSettings() {
        // The act_pref menu item starts the pref settings screen.
        shadowOf(list).clickMenuItem(R.id.act_pref);
        assertEquals(pref.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
