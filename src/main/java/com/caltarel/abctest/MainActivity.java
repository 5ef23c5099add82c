/*
 * Hosts the main screen: it starts the shared ServiceBase, adds resolution-list and video-window
 * fragments chosen by orientation, and routes clicks from them and from two link labels into the
 * video service reached through ServiceBase. Resolution clicks record a width and height in
 * mWidth/mHeight and push them to the service on a new thread. surfaceChanged overwrites those
 * same two fields with the surface size before showing a logo. Link clicks save the server address
 * in the "serverip" preferences, swap the on/off indicator images and start video with a link
 * type. mToken identifies this activity in ShowLogo and Pause calls, and onStop stops or pauses
 * the service depending on whether the activity is finishing.
 */
package com.caltarel.abctest;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltarel.insight.ConnectServer;
import com.caltarel.insight.LinkStateFrag;
import com.caltarel.insight.ServiceBase;
import com.caltarel.insight.VideoWindow;
import com.caltarel.insight.listoption;

/**
 * Implements SurfaceHolder.Callback so surface size changes feed mWidth/mHeight and surface
 * teardown pauses the video service.
 */
public class MainActivity extends AppCompatActivity implements SurfaceHolder.Callback   {

    /**
     * Passed as the caller token to ShowLogo and Pause; it holds the class name, the same text as
     * TAG.
     */
    private final String mToken = this.getClass().getName();
    private final String TAG = this.getClass().getName();;
    private final int CHECKBOXNUMBER = 4;
    private Button checkedView = null;
    private CheckBox[] mCheckedView;
    private int mWidth=0, mHeight = 0;
    private int[] mViewid;
    private boolean mSurfaceDestroied;
    private EditText mEditServerIP;
    private String mserverip;
    private ConnectServer mConnection;
    private final int STABLE_ON_INDEX = 0;
    private final int STABLE_OFF_INDEX = 1;
    private final int QUICK_ON_INDEX = 2;
    private final int QUICK_OFF_INDEX = 3;
    /**
     * View id of the link label last applied by onLinkClick; it stays 0 until the first successful
     * click, and a repeated click on the same label is then ignored.
     */
    private int  mInuselink = 0;
    /**
     * Indicator images indexed by the *_INDEX constants, so mLinkSelectorId must keep the order
     * stable on, stable off, quick on, quick off.
     */
    private ImageView[] mLinkSeletor = new ImageView[CHECKBOXNUMBER];
    private int[] mLinkSelectorId = {
        R.id.stable_on, R.id.stable_off, R.id.quick_on, R.id.quick_off, };

    /**
     * Fills mLinkSeletor from mLinkSelectorId; it must run after setContentView and before
     * onLinkClick, which dereferences these entries.
     */
    private void linkmanager(){
        for( int i = 0; i < CHECKBOXNUMBER; i++){
            mLinkSeletor[i] = (ImageView)findViewById(mLinkSelectorId[i]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialised first, since every later handler reaches the video service through
        // ServiceBase.
        ServiceBase.getServcieBase().initService( getApplicationContext());

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.newui_layout);

        Configuration c = getResources().getConfiguration();

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Fragments are added under orientation-specific tags so that onConfigurationChanged can
        // find and reuse them instead of creating duplicates.
        if( c.orientation == Configuration.ORIENTATION_LANDSCAPE){

            listoption.LM_Fragment ls = new listoption.LM_Fragment();

            ft.add(R.id.resolutionframe, ls, listoption.LANDSCAPE);

            VideoWindow.Horizontal  h = new VideoWindow.Horizontal();
            ft.add(R.id.video_window, h, VideoWindow.VIDEOWINDOW_H);

        }else{

            listoption.PM_Fragment pt = new listoption.PM_Fragment();
            ft.add(R.id.resolutionframe, pt, listoption.POTRAIL);

            VideoWindow.Virtical v = new VideoWindow.Virtical();
            ft.add(R.id.video_window, v,  VideoWindow.VIDEOWINDOW_V);

        }

        // commitAllowingStateLoss lets the commit go ahead even after state has been saved, at the
        // cost of the transaction being lost if that state is restored.
        ft.commitAllowingStateLoss();

        mEditServerIP = (EditText)findViewById(R.id.serverIPid);
        mEditServerIP.setVisibility(View.INVISIBLE);

        // Writes the fixed default address to the "serverip" preferences on every create,
        // replacing any address saved earlier by onLinkClick, and mirrors it into the hidden field
        // that onLinkClick reads.
        SharedPreferences mySharedPreferences= getSharedPreferences("serverip",
                MainActivity.this.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        mserverip = "192.168.2.220";
        editor.putString("serverip", mserverip);
        editor.commit();
        mEditServerIP.setText(mserverip);

        // Both labels forward to onLinkClick, which tells them apart by view id.
        TextView quick = (TextView)findViewById(R.id.mQuickId);
        quick.setClickable(true);
        quick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "quick is selected");
                onLinkClick(view);
            }
        });

        TextView stable = (TextView)findViewById(R.id.mStableId);
        stable.setClickable(true);
        stable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "stabletext is selected");

                onLinkClick(view);
            }
        });

        linkmanager();

    }

    /**
     * Click entry point for the resolution views; it delegates to onCheckboxClicked, which maps
     * the view id to a size.
     */
    public  void  onResolutionClick(View view){
        Log.d(TAG, " "+ view.getId() + "is clicked");
        onCheckboxClicked(view);
    }

    /**
     * Runs off the UI thread; it sends the address and then the current mWidth/mHeight, and
     * returns false without retrying if either call throws.
     */
    private boolean SetResolutionThread(){
        boolean ret = true;

        try {
            ServiceBase.getServcieBase().getVideoService().setServerIp(mserverip);
            ServiceBase.getServcieBase().getVideoService().SetResolution(mWidth, mHeight);
        }catch (Exception e){
            Log.d(TAG, "SetResolutionThread got exception "+ e.toString());
            ret = false;
        }
        return  ret;
    }

    public void onCheckboxClicked(final View view) {

        int w=0, h=0;
        int selectid = -1;

        // The horizontal and vertical views for one resolution share a single case and a single
        // selection id, e.g. r720pid_v gives 1280x720 and selectimg_h_720p. An unmatched id leaves
        // 0x0 and -1, which are still stored and sent.
        switch (view.getId()){
            case R.id.deselectimg_h_1080p:
            case R.id.h1080pid_h:
            case R.id.deselectimg_v_1080p:
            case R.id.f1080pid_v:
                w = 1920; h = 1080;  selectid = listoption.ResolutionMgr.selectimg_h_1080p; break;
            case R.id.deselectimg_h_720p:
            case R.id.r720pid_h:
            case R.id.deselectimg_v_720p:
            case R.id.r720pid_v:
                w = 1280; h = 720;  selectid = listoption.ResolutionMgr.selectimg_h_720p; break;
            case R.id.deselectimg_h_480p:
            case R.id.f480pid_h:
            case R.id.deselectimg_v_480p:
            case R.id.f480pid_v:
                w = 720; h = 576;  selectid = listoption.ResolutionMgr.selectimg_h_480p; break;
            case R.id.deselectimg_h_360p:
            case R.id.r360pid_h:
            case R.id.deselectimg_v_360p:
            case R.id.r360pip_v:
                w = 352; h = 288;  selectid = listoption.ResolutionMgr.selectimg_h_360p; break;
            default:
                Log.e(TAG, "onCheckboxClicked invalid view Id " + view.getId());
                break;
        }

        // Written on the UI thread and read by the worker thread below; surfaceChanged also writes
        // these fields, so the size sent is whichever was set last before the worker reads it.
        mWidth = w;
        mHeight = h;

        listoption.ResolutionMgr.getInstance().SetSelection(selectid);

        // A new thread per click keeps the service calls off the UI thread; several quick clicks
        // start several threads with no ordering between them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SetResolutionThread();
            }
        }).start();
    }

    public void onLinkClick(View view) {

        int id = view.getId();
        int type = 0;

        if( mInuselink == id ){
            Log.d(TAG, "You have set it.");
            return;
        }

        // The address comes from the hidden text field, which holds the value set in onCreate or
        // by the last successful click.
        mserverip = mEditServerIP.getText().toString();

        Log.d(TAG, "onLinkClick server ip is " + mserverip);
        // If setting the address fails, nothing is saved and mInuselink is left unchanged, so
        // clicking the same label again retries.
        try {
            ServiceBase.getServcieBase().getVideoService().setServerIp(mserverip);
        } catch (Exception e){
            Log.d(TAG, "onLinkClick got exception "+ e.toString());
            return;
        }

        SharedPreferences mySharedPreferences= getSharedPreferences("serverip",
                MainActivity.this.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("serverip", mserverip);
        editor.commit();
        mEditServerIP.setText(mserverip);

        mEditServerIP.setVisibility(View.INVISIBLE);

        // Stable selects type 0 and quick selects type 1; each branch shows the chosen link's on
        // image and the other link's off image.
        if (id == R.id.mStableId) {
            Log.d(TAG, "use tcp connection");
            type = 0;
            LinkStateFrag.setLinkstate(LinkStateFrag.LINKSTATE_STABLE);
            mLinkSeletor[STABLE_OFF_INDEX].setVisibility(View.INVISIBLE);
            mLinkSeletor[STABLE_ON_INDEX].setVisibility(View.VISIBLE);

            mLinkSeletor[QUICK_OFF_INDEX].setVisibility(View.VISIBLE);
            mLinkSeletor[QUICK_ON_INDEX].setVisibility(View.INVISIBLE);

        } else if (id == R.id.mQuickId) {
            Log.d(TAG, "use udp connection");

            type = 1;
            LinkStateFrag.setLinkstate(LinkStateFrag.LINKSTATE_QUICK);

            mLinkSeletor[STABLE_OFF_INDEX].setVisibility(View.VISIBLE);
            mLinkSeletor[STABLE_ON_INDEX].setVisibility(View.INVISIBLE);

            mLinkSeletor[QUICK_OFF_INDEX].setVisibility(View.INVISIBLE);
            mLinkSeletor[QUICK_ON_INDEX].setVisibility(View.VISIBLE);
        }

        // Recorded only after the service has accepted the address.
        mInuselink = id;

        // With usefullscreen false, video starts in the embedded window through
        // VideoWindow.StartVideo with the address and link type; the Intent branch passes the same
        // two values as extras.
        boolean  usefullscreen = false;
        if( usefullscreen == true) {
            Intent intent = new Intent("com.caltarel.insight.FullscreenActivity");
            intent.putExtra("type", type);
            intent.putExtra("ip", mserverip);

            Log.d(TAG, "YOU SET SERVER IP IS " + mserverip);
            startActivity(intent);
        }else{
            VideoWindow.StartVideo(mserverip, type);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Checks the orientation of the screen
        Log.d(TAG, "onConfigurationChanged is called." );

        // For each orientation, a fragment found by tag is reused, otherwise a new one is created,
        // and replace swaps it into its container in place of whatever fragment the container
        // held.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape mode of the device
            Log.d(TAG, "ORIENTATION_LANDSCAPE is called." );

            Fragment ls_ps_fragment = fragmentManager.findFragmentByTag( listoption.LANDSCAPE);
            if( ls_ps_fragment == null){
                ls_ps_fragment = new listoption.LM_Fragment();
            }
            fragmentTransaction.replace(R.id.resolutionframe, ls_ps_fragment,  listoption.LANDSCAPE);


            Fragment vw_fragment = fragmentManager.findFragmentByTag( VideoWindow.VIDEOWINDOW_H);
            if( vw_fragment == null){
                vw_fragment = new VideoWindow.Horizontal();
            }
            fragmentTransaction.replace(R.id.video_window, vw_fragment,  VideoWindow.VIDEOWINDOW_H);

        }else {

            // Portrait mode of the device
            Log.d(TAG, "portrail_ is called." );

            Fragment pt_fragment = fragmentManager.findFragmentByTag( listoption.POTRAIL);
            if( pt_fragment == null){
                pt_fragment = new listoption.PM_Fragment();
            }
            fragmentTransaction.replace(R.id.resolutionframe, pt_fragment,  listoption.POTRAIL);

            Fragment vw_fragment = fragmentManager.findFragmentByTag( VideoWindow.VIDEOWINDOW_V);
            if( vw_fragment == null){
                vw_fragment = new VideoWindow.Virtical();
            }
            fragmentTransaction.replace(R.id.video_window, vw_fragment,  VideoWindow.VIDEOWINDOW_V);

        }

        fragmentTransaction.commitAllowingStateLoss();

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG,String.format("surfaceChanged %d %d %d", format, width, height));
        // Overwrites the resolution chosen in onCheckboxClicked with the surface size; the logo is
        // then drawn at that size on the holder's surface under mToken.
        mHeight = height;
        mWidth = width;
        Surface sf = holder.getSurface();

        try {
            Log.d(TAG,"WILL SHOW LOGO");
            ServiceBase.getServcieBase().getVideoService().ShowLogo(mWidth, mHeight, mToken, sf);
        }catch (Exception e){
            Log.e(TAG, "stop got exception "+ e.toString());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        Log.e(TAG,"surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e(TAG,"surfaceDestroyed");

        // Pauses the service under mToken once the surface goes away; a failure is only logged.
        try {
            ServiceBase.getServcieBase().getVideoService().Pause(mToken);
        }catch (Exception e){
            Log.d(TAG, "pause got exception "+ e.toString());
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        Log.d(TAG,"Stop media MediaCodec");


        // A finishing activity stops the service entirely; in every other case it is only paused
        // under mToken.
        if( isFinishing()) {
            try {

                ServiceBase.getServcieBase().getVideoService().Stop();
            } catch (Exception e) {
                Log.e(TAG, "ServiceBase.getServcieBase().getVideoService().Stop() got exception " + e.toString());
            }
        }else {
            try{
                ServiceBase.getServcieBase().getVideoService().Pause( mToken);
            }
            catch ( Exception e){
                Log.e(TAG, "ServiceBase.getServcieBase().getVideoService().Pause() got exception " + e.toString());
            }
        }
    }
}
