package com.obtedex.mp3dc;

import android.view.View;

class FileEndLongClickListener implements View.OnLongClickListener {
	final MdcActivity activity;

	FileEndLongClickListener(MdcActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		// The same as FileStartLongClickListener, except that sampleCount is passed as the argument.
		activity.playPosition = MdcActivity.mdcAction(0, activity.sampleCount);
		activity.refreshView(true);
		return true;
	}
}
