/*
 * A click runs action 21, takes its result as the new playPosition, then refreshes the view.
 */
package com.obtedex.mp3dc;

import android.view.View;

class JumpToEndClickListener implements View.OnClickListener {
	final MdcActivity activity;

	JumpToEndClickListener(MdcActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.playPosition = MdcActivity.mdcAction(21, 0);
		activity.refreshView(true);
	}
}
