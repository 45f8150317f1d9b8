/*
 * Walks every entry of the navigation drawer in a started MainActivity. For each one it renders
 * the whole window into a PNG under target/screens and prints the visible texts. The NATIVE
 * graphics mode makes Robolectric draw real pixels instead of blank bitmaps. Each pass selects the
 * item, lets the main looper run, forces measure and layout at the window's size, draws and saves,
 * then walks the view tree with collectTexts.
 */
package com.solnevio.TakeYourPills;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.android.material.navigation.NavigationView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -B test -Dtest=RunApp): starts the app, then saves each drawer screen, the
 * today list first, as target/screens/N.png and prints the texts shown on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so the drawer and its menu
        // exist before they are read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        new File("target/screens").mkdirs();
        for (int i = 0; i < menu.size(); i++) {
            // Item 0 is skipped because the activity already opens on its first screen, which
            // becomes 1.png.
            if (i > 0) {
                activity.selectNavItem(menu.getItem(i).getItemId());
            }
            // Runs main-looper tasks that fall due within one second of fake time, so fragment
            // transactions and short delayed work finish before drawing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View root = activity.getWindow().getDecorView();
            // Measuring with EXACTLY at the decor view's current size, then laying out, applies
            // the views the new screen added before draw is called.
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The file name is the item's position plus one, so the first drawer entry is 1.png.
            File file = new File("target/screens/" + (i + 1) + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            System.out.println("== " + menu.getItem(i).getTitle() + " (" + file + ")" + texts);
        }
    }

    /**
     * Depth first, in child order; a view that is not VISIBLE is skipped with all of its children,
     * and an empty TextView adds nothing.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
