/*
 * Resumes the MusicPlayCService player when it exists and is paused; otherwise it does nothing.
 */
package com.melnovan.chumenla.cutil;

import android.content.Context;

import com.melnovan.chumenla.cservice.MusicPlayCService;

/**
 * 音乐播放工具
 */
public class MediaUtils {

	/** 让暂停中的音乐继续播放 */
	public static void resumePlayback(Context context) {
		MusicPlayCService service = MusicPlayCService.getInstance();
		if (service != null && service.mediaPlayer != null && !service.mediaPlayer.isPlaying()) {
			service.mediaPlayer.start();
		}
	}
}
