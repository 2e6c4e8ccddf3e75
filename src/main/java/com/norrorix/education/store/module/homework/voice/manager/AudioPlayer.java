/*
 * Plays one audio file at a time through a single static MediaPlayer shared by all callers. play
 * creates the player on first use, or resets the existing one so it can take a new source, then
 * prepares synchronously and starts. release frees it, so the next play builds a fresh instance.
 */
package com.norrorix.education.store.module.homework.voice.manager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class AudioPlayer {
    private static MediaPlayer mediaPlayer;

    public static void play(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Resetting returns the player to idle so the next play can set a new source;
                    // returning false lets MediaPlayer go on to call the completion listener.
                    mediaPlayer.reset();
                    return false;
                }
            });
        }
        else
        {
            // A player that already held a source must be reset before setDataSource will accept
            // another.
            mediaPlayer.reset();
        }

        try{
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.setDataSource(filePath);
            // prepare blocks the calling thread until the file is ready to play.
            mediaPlayer.prepare();
            mediaPlayer.start();
        }catch (IllegalArgumentException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (SecurityException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IllegalStateException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
