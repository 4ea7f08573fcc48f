package com.obtedex.mp3dc;

import android.view.View;

/**
 * Click listener of the End button: sets the selection end.
 * 
 *
 */

class SetEndClickListener implements View.OnClickListener {

	final MdcActivity activity;
	
	SetEndClickListener(MdcActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// Action 18 gets playedPosition while playing and playPosition otherwise. The immediate
		// render happens only when not playing.
		if (activity.playing)
			MdcActivity.mdcAction (18, activity.playedPosition);
		else {
			MdcActivity.mdcAction (18, activity.playPosition);
			activity.renderPosition(activity.playPosition, true, false);
		}
	}
	
}
