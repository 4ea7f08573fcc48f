package com.obtedex.mp3dc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;

/**
 * The <code>FileDialog</code> class
 * implements two alert dialogs for user interactions.
 * <ul>
 * <li>Save scheme: a selection list of directories with
 * filename, output format and overwrite option</li>
 * <li>Open scheme: a selection list of files.</li>
 * </ul>
 */

public class FileDialog {

    Context context;
    MdcActivity activity;
    String sourcePath;
    String currentDir;
    String targetPath;
    int totalSize;
    AlertDialog dialog;
    ProgressBar progressBar;
    TextView messageView;
    Timer timer;
    int saveResult;
    int outputMode;
    boolean overwrite;
    String browsePath;
    /**
     * Entries that start with this prefix are folders. The prefix plus " .." is the up entry, and
     * the prefix plus two spaces marks an absolute shortcut path.
     */
    static final String folderPrefix = "\uD83D\uDCC1 ";
    private static final int maxDepth = 3;
    /**
     * A file's extension, including the dot and lower-cased, is matched as a whole entry of this
     * list, e.g. "Song.MP3" gives ".mp3".
     */
    private static final String audioExtensions = ".mp3.aac.mp2";
    /**
     * 0 is name ascending, 1 name descending, 2 date ascending and 3 date descending, as read by
     * EntryComparator.
     */
    int sortMode = 0;
    /**
     * Each map holds "item" and "sub". An empty "sub" marks a folder or the up entry, and
     * EntryComparator relies on that.
     */
    ArrayList<HashMap<String,Object>> entries;
    private ListView listView;
    private SimpleAdapter adapter;
    /**
     * One Runnable is shared by every save thread, and it reports through the fields of this
     * object.
     */
    Runnable saveTask = new SaveTask(this);
    /**
     * While this is null, clicking a file in the open dialog does nothing.
     */
    FileSelectionListener selectionListener = null;


    /**
     * <code>fillDirectoryList</code> scans a directory
     * @param adapter adapter for one-line string values
     * 
     */

    void fillDirectoryList(ArrayAdapter<String> adapter) {
    	// Rebuilds the list from scratch in this order: shortcuts to the parent of sourcePath and to
    	// the download folder, the up entry (except at root), then the readable, visible
    	// subfolders of currentDir.
    	adapter.clear();
    	// pos > 0 skips a sourcePath without a parent, e.g. "/song" has pos 0.
    	int pos = sourcePath.lastIndexOf("/");
    	if (pos > 0)
    		adapter.add(folderPrefix + "  " + sourcePath.substring(0, pos));
    	if (SettingsStore.downloadDir.length() > 0)
    		adapter.add(folderPrefix + "  " + SettingsStore.downloadDir);
    	// An empty currentDir stands for the root, which is scanned as "/" and gets no up entry.
    	if (currentDir.length() == 0)
    		currentDir = "/";
    	else
    		adapter.add(folderPrefix + " ..");
		File [] files = new File(currentDir).listFiles();
		// listFiles gives null for an unreadable folder, and then only the shortcut entries
		// remain.
		if (files == null || files.length == 0)
			return;
		for (int i = 0; i < files.length; i++) {
            if (files[i] != null && files[i].isDirectory() && !files[i].isHidden() && files[i].canRead()) {
    	    	String name = files[i].getName();
    	    	if (name != null)
    	    		adapter.add(folderPrefix + name);
			}
		}
	}


    /**
     * Displays a dialog for entering the output file.
     * <ul>
     * <li>Current directory, directory list and filename
     * are entered/clicked in the selection list.</li>
     * <li>Output scope is chosen with radio buttons: all, selection or project.</li>
     * <li>The "overwrite check button" allows saving to the source file.</li>
     * </ul>
     * @param activity the calling activity
     * @param context the context of the calling activity
     * @param defaultName default filename
     * @param size the number of frames to save
     * 
     */

    public void showSaveDialog(Context context, MdcActivity activity, String defaultName, int size) {
        // With nothing to save, no dialog is shown.
        if (size <= 0)
            return;
    	// defaultName needs a slash. "/a/b/song" starts in "/a/b" with the filename "song" plus an
    	// extension.
    	int pos = defaultName.lastIndexOf("/");
    	if (pos < 0)
    		return;
        // Resets per dialog. saveResult 0 means no result yet, and outputMode 4 matches the
        // preselected "all" radio button.
        saveResult = 0;
        outputMode = 4;
        overwrite = false;
        this.sourcePath = defaultName;
        this.activity = activity;
        this.context = context;
        this.totalSize = size;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.save);
        // Only the cancel button closes the dialog, so SaveCancelListener always sees the close.
        builder.setCancelable(false);
        View view = View.inflate(context, R.layout.save_dlg, null);
        builder.setView(view);
        final TextView textView = (TextView)view.findViewById(R.id.saveTextPath);
        final ListView listView = (ListView)view.findViewById(R.id.saveListView);

        final ArrayList<String> pathList = new ArrayList<String>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.listitem_save, pathList);
        listView.setAdapter(adapter);
        currentDir = defaultName.substring(0, pos);
        fillDirectoryList(adapter);
        // Sorting the adapter's backing list puts the shortcuts first, then the up entry, then
        // folder names. Their extra spaces after the prefix sort before ordinary name characters.
        Collections.sort(pathList);
        textView.setText(currentDir);

        listView.setOnItemClickListener(new SaveItemClickListener(this, pathList, adapter, textView));

        final EditText edit = (EditText)view.findViewById(R.id.saveFilename);
        // The same extension rule as SaveRadioListener: value 1 gives ".aac", and anything else
        // gives ".mp3".
        edit.setText(defaultName.substring(pos + 1) +
                (MdcActivity.mdcGetValue(3) == 1 ? ".aac" : ".mp3"));

        progressBar = (ProgressBar)view.findViewById(R.id.saveProgress);
        messageView = (TextView)view.findViewById(R.id.saveMessage);

        RadioGroup group = (RadioGroup)view.findViewById(R.id.saveRadioGroup);
        group.check(R.id.saveRadioAll);
        group.setOnCheckedChangeListener(new SaveRadioListener(this, edit));

        CheckBox checkBox = (CheckBox)view.findViewById(R.id.saveCheckOverwrite);
        checkBox.setOnClickListener(new OverwriteCheckListener(this));

        // These buttons get their real listeners after show(). Listeners attached directly to the
        // buttons replace the builder's auto-dismiss, so the dialog stays open while progress is
        // shown.
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setNegativeButton(android.R.string.cancel, null);
        dialog = builder.show();
        // getButton returns the button only after the dialog is shown, so this must follow show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SaveConfirmListener(this, edit));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new SaveCancelListener(this));
    }

    /**
     * <code>sortEntries</code> sorts the current file entry list
     * 
     */

    private void sortEntries( ) {
    	// The comparator reads sortMode while sorting, so change sortMode before calling this.
    	Collections.sort(entries, new EntryComparator(this));
    }
    
    /**
     * <code>addEntry</code> adds an entry to the current file list
     * @param name the file path tree to add
     * 
     */

	private void addEntry(String name) {
		// name may span several segments without a leading slash, e.g. "storage/emulated/0".
		// OpenItemClickListener appends it to "/" without adding a separator.
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("item", folderPrefix + name);
		map.put("sub", ""); // detail line with size and time
		entries.add(map);
	}
    
    /**
     * <code>hasEntry</code> tests the current file list for an entry
     * @param name the short last directory name to seek
     * @returns the result (true/false) of the test
     * 
     */

	private boolean hasEntry(String name) {
		// This is only called while the list holds folder entries, so every item has the prefix
		// that is stripped before comparing. Each call is a linear scan.
		boolean result = false;
		HashMap<String,Object> map;
		for (int i = 0; i < entries.size(); i ++) {
			map = entries.get(i);
			if (map.get("item") != null &&
				map.get("item").toString().substring(folderPrefix.length()).equals(name)) {
				result = true;
				break;
			}
		}
		return result;
	}

    /**
     * <code>addStorageRoots</code> tries to retrieve all storage roots
     * of an Android device.
     * Depending on operating system version, different strategies are applied.
     * 
     */

    @SuppressLint("NewApi")
	private void addStorageRoots() {
    	// Each app-specific directory lies under "<root>/Android/...". The part between the
    	// leading slash and "/Android" becomes an entry, e.g. "/storage/emulated/0/Android/data/x"
    	// gives "storage/emulated/0".
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    		// try to find the parent of the external files directory
    		File [] files = context.getExternalFilesDirs(null);
    		if (files != null) {
	        	for (int i = 0; i < files.length; i ++) {
	        		if (files[i] == null)
	        			continue;
	        		String path = files[i].getAbsolutePath();
	        		int pos = path.indexOf("Android");
	        		// pos >= 3 leaves at least one character between the leading slash and the one
	        		// before "Android".
	        		if (pos >= 3) {
	        			addEntry(path.substring(1, pos-1));
	        		}
	        	}
    		}
    	}
    	// scan known locations and all data partitions
    	try {
    		// An exception skips the remaining known locations but not the root scan below.
    		String path;
    		path = Environment.getExternalStorageDirectory().getAbsolutePath();
			// A length above 1 excludes "/" itself. The leading slash is dropped to match the
			// entry format, and hasEntry prevents duplicates.
			if (path != null && path.length() > 1 &&
    			!hasEntry(path.substring(1))) {
    			addEntry(path.substring(1));
    		}
    		path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
			if (path != null && path.length() > 1 &&
    			!hasEntry(path.substring(1))) {
    			addEntry(path.substring(1));
    		}
    		path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS).getAbsolutePath();
			if (path != null && path.length() > 1 &&
    			!hasEntry(path.substring(1))) {
    			addEntry(path.substring(1));
    		}
    		path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
			if (path != null && path.length() > 1 &&
    			!hasEntry(path.substring(1))) {
    			addEntry(path.substring(1));
    		}
    		path = System.getenv("SECONDARY_STORAGE");
			if (path != null && path.length() > 1 &&
    			!hasEntry(path.substring(1))) {
    			addEntry(path.substring(1));
    		}
    		path = System.getenv("EXTERNAL_SDCARD_STORAGE");
			if (path != null && path.length() > 1 &&
    			!hasEntry(path.substring(1))) {
    			addEntry(path.substring(1));
    		}
    	} catch (Exception e) {
    		/* do nothing */
    	}
    	// Readable, visible top-level folders are offered as roots unless they are excluded below.
    	File [] files = new File("/").listFiles();
    	if (files != null) {
	    	for (int i = 0; i < files.length; i ++) {
	    		File file = files[i];
	    		if (file != null && file.isDirectory() && !file.isHidden() && file.canRead()) {
	    			String name = file.getName();
	    			if (name != null &&
	    					!"/acct/d/dev/etc/proc/sys/preload/lib/factory/efs/ffu/firmware/customize/dsp/fsg/".contains("/" + name + "/") &&
	    					!hasEntry(name)) {
	    				addEntry(name);
	    			}
	    		}
	    	}
    	}
		// These three are always offered, even when listing "/" fails or hides them.
		if (!hasEntry("mnt")) addEntry("mnt");
		if (!hasEntry("storage")) addEntry("storage");
		if (!hasEntry("system")) addEntry("system");
    }
    
    /**
     * <code>loadDirectory</code> loads the list of audio files
     * in a given folder. An up-folder entry is prepended.
     * Folders are listed first, files carry a detail line with
     * size and time and are sorted by the current sort mode.
     * The root folder lists the known storage locations.
     * @param path the folder scanned
     * @see #sortEntries( )
     * 
     */

	@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
	final void loadDirectory(String path) {
		// Notifying right after clearing keeps the view from showing the old folder during the
		// scan.
		entries.clear();
		adapter.notifyDataSetChanged();
		// The root shows storage roots instead of a directory listing, and it has no up entry.
		if (path.equals("/")) {
			addStorageRoots( );
			sortEntries( );
			adapter.notifyDataSetChanged();
			return;
		}
		// Always 16 characters, most significant field first and zero-padded, so string order
		// equals time order. EntryComparator cuts these 16 characters from the end of "sub".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		HashMap<String,Object> map = new HashMap<String,Object>();
		// The empty "sub" groups the up entry with the folders. Its extra space sorts it before
		// every folder name.
		map.put("item", folderPrefix + " ..");
		map.put("sub", ""); // detail line with size and time
		entries.add(map);
		File [] files;
		File dir = new File(path);
		// For a missing folder only the up entry is added.
		if (dir.exists() == false)
			return;
		files = dir.listFiles();
		if (files == null || files.length == 0)
			return;
		for (int i = 0; i < files.length; i ++) {
            if (files[i] == null || files[i].isHidden() || !files[i].canRead() ) {
            	continue;
            }
        	String name = files[i].getName();
        	if (name == null) {
        		continue;
        	}
        	if (files[i].isDirectory()) {
        		addEntry(name);
        	} else {
    	    	int pos = name.lastIndexOf(".");
    	    	// Files without an extension or with a non-audio extension are skipped.
    	    	if (pos < 0 || !(audioExtensions + ".").contains(name.substring(pos).toLowerCase() + "."))
    	    		continue;
    	    	map = new HashMap<String,Object>();
    	    	map.put("item", name);
    	    	// Size is in whole KB, truncated, e.g. 1536 bytes shows "1 KB". A non-empty "sub"
    	    	// marks the entry as a file.
    	    	map.put("sub", files[i].length()/1024 + " KB    " + sdf.format(files[i].lastModified()));
    	        entries.add(map);
        	}
		}
		sortEntries( );
        adapter.notifyDataSetChanged();
	}


    /**
     * <code>setSelectionListener</code> attaches an instance
     * of the FileSelectionListener interface to retrieve a
     * selected file
     * @param listener the listener with an onPathSelected method
     * 
     */

	public void setSelectionListener(FileSelectionListener listener) {
		selectionListener = listener;
	}


    /**
     * <code>showOpenDialog</code> displays a dialog for selecting
     * an audio file (mp3, aac or mp2).
     * <ul>
     * <li>Directory list can be entered/clicked in the selection list.
     * Files show a detail line with size and time.</li>
     * <li>A selected file is passed to the attached selection listener.</li>
     * </ul>
     * @param activity the calling activity
     * @param context the context of the calling activity
     * @param defaultPath default file path
     * @param title dialog title
     * 
     */

    public void showOpenDialog(Context context, MdcActivity activity, String defaultPath, String title) {
    	this.activity = activity;
    	this.context = context;

		// Without a parent folder, e.g. "/song.mp3" or "song.mp3", browsing starts at "/".
		int pos = defaultPath.lastIndexOf('/');
		if (pos > 0)
    		this.browsePath = defaultPath.substring(0, pos);
    	else
    		this.browsePath = "/";
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setCancelable(true);
        View view = View.inflate(context, R.layout.open_dlg, null);
        builder.setView(view);
        final TextView textView = (TextView)view.findViewById(R.id.openTextPath);
        this.listView = (ListView)view.findViewById(R.id.openListView);

        // A new list is made per dialog. loadDirectory changes it in place and notifies the
        // adapter that wraps it.
        entries = new ArrayList<HashMap<String,Object>>();
    	adapter = new SimpleAdapter(context, entries, R.layout.listitem_open, 
        		new String[] {"item", "sub"}, new int[] {R.id.listItem, R.id.listSub});
        listView.setAdapter(adapter);
    	
        // Must follow setAdapter, because loadDirectory notifies the adapter.
        loadDirectory(this.browsePath);
        textView.setText(this.browsePath);

        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(new OpenItemClickListener(this, textView));

        Button sortName = (Button)view.findViewById(R.id.sortName);
        sortName.setOnClickListener(new NameSortClickListener(this));
        Button sortDate = (Button)view.findViewById(R.id.sortDate);
        sortDate.setOnClickListener(new DateSortClickListener(this));
        dialog = builder.show();
    }

}
