/*
 * An activity that calls finish() as soon as it is created; Always_On_Service launches it
 * repeatedly.
 */
package apps.suitwear.photocallerfullscreen.callservice;

import android.app.Activity;
import android.os.Bundle;

public class StartCall_Service extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
