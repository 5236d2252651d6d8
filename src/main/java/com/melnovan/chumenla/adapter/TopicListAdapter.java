/*
 * Binds each topic of a feed list to a recycled row view, filling in the poster's avatar and
 * badges, a voice or music clip, the summary, a web link, up to three pictures and up to three
 * reply previews. It also wires clicks on the row to the picture viewer, profile, web view and
 * context-menu activities. The logged-in user ID is read once in the constructor and compared with
 * each topic's owner, which decides whether the row's pop icon deletes the topic. A click on the
 * delete icon, or on the first picture of a video topic, stores that row's topic in selectedTopic
 * and then starts an AsyncTask that keeps its own copy of it. Deleting asks for confirmation
 * first, and a positive server code removes the topic from the list. The video check either opens
 * the player or, for any non-positive code other than -999, shows a VIP dialog built from the
 * server's reply.
 */
package com.melnovan.chumenla.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.bumptech.glide.Glide;
import com.melnovan.chumenla.R;
import com.melnovan.chumenla.adapter.base.BaseListAdapter;
import com.melnovan.chumenla.adapter.base.ViewHolder;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cactivity.ContextCMenu;
import com.melnovan.chumenla.cactivity.GestureImageCPagerActivity;
import com.melnovan.chumenla.cactivity.UserInfoCActivity;
import com.melnovan.chumenla.cactivity.VIPTypeCActivity;
import com.melnovan.chumenla.cactivity.VideoPlayCActivity;
import com.melnovan.chumenla.cactivity.WebViewCActivity;
import com.melnovan.chumenla.cbean.DialogCContentInfo;
import com.melnovan.chumenla.cbean.MusicCInfo;
import com.melnovan.chumenla.cbean.TopicCListInfo;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.AccountUtil;
import com.melnovan.chumenla.cutil.VoicePlayClickListener;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.cutil.SmileUtils;
import com.melnovan.chumenla.cutil.TimeUtils;

import java.util.List;

@SuppressLint("InflateParams") @TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TopicListAdapter extends BaseListAdapter<TopicCListInfo> {

	/**
	 * 当前选中话题
	 */
	private TopicCListInfo selectedTopic = new TopicCListInfo();
	
	/**
	 * Reply of the most recent delete request; DeleteTopicTask stores it in doInBackground and
	 * reads its message in onPostExecute.
	 */
	private CxrRequestInfo<String> deleteResult;
	
	/**
	 * 登录用户
	 */
	private int userId = 0;
	
	/**
	 * 显示模式
	 */
	private boolean compactMode;
	
	/**
	 * 是否可以删除
	 */
	private boolean canDelete;
	
	/**
	 * Stored by VideoCheckTask and later read by showOpenVipDialog for the dialog's title, content
	 * and button text, so that dialog is only shown after a check has filled it in.
	 */
	CxrRequestInfo<DialogCContentInfo> videoCheckResult;
	
	/**
	 * Kept after construction because VideoCheckTask reads "MID" from it at request time rather
	 * than once up front.
	 */
	private SharedPreferences prefs;
	
	public TopicListAdapter(Context context, List<TopicCListInfo> items,
			boolean compactMode) {
		super(context, items);
		this.compactMode = compactMode;
		// 获取保存用户信息的配置项
		prefs = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Defaults to 0 when no "UserID" is saved, and the ownership test in getView requires
		// userId > 0, so with no saved user no row offers deletion.
		userId = prefs.getInt("UserID", 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout is inflated only when no recycled view is passed in. Because rows are
		// reused, most steps below set both the shown and the hidden state so nothing from the
		// previously bound topic stays visible.
		if (convertView == null) {
			// Inflated without a parent, which the InflateParams suppression on the class permits.
			convertView = inflater.inflate(R.layout.listitem_c_show_dynamic, null);
		}
		LinearLayout llDynamicPanel = ViewHolder.get(convertView, R.id.ll_dynamic_panel);
		LinearLayout llSexPanel = ViewHolder.get(convertView, R.id.ll_sex_panel);
		TextView tvAge = ViewHolder.get(convertView, R.id.tv_age);
		ImageView ivSex = ViewHolder.get(convertView, R.id.iv_sex);
		ImageView ivVcCertify = ViewHolder.get(convertView, R.id.iv_v_certificate);
		// 头像
		ImageView ivFace = ViewHolder.get(convertView, R.id.user_info_head_avatar);
		// 昵称
		TextView tvNickName = ViewHolder.get(convertView, R.id.user_info_name);
		// 标题
		TextView tvTitle = ViewHolder.get(convertView, R.id.tv_send_time);
		// 摘要
		TextView tvSummary = ViewHolder.get(convertView, R.id.tv_summary);
		// 网址
		TextView tvWebUrl = ViewHolder.get(convertView, R.id.tv_weburl);
		// 发送时间
		TextView tvShowTime = ViewHolder.get(convertView, R.id.tv_show_time);
		// 图片区域
		LinearLayout llShowImage = ViewHolder.get(convertView, R.id.ll_show_image);
		// 回复区域
		LinearLayout llReply = ViewHolder.get(convertView, R.id.ll_reply);
		// 浏览次数
		TextView tvWatchCount = ViewHolder.get(convertView, R.id.tv_watchcount);
		// 点赞次数
		TextView tvLikeCount = ViewHolder.get(convertView, R.id.tv_likecount);
		// 所在城市
		TextView tvCity = ViewHolder.get(convertView, R.id.tv_city);
		// 图片
		ImageView ivPic1 = ViewHolder.get(convertView, R.id.iv_topic_pic_1);
		ImageView ivPic2 = ViewHolder.get(convertView, R.id.iv_topic_pic_2);
		ImageView ivPic3 = ViewHolder.get(convertView, R.id.iv_topic_pic_3);
		// 回复用户1
		TextView tvReplyNickName1 = ViewHolder.get(convertView, R.id.tv_nickname1);
		// 回复内容1
		TextView tvReplyContent1 = ViewHolder.get(convertView, R.id.tv_content1);
		// 回复用户2
		TextView tvReplyNickName2 = ViewHolder.get(convertView, R.id.tv_nickname2);
		// 回复内容2
		TextView tvReplyContent2 = ViewHolder.get(convertView, R.id.tv_content2);
		// 回复用户3
		TextView tvReplyNickName3 = ViewHolder.get(convertView, R.id.tv_nickname3);
		// 回复内容3
		TextView tvReplyContent3 = ViewHolder.get(convertView, R.id.tv_content3);
		// 回复面板1
		LinearLayout llReplyPanel1 = ViewHolder.get(convertView, R.id.ll_reply_panel1);
		// 回复面板2
		LinearLayout llReplyPanel2 = ViewHolder.get(convertView, R.id.ll_reply_panel2);
		// 回复面板3
		LinearLayout llReplyPanel3 = ViewHolder.get(convertView, R.id.ll_reply_panel3);
		// 语音图标
		ImageView ivVoice = ViewHolder.get(convertView, R.id.iv_voice);
		// 视屏图标
		ImageView ivPlayVideo = ViewHolder.get(convertView, R.id.iv_play_video);
		// 语音面板
		LinearLayout llVoice = ViewHolder.get(convertView, R.id.ll_voice);
		// 语音长度
		TextView tvVoiceLength = ViewHolder.get(convertView, R.id.tv_voice_length);
		// 音乐面板
		LinearLayout llMusic = ViewHolder.get(convertView, R.id.ll_music);
		// 歌曲长度
		TextView tvSongTime = ViewHolder.get(convertView, R.id.tv_song_time);
		// 会员
		ImageView ivMember = ViewHolder.get(convertView, R.id.iv_member);
		// In the full mode this icon shows either the delete or the reply image, and it only gets
		// a click handler when the row is deletable.
		ImageView ivPop = ViewHolder.get(convertView, R.id.iv_pop);
		
		final TopicCListInfo topic = getItems().get(position);
		// compactMode is only set in the constructor, so in compact mode canDelete keeps its
		// initial false and the pop icon never gets a delete handler.
		if (compactMode) {
			llDynamicPanel.setBackgroundResource(R.drawable.comm_layout_c_selector);
		} else {
			llDynamicPanel.setBackgroundResource(R.color.white);
			// 如果是登录用户
			if (userId > 0 && userId == topic.getUserID()) {
				ivPop.setImageResource(R.drawable.ico_c_delete);
				canDelete = true;
			} else {
				ivPop.setImageResource(R.drawable.ico_c_me_reply);
				canDelete = false;
			}
		}

		// 处理城市显示
		String levelCity = topic.getLevelCity();
		if (!TextUtils.isEmpty(levelCity)) {
			tvCity.setVisibility(View.VISIBLE);
			tvCity.setText(levelCity);
		} else {
			tvCity.setVisibility(View.GONE);
		}
		// 处理年龄显示
		int age = topic.getAge();
		// An age of 0 is treated as unknown and hides the label.
		if (age != 0) {
			tvAge.setText(age + "");
			tvAge.setVisibility(View.VISIBLE);
		} else {
			tvAge.setVisibility(View.GONE);
		}
		// 处理性别显示
		int sex = topic.getSex();
		// Only the codes 2 and 1 show the sex panel; any other value hides it.
		if (sex == 2) {// 女
			ivSex.setImageResource(R.drawable.ico_c_girl);
			llSexPanel.setBackgroundResource(R.drawable.sex_girl_bg_c_shape);
			llSexPanel.setVisibility(View.VISIBLE);
		} else if (sex == 1) { // 男
			ivSex.setImageResource(R.drawable.ico_c_boy);
			llSexPanel.setBackgroundResource(R.drawable.sex_boy_bg_c_shape);
			llSexPanel.setVisibility(View.VISIBLE);
		} else {
			llSexPanel.setVisibility(View.GONE);
		}
		// 处理V认证显示
		int vid = topic.getVID();
		// Only a VID of exactly 1 shows the certification badge.
		if (vid == 1) {
			ivVcCertify.setVisibility(View.VISIBLE);
		} else {
			ivVcCertify.setVisibility(View.GONE);
		}

		int userVip = topic.getUserVip();
		// Any positive VIP level shows the member icon and switches the nickname colour.
		if (userVip > 0) {
			ivMember.setVisibility(View.VISIBLE);
			tvNickName.setTextColor(context.getResources().getColor(R.color.text_member_color));
		} else {
			tvNickName.setTextColor(context.getResources().getColor(R.color.text_dynamic_color));
			ivMember.setVisibility(View.GONE);
		}

		// 设置语音面板
		if (!TextUtils.isEmpty(topic.getAudioFile())) {
			llVoice.setVisibility(View.VISIBLE);
			llMusic.setVisibility(View.GONE);
			tvVoiceLength.setText(topic.getAudioSec() + "\"");
			llVoice.setOnClickListener(new VoicePlayClickListener(topic.getAudioFile(), ivVoice, tvVoiceLength, topic.getAudioSec(), (Activity) context));
		} else if (!TextUtils.isEmpty(topic.getSongUrl())) {
			llVoice.setVisibility(View.GONE);
			llMusic.setVisibility(View.VISIBLE);
			// 设置音乐播放信息
			MusicCInfo music = new MusicCInfo();
			music.setSongName(topic.getSongName());
			music.setArtistName(topic.getArtistName());
			music.setSongUrl(topic.getSongUrl());
			music.setSongTime(topic.getSongTime());
			llMusic.setOnClickListener(new MusicPlayClickListener((Activity) context, music));
			tvSongTime.setText(CommonUtils.formatDuration(topic.getSongTime()));
		} else {
			llVoice.setVisibility(View.GONE);
			llMusic.setVisibility(View.GONE);
		}

		tvTitle.setText(topic.getTitle());
		tvNickName.setText(AccountUtil.formatNickName(context, tvNickName, topic.getNickName()));
		if (!TextUtils.isEmpty(topic.getPostTime())) {
			tvShowTime.setText(TimeUtils.formatTime(topic.getPostTime()));
		} else {
			tvShowTime.setText("");
		}
		// The summary first goes through nickname formatting and then smiley conversion, and it is
		// set as SPANNABLE so the spans survive.
		if (!TextUtils.isEmpty(topic.getSummary())) {
			Spannable span = AccountUtil.formatNickName(context, tvSummary, topic.getSummary());
			tvSummary.setText(SmileUtils.getSmiledText(context, tvSummary, span), BufferType.SPANNABLE);
			tvSummary.setVisibility(View.VISIBLE);
		} else {
			tvSummary.setText("");
			tvSummary.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(topic.getWebUrl())) {
			tvWebUrl.setVisibility(View.VISIBLE);
			// The title and colour are only applied when present; otherwise the view keeps
			// whatever text and colour it already had.
			if (!TextUtils.isEmpty(topic.getWebTitle())) {
				tvWebUrl.setText(topic.getWebTitle());
			}
			if (!TextUtils.isEmpty(topic.getWebColor())) {
				tvWebUrl.setTextColor(CommonUtils.parseColor(topic.getWebColor()));
			}
		} else {
			tvWebUrl.setVisibility(View.GONE);
		}

		// Glide loads are skipped once the hosting activity is finishing.
		if (!((Activity) context).isFinishing()) {
			Glide.with(context).load(topic.getUserPicFace()).asBitmap().approximate().dontAnimate().placeholder(R.drawable.user_c_face).into(ivFace);
		}
		final String[] pics = topic.getPics();
		// All three picture slots are cleared and made INVISIBLE first, so a reused row never
		// shows the previous topic's images. With two pictures, slots 1 and 2 become visible while
		// slot 3 stays INVISIBLE and still takes up its space.
		ivPic1.setImageDrawable(null);
		ivPic2.setImageDrawable(null);
		ivPic3.setImageDrawable(null);
		ivPic1.setVisibility(View.INVISIBLE);
		ivPic2.setVisibility(View.INVISIBLE);
		ivPic3.setVisibility(View.INVISIBLE);
		if ((pics != null) && (pics.length > 0)) {
			llShowImage.setVisibility(View.VISIBLE);
			if (pics.length >= 1) {
				if (!((Activity) context).isFinishing()) {
					Glide.with(context).load(pics[0]).dontAnimate().dontTransform().placeholder(R.drawable.img_c_placeholder).into(ivPic1);
				}
				ivPic1.setVisibility(View.VISIBLE);
			}
			if (pics.length >= 2) {
				if (!((Activity) context).isFinishing()) {
					Glide.with(context).load(pics[1]).dontAnimate().dontTransform().placeholder(R.drawable.img_c_placeholder).into(ivPic2);
				}
				ivPic2.setVisibility(View.VISIBLE);
			}
			if (pics.length >= 3) {
				if (!((Activity) context).isFinishing()) {
					Glide.with(context).load(pics[2]).dontAnimate().dontTransform().placeholder(R.drawable.img_c_placeholder).into(ivPic3);
				}
				ivPic3.setVisibility(View.VISIBLE);
			}
			// With exactly one picture the second slot collapses to GONE, while the third slot
			// stays INVISIBLE.
			if (pics.length == 1) {
				ivPic2.setVisibility(View.GONE);
			}
		} else {
			llShowImage.setVisibility(View.GONE);
		}

		// Only the play icon marks a video topic; the actual playback check starts from the first
		// picture's click handler.
		if (!TextUtils.isEmpty(topic.getVideoFile())) {
			ivPlayVideo.setVisibility(View.VISIBLE);
			ivPlayVideo.setImageResource(R.drawable.btn_c_video_pic);
		} else {
			ivPlayVideo.setVisibility(View.GONE);
		}

		final String[] replyNickName = topic.getReplyNickName();
		final String[] replyContent = topic.getReplyContent();
		// The panels are reset before binding. How many panels show follows replyNickName's
		// length, capped at three, and content is filled only where replyContent has an entry at
		// the same index. For example, 3 names and 1 content give three panels, and the last two
		// have blank content from this reset.
		llReplyPanel1.setVisibility(View.GONE);
		llReplyPanel2.setVisibility(View.GONE);
		llReplyPanel3.setVisibility(View.GONE);
		tvReplyContent1.setText("");
		tvReplyContent2.setText("");
		tvReplyContent3.setText("");
		// Both arrays must be non-null and non-empty, or the whole reply area is hidden.
		if (replyNickName != null && replyNickName.length > 0 && replyContent != null && replyContent.length > 0) {
			llReply.setVisibility(View.VISIBLE);
			if (replyNickName.length >= 1) {
				llReplyPanel1.setVisibility(View.VISIBLE);
				Spannable name = AccountUtil.formatNickName(context, tvReplyNickName1, replyNickName[0]);
				tvReplyNickName1.setText(name);
				if (replyContent.length >= 1) {
					// The content is prefixed with ":" so it reads as "name:content" beside the
					// nickname view.
					Spannable content = AccountUtil.formatNickName(context, tvReplyContent1, ":" + replyContent[0]);
					tvReplyContent1.setText(SmileUtils.getSmiledText(context, tvReplyContent1, content), BufferType.SPANNABLE);
				}
			}
			if (replyNickName.length >= 2) {
				llReplyPanel2.setVisibility(View.VISIBLE);
				Spannable name = AccountUtil.formatNickName(context, tvReplyNickName2, replyNickName[1]);
				tvReplyNickName2.setText(name);
				if (replyContent.length >= 2) {
					Spannable content = AccountUtil.formatNickName(context, tvReplyContent2, ":" + replyContent[1]);
					tvReplyContent2.setText(SmileUtils.getSmiledText(context, tvReplyContent2, content), BufferType.SPANNABLE);
				}
			}
			if (replyNickName.length >= 3) {
				llReplyPanel3.setVisibility(View.VISIBLE);
				Spannable name = AccountUtil.formatNickName(context, tvReplyNickName3, replyNickName[2]);
				tvReplyNickName3.setText(name);
				if (replyContent.length >= 3) {
					Spannable content = AccountUtil.formatNickName(context, tvReplyContent3, ":" + replyContent[2]);
					tvReplyContent3.setText(SmileUtils.getSmiledText(context, tvReplyContent3, content), BufferType.SPANNABLE);
				}
			}
		} else {
			llReply.setVisibility(View.GONE);
		}

		ivPic1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first picture also acts as the video entry point: for a video topic it
				// checks playback rights instead of opening the image viewer.
				if (!TextUtils.isEmpty(topic.getVideoFile())) {
					// Each task keeps the selectedTopic of its start, so a later click on another
					// row does not change the topic a pending task acts on.
					selectedTopic = topic;
					new VideoCheckTask().execute();
				} else {
					Intent intent = new Intent();
					intent.setClass(context, GestureImageCPagerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("NickName", topic.getNickName());
					bundle.putBoolean("Is_can_download", true);
					String userIDNice = topic.getUserIDNice();
					// Falls back to the numeric user ID as text when no display ID is set.
					bundle.putString("UserIDNICE", TextUtils.isEmpty(userIDNice) ? topic.getUserID() + "" : userIDNice);
					// The index tells the viewer which image of the full array to open first; the
					// second and third pictures pass 1 and 2.
					bundle.putInt("position", 0);
					bundle.putStringArray("Images", CommonUtils.toStringArray(pics));
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
		// The second and third pictures always open the image viewer, even for video topics.
		ivPic2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, GestureImageCPagerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("NickName", topic.getNickName());
				bundle.putBoolean("Is_can_download", true);
				String userIDNice = topic.getUserIDNice();
				bundle.putString("UserIDNICE", TextUtils.isEmpty(userIDNice) ? topic.getUserID() + "" : userIDNice);
				bundle.putInt("position", 1);
				bundle.putStringArray("Images", CommonUtils.toStringArray(pics));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		ivPic3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, GestureImageCPagerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("NickName", topic.getNickName());
				bundle.putBoolean("Is_can_download", true);
				String userIDNice = topic.getUserIDNice();
				bundle.putString("UserIDNICE", TextUtils.isEmpty(userIDNice) ? topic.getUserID() + "" : userIDNice);
				bundle.putInt("position", 2);
				bundle.putStringArray("Images", CommonUtils.toStringArray(pics));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		// A long press sends type 100 and the row position to ContextCMenu with request code 132,
		// so the result arrives in the hosting activity's onActivityResult. Returning true
		// consumes the press, so the click listener below does not also fire.
		tvSummary.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(context, ContextCMenu.class);
				intent.putExtra("type", 100);
				intent.putExtra("position", position);
				((Activity) context).startActivityForResult(intent, 132);
				return true;
			}
		});
		tvSummary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserInfoCActivity.class);
				intent.putExtra("PersonID", topic.getUserID());
				context.startActivity(intent);
			}
		});
		tvWebUrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebViewCActivity.class);
				intent.putExtra("Url", topic.getWebUrl());
				intent.putExtra("PersonID", topic.getUserID());
				context.startActivity(intent);
			}
		});
		// Reads the canDelete value just set for this row. The else branch clears the listener so
		// a recycled row cannot keep another topic's delete action.
		if (this.canDelete) {
			ivPop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedTopic = topic;
					showDeleteDialog();
				}
			});
		} else {
			// 复用的条目不能保留上一条话题的删除操作
			ivPop.setOnClickListener(null);
		}
		return convertView;
	}
	
	/**
	 * 显示删除话题确认信息
	 */
	private void showDeleteDialog() {
		// Confirming creates DeleteTopicTask, which copies selectedTopic at that moment, so it
		// deletes the topic whose icon opened this dialog unless selectedTopic changed in between.
		CommonUtils.createDialogBuilder(context)
				.setTitle(R.string.tip)
				.setMessage(R.string.dialog_delete_dynamic)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								new DeleteTopicTask().execute();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
	}
	
	/**
	 * Takes no parameters; it is started with an empty execute(), and its Integer result is the
	 * server's result code.
	 */
	private class DeleteTopicTask extends AsyncTask<String, Integer, Integer> {

		/**
		 * Field initialisers run when the task is constructed on the UI thread, before
		 * doInBackground.
		 */
		private final TopicCListInfo topic = selectedTopic;

		@Override
		protected Integer doInBackground(String... params) {
			// The topic ID is sent as a string, and the last argument is always 0 here.
			deleteResult = ServerApi.deleteTopic(userId, topic.getTopicID() + "", 0);
			return deleteResult.resultCode;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Any non-empty server message is shown as a toast whether the delete succeeded or
			// not.
			if (!TextUtils.isEmpty(deleteResult.resultDes)) {
            	CommonUtils.showToast(context, deleteResult.resultDes);
            }
			// Only a positive code removes the captured topic from the adapter's items.
			if (result > 0) {
				// 删除话题
				remove(topic);
			}
		}
		
	}
	
	/**
	 * 显示开通VIP对话框
	 */
	private void showOpenVipDialog() {
		// 对话框信息
		DialogCContentInfo dialogContent = videoCheckResult.getInfo();
		
		// The dialog is not cancelable, so only the close icon or the confirm button dismisses it.
		final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialog_translucent);
		View contentView = LayoutInflater.from(context).inflate(R.layout.view_c_open_vip_dlg, null);
		builder.setView(contentView);
		builder.setCancelable(false);
		
		final Dialog dialog = builder.create();
		
		TextView tvTitle=(TextView) contentView.findViewById(R.id.tv_title);
		TextView tvContent=(TextView) contentView.findViewById(R.id.tv_content);
		TextView tvConfirm1=(TextView) contentView.findViewById(R.id.tv_confirm1);
        ImageView ivClose = (ImageView) contentView.findViewById(R.id.iv_close);
		LinearLayout llVipPanel = (LinearLayout) contentView.findViewById(R.id.ll_vip_panel);
		
		// 设置对话框宽度
		LayoutParams lp = llVipPanel.getLayoutParams();
		// Three quarters of the screen width using integer maths, multiplied before dividing; a
		// 1080 px wide screen gives 810.
		lp.width = CommonUtils.getScreenWidth(context) * 3 / 4;
		
		tvTitle.setText(dialogContent.getTitle());
		tvContent.setText(dialogContent.getContent());
		tvConfirm1.setText(dialogContent.getButton());
		
        // Dismisses before starting the VIP type screen so the dialog does not stay behind it.
        tvConfirm1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(context, VIPTypeCActivity.class);
				context.startActivity(intent);
			}
		});
        ivClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        dialog.show();
		
	}
	
	/**
	 * 请求服务器查询视频播放信息
	 */
	private class VideoCheckTask extends AsyncTask<String, Integer, Integer> {

		/**
		 * Copied when the task is constructed, just after the click handler sets selectedTopic.
		 */
		private final TopicCListInfo topic = selectedTopic;

		@Override
		protected Integer doInBackground(String... params) {
			// MID is read from preferences at request time and defaults to 0 when absent.
			videoCheckResult = ServerApi.setPlay(userId, topic.getUserID(), prefs.getInt("MID", 0),
					topic.getTopicID());
			return videoCheckResult.resultCode;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// A positive code opens the player with the captured topic's video file. -999 does
			// nothing, and any other non-positive code opens the VIP dialog, which uses the
			// videoCheckResult just stored by doInBackground.
			if (result > 0) {
				Intent intent = new Intent(context, VideoPlayCActivity.class);
				intent.putExtra("Video_path", topic.getVideoFile());
				context.startActivity(intent);
			} else if (result != -999) {
				// 弹出开通VIP对话框
				showOpenVipDialog();
			}
		}
		
	}
	
}
