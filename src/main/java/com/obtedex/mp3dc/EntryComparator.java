/*
 * Orders FileDialog's list entries. Entries with an empty "sub" line (folders) come first and sort
 * by name, ignoring case. Files follow in the order set by the owner's sortMode, which is read
 * anew on every comparison.
 */
package com.obtedex.mp3dc;

import java.util.Comparator;
import java.util.HashMap;

/**
 * The <code>EntryComparator</code> class provides sorting
 * of the list with HashMap type content.
 * 
 *  
 */

class EntryComparator implements Comparator<Object> {

	final FileDialog owner;
	
	EntryComparator (FileDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareEntries((HashMap<String,Object>)lhs, (HashMap<String,Object>)rhs);
	}

	public int compareEntries(HashMap<String,Object> hm1, HashMap<String,Object> hm2) {
		int result = 0;
		if (hm1.get("sub").toString().length() == 0 && hm2.get("sub").toString().length() > 0)
			result = -1; // directories always before files
		else if (hm2.get("sub").toString().length() == 0 && hm1.get("sub").toString().length() > 0)
			result = 1;
		else if (hm1.get("sub").toString().length() == 0 && hm2.get("sub").toString().length() == 0) {
			result = hm1.get("item").toString().compareToIgnoreCase(hm2.get("item").toString());
		} else {
			String item1, item2;
			switch (owner.sortMode) {
			case 2:
			case 3:
				item1 = hm1.get("sub").toString();
				item2 = hm2.get("sub").toString();
				// The last 16 characters of a file's detail line are its "yyyy-MM-dd HH:mm" time,
				// so plain string order is time order; mode 3 reverses it, newest first.
				item1 = item1.substring(item1.length() - 16);
				item2 = item2.substring(item2.length() - 16);
				result =  owner.sortMode == 3 ? item2.compareTo(item1) : item1.compareTo(item2);
				break;
			default:
				item1 = hm1.get("item").toString();
				item2 = hm2.get("item").toString();
				// Mode 1 sorts names Z to A; 0 and any other value sort A to Z.
				result = owner.sortMode == 1 ? item2.compareToIgnoreCase(item1) : item1.compareToIgnoreCase(item2);
			}
		}
		return result;
	}

}
