/*
 * Starts the app from WelcomeActivity as the launcher would and follows each activity that a
 * screen starts next, until one starts nothing. Every screen is settled and then written out as a
 * PNG and a text file, and each later page of its first ViewPager is written the same way. A
 * shared counter numbers the files so that they sort in the order they were captured.
 */
package com.dalrotia.tata;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dalrotia.tata.main.ui.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this machine: the backend stand-in on 127.0.0.1, then the app from its
 * launcher. For each screen it reaches (and each page of a screen's pager, as a swipe shows it)
 * it writes a picture and the texts shown into target/screens.
 * Run with: mvn test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    private final File out = new File("target/screens");
    private int count;

    @Test
    public void start() throws IOException {
        out.mkdirs();
        Activity screen = launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER));
        while (screen != null) {
            settle();
            write(screen, "");
            ViewPager pager = pagerOf(screen.getWindow().getDecorView());
            // Page 0 has already been written above, so the loop starts at 1. A screen without a
            // pager skips the loop.
            for (int page = 1; pager != null && page < pager.getAdapter().getCount(); page++) {
                // false jumps without the scroll animation, so the page is in place before settle.
                pager.setCurrentItem(page, false);
                settle();
                write(screen, "-page" + page);
            }
            // Three seconds of looper time let delayed starts, such as a welcome timer, fire
            // before the next screen is looked for.
            pass(3000);
            Intent next = shadowOf(screen).getNextStartedActivity();
            screen = next == null ? null : launch(screenOf(next), next);
        }
    }

    /** Lets the looper, its timers and the network run for a while. */
    private static void settle() {
        // 20 rounds of 50 ms looper time plus 50 ms of real sleep give about one second of each,
        // so network threads can answer.
        for (int i = 0; i < 20; i++) {
            pass(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void write(Activity screen, String suffix) throws IOException {
        View root = screen.getWindow().getDecorView();
        // The decor view must have a size by now; Bitmap.createBitmap throws on a width or height
        // of 0.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // For example, the first capture of WelcomeActivity is named 01-WelcomeActivity, and a
        // later pager page gets a name such as 03-X-page2.
        String name = String.format("%02d-%s%s", ++count, screen.getClass().getSimpleName(), suffix);
        try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        Files.write(new File(out, name + ".txt").toPath(), String.join("\n", texts(root)).getBytes(StandardCharsets.UTF_8));
        System.out.println("screen " + name + ":\n  " + String.join("\n  ", texts(root)));
    }

    /**
     * Searches depth-first in child order and returns the first ViewPager it finds, or null.
     */
    private static ViewPager pagerOf(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = pagerOf(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
