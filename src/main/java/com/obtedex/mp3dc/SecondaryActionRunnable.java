package com.obtedex.mp3dc;

/**
 * The <code>SecondaryActionRunnable</code> class
 * triggers the UI reaction for a secondary action
 * and renders the position.
 * 
 *
 */

class SecondaryActionRunnable implements Runnable {

	final DecodeRunnable holder;
	
	SecondaryActionRunnable (DecodeRunnable holder) {
		this.holder = holder;
	}

	public void run() {
		// Same rendering as PrimaryActionRunnable, but with playedPosition and false in place of
		// playPosition and true.
		holder.activity.renderPosition(holder.activity.playedPosition, false, true);
	}

}
