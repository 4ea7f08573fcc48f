/*
 * Dialog button handler that passes 4 to the activity's requestAction, whichever button index it
 * receives.
 */
package com.obtedex.mp3dc;

import android.content.DialogInterface;

class OpenClickListener implements DialogInterface.OnClickListener {
	final MdcActivity activity;

	OpenClickListener(MdcActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		activity.requestAction(4);
	}
}
