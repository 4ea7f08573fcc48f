/*
 * Drives playback through the editor's buttons and checks what reaches the recorded decoder. Each
 * test opens a file with start, installs a decoder for one mime type with recordDecoder, presses a
 * play button and waits with thenPlayed. The assertions show that frame i of the generated MP3
 * carries gain 100 + i, so the gains of the fed buffers reveal which frames played and in what
 * order.
 */
package com.obtedex.mp3dc;

import static org.junit.Assert.*;

import android.media.MediaFormat;
import android.view.MotionEvent;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

public class PlayTest extends EditorTestBase {
  /**
   * Touch down at x 100, y 0 and lift 50 pixels lower; in these tests such a tap during playback
   * ends it.
   */
  void tap() {
    touch(MotionEvent.ACTION_DOWN, 100, 0);
    touch(MotionEvent.ACTION_UP, 100, 50);
  }

  @Test
  public void playStopFeedsTheFramesInOrderTintsTheButtonAndATapStops() throws Exception {
    start(write("a.mp3", mp3Frames(40)));
    recordDecoder("audio/mpeg");
    click(R.id.buttonPlayStop);
    thenPlayed();
    // All 40 frames are fed once, the cursor ends past the last frame, and the seek bar stands at
    // its maximum of 1000.
    assertEquals(40, fed.size());
    assertTrue(fedGains().startsWith("100 101 102 103"));
    assertTrue(fedGains().endsWith("137 138 139"));
    assertEquals(40, activity.playPosition);
    assertEquals(1000, activity.seekBar.getProgress());
    // A null filter marks the idle button; while playing, the assertions expect a filter to be
    // set.
    assertNull(activity.playStopButton.getColorFilter());
    fed.clear();
    // With pauseAt set, whilePaused returns while playback still runs, and gate.release lets it go
    // on.
    pauseAt = 20;
    longClick(R.id.buttonJumpSelBeg);
    tap();
    whilePaused();
    assertTrue(activity.playing);
    assertNotNull(activity.playStopButton.getColorFilter());
    int heard = activity.playedPosition;
    // Frames are fed ahead of what is heard, so playedPosition lags behind playPosition.
    assertTrue(heard < activity.playPosition);
    // The selection begin is taken from the heard position. After the tap stops playback, the
    // cursor falls back to playedPosition, which lies within the first 20 frames.
    click(R.id.buttonSetSelBegin);
    tap();
    gate.release();
    thenPlayed();
    assertFalse(activity.playing);
    assertNull(activity.playStopButton.getColorFilter());
    assertEquals(activity.playedPosition, activity.playPosition);
    assertTrue(activity.playPosition > 0 && activity.playPosition < 20);
    click(R.id.buttonJumpSelBeg);
    assertEquals(heard, activity.playPosition);
    fed.clear();
    // The same check, this time for the selection end set during play.
    click(R.id.buttonPlayStop);
    whilePaused();
    heard = activity.playedPosition;
    click(R.id.buttonSetSelEnd);
    tap();
    gate.release();
    thenPlayed();
    click(R.id.buttonJumpSelEnd);
    assertEquals(heard, activity.playPosition);
  }

  @Test
  public void playCutStartsAboutThreeSecondsBeforeTheSelectionSkipsItAndStopsAfter() throws Exception {
    // The selection is frames 200..210. Play starts 114 frames (about three seconds) earlier, at
    // frame 86, and ends 114 frames after it, at 210 + 114 = 324.
    start(write("a.mp3", mp3Frames(400)));
    recordDecoder("audio/mpeg");
    select(200, 210);
    click(R.id.buttonPlayCut);
    assertEquals(324, activity.playEndPosition);
    thenPlayed();
    // Gains are masked to a byte because 100 + 199 exceeds 255. Buffer 113 holds frame 199 and
    // buffer 114 holds frame 210, so frames 200..209 are skipped.
    assertEquals((100 + 86) & 0xFF, gainAt(fed.get(0), 0));
    assertEquals((100 + 199) & 0xFF, gainAt(fed.get(113), 0));
    assertEquals((100 + 210) & 0xFF, gainAt(fed.get(114), 0));
    // 114 + 114 = 228 buffers are expected, with some slack above.
    assertTrue(fed.size() > 228 && fed.size() < 260);
    // After playing, the cursor rests at the selection end and playEndPosition is cleared.
    assertEquals(210, activity.playPosition);
    assertEquals(0, activity.playEndPosition);
  }

  @Test
  public void playLoopWrapsAtTheSelectionUntilStopped() throws Exception {
    start(write("a.mp3", mp3Frames(40)));
    recordDecoder("audio/mpeg");
    pauseAt = 12;
    select(10, 15);
    click(R.id.buttonPlayLoop);
    whilePaused();
    // The end 15 is exclusive, so the loop plays 110..114; the 12 buffers fed up to pauseAt show
    // it wrapping twice.
    assertEquals("110 111 112 113 114 110 111 112 113 114 110 111", fedGains());
    // A second press of the loop button ends the loop.
    click(R.id.buttonPlayLoop);
    gate.release();
    thenPlayed();
    assertFalse(activity.playing);
  }

  @Test
  public void aacAndMp2PlayThroughTheirDecoders() throws Exception {
    start(write("a.aac", concat(aacFrame(), aacFrame(), aacFrame())));
    recordDecoder("audio/mp4a-latm");
    click(R.id.buttonPlayStop);
    thenPlayed();
    assertEquals(3, fed.size());
    File mp2 = write("b.mp2", concat(mp2Frame(), mp2Frame()));
    // The host's MediaExtractor knows no file: it is given the track's mime type here.
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(mp2.getPath()), MediaFormat.createAudioFormat("audio/mpeg-L2", 44100, 2), new byte[0]);
    recordDecoder("audio/mpeg-L2");
    // Cleared so that only the MP2 buffers are counted.
    fed.clear();
    start(mp2);
    click(R.id.buttonPlayStop);
    thenPlayed();
    assertEquals(2, fed.size());
  }

  @Test
  public void nothingPlaysWithoutAFileOrPlayCutWithoutASelection() throws Exception {
    // With no file, neither play button starts playbackThread; with a file but no selection, play
    // cut does not either.
    start(new android.content.Intent(android.content.Intent.ACTION_MAIN));
    click(R.id.buttonPlayStop);
    click(R.id.buttonPlayCut);
    assertNull(activity.playbackThread);
    start(write("a.mp3", mp3Frames(40)));
    click(R.id.buttonPlayCut);
    assertNull(activity.playbackThread);
  }
}
