/*
 * Runs action 12, keeps its return value as sampleCount and reads value 4 into playPosition.
 */
package com.obtedex.mp3dc;

import android.view.View;

class CropClickListener implements View.OnClickListener {
	final MdcActivity activity;

	CropClickListener(MdcActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sampleCount = MdcActivity.mdcAction(12, 0);
		activity.playPosition = MdcActivity.mdcGetValue(4);
		// The redraw happens only while playback is not running.
		if (! activity.playing) {
			activity.renderPosition(activity.playPosition, true, true);
		}
	}
}
