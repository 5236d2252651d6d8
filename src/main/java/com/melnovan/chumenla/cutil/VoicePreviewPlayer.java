/*
 * Plays a freshly recorded clip with the same click-to-toggle behaviour. It adds a static call
 * listener that stops whichever clip is playing.
 */
package com.melnovan.chumenla.cutil;

import android.app.Activity;
import android.widget.ImageView;

/**
 * 录音试听：点击播放刚录好的语音，再点停止（与 VoicePlayClickListener 是同一种播放器）。来电时停止播放。
 */
public class VoicePreviewPlayer extends VoicePlayClickListener {

	public interface CallListener {
		void onCallStarted();
	}

	public static boolean canPausePlay = true;
	/**
	 * Stops the shared current player, so it also stops clips started from ordinary voice bubbles.
	 */
	public static CallListener pauseListener = new CallListener() {
		@Override
		public void onCallStarted() {
			if (isPlaying && currentPlayer != null) {
				currentPlayer.stopPlay();
			}
		}
	};

	public VoicePreviewPlayer(String path, ImageView icon, Activity activity) {
		super(path, icon, null, 0, activity);
	}
}
