/*
 * Keeps a background service alive that starts the StartCall_Service activity at once and then
 * every 12 seconds while MainActivity.isActive is false. onStartCommand does the first launch and
 * (re)starts one repeating Handler chain. onDestroy cancels that chain and clears the static
 * isRunning flag. onTaskRemoved asks for the service to be started again.
 */
package apps.suitwear.photocallerfullscreen.callservice;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import apps.suitwear.photocallerfullscreen.MainActivity;

/**
 * Keeps running in the background and periodically launches {@link StartCall_Service}
 * while the main screen is not active.
 */
public class Always_On_Service extends Service {
    /**
     * Static flag, true from onCreate until onDestroy, so other code can check for a live instance
     * without binding.
     */
    public static boolean isRunning=false;

    public Always_On_Service() {
    }



    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        isRunning=true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning=false;
        // Drops the pending repost so the chain ends with the service; otherwise the Runnable
        // would keep launching the activity.
        handler.removeCallbacksAndMessages(null);
    }

    Handler handler =new Handler();
    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Launches right away rather than after the first 12-second delay; an activity started
        // from a Service context needs FLAG_ACTIVITY_NEW_TASK.
        Intent intent2=new Intent(getApplicationContext(), StartCall_Service.class);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent2);
        scheduleCallCheck();

        // START_STICKY asks the system to recreate the service after it is killed, which re-enters
        // this method and restarts the chain.
        return Service.START_STICKY;
    }

    /**
     * Each call replaces the chain that is running; each run reposts itself, so the check repeats
     * every 12 seconds.
     */
    void scheduleCallCheck(){
        // Clearing first keeps repeated start commands from stacking several parallel chains.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @SuppressLint("WrongConstant")
            @Override
            public void run() {
                if(!MainActivity.isActive){

                    Intent intent2=new Intent(getApplicationContext(), StartCall_Service.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                }
                // Reposted even when the launch was skipped, so checks resume once the main screen
                // is no longer active.
                handler.postDelayed(this,12000);
            }
        },12000);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs when the app's task is swiped away; starting the service again routes back through
        // onStartCommand.
        Intent serviceIntent = new Intent(getApplicationContext(), Always_On_Service.class);
        startService(serviceIntent);
    }
}
