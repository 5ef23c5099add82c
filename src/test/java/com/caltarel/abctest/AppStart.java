package com.caltarel.abctest;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): opens MainActivity under Robolectric, the app's host here, and does the
 * host's part and no more: the user sets the box's address to this machine, the compositor hands
 * the small video window a surface and lays what the app draws on it over the screen, and the
 * screen is saved as target/screen.png. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        Phone.useLocalBox(a);
        VideoView video = (VideoView) a.findViewById(R.id.video_v);
        Bitmap surface = Phone.showSurface(video, video.getWidth(), video.getHeight());
        Phone.waitUntil("the logo", () -> Phone.logo(surface.getPixel(0, 0)));

        View screen = a.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        screen.draw(canvas);
        int[] at = new int[2];
        video.getLocationInWindow(at);
        canvas.drawBitmap(surface, at[0], at[1], null);
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
