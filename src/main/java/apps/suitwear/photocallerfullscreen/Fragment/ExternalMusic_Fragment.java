/*
 * Lists audio files found on external storage, plays a tapped file, and offers to make a
 * long-pressed file the default ringtone. onCreateView clears musicList and starts MusicScanTask,
 * whose background step fills the list through scanDirectory; the task then sorts it with
 * NameComparator and builds the adapter on the UI thread. Taps and long presses index musicList by
 * list position and drive the static MediaPlayer held by MusicActivity, while setAsRingtone writes
 * a MediaStore row and points the system ringtone at it.
 */
package apps.suitwear.photocallerfullscreen.Fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.suitwear.photocallerfullscreen.MusicActivity;
import apps.suitwear.photocallerfullscreen.R;
import apps.suitwear.photocallerfullscreen.adapter.MusicListAdapter;
import apps.suitwear.photocallerfullscreen.data.DisplayPair;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class ExternalMusic_Fragment extends Fragment {
    ListView listView;
    ProgressDialog progressDialog;
    /**
     * Filled only by scanDirectory on the task's worker thread, then sorted and handed to the
     * adapter in onPostExecute; the field outlives the view, so onCreateView clears it before each
     * scan.
     */
    ArrayList<DisplayPair> musicList = new ArrayList<>();
    MusicListAdapter musicAdapter;
    EditText searchField;
    ImageView searchIcon;

    Typeface typeface;

    /**
     * Rank table for NameComparator: a character's rank is its index here, so digits rank 0 to 9,
     * upper case 10 to 35 and lower case 36 to 61, and any other character gets -1 from indexOf.
     */
    String  alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";


    /**
     * Walks the tree depth first, recursing into each subdirectory as it is met, and appends a
     * DisplayPair of file name and absolute path for each match; it runs inside doInBackground, so
     * a large tree does not block the UI.
     */
    void scanDirectory(File directory) {

        File[] files = directory.listFiles();
        // Directories that cannot be listed are skipped
        if (files == null)
            return;
        for (File f : files) {
            if (f.isDirectory())
                scanDirectory(f);
            else if (f.isFile() || f.canRead() || f.getTotalSpace() > 0) {

                // Matching is case-sensitive, so "song.MP3" is not listed; since every match ends
                // in an extension, every listed name contains a dot, which setAsRingtone relies on
                // when it cuts off the extension.
                if (f.getName().endsWith(".mp3") || f.getName().endsWith(".m4a") || f.getName().endsWith(".3gp") || f.getName().endsWith(".wav") || f.getName().endsWith(".aac")) {
                    musicList.add(new DisplayPair(f.getName(), f.getAbsolutePath()));


                }
            }

        }
    }
    /**
     * The OK image calls setAsRingtone with the same path and then closes the dialog; Cancel only
     * closes it.
     */
    public void showRingtoneDialog(final String path) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ringtonedialog);
        dialog.findViewById(R.id.dialogelay);
        ImageView okButton = (ImageView) dialog.findViewById(R.id.btnOk);
        ImageView cancelButton = (ImageView) dialog.findViewById(R.id.btnCancle);
        TextView textView = (TextView) dialog.findViewById(R.id.title);
        textView.setTypeface(typeface);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ExternalMusic_Fragment.this.setAsRingtone(path);
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Derives the title from the file name: for "/storage/emulated/0/Music/song.mp3", name becomes
     * "song.mp3" and title "song". The row is flagged as a ringtone only, with the app name as
     * artist.
     */
    public void setAsRingtone(String path) {
        String name = path.substring(path
                .lastIndexOf("/") + 1);
        String title = name.substring(0, name.lastIndexOf("."));
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.SIZE, new File(path).length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.AudioColumns.ARTIST, getResources()
                .getString(R.string.app_name));
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        try {
            // Any existing row for this exact path is deleted first so the store keeps one entry
            // for the file, and the URI returned by insert becomes the default ringtone; a failure
            // anywhere here is only logged and no toast appears.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
            getActivity().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
            Uri newUri = getActivity().getContentResolver().insert(uri, values);
            RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, newUri);
            Toast.makeText(getActivity(), getActivity().getString(R.string.ring_changed), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("", "Error" + e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.extenal_fragment,container,false);
        // Resets the adapter's shared static selection so a position from an earlier list does not
        // carry over to the new one.
        MusicListAdapter.selectedPosition = -1;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        listView = (ListView)view.findViewById(R.id.externallist);

        searchField = (EditText)view.findViewById(R.id.editsearch);
        searchIcon = (ImageView)view.findViewById(R.id.find_img);
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "montserrat.regular.ttf");
        searchField.setTypeface(typeface);
        // Scaled from a 1080 by 1920 reference: on a 720 by 1280 screen the icon is 720*50/1080 =
        // 33 px wide and 1280*52/1920 = 34 px tall (34.67 truncated), with a 20 px left margin.
        RelativeLayout.LayoutParams searchIconParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*50/1080, getResources().getDisplayMetrics().heightPixels*52/1920);
        searchIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        searchIconParams.setMargins(getResources().getDisplayMetrics().widthPixels*30/1080, 0, 0, 0);
        searchIcon.setLayoutParams(searchIconParams);

        musicList.clear();
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // musicAdapter is assigned only in onPostExecute, so filtering relies on the scan
                // having finished.
                musicAdapter.filterTracks(searchField.getText().toString().toLowerCase(Locale.getDefault()));
            }
        });

        new MusicScanTask().execute(new String[0]);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MusicListAdapter.selectedPosition = i;
                try {
                    // reset returns the shared player to idle so setDataSource is allowed, and
                    // prepare must finish before start; any exception here is discarded, yet the
                    // selection set above is still redrawn by notifyDataSetChanged.
                    MusicActivity.mediaPlayer.reset();
                    MusicActivity.mediaPlayer.setDataSource(getActivity(), Uri.parse(musicList.get(i).getPath()));
                    MusicActivity.mediaPlayer.prepare();
                    MusicActivity.mediaPlayer.start();
                } catch (Exception e) {
                    e.toString();
                }

                musicAdapter.notifyDataSetChanged();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Stops current playback before the dialog opens; returning true consumes the long
                // press so the click listener does not also start playback.
                MusicActivity.mediaPlayer.reset();
                showRingtoneDialog(musicList.get(i).getPath());

                return true;
            }
        });
        return view;
    }


    /**
     * onPreExecute shows the non-cancelable progress dialog, doInBackground scans from the
     * external storage root on a worker thread, and onPostExecute sorts, dismisses the dialog and
     * attaches a new adapter on the UI thread.
     */
    class MusicScanTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            File file = new File("" + Environment.getExternalStorageDirectory() );
            scanDirectory(file);
            return null; /* Doesn't matter, not used. */
        }

        @Override
        protected void onPostExecute(String result) {
            Collections.sort(musicList, new NameComparator());
            progressDialog.dismiss();
            musicAdapter = new MusicListAdapter(getActivity(), musicList);
            listView.setAdapter(musicAdapter);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Compares getTitle() character by character using ranks in alphabet, stopping at the first
     * difference. On an equal common prefix the shorter value sorts first: "ab" before "abc". 'B'
     * (11) sorts before 'a' (36), so ordering is not case-insensitive.
     */
    class NameComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            return compareNames((DisplayPair) o1, (DisplayPair) o2);    }
        public int compareNames(DisplayPair c1, DisplayPair c2)   {
            int length1 = c1.getTitle().length();
            int length2 = c2.getTitle().length();
            int minSize = Math.min(length1, length2);
            int i = 0 ;
            int rank1 = 0;
            int rank2 = 0;
            // rank1 and rank2 start equal, so the loop runs while both titles have characters left
            // and stops just after the first differing rank. Tracing "abc" against "abd": 36/36,
            // then 37/37, then 38 against 39, so the result is -1. Characters outside alphabet all
            // rank -1, so they tie with one another and sort before any digit.
            while (i < minSize && rank1 == rank2)   {
                rank1 = alphabet.indexOf(c1.getTitle().charAt(i));
                rank2 = alphabet.indexOf(c2.getTitle().charAt(i));
                i++;
            }
            // If either title is empty the loop never runs and both ranks stay 0, so the lengths
            // decide: "" against "a" gives -1.
            if (rank1 == rank2 && length1 != length2) {
                return(length1 - length2);
            }
            else {
                return(rank1 - rank2);
            }
        }
    }
}
