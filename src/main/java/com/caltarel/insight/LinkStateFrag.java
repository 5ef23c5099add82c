/*
 * Shows whether the link is quick, stable or absent by showing at most one of two text views. The
 * state lives in a static field, so setLinkstate works whether or not a fragment is on screen. The
 * fragment registered in workingfrag under LinkStateSync is redrawn at once, and a fragment that
 * resumes later registers itself and applies the stored state.
 */
package com.caltarel.insight;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltarel.abctest.R;

public class LinkStateFrag extends Fragment {
	private static final String TAG = "LinkStateFrag";

	public static final int LINKSTATE_QUICK = 1;
	public static final int LINKSTATE_STABLE = 2;
	public static final int LINKSTATE_NOLINK = 3;

	static int LinkState = LINKSTATE_NOLINK;
	static Object LinkStateSync = new Object();

	private TextView mQuickState;
	private TextView mStableState;
	static LinkStateFrag workingfrag;

	/**
	 * Stores the state, then redraws the registered fragment, if any, while holding the lock; it
	 * returns the stored value.
	 */
	public static int setLinkstate(int state) {
		Log.d(TAG, "SET LINK STAT TO " + state);
		LinkState = state;

		synchronized (LinkStateSync) {
			if (workingfrag != null) {
				workingfrag.SetState();
			}
		}
		return LinkState;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.linkstate, container, false);

		mQuickState = (TextView) view.findViewById(R.id.linkstate_q);
		mStableState = (TextView) view.findViewById(R.id.linkstate_s);

		return view;
	}

	private boolean SetState() {
		// Any value other than quick or stable is treated as no link, and both views are hidden.
		if (LinkState == LINKSTATE_QUICK) {
			Log.d(TAG, "quick link is called.");

			mQuickState.setVisibility(View.VISIBLE);
			mStableState.setVisibility(View.INVISIBLE);
		} else if (LinkState == LINKSTATE_STABLE) {
			Log.d(TAG, "stable link is called.");

			mQuickState.setVisibility(View.INVISIBLE);
			mStableState.setVisibility(View.VISIBLE);
		} else {
			Log.d(TAG, "noLink.");

			mQuickState.setVisibility(View.INVISIBLE);
			mStableState.setVisibility(View.INVISIBLE);
		}

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume is called.");

		synchronized (LinkStateSync) {
			workingfrag = this;
		}

		SetState();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "onResume is called.");

		synchronized (LinkStateSync) {
			// A fragment clears the registration only if it is still the registered one, so a
			// newer fragment's registration survives.
			if (workingfrag == this) {
				workingfrag = null;
			}
		}
	}
}
