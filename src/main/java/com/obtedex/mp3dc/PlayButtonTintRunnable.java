package com.obtedex.mp3dc;

/**
 * The <code>PlayButtonTintRunnable</code> class
 * puts a semi-transparent color filter on the play-stop button.
 * 
 *
 */

class PlayButtonTintRunnable implements Runnable {

	final DecodeRunnable holder;
	
	PlayButtonTintRunnable (DecodeRunnable holder) {
		this.holder = holder;
	}

	public void run() {
		// The ARGB value has alpha 0x80, about half opacity. It touches a view, so it must run on
		// the UI thread.
		holder.activity.playStopButton.setColorFilter(0x800080ff);
	}

}
