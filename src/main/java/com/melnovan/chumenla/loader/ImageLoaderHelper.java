package com.melnovan.chumenla.loader;

import android.content.Context;

/**
 * 图片加载：界面回到前台时恢复加载。Glide pauses and resumes each screen's requests with the
 * screen's lifecycle, so there is nothing left to restart.
 */
public class ImageLoaderHelper {

	private static ImageLoaderHelper instance;

	public static synchronized ImageLoaderHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoaderHelper();
		}
		return instance;
	}

	public void resume() {
	}
}
