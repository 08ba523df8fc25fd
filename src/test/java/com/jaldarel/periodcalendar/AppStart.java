/*
 * Runs the app as a first start does, under Robolectric on a fixed 360x640dp xhdpi screen. It
 * builds MainActivity, then, if that activity started another one, builds that one from the same
 * Intent. For each screen, show idles the main looper, lays the window out at 720x1280 px, prints
 * every visible non-empty text depth-first and saves a PNG of the drawn window in target.
 */
package com.jaldarel.periodcalendar;

import android.app.Activity;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host's part: launches the manifest's launcher activity as a first start does,
 * follows the activity it opens, and prints each screen's texts and writes it to target/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Robolectric's setup() drives the activity through create, start, resume and visible, so
        // its views exist before show runs.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(activity, "start-main");
        // Only the first activity started by MainActivity is followed. It is built from that
        // Intent, so its extras reach onCreate.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            // asSubclass throws ClassCastException when the started component is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            show(Robolectric.buildActivity(type, next).setup().get(), "start-" + type.getSimpleName());
        }
    }

    static void show(Activity activity, String name) throws Exception {
        // Idling first lets posted work, such as fragment transactions, finish before the view
        // tree is measured.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // 720x1280 px is the configured 360x640dp at the xhdpi scale of 2.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException. try-with-resources closes the stream even when compress fails.
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE ends the walk for its whole subtree, so texts inside hidden
        // containers are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
