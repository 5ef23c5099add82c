package com.caltarel.insight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.RemoteException;
import android.util.Log;
import android.util.Patterns;
import android.view.Surface;

import com.caltarel.abctest.R;

/**
 * The in-process video service: links to the camera box through ConnectServer and draws each
 * JPEG frame the box sends on the one output surface that Resume gave it, or the logo on a surface
 * that ShowLogo is handed. Output is keyed by the caller's token.
 */
public class VideoService {
	private static final String TAG = "VideoService";
	private final Context mContext;
	private String mToken;
	private Surface mSurface;
	private int mWidth, mHeight;

	VideoService(Context context) {
		mContext = context;
	}

	/**
	 * Checks the box's address; throws on an empty or malformed one.
	 */
	public void setServerIp(String ip) {
		if (ip == null || !Patterns.IP_ADDRESS.matcher(ip).matches()) {
			throw new IllegalArgumentException("bad server ip " + ip);
		}
	}

	public void SetResolution(int w, int h) {
		ConnectServer.getInstance().set_size(w, h);
	}

	/**
	 * type 0 links over TCP (Stable), 1 over UDP (Quick); an earlier link is closed.
	 */
	public void startLink(String ip, int type) throws RemoteException {
		ConnectServer.getInstance().open(ip, type, this);
	}

	public void Stop() {
		ConnectServer.getInstance().close();
	}

	public void setCamera(int camera, int angle) {
		ConnectServer.getInstance().set_camera(camera, angle);
	}

	/**
	 * Makes surface the output: the frames that follow are drawn on it at w x h.
	 */
	public synchronized void Resume(int w, int h, int mode, String token, Surface surface) {
		mWidth = w;
		mHeight = h;
		mToken = token;
		mSurface = surface;
	}

	/**
	 * Stops drawing on the surface that token resumed; the link stays.
	 */
	public synchronized void Pause(String token) {
		if (token.equals(mToken)) {
			mToken = null;
			mSurface = null;
		}
	}

	public synchronized void ShowLogo(int w, int h, String token, Surface surface) {
		draw(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo), surface, w, h);
	}

	/**
	 * Decodes outside the lock, so Resume and Pause on the UI thread never wait on a decode.
	 */
	void onFrame(byte[] jpeg) {
		Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		synchronized (this) {
			if (mSurface != null) {
				draw(frame, mSurface, mWidth, mHeight);
			}
		}
	}

	private void draw(Bitmap picture, Surface surface, int w, int h) {
		try {
			Canvas canvas = surface.lockCanvas(null);
			canvas.drawBitmap(picture, null, new Rect(0, 0, w, h), null);
			surface.unlockCanvasAndPost(canvas);
		} catch (Exception e) {
			Log.d(TAG, "draw got exception " + e.toString());
		}
	}
}
