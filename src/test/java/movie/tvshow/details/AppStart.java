/*
 * Looks up the launcher activity through the package manager and starts it under Robolectric. It
 * drains the main looper for about two seconds, then walks the view tree for shown, non-empty
 * TextViews and prints them sorted by screen position.
 */
package movie.tvshow.details;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The app's start, not a test: launches what the manifest names the launcher, lets it load, and
 * prints the text of each visible view, top to bottom. Run by the README's Start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Throws if the package has no launcher, because launch is then null, or if the launcher
        // class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Twenty rounds of 100 ms give about two seconds. Each idle runs the tasks posted to the
        // main thread, and each sleep gives background work time to post its results.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        List<TextView> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        // Sorts by y, then x: a view at (200, 10) prints before one at (0, 50), and views on the
        // same row print left to right.
        texts.sort(Comparator.comparingInt((TextView v) -> at(v)[1]).thenComparingInt(v -> at(v)[0]));
        for (TextView v : texts) System.out.println(v.getText());
    }

    private static void collect(View view, List<TextView> texts) {
        // isShown is false when the view or any ancestor is hidden, so a whole hidden subtree is
        // skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add((TextView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    private static int[] at(View v) {
        int[] at = new int[2];
        // Fills at with the view's x and y on screen.
        v.getLocationOnScreen(at);
        return at;
    }
}
