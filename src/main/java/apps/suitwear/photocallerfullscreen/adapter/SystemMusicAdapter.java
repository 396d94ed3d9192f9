/*
 * Backs the ringtone ListView of SystemMusic_Fragment. The list handed in stays the displayed
 * list, while a private copy holds every ringtone. filterTracks rebuilds the displayed list from
 * the copy, so the fragment's own tracks list shrinks and grows with each search. getView draws
 * each row from the displayed list with screen-scaled sizes, and the static selectedPosition,
 * which the fragment sets on tap, picks the highlighted row.
 */
package apps.suitwear.photocallerfullscreen.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.suitwear.photocallerfullscreen.R;
import apps.suitwear.photocallerfullscreen.data.DisplayPair;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows each ringtone's getTitle() as a row title, with a case-insensitive search over a snapshot
 * taken at construction.
 */
public class SystemMusicAdapter extends BaseAdapter
{

    Context context;

    LayoutInflater inflater;
    /**
     * Static and written by SystemMusic_Fragment; -1 means no row is highlighted.
     */
    static public int selectedPosition = -1;
    /**
     * Filled once in the constructor, so it keeps the sorted order the list had at that moment.
     */
    private ArrayList<DisplayPair> allTracks;
    private ArrayList<DisplayPair> filteredTracks;
    Typeface typeface;

    public SystemMusicAdapter(Context context, ArrayList<DisplayPair> tracks)
    {
        this.context = context;
        // Keeps the caller's list itself rather than a copy, so filterTracks edits it in place.
        filteredTracks = tracks;
        this.inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allTracks = new ArrayList<DisplayPair>();
        allTracks.addAll(tracks);
        typeface = Typeface.createFromAsset(this.context.getAssets(),
            "montserrat.regular.ttf");
    }

    /**
     * Keeps ringtones whose lowercased title contains the lowercased text; for example "ON" keeps
     * "Phone" and "Bonus" but not "Chime". Empty text restores every ringtone in sorted order.
     */
    public void filterTracks(String text)
    {
        String filterText = text.toLowerCase(Locale.getDefault());
        filteredTracks.clear();
        if (filterText.length() == 0)
        {
            filteredTracks.addAll(allTracks);
        }
        else
        {
            for (DisplayPair dp : allTracks)
            {
                String name = dp.getTitle().toLowerCase(Locale.getDefault());
                if (name.contains(filterText))
                {
                    filteredTracks.add(dp);
                }
            }
        }
        // Makes the ListView read getCount and getView again for the changed list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return filteredTracks.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position boxed as an Integer, not the DisplayPair at that position.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View vi = convertView;
        // Inflates a new row only when the ListView has no recycled one to reuse.
        if (convertView == null)
        {
            vi = inflater.inflate(R.layout.songlistitem, null);
        }
        RelativeLayout rowLayout = (RelativeLayout) vi
            .findViewById(R.id.dialogelay);

        // Row height is 175/1920 of the screen height, e.g. 1920*175/1920=175 pixels on a full HD
        // screen and 116 on a 1280-pixel-high one.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            (context.getResources().getDisplayMetrics().heightPixels * 175) / 1920);
        rowLayout.setLayoutParams(params);

        TextView title = (TextView) vi.findViewById(R.id.music_title);
        ImageView icon = (ImageView) vi.findViewById(R.id.music_thumb);
        // Scaled separately by width and height, with a left margin of 30/1080 of the width: 135
        // by 135 pixels and a 30 pixel margin on a 1080x1920 screen.
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
            (context.getResources().getDisplayMetrics().widthPixels
                * 135 / 1080),
            (context.getResources().getDisplayMetrics().heightPixels
                * 135 / 1920));
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);

        iconParams.setMargins(context.getResources().getDisplayMetrics().widthPixels * 30 / 1080, 0, 0, 0);
        icon.setLayoutParams(iconParams);

        title.setText(filteredTracks.get(position).getTitle());
        title.setTypeface(typeface);

        // Both branches set a color because a recycled row keeps whatever color it was last given.
        if (selectedPosition == position)
            title.setTextColor(this.context.getResources().getColor(R.color.topbar));
        else
            title.setTextColor(Color.BLACK);

        // All four branches set the same drawable, so every row shows music_default.
        if (position % 4 == 0)
        {
            icon.setImageResource(R.drawable.music_default);
        }
        else if (position % 4 == 1)
        {
            icon.setImageResource(R.drawable.music_default);
        }
        else if (position % 4 == 2)
        {
            icon.setImageResource(R.drawable.music_default);
        }
        else if (position % 4 == 3)
        {
            icon.setImageResource(R.drawable.music_default);
        }

        return vi;

    }

}
