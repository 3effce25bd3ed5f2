/*
 * Builds the splash activity and runs the main looper until the splash starts its next screen,
 * then checks that screen is BottomNavigationActivity and builds it from the same intent. After
 * three seconds of wall-clock idling, it lays the window's decor view out at 1080 by 1920, draws
 * it into a bitmap, writes that as a PNG under target and prints the absolute path.
 */
package in.live.radiofm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import in.live.radiofm.ui.activities.BottomNavigationActivity;
import in.live.radiofm.ui.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -B test -Dtest=StartApp` launches the manifest's launcher activity in Robolectric
 * with the local API server up, follows it to the home screen and writes target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts home only after the looper runs, so idling continues until a started
        // intent is queued; peek leaves that intent for the get below.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BottomNavigationActivity.class.getName(), next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(BottomNavigationActivity.class, next).setup().get();
        // A wall-clock deadline: idleUntil keeps running the looper until three seconds have
        // passed, so the home screen's queued work has time to run before the snapshot.
        long end = System.currentTimeMillis() + 3000;
        idleUntil(() -> System.currentTimeMillis() > end);
        View root = main.getWindow().getDecorView();
        // Measures and lays the decor view out at exactly the bitmap's 1080 by 1920, so draw fills
        // the whole bitmap from a known layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The home screen is in " + png.getAbsolutePath());
    }
}
