/*
 * Exercises the main screen against the camera box process: picking sizes, opening Stable and
 * Quick links, drawing frames and the logo on the small window's surface, using the camera panel's
 * sliders, and what stopping or finishing does to the link. Each test starts from a fresh activity
 * pointed at 127.0.0.1. It waits either on the box's log with boxSaw or on pixels of the picture
 * that Phone.showSurface returns.
 */
package com.caltarel.abctest;

import static com.caltarel.abctest.Phone.boxFrame;
import static com.caltarel.abctest.Phone.boxSaw;
import static com.caltarel.abctest.Phone.logo;
import static com.caltarel.abctest.Phone.noFrameFor;
import static com.caltarel.abctest.Phone.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Sizes, links, the small window's surface, the camera panel, leaving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {
    private ActivityController<MainActivity> controller;
    private MainActivity a;

    @Before
    public void open() throws Exception {
        Phone.startBox();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        Phone.useLocalBox(a);
    }

    private int shown(int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void aPickedSizeIsMarkedAndReachesTheBox() throws Exception {
        Phone.showSurface((VideoView) a.findViewById(R.id.video_v), 320, 180);
        a.findViewById(R.id.mStableId).performClick();
        boxSaw("tcp LINK");

        a.findViewById(R.id.r720pid_v).performClick();
        assertEquals(View.VISIBLE, shown(R.id.selectimg_v_720p));
        boxSaw("tcp SIZE 1280 720");

        a.findViewById(R.id.deselectimg_v_480p).performClick();
        assertEquals(View.VISIBLE, shown(R.id.selectimg_v_480p));
        assertEquals(View.INVISIBLE, shown(R.id.selectimg_v_720p));
        boxSaw("tcp SIZE 720 576");

        // the next link tells the box the size as it opens
        a.findViewById(R.id.mQuickId).performClick();
        // boxSaw returns the lines up to the udp SIZE, so finding udp LINK among them shows the
        // new link sent LINK first and then the kept size, with no new pick.
        assertTrue(boxSaw("udp SIZE 720 576").contains("udp LINK"));
    }

    @Test
    public void stableAndQuickLinkTheBoxAndShowItsFrames() throws Exception {
        Bitmap picture = Phone.showSurface((VideoView) a.findViewById(R.id.video_v), 320, 180);
        a.findViewById(R.id.mStableId).performClick();
        assertEquals(View.VISIBLE, shown(R.id.linkstate_s));
        assertEquals(View.INVISIBLE, shown(R.id.linkstate_q));
        assertEquals(View.VISIBLE, shown(R.id.stable_on));
        assertEquals(View.INVISIBLE, shown(R.id.stable_off));
        assertEquals(View.VISIBLE, shown(R.id.quick_off));
        boxSaw("tcp LINK");
        // Checking opposite corners of the 320 x 180 picture shows the frame is scaled to fill the
        // whole window.
        waitUntil("a frame over the whole window", () -> boxFrame(picture.getPixel(0, 0))
                && boxFrame(picture.getPixel(319, 179)));

        a.findViewById(R.id.mQuickId).performClick();
        assertEquals(View.VISIBLE, shown(R.id.linkstate_q));
        assertEquals(View.INVISIBLE, shown(R.id.linkstate_s));
        assertEquals(View.VISIBLE, shown(R.id.quick_on));
        assertEquals(View.VISIBLE, shown(R.id.stable_off));
        boxSaw("udp LINK");
        // Blanking first means the next check passes only on a frame drawn after the switch to
        // UDP.
        picture.eraseColor(Color.BLACK);
        waitUntil("a frame over udp", () -> boxFrame(picture.getPixel(160, 90)));

        // the same link again is ignored: the box's next link is the Stable one
        a.findViewById(R.id.mQuickId).performClick();
        a.findViewById(R.id.mStableId).performClick();
        // The lines up to the Stable link must hold no second udp LINK, so the repeated Quick
        // click sent nothing to the box.
        assertFalse(boxSaw("tcp LINK").contains("udp LINK"));
    }

    @Test
    public void aLinkAfterTurningDrawsOnTheNewWindow() throws Exception {
        VideoView portrait = (VideoView) a.findViewById(R.id.video_v);
        Phone.showSurface(portrait, 320, 180);
        Phone.turn(controller, "+land");
        // the new window's surface comes before the old one goes
        Bitmap picture = Phone.showSurface((VideoView) a.findViewById(R.id.video_h), 320, 180);
        // The portrait surface goes only after the landscape one is shown, and the link opens
        // after both, so frames must reach the landscape picture.
        Phone.hideSurface(portrait);
        a.findViewById(R.id.mStableId).performClick();
        waitUntil("a frame after turning", () -> boxFrame(picture.getPixel(160, 90)));
    }

    @Test
    public void anEmptyAddressChangesNothing() {
        ((EditText) a.findViewById(R.id.serverIPid)).setText("");
        a.findViewById(R.id.mQuickId).performClick();
        assertEquals(View.INVISIBLE, shown(R.id.quick_on));
        assertEquals(View.VISIBLE, shown(R.id.quick_off));
        assertEquals("127.0.0.1", a.getSharedPreferences("serverip", Context.MODE_PRIVATE)
                .getString("serverip", null));
    }

    @Test
    public void theSurfaceShowsTheLogoAndPausesWhenItGoes() throws Exception {
        VideoView video = (VideoView) a.findViewById(R.id.video_v);
        Bitmap picture = Phone.showSurface(video, 320, 180);
        // Before any link, the surface is expected to show the orange logo at its centre.
        waitUntil("the logo", () -> logo(picture.getPixel(160, 90)));

        a.findViewById(R.id.mStableId).performClick();
        waitUntil("a frame", () -> boxFrame(picture.getPixel(160, 90)));
        Phone.hideSurface(video);
        // After the surface is destroyed, frames still arriving on the link must no longer be
        // drawn on it.
        assertTrue(noFrameFor(picture));
    }

    @Test
    public void theCameraPanelShowsItsSlidersAndTurnsTheCameras() throws Exception {
        a.findViewById(R.id.cameracontrol_switch).performClick();
        assertEquals(View.VISIBLE, shown(R.id.camercontrol_container_id));
        a.findViewById(R.id.cameracontrol_switch).performClick();
        assertEquals(View.INVISIBLE, shown(R.id.camercontrol_container_id));

        Phone.showSurface((VideoView) a.findViewById(R.id.video_v), 320, 180);
        a.findViewById(R.id.mStableId).performClick();
        boxSaw("tcp LINK");
        // Commands expected per slider: top left at 100 sends CAMERA 0 131, top right at 0 sends
        // CAMERA 1 50, bottom left at 80 sends CAMERA 2 130, and bottom right at 10 sends CAMERA 3
        // 50.
        SeekBar topLeft = slider(R.id.seekbar_top_left, 100);
        slider(R.id.seekbar_top_right, 0);
        SeekBar bottomLeft = slider(R.id.seekbar_bottom_left, 80);
        slider(R.id.seekbar_bottom_right, 10);
        // Each boxSaw reads on from where the last stopped, so these four waits also check that
        // the commands arrive in this order.
        boxSaw("tcp CAMERA 0 131");
        boxSaw("tcp CAMERA 1 50");
        boxSaw("tcp CAMERA 2 130");
        boxSaw("tcp CAMERA 3 50");

        // on release the top-left slider snaps to its middle, a bottom one to its step
        release(topLeft);
        assertEquals(50, topLeft.getProgress());
        boxSaw("tcp CAMERA 0 90");
        release(bottomLeft);
        assertEquals(100, bottomLeft.getProgress());
    }

    private SeekBar slider(int id, int progress) {
        SeekBar s = (SeekBar) a.findViewById(id);
        s.setProgress(progress);
        return s;
    }

    /**
     * Sends a lone ACTION_UP at (1, 1) straight to the slider, with no down before it, and the
     * test relies on that alone to trigger the release snap.
     */
    private static void release(View v) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void stoppingKeepsTheLinkAndFinishingClosesIt() throws Exception {
        Bitmap picture = Phone.showSurface((VideoView) a.findViewById(R.id.video_v), 320, 180);
        a.findViewById(R.id.mStableId).performClick();
        boxSaw("tcp LINK");
        // Pausing and stopping alone must keep frames coming: after the wait, noFrameFor must see
        // the blanked picture drawn on again.
        controller.pause().stop();
        Thread.sleep(600);
        assertFalse("onStop closed the link", noFrameFor(picture));

        controller.restart().resume();
        // Calling finish before the second stop makes that stop the leaving one, after which the
        // link must close and the box must log tcp closed.
        a.finish();
        controller.pause().stop();
        // waitUntil keeps calling noFrameFor, each call blanking and waiting 600 ms, until one
        // passes with no frame drawn.
        waitUntil("the link closed", () -> noFrameFor(picture));
        boxSaw("tcp closed");
    }
}
