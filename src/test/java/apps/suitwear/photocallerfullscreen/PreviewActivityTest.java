/*
 * Opens PreviewActivity with no saved image and checks the whole preview: the default ringtone
 * loops over a reduced copy of the bundled background, the answer button is animated, and back
 * stops the sound and finishes the screen.
 */
package apps.suitwear.photocallerfullscreen;

import static apps.suitwear.photocallerfullscreen.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * J9 preview with no saved image: the default ringtone loops over the bundled background until
 * back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {

    @Test
    public void previewLoopsTheDefaultRingtoneOverTheBundledBackgroundUntilBack() {
        // defaultRingtone sets the system ringtone and registers it with ShadowMediaPlayer; the
        // expected data source is built from the uri it reads back.
        DataSource ringtone = DataSource.toDataSource(app(), TestSupport.defaultRingtone());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        // The player is read by reflection from the activity's private field named "player".
        MediaPlayer player = ReflectionHelpers.getField(preview, "player");
        assertEquals(ringtone, shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        Bitmap bundled = BitmapFactory.decodeResource(preview.getResources(), R.drawable.backgrounds);
        Bitmap blurred = ((BitmapDrawable) preview.findViewById(R.id.img_back).getBackground()).getBitmap();
        // The blurred background is the bundled drawable scaled to 5% per side and rounded, so a
        // 1000-pixel width gives 50.
        assertEquals(Math.round(bundled.getWidth() * 0.05f), blurred.getWidth());
        assertEquals(Math.round(bundled.getHeight() * 0.05f), blurred.getHeight());
        assertNotNull(((ImageView) preview.findViewById(R.id.call_receive)).getAnimation());

        // Back must stop playback as well as finish the activity.
        preview.onBackPressed();
        assertFalse(player.isPlaying());
        assertTrue(preview.isFinishing());
    }
}
