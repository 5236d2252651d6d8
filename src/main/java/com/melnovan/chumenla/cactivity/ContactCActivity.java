/*
 * Shows the user's friends fetched from the server and opens a chat screen when a row is tapped.
 * onCreate sets up the toolbar and the list, starts the adapter with no data, then runs
 * LoadContactsTask. That task's result, delivered on the UI thread, replaces the adapter's data.
 * The row click reads from the same adapter, so rows only exist after a successful load.
 */
package com.melnovan.chumenla.cactivity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.adapter.ConversationAdapter;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cbean.UserCInfo;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.CommonUtils;

// My friends, from the server; a tap opens the chat with that friend.
public class ContactCActivity extends BaseCActivity {
	private ConversationAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_contact);
		((TextView) findViewById(R.id.toolbar_title)).setText(R.string.my_friends);
		View back = findViewById(R.id.toolbar_iv_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.lv_contact);
		// The adapter starts empty; LoadContactsTask supplies the rows.
		adapter = new ConversationAdapter(mContext, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The "userId" extra gets the username, which the load task has already replaced
				// with the numeric user id.
				UserCInfo user = (UserCInfo) adapter.getItem(position);
				Intent intent = new Intent(mContext, ChatCActivity.class);
				intent.putExtra("userId", user.getUsername());
				intent.putExtra("Face", user.getFace());
				intent.putExtra("NickName", user.getNick());
				startActivity(intent);
			}
		});
		new LoadContactsTask().execute();
	}

	private class LoadContactsTask extends AsyncTask<Void, Void, CxrRequestInfo<UserCInfo>> {
		@Override
		protected CxrRequestInfo<UserCInfo> doInBackground(Void... params) {
			// This runs off the UI thread. The second argument is passed as an empty string.
			return ServerApi.getUserContacts(mUserId, "");
		}

		@Override
		protected void onPostExecute(CxrRequestInfo<UserCInfo> result) {
			// The result can arrive after the screen has started closing; returning here keeps it
			// from filling a finishing activity's list.
			if (isFinishing())
				return;
			// A positive code means success. -999 is treated as a connection failure and shows a
			// fixed message. Any other code shows the server's own description.
			if (result.resultCode > 0) {
				// The chat user name is the numeric user id.
				for (UserCInfo user : result.getListInfo())
					user.setUsername(String.valueOf(user.getUserID()));
				adapter.setData(result.getListInfo());
			} else if (result.resultCode == -999) {
				CommonUtils.showToast(mContext, R.string.connct_error);
			} else {
				CommonUtils.showToast(mContext, result.resultDes);
			}
		}
	}
}
