package com.obtedex.mp3dc;

import android.view.View;

class StopActionClickListener implements View.OnClickListener {
	final MdcActivity activity;

	StopActionClickListener(MdcActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		MdcActivity.mdcAction(16, 0);
		// refreshView(false) runs after action 16, so the view reflects its result.
		activity.refreshView(false);
	}
}
