/*
 * Hosts a single tab, tagged "adr", that runs AdrCActivity and passes on this activity's "Type"
 * extra. The toolbar back arrow fakes a back key press, which onKeyDown turns into finish.
 */
package com.melnovan.chumenla.cactivity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.melnovan.chumenla.R;

/**
 * 带tab的activity
 * 
 */
public class AdrTabCActivity extends TabActivity {
	private TextView titleView;
	private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_tab);
		setupTabs();
		initViews();
		setListeners();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.toolbar_title);
		backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		backButton.setVisibility(View.VISIBLE);
		titleView.setText(R.string.select);
	}

	private void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});
	}

	private void setupTabs() {
		TabHost tabHost = this.getTabHost();

		Intent intent;
		TabHost.TabSpec tabSpec;
		intent = new Intent().setClass(this, AdrCActivity.class);
		// A missing "Type" is forwarded as 0, so the embedded activity always receives the extra.
		intent.putExtra("Type", getIntent().getIntExtra("Type", 0));
		tabSpec = tabHost.newTabSpec("adr").setIndicator("adr").setContent(intent);
		tabHost.addTab(tabSpec);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event closes the screen; held-key repeats and other keys go to
		// the default handler.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
