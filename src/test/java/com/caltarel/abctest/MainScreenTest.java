/*
 * Checks under Robolectric which fragments and marks the main screen shows in portrait. It also
 * checks that turning to landscape and back swaps the resolution and video fragments for that
 * orientation's versions, while the activity and the picked size stay the same.
 */
package com.caltarel.abctest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.FragmentManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.caltarel.insight.CameraControlFrag;
import com.caltarel.insight.LinkStateFrag;
import com.caltarel.insight.VideoWindow;
import com.caltarel.insight.listoption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main screen opens, and turning the phone swaps its fragment pair. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void opensInPortraitWithItsParts() {
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        FragmentManager fm = a.getFragmentManager();
        assertTrue(fm.findFragmentById(R.id.resolutionframe) instanceof listoption.PM_Fragment);
        assertTrue(fm.findFragmentById(R.id.video_window) instanceof VideoWindow.Virtical);
        assertTrue(fm.findFragmentById(R.id.linkstate_fragment) instanceof LinkStateFrag);
        assertTrue(fm.findFragmentById(R.id.cameracontrol_fragment) instanceof CameraControlFrag);
        assertEquals(View.VISIBLE, a.findViewById(R.id.f1080pid_v).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_v).getVisibility());
        // no link yet: both off marks show, and neither link state
        assertEquals(View.VISIBLE, a.findViewById(R.id.stable_off).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.stable_on).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.quick_off).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.linkstate_s).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.linkstate_q).getVisibility());
        // The field must open with exactly the address saved under the serverip key; the field's
        // text is never null, so a missing saved address fails here.
        String address = ((EditText) a.findViewById(R.id.serverIPid)).getText().toString();
        assertEquals(address, a.getSharedPreferences("serverip", Context.MODE_PRIVATE)
                .getString("serverip", null));
    }

    @Test
    public void turningSwapsThePairOnceAndKeepsTheSize() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // A size is picked before turning, so the later marks show whether the pick survives both
        // turns.
        a.findViewById(R.id.r720pid_v).performClick();

        // Phone.turn sets the landscape qualifier, delivers the configuration change and runs the
        // main looper until idle, so the swapped fragments are in place before the checks.
        Phone.turn(c, "+land");
        FragmentManager fm = a.getFragmentManager();
        assertTrue(fm.findFragmentById(R.id.resolutionframe) instanceof listoption.LM_Fragment);
        assertTrue(fm.findFragmentById(R.id.video_window) instanceof VideoWindow.Horizontal);
        // One child per container means the landscape fragment replaced the portrait one rather
        // than being added beside it.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.resolutionframe)).getChildCount());
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.video_window)).getChildCount());
        // The 720p pick made in portrait must show as landscape's mark, with 1080p unmarked.
        assertEquals(View.VISIBLE, a.findViewById(R.id.selectimg_h_720p).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.selectimg_h_1080p).getVisibility());

        Phone.turn(c, "+port");
        assertTrue(fm.findFragmentById(R.id.resolutionframe) instanceof listoption.PM_Fragment);
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.resolutionframe)).getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.selectimg_v_720p).getVisibility());
        // The controller still holding the same activity shows the change was handled in place
        // rather than by recreating the activity.
        assertEquals(a, c.get());
    }
}
