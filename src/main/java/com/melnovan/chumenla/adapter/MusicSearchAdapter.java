/*
 * Rows of music search results showing song, singer and formatted duration. Each row has a play
 * button wired to a MusicPlayClickListener for that row's song.
 */
package com.melnovan.chumenla.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.adapter.base.BaseListAdapter;
import com.melnovan.chumenla.adapter.base.ViewHolder;
import com.melnovan.chumenla.cbean.MusicCInfo;
import com.melnovan.chumenla.cutil.CommonUtils;

import java.util.List;

/**
 * 音乐搜索结果，每行带试听按钮
 */
public class MusicSearchAdapter extends BaseListAdapter<MusicCInfo> {

	public MusicSearchAdapter(Context context, List<MusicCInfo> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_c_music, null);
		}
		MusicCInfo music = (MusicCInfo) getItem(position);
		TextView tvSong = ViewHolder.get(convertView, R.id.tv_song);
		TextView tvSinger = ViewHolder.get(convertView, R.id.tv_singer);
		TextView tvTime = ViewHolder.get(convertView, R.id.tv_song_time);
		tvSong.setText(music.getSongName());
		tvSinger.setText(music.getArtistName());
		tvTime.setText(CommonUtils.formatDuration(music.getSongTime()));
		// The listener is replaced on every bind, so a recycled row always plays its current song.
		// The cast needs the adapter to be built with an Activity context, since the listener
		// starts the service from it.
		ViewHolder.get(convertView, R.id.iv_play).setOnClickListener(
				new MusicPlayClickListener((Activity) context, music));
		return convertView;
	}
}
