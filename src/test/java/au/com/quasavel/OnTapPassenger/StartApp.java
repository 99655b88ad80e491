package au.com.quasavel.OnTapPassenger;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README), not part of the test run: opens the app from LaunchActivity (with
 * -Dlink's data when given) against the stand-ins, prints what the screen shows and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity main = App.launch(System.getProperty("link"));
        // Gives the first screen 3 s to finish its startup work before anything is read.
        long settle = System.currentTimeMillis() + 3000;
        App.until(() -> System.currentTimeMillis() > settle);
        System.out.println("Title: " + main.getActionBar().getTitle());
        // The screen shown above the map, else the map screen.
        print(App.shown(main) != null ? App.shown(main).getView() : main.getWindow().getDecorView());
        View root = main.getWindow().getDecorView();
        // The decor view must already have a size; createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; target must exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
        App.close();
    }

    /** The texts of the views on screen, in layout order. */
    private static void print(View v) {
        // Hidden views and everything under them are skipped.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).length() > 0) {
            System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
