package com.obtedex.mp3dc;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.HashMap;

/**
 * The <code>OpenItemClickListener</code> lets the user navigate
 * in the open file list with "up-folder" or a folder name and
 * passes a selected file to the selection listener.
 * 
 *
 */

class OpenItemClickListener implements AdapterView.OnItemClickListener {

	final FileDialog owner;
	
	private final TextView textView;
	
	OpenItemClickListener(FileDialog owner, TextView textView) {
		this.owner = owner;
		this.textView = textView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position matches entries because loadDirectory sorts before notifying the adapter.
		HashMap<String,Object> map = owner.entries.get(position);
		String item = (String)map.get("item");
		if (item.equals(FileDialog.folderPrefix + " ..")) {
	    	// "/a/b" becomes "/a". "/a" becomes "" and is reset to "/". The root itself has no up
	    	// entry.
	    	int pos = owner.browsePath.lastIndexOf("/");
	    	if (pos >= 0) {
	        	owner.browsePath = owner.browsePath.substring(0, pos);
	        	if (owner.browsePath.length() <= 0)
	        		owner.browsePath = "/";
	    	    owner.loadDirectory(owner.browsePath);
	            textView.setText(owner.browsePath);
	    	}
	    } else if (item.startsWith(FileDialog.folderPrefix)) {
	    	// Storage roots carry several segments, e.g. "/" plus "storage/emulated/0" gives
	    	// "/storage/emulated/0".
	    	owner.browsePath += owner.browsePath.length() > 1 ? "/" : "";
	    	owner.browsePath += item.substring(FileDialog.folderPrefix.length());
    	    owner.loadDirectory(owner.browsePath);
            textView.setText(owner.browsePath);
	    } else { // hand the selected file to the listener
	    	if (owner.selectionListener != null) {
	    		// File items carry no prefix. With no listener attached, the click is ignored and
	    		// browsePath stays unchanged.
	    		owner.browsePath += "/" + item;
		    	owner.selectionListener.onPathSelected(owner.browsePath);
		    	owner.dialog.dismiss();
	    	}
    	}
	}

}
