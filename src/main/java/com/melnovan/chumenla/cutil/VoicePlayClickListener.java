/*
 * Plays a voice clip when a bubble is clicked, one clip at a time across all bubbles, shared
 * through the static isPlaying and currentPlayer. A click first stops whatever is playing. It then
 * starts this clip unless this clip was the one playing, so a second click acts as stop. The icon
 * stays selected while the clip plays.
 */
package com.melnovan.chumenla.cutil;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Click listener of a voice bubble: plays the clip (file path or URL), a second click or another
 * bubble stops it. isPlaying and currentPlayer tell which bubble plays.
 */
public class VoicePlayClickListener implements View.OnClickListener {

	public static boolean isPlaying;
	public static VoicePlayClickListener currentPlayer;

	private String path;
	private ImageView icon;
	private MediaPlayer mediaPlayer;

	public VoicePlayClickListener(String path, ImageView icon, TextView lengthText, int seconds, Activity activity) {
		this.path = path;
		this.icon = icon;
	}

	@Override
	public void onClick(View v) {
		// Read before stopping, because stopPlay clears isPlaying and currentPlayer.
		boolean wasMine = isPlaying && currentPlayer == this;
		if (isPlaying && currentPlayer != null) {
			currentPlayer.stopPlay();
		}
		if (!wasMine) {
			startPlay();
		}
	}

	private void startPlay() {
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlay();
				}
			});
			// Prepares asynchronously: playback starts in onPrepared, and completion stops and
			// releases the player.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// If setting up the source fails, the player is released and the shared state and icon
			// are left as they were.
			mediaPlayer.release();
			mediaPlayer = null;
			return;
		}
		isPlaying = true;
		currentPlayer = this;
		icon.setSelected(true);
	}

	public void stopPlay() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		icon.setSelected(false);
		// Only the current player clears the shared state, so stopping an older listener does not
		// mark a newer clip as stopped.
		if (currentPlayer == this) {
			isPlaying = false;
			currentPlayer = null;
		}
	}
}
