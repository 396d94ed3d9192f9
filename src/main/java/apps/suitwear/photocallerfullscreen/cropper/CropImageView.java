/*
 * Holds a source bitmap and derives from it a turned and mirrored copy. Every change to the
 * source, the angle or the flips rebuilds that copy and resets the crop window, and every change
 * to the ratio settings resets the window too. The window lives in the copy's pixel space. onDraw
 * and onTouchEvent convert between it and view pixels with one fit scale and centring offsets.
 * getCroppedImage cuts straight from the copy, so its result reflects the current turn and flips.
 */
package apps.suitwear.photocallerfullscreen.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

/**
 * Shows an image with a crop window over it. The window keeps the aspect ratio when it is fixed,
 * starts as the largest such window inside the image, and is moved by dragging. The image can be
 * turned by quarter turns and mirrored; getCroppedImage answers the pixels under the window.
 */
public class CropImageView extends View {

    /**
     * The bitmap as decoded or given, never altered. Each turn or flip is rebuilt from it rather
     * than from an already turned copy.
     */
    private Bitmap source;
    /**
     * The source as turned and mirrored; the crop window is in its pixels.
     */
    private Bitmap image;
    /**
     * Left, top, right and bottom in image pixels. resetCropWindow and the drag clamp keep it
     * inside the image.
     */
    private RectF cropWindow = new RectF();
    /**
     * Always 0 to 359 after setRotatedDegrees.
     */
    private int rotatedDegrees;
    private boolean flippedHorizontally, flippedVertically;
    private boolean fixedAspectRatio;
    /**
     * The width and height parts of the ratio, used only while fixedAspectRatio is true.
     */
    private int aspectRatioX = 1, aspectRatioY = 1;

    /**
     * Filtering smooths the bitmap when onDraw scales it to the view.
     */
    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An alpha of 160 out of 255 darkens the image outside the window while leaving it
        // visible.
        shadePaint.setColor(Color.argb(160, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
    }

    /**
     * Decodes the image on a background thread and shows it when done.
     */
    public void setImageUriAsync(final Uri uri) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    InputStream in = getContext().getContentResolver().openInputStream(uri);
                    try {
                        // Runs on a pool thread. Any failure, including a uri that cannot be
                        // opened, becomes a null bitmap, which clears the view.
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Runs on the main thread, so the image and the window change only there.
                setImageBitmap(bitmap);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A null bitmap clears the image. The window then keeps its old value, but nothing is drawn or
     * cropped.
     */
    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        updateImage();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        resetCropWindow();
    }

    public void setAspectRatio(int x, int y) {
        aspectRatioX = x;
        aspectRatioY = y;
        resetCropWindow();
    }

    /**
     * Turns the image to the given total angle; 450 is the same as 90.
     */
    public void setRotatedDegrees(int degrees) {
        // The double modulo folds negatives as well: -90 gives ((-90 % 360) + 360) % 360 = 270.
        rotatedDegrees = ((degrees % 360) + 360) % 360;
        updateImage();
    }

    public void flipImageHorizontally() {
        flippedHorizontally = !flippedHorizontally;
        updateImage();
    }

    public void flipImageVertically() {
        flippedVertically = !flippedVertically;
        updateImage();
    }

    /**
     * The pixels under the crop window, as turned and mirrored; null before an image is shown.
     */
    public Bitmap getCroppedImage() {
        if (image == null) {
            return null;
        }
        Rect r = new Rect();
        cropWindow.round(r);
        // round moves each edge to the nearest pixel. The size is kept at least 1 because
        // createBitmap rejects a zero width or height.
        return Bitmap.createBitmap(image, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
    }

    private void updateImage() {
        if (source == null) {
            image = null;
        } else {
            Matrix matrix = new Matrix();
            // Turning comes before mirroring, so a flip acts on the turned image's axes.
            matrix.postRotate(rotatedDegrees);
            matrix.postScale(flippedHorizontally ? -1 : 1, flippedVertically ? -1 : 1);
            // With a matrix, createBitmap answers a bitmap sized to the turned bounds, so a 320 by
            // 180 source turned 90 degrees gives 180 by 320.
            image = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        // Any new image, turn or flip discards the window position, since the size and the content
        // under the window have changed.
        resetCropWindow();
    }

    /**
     * The largest window of the ratio inside the image, centred; the whole image when the ratio
     * is free.
     */
    private void resetCropWindow() {
        if (image == null) {
            return;
        }
        float width = image.getWidth();
        float height = image.getHeight();
        if (fixedAspectRatio) {
            // Compares the ratios by cross-multiplying. For a 320 by 180 image at 9:16, 320*16 =
            // 5120 is greater than 180*9 = 1620, so the height stays 180 and the width becomes
            // 180*9/16 = 101.25.
            if (width * aspectRatioY > height * aspectRatioX) {
                width = height * aspectRatioX / aspectRatioY;
            } else {
                height = width * aspectRatioY / aspectRatioX;
            }
        }
        // Centres the window. In that example, left = (320 - 101.25) / 2 = 109.375 and top = 0.
        float left = (image.getWidth() - width) / 2;
        float top = (image.getHeight() - height) / 2;
        cropWindow.set(left, top, left + width, top + height);
        invalidate();
    }

    /**
     * Scale from image pixels to view pixels, fitting the whole image in the view.
     */
    private float getScale() {
        // The smaller of the two ratios makes the whole image fit. A 320 by 180 image in a 1080 by
        // 1920 view gives min(3.375, 10.67) = 3.375.
        return Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A view not yet laid out has zero size and so a zero scale, so drawing waits for layout.
        if (image == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = getScale();
        // The offsets centre the scaled image. The axis that fits exactly gets an offset of 0.
        float left = (getWidth() - image.getWidth() * scale) / 2;
        float top = (getHeight() - image.getHeight() * scale) / 2;
        RectF shown = new RectF(left, top, left + image.getWidth() * scale, top + image.getHeight() * scale);
        canvas.drawBitmap(image, null, shown, imagePaint);

        // The window is mapped to view pixels with the same scale and offsets as the image.
        RectF window = new RectF(left + cropWindow.left * scale, top + cropWindow.top * scale,
                left + cropWindow.right * scale, top + cropWindow.bottom * scale);
        // Four bands shade the image around the window. The bands above and below span the full
        // width, and the left and right bands run only between the window's top and bottom, so no
        // area is shaded twice.
        canvas.drawRect(shown.left, shown.top, shown.right, window.top, shadePaint);
        canvas.drawRect(shown.left, window.bottom, shown.right, shown.bottom, shadePaint);
        canvas.drawRect(shown.left, window.top, window.left, window.bottom, shadePaint);
        canvas.drawRect(window.right, window.top, shown.right, window.bottom, shadePaint);
        canvas.drawRect(window, borderPaint);
    }

    /**
     * Dragging moves the window by the finger's travel, kept inside the image.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without an image lets the touch pass on to other views.
        if (image == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // The down event must be consumed for the following moves to arrive.
                return true;
            case MotionEvent.ACTION_MOVE:
                float scale = getScale();
                // Finger travel is turned into image pixels by dividing by the view scale.
                float dx = (event.getX() - lastX) / scale;
                float dy = (event.getY() - lastY) / scale;
                // Clamps the step so the window never crosses an edge: with left at 5 and a step
                // of -20, dx becomes -5 and the window stops at 0.
                dx = Math.max(-cropWindow.left, Math.min(dx, image.getWidth() - cropWindow.right));
                dy = Math.max(-cropWindow.top, Math.min(dy, image.getHeight() - cropWindow.bottom));
                cropWindow.offset(dx, dy);
                // The last point always takes the finger's real position, so a drag clamped at an
                // edge does not store up travel.
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            // Other actions, such as up or cancel, are consumed with no effect.
            default:
                return true;
        }
    }
}
