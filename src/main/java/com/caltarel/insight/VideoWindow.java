/*
 * Routes video output to whichever of two surface-backed views, one per orientation, currently has
 * a live surface. Each fragment registers a shared static VideoFragmentMgr as its SurfaceHolder
 * callback. surfaceChanged records the surface, makes that manager the working one and draws a
 * logo, while surfaceDestroyed clears it and pauses output. StartVideo forwards to the working
 * manager under mSync and remembers the address and link type. Tapping a fragment launches a
 * fullscreen activity with these values, first loading a saved address and starting a link if none
 * is remembered.
 */
package com.caltarel.insight;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.caltarel.abctest.R;

public class VideoWindow {
	public static final String VIDEOWINDOW_V = "videowindow_v";
	public static final String VIDEOWINDOW_H = "videowindow_h";
	private final static String VWTOKEN = "VideoWindow_v";
	private final static String HWTOKEN = "VideoWindow_h";
	private static final String TAG=VideoWindow.class.getName();
	/**
	 * Guards the handoff of mWorkFragmgr between managers; StartVideo holds it for the whole
	 * service call, so a surface swap cannot interleave with a start.
	 */
	private static Object mSync = new Object();
	static VideoFragmentMgr _gvVideoFragmentMgr = new VideoFragmentMgr(VWTOKEN);
	static VideoFragmentMgr _ghVideoFragmentMgr = new VideoFragmentMgr(HWTOKEN);	
	/**
	 * Manager whose surface changed most recently; null before any surfaceChanged and after that
	 * manager's surface is destroyed.
	 */
	private static VideoFragmentMgr mWorkFragmgr;
	/**
	 * Set only by a successful hand-off in StartVideo and read by both fragments as intent extras;
	 * mType stays 0 until then.
	 */
	private static int mType; 
	private static String mServerIp;
	
	public static void StartVideo(String sip, int link){
		synchronized(mSync){
			// Without a live surface the request is dropped with only a log, and mType and
			// mServerIp keep their old values.
			if (mWorkFragmgr == null){
        		Log.e(TAG, "target window surface is not created yet.");
        	}
			else {
				mType = link;
				mServerIp = sip;
				mWorkFragmgr.StartVideo(sip, link);
			}
		}
	}
	
	public static class VideoFragmentMgr implements SurfaceHolder.Callback{
		private Surface mSf;
		private int mSurface_w;
		private int mSurface_h;
		private String mToken;

		void StartVideo(String ip, int type){
			try{
				
				// Output for this token is paused, the link is started, then rendering resumes at
				// the recorded surface size; an exception in any step skips the remaining steps.
				ServiceBase.getServcieBase().getVideoService().Pause(mToken);
				ServiceBase.getServcieBase().getVideoService().startLink(ip, type);
				ServiceBase.getServcieBase().getVideoService().Resume(mSurface_w, mSurface_h, 2, mToken, mSf);
			}
			catch(Exception e){
				e.printStackTrace();
				Log.d(TAG, "Got exception in VideoFragmentMgr::StartVideo " + e.toString());
			}
		}
		public VideoFragmentMgr(String token){
			mToken = token;
		}
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.d(TAG,String.format("surfaceChanged %d %d %d",format,width,height));
			mSurface_w = width;
			mSurface_h = height;
			// Size and surface are stored before this manager is published, so a StartVideo that
			// finds it uses the new values.
			mSf = holder.getSurface();

			synchronized(mSync){
				mWorkFragmgr = this;
			}

			try{
				
				Log.d(TAG, "WILL SHOW LOGO");
				// The logo is drawn off the callback thread; the values passed to myRun are read
				// back inside as w, h and sf.
				new Thread(new myRun(width, height, mSf){
					public void execut(){
						try{
							ServiceBase.getServcieBase().getVideoService().ShowLogo(w, h, mToken, sf);
						}
						catch(Exception e){
							Log.d(TAG,"THREAD got exception " + e.toString());
						}
					}
				}).start();

			}
			catch(Exception e){
				Log.e(TAG,"stop got exception " + e.toString());

			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.e(TAG,"surfaceCreated");
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.e(TAG,"surfaceDestroyed");
			try{
				synchronized(mSync){
					// Cleared only if still the working manager, since the other orientation's
					// surfaceChanged may already have taken over before this destroy arrives.
					if (mWorkFragmgr == this){
						mWorkFragmgr = null;
					}
					mSf = null;
				}
				ServiceBase.getServcieBase().getVideoService().Pause(mToken);
			}
			catch(Exception e){
				Log.d(TAG,"pause got exception " + e.toString());
			}		
		}

	}
	public static  class Horizontal extends Fragment{
		/**
		 * Latch that ignores further taps until onStop, so repeated touches start only one
		 * fullscreen activity.
		 */
		private boolean mIntenthassend = false;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view =  inflater.inflate(R.layout.video_layout_horizontal, container, false);
			VideoView vv = (VideoView)view.findViewById(R.id.video_h);
			vv.getHolder().addCallback(_ghVideoFragmentMgr);

			ViewGroup vg = (ViewGroup)view.findViewById(R.id.halfviewid_h);
			if (null != vg){
				vg.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if (!mIntenthassend){
							Log.d(TAG, "will launch fullscreen");
							mIntenthassend = true;

							// Runs only when no StartVideo has set an address: reads the saved
							// one, falling back to the default string resource, marks the link
							// stable and starts link type 0.
							if (mServerIp == null){
								SharedPreferences preferences = getActivity().getSharedPreferences("serverip", Context.MODE_PRIVATE);
								mServerIp = preferences.getString("serverip", getString(R.string.defaultserverip));

								try{
									LinkStateFrag.setLinkstate(LinkStateFrag.LINKSTATE_STABLE);
									ServiceBase.getServcieBase().getVideoService().startLink(mServerIp, 0);
								}
								catch (Exception e){
									Log.d(TAG, "get exception " + e.toString());
								}
							}

							Log.d(TAG, "SEND INTENT TO LUNCH FULLSCREEN in video_h");
							Intent intent = new Intent("com.caltarel.insight.FullscreenActivity");
							intent.putExtra("type", mType);
							intent.putExtra("ip",  mServerIp);
							Log.d(TAG, "YOU SET SERVER IP IS " + mServerIp);
							startActivity(intent);
						}
						else
							Log.d(TAG, "you have touched");
					}				
				});
			}
			
			return view;
		}
		
		@Override
		public void onStop(){
			super.onStop();
			// Reopens the latch so a tap after returning from fullscreen can launch again.
			mIntenthassend = false;
		}
	}
	
	/**
	 * Same behaviour as Horizontal, using the vertical layout, view ids and manager.
	 */
	public static  class Virtical extends Fragment{
		private boolean mIntenthassend = false;
  
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			View view =  inflater.inflate(R.layout.video_layout_virtical, container, false);
			VideoView vv = (VideoView)view.findViewById(R.id.video_v);
			vv.getHolder().addCallback(_gvVideoFragmentMgr);

			ViewGroup vg = (ViewGroup)view.findViewById(R.id.halfviewid_v);
			if (null != vg){
				vg.setOnClickListener(new OnClickListener(){
					
					@Override
					public void onClick(View v) {
						if (!mIntenthassend){
							Log.d(TAG, "will launch fullscreen");
							mIntenthassend = true;
							// The address loaded here is kept in the shared static, so later taps
							// in either fragment skip this lookup.
							if (mServerIp == null){
								SharedPreferences preferences = getActivity().getSharedPreferences("serverip", Context.MODE_PRIVATE);
								mServerIp = preferences.getString("serverip", getString(R.string.defaultserverip));
								try{
									LinkStateFrag.setLinkstate(LinkStateFrag.LINKSTATE_STABLE);
									ServiceBase.getServcieBase().getVideoService().startLink(mServerIp, 0);
								}
								catch(Exception e){
									Log.d(TAG, "get exception " + e.toString());
								}
							}

							Log.d(TAG, "SEND INTENT TO LUNCH FULLSCREEN in video_v");
							Intent intent = new Intent("com.caltarel.insight.FullscreenActivity");
							intent.putExtra("type", mType);
							intent.putExtra("ip", mServerIp);
							Log.d(TAG, "YOU SET SERVER IP IS " + mServerIp);
							startActivity(intent);
						}
						else 
							Log.d(TAG, "you have touched");
					}
				});
				
			}
		
			return view;
		}
		
		@Override
		public void onStop(){
			super.onStop();
			// Reset for the same reason as in Horizontal.
			mIntenthassend = false;
		}
	}	
}
