/*
 * Opens the launcher intent and then, for up to five screens, lets pending work settle, prints the
 * screen's class and the visible text in its window, and follows the next screen the app opened by
 * itself. print walks the view tree depth-first and skips a view that is not visible together with
 * all of its children.
 */
package com.lorneno.remotecamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: Robolectric starts the manifest's launcher and follows the screens that the app
 * opens by itself, printing what each one shows. Not a test: its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun.https();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = AppRun.open(intent);
        // Stops after five screens, or earlier when next finds that no screen was started.
        for (int screen = 0; activity != null && screen < 5; screen++) {
            AppRun.settle();
            System.out.println("== screen: " + activity.getClass().getName());
            print(activity.getWindow().getDecorView(), "  ");
            activity = AppRun.next(activity);
        }
    }

    static void print(View view, String indent) {
        // A hidden or gone group is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString();
            // An empty EditText prints its hint in parentheses; a view with neither text nor hint
            // prints nothing.
            if (shown.isEmpty() && text instanceof EditText && text.getHint() != null) shown = "(" + text.getHint() + ")";
            if (!shown.isEmpty()) System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children keep the same indent, so the output is a flat list rather than a nested
            // one.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
