/*
 * Tracks a single resolution choice across a landscape and a portrait set of image views. Each
 * fragment inflates its layout and passes it to the shared ResolutionMgr, which stores the views
 * in a static 16-slot array. SetSelection shows the chosen marker in both orientations. A reset
 * reapplies the stored choice to freshly inflated views, so a selection made before a fragment is
 * created still appears.
 */
package com.caltarel.insight;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caltarel.abctest.R;

public class listoption {
	private static final String TAG = "listoption";
	public static final String POTRAIL = "potrail";
	public static final String LANDSCAPE = "LANDSCAPE";
	
	public static class ResolutionMgr {
		private static final int HORIZONTAL_START = 0;
		/**
		 * Slots 0 to 7 hold landscape views and slots 8 to 15 hold portrait views, so a slot plus
		 * this offset is the same resolution in the other orientation.
		 */
		private static final int VERTICAL_START = 8;
		public static final int selectimg_h_1080p = HORIZONTAL_START + 1;
		/**
		 * Each resolution uses an even slot for its deselected image and the next odd slot for its
		 * selected image.
		 */
		public static final int deselectimg_h_1080p = HORIZONTAL_START;
		public static final int selectimg_h_720p = HORIZONTAL_START + 3;
		public static final int deselectimg_h_720p = HORIZONTAL_START +2;
		public static final int selectimg_h_480p = HORIZONTAL_START + 5;
		public static final int deselectimg_h_480p = HORIZONTAL_START +4;
		public static final int selectimg_h_360p = HORIZONTAL_START + 7;
		public static final int deselectimg_h_360p = HORIZONTAL_START +6;
		public static final int selectimg_v_1080p = VERTICAL_START + 1;
		public static final int deselectimg_v_1080p = VERTICAL_START;
		public static final int selectimg_v_720p = VERTICAL_START + 3;
		public static final int deselectimg_v_720p = VERTICAL_START +2;
		public static final int selectimg_v_480p = VERTICAL_START + 5;
		public static final int deselectimg_v_480p = VERTICAL_START +4;
		public static final int selectimg_v_360p = VERTICAL_START + 7;
		public static final int deselectimg_v_360p = VERTICAL_START +6;
		/**
		 * Static, so it is shared by every instance; it holds a landscape slot, which is offset by
		 * VERTICAL_START to reach the portrait view.
		 */
		private static int mSelect = -1; // means no select
		private static ImageView[] mImageView = new ImageView[16];
		
		/**
		 * Reshows the selected image in both orientations, with null checks because either
		 * fragment may not have registered its views yet.
		 */
		public void reflash() {
			if(mSelect != -1) {
				if(null != mImageView[mSelect])
					mImageView[mSelect].setVisibility(View.VISIBLE);
				if(null != mImageView[mSelect + VERTICAL_START])
					mImageView[mSelect + VERTICAL_START].setVisibility(View.VISIBLE);				
			}
		}
		public int ResetLandScapeView(View v) {
			synchronized (mImageView) {				
				mImageView[deselectimg_h_1080p] = (ImageView)v.findViewById(R.id.deselectimg_h_1080p);
				mImageView[selectimg_h_1080p] = (ImageView)v.findViewById(R.id.selectimg_h_1080p);
				mImageView[deselectimg_h_720p] = (ImageView)v.findViewById(R.id.deselectimg_h_720p);
				mImageView[selectimg_h_720p] = (ImageView)v.findViewById(R.id.selectimg_h_720p);
				mImageView[deselectimg_h_480p] = (ImageView)v.findViewById(R.id.deselectimg_h_480p);
				mImageView[selectimg_h_480p] = (ImageView)v.findViewById(R.id.selectimg_h_480p);
				mImageView[deselectimg_h_360p] = (ImageView)v.findViewById(R.id.deselectimg_h_360p);
				mImageView[selectimg_h_360p] = (ImageView)v.findViewById(R.id.selectimg_h_360p);
				// Resets every landscape pair, e.g. i=2 shows slot 4 (deselected 480p) and hides
				// slot 5, so only the stored selection is shown afterward.
				for(int i = 0; i < 4; i++) {
					mImageView[i*2].setVisibility(View.VISIBLE);
					mImageView[i*2 + 1].setVisibility(View.INVISIBLE);
				}
				if(mSelect != -1) {
					mImageView[mSelect].setVisibility(View.VISIBLE);
				}			
				return 0;
			}
		}
		public int ResetPortraitView(View v) {
			synchronized (mImageView) {				
				mImageView[deselectimg_v_1080p] = (ImageView)v.findViewById(R.id.deselectimg_v_1080p);
				mImageView[selectimg_v_1080p] = (ImageView)v.findViewById(R.id.selectimg_v_1080p);
				mImageView[deselectimg_v_720p] = (ImageView)v.findViewById(R.id.deselectimg_v_720p);
				mImageView[selectimg_v_720p] = (ImageView)v.findViewById(R.id.selectimg_v_720p);
				mImageView[deselectimg_v_480p] = (ImageView)v.findViewById(R.id.deselectimg_v_480p);
				mImageView[selectimg_v_480p] = (ImageView)v.findViewById(R.id.selectimg_v_480p);
				mImageView[deselectimg_v_360p] = (ImageView)v.findViewById(R.id.deselectimg_v_360p);
				mImageView[selectimg_v_360p] = (ImageView)v.findViewById(R.id.selectimg_v_360p);
				// Same reset for portrait slots: i runs 4 to 7, giving slots 8 to 15.
				for(int i = 4; i < 8; i++) {
					mImageView[i*2].setVisibility(View.VISIBLE);
					mImageView[i*2 + 1].setVisibility(View.INVISIBLE);
				}
			}
			// mSelect is a landscape slot, so the portrait view is found by adding VERTICAL_START.
			if(mSelect != -1)
				mImageView[mSelect + VERTICAL_START].setVisibility(View.VISIBLE);			
			return 0;
		}
		public int SetSelection(int s) {
			Log.d(TAG, "SetSelection is called with " + s);
			// Portrait slots are folded into landscape ones, e.g. 13 (selectimg_v_480p) becomes 5
			// (selectimg_h_480p).
			if(s > VERTICAL_START)
				s -= VERTICAL_START; // map all potrial selected to landscape
			try {
				// The old selection is hidden only when it differs from the new one, so selecting
				// the same slot again just keeps it shown.
				if((mSelect != -1) && (mSelect != s)) {
					if(null != mImageView[mSelect]) {
						mImageView[mSelect].setVisibility(View.INVISIBLE);
					}
					if(null != mImageView[mSelect + VERTICAL_START]) {
						mImageView[mSelect + VERTICAL_START].setVisibility(View.INVISIBLE);
					}
				}
				// Null checks let a selection be made while only one orientation's views exist.
				if(null != mImageView[s]) {
					mImageView[s].setVisibility(View.VISIBLE);
				}
				if(null != mImageView[s + VERTICAL_START]) {
					mImageView[s + VERTICAL_START].setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				// A failure is only logged; the new slot is still stored and returned.
				Log.e(TAG, "got exception " + e.toString());
			}
			mSelect = s;
			return s;
		}
		public static ResolutionMgr getInstance() {
			return mResolutionMgr;
		}
	}
	
	/**
	 * The single shared manager that both fragments use and getInstance returns.
	 */
	static ResolutionMgr mResolutionMgr = new ResolutionMgr();
	
	public static class PM_Fragment extends Fragment {  // for potrail
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View v = inflater
                    .inflate(R.layout.pm_layout, container, false);
            // Fills portrait slots 8 to 15 from the new view and reapplies any earlier selection.
            mResolutionMgr.ResetPortraitView(v);
            return v;
        }
	}
	public static class LM_Fragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View v = inflater
                    .inflate(R.layout.lp_layout, container, false);
            // Fills landscape slots 0 to 7 from the new view and reapplies any earlier selection.
            mResolutionMgr.ResetLandScapeView(v);
            return v;
        }
	}

}
