/*
 * Report screen for the user whose "PersonID" came in the intent. Four check boxes and a summary
 * are sent by ReportTask, and the screen closes on a positive result code. The submit button is
 * disabled while a report is running and enabled again on any other result, so taps cannot start
 * overlapping requests.
 */
package com.melnovan.chumenla.cactivity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.AccountUtil;
import com.melnovan.chumenla.cutil.CommonUtils;

/**
 * 举报用户 PersonID：四项理由（勾选为 1）与说明
 */
public class ReportUserCActivity extends BaseCActivity {

	/**
	 * Defaults to 0 when the intent lacks the extra.
	 */
	private int personId;
	private CheckBox[] items;
	private EditText summaryEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_report_user);
		personId = getIntent().getIntExtra("PersonID", 0);
		((TextView) findViewById(R.id.toolbar_title)).setText(R.string.report);
		ImageView backIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
		backIcon.setVisibility(View.VISIBLE);
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		items = new CheckBox[] { (CheckBox) findViewById(R.id.cb_report_item1), (CheckBox) findViewById(R.id.cb_report_item2),
				(CheckBox) findViewById(R.id.cb_report_item3), (CheckBox) findViewById(R.id.cb_report_item4) };
		summaryEdit = (EditText) findViewById(R.id.et_report_summary);
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled before the task starts, so repeated taps cannot queue duplicate
				// reports.
				v.setEnabled(false);
				new ReportTask(v).execute();
			}
		});
	}

	private class ReportTask extends AsyncTask<String, Void, Integer> {

		private View submitButton;
		private int[] checked = new int[4];
		private String summary;
		private CxrRequestInfo<String> request;

		/**
		 * The constructor runs inside the click handler on the UI thread. The check boxes and
		 * summary are read there, and only the copied values reach doInBackground.
		 */
		ReportTask(View submitButton) {
			this.submitButton = submitButton;
			for (int n = 0; n < 4; n++) {
				// Each reason becomes 1 when checked and 0 otherwise. Checking the first and third
				// gives {1, 0, 1, 0}.
				checked[n] = items[n].isChecked() ? 1 : 0;
			}
			summary = AccountUtil.encodeText(mContext, summaryEdit.getText().toString());
		}

		@Override
		protected Integer doInBackground(String... params) {
			// mUserId and mContext come from BaseCActivity.
			request = ServerApi.reportUser(mUserId, personId, 0, 0, checked[0], checked[1], checked[2], checked[3], summary, "");
			return request.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == -999) {
				CommonUtils.showToast(mContext, R.string.connct_error);
			} else if (!TextUtils.isEmpty(request.resultDes)) {
				CommonUtils.showToast(mContext, request.resultDes);
			}
			// Success closes the screen. Any other result, including -999, re-enables the button
			// for another try.
			if (result > 0) {
				finish();
			} else {
				submitButton.setEnabled(true);
			}
		}
	}
}
