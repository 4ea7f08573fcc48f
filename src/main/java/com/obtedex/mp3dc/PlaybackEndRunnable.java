package com.obtedex.mp3dc;

/**
 * The <code>PlaybackEndRunnable</code> class
 * renders the play position once playback
 * has ended.
 * 
 *
 */

class PlaybackEndRunnable implements Runnable {

	final DecodeRunnable holder;
	
	PlaybackEndRunnable (DecodeRunnable holder) {
		this.holder = holder;
	}

	public void run() {
		// Renders playPosition with true, true. Call it on the UI thread, because it updates
		// views.
		holder.activity.renderPosition(holder.activity.playPosition, true, true);
	}

}
