package com.melnovan.chumenla.cactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melnovan.chumenla.R;

/**
 * Long-press menu. Extra "type": 100 a topic text (copy), 1 a text or picture message (copy,
 * delete), 2 a video message (save, delete), other messages (delete). Answers with the action as
 * result code (1 copy, 2 delete, 7 save video) and the "position" it was given.
 */
public class ContextCMenu extends BaseCActivity {

	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_context_menu);
		int type = getIntent().getIntExtra("type", 0);
		position = getIntent().getIntExtra("position", -1);
		setItem(R.id.tv_copy, type == 100 || type == 1, 1);
		setItem(R.id.tv_save_video, type == 2, 7);
		setItem(R.id.tv_delete, type != 100, 2);
		findViewById(R.id.ll_context_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setItem(int id, boolean shown, final int action) {
		View item = findViewById(id);
		item.setVisibility(shown ? View.VISIBLE : View.GONE);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("position", position);
				setResult(action, data);
				finish();
			}
		});
	}
}
