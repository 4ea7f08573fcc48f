package com.obtedex.mp3dc;

import android.view.View;

class PasteLongClickListener implements View.OnLongClickListener {
	final MdcActivity activity;

	PasteLongClickListener(MdcActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		int errCode = MdcActivity.mdcAction(26, 0);
		// A positive code shows the error dialog, offset by 20: code 3 gives 23.
		if (errCode > 0) {
			activity.showErrorDialog(errCode + 20);
		} else {
			// Otherwise sampleCount is reloaded from value 10.
			activity.sampleCount = MdcActivity.mdcGetValue(10);
		}
		activity.refreshView(false);
		return true;
	}
}
