/*
 * Edits a nickname passed in as the "NickName" extra and hands the trimmed value back to the
 * caller with RESULT_OK. If the user goes back instead, it closes with no result.
 */
package com.melnovan.chumenla.cactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.cutil.CommonUtils;

public class UpdateNickNameCActivity extends BaseCActivity{
	
	/**	 *	当前类的Context */
	private Context context;
	/**	 *	标题TextView */
	private TextView titleView;
	/**	 *	返回按钮 */
	private ImageView backButton;
	/**	 *	输入昵称 */
	private EditText nickNameInput;
	/**	 *	提交按钮 */
	private Button submitButton;
	/**	 *	昵称 */
	private String nickName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_c_update_nickname);
		nickName = getIntent().getStringExtra("NickName");
		initViews();
	}
	
	/**
	 * 初始化控件
	 */
	void initViews() {
		nickNameInput = (EditText) findViewById(R.id.er_nickname);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		backButton.setVisibility(View.VISIBLE);
		titleView.setText(R.string.nickname);
		submitButton = (Button) findViewById(R.id.btn_submit);
		nickNameInput.setText(nickName);
		// Places the cursor after the existing text; the caller must supply the NickName extra,
		// since its length is read here.
		nickNameInput.setSelection(nickName.length());
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because of the trim, input of only spaces counts as empty, so it is rejected
				// with a toast and cleared from the field.
				nickName = nickNameInput.getText().toString().trim();
				if(TextUtils.isEmpty(nickName)){
					CommonUtils.showToast(context, getResources().getString(R.string.nickname_not_null));
					nickNameInput.setText("");
				} else {
					Intent intent = new Intent();
					intent.putExtra("NickName", nickName);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0){
				// The toolbar arrow goes through onKeyDown with a synthetic back key, so both
				// paths close the screen the same way.
				KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, key);
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back event (repeat count 0) finishes; held-down repeats fall through to
		// the superclass. Finishing without setResult leaves the caller with RESULT_CANCELED.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			finish();
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
