package com.obtedex.mp3dc;

import android.view.View;

/**
 * The <code>SaveCancelListener</code> cancels a running save
 * task with the cancel button and closes the dialog.
 * 
 *
 */

class SaveCancelListener implements View.OnClickListener {

	final FileDialog owner;
	
	SaveCancelListener(FileDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Sent on every click, even when no save is running.
		MdcActivity.mdcAction(22, 0);
		// Closes unless saveResult is 1, in which case SaveTask has already dismissed the dialog.
		if (owner.saveResult == 0 || owner.saveResult > 1)
			owner.dialog.dismiss();
	}
	
}
