/*
 * Shows diary entries as list rows, one per map whose keys are the diary table's column names, the
 * same shape diaryData.diaries returns. getView reads each map's title, content, day, month, mood
 * and color keys and fills a freshly inflated dlistlayout row. changeData swaps in a new list and
 * refreshes the list view. getDiaryId and getTitle let callers turn a clicked position back into a
 * stored diary id or title.
 */
package com.welnetec.diaryandnotes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class dAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * One map per diary row; the list position is also the item id, so getDiaryId(position) must
     * be read from this same list.
     */
    private ArrayList<HashMap<String, String>> mdlist;

    private String[] months;

    public dAdapter(Activity act, ArrayList<HashMap<String, String>> mdlist) {

        mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mdlist = mdlist;
    }

    @Override
    public int getCount() {
        return mdlist.size();
    }

    /**
     * Replaces the backing list and tells the attached list view to re-query count and rows, e.g.
     * after a search or an edit.
     */
    public void changeData(ArrayList<HashMap<String, String>> mdlist) {
        this.mdlist = mdlist;
        notifyDataSetChanged();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return mdlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getDiaryId(int index) {
        // Throws NumberFormatException if the map has no numeric "id" value, so the map must come
        // from a query that selects the id column.
        return Integer.parseInt(mdlist.get(index).get("id"));
    }

    public String getTitle(int index) {
        return mdlist.get(index).get("title");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call and convertView is not used.
        View vi = mInflater.inflate(R.layout.dlistlayout, null);

        TextView tvtitle = vi.findViewById(R.id.tv_tit);
        TextView tvcont = vi.findViewById(R.id.tvcont);
        TextView tvday = vi.findViewById(R.id.tvday);
        TextView tvmonth = vi.findViewById(R.id.tvmonth);

        ImageView ivMood = vi.findViewById(R.id.ivMood);

        CardView cvColor = vi.findViewById(R.id.cvphoto);
        // The month badge takes its background from the shared theme color held in start.
        tvmonth.setBackgroundColor(start.themeColor);

        // A missing or non-numeric color falls back to 0, which picks the first entry of the
        // colors array.
        int colorId = 0;
        try {
            colorId = Integer.parseInt(mdlist.get(position).get("color"));
        } catch (Exception e) {
        }

        int mood = 0;
        try {
            mood = Integer.parseInt(mdlist.get(position).get("mood"));
        } catch (Exception e) {
        }

        // Each mood from -2 to 2 gets its own icon and tint; any other value leaves the icon as
        // set in the layout.
        if (mood == -2) {
            ivMood.setImageDrawable(vi.getContext().getResources().getDrawable(R.drawable.m_2));
            ivMood.setColorFilter(Color.parseColor("#f53b57"));
        }
        if (mood == -1) {
            ivMood.setImageDrawable(vi.getContext().getResources().getDrawable(R.drawable.m_1));
            ivMood.setColorFilter(Color.parseColor("#e67e22"));
        }

        if (mood == 0) {
            ivMood.setImageDrawable(vi.getContext().getResources().getDrawable(R.drawable.m0));
            ivMood.setColorFilter(Color.parseColor("#333333"));
        }
        if (mood == 1) {
            ivMood.setImageDrawable(vi.getContext().getResources().getDrawable(R.drawable.m1));
            ivMood.setColorFilter(Color.parseColor("#1abc9c"));
        }
        if (mood == 2) {
            ivMood.setImageDrawable(vi.getContext().getResources().getDrawable(R.drawable.m2));
            ivMood.setColorFilter(Color.parseColor("#27ae60"));
        }

        // colorId indexes the colors string array, e.g. a stored color "2" takes the third hex
        // string, which Color.parseColor turns into the card background.
        String colorHex = parent.getContext().getResources().getStringArray(R.array.colors)[colorId];
        cvColor.setCardBackgroundColor(Color.parseColor(colorHex));

        tvtitle.setText(mdlist.get(position).get("title"));

        // Previews are capped at 26 characters: 30 characters of content show the first 26
        // followed by "...", while 26 or fewer show in full.
        if (mdlist.get(position).get("content").toString().length() > 26) {
            tvcont.setText(mdlist.get(position).get("content").substring(0, 26) + "...");
        } else {
            tvcont.setText(mdlist.get(position).get("content").toString());
        }
        tvday.setText(mdlist.get(position).get("d_day"));

        // Abbreviated month name for the stored month number
        SimpleDateFormat month_date = new SimpleDateFormat("MMM");
        Calendar cal = Calendar.getInstance();
        // Only the month field matters here; a stored d_month of 3 becomes month index 2, which
        // "MMM" formats as MAR in an English default locale.
        cal.setTime(new Date(2000, Integer.valueOf(mdlist.get(position).get("d_month")) - 1, 1));


        tvmonth.setText(month_date.format(cal.getTime()).toUpperCase());


        return vi;
    }

}
