/*
 * Runs the app from its launcher entry under Robolectric with native graphics while a
 * BackendServer runs. launch makes the launcher intent explicit and builds each activity from the
 * intent that the one before it started. show then prints the visible text and draws the window
 * into a PNG. The server is stopped in finally, even when launch or show throws.
 */
package com.welrovia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrovia.backend.BackendServer;
import com.welrovia.views.LoginActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, as a launcher would: run with `mvn -q test -Dtest=StartApp`.
 * Follows the activities that the launcher activity starts up to the sign-in screen, prints what
 * that screen shows and saves its screenshot as target/start-screen.png. The backend stand-in
 * runs meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer();
        // The server starts before any activity, so requests made while the app starts get an
        // answer.
        backend.start();
        try {
            show(launch());
        } finally {
            backend.stop();
        }
    }

    /** Starts the launcher activity and the ones it opens, up to the sign-in screen. */
    private static Activity launch() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // resolveActivity finds this package's launcher activity, and setComponent makes the
        // intent explicit so that its class name can be loaded.
        intent.setComponent(app.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
        Activity activity = null;
        // The loop stops at the first LoginActivity or when a step starts nothing, and it returns
        // the last activity that was built.
        while (intent != null && !(activity instanceof LoginActivity)) {
            System.out.println("Started: " + intent.getComponent().getShortClassName());
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            // Idling the main looper for ten seconds of looper time runs work posted with delays
            // of up to ten seconds, which can include the next start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // Only the first activity that each step started is followed.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getTitle());
        print(root);
        // The bitmap takes the size of the laid-out decor view, and drawing the view into it
        // renders the whole window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in parentheses instead. Buttons and EditTexts are
            // TextViews, so they are printed too.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
