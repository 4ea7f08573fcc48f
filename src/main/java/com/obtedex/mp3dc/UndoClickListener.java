package com.obtedex.mp3dc;

import android.view.View;

class UndoClickListener implements View.OnClickListener {
	final MdcActivity activity;

	UndoClickListener(MdcActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.playing) {
			// ask the running worker to stop and give it time to finish
			activity.stopRequested = true;
			// An interrupted sleep is ignored; the reload below proceeds either way.
			try {
				Thread.sleep(300);
			} catch (Exception ex) { }
		}
		// This runs whether or not a worker was playing; both sampleCount and playPosition are
		// reloaded.
		activity.sampleCount = MdcActivity.mdcAction(10, 0);
		activity.playPosition = MdcActivity.mdcGetValue(4);
		activity.renderPosition(activity.playPosition, true, true);
	}
}
