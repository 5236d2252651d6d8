/*
 * Turns a tap into a start command for MusicPlayCService, carrying the song, a "ByUser" flag and a
 * "PlayStatus" code derived from the running service's state.
 */
package com.melnovan.chumenla.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melnovan.chumenla.cbean.MusicCInfo;
import com.melnovan.chumenla.cservice.MusicPlayCService;

/**
 * 点击播放音乐：交给 MusicPlayCService；同一首歌再点则暂停/继续
 */
public class MusicPlayClickListener implements View.OnClickListener {

	private Activity activity;
	private MusicCInfo music;

	public MusicPlayClickListener(Activity activity, MusicCInfo music) {
		this.activity = activity;
		this.music = music;
	}

	@Override
	public void onClick(View v) {
		MusicPlayCService service = MusicPlayCService.getInstance();
		// 1 when there is no service or player or a different song is loaded; 2 when this same
		// song is playing; 3 when it is loaded but not playing.
		int status = 1;
		if (service != null && service.mediaPlayer != null
				&& service.isSameSong(music.getSongUrl(), music.getSongID())) {
			status = service.mediaPlayer.isPlaying() ? 2 : 3;
		}
		Intent intent = new Intent(activity, MusicPlayCService.class);
		// Setting the package keeps the intent within this app.
		intent.setPackage(activity.getPackageName());
		intent.putExtra("PlayStatus", status);
		intent.putExtra("MusicCInfo", music);
		intent.putExtra("ByUser", true);
		activity.startService(intent);
	}
}
