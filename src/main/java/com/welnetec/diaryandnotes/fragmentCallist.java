package com.welnetec.diaryandnotes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The calendar beside the diary list: each day with a diary is marked through EventDecorator.
 */
public class fragmentCallist extends Fragment {

    /** One diary date. */
    public static class dayEvent {
        CalendarDay c_day;

        dayEvent(CalendarDay c_day) {
            this.c_day = c_day;
        }
    }

    MaterialCalendarView calendarView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fragment_callist, container, false);
        calendarView = view.findViewById(R.id.calendarView);
        return view;
    }

    /** Marks the days of the diaries as they are stored now. */
    void load() {
        ArrayList<dayEvent> days = new ArrayList<dayEvent>();
        for (HashMap<String, String> diary : new diaryData(getActivity()).diaries()) {
            // Stored months run 1 to 12, CalendarDay's 0 to 11.
            days.add(new dayEvent(CalendarDay.from(Integer.parseInt(diary.get("d_year")),
                    Integer.parseInt(diary.get("d_month")) - 1, Integer.parseInt(diary.get("d_day")))));
        }
        calendarView.removeDecorators();
        calendarView.addDecorator(new EventDecorator(days, getActivity()));
    }
}
