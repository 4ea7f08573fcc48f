package com.obtedex.mp3dc;

import android.view.View;

class CopyLongClickListener implements View.OnLongClickListener {
	final MdcActivity activity;

	CopyLongClickListener(MdcActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		int errCode = MdcActivity.mdcAction(25, 0);
		// A positive code shows the error dialog, offset by 10: code 1 gives 11.
		if (errCode > 0) {
			activity.showErrorDialog(errCode + 10);
		} else {
			activity.showToast(null, R.string.msgCopyCopied);
		}
		activity.refreshView(false);
		return true;
	}
}
