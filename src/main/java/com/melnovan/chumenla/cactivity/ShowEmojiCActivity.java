/*
 * Lists sticker packages and downloads one when it is tapped. ListTask fetches the offer, and
 * show() rebuilds the rows: first the stored list of the user's own packages, then offered ones
 * not already stored. packs and the adapter's labels are filled together, so a row's position is
 * the index of its package. DetailTask downloads a package's pictures in the background. It then
 * moves that package to the front of the stored list, saves it, redraws, and asks an open chat to
 * select page 1.
 */
package com.melnovan.chumenla.cactivity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cbean.EmojiCInfo;
import com.melnovan.chumenla.cbean.EmojiTypeCInfo;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.data.EmojiTypeStore;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

// The sticker packages on offer. My packages come first, in the stored order; a tap fetches the
// package and puts it first among mine.
public class ShowEmojiCActivity extends BaseCActivity {
	/**
	 * Parallel to the adapter's rows: entry i is the package shown in row i, which the click
	 * handler relies on.
	 */
	private final List<EmojiTypeCInfo> packs = new ArrayList<EmojiTypeCInfo>();
	/**
	 * Replaced by the list from each successful ListTask, and empty until the first one returns.
	 */
	private List<EmojiTypeCInfo> offered = new ArrayList<EmojiTypeCInfo>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_show_emoji);
		((TextView) findViewById(R.id.toolbar_title)).setText(R.string.emoji_shop);
		View back = findViewById(R.id.toolbar_iv_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.lv_emoji);
		adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				new DetailTask().execute(packs.get(position).getPackID());
			}
		});
		new ListTask().execute();
	}

	private void show() {
		// The store is read again on each call, so the "mine" rows reflect what DetailTask last
		// saved.
		List<EmojiTypeCInfo> mine = EmojiTypeStore.loadEmojiTypes();
		packs.clear();
		adapter.clear();
		for (EmojiTypeCInfo pack : mine)
			add(pack, true);
		// Packages already stored are skipped here so none is listed twice. For example, stored
		// {3} and offered {2, 3} give the rows 3 (mine), then 2.
		for (EmojiTypeCInfo pack : offered)
			if (indexOf(mine, pack.getPackID()) < 0)
				add(pack, false);
	}

	private void add(EmojiTypeCInfo pack, boolean mine) {
		packs.add(pack);
		adapter.add(getString(mine ? R.string.emoji_pack_mine : R.string.emoji_pack, pack.getPackID()));
	}

	/**
	 * Linear search by pack id that returns the first match or -1.
	 */
	private static int indexOf(List<EmojiTypeCInfo> list, int packId) {
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).getPackID() == packId)
				return i;
		return -1;
	}

	private void showError(CxrRequestInfo<EmojiTypeCInfo> result) {
		if (result.resultCode == -999)
			CommonUtils.showToast(mContext, R.string.connct_error);
		else
			CommonUtils.showToast(mContext, result.resultDes);
	}

	private class ListTask extends AsyncTask<Void, Void, CxrRequestInfo<EmojiTypeCInfo>> {
		@Override
		protected CxrRequestInfo<EmojiTypeCInfo> doInBackground(Void... params) {
			return ServerApi.getEmojiList(mUserId);
		}

		@Override
		protected void onPostExecute(CxrRequestInfo<EmojiTypeCInfo> result) {
			// A result that arrives after the screen has started finishing is dropped without
			// touching the views.
			if (isFinishing())
				return;
			if (result.resultCode > 0) {
				offered = result.getListInfo();
				show();
			} else {
				showError(result);
			}
		}
	}

	private class DetailTask extends AsyncTask<Integer, Void, CxrRequestInfo<EmojiTypeCInfo>> {
		@Override
		protected CxrRequestInfo<EmojiTypeCInfo> doInBackground(Integer... params) {
			CxrRequestInfo<EmojiTypeCInfo> result = ServerApi.getEmojiDetail(mUserId, params[0]);
			// The stickers' pictures are kept on the device, where the chat's panel and rows read them.
			if (result.resultCode > 0)
				for (EmojiCInfo emoji : result.getInfo().getEmojis()) {
					// Each picture goes to the file the store names for the pack id and sticker
					// name, and its folders are made first.
					File file = EmojiTypeStore.stickerFile("" + params[0], emoji.getName());
					file.getParentFile().mkdirs();
					try (InputStream in = new URL(emoji.getPic()).openStream()) {
						// A picture that fails to download is logged and skipped, and the loop
						// goes on with the rest. REPLACE_EXISTING overwrites a file from an
						// earlier download.
						Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			return result;
		}

		@Override
		protected void onPostExecute(CxrRequestInfo<EmojiTypeCInfo> result) {
			if (isFinishing())
				return;
			if (result.resultCode > 0) {
				List<EmojiTypeCInfo> mine = EmojiTypeStore.loadEmojiTypes();
				// Removing the older entry first keeps one entry per pack id. With stored {5, 7}
				// and a tap on 7, the saved order becomes {7, 5}.
				int old = indexOf(mine, result.getInfo().getPackID());
				if (old >= 0)
					mine.remove(old);
				mine.add(0, result.getInfo());
				EmojiTypeStore.save(mContext, EmojiTypeStore.serialize(mine));
				show();
				// An open chat shows the package, now first after the smileys, in its panel.
				if (ChatCActivity.instance != null)
					ChatCActivity.instance.selectEmoticonPage(1);
			} else {
				showError(result);
			}
		}
	}
}
