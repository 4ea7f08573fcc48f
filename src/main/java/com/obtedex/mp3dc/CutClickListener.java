/*
 * Runs action 11, stores its result as sampleCount and value 4 as playPosition, then refreshes the
 * view with true.
 */
package com.obtedex.mp3dc;

import android.view.View;

class CutClickListener implements View.OnClickListener {
	final MdcActivity activity;

	CutClickListener(MdcActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sampleCount = MdcActivity.mdcAction(11, 0);
		activity.playPosition = MdcActivity.mdcGetValue(4);
		activity.refreshView(true);
	}
}
