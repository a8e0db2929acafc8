import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.calmefen.hdbus.R;
import com.pelbevo.Driver;
import com.pelbevo.hdbus.ui.HomePageActivity;
import com.pelbevo.wbus.ui.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the server replacement and the app under Robolectric (its host here) from its
 * launcher, as a user starts it: the guide on first run, the splash, then the home screen. Prints
 * each screen's texts and saves a picture of it under target/screens/. Not a test (its name matches
 * no surefire pattern): run it with mvn -q test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private int shot;

    @Test
    public void start() throws Exception {
        Driver.startServer();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show(welcome);
        Driver.click(welcome, R.id.startBtn);
        show(welcome);
        HomePageActivity home = Driver.next(HomePageActivity.class);
        show(home);
        // each tile of the home screen, as a user opens them one after another
        int[] tiles = {R.id.home_page_me_linear, R.id.first_row_left_linear, R.id.second_row_linear_B1,
                R.id.second_row_linear_B5, R.id.third_row_linear_C1, R.id.third_row_linear_C3,
                R.id.third_row_linear_C4, R.id.third_row_linear_C5, R.id.forth_row_linear_D1};
        for (int tile : tiles) {
            Driver.click(home, tile);
            Intent started = Shadows.shadowOf(home.getApplication()).getNextStartedActivity();
            show(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get());
        }
    }

    private void show(Activity activity) throws Exception {
        // the services the app starts run as the system would run them
        Driver.waitUntil(() -> {
            for (Intent service; (service = Shadows.shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
                try {
                    Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                            .asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            return false;
        }, 2000);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==\n" + Driver.texts(activity));
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: " + file + ")");
    }
}
