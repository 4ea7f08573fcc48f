/*
 * Toggles playback through action 14: an idle click starts playbackTask on a new thread, and a
 * click during playback sets stopRequested.
 */
package com.obtedex.mp3dc;

import android.view.View;

class PlayLoopClickListener implements View.OnClickListener {
	final MdcActivity activity;

	PlayLoopClickListener(MdcActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Clicks do nothing while sampleCount is zero or negative.
		if (activity.sampleCount > 0) {
			if (! activity.playing) {
				MdcActivity.mdcAction(14, 0);
				activity.playbackThread = new Thread(activity.playbackTask);
				activity.playbackThread.start();
			} else {
				// Unlike the other toggles, playEndPosition is left unchanged here.
				activity.stopRequested = true;
			}
		}
	}
}
