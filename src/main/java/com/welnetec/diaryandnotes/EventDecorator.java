/*
 * Marks the calendar days that have an entry in the given collection by giving them the dayshape
 * background.
 */
package com.welnetec.diaryandnotes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;

class EventDecorator implements DayViewDecorator {
    private final Collection<fragmentCallist.dayEvent> dates;
    private final Drawable drawable;

    public EventDecorator(Collection<fragmentCallist.dayEvent> dates, Context context) {
        this.dates = dates;
        // Loaded once here and shared by every day this decorator marks.
        this.drawable = ContextCompat.getDrawable(context, R.drawable.dayshape);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Scans all dates for each day the calendar asks about; returns true if any entry's c_day
        // equals that day.
        boolean isthere = false;
        for (fragmentCallist.dayEvent p : this.dates) {
            if (p.c_day.equals(day)) {
                isthere = true;
            }
        }
        return isthere;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(this.drawable);
    }
}
