package com.obtedex.mp3dc;

import android.view.View;

/**
 * Declaration of the click listener for a primary action.
 * 
 *
 */

class ActionClickListener2 implements View.OnClickListener {

	final MdcActivity activity;
	
	ActionClickListener2(MdcActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// Passes 0 instead of a position, then calls refreshView(false).
		MdcActivity.mdcAction(15, 0);
		activity.refreshView(false);
	}
	
}
