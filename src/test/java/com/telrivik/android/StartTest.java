/*
 * Two Robolectric tests of the launcher, LoginActivity. The first starts the stub server and
 * builds the activity. It then polls until the picker grid holds two conference cells, draws the
 * whole window into a bitmap saved as a PNG, prints every visible non-empty text, and checks the
 * order of the two names. The second sets the logged-in flag in the default prefs before the
 * activity is built, and checks that the activity forwards straight to ContentLoaderActivity.
 * collectTexts walks the view tree depth first, in child order, so the printed texts follow the
 * layout order.
 */
package com.telrivik.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.telrivik.android.app.ContentLoaderActivity;
import com.telrivik.android.app.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the launcher shows the conference picker with the
 * server's conferences, newest first; writes target/screens/start.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherShowsConferencePicker() throws Exception {
        TestSupport.startServer();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.eventsList);
        // The grid is filled from an asynchronous server reply, so waitFor keeps running the main
        // looper until both cells exist; a count of exactly two means the whole list arrived and
        // was laid out.
        TestSupport.waitFor(() -> grid.getChildCount() == 2);

        View root = activity.getWindow().getDecorView();
        // The size comes from the decor view that setup() already measured and laid out; with
        // NATIVE graphics mode the draw produces real pixels rather than an empty bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Start screen (target/screens/start.png) shows:");
        for (String text : texts) {
            System.out.println("  " + text);
        }

        // The child order is the adapter order, so this pair of asserts checks the sort as well as
        // the names.
        assertEquals("Open Dev Summit", ((TextView) grid.getChildAt(0).findViewById(R.id.conferenceName)).getText().toString());
        assertEquals("Closed Partner Day", ((TextView) grid.getChildAt(1).findViewById(R.id.conferenceName)).getText().toString());
    }

    @Test
    public void loggedInStartGoesToContentLoader() {
        // commit() writes synchronously, so the flag is already stored when the activity reads it
        // during setup().
        TestSupport.prefs().edit().putBoolean("KEY_USER_LOGGED", true).commit();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(ContentLoaderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown() is false if this view or any ancestor is not visible, so one check skips a
        // whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        // Views with empty text, such as blank labels or unfilled fields, are left out of the
        // printed list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
