/*
 * Handles clicks in the save dialog's folder list by changing the owner's currentDir. It then
 * refills and re-sorts the shared pathList through the adapter and shows the new directory.
 */
package com.obtedex.mp3dc;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The <code>SaveItemClickListener</code> reacts to user
 * navigation in the file list with "up-folder" or a folder name.
 * Core functionality provided in the <code>FileDialog</code> object.
 * 
 *
 */

class SaveItemClickListener implements AdapterView.OnItemClickListener {

	final FileDialog owner;
	
	private final ArrayList<String> pathList;
	private final ArrayAdapter<String> adapter;
	private final TextView textView;
	
	SaveItemClickListener (FileDialog owner, ArrayList<String> pathList, 
			ArrayAdapter<String> adapter, TextView textView) {
		this.owner = owner;
		this.pathList = pathList;
		this.adapter = adapter;
		this.textView = textView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String item = pathList.get(position);
		// The up entry drops the last path segment, e.g. "/sdcard/Music" becomes "/sdcard", and
		// "/x" becomes "", which fillDirectoryList turns into "/".
		if (item.equals(FileDialog.folderPrefix + " ..")) {
	    	int pos = owner.currentDir.lastIndexOf("/");
	    	if (pos >= 0)
	        	owner.currentDir = owner.currentDir.substring(0, pos);
	    	else
	    		return;
	    } else if (item.startsWith(FileDialog.folderPrefix + "  ")) {
	    	// Shortcut entries hold a full path after the prefix and two spaces, so the path
	    	// replaces currentDir outright.
	    	owner.currentDir = item.substring(FileDialog.folderPrefix.length()+2);
	    } else { // append current item to path
	    	if (position <= 2)
	    		return;
	    	// Avoids a double slash at root: "/" plus "Music" gives "/Music".
	    	owner.currentDir += owner.currentDir.length() > 1 ? "/" : "";
	    	owner.currentDir += item.substring(FileDialog.folderPrefix.length());
	    }
        owner.fillDirectoryList(adapter);
        Collections.sort(pathList);
        textView.setText(owner.currentDir);
	}

}
