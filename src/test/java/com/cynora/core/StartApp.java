package com.cynora.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the app under Robolectric against the API stand-in on 127.0.0.1. It lets the
 * first timeline page load and writes the screen to target/screens/main.png. An example, not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        final Activity activity = AppRunner.startLauncher();
        AppRunner.waitFor("the first timeline page", () -> {
            ListView list = activity.findViewById(R.id.home_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        Thread.sleep(1000); // thumbnails
        AppRunner.waitFor("layout", () -> true);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppRunner.server().stop();
    }
}
