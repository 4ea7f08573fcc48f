package com.obtedex.mp3dc;

import android.view.View;

class SelectToEndClickListener implements View.OnClickListener {
	final MdcActivity activity;

	SelectToEndClickListener(MdcActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		MdcActivity.mdcAction(16, 0);
		// refreshView(false) runs after action 16, so the view reflects its result.
		activity.refreshView(false);
	}
}
