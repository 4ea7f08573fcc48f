package com.obtedex.mp3dc;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Process;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Playback thread - gets frames from engine and sends them to Android decoder plus audio output
 */
class DecodeRunnable implements Runnable {

    /**
     * Shared with the UI thread; the playback fields below are read and written from both threads.
     */
    final MdcActivity activity;

    // activity gets passed as parameter in order to allow access to outer class variables and methods
    DecodeRunnable(MdcActivity act) {
        this.activity = act;
    }

    /**
     * Plays only while playPosition is below sampleCount, otherwise returns at once. The loop ends
     * when stopRequested is set, here or by another thread.
     */
    public  void run() {
        if (activity.playPosition < activity.sampleCount) {
            // Audio priority keeps the decode-and-write loop ahead of the AudioTrack.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            MediaCodec codec = null;
            AudioTrack track = null;
            int outBufferSize;
            int channelConfig;

            // get stream properties from engine
            int inSampleRate = MdcActivity.mdcGetValue(1);
            int channels = MdcActivity.mdcGetValue(2);
            // 1 takes the AAC path, 2 reads the mime type from the file, and anything else stays
            // "audio/mpeg".
            final int mediaType = MdcActivity.mdcGetValue(3);
            String mediaTypeName = "audio/mpeg";

            // increase sample rate if required
            if (mediaType == 1) {
                mediaTypeName = "audio/mp4a-latm";
                // Doubles only below 32000, e.g. 22050 becomes 44100. The codec format and the
                // AudioTrack both use the doubled rate.
                if (inSampleRate < 32000 && SettingsStore.aacHeDouble) {
                    inSampleRate *= 2;
                }
                // Forces stereo whatever channel count the engine reported.
                if (SettingsStore.aacHeStereo) {
                    channels = 2;
                }
            }
            // read the mime type from the file's first track
            if (mediaType == 2) {
                // Only track 0 is read. On IOException the mime type stays "audio/mpeg".
                MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(MdcActivity.currentPath.toString());
                    MediaFormat format = extractor.getTrackFormat(0);
                    mediaTypeName = format.getString(MediaFormat.KEY_MIME);
                } catch (IOException ignored) {
                } finally {
                    extractor.release();
                }
            }
            // init MediaCodec, AudioTrack
            final MediaFormat mediaFormat = MediaFormat.createAudioFormat(mediaTypeName, inSampleRate, channels);
            if (mediaType == 1) {
                mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                mediaFormat.setInteger(MediaFormat.KEY_IS_ADTS, 1);
                // Packs two bytes of codec-specific data: object type (top two bits + 1), a
                // four-bit index from bits 5..2, then three channel bits. Example: aac_freq 0x50,
                // aac_chan 0x80 gives sfi 4, high 0x12, low 0x10.
                final byte aac_freq = (byte) MdcActivity.mdcGetValue(5);
                final byte aac_chan = (byte) MdcActivity.mdcGetValue(6);
                int sfi = (aac_freq & 0x3C) >> 2;
                ByteBuffer csd = ByteBuffer.allocate(2);
                int high = (((((aac_freq & 0xC0) >> 6) + 1) << 3) | (sfi >> 1));
                csd.put(0, (byte) high);
                int low = (((aac_freq & 1) << 2) | ((aac_chan & 0xC0) >> 6)) << 3;
                csd.put(1, (byte) (low | ((sfi << 7) & 0x80)));
                mediaFormat.setByteBuffer("csd-0",csd);
            }

            // Size must match the 10000 limit passed to mdcGetData below.
            byte[] frameBytes = new byte[10000];
            ByteBuffer[] codecInputBuffers, codecOutputBuffers;
            try {
                codec = MediaCodec.createDecoderByType(mediaTypeName);
                if (codec == null) return;
                codec.configure(mediaFormat, null, null, 0);
                codec.start();

                codecInputBuffers = codec.getInputBuffers();
                codecOutputBuffers = codec.getOutputBuffers();

                // Any channel count other than 1 is played as stereo.
                if (channels == 1) {
                    channelConfig = AudioFormat.CHANNEL_OUT_MONO;
                } else {
                    channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
                }
            } catch (Exception e) {
                // Nothing else has been set up yet, so only the codec is released.
                if (codec != null) codec.release();
                return;
            }

            // output buffer size
            outBufferSize = AudioTrack.getMinBufferSize(inSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            try {
                track = new AudioTrack(AudioManager.STREAM_MUSIC, inSampleRate, channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT, outBufferSize, AudioTrack.MODE_STREAM);
                track.play();
            } catch (Exception e) {
                if (track != null) track.release();
                codec.release();
                return;
            }

            // add one spot in buffer for every "syncAdjust"
            for (int i = 0; i < SettingsStore.syncAdjust; i++) activity.delayLine[i] = activity.playPosition;
            final int seekStep = MdcActivity.mdcGetValue(0) / 8;    // maximum distance between decoded and played position for a UI refresh
            // update UI for playback start
            activity.runOnUiThread(new PlayButtonTintRunnable(this));
            // stopRequested is cleared before the loop. Setting it true from elsewhere, as a tap
            // does, stops playback.
            activity.playing = true;
            activity.stopRequested = false;
            MdcActivity.mdcAction(1, activity.playPosition);

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // One decoded output chunk must fit in these 65536 bytes.
            byte[] outData = new byte[65536];
            // Kept so that playing a selection can return to where it started.
            final int oldPlayPosition = activity.playPosition;
            // Starting at 5 means the first output already refreshes the UI.
            int refreshCounter = 5;

            // loop until playing complete or stopped
            while (!activity.stopRequested) {
                int outputBufferId, inputBufferId;
                try {
                    // wait until next input buffer available
                    inputBufferId = codec.dequeueInputBuffer(1000);
                    // The 1000-microsecond timeout lets the loop recheck stopRequested while no
                    // input buffer is free; output is still drained then, so the codec can free one.
                    if (inputBufferId >= 0) {
                        int bytesRead = activity.mdcGetData(frameBytes, 1, 10000);
                        // Read after fetching the frame, so it reflects the engine's position after
                        // this frame.
                        activity.playPosition = MdcActivity.mdcGetValue(4);
                        ByteBuffer buffer = codecInputBuffers[inputBufferId];
                        buffer.clear();
                        if (bytesRead <= 0) bytesRead = 1024;   // feed dummy data when no frame was read
                        buffer.put(frameBytes, 0, bytesRead);
                        // Input is never flagged end-of-stream here, so the position checks below
                        // also end the loop.
                        codec.queueInputBuffer(inputBufferId, 0, bytesRead, 0, 0);
                    }

                    // Reset so a stale end-of-stream flag is not seen when no output buffer is
                    // returned.
                    info.size = 0;
                    info.flags = 0;
                    outputBufferId = codec.dequeueOutputBuffer(info, 1000);
                } catch (Exception e) {
                    break;
                }

                // Delay line: playedPosition is the position from syncAdjust frames fed ago,
                // approximating what the track is playing now.
                if (inputBufferId >= 0) {
                    activity.playedPosition = activity.delayLine[0];
                    for (int i = 0; i < SettingsStore.syncAdjust - 1; i++) activity.delayLine[i] = activity.delayLine[i + 1];
                    activity.delayLine[SettingsStore.syncAdjust - 1] = activity.playPosition;
                }

                // Stop on EOS
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) activity.stopRequested = true;
                // Stop after generating all requested samples
                if (activity.playedPosition >= activity.sampleCount) activity.stopRequested = true;
                // Stop if end of selection reached
                if (activity.playEndPosition > 0 && activity.playedPosition > activity.playEndPosition) activity.stopRequested = true;

                // The id is negative here, so the continue below follows the refresh.
                if (outputBufferId == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) codecOutputBuffers = codec.getOutputBuffers();

                if (outputBufferId < 0) continue;
                ByteBuffer outputBuffer = codecOutputBuffers[outputBufferId];
                // Copied out before the buffer is handed back to the codec.
                outputBuffer.get(outData, 0, info.size);
                outputBuffer.clear();
                try {
                    codec.releaseOutputBuffer(outputBufferId, false);
                } catch (Exception ignored) {
                }

                // write PCM data to AudioTrack
                if (info.size > 0 && track != null) try {
                    track.write(outData, 0, info.size);
                } catch (Exception ignored) {
                }

                // update UI/waveform
                refreshCounter++;
                // Refreshes every fifth output or after a chunk over 8000 bytes; skipped while
                // seeking or dragging.
                if ((refreshCounter >= 5 || info.size > 8000) && !activity.seeking && !activity.dragging) {
                    refreshCounter = 0;
                    // Rendering is skipped while played and decoded positions are a seekStep or
                    // more apart, e.g. right after a seek.
                    if (Math.abs(activity.playPosition - activity.playedPosition) < seekStep) {
                        if (activity.graphBitmap != null)
                            activity.mdcRenderGraph(activity.graphBitmap, activity.playedPosition);
                        activity.runOnUiThread(new PlaybackProgressRunnable(this));
                    }
                }
            }
            // The codec stops before the track, and the engine is told afterwards.
            try {
                codec.stop();
                codec.release();
            } catch (Exception ignored) {
            }
            if (track != null) try {
                track.stop();
                track.release();
            } catch (Exception ignored) {
            }
            MdcActivity.mdcAction(2, 0);
            activity.playing = false;
            if (activity.playEndPosition > 0) {
                activity.playedPosition = oldPlayPosition;
            }// back to old position after playing selection
            // The final position comes from the engine, not from playedPosition directly.
            activity.playPosition = MdcActivity.mdcAction(0, activity.playedPosition);
            activity.runOnUiThread(new PlaybackEndRunnable(this));
            // Cleared only after the restore above has used it.
            activity.playEndPosition = 0;
            activity.runOnUiThread(new ClearColorFilterRunnable(this));
        }
    }
}
