package com.obtedex.mp3dc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowPopupMenu;

/** Starts MdcActivity as Android does and writes small audio files made of known frames. */
@RunWith(RobolectricTestRunner.class)
public abstract class EditorTestBase {
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  ActivityController<MdcActivity> controller;
  MdcActivity activity;

  /** An MPEG 1 layer 3 frame (128 kbps, 44100 Hz, stereo, 417 bytes) whose four global gains are gain. */
  static byte[] mp3Frame(int gain) {
    byte[] f = new byte[417];
    f[0] = (byte)0xFF; f[1] = (byte)0xFB; f[2] = (byte)0x90;
    for(int i = 0; i < 4; i++) for(int b = 0; b < 8; b++)
      if(((gain >> (7 - b)) & 1) != 0) { int bit = 32 + 41 + i * 59 + b; f[bit >> 3] |= 0x80 >> (bit & 7); }
    return f;
  }

  /** The first global gain of the frame at offset. */
  static int gainAt(byte[] data, int offset) {
    int g = 0;
    for(int b = 0; b < 8; b++) { int bit = offset * 8 + 32 + 41 + b; g = g << 1 | ((data[bit >> 3] >> (7 - (bit & 7))) & 1); }
    return g;
  }

  /** An MPEG 1 layer 2 frame (128 kbps, 44100 Hz, stereo, 417 bytes). */
  static byte[] mp2Frame() {
    byte[] f = mp3Frame(0);
    f[1] = (byte)0xFD; f[2] = (byte)0x80;
    return f;
  }

  /** A VBR header frame: "Xing" with frame count, byte count and TOC. */
  static byte[] xingFrame() {
    byte[] f = mp3Frame(0);
    System.arraycopy(new byte[] {'X', 'i', 'n', 'g', 0, 0, 0, 7}, 0, f, 36, 8);
    return f;
  }

  /** An ADTS AAC LC frame of 200 bytes (44100 Hz, stereo). */
  static byte[] aacFrame() {
    byte[] f = new byte[200];
    f[0] = (byte)0xFF; f[1] = (byte)0xF1; f[2] = 0x50; f[3] = (byte)0x80;
    f[4] = (byte)(200 >> 3); f[5] = (byte)((200 & 7) << 5 | 0x1F); f[6] = (byte)0xFC;
    return f;
  }

  static byte[] concat(byte[]... parts) {
    int n = 0;
    for(byte[] p : parts) n += p.length;
    byte[] all = new byte[n];
    n = 0;
    for(byte[] p : parts) { System.arraycopy(p, 0, all, n, p.length); n += p.length; }
    return all;
  }

  /** count MP3 frames whose gains are 100, 101, ... */
  static byte[] mp3Frames(int count) {
    byte[][] frames = new byte[count][];
    for(int i = 0; i < count; i++) frames[i] = mp3Frame(100 + i);
    return concat(frames);
  }

  File write(String name, byte[] data) throws IOException {
    File file = new File(folder.getRoot(), name);
    try(FileOutputStream out = new FileOutputStream(file)) { out.write(data); }
    return file;
  }

  MdcActivity start(Intent intent) {
    MdcActivity.currentPath.setLength(0);
    controller = Robolectric.buildActivity(MdcActivity.class, intent).setup();
    activity = controller.get();
    waitForGraph();
    return activity;
  }

  MdcActivity start(File file) {
    return start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
  }

  /** The layout timer makes the graph's bitmap after 500 ms, then handles the start intent. */
  void waitForGraph() {
    for(int i = 0; i < 100 && activity.graphBitmap == null; i++) {
      try { Thread.sleep(20); } catch(InterruptedException e) {}
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }
    assertTrue(activity.graphBitmap != null);
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  String text(int id) {
    return ((TextView)activity.findViewById(id)).getText().toString();
  }

  void click(int id) {
    activity.findViewById(id).performClick();
    idle();
  }

  void longClick(int id) {
    activity.findViewById(id).performLongClick();
    idle();
  }

  void menu(int id) {
    shadowOf(activity).clickMenuItem(id);
    idle();
  }

  long downTime;

  void touch(int action, float x, long time) {
    if(action == MotionEvent.ACTION_DOWN) downTime = android.os.SystemClock.uptimeMillis();
    activity.waveImageView.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + time, action, x, 10, 0));
    idle();
  }

  /** Drags the graph from x to x + dx: the position moves by -dx graph pixels. */
  void drag(float x, float dx) {
    touch(MotionEvent.ACTION_DOWN, x, 0);
    touch(MotionEvent.ACTION_MOVE, x + dx, 300);
    touch(MotionEvent.ACTION_UP, x + dx, 600);
  }

  /** Long press on the graph at x, then lifts at the last of xs after moving through them. */
  void longPress(float x, float... xs) {
    touch(MotionEvent.ACTION_DOWN, x, 0);
    activity.waveImageView.performLongClick();
    for(float to : xs) touch(MotionEvent.ACTION_MOVE, x = to, 100);
    touch(MotionEvent.ACTION_UP, x, 200);
  }

  /** Selects frames [b, e) with the jump, Begin and End buttons and drags of the graph. */
  void select(int b, int e) {
    float frame = activity.graphBitmap.getWidth() / (float)MdcActivity.mdcGetValue(0);
    longClick(R.id.buttonJumpSelBeg);
    if(b > 0) drag(200, -frame * b);
    click(R.id.buttonSetSelBegin);
    drag(200, -frame * (e - b));
    click(R.id.buttonSetSelEnd);
  }

  void editMenu(int item) {
    click(R.id.buttonEditMenu);
    assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0));
    idle();
  }

  static AlertDialog dialog() {
    return (AlertDialog)ShadowDialog.getLatestDialog();
  }

  /** Clicks the entry of the latest file dialog's list whose "item" (open) or text (save) ends with name. */
  static void choose(int listId, String name) {
    ListView list = dialog().findViewById(listId);
    for(int i = 0; i < list.getAdapter().getCount(); i++) {
      Object item = list.getAdapter().getItem(i);
      String text = item instanceof Map ? ((Map<?, ?>)item).get("item").toString() : item.toString();
      if(text.endsWith(name)) { list.performItemClick(null, i, i); idle(); return; }
    }
    throw new AssertionError(name + " not listed");
  }

  /** Opens name from the open dialog, which starts in the folder of the file last opened. */
  void openFromMenu(String name) {
    menu(1);
    choose(R.id.openListView, name);
  }

  final List<byte[]> fed = Collections.synchronizedList(new ArrayList<byte[]>());

  final java.util.concurrent.Semaphore gate = new java.util.concurrent.Semaphore(0);
  int pauseAt = -1;

  /**
   * The host's decoder for type, with 1024-byte buffers, keeps each real frame fed to it; at pauseAt
   * frames it waits for the gate.
   */
  void recordDecoder(String type) {
    ShadowMediaCodec.addDecoder(type, new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> {
      byte[] frame = new byte[in.remaining()];
      in.get(frame);
      if(frame.length != 1024) fed.add(frame);
      if(fed.size() == pauseAt) gate.acquireUninterruptibly();
      out.put(frame);
    }));
  }

  /** Waits until the decoder has paused, then lets the UI thread catch up. */
  void whilePaused() throws InterruptedException {
    while(fed.size() < pauseAt) Thread.sleep(5);
    idle();
  }

  /** The first global gain of each frame the decoder got. */
  String fedGains() {
    StringBuilder gains = new StringBuilder();
    for(byte[] frame : fed) gains.append(gainAt(frame, 0)).append(' ');
    return gains.toString().trim();
  }

  static String message() {
    return shadowOf(dialog()).getMessage().toString();
  }

  void thenPlayed() throws InterruptedException {
    activity.playbackThread.join(5000);
    idle();
  }
}
