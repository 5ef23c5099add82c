/*
 * Keeps one VideoService for the whole process: initService builds it on the first call and skips
 * later ones, and getVideoService returns null until then.
 */
package com.caltarel.insight;

import android.content.Context;

/**
 * Holds the one in-process video service; initService creates it once.
 */
public class ServiceBase {
	private static final ServiceBase mServiceBase = new ServiceBase();
	private VideoService mVideoService;

	public static ServiceBase getServcieBase() {
		return mServiceBase;
	}

	public synchronized void initService(Context context) {
		if (mVideoService == null) {
			mVideoService = new VideoService(context);
		}
	}

	public synchronized VideoService getVideoService() {
		return mVideoService;
	}
}
