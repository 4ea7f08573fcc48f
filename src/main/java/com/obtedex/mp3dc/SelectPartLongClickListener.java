package com.obtedex.mp3dc;

import android.view.View;

/**
 * Long click listener of the End button: selects the part at the position.
 * 
 *
 */

class SelectPartLongClickListener implements View.OnLongClickListener {

	final MdcActivity activity;
	
	SelectPartLongClickListener(MdcActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onLongClick(View v) {
		// Passes playPosition, then calls refreshView(false) as SelectToStartClickListener does.
		// Returning true consumes the long click.
		MdcActivity.mdcAction (27, activity.playPosition);
		activity.refreshView(false);
		return true;
	}
	
}
