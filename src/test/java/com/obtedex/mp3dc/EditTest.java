/*
 * Drives MdcActivity through Robolectric to check editing: cut, crop, copy and paste, fades,
 * appends, undo, and the dialogs for errors and unsaved edits. Each test writes a file of MP3
 * frames whose first global gain is 100 plus the frame index, opens it with start, selects frames
 * with select, then presses buttons or edit-menu items. It asserts on sampleCount, playPosition,
 * the info text or the latest dialog's message. Where the audio matters, recordDecoder installs a
 * fake decoder that keeps every frame it gets, so fedGains after playFromStart shows which frames
 * reached playback and with what gain.
 */
package com.obtedex.mp3dc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EditTest extends EditorTestBase {
  /** Plays the whole edit from its start; the decoder keeps the frames. */
  void playFromStart() throws InterruptedException {
    // The long click moves playPosition to 0 first, so playback covers the whole edit; thenPlayed
    // waits up to five seconds for the worker.
    longClick(R.id.buttonJumpSelBeg);
    click(R.id.buttonPlayStop);
    thenPlayed();
  }

  @Test
  public void cutCropAndUndoEachEdit() throws Exception {
    // Times follow from 1152 samples per frame at 44100 Hz, about 26.12 ms per frame: 5 frames
    // show as 0:00.13 and 15 frames as 0:00.39.
    start(write("a.mp3", mp3Frames(40)));
    select(10, 20);
    click(R.id.buttonCut);
    assertEquals(30, activity.sampleCount);
    assertEquals(10, activity.playPosition);
    // Value 7 is 0 before any edit, 1 after this cut, and 0 again once every edit is undone.
    assertEquals(1, MdcActivity.mdcGetValue(7));
    select(5, 15);
    click(R.id.buttonEdit);
    assertEquals(10, activity.sampleCount);
    assertEquals("0:00.00", text(R.id.textViewInfo2));
    click(R.id.buttonUndo);
    assertEquals(30, activity.sampleCount);
    assertEquals("0:00.39  [0:00.13 - 0:00.39]", text(R.id.textViewInfo2));
    // The first undo restored the cut file; of these two, one restores the original 40 frames, and
    // an undo with nothing left to undo keeps 40.
    click(R.id.buttonUndo);
    click(R.id.buttonUndo);
    assertEquals(40, activity.sampleCount);
    assertEquals(0, MdcActivity.mdcGetValue(7));
    recordDecoder("audio/mpeg");
    select(9, 12);
    click(R.id.buttonCut);
    click(R.id.buttonJumpSelBeg);
    playFromStart();
    // The cut of frames 9 to 12 removes gains 109, 110 and 111, so 108 is followed directly by
    // 112.
    assertTrue(fedGains().startsWith("100 101 102 103 104 105 106 107 108 112 113"));
  }

  @Test
  public void copyAndPasteByLongPressAndEditMenu() throws Exception {
    start(write("a.mp3", mp3Frames(40)));
    select(10, 20);
    longClick(R.id.buttonCut);
    assertEquals(activity.getString(R.string.msgCopyCopied), ShadowToast.getTextOfLatestToast());
    longClick(R.id.buttonJumpSelBeg);
    longClick(R.id.buttonEdit);
    // Pasting the 10 copied frames at position 0 gives 50 frames and selects them: 10 frames end
    // at 0:00.26.
    assertEquals(50, activity.sampleCount);
    assertEquals("0:00.00  [0:00.00 - 0:00.26]", text(R.id.textViewInfo2));
    editMenu(10);
    assertEquals("0:00.00", text(R.id.textViewInfo2));
    select(0, 5);
    editMenu(12);
    longClick(R.id.buttonJumpSelEnd);
    editMenu(13);
    // Item 13 adds the 5 selected frames at the end: 50 + 5 = 55.
    assertEquals(55, activity.sampleCount);
    editMenu(14);
    assertEquals("0:01.30  [0:01.30 - 0:01.43]", text(R.id.textViewInfo2));
  }

  @Test
  public void fadeLowersTheGainsOfTheFramesTheFeedGivesAndUndoTakesItBack() throws Exception {
    start(write("a.mp3", mp3Frames(40)));
    recordDecoder("audio/mpeg");
    select(0, 10);
    editMenu(11);
    select(30, 40);
    editMenu(11);
    playFromStart();
    String[] gains = fedGains().split(" ");
    // The fade-in lowers frame 0 from 100 to 68, by 32, and the cut shrinks by about 3 per frame
    // until frame 10 keeps its 110.
    assertEquals("[68, 72, 76, 81, 85, 89, 93, 97, 102, 106, 110]", Arrays.toString(Arrays.copyOf(gains, 11)));
    // The fade-out mirrors it: frame 29 keeps 129, frame 30 drops from 130 to 127, and frame 39
    // drops from 139 to 107.
    assertEquals("[129, 127, 125, 122, 120, 118, 116, 114, 111, 109, 107]", Arrays.toString(Arrays.copyOfRange(gains, 29, 40)));
    click(R.id.buttonUndo);
    click(R.id.buttonUndo);
    // Clearing fed makes the second playback's gains the only ones read.
    fed.clear();
    playFromStart();
    assertTrue(fedGains().startsWith("100 101 102"));
  }

  @Test
  public void fadeFindsTheGainOfMonoMpeg2FramesBehindTheirCrc() throws Exception {
    byte[][] frames = new byte[24][];
    for(int i = 0; i < 24; i++) {
      frames[i] = Arrays.copyOf(new byte[] {(byte)0xFF, (byte)0xF2, (byte)0x80, (byte)0xC0}, 208);
      // Bit 78 is 32 header bits, 16 CRC bits, 8 bits of main_data_begin, 1 private bit for mono,
      // 12 bits of part2_3_length and 9 bits of big_values.
      frames[i][9] = (byte)(150 >> 6); frames[i][10] = (byte)(150 << 2); // gain 150 at bit 78
    }
    start(write("a.mp3", concat(frames)));
    assertTrue(text(R.id.textViewInfo1).startsWith("MP3  22050 Hz  64 kbps  mono"));
    recordDecoder("audio/mpeg");
    select(0, 4);
    editMenu(11);
    playFromStart();
    StringBuilder gains = new StringBuilder();
    for(int i = 0; i < 5; i++) gains.append(((fed.get(i)[9] & 3) << 6 | (fed.get(i)[10] & 0xFF) >> 2)).append(' ');
    // The four faded frames rise by 8 from 150 − 32 = 118; frame 4 keeps 150.
    assertEquals("118 126 134 142 150 ", gains.toString());
  }

  @Test
  public void appendFromTheMenuAndFromAnIntentWithTheirErrors() throws Exception {
    start(write("a.mp3", mp3Frames(40)));
    byte[] other = Arrays.copyOf(mp3Frame(0), 384);
    // Byte 2 becomes 0x94, which sets 48000 Hz where the opened file has 44100 Hz; 384 bytes is
    // the frame length at that rate.
    other[2] = (byte)0x94;
    write("b.mp3", concat(other, other, other));
    write("c.aac", concat(aacFrame(), aacFrame()));
    write("d.mp3", new byte[900]);
    menu(2);
    choose(R.id.openListView, "b.mp3");
    assertEquals(activity.getString(R.string.msgAppendParams), message());
    menu(2);
    choose(R.id.openListView, "c.aac");
    assertEquals("MP3 / AAC", message());
    menu(2);
    choose(R.id.openListView, "d.mp3");
    assertEquals(activity.getString(R.string.msgAppendNoSync), message());
    // None of the three failed appends changed the 40 frames.
    assertEquals(40, activity.sampleCount);
    File e = write("e.mp3", mp3Frames(5));
    activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(e)));
    assertEquals("e.mp3", message());
    dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertEquals(45, activity.sampleCount);
    // The negative button appends: 45 frames, with the position at 40, the start of the appended
    // part.
    assertEquals(40, activity.playPosition);
    activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(e)));
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(activity.getString(R.string.msgUnsaved), message());
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    // The positive button opens the file instead and, after the unsaved-edits warning is accepted,
    // replaces the edit with its 5 frames.
    assertEquals(5, activity.sampleCount);
    assertEquals("e.mp3", text(R.id.textViewFile));
  }

  @Test
  public void copyPasteAndUndoErrors() throws Exception {
    File a = write("a.mp3", mp3Frames(40));
    write("c.aac", concat(aacFrame(), aacFrame()));
    start(a);
    click(R.id.buttonUndo);
    assertEquals(40, activity.sampleCount);
    longClick(R.id.buttonCut);
    assertEquals(activity.getString(R.string.msgCopyNoSel), message());
    longClick(R.id.buttonEdit);
    assertEquals(activity.getString(R.string.msgPasteNothing), message());
    select(0, 5);
    longClick(R.id.buttonCut);
    a.delete();
    longClick(R.id.buttonEdit);
    // The copied part is read from its file at paste time: deleting a.mp3 after copying makes the
    // paste fail and keeps the 40 frames.
    assertEquals(activity.getString(R.string.msgPasteNoFile), message());
    assertEquals(40, activity.sampleCount);
    write("b.mp3", mp3Frames(40));
    openFromMenu("c.aac");
    select(0, 1);
    longClick(R.id.buttonCut);
    openFromMenu("b.mp3");
    longClick(R.id.buttonEdit);
    // A part copied from the AAC file cannot be pasted into an MP3 file.
    assertEquals(activity.getString(R.string.msgPasteFailed), message());
  }

  @Test
  public void backWithUnsavedEditsAsksFirst() throws Exception {
    start(write("a.mp3", mp3Frames(40)));
    select(0, 5);
    click(R.id.buttonCut);
    activity.onBackPressed();
    assertEquals(activity.getString(R.string.msgUnsaved), message());
    dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    // The negative answer to the unsaved-edits question keeps the activity open; the positive one
    // finishes it.
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertTrue(activity.isFinishing());
  }
}
