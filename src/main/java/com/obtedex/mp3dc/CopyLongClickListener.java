package com.obtedex.mp3dc;

import android.view.View;

class CopyLongClickListener implements View.OnLongClickListener {
	final MdcActivity activity;

	CopyLongClickListener(MdcActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		int tempsize = MdcActivity.mdcAction(25, 0);
		// A positive size opens the save dialog, offset by 10: size 5 gives 15.
		if (tempsize > 0) {
			activity.showSaveToDialog(tempsize + 10);
		} else {
			activity.showMessage(null, R.string.msgCopyCopied);
		}
		activity.showData(false);
		return true;
	}
}
