package com.caltarel.abctest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.EditText;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the world around the app does in tests: the camera box stand-in (stubs/CameraBox.java) in
 * its own process, with its log; the user setting the box's address or turning the phone; and the
 * surfaces that the phone's compositor hands a VideoView, each drawn into a picture that the test
 * keeps.
 */
public class Phone {
    private static BlockingQueue<String> boxLog;

    /** Starts the box once for this JVM, and forgets what it logged before. */
    public static synchronized void startBox() throws Exception {
        if (boxLog != null) {
            boxLog.clear();
            return;
        }
        boxLog = new LinkedBlockingQueue<>();
        Process box = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/CameraBox.java").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(box::destroyForcibly));
        BufferedReader out = new BufferedReader(new InputStreamReader(box.getInputStream()));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    boxLog.add(line);
                }
            } catch (Exception e) {
                boxLog.add("box log ended: " + e);
            }
        });
        reader.setDaemon(true);
        reader.start();
        boxSaw("listening");
    }

    /** Reads the box's log up to the first line that holds text; returns the lines read. */
    public static List<String> boxSaw(String text) throws InterruptedException {
        List<String> read = new ArrayList<>();
        while (true) {
            String line = boxLog.poll(20, TimeUnit.SECONDS);
            assertNotNull("the box never logged '" + text + "', only " + read, line);
            read.add(line);
            if (line.contains(text)) {
                return read;
            }
        }
    }

    /** The user points the app at the box on this machine: the address field and the saved one. */
    public static void useLocalBox(Activity activity) {
        ((EditText) activity.findViewById(R.id.serverIPid)).setText("127.0.0.1");
        activity.getSharedPreferences("serverip", Context.MODE_PRIVATE).edit()
                .putString("serverip", "127.0.0.1").commit();
    }

    /** Hands the view's holder callbacks a new w x h surface; returns what is drawn on it. */
    public static Bitmap showSurface(VideoView view, int w, int h) {
        Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Surface surface = new Surface() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                return new Canvas(picture);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
            }
        };
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        for (SurfaceHolder.Callback callback : callbacks(view)) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, w, h);
        }
        return picture;
    }

    public static void hideSurface(VideoView view) {
        for (SurfaceHolder.Callback callback : callbacks(view)) {
            callback.surfaceDestroyed(shadowOf(view).getFakeSurfaceHolder());
        }
    }

    private static List<SurfaceHolder.Callback> callbacks(VideoView view) {
        return new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks());
    }

    /** Turns the phone: the activity gets the configuration change that its manifest declares. */
    public static void turn(ActivityController<?> c, String orientation) {
        RuntimeEnvironment.setQualifiers(orientation);
        c.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("never saw " + what);
    }

    /** The box's frames are blue (its green part changes); the logo is orange. */
    public static boolean boxFrame(int pixel) {
        return (pixel & 0xFF) > 200 && ((pixel >> 16) & 0xFF) < 60;
    }

    /** Blanks the picture and tells whether it stays blank while frames would come. */
    public static boolean noFrameFor(Bitmap picture) {
        picture.eraseColor(Color.BLACK);
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2) == Color.BLACK;
    }

    public static boolean logo(int pixel) {
        return ((pixel >> 16) & 0xFF) > 200 && (pixel & 0xFF) < 60;
    }
}
