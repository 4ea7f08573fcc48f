/*
 * A click runs action 4 and, unless playback is running, redraws the view at the current
 * playPosition.
 */
package com.obtedex.mp3dc;

import android.view.View;

class ZoomInClickListener implements View.OnClickListener {
	final MdcActivity activity;

	ZoomInClickListener(MdcActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		MdcActivity.mdcAction(4, 0);
		if (! activity.playing) {
			activity.renderPosition(activity.playPosition, true, false);
		}
	}
}
