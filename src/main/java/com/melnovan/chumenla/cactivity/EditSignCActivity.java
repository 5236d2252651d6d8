/*
 * Edits the user's personal signature: the screen opens with the "Sign" intent extra in the input
 * and returns the edited text to the caller as a "Sign" extra with RESULT_OK. A list of
 * suggestions loads in the background. SignListLoader runs on a thread pool, stores the
 * ServerApi.getLove response in a shared field and posts its result code to ResultHandler, which
 * applies that response on the main thread. Tapping a suggestion copies its text into the input.
 */
package com.melnovan.chumenla.cactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.adapter.StringListAdapter;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 个性签名修改
 */
public class EditSignCActivity extends BaseCActivity {

	protected StringListAdapter adapter;// 宣言列表适配器
	private ExecutorService executor;
	/**
	 * Only one loader task is submitted per screen, so at most one pool thread does any work.
	 */
	private static int poolSize = 4;
	private Handler handler;
	private CxrRequestInfo<String> response;
	private String sign = "";// 个性签名
	private EditText signInput;// 个性签名输入框
	private ImageView backIcon;// 返回箭头
	private TextView titleView;// 标题
	private Button submitButton;// 提交
	private ListView declarationList;// 宣言列表

	@SuppressLint("HandlerLeak")
	class ResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			signInput.setHint(response.resultExtra);
			if (msg.what > 0) {
				adapter.setData(response.getListInfo());
			} else {
				declarationList.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sign = getIntent().getStringExtra("Sign");
		setContentView(R.layout.activity_c_edit_sign);

		// 初始化控件
		initViews();

		// 侦听事件
		bindListeners();

		// 加载用户个人宣言
		executor = Executors.newFixedThreadPool(poolSize);
		// The handler must exist before the task is submitted, because run reads it as soon as the
		// request returns.
		handler = new ResultHandler();
		executor.submit(new SignListLoader());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After shutdown the pool accepts no new tasks, and its threads end once any running
		// loader finishes.
		executor.shutdown();
	}

	// 初始化控件
	private void initViews() {
		signInput = (EditText) this.findViewById(R.id.et_editsign);
		backIcon = (ImageView) this.findViewById(R.id.toolbar_iv_left);
		titleView = (TextView) this.findViewById(R.id.toolbar_title);
		submitButton = (Button) this.findViewById(R.id.btn_submit);
		declarationList = (ListView) this.findViewById(R.id.lv_declaration);
		titleView.setText(R.string.self_introduction);
		backIcon.setVisibility(View.VISIBLE);// 返回箭头
		signInput.setText(sign);
		// 设置光标置于文本末尾
		signInput.setSelection(sign.length());
		// 设置用户宣言列表适配器
		adapter = new StringListAdapter(mContext, null);
		declarationList.setAdapter(adapter);
	}

	// 侦听事件
	private void bindListeners() {

		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK); // 模拟按下返回键
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sign = signInput.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("Sign", sign);
				EditSignCActivity.this.setResult(Activity.RESULT_OK, intent);
				EditSignCActivity.this.finish();
			}
		});

		declarationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				signInput.setText(adapter.getItem(position).toString());
				signInput.setSelection(signInput.length());// 设置光标置于文本末尾
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back arrow's simulated event has repeat count 0, so it also ends up here and closes
		// the screen without setting a result, which means the caller gets no signature back.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();// 返回上一个页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 获取用户的个人宣言列表 */
	private class SignListLoader implements Runnable {

		public void run() {
			// This runs off the main thread. The response is written before the message is sent,
			// so the handler sees it.
			response = ServerApi
					.getLove(mUserId);
			Message msg = handler.obtainMessage();
			msg.what = response.resultCode;
			handler.sendMessage(msg);
		}
	}
}
