package com.obtedex.mp3dc;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.Timer;

/**
 * The <code>SaveTask</code> class
 * does an asynchronous save action
 * 
 *
 */
 
class SaveTask implements Runnable {
	
	final FileDialog owner;
	
	SaveTask (FileDialog owner) {
		this.owner = owner;
	}
	
    /**
     * Runs on its own thread and reports through owner.saveResult: 0 while running, 1 when
     * finished, and 2 or more for errors. ProgressUpdateRunnable shows these.
     */
    public void run() {
    	// start a timer for progress update
		owner.timer = new Timer( );
		// The timer starts before the checks, so even the early error 2 is shown, and the timer is
		// then cancelled by ProgressUpdateRunnable.
		owner.timer.scheduleAtFixedRate(new ProgressTimerTask(owner), 50, 50);
		// refuse saving over the source file unless overwrite is set
		owner.saveResult = 0;
        // Saving onto the source file fails with code 2 unless overwrite is set. With overwrite,
        // output goes to a ".~~~" file that replaces the source afterwards.
        if (owner.targetPath.equals(owner.sourcePath)) {
        	if (!owner.overwrite) {
        		owner.saveResult = 2;
        		return;
        	}
        	owner.targetPath += ".~~~";
        }
		MdcActivity.mdcAction(23, owner.overwrite ? 1 : 0);
		// Blocks until the save ends, and its result replaces 0.
		owner.saveResult = MdcActivity.mdcActionString(owner.targetPath, owner.outputMode);
		// save to temporary file means rename to destination and delete existing
		if (owner.saveResult <= 1) {
			owner.timer.cancel( );
	    	owner.dialog.dismiss();
	    	if (owner.targetPath.endsWith(".~~~")) {
	    		// Strips exactly ".~~~", e.g. "/a/song.mp3.~~~" gives "/a/song.mp3". If deleting
	    		// the source fails, the temporary file keeps its name.
	    		int pos = owner.targetPath.lastIndexOf('.');
	    		String oldPath = owner.targetPath.substring(0, pos);
	    		File oldFile = new File(oldPath);
		    	if (oldFile.delete()) {
		        	File newFile = new File(owner.targetPath);
		        	newFile.renameTo(oldFile);
		    	}
	    		owner.targetPath = oldPath;
	    	}
	    	// The media scanner broadcast lets other apps see the written file.
	    	Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(owner.targetPath)));
	    	owner.context.sendBroadcast(intent);
		}
    }

}
