/*
 * Builds a camera-control panel of four seek bars, shown or hidden by a switch, that turns slider
 * progress into per-camera positions and sends them to the video service. mCameraPos caches the
 * last value sent for cameras 0 to 3, so a call goes out only when the computed position changes.
 * The top bars map progress smoothly and the bottom bars in steps of 40. On release, a touch
 * listener re-centres the top-left bar and snaps the bottom bars onto their step. All four
 * positions start at 90, which is what a progress of 50 maps to.
 */
package com.caltarel.insight;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;

import com.caltarel.abctest.R;

public class CameraControlFrag extends Fragment {
    private static final String TAG = "CameraControlFrag";
    private SeekBar[] mControlSeekbar;
    private SeekBar.OnSeekBarChangeListener mSeekbarListner;
    private boolean mShowCameraUi = false;
    private ViewGroup mCamerControlVg ;
    private int mCameraResetPos;

    /**
     * Last position sent for each camera, indexed 0 top left, 1 top right, 2 bottom left, 3 bottom
     * right; it starts at 90 to match progress 50.
     */
    private int[] mCameraPos = {90, 90, 90, 90};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View r = inflater.inflate(R.layout.camera_control_layout, container, false);

        Switch sw = (Switch)r.findViewById(R.id.cameracontrol_switch);
        // Checked hides the controls and unchecked shows them; the listener reads mCamerControlVg
        // when it fires, so the assignment below is already in place by then.
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if( isChecked){
                    mCamerControlVg.setVisibility(View.INVISIBLE);
                    mShowCameraUi = false;
                }else{
                    mCamerControlVg.setVisibility(View.VISIBLE);
                    mShowCameraUi = true;
                }
            }
        });

        mCamerControlVg = (ViewGroup)r.findViewById(R.id.camercontrol_container_id);
        if( mCamerControlVg == null ){
            Log.d(TAG, "cameracontrol container id is null");
        }else{
            // Hidden at start whatever the switch's initial state.
            mCamerControlVg.setVisibility( View.INVISIBLE);
            Log.d(TAG, "hide the camera control ui");
        }

        mControlSeekbar = new SeekBar[4];
        int[] controIds = {R.id.seekbar_top_left,R.id.seekbar_top_right, R.id.seekbar_bottom_left, R.id.seekbar_bottom_right};
        mSeekbarListner = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d(TAG, "onProgressChanged is called on " + seekBar.getId() + " " + progress);

                // ratio is 0.27, so a top position is 50 + 0.81 * progress, truncated: 0 gives 50,
                // 50 gives 90 and 100 gives 131.
                double ratio = 9000 * 0.03 / 1000;
                int offset = 50;
                Log.d(TAG, "proress id: " + seekBar.getId()+ " progress: " +progress);
                int camera = 0;
                if( seekBar.getId() == R.id.seekbar_top_left || seekBar.getId() == R.id.seekbar_top_right){
                    camera = 0;
                    if( seekBar.getId() == R.id.seekbar_top_right ){
                        camera = 1;
                    }

                    double pos = progress * ratio;
                    pos = 50 + 3 * pos;
                    int t = (int)pos;
                    // Only a changed value is sent, which also suppresses a call when
                    // setProgress(50) reproduces the cached 90.
                    if( t != mCameraPos[camera] ) {
                        mCameraPos[camera] = t;
                        try {
                            ServiceBase.getServcieBase().getVideoService().setCamera(camera, mCameraPos[camera]);
                        } catch (Exception e) {
                            Log.d(TAG, "set camera " + camera + " got exception " + e.toString());
                        }
                    }
                }

                if( seekBar.getId() == R.id.seekbar_bottom_left || seekBar.getId() == R.id.seekbar_bottom_right){
                    camera = 2;
                    if( seekBar.getId() == R.id.seekbar_bottom_right) camera = 3;
                    // Integer steps of 34: progress 0-33 gives 50, 34-67 gives 90 and 68-101 gives
                    // 130.
                    int pos = progress/ 34;
                    pos = offset + 40 * ( pos );

                    if(pos != mCameraPos[camera]){
                        mCameraPos[camera] = pos;
                        try {
                            ServiceBase.getServcieBase().getVideoService().setCamera(camera, mCameraPos[camera]);
                        } catch (Exception e) {
                            Log.d(TAG, "set camera " + camera + " got exception " + e.toString());
                        }
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };

        View.OnTouchListener mtl = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                boolean ret = false;
                // Only a finger release is handled; returning true consumes it, so the seek bar's
                // own handling of that release is skipped.
                if( motionEvent.getAction() == MotionEvent.ACTION_UP){

                    Log.d(TAG, "got aciton up " + view.getId() + " " +R.id.seekbar_top_left + " " +R.id.seekbar_top_right);

                    int camera  = -1;

                    // The top-left bar springs back to progress 50, i.e. position 90, when
                    // released.
                    if( view.getId() == R.id.seekbar_top_left ) {

                        camera = 0;
                        ret = true;


                    }

                    if( camera != -1 ){
                        Log.d(TAG, "set camera " + camera + "to 50" );
                        mControlSeekbar[ camera ].setProgress(50);
                        return  ret;
                    }


                    if( view.getId() == R.id.seekbar_bottom_left ) {
                        camera = 2;
                    }else if( view.getId() == R.id.seekbar_bottom_right){
                        camera = 3;
                    }


                    if(camera != -1 ){

                        // Inverts the step mapping to get that step's progress: 130 gives
                        // (80/40)*50 = 100, 90 gives 50 and 50 gives 0. Each result lands in the
                        // same step, so no new setCamera call follows.
                        int pos = mCameraPos[camera];

                        pos = (pos - 50) / 40;
                        pos *= 50;
                        Log.d(TAG, "set "+ camera + " progress " + pos);
                        mControlSeekbar[camera].setProgress(pos);
                        ret = true;
                    }
                }

                return ret;
            }
        };

        // Each bar that is found gets the shared listener before setProgress(50), so the initial
        // progress goes through the mapping and matches the cached 90.
        for(int i =0; i < 4; i++){
            mControlSeekbar[i] = (SeekBar)r.findViewById( controIds[i]);

            if( mControlSeekbar[i] == null){
                Log.d(TAG, "can't find seekbar button " + i);
            }else{
                mControlSeekbar[i].setOnSeekBarChangeListener(mSeekbarListner);
                mControlSeekbar[i].setProgress( 50);
            }
        }

        // The release listener is attached to bars 0, 2 and 3; the top-right bar stays wherever it
        // is released.
        mControlSeekbar[0].setOnTouchListener( mtl );
        mControlSeekbar[2].setOnTouchListener( mtl );
        mControlSeekbar[3].setOnTouchListener( mtl );
        return r;
    }
}
