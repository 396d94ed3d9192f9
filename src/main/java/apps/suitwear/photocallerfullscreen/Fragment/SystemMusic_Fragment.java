/*
 * Lists the device's ringtones in a searchable list, plays one on tap and, after a confirming
 * dialog on long press, makes it the default ringtone. When the view is created, a LoadTask shows
 * a progress dialog and reads titles and file paths from RingtoneManager off the UI thread. It
 * then sorts them with TrackComparator and hands the list to a SystemMusicAdapter. The search box
 * filters that adapter, which edits this fragment's tracks list in place, so list positions index
 * tracks directly. Playback goes through the shared MusicActivity.mediaPlayer, and
 * SystemMusicAdapter.selectedPosition highlights the last tapped row.
 */
package apps.suitwear.photocallerfullscreen.Fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.suitwear.photocallerfullscreen.MusicActivity;
import apps.suitwear.photocallerfullscreen.R;
import apps.suitwear.photocallerfullscreen.adapter.SystemMusicAdapter;
import apps.suitwear.photocallerfullscreen.data.DisplayPair;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class SystemMusic_Fragment extends Fragment {


    ListView listView;


    /**
     * In each entry, the title is shown, sorted and searched, and the path is played. The adapter
     * filters this same list in place, so after a search, positions index the filtered rows.
     */
    ArrayList<DisplayPair> tracks = new ArrayList<DisplayPair>();

    SystemMusicAdapter adapter;
    EditText searchBox;
    ImageView searchIcon;
    Typeface typeface;
    ProgressDialog progressDialog;

    /**
     * Ranking used by TrackComparator: a character's index here is its sort key, so digits rank
     * 0–9, uppercase 10–35 and lowercase 36–61; any other character gets -1 from indexOf.
     */
    String alphabet = "0123456789" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "abcdefghijklmnopqrstuvwxyz";

    /**
     * Resolves a content Uri to a file path by reading the DATA column of the first row of the
     * query result; returns null only when the resolver gives no cursor. It is called once per
     * ringtone from loadRingtones, so it runs on the LoadTask background thread.
     */
    public String getPathFromUri(Uri uri) {
        Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(columnIndex);
        cursor.close();
        return path;
    }

    /**
     * Appends one DisplayPair per ringtone known to RingtoneManager without clearing tracks first;
     * onCreateView clears the list before starting the task. This runs inside doInBackground, so
     * it must not touch views.
     */
    public void loadRingtones() {
        RingtoneManager manager = new RingtoneManager(getActivity());
        manager.setType(RingtoneManager.TYPE_RINGTONE);
        Cursor cur = manager.getCursor();
        while (cur.moveToNext()) {
            // getRingtoneUri takes the cursor's current row index, so it has to be called inside
            // the loop while the cursor is on that row.
            tracks.add(new DisplayPair(cur.getString(RingtoneManager.TITLE_COLUMN_INDEX), getPathFromUri(manager.getRingtoneUri(cur.getPosition()))));

        }
    }

    /**
     * Registers the file at path in MediaStore as a ringtone, makes it the default ringtone and
     * shows a toast. Any exception from the resolver or the settings write is logged, and then no
     * toast appears.
     */
    public void setAsRingtone(String path) {

        // Example: "/sdcard/Ringtones/bell.mp3" gives fileName "bell.mp3" and title "bell"; the
        // file name needs a dot, since lastIndexOf returns -1 otherwise and substring(0, -1)
        // throws outside the try block.
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        String title = fileName.substring(0, fileName.lastIndexOf("."));


        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.SIZE, new File(path).length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.app_name));
        // Flags the entry as a ringtone and clears the notification, alarm and music flags.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        try {

            // Chooses the internal or external audio table from the path, so the delete and the
            // insert below work on the same table.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);

            // Drop any existing entry for this file before inserting it again
            getActivity().getContentResolver().delete(uri,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            Uri newUri = getActivity().getContentResolver().insert(uri, values);


            Log.e("", "=====Enter ====" + newUri);
            // This writes a system setting, so a missing permission shows up here as an exception
            // handled by the catch below.
            RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, newUri);
            Toast.makeText(getActivity(), getActivity().getString(R.string.ring_changed), Toast.LENGTH_SHORT).show();

        } catch (Exception ex) {

            Log.e("", "Error" + ex.getMessage());

        }

    }

    /**
     * Shows a dialog with no title and a transparent background; OK runs setAsRingtone on path and
     * then dismisses it, while Cancel only dismisses.
     */
    public void showRingtoneDialog(final String path) {


        final Dialog dialog = new Dialog(getActivity());
        ColorDrawable dialogColor = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(dialogColor);
        // requestWindowFeature has to run before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ringtonedialog);


        dialog.findViewById(R.id.dialogelay);

        ImageView btnOk = (ImageView) dialog.findViewById(R.id.btnOk);
        ImageView btnCancel = (ImageView) dialog.findViewById(R.id.btnCancle);
        TextView tvHeading = (TextView) dialog.findViewById(R.id.title);
        // Uses the typeface loaded in onCreateView, so the dialog can only be opened after the
        // view exists.
        tvHeading.setTypeface(typeface);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAsRingtone(path);
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    // Orders titles by their characters' positions in the alphabet; on a common prefix the shorter title comes first
    class TrackComparator implements Comparator {
        public int compare(Object arg0, Object arg1) {
            return compareTracks((DisplayPair) arg0, (DisplayPair) arg1);
        }

        /**
         * Walks both titles up to the shorter length; each pass first checks the previous pair of
         * ranks, so it stops one step after the first differing pair. Example: "Ab" vs "Ac" gives
         * ranks 10/10, then 37/38, and returns -1. "Zed" vs "apple" differs at once, 35 vs 36, so
         * the uppercase title sorts first. Characters outside alphabet all rank -1, so "a b" and
         * "a-b" compare equal.
         */
        public int compareTracks(DisplayPair track1, DisplayPair track2) {

            int idx = 0;
            int idx1 = 0;
            for (int i = 0; i < Math.min(track1.getTitle().length(), track2.getTitle().length()); i++) {
                if (idx != idx1) {
                    break;
                }
                idx = alphabet.indexOf(track1.getTitle().charAt(i));
                idx1 = alphabet.indexOf(track2.getTitle().charAt(i));
            }

            // Only a full tie over the shared prefix falls back to length: "A" vs "Ab" returns
            // 1-2=-1, so the shorter title sorts first, and equal titles return 0.
            if (idx == idx1 && track1.getTitle().length() != track2.getTitle().length()) {
                return track1.getTitle().length() - track2.getTitle().length();
            }
            return idx - idx1;
        }
    }

    /**
     * Loads ringtones off the UI thread; onPreExecute and onPostExecute run on the UI thread,
     * which is why the progress dialog and the adapter setup happen there.
     */
    class LoadTask extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }

        protected String doInBackground(String... args) {
            loadRingtones();
            return null;
        }

        protected void onPostExecute(final String result) {
            // Sorts before the adapter is built because the adapter copies the list at
            // construction, and later searches rebuild rows from that copy in its order.
            Collections.sort(tracks, new TrackComparator());
            progressDialog.dismiss();
            adapter = new SystemMusicAdapter(getActivity(), tracks);
            listView.setAdapter(adapter);


            super.onPostExecute(result);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.extenal_fragment, container, false);

        // selectedPosition is static and shared with any earlier view, so it is reset here to
        // clear an old highlight.
        SystemMusicAdapter.selectedPosition = -1;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        listView = (ListView) view.findViewById(R.id.externallist);
        searchBox = (EditText) view.findViewById(R.id.editsearch);
        searchIcon = (ImageView) view.findViewById(R.id.find_img);

        // Loaded once and reused by the search box and the ringtone dialog.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "montserrat.regular.ttf");
        searchBox.setTypeface(typeface);

        // Sizes the search icon as a share of a 1080x1920 layout, scaled to the real screen: on
        // 720x1280 it becomes 720*50/1080=33 by 1280*52/1920=34 pixels, with a 720*30/1080=20
        // pixel left margin.
        RelativeLayout.LayoutParams searchIconParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 50 / 1080, getResources().getDisplayMetrics().heightPixels * 52 / 1920);
        searchIconParams.addRule(RelativeLayout.CENTER_VERTICAL);

        searchIconParams.setMargins(getResources().getDisplayMetrics().widthPixels * 30 / 1080, 0, 0, 0);
        searchIcon.setLayoutParams(searchIconParams);

        // tracks is a field and can outlive the view, so it is cleared before LoadTask appends
        // again; without this each ringtone would be listed twice when the view is rebuilt.
        tracks.clear();
        searchBox.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable arg0) {
                // filterTracks lowercases again; empty text restores the full list.
                String text = searchBox.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filterTracks(text);

            }

            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            public void onTextChanged(CharSequence arg0, int arg1,
                                      int before, int count) {
            }
        });
        // Rows appear only once onPostExecute sets the adapter.
        new LoadTask().execute();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
                                    long arg3) {
                // Stored in the static field that getView compares against when it colors rows.
                SystemMusicAdapter.selectedPosition = position;
                try {

                    // The player has to go back to its idle state with reset before setDataSource,
                    // then prepare synchronously before start; calling these out of order throws
                    // IllegalStateException.
                    MusicActivity.mediaPlayer.reset();
                    MusicActivity.mediaPlayer.setDataSource(getActivity(), Uri.parse(tracks.get(position).getPath()));
                    MusicActivity.mediaPlayer.prepare();
                    MusicActivity.mediaPlayer.start();

                } catch (Exception e) {
                    // Any failure to open or prepare the path lands here; nothing else is done,
                    // and the row is still highlighted below.
                    e.toString();
                }

                // Redraws rows, so the new selectedPosition gets the highlight color and the old
                // row goes back to black.
                adapter.notifyDataSetChanged();

            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos,
                                           long arg3) {


                // Stops any preview before the dialog opens.
                MusicActivity.mediaPlayer.reset();
                showRingtoneDialog(tracks.get(pos).getPath());
                // Returning true consumes the long press, so the tap listener above does not also
                // play the track.
                return true;
            }
        });
        // Keeps the soft keyboard hidden when the screen opens, even though the search box can
        // take focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return view;
    }

}
