package com.obtedex.mp3dc;

/**
 * The <code>PrimaryActionRunnable</code> class
 * triggers the UI reaction for a primary action
 * and renders the play position.
 * 
 *
 */

class PrimaryActionRunnable implements Runnable {

	final DecodeRunnable holder;
	
	PrimaryActionRunnable (DecodeRunnable holder) {
		this.holder = holder;
	}

	public void run() {
		// Renders playPosition with true, true. Call it on the UI thread, because it updates
		// views.
		holder.activity.renderPosition(holder.activity.playPosition, true, true);
	}

}
