package apps.suitwear.photocallerfullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowValueAnimator;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as its launcher does: the manifest's launcher activity, then each screen that it
 * opens. Each screen is printed and saved as target/screens/N-Name.png. The promo list comes from a
 * server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    /**
     * Count of screens saved; show increments it before each save, so files are numbered from 1.
     */
    private int screens;

    @Test
    public void launcherShowsSplashThenStartingScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the launcher activity from the manifest instead of naming the class in the
        // test.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        show(splash);
        LottieAnimationView animation = splash.findViewById(R.id.ratusAnimation);
        // The animator is read two private fields deep, through the view's lottieDrawable.
        ValueAnimator frames = ReflectionHelpers.getField(ReflectionHelpers.getField(animation, "lottieDrawable"), "animator");
        assertEquals(ValueAnimator.INFINITE, ((ShadowValueAnimator) Shadow.extract(frames)).getActualRepeatCount());
        assertTrue(animation.getFrame() > 0);
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // Advancing the main looper five seconds runs the splash's delayed handoff.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        HttpServer server = servePromoList();
        try {
            ActivityController<StartingActivity> starting = Robolectric.buildActivity(StartingActivity.class, next);
            // Set before setup, so the URL is in place when the activity's lifecycle runs and
            // fetches the list.
            starting.get().adsUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/ads.json";
            RecyclerView list = starting.setup().get().findViewById(R.id.recyclergrid_list);
            // Polls for up to 100 times 50 ms, about five seconds, while the fetch runs off the
            // main thread; each idle delivers any posted result.
            for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, list.getAdapter().getItemCount());
            // Gives the icon time to load before the screen is drawn.
            Thread.sleep(500);
            show(starting.get());
            assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.ad_image)).getDrawable());
        } finally {
            // Stopped in finally, so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    /**
     * ads.json lists one entry whose icon is the bundled default image.
     */
    private HttpServer servePromoList() throws Exception {
        // The path is relative to the working directory, so the test must run from the module
        // root.
        byte[] icon = Files.readAllBytes(new File("src/main/res/drawable/default_images.png").toPath());
        // Port 0 asks the system for a free port, and a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Both the icon and the url of the single entry point back at this same server.
        byte[] list = ("[{\"icon\":\"" + base + "/icon.png\",\"url\":\"" + base + "/\"}]").getBytes("UTF-8");
        server.createContext("/", exchange -> {
            // A path ending in .json gets the list; any other path gets the icon bytes.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".json") ? list : icon;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    private void show(Activity activity) throws Exception {
        // Idling 500 ms lets layout and pending animation frames run before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = activity.getWindow().getDecorView();
        // createBitmap needs a laid-out decor view, because a width or height of 0 makes it throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, ++screens + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + screens + ": " + activity.getClass().getSimpleName() + " -> " + file);
    }
}
