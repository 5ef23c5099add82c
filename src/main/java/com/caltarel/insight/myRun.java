/*
 * Runnable carrying width, height and a Surface; run() just calls the subclass's execut().
 */
package com.caltarel.insight;

import android.view.Surface;

public abstract class myRun implements Runnable {
	public int w;
	public int h;
	public Surface sf;
	
	public myRun(int w, int h, Surface sf) {
		this.w = w;
		this.h = h;
		this.sf = sf;
	}
	
	@Override
	public void run() {
		execut();
	}
	
	public abstract void execut();
}
