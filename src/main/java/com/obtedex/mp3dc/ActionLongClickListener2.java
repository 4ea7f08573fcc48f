package com.obtedex.mp3dc;

import android.view.View;

/**
 * Declaration of the long click listener for a secondary action.
 * 
 *
 */

class ActionLongClickListener2 implements View.OnLongClickListener {

	final MdcActivity activity;
	
	ActionLongClickListener2(MdcActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onLongClick(View v) {
		// Passes playPosition, then calls refreshView(false) as ActionClickListener2 does.
		// Returning true consumes the long click.
		MdcActivity.mdcAction (27, activity.playPosition);
		activity.refreshView(false);
		return true;
	}
	
}
