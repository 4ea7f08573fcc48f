package com.obtedex.mp3dc;

import android.view.View;

/**
 * Part of the default declaration for the play/pause buttons.
 * 
 *
 */

class PlayClickListener2 implements View.OnClickListener {

	final MdcActivity activity;
	
	PlayClickListener2(MdcActivity activity) {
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
