/*
 * Turns seek bar drags into play positions: touch start and stop set and clear seeking, and
 * progress changes count only while seeking is set.
 */
package com.obtedex.mp3dc;

import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final MdcActivity activity;

	SeekBarListener(MdcActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (activity.seeking && (activity.sampleCount > 0)) {
			// The position is progress divided by 1000 times sampleCount: progress 250 with 8000
			// samples gives 2000.
			int pos = (int)(activity.seekBar.getProgress()/1000.0F * activity.sampleCount);
			activity.playPosition = MdcActivity.mdcAction(0, pos);
			activity.renderPosition(activity.playPosition, true, false);
			activity.streamInfoView.setText( activity.mdcGetString(1, 0) );
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		activity.seeking = true;
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		activity.seeking = false;
	}
}
