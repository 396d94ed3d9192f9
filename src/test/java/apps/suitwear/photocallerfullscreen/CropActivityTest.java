/*
 * Builds CropActivity over a generated picture placed in CallData.imageUri and drives its buttons
 * by id. It then reads the crop view's window or the saved file. Each test first clears
 * MainActivity.pickingImage and calls settle before checking anything.
 */
package apps.suitwear.photocallerfullscreen;

import static apps.suitwear.photocallerfullscreen.TestSupport.image;
import static apps.suitwear.photocallerfullscreen.TestSupport.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import apps.suitwear.photocallerfullscreen.data.CallData;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * J8 crop: the 9:16 window, the turns and flips, OK and back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    private CropActivity crop;

    private void open(int width, int height, int... quarters) throws Exception {
        MainActivity.pickingImage = false;
        CallData.imageUri = image("picked.png", width, height, quarters);
        crop = Robolectric.buildActivity(CropActivity.class).setup().get();
        settle();
    }

    private void tap(int... buttons) {
        for (int button : buttons) {
            crop.findViewById(button).performClick();
        }
    }

    @Test
    public void okWritesTheNineBySixteenCropAsJpegAndReturnsOk() throws Exception {
        // For a 320 by 180 picture, the 9:16 window keeps the full height of 180 and is about 101
        // wide.
        open(320, 180, Color.RED);
        Bitmap window = crop.cropView.getCroppedImage();
        assertEquals(180, window.getHeight());
        assertEquals(9.0 / 16, (double) window.getWidth() / window.getHeight(), 0.01);

        // After left_move, the picture is 180 by 320, already 9:16, so the window covers all of it
        // and the saved file has that size.
        tap(R.id.left_move, R.id.img_ok);
        Bitmap saved = BitmapFactory.decodeFile(CallData.croppedImagePath);
        // The file name is checked only by pattern: img_, fourteen digits, then .jpg.
        assertTrue(new File(CallData.croppedImagePath).getName().matches("img_\\d{14}\\.jpg"));
        assertEquals(180, saved.getWidth());
        assertEquals(320, saved.getHeight());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void backClosesWithoutAResult() throws Exception {
        // A picture already at 9:16; back must finish with RESULT_CANCELED.
        open(90, 160, Color.RED);
        tap(R.id.img_back);
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }

    /**
     * A square of red, green, blue and yellow quarters; the window's top corners show which
     * quarter each turn or flip brings to the top.
     */
    @Test
    public void turnsAndFlipsMoveTheQuartersUnderTheWindow() throws Exception {
        // On a square of 160, the 9:16 window is 90 by 160 and runs from x 35 to 125. Window
        // pixels 5 and 85 therefore fall at image x 40 and 120, on either side of the centre line.
        open(160, 160, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        assertTop(Color.RED, Color.GREEN);
        // rotated_h mirrors left and right, which swaps red and green.
        tap(R.id.rotated_h);
        assertTop(Color.GREEN, Color.RED);
        // Undoing the mirror and flipping top to bottom brings the bottom row, blue then yellow,
        // to the top.
        tap(R.id.rotated_h, R.id.rotated_v);
        assertTop(Color.BLUE, Color.YELLOW);
        // Undoing that flip, left_move brings the left column to the top edge with its bottom
        // corner first: blue, then red.
        tap(R.id.rotated_v, R.id.left_move);
        assertTop(Color.BLUE, Color.RED);
        // Two right_move taps undo that turn and add one the other way, bringing the right column
        // up: green, then yellow.
        tap(R.id.right_move, R.id.right_move);
        assertTop(Color.GREEN, Color.YELLOW);
        // Six left turns from one right turn end at one left turn, since four turns make a full
        // circle. The window therefore matches the earlier left_move.
        tap(R.id.left_move, R.id.left_move, R.id.left_move, R.id.left_move, R.id.left_move, R.id.left_move);
        assertTop(Color.BLUE, Color.RED);
    }

    private void assertTop(int left, int right) {
        Bitmap window = crop.cropView.getCroppedImage();
        // Every turn of a square keeps it 160 by 160, so the window stays 90 wide.
        assertEquals(90, window.getWidth());
        assertArrayEquals(new int[]{left, right}, new int[]{window.getPixel(5, 5), window.getPixel(85, 5)});
    }
}
