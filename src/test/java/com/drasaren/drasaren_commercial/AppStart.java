/*
 * Runs the app's launcher activity as a program instead of a unit test, after starting
 * BackendServer and applying its app properties. start() resolves the launcher intent through the
 * package manager, loads its component class, runs it through setup() and idles the main looper so
 * posted work has run before the screen is read. printTexts then walks the decor view recursively,
 * and the same root view is drawn into an ARGB_8888 bitmap that is saved as PNG.
 */
package com.drasaren.drasaren_commercial;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.BackendServer;

/**
 * The start (README): launches the app under Robolectric, as the host, from the manifest's launcher with the
 * stubs/ stand-ins, and leaves the first screen on show: prints its title and visible texts and writes a
 * screenshot to target/screenshots/launcher.png. Run by `mvn -q test-compile exec:java`; surefire skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        BackendServer.setAppProperties();

        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        // Runs the callbacks the activity posted during setup, so the layout and the texts are
        // final.
        ShadowLooper.idleMainLooper();

        System.out.println("SCREEN " + screen.getName());
        System.out.println("TITLE " + activity.getTitle());
        View root = activity.getWindow().getDecorView().getRootView();
        printTexts(root);

        // Relative to the working directory, and made absolute so the printed path is unambiguous.
        File png = new File("target/screenshots/launcher.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        // Sized to the laid-out root. The qualifiers give a 360 x 640 dp screen, which is 720 x
        // 1280 px at xhdpi's factor of 2.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREENSHOT " + png);
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String kind = text.getClass().getSimpleName();
            // Text wins over hint, and a hint is printed only when the text is empty. EditText and
            // Button are TextViews, so they are printed too.
            if (text.getText().length() > 0) {
                System.out.println("TEXT  " + kind + ": " + text.getText());
            } else if (text.getHint() != null && text.getHint().length() > 0) {
                System.out.println("HINT  " + kind + ": " + text.getHint());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
