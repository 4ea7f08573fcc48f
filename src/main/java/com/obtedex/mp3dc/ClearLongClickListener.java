package com.obtedex.mp3dc;

import android.view.View;

class ClearLongClickListener implements View.OnLongClickListener {
	final MdcActivity activity;

	ClearLongClickListener(MdcActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		int tempsize = MdcActivity.mdcAction(26, 0);
		// A positive size opens the save dialog, offset by 20: size 3 gives 23.
		if (tempsize > 0) {
			activity.showSaveToDialog(tempsize + 20);
		} else {
			// Otherwise sampleCount is reloaded from value 10.
			activity.sampleCount = MdcActivity.mdcGetValue(10);
		}
		activity.showData(false);
		return true;
	}
}
