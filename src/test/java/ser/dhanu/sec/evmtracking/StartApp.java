/*
 * Boots the app as a user first sees it: the launcher activity is looked up through the package
 * manager instead of named, and Robolectric creates, shows and settles it on a 360x720 dp screen.
 * Its window is then drawn into a bitmap before the service is stopped.
 */
package ser.dhanu.sec.evmtracking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import evmservice.SoapServiceStandIn;

/**
 * The start command of the README, not a test: starts the SOAP service stand-in from stubs/ (port
 * evm.standin.port, 8085 by default), points the app at it and opens the manifest's launcher
 * activity under Robolectric, the app's host here. The screen it opens is saved to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Integer.getInteger falls back to 8085 when the property is unset or not a number, so the
        // printed address has a known port, unlike the tests' port 0.
        int port = Integer.getInteger("evm.standin.port", 8085);
        HttpServer service = SoapServiceStandIn.start(port, Paths.get("stubs/service"),
                Paths.get("target/standin-records.txt"));
        String address = "http://127.0.0.1:" + port + SoapServiceStandIn.PATH;
        // The app finds the service through this property, so it has to be set before the activity
        // is built.
        System.setProperty("evm.soap.address", address);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // visible() attaches the window, so the decor view gets a real size; a zero width or
            // height would make createBitmap throw.
            Activity screen = Robolectric.buildActivity(launcher, launch).setup().visible().get();
            shadowOf(Looper.getMainLooper()).idle();

            View root = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/start-screen.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // PNG is lossless, so the quality argument 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Opened " + launcher.getSimpleName() + " with the service stand-in at " + address
                    + "; screen saved to " + out.getAbsolutePath());
        } finally {
            // Stopped in finally, so the port is freed even when the launch throws.
            service.stop(0);
        }
    }
}
