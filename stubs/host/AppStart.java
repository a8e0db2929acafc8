import android.app.Activity;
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
        Driver.waitUntil(() -> welcome.findViewById(R.id.image_layout).getVisibility() == View.VISIBLE, 3000);
        show(welcome);
        show(Driver.next(HomePageActivity.class));
    }

    private void show(Activity activity) throws Exception {
        Driver.waitUntil(() -> false, 500);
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
