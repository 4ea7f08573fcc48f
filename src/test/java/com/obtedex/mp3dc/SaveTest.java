/*
 * Exercises the save dialog and what it writes. The tests build MP3 files out of 417-byte frames,
 * edit them through the activity's buttons and menus, save with the save helper, and read the
 * output back. Tags and the Xing header are checked byte by byte, and audio is checked frame by
 * frame through each frame's gain. Further tests cover the dialog's folder list and radio buttons,
 * reopening a saved project, refused targets, and a cancel while writing is under way.
 */
package com.obtedex.mp3dc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class SaveTest extends EditorTestBase {
  /**
   * An ID3v2.3 header of 10 bytes whose synchsafe size of 2 covers the two trailing bytes, 12
   * bytes in all.
   */
  static final byte[] ID3V2 = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 2, 7, 7};

  /**
   * A 128-byte ID3v1 tag beginning with TAG, with 'x' as the first title byte so that its place in
   * the output can be checked.
   */
  static byte[] id3v1() {
    byte[] tag = new byte[128];
    tag[0] = 'T'; tag[1] = 'A'; tag[2] = 'G'; tag[3] = 'x';
    return tag;
  }

  /** Opens the save dialog, sets the file name (null keeps it), checks a radio button and presses OK. */
  String save(String name, int radio, boolean overwrite) throws Exception {
    menu(3);
    dialog().findViewById(radio).performClick();
    if(overwrite) dialog().findViewById(R.id.saveCheckOverwrite).performClick();
    EditText edit = dialog().findViewById(R.id.saveFilename);
    if(name != null) edit.setText(name);
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    TextView message = dialog().findViewById(R.id.saveMessage);
    // Polls up to 250 times at 20 ms, about 5 s, until the dialog closes or shows an error. An
    // open dialog returns its message; a closed one counts as saved.
    for(int i = 0; i < 250 && dialog().isShowing() && !message.getText().toString().startsWith("Error"); i++) {
      Thread.sleep(20);
      idle();
    }
    return dialog().isShowing() ? message.getText().toString() : "saved";
  }

  String gains(byte[] data, int from) {
    StringBuilder gains = new StringBuilder();
    // Collects the gain of each whole 417-byte frame from offset from on; a trailing part shorter
    // than a frame, such as the ID3v1 tag, is skipped.
    for(int at = from; at + 417 <= data.length; at += 417) gains.append(gainAt(data, at)).append(' ');
    return gains.toString().trim();
  }

  @Test
  public void saveAllWritesTagsVbrHeaderAndTheEditedFrames() throws Exception {
    // Cutting 2..4 leaves 6 of the 8 frames. Editing 0..2 through editMenu(11) changes only the
    // gains of frames 0 and 1, as the gains asserted below show.
    start(write("a.mp3", concat(ID3V2, xingFrame(), mp3Frames(8), id3v1())));
    select(2, 4);
    click(R.id.buttonCut);
    select(0, 2);
    editMenu(11);
    assertEquals("saved", save("out.mp3", R.id.saveRadioAll, false));
    byte[] out = Files.readAllBytes(new File(folder.getRoot(), "out.mp3").toPath());
    assertArrayEquals(ID3V2, Arrays.copyOf(out, 12));
    // In an MPEG-1 stereo frame the Xing tag follows 4 header bytes and 32 side-info bytes, at 12
    // + 36 = 48. Flags 7 mark frames, bytes and TOC: 6 frames and 0x0B67 = 2919 = 7 * 417 bytes.
    assertArrayEquals(new byte[] {'X', 'i', 'n', 'g', 0, 0, 0, 7, 0, 0, 0, 6, 0, 0, 0x0B, 0x67, 0}, Arrays.copyOfRange(out, 48, 65));
    // The TOC starts at 12 + 52; entry 50 holding 128 of 256 puts the middle of the time at the
    // middle of the bytes.
    assertEquals(128, out[12 + 52 + 50] & 0xFF);
    assertEquals("68 85 104 105 106 107", gains(out, 12 + 417));
    // Byte 3 of the trailing 128-byte tag is 'x', so the ID3v1 tag is carried over at the end.
    assertEquals('x', out[out.length - 125]);
    // Both tags, the Xing frame and 6 audio frames: 12 + 7 * 417 + 128.
    assertEquals(12 + 7 * 417 + 128, out.length);
    assertEquals(0, MdcActivity.mdcGetValue(7));
    // The saved file is passed to the media scanner as a broadcast carrying its file URI.
    Intent scan = shadowOf(activity).getBroadcastIntents().get(0);
    assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    assertEquals(Uri.fromFile(new File(folder.getRoot(), "out.mp3")), scan.getData());
  }

  @Test
  public void saveDialogFoldersRadioButtonsAndSelection() throws Exception {
    new File(folder.getRoot(), "sub").mkdir();
    start(write("a.mp3", mp3Frames(10)));
    menu(3);
    TextView path = dialog().findViewById(R.id.saveTextPath);
    EditText edit = dialog().findViewById(R.id.saveFilename);
    // The default name appends .mp3 to the open file's name; the Pro radio switches it to .mpd,
    // and the Sel radio switches it back.
    assertEquals("a.mp3.mp3", edit.getText().toString());
    choose(R.id.saveListView, "sub");
    assertEquals(folder.getRoot() + "/sub", path.getText().toString());
    // ' ..' leads to the parent. Entries holding a full path, such as the download folder or the
    // root after two spaces, jump straight to that folder.
    choose(R.id.saveListView, " ..");
    assertEquals(folder.getRoot().getPath(), path.getText().toString());
    choose(R.id.saveListView, SettingsStore.downloadDir.toString());
    assertEquals(SettingsStore.downloadDir.toString(), path.getText().toString());
    choose(R.id.saveListView, "  " + folder.getRoot());
    dialog().findViewById(R.id.saveRadioPro).performClick();
    assertEquals("a.mp3.mpd", edit.getText().toString());
    dialog().findViewById(R.id.saveRadioSel).performClick();
    assertEquals("a.mp3.mp3", edit.getText().toString());
    dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertFalse(dialog().isShowing());
    select(3, 5);
    // The edit is undone, so only the cut of frames 3 and 4 stays, and saving selection 1..3
    // writes the frames with gains 101 and 102.
    click(R.id.buttonEdit);
    click(R.id.buttonUndo);
    click(R.id.buttonCut);
    select(1, 3);
    assertEquals("saved", save("sel.mp3", R.id.saveRadioSel, false));
    assertEquals("101 102", gains(Files.readAllBytes(new File(folder.getRoot(), "sel.mp3").toPath()), 0));
    assertEquals(1, MdcActivity.mdcGetValue(7));
  }

  @Test
  public void savedProjectOpensAgainFromAnIntent() throws Exception {
    // After b is opened through menu 2, select(10, 40) and the cut leave 20 frames. The saved
    // project restores those frames with the cursor at 10.
    File a = write("a.mp3", mp3Frames(30)), b = write("b.mp3", mp3Frames(20));
    start(a);
    menu(2);
    choose(R.id.openListView, "b.mp3");
    select(10, 40);
    click(R.id.buttonCut);
    assertEquals("saved", save("p.mpd", R.id.saveRadioPro, false));
    assertEquals(0, MdcActivity.mdcGetValue(7));
    activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(folder.getRoot(), "p.mpd"))));
    idle();
    assertEquals(20, activity.sampleCount);
    assertEquals(10, activity.playPosition);
    assertEquals("a.mp3", text(R.id.textViewFile));
    assertEquals(a.getPath(), SettingsStore.recentPaths[0].toString());
    longClick(R.id.buttonSetSelEnd);
    // Positions are shown as times: the selection 10..20 reads as 0:00.26 to 0:00.52.
    assertEquals("0:00.26  [0:00.26 - 0:00.52]", text(R.id.textViewInfo2));
    // Once b is deleted, the project no longer opens and the open-failed message appears.
    b.delete();
    activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(folder.getRoot(), "p.mpd"))));
    assertEquals(activity.getString(R.string.msgOpenFailed), text(R.id.textViewInfo1));
  }

  @Test
  public void saveErrorsOverwriteAndCancel() throws Exception {
    File a = write("a.mp3", mp3Frames(10));
    write("old.mp3", new byte[1]);
    start(a);
    select(0, 4);
    click(R.id.buttonCut);
    String error = activity.getString(R.string.msgError) + ": ";
    // Without the overwrite box, three targets are refused: a name inside the subfolder none, an
    // existing file, and the file being edited.
    assertEquals(error + activity.getString(R.string.msgSaveCreate), save("none/x.mp3", R.id.saveRadioAll, false));
    assertEquals(error + activity.getString(R.string.msgSaveCreate), save("old.mp3", R.id.saveRadioAll, false));
    assertEquals(error + activity.getString(R.string.msgSaveCreate), save("a.mp3", R.id.saveRadioAll, false));
    // With overwrite, the open file is replaced by the 6 remaining frames, and no .~~~ file is
    // left beside it.
    assertEquals("saved", save("a.mp3", R.id.saveRadioAll, true));
    assertEquals(6 * 417, a.length());
    assertFalse(new File(a.getPath() + ".~~~").exists());
    start(write("big.mp3", mp3Frames(1000)));
    // The target is a pipe, so the save waits for this test to read, and is running when Cancel is pressed.
    File pipe = new File(folder.getRoot(), "big.mp3.mp3");
    new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
    menu(3);
    dialog().findViewById(R.id.saveCheckOverwrite).performClick();
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The first read shows the save has begun; after Cancel, the pipe is drained so the writer is
    // not left blocked.
    long read = 0;
    try(java.io.FileInputStream in = new java.io.FileInputStream(pipe)) {
      read = in.read(new byte[1000]);
      dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
      for(int n; (n = in.read(new byte[65536])) > 0; ) read += n;
    }
    // Polls up to 2 s for the cancelled save to remove its target. Fewer bytes than all 1000
    // frames must have arrived.
    for(int i = 0; i < 100 && pipe.exists(); i++) Thread.sleep(20);
    assertFalse(pipe.exists());
    assertTrue(read < 1000 * 417);
  }
}
