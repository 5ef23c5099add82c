/*
 * Drives full screen under Robolectric against the camera box process, checking its work through
 * the box's log lines and the pixels drawn on a test surface. Full screen opens either from the
 * small window's click or through fullscreen(), which builds the activity from the same kind of
 * intent. Each boxSaw call reads on from where the last one stopped.
 */
package com.caltarel.abctest;

import static com.caltarel.abctest.Phone.boxFrame;
import static com.caltarel.abctest.Phone.boxSaw;
import static com.caltarel.abctest.Phone.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.caltarel.insight.FullscreenActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The small window opens full screen, which shows the box and turns its cameras. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullscreenTest {

    /**
     * Runs before each test so boxSaw reads only lines the box logs during that test; the process
     * itself starts once per JVM.
     */
    @Before
    public void box() throws Exception {
        Phone.startBox();
    }

    /**
     * Full screen as the small window opens it, with a Stable (0) or Quick (1) link: the app has
     * started, and its main screen has set up the video service.
     */
    private static FullscreenActivity fullscreen(int type) {
        Robolectric.setupActivity(MainActivity.class);
        // The ip and type extras carry the box address and link kind; the click test checks that
        // this action resolves to FullscreenActivity.
        Intent intent = new Intent("com.caltarel.insight.FullscreenActivity")
                .putExtra("ip", "127.0.0.1").putExtra("type", type);
        return Robolectric.buildActivity(FullscreenActivity.class, intent).setup().get();
    }

    @Test
    public void tappingTheSmallWindowOpensFullScreenOnce() throws Exception {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        Phone.useLocalBox(a);
        a.findViewById(R.id.halfviewid_v).performClick();
        // no link yet: a Stable link to the saved address comes first
        boxSaw("tcp LINK");
        assertEquals(View.VISIBLE, a.findViewById(R.id.linkstate_s).getVisibility());
        // getNextStartedActivity takes the intent off the queue, so the null later means the
        // second click started nothing new.
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals("127.0.0.1", sent.getStringExtra("ip"));
        assertEquals(0, sent.getIntExtra("type", -1));
        assertEquals(FullscreenActivity.class.getName(),
                a.getPackageManager().resolveActivity(sent, 0).activityInfo.name);

        a.findViewById(R.id.halfviewid_v).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void fullScreenLinksAndDrawsTheBoxFullSize() throws Exception {
        FullscreenActivity f = fullscreen(1);
        boxSaw("udp LINK");
        VideoView video = (VideoView) f.findViewById(R.id.videoview1);
        // Both opposite corners of the 470 x 320 picture must turn blue, so the frame is drawn
        // scaled over the whole surface.
        Bitmap picture = Phone.showSurface(video, 470, 320);
        waitUntil("a frame over the whole screen", () -> boxFrame(picture.getPixel(0, 0))
                && boxFrame(picture.getPixel(469, 319)));

        Phone.hideSurface(video);
        // noFrameFor blanks the picture and waits; if it stays black, drawing stopped once the
        // surface was destroyed.
        assertTrue(Phone.noFrameFor(picture));
    }

    @Test
    public void cameras3And4TurnWhenTheirSliderChangesBucket() throws Exception {
        FullscreenActivity f = fullscreen(0);
        boxSaw("tcp LINK");
        SeekBar three = (SeekBar) f.findViewById(R.id.seekbarchannel3);
        SeekBar four = (SeekBar) f.findViewById(R.id.seekBarchannel4);
        assertEquals(View.VISIBLE, f.findViewById(R.id.channel34switch).getVisibility());
        assertEquals(View.INVISIBLE, three.getVisibility());

        f.findViewById(R.id.channel34switch).performClick();
        assertEquals(View.VISIBLE, three.getVisibility());
        assertEquals(View.VISIBLE, four.getVisibility());
        // Commands expected in the box's log: progress 60 sends angle 10, 120 sends 90, 130 sends
        // nothing, and 170 sends 170.
        three.setProgress(60);
        boxSaw("tcp CAMERA 3 10");
        three.setProgress(120);
        three.setProgress(130);
        three.setProgress(170);
        // boxSaw returns every line since the last wait, so counting CAMERA 3 among them shows
        // that 120 and 130 together gave one command.
        List<String> read = boxSaw("tcp CAMERA 3 170");
        // 130 stays in 120's bucket: the box got 90 once, then 170
        assertEquals(2, read.stream().filter(l -> l.contains("CAMERA 3")).count());
        four.setProgress(120);
        boxSaw("tcp CAMERA 4 90");

        f.findViewById(R.id.channel34switch).performClick();
        assertEquals(View.INVISIBLE, three.getVisibility());
    }

    @Test
    public void aSlideShowsMovesAndHidesTheCameraSlider() {
        FullscreenActivity f = fullscreen(0);
        SeekBar one = (SeekBar) f.findViewById(R.id.seekBar);
        SeekBar two = (SeekBar) f.findViewById(R.id.seekBar2);
        // At x = 10 the press lands in the left half of the screen, so the first camera's slider
        // shows, set to 90.
        touch(f, MotionEvent.ACTION_DOWN, 10, 0);
        assertEquals(View.VISIBLE, one.getVisibility());
        assertEquals(90, one.getProgress());
        // A 54-pixel slide right from the press is expected to move the slider to 120.
        touch(f, MotionEvent.ACTION_MOVE, 64, 20);
        assertEquals(120, one.getProgress());
        touch(f, MotionEvent.ACTION_UP, 100, 40);
        assertEquals(View.INVISIBLE, one.getVisibility());

        // A new press at x = 300, with a later event time than the last lift, must show the second
        // camera's slider and hide the first.
        touch(f, MotionEvent.ACTION_DOWN, 300, 1000);
        assertEquals(View.VISIBLE, two.getVisibility());
        assertEquals(View.INVISIBLE, one.getVisibility());
    }

    /**
     * Each event gets down time 0, the given event time and x, y fixed at 200 and no meta state,
     * and goes through the activity's dispatchTouchEvent.
     */
    private static void touch(FullscreenActivity f, int action, float x, long at) {
        f.dispatchTouchEvent(MotionEvent.obtain(0, at, action, x, 200, 0));
    }
}
