/*
 * A click runs action 5 and, unless playback is running, redraws the view at the current
 * playPosition.
 */
package com.obtedex.mp3dc;

import android.view.View;

class ZoomOutClickListener implements View.OnClickListener {
	final MdcActivity activity;

	ZoomOutClickListener(MdcActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		MdcActivity.mdcAction(5, 0);
		if (! activity.playing) {
			activity.renderPosition(activity.playPosition, true, false);
		}
	}
}
