/*
 * Edits up to three tags. Each input is prefilled from the "Tag1" to "Tag3" intent extras, and the
 * submit button returns all three texts, empty ones included, with RESULT_OK. Before opening
 * SelectTagCActivity for a result under request code 177, each select view records in
 * selectedTagIndex which input should receive the choice. onActivityResult then writes the
 * returned "Tag" extra into that input. Going back, by key or by arrow, finishes the screen
 * without setting a result.
 */
package com.melnovan.chumenla.cactivity;

import android.app.Activity;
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

/**
 * 标签修改
 * */
public class EditTagCActivity extends BaseCActivity {

	private TextView titleView;// 标题
	private Button submitButton;// 提交
	private ImageView backIcon;// 返回箭头
	private EditText tag1Input;// 标签1输入框
	private EditText tag2Input;// 标签2输入框
	private EditText tag3Input;// 标签3输入框
	private TextView select1View;// 选择标签1
	private TextView select2View;// 选择标签2
	private TextView select3View;// 选择标签3
	/**
	 * -1 means no select view has been tapped yet, so a returned tag goes into no input. The
	 * values 1 to 3 name the input to fill, and the field keeps its last value across picks.
	 */
	private int selectedTagIndex = -1;// 选择的标签序号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_edit_tag);
		// 初始化
		initViews();
		// 侦听事件
		bindListeners();
	}

	private void initViews() {
		titleView = (TextView) this.findViewById(R.id.toolbar_title);
		titleView.setText(R.string.tag);
		backIcon = (ImageView) this.findViewById(R.id.toolbar_iv_left);
		backIcon.setVisibility(View.VISIBLE);// 返回箭头
		submitButton = (Button) this.findViewById(R.id.btn_submit);
		tag1Input = (EditText) this.findViewById(R.id.et_tag1);
		tag2Input = (EditText) this.findViewById(R.id.et_tag2);
		tag3Input = (EditText) this.findViewById(R.id.et_tag3);
		select1View = (TextView) this.findViewById(R.id.tv_select1);
		select2View = (TextView) this.findViewById(R.id.tv_select2);
		select3View = (TextView) this.findViewById(R.id.tv_select3);
		String tag1 = getIntent().getStringExtra("Tag1");
		String tag2 = getIntent().getStringExtra("Tag2");
		String tag3 = getIntent().getStringExtra("Tag3");
		// An empty or missing extra leaves its input as laid out; a filled input gets its cursor
		// placed after the text.
		if (!TextUtils.isEmpty(tag1)) {
			tag1Input.setText(tag1);
			tag1Input.setSelection(tag1Input.length());
		}
		if (!TextUtils.isEmpty(tag2)) {
			tag2Input.setText(tag2);
			tag2Input.setSelection(tag2Input.length());
		}
		if (!TextUtils.isEmpty(tag3)) {
			tag3Input.setText(tag3);
			tag3Input.setSelection(tag3Input.length());
		}
	}

	private void bindListeners() {

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inputs are sent as typed and untrimmed, and empty strings are sent instead of
				// being left out.
				Intent intent = new Intent();
				intent.putExtra("Tag1", tag1Input.getText().toString());
				intent.putExtra("Tag2", tag2Input.getText().toString());
				intent.putExtra("Tag3", tag3Input.getText().toString());
				EditTagCActivity.this.setResult(Activity.RESULT_OK, intent);
				EditTagCActivity.this.finish();
			}
		});

		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK); // 模拟按下返回键
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});

		select1View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is set before launching because onActivityResult only gets request
				// code 177, which all three views share, and needs the index to know which input
				// to update.
				selectedTagIndex = 1;// 选择标签1
				Intent intent = new Intent(mContext, SelectTagCActivity.class);
				startActivityForResult(intent,
						177);
			}
		});

		select2View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedTagIndex = 2;// 选择标签2
				Intent intent = new Intent(mContext, SelectTagCActivity.class);
				startActivityForResult(intent,
						177);
			}
		});

		select3View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedTagIndex = 3;// 选择标签3
				Intent intent = new Intent(mContext, SelectTagCActivity.class);
				startActivityForResult(intent,
						177);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This is also reached from the back arrow's simulated key event, whose repeat count is 0.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();// 返回上一个页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as backing out of the picker, change nothing. With
		// RESULT_OK and code 177, the "Tag" extra of a non-null intent replaces the text of the
		// input picked last; for example, after tapping select2View the tag lands in tag2Input.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 177:// 选择标签
				if (data != null) {
					String tag = data.getStringExtra("Tag");
					if (selectedTagIndex == 1) {
						tag1Input.setText(tag);
						tag1Input.setSelection(tag1Input.length());
					} else if (selectedTagIndex == 2) {
						tag2Input.setText(tag);
						tag2Input.setSelection(tag2Input.length());
					} else if (selectedTagIndex == 3) {
						tag3Input.setText(tag);
						tag3Input.setSelection(tag3Input.length());
					}
				}
				break;
			default:
				break;
			}
		default:
			break;
		}
	}

}
