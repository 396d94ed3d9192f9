/*
 * Runs MusicActivity against a test media provider and empty files on external storage. Each tab's
 * list, search box, item click and long click are driven through fragments found in the support
 * fragment manager. Titles are read by rendering each adapter row. Playback is checked through the
 * Robolectric shadow of the activity's static MediaPlayer, and the ringtone choice through the
 * inserted values and Settings.System.RINGTONE.
 */
package apps.suitwear.photocallerfullscreen.Fragment;

import static apps.suitwear.photocallerfullscreen.TestSupport.app;
import static apps.suitwear.photocallerfullscreen.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import apps.suitwear.photocallerfullscreen.MusicActivity;
import apps.suitwear.photocallerfullscreen.R;
import apps.suitwear.photocallerfullscreen.TestSupport;
import apps.suitwear.photocallerfullscreen.data.DisplayPair;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * J11 system ringtones and J12 external music: listing, order, search, play and set as ringtone.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

    private MusicActivity music;

    @Before
    public void openWithMedia() throws Exception {
        // paths is static, so without clearing it would keep cursors from an earlier test and
        // upset the count of three.
        Media.paths.clear();
        // Registers Media under the MediaStore authority, so every MediaStore query and insert the
        // activity makes reaches it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Gives every data source a duration of 3000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        File storage = Environment.getExternalStorageDirectory();
        // Mixed names, folders and kinds. The external tab is expected to list only Alpha.m4a,
        // alpha.wav and beta.mp3, so neither notes.txt nor LOUD.MP3 should appear, while files in
        // subfolders should.
        for (String name : new String[]{"Music/beta.mp3", "Music/Ringtones/alpha.wav", "Alpha.m4a", "LOUD.MP3", "notes.txt"}) {
            File file = new File(storage, name);
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        music = Robolectric.buildActivity(MusicActivity.class).setup().get();
        settle();
    }

    @Test
    public void systemTabListsRingtonesInOrderSearchesPlaysAndSetsTheRingtone() {
        ListView list = list(SystemMusic_Fragment.class);
        // The provider answers bell, Chime, Alarm, and the list must show them capitals first, in
        // the order the comparator test also expects.
        assertEquals(Arrays.asList("Alarm", "Chime", "bell"), titles(list));
        // One path cursor per ringtone shows that the fragment asked for each file, and every one
        // of them must be closed.
        assertEquals(3, Media.paths.size());
        for (Cursor path : Media.paths) {
            assertTrue(path.isClosed());
        }
        // Search ignores case: CH finds Chime.
        search(SystemMusic_Fragment.class, "CH");
        assertEquals(Arrays.asList("Chime"), titles(list));

        // Position 0 of the filtered list is Chime, so the click must play Chime's file, not the
        // first unfiltered entry.
        list.performItemClick(null, 0, 0);
        assertPlaying("/system/media/audio/ringtones/Chime.ogg");

        setAsRingtone(list, 0);
        assertEquals("Chime", Media.inserted.getAsString(MediaStore.MediaColumns.TITLE));
        // The ringtone setting must be the uri returned by insert, which appends 99 to the
        // internal media uri.
        assertEquals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/99", ringtone());

        // Clearing the text brings back all three rows.
        search(SystemMusic_Fragment.class, "");
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void externalTabListsStorageAudioInOrderSearchesPlaysAndSetsTheRingtone() {
        ((TabLayout) music.findViewById(R.id.header_tab)).getTabAt(1).select();
        ListView list = list(ExternalMusic_Fragment.class);
        // Titles keep their extensions here, and Alpha.m4a sorts before alpha.wav because capitals
        // come first.
        assertEquals(Arrays.asList("Alpha.m4a", "alpha.wav", "beta.mp3"), titles(list));
        search(ExternalMusic_Fragment.class, "ALPHA");
        assertEquals(Arrays.asList("Alpha.m4a", "alpha.wav"), titles(list));

        String path = new File(Environment.getExternalStorageDirectory(), "Music/Ringtones/alpha.wav").getAbsolutePath();
        // After filtering, position 1 is alpha.wav in the Ringtones folder.
        list.performItemClick(null, 1, 1);
        assertPlaying(path);

        setAsRingtone(list, 1);
        // The inserted title drops the extension, unlike the title the list shows.
        assertEquals("alpha", Media.inserted.getAsString(MediaStore.MediaColumns.TITLE));
        // The base uri comes from getContentUriForPath for the file's own path, followed by the 99
        // from insert.
        assertEquals(MediaStore.Audio.Media.getContentUriForPath(path) + "/99", ringtone());
    }

    /**
     * Digits, then capitals, then small letters; a sign outside them first; a prefix before the
     * longer title.
     */
    @Test
    public void bothComparatorsOrderByTheAlphabetAndPrefixesFirst() {
        List<String> expected = Arrays.asList("_x", "10 Bell", "Alarm", "Bell", "Bells", "bell");
        Fragment system = fragment(SystemMusic_Fragment.class);
        Fragment external = fragment(ExternalMusic_Fragment.class);
        // The comparators are inner classes, so each is made through an instance of its fragment.
        // Both must give the same order.
        assertEquals(expected, sorted(((SystemMusic_Fragment) system).new TrackComparator()));
        assertEquals(expected, sorted(((ExternalMusic_Fragment) external).new NameComparator()));
    }

    /**
     * A raw Comparator lets either fragment's comparator fit. The paths are empty because only
     * titles are ordered.
     */
    private static List<String> sorted(Comparator comparator) {
        ArrayList<DisplayPair> pairs = new ArrayList<>();
        for (String title : new String[]{"bell", "Bells", "Alarm", "Bell", "_x", "10 Bell"}) {
            pairs.add(new DisplayPair(title, ""));
        }
        Collections.sort(pairs, comparator);
        List<String> titles = new ArrayList<>();
        for (DisplayPair pair : pairs) {
            titles.add(pair.getTitle());
        }
        return titles;
    }

    private static void assertPlaying(String path) {
        assertTrue(MusicActivity.mediaPlayer.isPlaying());
        // Compares the source the shadow recorded with one built from the same path as a uri.
        assertEquals(DataSource.toDataSource(app(), Uri.parse(path)), shadowOf(MusicActivity.mediaPlayer).getDataSource());
    }

    private void setAsRingtone(ListView list, int position) {
        // Calls the long-click listener directly, with the position as the id, then presses OK in
        // the dialog it opens.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    }

    private static String ringtone() {
        return Settings.System.getString(app().getContentResolver(), Settings.System.RINGTONE);
    }

    private Fragment fragment(Class<? extends Fragment> type) {
        for (Fragment fragment : music.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        // Fails with the class name when no fragment of that type is attached.
        throw new AssertionError(type.getSimpleName());
    }

    private ListView list(Class<? extends Fragment> type) {
        return fragment(type).getView().findViewById(R.id.externallist);
    }

    private void search(Class<? extends Fragment> type, String text) {
        ((EditText) fragment(type).getView().findViewById(R.id.editsearch)).setText(text);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no recycled view renders a fresh row for each position, so the text
            // read is what the adapter binds.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.music_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Three internal ringtones, each file under /system/media/audio/ringtones; inserts are kept.
     */
    public static class Media extends TestSupport.Provider {
        static final String[] TITLES = {"bell", "Chime", "Alarm"};
        static ContentValues inserted;
        static final List<Cursor> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A uri ending in an id is a single-file query. It answers one DATA row, the ringtone
            // file for ids 1 to 3, and keeps the cursor in paths so closing can be checked.
            if (!uri.getLastPathSegment().equals("media")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
                // Id 2, for example, gives /system/media/audio/ringtones/Chime.ogg.
                cursor.addRow(new Object[]{"/system/media/audio/ringtones/" + TITLES[Integer.parseInt(uri.getLastPathSegment()) - 1] + ".ogg"});
                paths.add(cursor);
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            // The loop stops at once for uris outside internal, so external queries get a cursor
            // with the requested columns but no rows.
            for (int id = 1; uri.getPath().startsWith("/internal") && id <= TITLES.length; id++) {
                Object[] row = new Object[projection.length];
                for (int column = 0; column < row.length; column++) {
                    // Fills columns by position, not by name: column 0 gets the id, column 2 the
                    // internal content uri, and every other column the title. It therefore depends
                    // on the projection order the fragment asks for.
                    row[column] = column == 0 ? id : column == 2 ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI : TITLES[id - 1];
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Keeps only the latest insert, which each test reads right after one set-as-ringtone.
            inserted = values;
            return Uri.withAppendedPath(uri, "99");
        }
    }
}
