package com.obtedex.mp3dc;

import android.view.View;

class PlayCutClickListener implements View.OnClickListener {
	final MdcActivity activity;

	PlayCutClickListener(MdcActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.sampleCount > 0) {
			if (! activity.playing) {
				// start the worker thread only if action 13 succeeded
				if (MdcActivity.mdcAction(13, 0) >= 0) {
					activity.playEndPosition = MdcActivity.mdcGetValue(8);
					activity.playbackThread = new Thread(activity.playbackTask);
					activity.playbackThread.start();
				}
			} else {
				// Stopping resets playEndPosition to zero before the worker is asked to stop.
				activity.playEndPosition = 0;
				activity.stopRequested = true;
			}
		}
	}
}
