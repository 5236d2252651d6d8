/*
 * Shows one DynamicListFragment in a single-page ViewPager, plus a camera button for new posts.
 * The intent's tag id, name, show type and sort id are read once in onCreate. The tag id goes to
 * the fragment as its "Tagid" argument, the sort id is offered through getSortId, and the rest are
 * forwarded to the post screens. Request 117 is started from the fragment, while request 132 comes
 * back to this activity and is passed on to the fragment.
 */
package com.melnovan.chumenla.cactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.cview.popup.AddDynamicPopup;

/**
 * Topic feed of one tag ("Tagid", "TagName", "Show_type"): hosts DynamicListFragment in a pager,
 * and posts to the tag from the camera button.
 */
public class ShowDynamicCFragmentActivity extends BaseCActivity {

	private DynamicListFragment fragment;
	private AddDynamicPopup popupMenu;
	/**
	 * Each falls back to 0 when the intent has no such extra.
	 */
	private int tagId, showType, sortId;
	private String tagName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_show_dynamic);
		tagId = getIntent().getIntExtra("Tagid", 0);
		tagName = getIntent().getStringExtra("TagName");
		showType = getIntent().getIntExtra("Show_type", 0);
		sortId = getIntent().getIntExtra("SortId", 0);

		((TextView) findViewById(R.id.toolbar_title)).setText(tagName);
		ImageView backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView cameraButton = (ImageView) findViewById(R.id.toolbar_iv_right);
		cameraButton.setImageResource(R.drawable.ico_c_camera);
		cameraButton.setVisibility(View.VISIBLE);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built on every tap. The field keeps the latest one so its own
				// item listener can dismiss it.
				popupMenu = new AddDynamicPopup(mContext, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupMenu.dismiss();
						// The video item opens the video post screen, and any other item of the
						// popup opens the picture post screen.
						Intent intent = new Intent(mContext, v.getId() == R.id.ll_dynamic_video
								? AddDynamicCVideoActivity.class : AddDynamicCActivity.class);
						intent.putExtra("Show_type", showType);
						// 1 when the screen was opened with a non-empty tag name, otherwise 0.
						intent.putExtra("IsDynamicTag", TextUtils.isEmpty(tagName) ? 0 : 1);
						intent.putExtra("Tagid", tagId);
						intent.putExtra("TagName", tagName);
						// The fragment refreshes its list on the 117 result.
						fragment.startActivityForResult(intent, 117);
					}
				});
				popupMenu.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		ViewPager pager = (ViewPager) findViewById(R.id.vp_dynamic);
		// The fragment is created in onCreate, before any tap can reach the popup, so the camera
		// handler can use it.
		fragment = new DynamicListFragment();
		Bundle args = new Bundle();
		args.putInt("Tagid", tagId);
		fragment.setArguments(args);
		fragment.setPager(pager);
		// The adapter returns the same instance for its only page.
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragment;
			}

			@Override
			public int getCount() {
				return 1;
			}
		});
	}

	/**
	 * Returns the "SortId" extra, or 0 when it was absent.
	 */
	public int getSortId() {
		return sortId;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The topic rows start the long-press menu from this activity.
		if (requestCode == 132) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
