/*
 * Shows the video service's output full screen and lets touch gestures and sliders steer cameras.
 * onCreate layers a second layout of controls over the video view and builds the gesture detector
 * over SlideEvent. It then starts the link on a worker thread, using the "ip" and "type" extras.
 * Once the surface has a size, surfaceChanged passes it to the video service's Resume under
 * mToken, and surfaceDestroyed calls Pause with the same token. SlideEvent callbacks show, move
 * and hide the seek bars for cameras 1 and 2. The switch toggles the bars for cameras 3 and 4,
 * whose progress is cut into steps and sent as angles through ConnectServer.set_camera.
 */
package com.caltarel.insight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.VideoView;

import com.caltarel.abctest.R;

/**
 * Full-screen video activity. Renders the video service output onto the
 * surface of the video view and forwards camera angle changes to the server.
 */
public class FullscreenActivity extends Activity implements
		SurfaceHolder.Callback {
	private static final String TAG = "FullscreenActivity";
	/**
	 * Identifies this screen to the video service; passing the same value to Resume and Pause ties
	 * the two calls together.
	 */
	private static final String mToken = "FullscreenActivity";

	String mIP;
	byte[] mLogo;
	boolean mContinue = true;
	/**
	 * Read from the "type" extra, defaulting to 0, and passed with mIP to startLink.
	 */
	int mConnection = 0;

	private GestureDetector gestureDetector;
	boolean mSurfaceDestroied = true;

	private static final boolean AUTO_HIDE = true;

	private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

	private static final int UI_ANIMATION_DELAY = 300;

	boolean mVisiuable = true;
	boolean mShowChannel34 = false;
	private ProgressBar mProgessbar;
	private SeekBar mSeekBar12;
	private SeekBar mSeekBar2;
	private SeekBar mSeekBar3;
	private SeekBar mSeekBar4;

	/**
	 * Last step index sent for each camera; onProgressChanged skips set_camera while the step
	 * stays the same, so starting at 0 means a move that stays in step 0 sends nothing.
	 */
	private int mCamera3Pos = 0;
	private int mCamera4Pos = 0;
	/**
	 * Progress units per step: progress 130 gives 130 / 56 = 2, which getangle turns into 90
	 * degrees.
	 */
	private int mSeekSize = 56;

	public static final int SEEKBARLENG = 180;
	private int linktype;
	private int mWidth;
	private int mHeight;

	/**
	 * Every touch on the activity goes through the gesture detector, so it must be built in
	 * onCreate before any touch arrives; its result tells Android whether the event was consumed.
	 */
	public boolean onTouchEvent1(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return onTouchEvent1(event);
	}

	/**
	 * SlideEvent turns gestures into callbacks that carry a camera id; only ids 1 and 2 move a
	 * seek bar, and any other id affects only the progress bar.
	 */
	GestureDetector.OnGestureListener onGestureListener = new SlideEvent(
			new SlideEvent.SlideCallback() {

				@Override
				public int onDown(int camid, float x, float y) {
					if (mProgessbar != null) {
						Log.d(TAG, "OnGestureListener , user pressed.");
						mProgessbar.setVisibility(View.VISIBLE);
						mProgessbar.bringToFront();
						mProgessbar.setIndeterminate(true);
						mProgessbar.setMax(18);
						mProgessbar.setProgress(10);
						mProgessbar.requestLayout();
					}

					if (camid == 1) {
						if (mSeekBar12 != null) {
							mSeekBar12.setVisibility(View.VISIBLE);
							mSeekBar12.setAlpha(0.6f);
							mSeekBar12.bringToFront();
							// Starts the bar at 90, the same value setPosition produces for
							// position 0.
							mSeekBar12.setProgress(90);
						}
					}

					if (camid == 2) {
						if (mSeekBar2 != null) {
							mSeekBar2.setVisibility(View.VISIBLE);
							mSeekBar2.setAlpha(0.8f);
							mSeekBar2.bringToFront();
							mSeekBar2.setProgress(90);
						}
					}
					return 0;
				}

				@Override
				public int onUp(int camid, float x, float y) {
					// Hides both camera seek bars on release, whatever camera id is given.
					if (mProgessbar != null) {
						Log.d(TAG, "set progress bar invisible");
						mProgessbar.setVisibility(View.INVISIBLE);
					}
					if (mSeekBar12 != null) {
						mSeekBar12.setVisibility(View.INVISIBLE);
						mSeekBar12.setAlpha(0.0f);
					}
					if (mSeekBar2 != null) {
						mSeekBar2.setVisibility(View.INVISIBLE);
						mSeekBar2.setAlpha(0.0f);
					}
					return 0;
				}

				@Override
				public int setPosition(int camid, int pos) {
					if (mProgessbar != null) {
						Log.d(TAG, "set progress bar position");
						mProgessbar.setProgress(pos);
					}

					if (camid == 1) {
						if (mSeekBar12 != null) {
							// Position steps are ten units apart around 90: pos -3 gives 60 and
							// pos 5 gives 140.
							mSeekBar12.setProgress(pos * 10 + 90);
						}
					} else {
						if (camid == 2) {
							if (mSeekBar2 != null) {
								mSeekBar2.setProgress(pos * 10 + 90);
							}
						}
					}
					return 0;
				}

			});

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Log.d(TAG, "caltarel onCreate 1");
		setContentView(R.layout.video_layout);

		VideoView iv = (VideoView) findViewById(R.id.videoview1);
		// The callback is registered before the surface exists, so surfaceChanged and
		// surfaceDestroyed will reach this activity.
		iv.getHolder().addCallback(this);
		addlayout();
		gestureDetector = new GestureDetector(this, onGestureListener);

		Log.d(TAG, "caltarel, use VideoView1");

		Intent intent = getIntent();
		mIP = intent.getStringExtra("ip");
		mConnection = intent.getIntExtra("type", 0);

		// Runs the remote startLink call off the UI thread; a RemoteException is only logged, and
		// the activity stays open without a link.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					ServiceBase.getServcieBase().getVideoService()
							.startLink(mIP, mConnection);
				} catch (RemoteException re) {
					Log.d(TAG, "onCreate startlink got remote exception "
							+ re.toString());
				}
			}
		}).start();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	// Maps a slider position to a camera angle in degrees.
	private int getangle(int z) {
		// Steps 0 and 1 both give 10, step 2 gives 90, step 3 gives 170, and any other step falls
		// back to 90.
		switch (z) {
		case 0:
		case 1:
			return 10;
		case 2:
			return 90;
		case 3:
			return 170;
		}
		return 90;
	}

	private void addlayout() {
		// The controls layout is added on top of the video view and fills the screen, so its views
		// are reached through the activity's findViewById.
		View secndview = LayoutInflater.from(this).inflate(
				R.layout.second_layout, null);
		addContentView(secndview, new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		Switch sw = (Switch) findViewById(R.id.channel34switch);

		if (sw != null) {
			// The first click makes mShowChannel34 true and shows the bars for cameras 3 and 4.
			sw.setChecked(true);
			sw.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					onSwitchClick(v);
				}
			});
		}

		mSeekBar3 = (SeekBar) findViewById(R.id.seekbarchannel3);
		mSeekBar4 = (SeekBar) findViewById(R.id.seekBarchannel4);
		if (mSeekBar3 != null) {
			mSeekBar3.setVisibility(View.INVISIBLE);
			// Both bars share one listener, which tells them apart by view id.
			mSeekBar3.setOnSeekBarChangeListener(sliderecv);
		}
		if (mSeekBar4 != null) {
			mSeekBar4.setVisibility(View.INVISIBLE);
			mSeekBar4.setOnSeekBarChangeListener(sliderecv);
		}

		if (mProgessbar != null) {
			mProgessbar.setVisibility(ProgressBar.INVISIBLE);
			mProgessbar.setMax(18);
		}

		mSeekBar12 = (SeekBar) findViewById(R.id.seekBar);
		if (mSeekBar12 != null) {
			mSeekBar12.setVisibility(View.INVISIBLE);
		}
		mSeekBar2 = (SeekBar) findViewById(R.id.seekBar2);
		if (mSeekBar2 != null) {
			mSeekBar2.setVisibility(View.INVISIBLE);
		}

		Log.d(TAG, " create via layout");

	}

	SeekBar.OnSeekBarChangeListener sliderecv = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			Log.d(TAG, "onProgressChanged is called on " + seekBar.getId() + " "
					+ progress);

			if (seekBar.getId() == R.id.seekBarchannel4) {
				// Only a change of step sends a new angle, so dragging within one 56-unit band
				// sends nothing; a return here exits the whole method, which is harmless because
				// only one id can match.
				int z = (progress) / mSeekSize;
				if (mCamera4Pos == z) {
					return;
				}
				mCamera4Pos = z;
				ConnectServer.getInstance().set_camera(4, getangle(mCamera4Pos));
			}

			if (seekBar.getId() == R.id.seekbarchannel3) {
				int z = (progress) / mSeekSize;
				if (mCamera3Pos == z) {
					return;
				}
				mCamera3Pos = z;
				ConnectServer.getInstance().set_camera(3, getangle(mCamera3Pos));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

			Log.d(TAG, "onStartTrackingTouch is called on " + seekBar.getId());

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Log.d(TAG, "onStopTrackingTouch is called on " + seekBar.getId());
		}

	};

	private void onSwitchClick(View view) {
		Log.d(TAG, " onSwitchClick is cliecked");

		// Flips the flag; the visibility applied to both bars is derived from it.
		mShowChannel34 = (mShowChannel34 == true) ? (false) : (true);
		int status = SeekBar.INVISIBLE;
		if (mShowChannel34) {
			status = SeekBar.VISIBLE;
		} else {
			status = SeekBar.INVISIBLE;
		}

		Log.d(TAG, "mShowChannel34 is " + mShowChannel34);

		mSeekBar3 = (SeekBar) findViewById(R.id.seekbarchannel3);
		mSeekBar4 = (SeekBar) findViewById(R.id.seekBarchannel4);

		if (mSeekBar3 != null) {
			Log.d(TAG, "set seek3 to " + status);
			mSeekBar3.bringToFront();
			// Max becomes the bar's current width in pixels, so one progress unit is one pixel and
			// each step is mSeekSize pixels wide.
			mSeekBar3.setMax(mSeekBar3.getWidth());
			mSeekBar3.setVisibility(status);
		}

		if (mSeekBar4 != null) {
			Log.d(TAG, "set seek4 to " + status);
			mSeekBar4.setMax(mSeekBar4.getWidth());
			mSeekBar4.bringToFront();
			mSeekBar4.setVisibility(status);
		}
	}

	private void OnSeekBarClick4() {
		Log.d(TAG, "OnSeekBarClick4 is pressed");
	}

	private void OnSeekBarClick3() {
		Log.d(TAG, "OnSeekBarClick4 is pressed");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		try {
			Log.d(TAG, "show fullscreen");
			// Called on each size or format change, so the service always receives the current
			// surface and its dimensions; any exception is only logged.
			ServiceBase.getServcieBase().getVideoService()
					.Resume(width, height, 2, mToken, holder.getSurface());
		} catch (Exception e) {
			Log.d(TAG, ".getVideoService().Resume got exception "
					+ e.toString());
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e(TAG, "surfaceCreated");

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e(TAG, "surfaceDestroyed");
		try {
			// Uses the same token as Resume to tell the service this surface is gone; failures are
			// only logged.
			ServiceBase.getServcieBase().getVideoService().Pause(mToken);
		} catch (Exception e) {
			Log.d(TAG, ".getVideoService().Resume got exception "
					+ e.toString());
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "Stop media MediaCodec");

	}

}
