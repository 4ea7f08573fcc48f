package com.obtedex.mp3dc;

import java.util.TimerTask;

/**
 * The <code>ProgressTimerTask</code> class
 * runs a progress update of the save action
 * as a Runnable on the UI thread.
 * 
 *
 */

class ProgressTimerTask extends TimerTask {

	final FileDialog owner;
	
	ProgressTimerTask (FileDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		// The timer thread must not touch views, so each tick posts a new update to the UI thread.
		owner.activity.runOnUiThread(new ProgressUpdateRunnable(this));
	}

}
