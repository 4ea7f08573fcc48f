package com.obtedex.mp3dc;

import android.view.View;

class JumpToBeginClickListener implements View.OnClickListener {
	final MdcActivity activity;

	JumpToBeginClickListener(MdcActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// set the play position
		activity.playPosition = MdcActivity.mdcAction(20, 0);
		// refreshView(true) follows so the view picks up the new playPosition.
		activity.refreshView(true);
	}
}
