package com.obtedex.mp3dc;

/**
 * The <code>PlaybackProgressRunnable</code> class
 * renders the played position while playback
 * runs.
 * 
 *
 */

class PlaybackProgressRunnable implements Runnable {

	final DecodeRunnable holder;
	
	PlaybackProgressRunnable (DecodeRunnable holder) {
		this.holder = holder;
	}

	public void run() {
		// Same rendering as PlaybackEndRunnable, but with playedPosition and false in place of
		// playPosition and true.
		holder.activity.renderPosition(holder.activity.playedPosition, false, true);
	}

}
