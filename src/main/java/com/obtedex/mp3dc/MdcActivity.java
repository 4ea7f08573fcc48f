/*
 * Hosts the main editing screen of an audio editor whose audio work is done by native functions.
 * It wires the button sprites, seek bar and waveform view to listener classes, and opens files
 * from the menu, from recent entries or from incoming intents. It also paints the waveform bitmap
 * and position text from native results. Most state lives on the native side; this class mirrors
 * sampleCount (0 means nothing loaded) and playPosition and passes them back into native calls.
 * Actions that would drop the loaded file go through requestAction, which stores a code in
 * pendingAction and either runs it at once via performPendingAction or first asks about unsaved
 * changes. Recent paths are kept in SettingsStore.recentPaths, five mutable buffers edited in
 * place by addRecent and removeRecent.
 */
package com.obtedex.mp3dc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;

public class MdcActivity extends Activity {
  /**
   * Static buffer holding the path of the loaded file; it is cleared with setLength(0) and
   * refilled rather than replaced, so every holder of this reference sees the new value.
   */
  public static StringBuffer currentPath;
  ImageButton editMenuButton;
  ImageButton playStopButton;
  SeekBar seekBar;
  private TextView positionInfoView, fileNameView;
  TextView streamInfoView;
  ImageView waveImageView;
  Bitmap graphBitmap = null;
  Canvas graphCanvas;
  Paint graphPaint;
  Thread playbackThread;
  Timer layoutTimer = new Timer();
  /**
   * stopRequested is the flag running loops poll; reloading makes renderPosition skip all drawing
   * while views are rebuilt after an orientation change.
   */
  boolean stopRequested = false, seeking = false, playing = false, reloading = false;
  /**
   * Code run by performPendingAction: 0 finish, 1 open dialog, 2 open the selected recent entry, 3
   * open a project from an intent, 4 open an intent file while nothing is loaded.
   */
  private int pendingAction = 0;
  private int selectedRecentIndex;
  /**
   * Path taken from the last incoming intent; read by pending actions 3 and 4 and shown in the
   * open/append dialog.
   */
  String pendingPath;
  /**
   * sampleCount is the count returned by the native open calls and stays 0, or the failing
   * non-positive result, when no file is loaded; playPosition uses the same units, so it ranges
   * from 0 to sampleCount.
   */
  int sampleCount = 0, playPosition = 0, lastTouchX, flingVelocity, playedPosition = 0, playEndPosition = 0;
  private boolean landscape = false;
  boolean dragging = false, selecting = false;
  int[] delayLine = new int[32];
  GestureDetector gestureDetector = new GestureDetector(new FlingListener(this));
  Timer scrollTimer = new Timer();
  Runnable playbackTask = new DecodeRunnable(this);
  /**
   * Integer codes choose the native operation. openFile calls mdcActionString with value 0 to
   * open, 1 to append and 2 to load a .mpd project; when appending, results of 10 or less are
   * error codes for showErrorDialog.
   */
  public static native int mdcAction(int what, int value);
  public static native int mdcActionString(String text, int value);
  final native String mdcGetString(int what, int value);
  public static native int mdcGetValue(int what);
  final native void mdcRenderGraph(Bitmap bitmap, int position);
  final native int mdcGetData(byte[] ba, int what, int value);

  static {
    // If loading fails the error is swallowed here; the first native call afterwards then throws
    // UnsatisfiedLinkError.
    try { System.loadLibrary("mp3dc"); } // load native mp3DirectCut functions
    catch (UnsatisfiedLinkError e) {}
    currentPath = new StringBuffer();
  }

  @SuppressLint("NewApi") @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mdc);
    // handle action bar icon
    getActionBar().setLogo(R.drawable.ic_action);
    getActionBar().setTitle("  mp3DirectCut");
    getActionBar().setDisplayUseLogoEnabled(true);
    getActionBar().setDisplayShowHomeEnabled(true);
    // handle menu bar elevation
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getActionBar().setElevation(0);
    // Starting orientation; later changes are tracked in onConfigurationChanged, and the value
    // picks the position text format in renderPosition.
    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) landscape = true;
    initViews();
    // On API 23 and later write access is requested at run time; the request is asynchronous, so
    // onCreate carries on without waiting for the answer.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 345);
      }
    }
    // Paths are set up before settings are loaded, and both happen before the first native call
    // below.
    SettingsStore.initPaths();
    SettingsStore.loadSettings(this, true);
    mdcAction(100, 0);
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleIntent(intent);
  }

  /**
   * Resolves the intent's data URI to a file path and picks an action by extension and state: .mpd
   * goes to action 3, other files go to action 4 when nothing is loaded, otherwise a dialog offers
   * open or append. Example: "/music/song.mp3" arriving while a file is loaded shows "song.mp3"
   * with Open and Append buttons.
   */
  public void handleIntent(Intent intent) {
    String path = null, scheme, uriString = intent.getDataString();
    if(uriString != null) {
      if(uriString.length() >= 8) { // discard too short data strings
        Uri uri = intent.getData();
        scheme = intent.getScheme();
        // content URIs are resolved through MediaStore's DATA column; any other scheme uses the
        // URI path directly.
        if(scheme.equals("content")) {
          String[] projection = {MediaStore.Audio.Media.DATA};
          Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
          if(cursor != null && cursor.moveToFirst()) {
            // Preset to empty so that a failing getString leaves a path the length check below
            // rejects.
            path = "";
            try {
              path = cursor.getString(0);
            }
            catch(Exception e) {}
          }
          if(cursor != null) cursor.close();
        }
        else {
          path = uri.getPath();
        }
        if(path != null) {
          if(path.length() != 0) {
            if(path.regionMatches(true, 0, "file://", 0, 7)) path = path.substring(7);
            int index = path.lastIndexOf(".");
            // Paths without a dot are ignored, since the action is chosen by extension.
            if(index >= 0) {
              pendingPath = path;
              if(pendingPath.substring(index).equalsIgnoreCase(".mpd")) {
                requestAction(3); // project file
              }
              else if(sampleCount == 0) { // none or empty, open file
                requestAction(4);
              }
              else {
                // The dialog needs a file name after the last slash; without a slash nothing
                // happens.
                index = pendingPath.lastIndexOf("/");
                if(index >= 0) { // handle only valid path with file name
                  new AlertDialog.Builder(this)
                  .setTitle(R.string.app_name)
                  .setMessage(pendingPath.substring(index + 1))
                  .setPositiveButton(R.string.open, new OpenClickListener(this))
                  .setNegativeButton(R.string.append, new AppendClickListener(this))
                  .show();
                }
              }
            }
          }
        }
      }
    }
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) // changing orientation
  {
    super.onConfigurationChanged(newConfig);
    // setContentView recreates every view, so initViews must rebind all listeners, and the old
    // texts are lost.
    setContentView(R.layout.activity_mdc);
    landscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    reloading = true; // skip bypassed refreshView calls while re-layout
    initViews();
    // File name and stream info are restored from currentPath and the native side; the seek bar is
    // reset to 0 until a later refresh sets it.
    int idx = currentPath.toString().lastIndexOf('/');
    if(idx >= 0) {
      fileNameView.setText(currentPath.substring(idx + 1));
      streamInfoView.setText(mdcGetString(1, 0));
      seekBar.setProgress(0);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Back from MdcSettings: take over the AAC HE check boxes as well.
    if(requestCode == 123) SettingsStore.loadSettings(this, false);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    stopRequested = true; // to cancel running loops
    // With flingVelocity 0, a fling step already posted schedules nothing on the cancelled timer.
    flingVelocity = 0;
    // Both timers are cancelled so no scheduled task runs after destruction; settings are saved
    // before super.onDestroy.
    layoutTimer.cancel();
    scrollTimer.cancel();
    SettingsStore.saveSettings(this);
    super.onDestroy();
  }

  @Override
  public void onBackPressed()
  {
    // Back goes through requestAction, so unsaved edits prompt before finish() is called.
    requestAction(0);
  }

  private void initViews()
  {
    fileNameView = (TextView)findViewById(R.id.textViewFile);
    streamInfoView = (TextView)findViewById(R.id.textViewInfo1);
    positionInfoView = (TextView)findViewById(R.id.textViewInfo2);
    waveImageView = (ImageView)findViewById(R.id.imageView1);
    // The waveform view takes touch, long-press and context menu input; the global layout listener
    // is notified when layout completes, the first point where the view's size is known. Because
    // initViews runs again on each orientation change, the new views get fresh listeners.
    waveImageView.setOnTouchListener(new SeekTouchListener(this));
    waveImageView.setOnLongClickListener(new LongPressListener(this));
    registerForContextMenu(waveImageView);
    waveImageView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));

    // Adjust icon sizes for screenDensity
    float screenDensity = getResources().getDisplayMetrics().density  / 2;
    // The button sprite sheet is a 5 by 3 grid scaled to 440x168 times half the screen density, so
    // each cell is 88x56 times that factor. Example: density 3.0 gives factor 1.5, a 660x252 sheet
    // and 132x84 cells; cell (column c, row r) is cut at x = w*c, y = h*r.
    int w = (int)(88 * screenDensity), h = (int)(56 * screenDensity);
    Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.buttons);
    Bitmap src = Bitmap.createScaledBitmap(bitmap, (int)(440 * screenDensity), (int)(168 * screenDensity), true);

    // Sheet row 0: edit menu, selection begin, selection end, trim left, trim right.
    editMenuButton = (ImageButton)findViewById(R.id.buttonEditMenu);
    editMenuButton.setImageBitmap(Bitmap.createBitmap(src, 0, 0, w, h));
    editMenuButton.setOnClickListener(new MenuClickListener(this));

    ImageButton imageButton = (ImageButton)findViewById(R.id.buttonSetSelBegin);
    imageButton.setImageBitmap(Bitmap.createBitmap(src, w, 0, w, h));
    imageButton.setOnClickListener(new SetBeginClickListener(this));
    imageButton.setOnLongClickListener(new ClearSelectionLongClickListener(this));

    imageButton = (ImageButton)findViewById(R.id.buttonSetSelEnd);
    imageButton.setImageBitmap(Bitmap.createBitmap(src, w * 2, 0, w, h));
    imageButton.setOnClickListener(new SetEndClickListener(this));
    imageButton.setOnLongClickListener(new SelectPartLongClickListener(this));

    imageButton = (ImageButton)findViewById(R.id.buttonSelTrimL);
    imageButton.setImageBitmap(Bitmap.createBitmap(src, w * 3, 0, w, h));
    imageButton.setOnClickListener(new SelectToStartClickListener(this));

    imageButton = (ImageButton)findViewById(R.id.buttonSelTrimR);
    imageButton.setImageBitmap(Bitmap.createBitmap(src, w * 4, 0, w, h));
    imageButton.setOnClickListener(new SelectToEndClickListener(this));

    // Sheet row 1: play/stop, play cut, play loop, jump to selection begin, jump to selection end.
    playStopButton = (ImageButton)findViewById(R.id.buttonPlayStop);
    playStopButton.setImageBitmap(Bitmap.createBitmap(src, 0, h, w, h));
    playStopButton.setOnClickListener(new PlayStopClickListener(this));

    imageButton = (ImageButton)findViewById(R.id.buttonPlayCut);
    imageButton.setImageBitmap(Bitmap.createBitmap(src, w, h, w, h));
    imageButton.setOnClickListener(new PlayCutClickListener(this));

    imageButton = (ImageButton)findViewById(R.id.buttonPlayLoop);
    imageButton.setImageBitmap(Bitmap.createBitmap(src, w * 2, h, w, h));
    imageButton.setOnClickListener(new PlayLoopClickListener(this));

    imageButton = (ImageButton)findViewById(R.id.buttonJumpSelBeg);
    imageButton.setImageBitmap(Bitmap.createBitmap(src, w * 3, h, w, h));
    imageButton.setOnClickListener(new JumpToBeginClickListener(this));
    imageButton.setOnLongClickListener(new FileStartLongClickListener(this));

    imageButton = (ImageButton)findViewById(R.id.buttonJumpSelEnd);
    imageButton.setImageBitmap(Bitmap.createBitmap(src, w * 4, h, w, h));
    imageButton.setOnClickListener(new JumpToEndClickListener(this));
    imageButton.setOnLongClickListener(new FileEndLongClickListener(this));

    // Sheet row 2: cut, edit, undo, zoom in, zoom out; several buttons have a second function on
    // long press.
    imageButton = (ImageButton)findViewById(R.id.buttonCut);
    imageButton.setImageBitmap(Bitmap.createBitmap(src, 0, h * 2, w, h));
    imageButton.setOnClickListener(new CutClickListener(this));
    imageButton.setOnLongClickListener(new CopyLongClickListener(this));

    imageButton = (ImageButton)findViewById(R.id.buttonEdit);
    imageButton.setImageBitmap(Bitmap.createBitmap(src, w, h * 2, w, h));
    imageButton.setOnClickListener(new CropClickListener(this));
    imageButton.setOnLongClickListener(new PasteLongClickListener(this));

    imageButton = (ImageButton)findViewById(R.id.buttonUndo);
    imageButton.setImageBitmap(Bitmap.createBitmap(src, w * 2, h * 2, w, h));
    imageButton.setOnClickListener(new UndoClickListener(this));

    imageButton = (ImageButton)findViewById(R.id.buttonIn);
    imageButton.setImageBitmap(Bitmap.createBitmap(src, w * 3, h * 2, w, h));
    imageButton.setOnClickListener(new ZoomInClickListener(this));

    imageButton = (ImageButton)findViewById(R.id.buttonOut);
    imageButton.setImageBitmap(Bitmap.createBitmap(src, w * 4, h * 2, w, h));
    imageButton.setOnClickListener(new ZoomOutClickListener(this));

    // The seek bar works in per-mille of the file length; renderPosition converts sample positions
    // to 0..1000.
    seekBar = (SeekBar)findViewById(R.id.seekbar1);
    seekBar.setMax(1000);
    seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
  }

  void showToast(String string, int resId) // display Toast with string or resource id
  {
    // A null string selects the resource id instead.
    if(string == null) Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    else Toast.makeText(this, string, Toast.LENGTH_LONG).show();
  }

  void showErrorDialog(int error) // error codes see mdcActionString()
  {
    String string;

    // Unknown codes, including 0 and negatives, fall to the generic message. Example: an append
    // returning 3 shows msgAppendNoSync.
    switch(error) {
      case 1: string = "Part creation failed"; break;
      case 2: string = getString(R.string.msgAppendParams); break;
      case 3: string = getString(R.string.msgAppendNoSync); break;
      case 4: string = getString(R.string.msgOpenFailed); break;
      case 5: string = getString(R.string.msgAppendInvName); break;
      case 6: string = "MP3 / AAC"; break;
      case 11: string = getString(R.string.msgCopyNoSel); break;
      case 12: string = getString(R.string.msgCopyEdits); break;
      case 21: string = getString(R.string.msgPasteNothing); break;
      case 22: string = getString(R.string.msgPasteNoFile); break;
      case 23: string = getString(R.string.msgPasteFailed); break;
      default: string = getString(R.string.msgNotPossible); break;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.msgError);
    builder.setMessage(string);
    builder.setCancelable(true);
    builder.setPositiveButton(android.R.string.ok, new DialogDismissClickListener(this));
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }

  void refreshView(boolean refreshSeekBar)
  {
    // Skipped during playback and while nothing is loaded; redraws the graph at playPosition.
    if(sampleCount > 0 && !playing) {
      renderPosition(playPosition, true, refreshSeekBar);
    }
  }

  /**
   * Renders the waveform for position into graphBitmap only when refreshGraph is set, makes the
   * second native call with -1 on every refresh, overlays the native info string, then updates the
   * position text and optionally the seek bar. If graphBitmap is null, only the texts and seek bar
   * change. graphCanvas and graphPaint must be set whenever graphBitmap is.
   */
  final void renderPosition(int position, boolean refreshGraph, boolean refreshSeekBar)
  {
    if(sampleCount > 0 && !reloading) {
      if(graphBitmap != null) {
        if(refreshGraph) {
          mdcRenderGraph(graphBitmap, position);
        }
        mdcRenderGraph(graphBitmap, -1);
        String info = mdcGetString(0, position);
        // The text baseline sits one text height below y = 20, so the top of the text is about 20
        // px from the top-left corner.
        graphCanvas.drawText(info, 20, 20 + graphPaint.getTextSize(), graphPaint);
        waveImageView.setImageBitmap(graphBitmap);
      }
      // Landscape and portrait use different native formats (3 and 2) for the same position.
      positionInfoView.setText(landscape ? mdcGetString(3, position) : mdcGetString(2, position));
      // Example: position 2500 of 10000 samples gives progress 250; dividing as float keeps the
      // ratio from truncating to 0.
      if(refreshSeekBar) seekBar.setProgress((int)((position / (float)sampleCount * 1000)));
    }
  }

  /**
   * Chooses the loader from the case-insensitive extension and returns false on failure. An append
   * returns early in both cases, without changing the file name or the recent list.
   */
  boolean openFile(String path, boolean append) // return true on success
  {
    boolean failed = false;

    if(playing) { // stop possibly playing
      // stopRequested is the flag running loops check (see onDestroy). The 300 ms sleep gives them
      // time to exit before the file is replaced.
      stopRequested = true;
      try { Thread.sleep(300); } // wait loop for 300 ms
      catch(Exception e) {}
    }

    // try to guess current type
    int error = 0, dotIndex = path.lastIndexOf(".");
    // A path without a dot is handled as an error, like an unknown extension.
    if(dotIndex >= 0) {
      // try to open as .mpd project file
      if(path.substring(dotIndex).equalsIgnoreCase(".mpd")) {
        // For a project, the native side returns the sample count, the saved position (value 4)
        // and a path (string 4). path is replaced, so the shown name and the recent entry refer to
        // that path, not to the .mpd file.
        int result = mdcActionString(path, 2);
        if(result > 0) {
          sampleCount = result;
          playPosition = mdcGetValue(4);
          path = mdcGetString(4, 0);
          currentPath.setLength(0);
          currentPath.append(path);
        }
        else error = 1;
      }
      else if(path.substring(dotIndex).equalsIgnoreCase(".mp3") || // try to open as .mp3 / .mp2 file
              path.substring(dotIndex).equalsIgnoreCase(".mp2") ||
              path.substring(dotIndex).equalsIgnoreCase(".aac")) {
        // .aac files take this branch too.
        if(append) {
          mdcAction(9, 1);
          playPosition = sampleCount; // current end becomes the append position
          int result = mdcActionString(path, 1); // new sample count or error code
          // Results above 10 are the new total count. Example: a previous count of 5000 and a
          // result of 8000; playPosition starts at 5000 and is passed through mdcAction(0, ...),
          // whose return value becomes the new position.
          if(result > 10) {
            sampleCount = result;
            playPosition = mdcAction(0, playPosition);
            renderPosition(playPosition, true, true);
            streamInfoView.setText(mdcGetString(1, 0));
            return(true); // no new file name, so return here
          }
          else {
            // On failure sampleCount is unchanged and playPosition stays at the old end.
            showErrorDialog(result);
            return(false);
          }
        }
        else {
          // A failed open leaves its non-positive result in sampleCount, which makes refreshView
          // and renderPosition do nothing.
          sampleCount = mdcActionString(path, 0);
          if(sampleCount > 0) playPosition = 0;
          else error = 1;
        }
      }
      else error = 1;
    }
    else error = 1;

    if(error != 0) {
      // Only a fresh open clears the waveform; an append that lands here (a .mpd or non-audio
      // path) keeps the current picture.
      if(!append) waveImageView.setImageDrawable(null);
      streamInfoView.setText(getString(R.string.msgOpenFailed));
      positionInfoView.setText(path); // show not opened path
      failed = true;
    }
    else {
      renderPosition(playPosition, true, true);
      streamInfoView.setText(mdcGetString(1, 0));
      // Without a slash the previous file name stays on screen.
      int idx = path.lastIndexOf('/');
      if(idx >= 0) {
        fileNameView.setText(path.substring(idx + 1));
      }
      addRecent(path);
    }
    return(!failed);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // The menu is rebuilt whenever it is created; the invalidateOptionsMenu calls in addRecent and
    // removeRecent trigger this. Item ids match the cases in onOptionsItemSelected.
    menu.clear();
    menu.add(0, 1, 0, R.string.open);
    menu.add(0, 2, 0, R.string.append);
    menu.add(0, 3, 0, R.string.save);
    menu.add(0, 5, 0, R.string.settings);
    menu.add(0, 6, 0, R.string.about);
    menu.add(0, 7, 0, R.string.help);
    SubMenu subMenu = menu.addSubMenu(0, 0, 0, R.string.recent);
    subMenu.clear();
    // Recent entries get ids 100..104 by slot so onOptionsItemSelected can map an id back to its
    // index; empty slots and paths without a slash are left out, so ids can have gaps.
    for(int i = 0; i < 5; i++) {
      if(SettingsStore.recentPaths[i].length() > 0) {
        if(SettingsStore.recentPaths[i].lastIndexOf("/") >= 0) {
          subMenu.add(0, i + 100, 0, SettingsStore.recentPaths[i].substring(SettingsStore.recentPaths[i].lastIndexOf("/") + 1));
        }
      }
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean success = true;
    switch (item.getItemId()) {
      case 1: // Open option
        requestAction(1);
        break;
      case 2: // Append option
        // Append is offered only when a file is loaded; otherwise the item does nothing.
        if(sampleCount > 0) {
          final FileDialog appendDialog = new FileDialog();
          appendDialog.setSelectionListener(new AppendPathListener(this));
          appendDialog.showOpenDialog(this, this, currentPath.toString(), getString(R.string.append));
        }
        break;
      case 3: // Save option
        final FileDialog saveDialog = new FileDialog();
        saveDialog.showSaveDialog(this, this, currentPath.toString(), sampleCount);
        break;
      case 5: // Settings option
        // Request code 123 is what onActivityResult checks.
        startActivityForResult(new Intent(this, MdcSettings.class), 123);
        break;
      case 6: // About option
        Spanned spanned = Html.fromHtml(getString(R.string.txtAbout1) + getString(R.string.translator) + getString(R.string.txtAbout2));
        AlertDialog alert = new AlertDialog.Builder(this)
        .setTitle("mp3DirectCut").setIcon(R.drawable.ic_action).setMessage(spanned).setCancelable(true).create();
        alert.show();
        // The message view is looked up after show(), when the dialog's views exist;
        // LinkMovementMethod makes the links in the HTML text clickable.
        TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
        break;
      case 7: // Help option
        spanned = Html.fromHtml(getString(R.string.txtHelp));
        alert = new AlertDialog.Builder(this).setMessage(spanned).setCancelable(true).create();
        alert.show();
        messageText = (TextView)alert.findViewById(android.R.id.message);
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
        // get height and width dynamically
        View myView = getWindow().getDecorView();
        int h = myView.getHeight();
        int w = myView.getWidth();
        // Help fills the window width and three quarters of its height, anchored at the top; for
        // example, a 1080x1920 decor view gives a 1080x1440 dialog.
        alert.getWindow().setLayout(w, h * 3 / 4);
        alert.getWindow().setGravity(Gravity.TOP);
        break;

      default:
        // Id 100+i selects recent slot i; the open goes through requestAction so unsaved changes
        // are checked first.
        for(int i = 0; i < 5; i++) {
          if(item.getItemId() == 100 + i) {
            selectedRecentIndex = i;
            requestAction(2);
            return true;
          }
        }
        success = super.onOptionsItemSelected(item);
        break;
    }
    return success;
  }

  /**
   * Runs the action stored in pendingAction; codes outside 0..4 do nothing.
   */
  final void performPendingAction()
  {
    switch(pendingAction) {
      case 0:
        finish();
        break;
      case 1: // Open... Dialog
        final FileDialog fileDialog = new FileDialog();
        fileDialog.setSelectionListener(new OpenPathListener(this));
        fileDialog.showOpenDialog(this, this, currentPath.toString(), getString(R.string.open));
        break;
      case 2: // click recent list
        // currentPath is set before the attempt, so it holds the recent path even if opening
        // fails; a failing entry is removed from the list.
        currentPath.setLength(0);
        currentPath.append(SettingsStore.recentPaths[selectedRecentIndex]);
        if(!openFile(currentPath.toString(), false)) { // if file access failed
          removeRecent(selectedRecentIndex); // remove from list
        }
        break;
      case 3: // handle project file from intent
        // currentPath is not set here; a successful .mpd load sets it from the native side.
        openFile(pendingPath, false);
        break;
      case 4: // handle file from intent while nothing is loaded
        currentPath.setLength(0);
        currentPath.append(pendingPath);
        openFile(currentPath.toString(), false);
        break;
    }
  }

  /**
   * Stores the code first, so it stays in pendingAction while the unsaved-changes dialog is open.
   * "No" has no listener and only closes the dialog, leaving the loaded file as it is.
   */
  final void requestAction(int what)
  {
    pendingAction = what;
    if(mdcGetValue(7) == 0) { // if current file unchanged
      performPendingAction();
    }
    else {
      new AlertDialog.Builder(this)
      .setIcon(android.R.drawable.ic_dialog_alert)
      .setTitle(R.string.app_name)
      .setMessage(R.string.msgUnsaved)
      .setPositiveButton(android.R.string.yes, new UnsavedYesListener(this))
      .setNegativeButton(android.R.string.no, null)
      .show();
    }
  }

  /**
   * Keeps at most five paths, newest first. A path already in the list stays where it is and is
   * not moved to the front. Example: [a,b,c,d,e] plus f gives [f,a,b,c,d], and e is dropped.
   */
  public void addRecent(String path)
  {
    // first check if path is already in list and do nothing if true
    for(int i = 0; i < 5; i++) {
      if(path.equals(SettingsStore.recentPaths[i].toString())) return;
    }
    // since path is new: add to beginning of list and remove last item
    for(int i = 4; i > 0; i--) {
      // Shifting from the end downwards copies each slot before it is overwritten.
      SettingsStore.recentPaths[i].setLength(0);
      SettingsStore.recentPaths[i].append(SettingsStore.recentPaths[i - 1]);
    }
    SettingsStore.recentPaths[0].setLength(0);
    SettingsStore.recentPaths[0].append(path);
    invalidateOptionsMenu(); // update on next options menu call
  }

  /**
   * invalidIndex must be 0..4. Example: removing index 1 from [a,b,c,d,e] gives [a,c,d,e] and an
   * empty last slot.
   */
  private void removeRecent(int invalidIndex) // remove entry and move the following ones up
  {
    int i;
    for(i = invalidIndex; i < 4; i++) { // if invalidIndex is 4 only last one is cleared
      SettingsStore.recentPaths[i].setLength(0);
      SettingsStore.recentPaths[i].append(SettingsStore.recentPaths[i + 1]);  // copy next one
    }
    SettingsStore.recentPaths[i].setLength(0); // clear the last item
    invalidateOptionsMenu(); // update on next options menu call
  }
}
