/*
 * Lets the user compose a post around one video: pick or record a clip, write text with an
 * emoticon panel, and optionally attach a tag. On start it reads the launch extras and builds the
 * views. It then gets the clip's path, size, duration and thumbnail off the main thread, and asks
 * the server for posting rules through RuleTask; that result decides whether the publish button is
 * enabled. Publishing is a chain: the video file is uploaded with UploadManager, its completion
 * handler uploads the thumbnail, and that handler starts PublishTask, which sends both upload keys
 * and the clip details to the server. The fields are shared state that earlier steps fill and
 * later steps read.
 */
package com.melnovan.chumenla.cactivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.capplication.MyCApplication;
import com.melnovan.chumenla.cbean.AddCRuleInfo;
import com.melnovan.chumenla.cbean.EmoticonCBean;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.AccountUtil;
import com.melnovan.chumenla.cutil.BitmapUtil;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.cutil.SignUtil;
import com.melnovan.chumenla.cutil.SmileUtils;
import com.melnovan.chumenla.cview.ResizeLayout;
import com.melnovan.chumenla.cview.emoji.AutoHeightLayout;
import com.melnovan.chumenla.cview.emoji.EmoticonBuilder;
import com.melnovan.chumenla.cview.emoji.EmoticonsIndicatorView;
import com.melnovan.chumenla.cview.emoji.EmoticonsPageView;
import com.melnovan.chumenla.cview.emoji.listener.EmoticonViewListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public class AddDynamicCVideoActivity extends BaseCActivity{

	// Toolbar and dialog views. uploadProgress and uploadText are set only when showUploadDialog
	// inflates the progress layout, so the progress handler must not run before that.
	private ImageView backButton;
	private TextView publishButton;
	private TextView titleText;
	private ProgressDialog progressDialog;
	private UploadManager uploadManager;
	private AlertDialog uploadDialog;
	private ProgressBar uploadProgress;
	private TextView uploadText;
	
	private EditText contentEdit;
	private LinearLayout replyLayout;
	private RelativeLayout faceLayout;
	private EmoticonsPageView emoticonPageView;
    private EmoticonsIndicatorView indicatorView;
	private AutoHeightLayout autoHeightLayout;
	private ScrollView scrollView;
	private ImageView emotionButton;
	private ImageView keyboardButton;
	// Post text. It is read and encoded just before the upload starts, and PublishTask sends that
	// stored value, not the live EditText.
	private String content = "";
	private ImageView thumbnailView;
	private ImageView playButton;
	// The clip's content Uri and file path. An empty videoPath means no clip is attached; the back
	// handling and the thumbnail click branch on this.
	private Uri videoUri;
	private String videoPath = "";
	// showType 0 keeps the tag name inside the post text, and 1 shows it as a separate "#name#"
	// label. It also picks the rule type requested in RuleTask.
	private int showType;
	private int isDynamicTag = 0;
	// Tag id sent with the post; 0 after the user removes the tag.
	private int tagId;
	private String tagName;
	private FrameLayout tagLayout;
	private TextView tagText;
	private ImageView tagDelete;
	
	// Starts as an empty AddCRuleInfo so listeners can read it before RuleTask replaces it with
	// the server's rules.
	private CxrRequestInfo<AddCRuleInfo> ruleResult;
	private AddCRuleInfo ruleInfo = new AddCRuleInfo();
	private CxrRequestInfo<String> publishResult;
	
	// Duration in milliseconds, as MediaPlayer returns it or as the recorder passes it back.
	// PublishTask sends it in seconds, so 15300 becomes "15.3".
	private int duration;
	private int videoSize;
	// Thumbnail bitmap. uploadThumbnail replaces it with a scaled copy, and the uploaded width and
	// height are taken from that copy.
	private Bitmap thumbnail;
	private int thumbWidth;
	private int thumbHeight;
	// Keys returned by the two uploads; PublishTask passes both to the server.
	private String videoKey = "";
	private String thumbKey = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c_add_dynamic_video);
		
		// The extras are read before initViews, because initViews uses showType, isDynamicTag and
		// tagName to prefill the text or the tag label.
		videoUri = getIntent().getParcelableExtra("Video_Uri");
		showType = getIntent().getIntExtra("Show_type", 0);
		isDynamicTag = getIntent().getIntExtra("IsDynamicTag", 0);
		tagId = getIntent().getIntExtra("Tagid", 0);
	    tagName = getIntent().getStringExtra("TagName");
		
		uploadManager = new UploadManager();
		
		initViews();
		
		// initViews must run first: loadThumbnail's thread posts the bitmap into thumbnailView and
		// playButton.
		if(videoUri != null){
			loadThumbnail();
		}
		
		initEmoticons();
		
		initListeners();
		
		// The publish button stays disabled until this task returns rules that allow posting.
		new RuleTask().execute();
	}
	
    // Runs on a plain thread because the MediaStore query, MediaPlayer.prepare and thumbnail
    // extraction block. Only the final view update goes back to the UI thread.
    private void loadThumbnail(){
		
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// A path that came back from the picker or recorder is used as is; otherwise the
				// path and byte size are looked up from the content Uri.
				if(TextUtils.isEmpty(videoPath)){
					String[] proj = { MediaStore.Video.Media.DATA, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.SIZE };
					Cursor cursor = getContentResolver().query(videoUri, proj, null, null, null);
					
					if(cursor != null && cursor.moveToNext()){
						videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
						videoSize = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));
					}
					if (cursor != null) {
					    cursor.close();
					}
				}
				
				// Duration is always re-read from the file, even when the recorder already
				// supplied one. If reading fails, the earlier value stays, which is 0 for a fresh
				// screen and later blocks publishing as too short.
				MediaPlayer player = null;
			    try {
			        player = new MediaPlayer();
			        player.setDataSource(videoPath);
			        player.prepare();
			        duration = player.getDuration();
			    } catch (Exception e) {
			        e.printStackTrace();
			    } finally {
			        if (player != null) {
			            player.stop();
			            player.release(); // 释放
			        }
			    }
			    
			    // ThumbnailUtils returns null when no frame can be decoded, and the publish
			    // handler refuses a null thumbnail.
			    thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
			    
			    runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						thumbnailView.setImageBitmap(thumbnail);
						playButton.setVisibility(View.VISIBLE);
					}
				});
				
			}
		}).start();
		
	}
	
	
	@SuppressWarnings("deprecation")
	void initViews() {
		contentEdit = (EditText) findViewById(R.id.et_dynamic_content);
		contentEdit.setFocusable(true);
		contentEdit.setFocusableInTouchMode(true);
		contentEdit.requestFocus();
		backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
		publishButton = (TextView) findViewById(R.id.toolbar_tv_right);
		publishButton.setTextColor(getResources().getColor(R.color.white_trans_0_8));
		publishButton.setText(R.string.publish);
		publishButton.setVisibility(View.VISIBLE);
		publishButton.setEnabled(false);
		titleText = (TextView) findViewById(R.id.toolbar_title);

		backButton.setVisibility(View.VISIBLE);
		
		replyLayout = (LinearLayout) findViewById(R.id.ll_reply);
		emotionButton = (ImageView) findViewById(R.id.reply_emotion);
		keyboardButton = (ImageView) findViewById(R.id.reply_keyboard);
		faceLayout = (RelativeLayout) findViewById(R.id.rl_show_face);
		thumbnailView = (ImageView) findViewById(R.id.iv_video_thumbnail);
		playButton = (ImageView) findViewById(R.id.iv_play_video);
		tagLayout = (FrameLayout) findViewById(R.id.fl_dynamic_tag);
		tagText = (TextView) findViewById(R.id.tv_dynamic_tag);
		tagDelete = (ImageView) findViewById(R.id.iv_tag_del);
		scrollView = (ScrollView) findViewById(R.id.sv_dynamic_video);
		autoHeightLayout = (AutoHeightLayout) findViewById(R.id.aht_add_dynamic_video);
		autoHeightLayout.setAutoHeightLayoutView(faceLayout);
		emoticonPageView = (EmoticonsPageView) findViewById(R.id.view_epv);
        indicatorView = (EmoticonsIndicatorView) findViewById(R.id.view_eiv);
        
        titleText.setText(R.string.attach_video);
        if(isDynamicTag == 1){
        	if(showType == 0){
        		contentEdit.setText(tagName);
        		contentEdit.setSelection(tagName.length());
        	}else if(showType == 1){
        		tagLayout.setVisibility(View.VISIBLE);
        		tagText.setText("#"+tagName+"#");
        		tagDelete.setVisibility(View.VISIBLE);
        	}
        }
	}
	
	// The emoticon pages come from the shared builder in CommonUtils; the item listener set in
	// initListeners turns taps into text edits.
	private void initEmoticons() {
		EmoticonBuilder emoticonBuilder = CommonUtils.createEmoticonBuilder(mContext);
		emoticonPageView.setBuilder(emoticonBuilder);
	}
	
	private void initListeners() {
		// Touching the scroll area closes the emoticon panel and the reply bar. Returning false
		// still lets the ScrollView scroll.
		scrollView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				autoHeightLayout.hideAutoView();
				replyLayout.setVisibility(View.GONE);
				return false;
			}
		});
		
		tagDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// After removal the label shows the rule's default topic instead of disappearing,
				// and tagId 0 is what gets published.
				tagId = 0;
				tagName = "";
				tagText.setText("#"+ruleInfo.getTopic()+"#");
				tagDelete.setVisibility(View.GONE);
			}
		});
		
		backButton.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Leaving with a clip attached asks first, because confirming deletes the clip
				// file.
				if(!TextUtils.isEmpty(videoPath)){
					showCancelDialog();
				}else{
					finish();
				}
			}
		});
		
		thumbnailView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Storage, camera and microphone permissions are requested together. Picking,
				// recording and playback run only after all are granted; a denial does nothing.
				com.mylhyl.acp.Acp.getInstance(mContext)
				.request(//设置权限（可多个）
						new com.mylhyl.acp.AcpOptions.Builder()
						.setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, 
								Manifest.permission.CAMERA, 
								Manifest.permission.RECORD_AUDIO)
						.setDeniedMessage(mContext.getString(R.string.denied_msg_camera_audio_storage))
						.setRationalMessage(mContext.getString(R.string.ration_msg_camera_audio_storage))
						.build(), 
						new com.mylhyl.acp.AcpListener(){//设置请求监听

					@Override
					public void onGranted() {
						Intent intent = new Intent();
						// With no clip, upChoice 1 opens the gallery picker with an optional size
						// limit; any other value opens the recorder. The time limit is passed only
						// when positive, and the result comes back as request 149. With a clip, it
						// is played in edit mode under request 150.
						if(TextUtils.isEmpty(videoPath)){
							if(ruleInfo.getUpChoice() == 1){
								intent.setClass(mContext, ImageVideoGridCActivity.class);
							    if(ruleInfo.getUpSize() > 0){
							    	intent.putExtra("Video_upSize", ruleInfo.getUpSize());
							    }
							}else{
								intent.setClass(mContext, RecorderVideoCActivity.class);
							}
							if(ruleInfo.getUpTime() > 0){
								intent.putExtra("Video_upTime", ruleInfo.getUpTime());
							}
							startActivityForResult(intent, 149);
						}else{
							intent.setClass(mContext, VideoPlayCActivity.class);
							intent.putExtra("Video_path", videoPath);
							intent.putExtra("IsEdit", true);
							startActivityForResult(intent, 150);
						}
					}

					@Override
					public void onDenied(List<String> permissions) {
					}
				});
				
			}
		});
		
		
		// Focus and tap both open the reply bar in keyboard mode: the emoticon button is shown,
		// the keyboard button is hidden, and the panel area is reserved.
		contentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					replyLayout.setVisibility(View.VISIBLE);
					emotionButton.setVisibility(View.VISIBLE);
					keyboardButton.setVisibility(View.INVISIBLE);
					autoHeightLayout.showAutoView();
				}
			}
		});
		contentEdit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				replyLayout.setVisibility(View.VISIBLE);
				emotionButton.setVisibility(View.VISIBLE);
				keyboardButton.setVisibility(View.INVISIBLE);
				autoHeightLayout.showAutoView();
			}
		});
		autoHeightLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			
			@Override
			public void onSoftKeyboardHidden(final int h) {
				// A visible emoticon button means keyboard mode, so a hidden keyboard closes the
				// panel and the bar. In emoticon mode the keyboard was hidden on purpose, so the
				// panel stays. The bar is hidden in a post so it goes after the panel change is
				// applied.
				if(emotionButton.getVisibility() == View.VISIBLE){
					autoHeightLayout.hideAutoView();
					autoHeightLayout.post(new Runnable() {
						
						@Override
						public void run() {
							replyLayout.setVisibility(View.GONE);
						}
					});
				}
			}
			
			@Override
			public void onSoftKeyboardShown(final int h) {
				// The panel height follows the keyboard height h, so switching between keyboard
				// and emoticons keeps the same layout height.
				autoHeightLayout.post(new Runnable() {
					
					@Override
					public void run() {
						autoHeightLayout.setAutoViewHeight(h);
					}
				});
			}
			
			@Override
			public void onSoftKeyboardHeightChanged(final int h) {
				autoHeightLayout.post(new Runnable() {
					
					@Override
					public void run() {
						autoHeightLayout.setAutoViewHeight(h);
					}
				});
			}
			
		});
		
		emotionButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches to emoticon mode: the panel opens, the keyboard closes, and the
				// keyboard button is offered to switch back.
				emotionButton.setVisibility(View.INVISIBLE);
				keyboardButton.setVisibility(View.VISIBLE);
				autoHeightLayout.showAutoView();
				CommonUtils.hideSoftInput(mContext);
			}
		});
		keyboardButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				keyboardButton.setVisibility(View.INVISIBLE);
				emotionButton.setVisibility(View.VISIBLE);
				CommonUtils.showSoftInput(contentEdit);
			}
		});
		
		publishButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Publishing needs the file still on disk, at least 1000 ms of video and its
				// thumbnail. A duration that could not be read stays 0 and is refused here as too
				// short.
				if(!new File(videoPath).exists()){
					CommonUtils.showToast(mContext, R.string.dynamic_video_no_exist);
				}else if(duration < 1000){
					CommonUtils.showToast(mContext, R.string.dynamic_video_too_short);
				}else if(thumbnail == null){
					CommonUtils.showToast(mContext, R.string.dynamic_video_no_thumbnail);
				}else{
					// The text is captured and encoded now, so edits made during the upload are
					// not sent.
					content = contentEdit.getText().toString();
					content = AccountUtil.encodeText(mContext, content);
					showUploadDialog();
					// The upload key is a per-user nonce plus the file's extension, so
					// "/dir/clip.mp4" gives the nonce followed by ".mp4". A successful upload
					// starts the thumbnail upload; a failure shows the error and closes the
					// progress dialog.
					uploadManager.put(videoPath, SignUtil.generateNonce(mUserId)+videoPath.substring(videoPath.lastIndexOf(".")), SignUtil.getTrimmedUpToken(mContext),
							  new UpCompletionHandler() {
						        public void complete(String key, ResponseInfo info, JSONObject res) {
									//res包含hash、key等信息，具体字段取决于上传策略的设置
									Log.i("qiniu", key + ", " + info + ", " + res);
				                    if(info.isOK()){
				                    	videoKey = key;
				                    	uploadThumbnail();
				                    }else{
				                    	CommonUtils.showToast(mContext, info.error);
				                    	CommonUtils.dismissDialog(uploadDialog, AddDynamicCVideoActivity.this);
				                    }
						        }
						    } ,new UploadOptions(null, null, false, new UpProgressHandler() {
								
								@Override
								public void progress(String key, double percent) {
									Log.i("qiniu", key + ": " + percent);
									// percent runs from 0 to 1 and is scaled by 1000, so 0.42
									// becomes 420; the bar's maximum comes from its layout.
									uploadProgress.setProgress((int) (percent * 1000));
								}
							}, new UpCancellationSignal() {
								
								@Override
								public boolean isCancelled() {
									// Always false, so a started upload is never cancelled from
									// here.
									return false;
								}
							}));
				}
			}
		});
		
		// Keeps the page indicator dots in step with the emoticon pager.
		emoticonPageView.setOnIndicatorListener(new EmoticonsPageView.IndicatorListener() {
            @Override
            public void onIndicatorMoved(int from, int to) {
                indicatorView.moveIndicator(from, to);
            }

            @Override
            public void onIndicatorSelected(int newPosition) {
                indicatorView.selectIndicator(newPosition);
            }

            @Override
            public void onIndicatorCountChanged(int size) {
                indicatorView.setIndicatorCount(size);
            }

            @Override
            public void onIndicatorInit(int position) {
                indicatorView.initIndicator(position);
            }
        });
        emoticonPageView.setIViewListener(new EmoticonViewListener() {
            @Override
            public void onPageChanged(int position) {

            }

            @Override
            public void onItemClick(EmoticonCBean emoticonBean) {
                // Focus is requested first so the delete key or the inserted text lands in this
                // field.
                if (contentEdit != null) {
                	contentEdit.setFocusable(true);
            		contentEdit.setFocusableInTouchMode(true);
            		contentEdit.requestFocus();
                    // event type 1: delete key, 2: no action, otherwise insert the emoticon text
                    if (emoticonBean.getEventType() == 1L) {
                        if (!TextUtils.isEmpty(contentEdit.getText())) {
                            int selection = contentEdit.getSelectionStart();
                            if (selection > 0) {
                                // Deletes a whole emoticon code at once. If the text before the
                                // cursor ends with "]", the part from the last "[" up to the
                                // cursor is removed when SmileUtils knows it as a key. For
                                // "hi[abc]" with the cursor at 7, start is 2 and "[abc]" is the
                                // candidate. Anything else falls through to a single backspace key
                                // event.
                                String text = contentEdit.getText().toString().substring(0, selection);
                                int start = text.lastIndexOf("[");
                                if(text.endsWith("]") && start != -1) {
                                    String str = text.substring(start, selection);
                                    if (SmileUtils.containsKey(str.toString())) {
                                        contentEdit.getEditableText().delete(start, selection);
                                        return;
                                    }
                                }

                                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                                contentEdit.dispatchKeyEvent(event);
                            }
                        }
                    } else if (emoticonBean.getEventType() == 2L) {} else {
                        try {
                            // The emoticon's text is read by reflection from the public static
                            // field of SmileUtils named by the bean. It is inserted at the cursor,
                            // or appended when the cursor is at the end. A missing field is only
                            // logged, so nothing is inserted.
                            Class<?> clz = Class.forName("com.melnovan.chumenla.cutil.SmileUtils");
                            Field field = clz.getField(emoticonBean.getmName());
                            int selection = contentEdit.getSelectionStart();
                            Editable editable = contentEdit.getEditableText();
                            if((selection >=0) && (selection < editable.length())) {
                            	editable.insert(selection, (String) field.get(null));
							} else {
								editable.append((String) field.get(null));
							}
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored.
		if(resultCode == RESULT_OK){
			if(requestCode == 149){
				if(data != null){
					videoUri = data.getParcelableExtra("uri");
					videoPath = data.getStringExtra("Video_path");
					duration = data.getIntExtra("Duration", 0);
					videoSize = data.getIntExtra("Video_size", 0);
				}
				// With data, the picker's path, duration and size are used. Without data, the
				// thumbnail load falls back to the current videoUri.
				loadThumbnail();
			}else if(requestCode == 150){
				// A successful return from playback in edit mode detaches the clip and restores
				// the add icon. Publishing then fails the file-exists check.
				videoUri = null;
				videoPath = "";
				playButton.setVisibility(View.GONE);
				thumbnailView.setScaleType(ScaleType.CENTER_INSIDE);
				thumbnailView.setImageResource(R.drawable.m_c_ico_add);
			}else if(requestCode == 157){
				if(data != null){
					tagId = data.getIntExtra("Tagid", 0);
				    String newTagName = data.getStringExtra("TagName");
				    // In text mode the first occurrence of the old tag name is replaced with the
				    // new one. If it is not found, the new name is put at the very start. For
				    // example, old "a" in "a hello" becomes "b hello". tagName is updated
				    // afterwards so the next change finds the new name.
				    if(showType == 0){
					   Editable editable = contentEdit.getEditableText();
					   content = contentEdit.getText().toString();
					   if(!TextUtils.isEmpty(tagName) && content.contains(tagName)){
						   int index = content.indexOf(tagName);
						   editable.replace(index, index+tagName.length(), newTagName);
					   }else{
						   editable.insert(0, newTagName);
					   }
				    }else if(showType == 1){
				    	tagText.setText("#"+newTagName+"#");
				    	tagDelete.setVisibility(View.VISIBLE);
				    }
				    tagName = newTagName;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// Shown when the rules' flag is 1. Both buttons close the screen, and the negative one also
	// opens profile editing. It cannot be cancelled, so one button must be chosen.
	private void showCertifyDialog() {

		AlertDialog.Builder builder = CommonUtils
				.createDialogBuilder(mContext);
		builder.setMessage(ruleInfo.getFlagDes())// 设置显示的内容
		.setTitle(R.string.tip)// 设置显示的title
		.setPositiveButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}

				})
		.setNegativeButton(R.string.go_certificate,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
						Intent intent = new Intent(mContext, EditMyInfoCActivity.class);
						startActivity(intent);
					}
				}).setCancelable(false);

		builder.create().show();

	}
	
	// Shown when the flag is above 1. It only explains the reason and closes the screen.
	private void showConfirmDialog() {

		AlertDialog.Builder builder = CommonUtils
				.createDialogBuilder(mContext);
		builder.setMessage(ruleInfo.getFlagDes())// 设置显示的内容
		.setTitle(R.string.tip)// 设置显示的title
		.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {// 添加确定按钮
					@Override
					public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件
						dialog.dismiss();
						finish();
					}

				})

		.setCancelable(false);

		builder.create().show();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventReturn = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if(replyLayout.getVisibility() == View.VISIBLE){
				autoHeightLayout.hideAutoView();
				emotionButton.setVisibility(View.VISIBLE);
				keyboardButton.setVisibility(View.INVISIBLE);
				replyLayout.setVisibility(View.GONE);
			}else if(!TextUtils.isEmpty(videoPath)){
				showCancelDialog();
			}else{
				finish();
			}
			eventReturn = true;
		} else {
			eventReturn = super.onKeyDown(keyCode, event);
		}
		return eventReturn;
	}
	
	// Confirming deletes the file at videoPath before finishing, whether it was recorded or
	// picked. Cancelling only closes the dialog.
	private void showCancelDialog() {
		
		AlertDialog.Builder builder = CommonUtils.createDialogBuilder(mContext);
	    builder.setTitle(getResources().getString(R.string.tip));
	    builder.setMessage(getResources().getString(R.string.dialog_dynamic_video_cancel));
		builder.setPositiveButton(getResources().getString(R.string.confirm),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(new File(videoPath).exists()){
					new File(videoPath).delete();
				}
				finish();
			}
		} );
	    builder.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		} );
		builder.create().show();
		
	}
	
	// Runs from the video upload's completion handler. The bitmap is scaled to the configured
	// upload size, encoded as JPEG at the configured quality and uploaded from memory under a
	// nonce plus ".jpg" key. On success the key and the scaled dimensions are stored and
	// PublishTask starts.
	private void uploadThumbnail() {
		thumbnail = BitmapUtil.scaleBitmap(thumbnail, CommonUtils.getUploadImageSize(MyCApplication.getInstance().getApplicationContext()));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		thumbnail.compress(Bitmap.CompressFormat.JPEG, CommonUtils.getUploadImageQuality(MyCApplication.getInstance().getApplicationContext()), bos);
		uploadManager.put(bos.toByteArray(), SignUtil.generateNonce(mUserId)+".jpg", SignUtil.getTrimmedUpToken(mContext),
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        Log.i("qiniu", key + ", " + info + ", " + response);
                        if (info.isOK()) {
                        	thumbKey = key;
                        	thumbWidth = thumbnail.getWidth();
                        	thumbHeight = thumbnail.getHeight();
                        	new PublishTask().execute();
                        }else{
                        	CommonUtils.showToast(mContext, info.error);
                        	try {
                        		CommonUtils.dismissDialog(uploadDialog, AddDynamicCVideoActivity.this);
							} catch (Exception e) {
								e.printStackTrace();
							}
                        }
                        
                    }
                }, null);
	}
	
	// The inflated progress bar and text are stored for the progress handler. The dialog cannot be
	// cancelled, so it stays until a failure or PublishTask closes it.
	private void showUploadDialog() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_c_upload_video, null);
		uploadProgress = (ProgressBar) layout.findViewById(R.id.pb_upload);
		uploadText = (TextView) layout.findViewById(R.id.tv_upload);
		uploadDialog = CommonUtils
				.createDialogBuilder(mContext)
				.setCancelable(false)
				.setView(layout)
				.create();
		uploadDialog.show();
	}
	
	// Shows the server's message after a successful publish and closes the screen when confirmed.
	private void showMessageDialog(String message) {

		AlertDialog.Builder builder = CommonUtils
				.createDialogBuilder(mContext);
		builder.setMessage(message)// 设置显示的内容
		.setTitle(R.string.tip)// 设置显示的title
		.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {// 添加确定按钮
					@Override
					public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件
						dialog.dismiss();
						finish();
					}

				})

		.setCancelable(false);

		builder.create().show();

	}
	
	// Fetches the posting rules for this user: type 2 for text mode and type 4 for label mode. It
	// replaces ruleInfo in the background and returns the result code.
	private class RuleTask extends AsyncTask<String, Integer, Integer>{

		@Override
		protected Integer doInBackground(String... params) {
			if(showType == 0){
				ruleResult = ServerApi.addLoverRule(mUserId, 2);
			}else if(showType == 1){
				ruleResult = ServerApi.addLoverRule(mUserId, 4);
			}
			ruleInfo = ruleResult.getInfo();
			return ruleResult.resultCode;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			
			// A screen that is already closing gets no hint, title or dialogs.
			if(isFinishing()){
				return;
			}

			// On success the hint and, if given, the title come from the rules. Flag 1 asks for
			// certification, any larger flag explains and closes, and only other values enable
			// publishing. A failed request leaves publishing disabled.
			if (result > 0) {
				contentEdit.setHint(ruleInfo.getWish());
				if(!TextUtils.isEmpty(ruleInfo.getExplain())){
					titleText.setText(ruleInfo.getExplain());
				}
				if(ruleInfo.getFlag() == 1){
					showCertifyDialog();
				}else if(ruleInfo.getFlag() > 1){
					showConfirmDialog();
				}else{
					publishButton.setEnabled(true);
				}
			}
		}
	}

	
	// The last step of the publish chain. It sends the text, tag, both upload keys, the video
	// size, the duration in seconds and the thumbnail size.
	private class PublishTask extends AsyncTask<String, Integer, Integer>{

		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			publishResult = ServerApi.addTopicWithMedia(mUserId, tagId, content, videoKey, videoSize, duration/1000.0 + "", thumbKey, thumbWidth, thumbHeight, showType);
			return publishResult.resultCode;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// The upload dialog is closed before the result is shown. Closing is wrapped because
			// the window may already be gone.
			if(isFinishing()){
				return;
			}
			
			try {
				CommonUtils.dismissDialog(uploadDialog, AddDynamicCVideoActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// On success, a non-empty message is shown and the result carries need_cer=true; the
			// screen closes when the dialog is confirmed. With no message, it closes at once with
			// RESULT_OK. -999 is reported as a connection error, and other failures show the
			// server's message if there is one.
			if (result > 0) {
				if(!"".equals(publishResult.resultDes)){
					showMessageDialog(publishResult.resultDes);
					Intent intent = new Intent();
					intent.putExtra("need_cer", true);
					setResult(RESULT_OK, intent);
				}else{
					setResult(RESULT_OK);
					finish();
				}
			}else if(result == -999){
				CommonUtils.showToast(mContext, R.string.connct_error);
			}else{
				if(!"".equals(publishResult.resultDes)){
					CommonUtils.showToast(mContext, publishResult.resultDes);
				}
			}
	
		}
	}
}
