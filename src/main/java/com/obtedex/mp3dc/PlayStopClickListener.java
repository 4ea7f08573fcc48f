/*
 * With sampleCount above zero, an idle click starts playbackTask on a fresh thread, while a click
 * during playback clears playEndPosition and sets stopRequested.
 */
package com.obtedex.mp3dc;

import android.view.View;

class PlayStopClickListener implements View.OnClickListener {
	final MdcActivity activity;

	PlayStopClickListener(MdcActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.sampleCount > 0) {
			if (! activity.playing) {
				activity.playbackThread = new Thread(activity.playbackTask);
				activity.playbackThread.start();
			} else {
				activity.playEndPosition = 0;
				activity.stopRequested = true;
			}
		}
	}
}
