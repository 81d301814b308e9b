/*
 * Runs the app without a device from a plain main method, through Robolectric. follow repeatedly
 * asks await for the intent that the current activity started, builds that activity and watches it
 * in turn. await drives the main looper so that network results can arrive. Once the chain ends,
 * print walks the decor view depth first, and the same decor is drawn into a bitmap for the PNG.
 */
package com.lorvito.van.radixe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvito.van.radixe.module.StartActivity;
import com.lorvito.van.radixe.module.login.LoginActivity;
import com.lorvito.van.radixe.server.ApiServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * "Start the app": starts the server replacement, then StartActivity in Robolectric, follows the
 * screens it opens, prints the visible views of the last one with their texts and saves a
 * screenshot. Run it with  mvn -q test-compile exec:exec@run-app  (-Dapp.login=phone:password to log in)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static void main(String[] args) {
        // Runs this class through JUnit so that the Robolectric runner sets up the Android
        // sandbox.
        Result result = new JUnitCore().run(AppLauncher.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // The exit status is 0 only when the test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Called for its side effect of starting the server before any activity sends requests.
        ApiServer.get();
        Activity activity = follow(Robolectric.buildActivity(StartActivity.class).setup().get());
        // -Dapp.login=phone:password logs in with the password, as a user would type it
        String[] login = System.getProperty("app.login", "").split(":");
        // When the property is unset, the split yields one empty element and the branch is
        // skipped; otherwise the value must contain exactly one colon.
        if (login.length == 2 && activity instanceof LoginActivity) {
            // Switches the login screen to its password form, which may start another activity,
            // hence the follow that comes next.
            activity.findViewById(R.id.login_with_pw).performClick();
            activity = follow(activity);
            ((EditText) activity.findViewById(R.id.phone_number)).setText(login[0]);
            ((EditText) activity.findViewById(R.id.pw)).setText(login[1]);
            activity.findViewById(R.id.login).performClick();
            activity = follow(activity);
        }
        // Runs pending main-looper work so that the last screen shows its loaded data before it is
        // printed and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        print(decor, 0);
        // Sized to the decor view's laid-out size; NATIVE graphics mode makes draw produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // app.screenshot overrides the path, and a relative path resolves against the working
        // directory.
        File png = new File(System.getProperty("app.screenshot", "target/app.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot " + png + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
    }

    /** Starts the screens that activity opens, one after the other; the last one. */
    private static Activity follow(Activity activity) throws Exception {
        // Stops when await returns null; each started activity becomes the one that is watched
        // next.
        for (Intent next = await(activity); next != null; next = await(activity)) {
            System.out.println("== " + activity.getClass().getSimpleName() + " opened " + next.getComponent().getShortClassName());
            // Builds the class named in the intent and passes the intent along, so the new
            // activity sees its extras.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        return activity;
    }

    /** The next screen the activity opens, waiting a few seconds for the network. */
    private static Intent await(Activity activity) throws InterruptedException {
        // At most 300 rounds of idling plus a 10 ms sleep, about three seconds. Idling lets
        // callbacks that network threads posted to the main looper run.
        for (int i = 0; i < 300 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // getNextStartedActivity also removes the intent, so a later call sees only later starts.
        // It returns null after a timeout.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void print(View v, int depth) {
        // A hidden or off-screen view is skipped together with its whole subtree.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                // Ids with no resource entry name throw; the view is then printed without an id.
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException ignored) {
            }
        }
        boolean text = v instanceof TextView && ((TextView) v).getText().length() > 0;
        // Only views with text or an id are printed. Other views are passed through without
        // raising the indentation of their children.
        boolean shown = text || v.getId() != View.NO_ID;
        if (shown) {
            System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + id
                    + (text ? " \"" + ((TextView) v).getText() + "\"" : ""));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), depth + (shown ? 1 : 0));
        }
    }
}
