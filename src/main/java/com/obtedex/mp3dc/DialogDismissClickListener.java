/*
 * Dialog button handler that only dismisses the dialog it was called from, for any whichButton
 * value.
 */
package com.obtedex.mp3dc;

import android.content.DialogInterface;

class DialogDismissClickListener implements DialogInterface.OnClickListener {
	final MdcActivity activity;

	DialogDismissClickListener(MdcActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss(); //simply dismiss dialog and do nothing
	}
}
