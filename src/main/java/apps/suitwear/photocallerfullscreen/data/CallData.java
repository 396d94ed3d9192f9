/*
 * Static fields shared by the crop screen, the call receiver and the call service. Each writer
 * overwrites the previous value, so the fields hold only the latest image or call, and they start
 * over when the process ends.
 */
package apps.suitwear.photocallerfullscreen.data;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Values handed between screens and services through static fields: the image to crop, the
 * cropped contact image, and what the incoming call overlay shows.
 */
public class CallData {

    /**
     * The picked image that CropActivity loads.
     */
    public static Uri imageUri;
    /**
     * Path of the last contact image that CropActivity saved.
     */
    public static String croppedImagePath;

    public static String contactNumber;
    public static String contactName;
    /**
     * Image file behind the incoming call overlay.
     */
    public static String backgroundPath;
    public static Bitmap contactPhoto;
    /**
     * Screen brightness from before the overlay raised it.
     */
    public static int savedBrightness;
}
