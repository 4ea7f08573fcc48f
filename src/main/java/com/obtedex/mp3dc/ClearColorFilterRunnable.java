package com.obtedex.mp3dc;

/**
 * The <code>ClearColorFilterRunnable</code> class
 * removes the color filter from the play-stop button.
 * 
 *
 */

class ClearColorFilterRunnable implements Runnable {
	
	final DecodeRunnable holder;
	
	ClearColorFilterRunnable (DecodeRunnable holder) {
		this.holder = holder;
	}

	public void run() {
		// Undoes the filter set by PlayButtonTintRunnable, and must run on the UI thread.
		holder.activity.playStopButton.clearColorFilter();
	}

}
