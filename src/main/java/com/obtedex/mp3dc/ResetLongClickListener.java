package com.obtedex.mp3dc;

import android.view.View;

class ResetLongClickListener implements View.OnLongClickListener {
	final MdcActivity activity;

	ResetLongClickListener(MdcActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		activity.playPosition = MdcActivity.mdcAction(0, 0);
		activity.refreshView(true);
		// Returning true consumes the long click, so no plain click follows.
		return true;
	}
}
