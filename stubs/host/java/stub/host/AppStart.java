package stub.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.elvorix.mesjidku.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.backend.StubBackend;

/**
 * The start command (see README): starts the stub backend, launches MainActivity, the app's
 * LAUNCHER, as Android would, follows the screens the app opens until it settles, then prints
 * what the screen shows and saves a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubBackend backend = Host.backend();
        System.out.println("stub backend: " + backend.baseUrl());
        Host.device();
        Activity screen = Host.open(MainActivity.class);
        for (int i = 0; i < 5; i++) {
            Host.wait(Duration.ofSeconds(4));
            Intent next = Host.nextStarted();
            if (next == null) {
                break;
            }
            if (next.getComponent() == null) {
                System.out.println("the app asked the device for " + next.getAction());
                continue;
            }
            screen = Host.open(next);
        }
        System.out.println("screen: " + screen.getClass().getName());
        for (String text : Host.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Host.frames(screen);
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
