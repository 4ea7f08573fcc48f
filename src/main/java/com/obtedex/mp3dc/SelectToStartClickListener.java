package com.obtedex.mp3dc;

import android.view.View;

/**
 * Click listener of the left trim button: selects from the start to the position.
 * 
 *
 */

class SelectToStartClickListener implements View.OnClickListener {

	final MdcActivity activity;
	
	SelectToStartClickListener(MdcActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// Passes 0 instead of a position, then calls refreshView(false).
		MdcActivity.mdcAction(15, 0);
		activity.refreshView(false);
	}
	
}
