/*
 * Lets an admin act on one topic and on the person who posted it. On create it reads the topic id,
 * author id and show type from the launching intent. AdminInfoTask then loads the current flags,
 * and each flag is drawn as a checked or unchecked icon. Each row click records the chosen action
 * in actionType, then does one of three things: sends it at once, asks first through
 * showConfirmDialog, or, for hot marking, waits for a level from a popup. Every path ends in
 * AdminActionTask, which flips the local flag only after the server reports success, so the icons
 * follow the server's answer rather than the click.
 */
package com.melnovan.chumenla.cactivity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cbean.AdminCInfo;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.cview.popup.HotLevelPopup;

/**
 * 管理员设置页面
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AdminCActivity extends BaseCActivity {

	private RelativeLayout rlTopicDelete;	// 删除整盖动态
	private RelativeLayout rlMarkAdv;	// 设为广告显示
	private RelativeLayout rlForbidReply;	// 禁止评论
	private RelativeLayout rlForbidTopic;	// 禁止发整盖动态
	private RelativeLayout rlGag;	// 禁言
	private RelativeLayout rlAdminWarning;	// 管理警告
	private RelativeLayout rlAdminFrozen;	// 冻结账号
	private RelativeLayout rlMarkHot;	// 标为热点
	private RelativeLayout rlReviewPass;	// 审核通过
	private RelativeLayout rlReviewRefuse;	// 审核拒绝
	private TextView titleView;
	private ImageView backButton;
	private EditText gagEditText;
	private ImageView ivMarkAdv;
	private ImageView ivForbidReply;
	private ImageView ivForbidTopic;
	private ImageView ivGag;
	private ImageView ivReviewPass;
	private ImageView ivReviewRefuse;
	
	private CxrRequestInfo<AdminCInfo> infoRequest;
	private CxrRequestInfo<String> actionRequest;
	
	/**
	 * Review states as getIsReview reports them: -1 refused, 1 passed, 0 none; STATE_NONE also
	 * means "off" for the four on/off flags.
	 */
	private static int STATE_NONE = 0;
	private static int REVIEW_REFUSED = -1;
	private static int REVIEW_PASSED = 1;
	
	/**
	 * These defaults of 0 and 1 match the fallbacks used when onCreate reads the intent extras.
	 */
	private int topicId = 0;	// 对应动态id
	private int personId = 1;	// 动态发表人id
	private int showType = 0;
	/**
	 * Every row click sets this before any dialog or task starts, and both the confirm dialog and
	 * the request read it later, so a later click replaces it.
	 */
	private int actionType;
	/**
	 * Action codes passed unchanged to the server as the action argument of each request.
	 */
	private static int ACTION_DELETE = 0;	// 删除整盖
	private static int ACTION_MARK_ADV = 1;	// 设为广告
	private static int ACTION_FORBID_REPLY = 2;	// 禁止评论
	private static int ACTION_FORBID_TOPIC = 3;	// 禁止发动态
	private static int ACTION_GAG = 4;	// 禁言
	private static int ACTION_WARNING = 5;	// 管理警告
	private static int ACTION_FROZEN = 6;	// 冻结账号
	private static int ACTION_MARK_HOT = 7;	// 标记为热点
	private static int ACTION_REVIEW = 8;	// 审核
	
	/**
	 * Day count typed by the admin; it goes out as the parameter string for every action except
	 * hot marking and review, so it is empty unless a gag was just entered.
	 */
	private String gagText = "";	// 禁言天数
	/**
	 * One-based level from HotLevelPopup; for example, the first choice (index 0) is sent as "1".
	 */
	private int hotLevel;	// 动态热点
	private int markAdvState = STATE_NONE;
	private int forbidReplyState = STATE_NONE;
	private int forbidTopicState = STATE_NONE;
	private int gagState = STATE_NONE;
	private int reviewState = STATE_NONE;	// 审核状态
	
	/**
	 * Both tasks share this field and each onPreExecute overwrites it, so a result handler
	 * dismisses whichever dialog was shown last.
	 */
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_admin);
		
		topicId = getIntent().getIntExtra("TopicId", 0);
		personId = getIntent().getIntExtra("PersonID", 1);
		showType = getIntent().getIntExtra("Show_type", 0);
		
		initViews();

		setListeners();

		// Runs after the listeners are set; until it returns, every state is STATE_NONE and the
		// icons keep whatever the layout gives them.
		new AdminInfoTask().execute();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.toolbar_title);
		backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		backButton.setVisibility(View.VISIBLE);
		titleView.setText(R.string.admin);

		rlTopicDelete = (RelativeLayout) findViewById(R.id.rl_topic_delete);
		rlMarkAdv = (RelativeLayout) findViewById(R.id.rl_mark_adv);
		rlForbidReply = (RelativeLayout) findViewById(R.id.rl_forbid_reply);
		rlForbidTopic = (RelativeLayout) findViewById(R.id.rl_forbid_topic);
		rlGag = (RelativeLayout) findViewById(R.id.rl_gag);
		rlAdminWarning = (RelativeLayout) findViewById(R.id.rl_admin_warning);
		rlAdminFrozen = (RelativeLayout) findViewById(R.id.rl_admin_frozen);
		rlMarkHot = (RelativeLayout) findViewById(R.id.rl_mark_hot);
		rlReviewPass = (RelativeLayout) findViewById(R.id.rl_review_pass);
		rlReviewRefuse = (RelativeLayout) findViewById(R.id.rl_review_refuse);
		
		ivMarkAdv = (ImageView) findViewById(R.id.iv_mark_adv);
		ivForbidReply = (ImageView) findViewById(R.id.iv_forbid_reply);
		ivForbidTopic = (ImageView) findViewById(R.id.iv_forbid_topic);
		ivGag = (ImageView) findViewById(R.id.iv_gag);
		gagEditText = (EditText) findViewById(R.id.et_gag);
		
		ivReviewPass = (ImageView) findViewById(R.id.iv_review_pass);
		ivReviewRefuse = (ImageView) findViewById(R.id.iv_review_refuse);
	}

	private void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the toolbar back arrow through the same key handling as the hardware back
				// key.
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});

		rlTopicDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				actionType = ACTION_DELETE;
				showConfirmDialog();
			}
		});

		// Ad marking is sent without confirmation, whether it is being switched on or off.
		rlMarkAdv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				actionType = ACTION_MARK_ADV;
				new AdminActionTask(actionType).execute();
			}
		});

		rlForbidReply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				actionType = ACTION_FORBID_REPLY;
				// Switching the restriction on needs confirmation; switching it off (state 1) is
				// sent straight away.
				if (forbidReplyState == STATE_NONE) {
					showConfirmDialog();
				} else {
					new AdminActionTask(actionType).execute();
				}
			}
		});

		rlForbidTopic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				actionType = ACTION_FORBID_TOPIC;
				if (forbidTopicState == STATE_NONE) {
					showConfirmDialog();
				} else {
					new AdminActionTask(actionType).execute();
				}
			}
		});

		rlGag.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				actionType = ACTION_GAG;
				// A new gag needs a non-empty day count before the dialog opens; an empty field
				// only shows a toast and sends nothing.
				if (gagState == STATE_NONE) {
					gagText = gagEditText.getText().toString();
					if (TextUtils.isEmpty(gagText)) {
						CommonUtils.showToast(mContext, R.string.please_input_gag_day);
					} else {
						showConfirmDialog();
					}
				} else {
					// Lifting an existing gag sends an empty day count.
					gagText = "";
					new AdminActionTask(actionType).execute();
				}
			}
		});

		rlAdminWarning.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				actionType = ACTION_WARNING;
				showConfirmDialog();
			}
		});

		rlAdminFrozen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				actionType = ACTION_FROZEN;
				showConfirmDialog();
			}
		});

		rlMarkHot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				actionType = ACTION_MARK_HOT;
				// The request goes out only when a level is picked in the popup; closing the popup
				// without a pick sends nothing.
				new HotLevelPopup(mContext,
						new HotLevelPopup.OnLevelSelectListener() {
							@Override
							public void onLevelSelected(int level) {
								hotLevel = level + 1;
								new AdminActionTask(actionType).execute();
							}
						}).showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		rlReviewPass.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				actionType = ACTION_REVIEW;
				reviewState = REVIEW_PASSED;
				// The icons switch before the server answers and both review rows are then
				// disabled, so a review can be set once per visit; the result handler never
				// redraws the review icons.
				ivReviewPass.setImageResource(R.drawable.ico_c_checked);
				ivReviewRefuse.setImageResource(R.drawable.ico_c_unchecked);
				new AdminActionTask(actionType).execute();
				rlReviewPass.setEnabled(false);
				rlReviewRefuse.setEnabled(false);
			}
		});
		
		rlReviewRefuse.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				actionType = ACTION_REVIEW;
				reviewState = REVIEW_REFUSED;
				ivReviewPass.setImageResource(R.drawable.ico_c_unchecked);
				ivReviewRefuse.setImageResource(R.drawable.ico_c_checked);
				new AdminActionTask(actionType).execute();
				rlReviewPass.setEnabled(false);
				rlReviewRefuse.setEnabled(false);
			}
		});
	}

	/**
	 * The message is chosen from actionType; only delete, forbid reply, forbid topic, gag, warning
	 * and frozen reach here, and any other value would leave the dialog without a message.
	 */
	private void showConfirmDialog() {
		AlertDialog.Builder builder = CommonUtils.createDialogBuilder(mContext);
		if (actionType == ACTION_DELETE) {
			builder.setMessage(R.string.dialog_delete_dynamic);
		} else if (actionType == ACTION_FORBID_REPLY) {
			builder.setMessage(R.string.dialog_forbid_reply);
		} else if (actionType == ACTION_FORBID_TOPIC) {
			builder.setMessage(R.string.dialog_forbid_topic);
		} else if (actionType == ACTION_GAG) {
			builder.setMessage(R.string.dialog_gag);
		} else if (actionType == ACTION_WARNING) {
			builder.setMessage(R.string.dialog_admin_warning);
		} else if (actionType == ACTION_FROZEN) {
			builder.setMessage(R.string.dialog_admin_frozen);
		}

		builder.setTitle(R.string.tip)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// actionType is read when the button is pressed, not when the
								// dialog was built.
								new AdminActionTask(actionType).execute();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		builder.create().show();
	}

	/**
	 * Sends one admin action off the main thread and, on success, flips the matching on/off flag
	 * and its icon.
	 */
	private class AdminActionTask extends AsyncTask<String, Integer, Integer> {
		/**
		 * Copy of the action taken at construction; it chooses the parameter and the result
		 * branch, while the request itself passes the activity's current actionType.
		 */
		private int actionType = 0;

		public AdminActionTask(int actionType) {
			this.actionType = actionType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CommonUtils.showLoadingDialog(mContext);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// The fourth string argument depends on the action: the hot level for hot marking, the
			// review state (such as "-1" or "1") for review, otherwise gagText.
			if (actionType == ACTION_MARK_HOT) {
				actionRequest = ServerApi.deleteTopicAdmin(mUserId, topicId+"", personId,
						AdminCActivity.this.actionType, hotLevel + "", "", showType);
			} else if (actionType == ACTION_REVIEW) {
				actionRequest = ServerApi.deleteTopicAdmin(mUserId, topicId+"", personId,
						AdminCActivity.this.actionType, reviewState + "", "", showType);
			} else {
				actionRequest = ServerApi.deleteTopicAdmin(mUserId, topicId+"", personId,
						AdminCActivity.this.actionType, gagText, "", showType);
			}
			// Only the code is returned; resultDes is read later from actionRequest on the main
			// thread.
			return actionRequest.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			onActionResult(result);
		}

		protected void onActionResult(Integer result) {
			try {
				// Dismissal is wrapped so an exception there cannot stop the result handling
				// below.
				CommonUtils.dismissDialog(progressDialog, AdminCActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A positive result code means success; the server's message is shown in both branches
			// when it is non-empty.
			if (result > 0) {
				if (!"".equals(actionRequest.resultDes)) {
					CommonUtils.showToast(mContext, actionRequest.resultDes);	// 请求接口返回的提示语
				}
				// Deletion hands RESULT_OK with Rescode 1 to the caller but does not close the
				// screen; warning, frozen, hot marking and review change no local state here.
				if (actionType == ACTION_DELETE) {
					Intent data = new Intent();
					data.putExtra("Rescode", 1);
					setResult(RESULT_OK, data);
				} else if (actionType == ACTION_MARK_ADV) {
					// Toggles between 0 and 1: |0-1| = 1 and |1-1| = 0; a server value such as 2
					// becomes 1.
					markAdvState = Math.abs(markAdvState - 1);
					if (markAdvState == STATE_NONE) {
						ivMarkAdv.setImageResource(R.drawable.ico_c_unchecked);
					} else {
						ivMarkAdv.setImageResource(R.drawable.ico_c_checked);
					}
				} else if (actionType == ACTION_FORBID_REPLY) {
					forbidReplyState = Math.abs(forbidReplyState - 1);
					if (forbidReplyState == STATE_NONE) {
						ivForbidReply.setImageResource(R.drawable.ico_c_unchecked);
					} else {
						ivForbidReply.setImageResource(R.drawable.ico_c_checked);
					}
				} else if (actionType == ACTION_FORBID_TOPIC) {
					forbidTopicState = Math.abs(forbidTopicState - 1);
					if (forbidTopicState == STATE_NONE) {
						ivForbidTopic.setImageResource(R.drawable.ico_c_unchecked);
					} else {
						ivForbidTopic.setImageResource(R.drawable.ico_c_checked);
					}
				} else if (actionType == ACTION_GAG) {
					gagState = Math.abs(gagState - 1);
					if (gagState == STATE_NONE) {
						ivGag.setImageResource(R.drawable.ico_c_unchecked);
					} else {
						ivGag.setImageResource(R.drawable.ico_c_checked);
					}
				} 
			} else {
				if (!"".equals(actionRequest.resultDes)) {
					CommonUtils.showToast(mContext, actionRequest.resultDes);
				}
			}
		}
	}

	/**
	 * Fetches the current flags for the topic and author and redraws all six icons from them.
	 */
	private class AdminInfoTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = CommonUtils.showLoadingDialog(mContext);
		}

		@Override
		protected Integer doInBackground(String... params) {
			infoRequest = ServerApi.getTopicAdmin(mUserId, topicId, personId, showType);
			return infoRequest.resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			showInfo(result);
		}

		protected void showInfo(Integer result) {
			try {
				CommonUtils.dismissDialog(progressDialog, AdminCActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The server's message is shown before the result is checked, so it appears on failure
			// too.
			if (!"".equals(infoRequest.resultDes)) {
				CommonUtils.showToast(mContext, infoRequest.resultDes);
			}
			// On failure the state fields keep their values and no icon changes.
			if (result > 0) {
				AdminCInfo info = infoRequest.getInfo();
				markAdvState = info.getIsMarkAdv();
				forbidReplyState = info.getIsForbidReply();
				forbidTopicState = info.getIsForbidTopic();
				gagState = info.getIsGag();
				reviewState = info.getIsReview();	// -1拒绝，1通过,0无状态
				
				// A review value other than -1, 0 or 1 leaves both review icons as they were.
				if(reviewState == STATE_NONE){
					ivReviewPass.setImageResource(R.drawable.ico_c_unchecked);
					ivReviewRefuse.setImageResource(R.drawable.ico_c_unchecked);
				}else if(reviewState == REVIEW_REFUSED){
					ivReviewPass.setImageResource(R.drawable.ico_c_unchecked);
					ivReviewRefuse.setImageResource(R.drawable.ico_c_checked);
				}else if(reviewState == REVIEW_PASSED){
					ivReviewPass.setImageResource(R.drawable.ico_c_checked);
					ivReviewRefuse.setImageResource(R.drawable.ico_c_unchecked);
				}
				
				// Any non-zero flag is drawn as checked.
				if (markAdvState == STATE_NONE) {
					ivMarkAdv.setImageResource(R.drawable.ico_c_unchecked);
				} else {
					ivMarkAdv.setImageResource(R.drawable.ico_c_checked);
				}

				if (forbidReplyState == STATE_NONE) {
					ivForbidReply.setImageResource(R.drawable.ico_c_unchecked);
				} else {
					ivForbidReply.setImageResource(R.drawable.ico_c_checked);
				}

				if (forbidTopicState == STATE_NONE) {
					ivForbidTopic.setImageResource(R.drawable.ico_c_unchecked);
				} else {
					ivForbidTopic.setImageResource(R.drawable.ico_c_checked);
				}

				if (gagState == STATE_NONE) {
					ivGag.setImageResource(R.drawable.ico_c_unchecked);
				} else {
					ivGag.setImageResource(R.drawable.ico_c_checked);
				}
			}
		}
	}

}
