package com.melnovan.chumenla.data;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.melnovan.chumenla.capplication.AppPaths;
import com.melnovan.chumenla.cbean.EmojiTypeCInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

// The user's sticker packages, in the order shown (most recently used first), kept as JSON
// beside the app's other files on external storage, with each sticker's picture under emoji/.
public class EmojiTypeStore {

	private static File file() {
		return new File(AppPaths.APP_DIR, "emojitypes.json");
	}

	/** The stored picture of a package's sticker. */
	public static File stickerFile(String packId, String name) {
		return new File(AppPaths.APP_DIR, "emoji/" + packId + "/" + name);
	}

	public static List<EmojiTypeCInfo> loadEmojiTypes() {
		if (file().exists()) {
			try {
				List<EmojiTypeCInfo> list = JSON.parseArray(new String(Files.readAllBytes(file().toPath()), "UTF-8"), EmojiTypeCInfo.class);
				if (list != null)
					return list;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new ArrayList<EmojiTypeCInfo>();
	}

	public static String serialize(List<EmojiTypeCInfo> list) {
		return JSON.toJSONString(list);
	}

	public static void save(Context context, String serialized) {
		File f = file();
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(serialized.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
