/*
 * A long click calls action 0 with argument 0, stores the result as playPosition and refreshes;
 * returning true consumes the event.
 */
package com.obtedex.mp3dc;

import android.view.View;

class FileStartLongClickListener implements View.OnLongClickListener {
	final MdcActivity activity;

	FileStartLongClickListener(MdcActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		activity.playPosition = MdcActivity.mdcAction(0, 0);
		activity.refreshView(true);
		return true;
	}
}
