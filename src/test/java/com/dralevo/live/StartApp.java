/*
 * Runs the one start test as a program. main hands the class to JUnit, which runs it under
 * Robolectric, and turns the result into the exit code. The test opens the launcher activity, and
 * with an account property set it logs in and opens the screen the login starts. It then prints
 * the visible texts and draws the decor view into a PNG. Every screen gets the same fixed three
 * seconds of main-looper turns in open, not a wait on a condition.
 */
package com.dralevo.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): the app under Robolectric, its host here. It starts the
 * stand-in servers (TestMyApplication), launches the manifest's launcher activity, runs the main
 * looper for a few seconds, prints the texts on the screen and writes target/start-screen.png.
 * With the system property sharesdk.wechat.account set, it taps the login button and goes on to
 * the screen the login opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        // The @RunWith annotation makes JUnit run the test through RobolectricTestRunner, so the
        // Android classes used below work inside its sandbox.
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            // Traces go to stderr, so stdout holds only the screen report.
            System.err.println(failure.getTrace());
        }
        // Exits 0 only if every test passed; System.exit also ends the process even while other
        // threads still run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = open(launch);
        if (System.getProperty("sharesdk.wechat.account") != null) {
            // An effectively final copy for the lambda, because activity is reassigned below.
            Activity login = activity;
            login.findViewById(R.id.tv_login).performClick();
            // peek leaves the intent queued, so getNextStartedActivity on the next line can still
            // take it.
            Servers.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
            activity = open(shadowOf(login).getNextStartedActivity());
        }
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the file matches the screen as
        // measured by the layout pass.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist there.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }

    private static Activity open(Intent intent) throws Exception {
        // The intent must name an explicit component, because the class to build is loaded from
        // its class name.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Always idles the full three seconds, even when the screen settles sooner, so late
        // callbacks still get to run.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return activity;
    }

    private static void printTexts(View view) {
        // Only TextViews that are shown and not empty are printed, and a printed TextView is not
        // searched further. Hidden groups are still walked, but their texts fail isShown.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
