package com.obtedex.mp3dc;

/**
 * The <code>ProgressUpdateRunnable</code> class
 * runs on the UI thread and updates the progress bar
 * and the status message of the save dialog.
 * Calculates progress as percent saved compared to the total size.
 * 
 *
 */

class ProgressUpdateRunnable implements Runnable {

	final ProgressTimerTask task;
	
	ProgressUpdateRunnable (ProgressTimerTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		// Float division keeps the fraction before scaling, e.g. 512 of 2048 gives 25. totalSize
		// is above 0, as checked by showSaveDialog.
		int progPercent = (int)((float)MdcActivity.mdcGetValue(9) / task.owner.totalSize * 100f);
		task.owner.progressBar.setProgress(progPercent);
		// Code 1 leaves the last message, because SaveTask cancels the timer and dismisses the
		// dialog on success.
		switch (task.owner.saveResult) {
		case 0:
			task.owner.messageView.setText(task.owner.context.getResources().getString(R.string.msgSaveSaving) + " ...");
			break;
		case 2: // output stream creation failed
			task.owner.messageView.setText(task.owner.context.getResources().getString(R.string.msgError) + ": " + 
				task.owner.context.getResources().getString(R.string.msgSaveCreate));
			break;
		case 3: // ID3v2 tag output failed
			task.owner.messageView.setText(task.owner.context.getResources().getString(R.string.msgError) + ": ID3v2 tag");
			break;
		case 4: // frame output failed
			task.owner.messageView.setText(task.owner.context.getResources().getString(R.string.msgError) + ": " + 
				task.owner.context.getResources().getString(R.string.msgSaveWrite));
			break;
		case 5: // VBR header output failed
			task.owner.messageView.setText(task.owner.context.getResources().getString(R.string.msgError) + ": VBR header");
			break;
		case 6: // ID3v1 tag output failed
			task.owner.messageView.setText(task.owner.context.getResources().getString(R.string.msgError) + ": ID3v1 tag");
			break;
		case 1: // saved completely
		}
		// Any error stops the updates so the error message stays visible.
		if (task.owner.saveResult > 1)
			task.owner.timer.cancel( );
	}

}
