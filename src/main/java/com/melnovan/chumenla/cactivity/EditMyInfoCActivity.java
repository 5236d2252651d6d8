/*
 * Loads the user's profile from the server, shows it, and lets each field be edited in its own
 * screen, sending each change back one field at a time. onClick opens an editor with the row's
 * current text and a request code from 151 to 154. onActivityResult maps that code back to a
 * server key and starts an UpdateTask bound to the TextView it must refresh. LoadMyInfoTask fills
 * myInfo, which showMyInfo renders. UpdateTask changes only the shown text and, for the nickname,
 * the stored preference; it does not change myInfo.
 */
package com.melnovan.chumenla.cactivity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cbean.EditMyCInfo;
import com.melnovan.chumenla.cbean.UpdateUserCInfo;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.AccountUtil;
import com.melnovan.chumenla.cutil.CommonUtils;

/**
 * 编辑我的资料：昵称、标签、职业、个性签名逐项修改并提交服务器；视频认证
 */
public class EditMyInfoCActivity extends BaseCActivity implements View.OnClickListener {

	private ImageView headImage;
	private TextView nicknameText, tagText, jobText, signText;
	/**
	 * Replaced by the server's object once LoadMyInfoTask succeeds; showMyInfo is only called
	 * after that.
	 */
	private EditMyCInfo myInfo = new EditMyCInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_edit_myinfo);
		((TextView) findViewById(R.id.toolbar_title)).setText(R.string.edit_user_data);
		ImageView backIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
		backIcon.setVisibility(View.VISIBLE);
		backIcon.setOnClickListener(this);
		headImage = (ImageView) findViewById(R.id.iv_head);
		nicknameText = (TextView) findViewById(R.id.tv_nickname);
		tagText = (TextView) findViewById(R.id.tv_tag);
		jobText = (TextView) findViewById(R.id.tv_job);
		signText = (TextView) findViewById(R.id.tv_sign);
		findViewById(R.id.rl_nickname).setOnClickListener(this);
		findViewById(R.id.rl_tag).setOnClickListener(this);
		findViewById(R.id.rl_job).setOnClickListener(this);
		findViewById(R.id.rl_sign).setOnClickListener(this);
		findViewById(R.id.rl_video_certificate).setOnClickListener(this);
		new LoadMyInfoTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_iv_left:
			finish();
			break;
		// Request codes: 151 nickname, 152 tags, 153 job, 154 sign. onActivityResult depends on
		// these same numbers.
		case R.id.rl_nickname:
			startActivityForResult(new Intent(mContext, UpdateNickNameCActivity.class)
					.putExtra("NickName", nicknameText.getText().toString()), 151);
			break;
		case R.id.rl_tag:
			// Appending two commas guarantees at least three parts, so tags[0] to tags[2] always
			// exist. For example, "a,b" becomes "a,b,,", which splits with limit -1 into
			// ["a","b","",""]. An empty text gives ["","",""]. Any tags after the third are not
			// passed on.
			String[] tags = (tagText.getText() + ",,").split(",", -1);
			startActivityForResult(new Intent(mContext, EditTagCActivity.class).putExtra("Tag1", tags[0])
					.putExtra("Tag2", tags[1]).putExtra("Tag3", tags[2]), 152);
			break;
		case R.id.rl_job:
			startActivityForResult(new Intent(mContext, EditJobCActivity.class)
					.putExtra("Job", jobText.getText().toString()), 153);
			break;
		case R.id.rl_sign:
			startActivityForResult(new Intent(mContext, EditSignCActivity.class)
					.putExtra("Sign", signText.getText().toString()), 154);
			break;
		case R.id.rl_video_certificate:
			// Started without a request code, so nothing comes back to onActivityResult from it.
			startActivity(new Intent(mContext, VideoCertificateCActivity.class));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled editor, or one that returns no data, leaves the field and the server
		// untouched.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case 151:
			// The nickname is sent exactly as returned, while tags, job and sign go through
			// encodeText first.
			new UpdateTask(nicknameText).execute("NickName", data.getStringExtra("NickName"));
			break;
		case 152:
			// Joins the non-empty encoded tags with commas and skips blanks. For example, "a", "",
			// "c" gives "a,c". If all three are empty, "" is still sent.
			String tags = "";
			for (String key : new String[] { "Tag1", "Tag2", "Tag3" }) {
				String tag = AccountUtil.encodeText(mContext, data.getStringExtra(key));
				if (!TextUtils.isEmpty(tag)) {
					tags += (tags.length() > 0 ? "," : "") + tag;
				}
			}
			new UpdateTask(tagText).execute("Tag", tags);
			break;
		case 153:
			new UpdateTask(jobText).execute("Job", AccountUtil.encodeText(mContext, data.getStringExtra("Job")));
			break;
		case 154:
			new UpdateTask(signText).execute("Sign", AccountUtil.encodeText(mContext, data.getStringExtra("Sign")));
			break;
		}
	}

	private void showMyInfo() {
		// Shows the placeholder face until the picture loads.
		Glide.with(mContext).load(myInfo.getFace()).asBitmap().approximate().dontAnimate().placeholder(R.drawable.user_c_face).into(headImage);
		nicknameText.setText(myInfo.getNickName());
		tagText.setText(myInfo.getTag());
		jobText.setText(myInfo.getJob());
		signText.setText(myInfo.getSign());
	}

	private class LoadMyInfoTask extends AsyncTask<String, Void, Integer> {

		private CxrRequestInfo<EditMyCInfo> request;

		@Override
		protected Integer doInBackground(String... params) {
			// The response is kept in a field so onPostExecute can read its info and resultDes.
			request = ServerApi.getMyInfo(mUserId);
			return request.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Codes follow the same rule as the other loads, but a failure with an empty
			// description shows nothing.
			if (result > 0) {
				myInfo = request.getInfo();
				showMyInfo();
			} else if (result == -999) {
				CommonUtils.showToast(mContext, R.string.connct_error);
			} else if (!TextUtils.isEmpty(request.resultDes)) {
				CommonUtils.showToast(mContext, request.resultDes);
			}
		}
	}

	/** 提交一项资料（key, value），成功后显示新值 */
	private class UpdateTask extends AsyncTask<String, Void, Integer> {

		private TextView valueText;
		private String key, value;
		private CxrRequestInfo<UpdateUserCInfo> request;

		UpdateTask(TextView valueText) {
			this.valueText = valueText;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// The caller must pass the key first and the value second.
			key = params[0];
			value = params[1];
			request = ServerApi.updateUser(mUserId, key, value, "", "");
			return request.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result > 0) {
				// Shows the value as it was sent, so tag, job and sign show their text after
				// encodeText.
				valueText.setText(value);
				if ("NickName".equals(key)) {
					// Only the nickname is also written to mPreferences_userinfo, with a
					// synchronous commit.
					mPreferences_userinfo.edit().putString("NickName", value).commit();
				}
			}
			// The server description is shown whether the update succeeded or failed; -999 shows
			// the connection message instead.
			if (result == -999) {
				CommonUtils.showToast(mContext, R.string.connct_error);
			} else if (!TextUtils.isEmpty(request.resultDes)) {
				CommonUtils.showToast(mContext, request.resultDes);
			}
		}
	}
}
