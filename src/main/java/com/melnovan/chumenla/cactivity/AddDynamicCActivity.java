/*
 * Lets the user compose and publish a post made of text with emoticons, up to eight pictures, and
 * either a recorded voice clip or a chosen song, optionally tied to a tag. onCreate reads the tag
 * and show type from the launching intent, builds the views and listeners, and starts
 * LoadRuleTask. The server rule that task loads sets the hint and title, and it decides whether
 * the publish button is enabled or a blocking dialog closes the screen. The album picker, preview,
 * camera, song search and tag results all return through onActivityResult, which keeps
 * selectedPics and selectedPicPaths in step. Publishing is a chain: uploadNextPic sends the
 * pending pictures one at a time, publish then uploads a confirmed voice clip, and PublishTask
 * sends everything collected to ServerApi.addTopic. Recording is driven by VoiceTouchListener and
 * RecordTimer, and RecordCallback stops the recorder and stores the clip's path and length.
 */
package com.melnovan.chumenla.cactivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.adapter.MusicPlayClickListener;
import com.melnovan.chumenla.adapter.PicGridAdapter;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.capplication.AppPaths;
import com.melnovan.chumenla.capplication.MyCApplication;
import com.melnovan.chumenla.cbean.AddCRuleInfo;
import com.melnovan.chumenla.cbean.EmoticonCBean;
import com.melnovan.chumenla.cbean.MusicCInfo;
import com.melnovan.chumenla.cbean.PicCInfo;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cservice.MusicPlayCService;
import com.melnovan.chumenla.cutil.AccountUtil;
import com.melnovan.chumenla.cutil.VoicePlayClickListener;
import com.melnovan.chumenla.cutil.BitmapUtil;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.cutil.RecordTimer;
import com.melnovan.chumenla.cutil.SignUtil;
import com.melnovan.chumenla.cutil.SmileUtils;
import com.melnovan.chumenla.cutil.VoicePreviewPlayer;
import com.melnovan.chumenla.cview.HorizontalListView;
import com.melnovan.chumenla.cview.ResizeLayout;
import com.melnovan.chumenla.cview.popup.AlbumPopupWindow;
import com.melnovan.chumenla.cview.popup.MusicSourcePopup;
import com.melnovan.chumenla.cview.emoji.AutoHeightLayout;
import com.melnovan.chumenla.cview.emoji.EmoticonBuilder;
import com.melnovan.chumenla.cview.emoji.EmoticonsIndicatorView;
import com.melnovan.chumenla.cview.emoji.EmoticonsPageView;
import com.melnovan.chumenla.cview.emoji.listener.EmoticonViewListener;
import com.easemob.util.VoiceRecorder;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

@SuppressLint({"NewApi", "ClickableViewAccessibility", "Wakelock"})
public class AddDynamicCActivity extends BaseCActivity {

    // Strip that shows the chosen pictures. Its last position can act as the add-picture cell, as
    // decided in onItemClick.
    private HorizontalListView picsListView;

    // Read from the "Show_type" extra. 0 puts the tag name into the body text and 1 shows it as a
    // separate #tag# label. It also picks rule type 1 or 3 in LoadRuleTask and is sent with the
    // post.
    private int showType;
    private String title;
    // Sent with the post as the tag. It is reset to 0 when the tag label is deleted and replaced
    // by a tag-picker result.
    private int tagId;
    private String tagName;
    // The incoming tag name is placed in the UI only when this is 1.
    private int isDynamicTag;
    private ImageView leftButton;
    private TextView rightButton;
    private AlbumPopupWindow popupWindow;
    private PicGridAdapter picAdapter;
    private FrameLayout tagLayout;
    private TextView tagText;
    private ImageView tagDeleteButton;

    private RelativeLayout emotionPanel;
    private RelativeLayout voiceOrMusicLayout;
    private RelativeLayout replyPanel;
    private LinearLayout replyLayout;
    private ImageView emotionButton;
    private ImageView keyboardButton;
    
    private LinearLayout voiceRecordPanel;
    private TextView voiceCancelText;
    private ImageView voiceDeleteButton;
    private ImageView voiceStartButton;
    private ProgressBar recordProgress;
    private TextView recordSecondsText;
    private TextView voiceConfirmView;
    
    private TextView voiceLengthText;
    private TextView musicLengthText;
    private LinearLayout voiceShowLayout;
    private LinearLayout musicPlayLayout;
    private ImageView voiceShowImage;
    private ImageView voiceOrMusicDelete;
    
    // Path of the last recorded clip, or empty when there is none. Only RecordCallback.onStop sets
    // it, and the delete dialogs clear it. It is attached to the post only after the confirm
    // button sets hasVoice.
    private String voicePath;
    // Clip length as returned by stopRecoding. It is shown with a trailing quote mark, drives the
    // progress bar and is sent with the post.
    private int voiceLength;

    private SharedPreferences preferences;

    private View.OnClickListener popupClickListener;
    private View.OnClickListener voicePanelClickListener;
    
    private String cameraImagePath; // 拍照路径
    // Shared bundle: showPreview fills it to launch the preview, and result 101 replaces it with
    // the returned extras.
    private Bundle pickedExtras;
    // Paths of the pictures in selectedPics, in the same order. The upload chain copies this list,
    // so every change to selectedPics must update it too.
    private ArrayList<String> selectedPicPaths;
    private ArrayList<PicCInfo> selectedPics;

    private MusicSourcePopup musicPanel;

    private ProgressDialog progressDialog;

    private UploadManager uploadManager;
    // Storage key of the uploaded voice file, which publish sets just before PublishTask runs.
    private String uploadedVoiceUrl;
    // Comma-joined keys of the uploaded pictures. The two buffers below hold their widths and
    // heights in the same order, and all three are rebuilt on each publish press.
    private StringBuffer uploadedUrls;
    private StringBuffer uploadedWidths;
    private StringBuffer uploadedHeights;
    // True only after a recorded clip is confirmed. publish uploads the voice file only when this
    // is set and voicePath is non-empty.
    private boolean hasVoice;

    private EditText contentEdit;
    private ScrollView scrollView;
    private AutoHeightLayout autoHeightLayout;
    private EmoticonsPageView emoticonsPageView;
    private EmoticonsIndicatorView emoticonsIndicatorView;

    private PowerManager.WakeLock wakeLock;
    private RecordTimer recordTimer;

    private VoiceRecorder voiceRecorder;

    private CxrRequestInfo<String> publishResult;

    // Queue of picture paths still to upload. uploadNextPic takes from the front, so pictures
    // upload in selection order.
    private ArrayList<String> pendingPaths;

    // Encoded post text sent by PublishTask. The tag and music handlers also use it to hold a
    // plain copy of the edit text while they search it.
    private String contentText = "";
    private CxrRequestInfo<AddCRuleInfo> ruleResult;

    // Rule returned by LoadRuleTask. It stays null until that task finishes, which the tag-delete
    // handler allows for.
    private AddCRuleInfo rule;
    private TextView titleText;
    // Starts as an empty MusicCInfo so PublishTask can read song fields when no song was picked.
    // Deleting a song resets it the same way.
    private MusicCInfo music = new MusicCInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_add_dynamic);
        // Reset the picture, camera and voice state before any listener can read it.
        cameraImagePath = "";
        selectedPics = new ArrayList<PicCInfo>();
        selectedPicPaths = new ArrayList<String>();
        voicePath = "";
        isDynamicTag = 0;

        title = getIntent().getStringExtra("Title");
        // isDynamicTag, showType and the tag must be read before initViews, which uses them to
        // decide where the tag name appears.
        isDynamicTag = getIntent().getIntExtra("IsDynamicTag", 0);
        showType = getIntent().getIntExtra("Show_type", 0);
        tagId = getIntent().getIntExtra("Tagid", 0);
        tagName = getIntent().getStringExtra("TagName");

        preferences = getSharedPreferences("shared_key_setting", MODE_PRIVATE);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The screen-dim wake lock is acquired when recording starts and released in
        // RecordCallback.onStop, in the recording error path and in onPause.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "dynamic");

        // The recorder is given a Handler built here on the main thread.
        voiceRecorder = new VoiceRecorder(new Handler());
        initViews();
        initAdapter();
        initEmoticons();
        initListeners();
        // The voice/music delete icon stays unclickable until a clip is confirmed or a song is
        // chosen.
        voiceOrMusicDelete.setClickable(false);
        // Loads the posting rule in the background. The publish button stays disabled until the
        // result allows posting.
        new LoadRuleTask().execute();
        uploadManager = new UploadManager();
    }

    private void initAdapter() {
        // The limit of eight passed here matches the eight-picture check in the strip's item click
        // handler.
        picAdapter = new PicGridAdapter(mContext, selectedPics, 8);
        picsListView.setAdapter(picAdapter);
    }

    /* ======  初始化各种View   ====== */

    void initViews() {
        contentEdit = (EditText) findViewById(R.id.et_dynamic_content);
        emotionPanel = (RelativeLayout) findViewById(R.id.rl_emotion_keyboard_panel);
        // Focus goes to the text box as soon as the screen opens.
        contentEdit.setFocusable(true);
        contentEdit.setFocusableInTouchMode(true);
        contentEdit.requestFocus();
        picsListView = (HorizontalListView) findViewById(R.id.hlv_dynamic_pics);
        picsListView.setVisibility(View.VISIBLE);

        leftButton = (ImageView) findViewById(R.id.toolbar_iv_left);
        rightButton = (TextView) findViewById(R.id.toolbar_tv_right);
        // The publish button starts disabled; only LoadRuleTask enables it, and only when the rule
        // flag is 0 or less.
        rightButton.setTextColor(getResources().getColor(R.color.white_trans_0_8));
        rightButton.setText(R.string.publish);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setEnabled(false);

        titleText = (TextView) findViewById(R.id.toolbar_title);

        leftButton.setVisibility(View.VISIBLE);

        replyLayout = (LinearLayout) findViewById(R.id.ll_reply);
        emotionButton = (ImageView) findViewById(R.id.reply_emotion);
        keyboardButton = (ImageView) findViewById(R.id.reply_keyboard);
        replyPanel = (RelativeLayout) findViewById(R.id.rl_show_face);

        tagLayout = (FrameLayout) findViewById(R.id.fl_dynamic_tag);
        tagText = (TextView) findViewById(R.id.tv_dynamic_tag);
        tagDeleteButton = (ImageView) findViewById(R.id.iv_tag_del);

        voiceOrMusicLayout = (RelativeLayout) findViewById(R.id.rl_voice_or_music);
        voiceCancelText = (TextView) findViewById(R.id.tv_voice_cancel);
        voiceConfirmView = (TextView) findViewById(R.id.tv_voice_confirm);

        voiceStartButton = (ImageView) findViewById(R.id.iv_recorder_start_voice);
        voiceDeleteButton = (ImageView) findViewById(R.id.iv_recorder_voice_delete);
        // Press-and-hold on this button records. RecordCallback later swaps it for a
        // click-to-preview player, and confirm or delete restores this listener.
        voiceStartButton.setOnTouchListener(new VoiceTouchListener());
        voiceRecordPanel = (LinearLayout) findViewById(R.id.ll_recorder_voice);
        recordProgress = (ProgressBar) findViewById(R.id.pb_recorder_voice);
        // Max of 120 matches the 120-second span given to recordTimer.start, so each reported
        // second is one progress step.
        recordProgress.setMax(120);
        recordSecondsText = (TextView) findViewById(R.id.tv_recorder_audiosec);
        recordSecondsText.setText("0\"");

        voiceShowImage = (ImageView) findViewById(R.id.iv_show_voice);
        
        voiceOrMusicDelete = (ImageView) findViewById(R.id.iv_voice_or_music_delete);
        voiceShowLayout = (LinearLayout) findViewById(R.id.ll_show_voice);
        musicPlayLayout = (LinearLayout) findViewById(R.id.ll_music_play);
        voiceLengthText = (TextView) findViewById(R.id.tv_show_voice_length);
        musicLengthText = (TextView) findViewById(R.id.tv_music_length);

        scrollView = (ScrollView) findViewById(R.id.sv_dynamic);
        autoHeightLayout = (AutoHeightLayout) findViewById(R.id.aht_add_dynamic);

        // replyPanel is the view that AutoHeightLayout shows, hides and resizes to the keyboard
        // height.
        autoHeightLayout.setAutoHeightLayoutView(replyPanel);

        emoticonsPageView = (EmoticonsPageView) findViewById(R.id.view_epv);
        emoticonsIndicatorView = (EmoticonsIndicatorView) findViewById(R.id.view_eiv);

        titleText.setText(R.string.add_dynamic);
        // Tag placement depends on showType. With 0 the name goes into the text with the cursor
        // after it. With 1 it is shown as a #name# label with a delete button. Any other value
        // shows no tag.
        if (isDynamicTag == 1) {
            if (showType == 0) {
                contentEdit.setText(tagName);
                contentEdit.setSelection(tagName.length());
            } else if (showType == 1) {
                tagLayout.setVisibility(View.VISIBLE);
                tagText.setText("#" + tagName + "#");
                tagDeleteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initEmoticons() {
        // The page view receives the emoticon set built by CommonUtils.
        EmoticonBuilder builder = CommonUtils.createEmoticonBuilder(mContext);
        emoticonsPageView.setBuilder(builder);
    }

    /* ======  以下代码是各种事件监听器   ====== */

    private void initListeners() {
        tagDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the tag clears tagId, so no tag is sent. The label then falls back to
                // the topic of the rule loaded by LoadRuleTask, and is empty before it loads.
                tagId = 0;
                tagName = "";
                tagText.setText(rule == null ? "" : "#" + rule.getTopic() + "#");
                tagDeleteButton.setVisibility(View.GONE);
            }
        });
        // Touching the picture strip closes the voice panel. Returning false lets the list still
        // handle the touch and its item clicks.
        picsListView.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                voiceRecordPanel.setVisibility(View.GONE);
                return false;
            }});
        picsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last position is treated as the add cell only while fewer than eight
                // pictures are chosen. With eight, the last position is previewed like any other
                // picture.
                if (picAdapter.getCount() - 1 == position) {
                    if (selectedPics.size() < 8) {
                        CommonUtils.hideSoftInput(AddDynamicCActivity.this);
                        popupWindow = new AlbumPopupWindow(mContext, popupClickListener);
                        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    } else {
                        showPreview(position);
                    }
                } else {
                    showPreview(position);
                }
            }

            // Sends the tapped position and the full list to the preview with request code 101, so
            // its result replaces the list the same way the album picker's does.
            public void showPreview(int position) {
                Intent intent = new Intent(mContext, PreviewImageCPagerActivity.class);
                pickedExtras = new Bundle();
                pickedExtras.putInt("position", position);
                pickedExtras.putParcelableArrayList("Images", selectedPics);
                intent.putExtras(pickedExtras);
                startActivityForResult(intent, 101);
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving only asks for confirmation when pictures are chosen; text, voice or
                // music alone do not trigger the dialog.
                if (selectedPics.size() > 0) {
                    showCancelDialog();
                } else {
                    AddDynamicCActivity.this.finish();
                }
            }
        });

        // Assigned after the strip's click handler is set, but that handler reads the field only
        // when a click creates the AlbumPopupWindow, by which time it is set.
        popupClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed first, whichever option was tapped.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                switch (v.getId()) {
                    case R.id.ll_camera:
                        Acp.getInstance(mContext)
                                .request(new AcpOptions.Builder()
                                        .setPermissions(new String[]{Manifest.permission.CAMERA})
                                        .setDeniedMessage(mContext.getString(R.string.denied_msg_camera))
                                        .setRationalMessage(mContext.getString(R.string.ration_msg_camera))
                                        .build(), new AcpListener() {
                                    @Override
                                    public void onGranted() {
                                        // The image directory is created if needed, and an empty
                                        // file with a random UUID name is made for the camera to
                                        // write into. Its path is kept in cameraImagePath for
                                        // result 102.
                                        File dir = new File(AppPaths.IMAGE_DIR);
                                        if (!dir.exists()) {
                                            dir.mkdirs();
                                        }
                                        String fileName = UUID.randomUUID().toString();
                                        fileName += ".png";
                                        cameraImagePath = AppPaths.IMAGE_DIR + fileName;
                                        File imgFile = new File(cameraImagePath);
                                        // A failed file creation is ignored here; the exists check
                                        // below then stops the camera from being launched.
                                        try {
                                            imgFile.createNewFile();
                                        } catch (Exception e) {
                                        }
                                        if (imgFile.exists()) {
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
                                            startActivityForResult(intent, 102);
                                        }
                                    }

                                    // A denied permission does nothing further here.
                                    @Override
                                    public void onDenied(List<String> permissions) {
                                    }
                                });
                        break;
                    case R.id.ll_photo:
                        Acp.getInstance(mContext)
                                .request(new AcpOptions.Builder()
                                        .setPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                                        .setDeniedMessage(mContext.getString(R.string.denied_msg_storage))
                                        .setRationalMessage(mContext.getString(R.string.ration_msg_storage))
                                        .build(), new AcpListener() {
                                    @Override
                                    public void onGranted() {
                                        // The album grid receives the current selection, and its
                                        // result comes back as code 101 and replaces the whole
                                        // list.
                                        Intent intent = new Intent(mContext, AlbumImageCGridActivity.class);
                                        Bundle mBundle = new Bundle();
                                        mBundle.putParcelableArrayList("Images", selectedPics);
                                        intent.putExtras(mBundle);
                                        startActivityForResult(intent, 101);
                                    }
                                    @Override
                                    public void onDenied(List<String> permissions) {
                                    }
                                });
                        break;
                }
            }
        };

        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the reply bar with the emoticon button, closes the voice
                // panel and opens the auto-height panel. A click on the box does the same, so it
                // works even when the box already has focus.
                if (hasFocus) {
                    // 获取焦点,显示表情按钮
                    replyLayout.setVisibility(View.VISIBLE);
                    emotionPanel.setVisibility(View.VISIBLE);
                    voiceRecordPanel.setVisibility(View.GONE);
                    emotionButton.setVisibility(View.VISIBLE);
                    keyboardButton.setVisibility(View.INVISIBLE);
                    autoHeightLayout.showAutoView();
                }
            }
        });
        contentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyLayout.setVisibility(View.VISIBLE);
                emotionPanel.setVisibility(View.VISIBLE);
                voiceRecordPanel.setVisibility(View.GONE);
                emotionButton.setVisibility(View.VISIBLE);
                keyboardButton.setVisibility(View.INVISIBLE);
                autoHeightLayout.showAutoView();
            }
        });
        autoHeightLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void onSoftKeyboardShown(final int h) {
                // The keyboard height is applied in a posted runnable, so it runs after the
                // current resize pass instead of during it.
                autoHeightLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        autoHeightLayout.setAutoViewHeight(h);
                    }
                });
            }

            @Override
            public void onSoftKeyboardHidden(final int h) {
                // The panel is hidden when the keyboard closes only if the emoticon button is
                // showing. When the keyboard button is showing instead, the user switched to
                // emoticons, and the panel stays to hold them.
                if (emotionButton.getVisibility() == View.VISIBLE) {
                    autoHeightLayout.hideAutoView();
                    // The reply bar is hidden in a posted runnable, after the panel is hidden.
                    autoHeightLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            replyLayout.setVisibility(View.GONE);
                        }
                    });
                }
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
        emotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emoticon button swaps with the keyboard button and shows the panel before
                // hiding the keyboard, so the panel takes the keyboard's place.
                voiceRecordPanel.setVisibility(View.GONE);
                emotionButton.setVisibility(View.INVISIBLE);
                keyboardButton.setVisibility(View.VISIBLE);
                autoHeightLayout.showAutoView();
                CommonUtils.hideSoftInput(mContext);
            }
        });
        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard button reverses the swap and brings the soft keyboard back to the
                // text box.
                voiceRecordPanel.setVisibility(View.GONE);
                keyboardButton.setVisibility(View.INVISIBLE);
                emotionButton.setVisibility(View.VISIBLE);
                CommonUtils.showSoftInput(contentEdit);
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is encoded by AccountUtil before sending. The progress dialog stays up
                // until PublishTask finishes or an upload fails.
                contentText = AccountUtil.encodeText(mContext, contentEdit.getText().toString());
                progressDialog = CommonUtils.showProgressDialog(mContext, getString(R.string.being_sending), false);
                // The queue is a copy, so uploading does not empty selectedPicPaths, and a failed
                // attempt can be retried. The result buffers are recreated so a retry does not
                // append to old keys.
                pendingPaths = new ArrayList<String>();
                pendingPaths.addAll(selectedPicPaths);
                uploadedUrls = new StringBuffer();
                uploadedHeights = new StringBuffer();
                uploadedWidths = new StringBuffer();
                // With pictures, the chain starts at uploadNextPic, which calls publish after the
                // last one. Without pictures, publish runs at once.
                if (pendingPaths.size() > 0) {
                    uploadNextPic();
                } else {
                    publish();
                }
            }
        });

        voiceOrMusicLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtils.hideSoftInput(AddDynamicCActivity.this);
                // Opens the voice-or-music chooser. Its clicks go to voicePanelClickListener,
                // which is assigned further down in this method but read only when the popup is
                // clicked.
                musicPanel = new MusicSourcePopup(mContext, voicePanelClickListener);
                musicPanel.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        voiceDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the recorded clip that is still in the record panel, as distinct from
                // the attached clip or song handled by the delete icon.
                showDeleteVoiceDialog();
            }
        });

        voiceCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceRecordPanel.setVisibility(View.GONE);
            }
        });

        voiceOrMusicDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteMusicDialog();
            }
        });

        voiceConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no recording, confirming only closes the panel. Otherwise the clip is
                // attached to the post and the panel is reset for another recording.
                if (TextUtils.isEmpty(voicePath)) {
                    voiceRecordPanel.setVisibility(View.GONE);
                } else {
                    hasVoice = true;
                    // Disabling the chooser keeps a song from being picked while a voice clip is
                    // attached, until the delete icon clears it.
                    voiceOrMusicLayout.setEnabled(false);
                    voiceShowLayout.setVisibility(View.VISIBLE);
                    musicPlayLayout.setVisibility(View.INVISIBLE);
                    // Tapping the attached clip plays it from voicePath with its stored length.
                    voiceShowLayout.setOnClickListener(new VoicePlayClickListener(voicePath, voiceShowImage, voiceLengthText, voiceLength, (Activity) mContext));
                    voiceOrMusicDelete.setClickable(true);
                    voiceOrMusicDelete.setImageResource(R.drawable.ico_c_delete);
                    voiceLengthText.setText(voiceLength + "\"");
                    voiceRecordPanel.setVisibility(View.GONE);
                    recordSecondsText.setText("0\"");
                    recordProgress.setProgress(0);
                    voiceDeleteButton.setVisibility(View.GONE);
                    // RecordCallback removed the touch listener after recording, so it is restored
                    // here to make the button record again.
                    voiceStartButton.setImageResource(R.drawable.start_voice_c_selector);
                    voiceStartButton.setOnTouchListener(new VoiceTouchListener());
                }
            }
        });
        voicePanelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicPanel != null) {
                    musicPanel.dismiss();
                }

                switch (v.getId()) {
                    case R.id.ll_voice:
                        // The record panel opens before the permission answer arrives. Both
                        // callbacks are empty, so the panel stays open whatever the user decides.
                        voiceRecordPanel.setVisibility(View.VISIBLE);
                        replyLayout.setVisibility(View.GONE);
                        Acp.getInstance(mContext)
                                .request(new AcpOptions.Builder()
                                        .setPermissions(new String[]{Manifest.permission.RECORD_AUDIO})
                                        .setDeniedMessage(mContext.getString(R.string.denied_msg_audio))
                                        .setRationalMessage(mContext.getString(R.string.ration_msg_audio))
                                        .build(), new AcpListener() {
                                    @Override
                                    public void onGranted() {
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions) {
                                    }
                                });
                        break;
                    case R.id.ll_music:
                        // The song search opens with "Type" set to true, and the chosen song
                        // returns as request code 156.
                        Intent intent = new Intent(mContext, MusicSearchCActivity.class);
                        intent.putExtra("Type", true);
                        startActivityForResult(intent, 156);
                        break;
                }
            }
        };

        // The page view's indicator events are passed straight through to the dot indicator.
        emoticonsPageView.setOnIndicatorListener(new EmoticonsPageView.IndicatorListener() {
            @Override
            public void onIndicatorInit(int i) {
                emoticonsIndicatorView.initIndicator(i);
            }

            @Override
            public void onIndicatorCountChanged(int i) {
                emoticonsIndicatorView.setIndicatorCount(i);
            }

            @Override
            public void onIndicatorSelected(int i) {
                emoticonsIndicatorView.selectIndicator(i);
            }

            @Override
            public void onIndicatorMoved(int from, int to) {
                emoticonsIndicatorView.moveIndicator(from, to);
            }
        });

        emoticonsPageView.setIViewListener(new EmoticonViewListener() {
            @Override
            public void onPageChanged(int i) {
            }

            @Override
            public void onItemClick(EmoticonCBean emoticonBean) {
                // Focus is requested again on each emoticon tap, so the insert or delete acts at
                // the text box's cursor.
                if (contentEdit != null) {
                    contentEdit.setFocusable(true);
                    contentEdit.setFocusableInTouchMode(true);
                    contentEdit.requestFocus();
                    // 事件类型 1 为删除，2 不做处理，其余为插入表情
                    if (emoticonBean.getEventType() == 1L) {
                        if (!TextUtils.isEmpty(contentEdit.getText())) {
                            // Deletion works on the text before the cursor; with the cursor at 0
                            // there is nothing to delete.
                            int selectionStart = contentEdit.getSelectionStart();
                            if (selectionStart > 0) {
                                String body = contentEdit.getText().toString().substring(0, selectionStart);
                                int lastIndex = body.lastIndexOf("[");
                                // If the text before the cursor ends with "]", the span from the
                                // last "[" to the cursor is checked as an emoticon code. Example:
                                // "hi[xy]" with the cursor at 6 gives lastIndex 2 and s "[xy]". If
                                // SmileUtils contains that key, all of positions 2 to 6 are
                                // deleted at once; otherwise one DEL key event removes a single
                                // character.
                                if (body.endsWith("]") && lastIndex != -1) {
                                    String s = body.substring(lastIndex, selectionStart);
                                    if (SmileUtils.containsKey(s.toString()))
                                        contentEdit.getEditableText().delete(lastIndex, selectionStart);
                                    else {
                                        KeyEvent event = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                                                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                                        contentEdit.dispatchKeyEvent(event);
                                    }
                                } else {
                                    // When no code ends at the cursor, a soft-keyboard DEL key
                                    // event removes one character, just as the keyboard would.
                                    KeyEvent event = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                                            KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                                    contentEdit.dispatchKeyEvent(event);
                                }
                            }
                        }
                    } else if (emoticonBean.getEventType() != 2L) {
                        try {
                            // The emoticon's name is looked up by reflection as a public static
                            // field of SmileUtils, and that field's string value is inserted. Any
                            // lookup failure is printed and nothing is inserted.
                            Class<?> smileUtilCls = Class.forName("com.melnovan.chumenla.cutil.SmileUtils");
                            Field f = smileUtilCls.getField(emoticonBean.getmName());
                            int start = contentEdit.getSelectionStart();
                            Editable edit = contentEdit.getEditableText();//获取EditText的文字
                            // A cursor that is negative or at the end appends the text; otherwise
                            // it is inserted at the cursor.
                            if (start < 0 || start >= edit.length()) {
                                edit.append((String) f.get(null));
                            } else {
                                edit.insert(start, (String) f.get(null));//光标所在位置插入文字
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

    /* 这个方法是在你的Activity调用startActivity()打开另个一个Activity时被回调，一般是获取另一个
     * Activity的返回数据，这个方法效果类似Handler，只是在不同的Activity之间传递接收数据。
     * 他有三个参数：
     * requestCode：请求码，简单的说就是标识你从A界面跳到B界面时的A界面，B界面返回时用这个就可以判断是否是谁返回的数据；
     * resultCode：返回码，跟上面的请求码相反，是在B界面哪个地方返回的，一般都是在按钮事件上返回的，
     * 不同的按钮传入不同的返回码，用于标识那个界面返回的。
     * data：返回的Intent，不解释，就是返回的数据了。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	  switch (requestCode) {
	          case 101:
	            if (resultCode == Activity.RESULT_OK) {
	              // Result from the album picker or preview. When data is null, the bundle left in
	              // pickedExtras by showPreview is read instead.
	              if (data != null)
	            	pickedExtras = data.getExtras();
	              if (pickedExtras != null) {
	            	selectedPics = pickedExtras.getParcelableArrayList("Images");
	              }
	              // A missing list becomes empty, so the adapter and the publish path never see
	              // null.
	              if (selectedPics == null) {
	            	selectedPics = new ArrayList<PicCInfo>();
	              }
	              // The adapter is rebuilt over the new list, and selectedPicPaths is rebuilt from
	              // it in the same order.
	              picAdapter = new PicGridAdapter(mContext, selectedPics, 8);
	              picsListView.setAdapter(picAdapter);
	              selectedPicPaths.clear();
	              for (PicCInfo info : selectedPics) {
	            	selectedPicPaths.add(info.getPath());
	              }
	            }
	            break;
	          case 102:
	            if (resultCode == RESULT_OK) {
	              // The photo was written to cameraImagePath, chosen before the camera was
	              // launched. It is appended to both lists so they stay aligned.
	              selectedPics.add(new PicCInfo(cameraImagePath, 1));
	              picAdapter = new PicGridAdapter(mContext, selectedPics, 8);
	              picsListView.setAdapter(picAdapter);
	              selectedPicPaths.add(cameraImagePath);
	            }
	            break;
	          case 156:
	            if (resultCode == RESULT_OK) {
	              if (data != null) {
	            	// The chosen song replaces music. The chooser is disabled and the delete icon
	            	// enabled, so a voice clip cannot be added until the song is deleted.
	            	music = data.getParcelableExtra("MusicCInfo");
	            	voiceOrMusicLayout.setEnabled(false);
	            	voiceShowLayout.setVisibility(View.INVISIBLE);
	            	musicPlayLayout.setVisibility(View.VISIBLE);
	            	voiceOrMusicDelete.setClickable(true);
	            	voiceOrMusicDelete.setImageResource(R.drawable.ico_c_delete);
	            	Editable edit = contentEdit.getEditableText();//获取EditText的文字
	  				// "#songname#" is appended to the end of the text. The music delete dialog
	  				// later removes the first match of that same string.
	  				edit.insert(edit.length(), "#" + music.getSongName() + "#");
	            	musicLengthText.setText(CommonUtils.formatDuration(music.getSongTime()));
	            	musicPlayLayout.setOnClickListener(new MusicPlayClickListener(AddDynamicCActivity.this, music));
	              }
	            }
	            break;
	          case 157:
	            if (resultCode == RESULT_OK) {
	              if (data != null) {
	                // Tag result. The new tag id replaces tagId, and tagName is updated last, so
	                // the old name is still available while the text is edited.
	                tagId = data.getIntExtra("Tagid", 0);
	                String tagName1 = data.getStringExtra("TagName");
	                if (showType == 0) {
	                	Editable edit = contentEdit.getEditableText();
	                	contentText = contentEdit.getText().toString();
	                	if(!TextUtils.isEmpty(tagName) && contentText.contains(tagName)){
	  						int index = contentText.indexOf(tagName);
	  						edit.replace(index, index + tagName.length(), tagName1);
	  					}else{
	  						edit.insert(0, tagName1);
	  					}
	                } else if (showType == 1) {
	                  // With showType 1, only the label and its delete button change.
	                  tagText.setText("#" + tagName1 + "#");
	                  tagDeleteButton.setVisibility(View.VISIBLE);
	                }
	                tagName = tagName1;
	              }
	            }
	            break;
	          default:
	            break;
	        }
    	super.onActivityResult(requestCode, resultCode, data);
    }

    private class LoadRuleTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            if (showType == 0) {
              // Rule type 1 is requested for showType 0 and type 3 for showType 1. The rule is
              // stored in a field that the dialogs and the tag-delete handler read later.
              ruleResult = ServerApi.addLoverRule(mUserId, 1);
            } else if (showType == 1) {
              ruleResult = ServerApi.addLoverRule(mUserId, 3);
            }
            rule = ruleResult.getInfo();
            return ruleResult.resultCode;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            // A closing screen or a result code of 0 or less leaves the publish button disabled
            // and shows nothing.
            if (isFinishing() || resultCode <= 0) {
                return;
            }
            contentEdit.setHint(rule.getWish());
            if(!TextUtils.isEmpty(rule.getExplain())){
              titleText.setText(rule.getExplain());
            }
            // A flag of 1 shows the certificate dialog and a flag above 1 shows the confirm
            // dialog, and both close the screen. Only a flag of 0 or less enables publishing.
            if (rule.getFlag() == 1) {
            	showCertificateDialog();
            } else if (rule.getFlag() > 1) {
            	showConfirmDialog();
            } else {
              rightButton.setEnabled(true);
            }
        }
    }

    /**
     * 认证对话框
     */
    private void showCertificateDialog() {
    	// Cannot be cancelled, so the user must pick a button. The positive button, labelled
    	// cancel, closes the screen. The negative button closes it and opens EditMyInfoCActivity.
    	AlertDialog.Builder dialog = CommonUtils.createDialogBuilder(mContext);
    	dialog.setMessage(rule.getFlagDes())
              .setTitle(R.string.tip).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
            	dialog.dismiss();
            	AddDynamicCActivity.this.finish();
              }
            })
              .setNegativeButton(R.string.go_certificate, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
            	dialog.dismiss();
            	AddDynamicCActivity.this.finish();
                Intent intent = new Intent(mContext, EditMyInfoCActivity.class);
                startActivity(intent);
              }
            }).setCancelable(false);
    	dialog.create().show();
      }

      /**
       * 确认对话框
       */
      private void showConfirmDialog() {
    	  // Cannot be cancelled, and its only button closes the screen, so posting is blocked for
    	  // this rule.
    	  AlertDialog.Builder dialog = CommonUtils.createDialogBuilder(mContext);
    	  dialog.setMessage(rule.getFlagDes())
                .setTitle(R.string.tip).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                  dialog.dismiss();
                  AddDynamicCActivity.this.finish();
                }
              }).setCancelable(false);
          dialog.create().show();
      }

    private class PublishTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Sends the text, tag, song fields, voice key and length, and the comma-joined picture
            // keys and sizes. Without a chosen song, the song fields come from an empty
            // MusicCInfo.
            publishResult = ServerApi.addTopic(mUserId, tagId, contentText, music.getSongName(), music.getArtistName(),
                music.getSongUrl(), music.getSongTime(), uploadedVoiceUrl, voiceLength, uploadedUrls.toString(),
                uploadedWidths.toString(), uploadedHeights.toString(), showType);
            return publishResult.resultCode;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            // Nothing is touched once the screen is finishing.
            if (isFinishing()) {
                return;
            }
            try {
                CommonUtils.dismissDialog(progressDialog, AddDynamicCActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On success with a message, a dialog shows it and the result carries need_cer set to
            // true; the dialog's button closes the screen. On success without a message, the
            // screen closes with RESULT_OK at once.
            if (resultCode > 0) {
                if (!"".equals(publishResult.resultDes)) {
                      showMessageDialog(publishResult.resultDes);
                      Intent intent = new Intent();
                      intent.putExtra("need_cer", true);
                      setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            } else if (resultCode == -999) {
            	CommonUtils.showToast(mContext, R.string.connct_error);
            } else {
              if (!"".equals(publishResult.resultDes)) {
            	CommonUtils.showToast(mContext, publishResult.resultDes);
              }
            }
        }
    }

    // 发表对话框
    private void showMessageDialog(String msg) {
    	// Cannot be cancelled; confirming closes the screen after the success result has been set.
    	AlertDialog.Builder dialog = CommonUtils.createDialogBuilder(mContext);
    	dialog.setMessage(msg)
              .setTitle(R.string.tip).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
            	dialog.dismiss();
            	AddDynamicCActivity.this.finish();
              }
            }).setCancelable(false);
    	dialog.create().show();
    }

    class VoiceTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                	// Recording start: the recording state is set and, if MusicPlayCService has an
                	// instance, it is sent PlayStatus 2. RecordCallback.onStop later sends
                	// PlayStatus 3.
                	CommonUtils.setRecordingState(AddDynamicCActivity.this.mContext, true);
                    if (MusicPlayCService.getInstance() != null) {
	                      Intent play = new Intent();
	                      play.setClass(AddDynamicCActivity.this.mContext, MusicPlayCService.class);
	                      play.setPackage(AddDynamicCActivity.this.mContext.getPackageName());
	                      play.putExtra("PlayStatus", 2);
	                      AddDynamicCActivity.this.mContext.startService(play);
                    }
                    // Without an SD card the touch is refused. Returning false on ACTION_DOWN
                    // means the later MOVE and UP events are not delivered, so the UP branch never
                    // runs with recordTimer unset.
                    if (!CommonUtils.hasSdCard()) {
                    	CommonUtils.showToast(mContext, R.string.send_voice_need_sdcard_support);
                        return false;
                    }
                    try {
                        recordTimer = RecordTimer.getInstance();
                        v.setPressed(true);
                        // The wake lock keeps the screen on while recording, and any clip that is
                        // playing is stopped first.
                        wakeLock.acquire();
                        if (VoicePlayClickListener.isPlaying) {
                        	VoicePlayClickListener.currentPlayer.stopPlay();
                        }
                        // A new recording starts only when none is running. The timer then counts
                        // from 0 to 120 seconds and reports to a new RecordCallback.
                        if (!voiceRecorder.isRecording()) {
                            voiceRecorder.startRecording(null, "0", AddDynamicCActivity.this.mContext);
                        }
                        recordTimer.start(0L, 120L);
                        recordTimer.setListener(new RecordCallback());
                        recordSecondsText.setText("0\"");

                        // Returning true keeps MOVE and UP events coming to this listener.
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On failure the button is released and the wake lock is let go, so a
                        // failed start leaves nothing held.
                        v.setPressed(false);
                        if (wakeLock.isHeld())
                            wakeLock.release();
                        CommonUtils.showToast(mContext, R.string.recoding_fail);
                        return false;
                    }
                case MotionEvent.ACTION_MOVE:
                    return true;
                case MotionEvent.ACTION_UP:
                	v.setPressed(false);
                    // Release only stops the timer. The recorder itself is stopped in
                    // RecordCallback.onStop.
                    recordTimer.stop();
                    return true;
                default:
                    return false;
            }
        }
    }

    private class RecordCallback implements RecordTimer.RecordListener {
        @Override
        public void onProgress(final long second) {
        	// Both callbacks post to the UI thread, so the views are updated there whichever
        	// thread the timer calls from.
        	runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	recordSecondsText.setText(second + "\"");
                	// The seconds count is also the progress value, matching the bar's max of 120.
                	recordProgress.setProgress((int) second);
                }
              });
        }

        @Override
        public void onStop() {
        	runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Undoes what ACTION_DOWN set up: the wake lock, the recording state, and the
                    // music service with PlayStatus 3.
                    if (wakeLock.isHeld())
                        wakeLock.release();
                    CommonUtils.setRecordingState(mContext, false);
	                if (MusicPlayCService.getInstance() != null) {
	                	Intent play = new Intent();
                        play.setClass(mContext, MusicPlayCService.class);
                        play.setPackage(mContext.getPackageName());
                        play.putExtra("PlayStatus", 3);
                        mContext.startService(play);
                    }
                    // The recorder is stopped here, and its returned length is shown whether or
                    // not the clip is kept.
                    voiceLength = voiceRecorder.stopRecoding();
                    recordSecondsText.setText(voiceLength + "\"");
                    recordProgress.setProgress(voiceLength);
                    // A positive length keeps the clip. The button stops recording and becomes a
                    // preview player for voicePath, and the delete button appears. The clip is
                    // attached to the post only when confirm is pressed.
                    if (voiceLength > 0) {
                    	voicePath = voiceRecorder.getVoiceFilePath();
                        voiceStartButton.setOnTouchListener(null);
                        voiceStartButton.setPressed(false);
                        voiceStartButton.setImageResource(R.drawable.play_voice_c_selector);
                        voiceDeleteButton.setVisibility(View.VISIBLE);
                        voiceStartButton.setOnClickListener(new VoicePreviewPlayer(voicePath, voiceStartButton, AddDynamicCActivity.this));
                    } else {
                    	// A length of 0 or less shows the too-short toast and leaves voicePath
                    	// unchanged.
                    	CommonUtils.showToast(mContext, "录音时间太短");
                    }
                }
              });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes one layer per press: first the reply and emoticon panel, then the voice
        // panel, and then the screen, with a confirmation if pictures are chosen. The repeat-count
        // check makes a held key act only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (replyLayout.getVisibility() == View.VISIBLE) {
              autoHeightLayout.hideAutoView();
              emotionButton.setVisibility(View.VISIBLE);
              keyboardButton.setVisibility(View.INVISIBLE);
              replyLayout.setVisibility(View.GONE);
            } else if (voiceRecordPanel.getVisibility() == View.VISIBLE) {
              voiceRecordPanel.setVisibility(View.GONE);
            } else {
              if (selectedPics.size() > 0) {
                showCancelDialog();
              } else {
                finish();
              }
            }
            // Every back press is consumed here, so the base class never closes the screen itself.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @SuppressLint("NewApi")
	private void showDeleteVoiceDialog() {
    	AlertDialog.Builder dialog = CommonUtils.createDialogBuilder(mContext);
    	dialog.setMessage(R.string.dialog_delete_dynamic)
              .setTitle(R.string.delete)
              .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
	              @Override
	              public void onClick(DialogInterface dialog, int id) {
	            	dialog.dismiss();
	                // The recording file is removed from disk, and the path and length are
	                // cleared.
	                if (!TextUtils.isEmpty(voicePath)) {
	                	(new File(voicePath)).delete();
	                	voicePath = "";
	                	voiceLength = 0;
	                }
	                // A preview that is playing is stopped before the button goes back to
	                // recording mode.
	                if (VoicePreviewPlayer.isPlaying && VoicePreviewPlayer.currentPlayer != null) {
	                  VoicePreviewPlayer.currentPlayer.stopPlay();
	                }
	                recordSecondsText.setText("0\"");
                    recordProgress.setProgress(0);
	                voiceDeleteButton.setVisibility(View.GONE);
	                voiceStartButton.setImageResource(R.drawable.start_voice_c_selector);
	                // The touch listener is restored, so the next press records again.
	                voiceStartButton.setOnTouchListener(new VoiceTouchListener());
	              }
              }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	              @Override
	              public void onClick(DialogInterface dialog, int id) {
	            	  dialog.dismiss();
	              }
              });
          dialog.create().show();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the screen releases the wake lock and stops any voice playback or preview.
        if (wakeLock.isHeld())
            wakeLock.release();

        if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayer != null) {
        	VoicePlayClickListener.currentPlayer.stopPlay();
        }
        if (VoicePreviewPlayer.isPlaying && VoicePreviewPlayer.currentPlayer != null) {
            VoicePreviewPlayer.currentPlayer.stopPlay();
        }
        // A recording in progress has its timer stopped, as releasing the record button would.
        if (voiceRecorder.isRecording()) {
        	recordTimer.stop();
        }
    }

    //返回键时对话框
    private void showCancelDialog() {
    	AlertDialog.Builder builder = CommonUtils.createDialogBuilder(mContext);
        // Asked before leaving with chosen pictures. Confirm closes the screen and cancel keeps it
        // open.
        builder.setTitle(getResources().getString(R.string.tip));
        builder.setMessage(getResources().getString(R.string.dialog_dynamic_cancel));
        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            	finish();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dialog.cancel();
            }
        });
        builder.create().show();
    }
    //删除音乐对话框
    private void showDeleteMusicDialog() {
    	AlertDialog.Builder dialog = CommonUtils.createDialogBuilder(mContext);
    	dialog.setMessage(R.string.dialog_delete_dynamic)
		.setTitle(R.string.delete)
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int id) {
		  dialog.dismiss();
		  // The attached voice clip is checked first. If voicePath is set, the clip is detached,
		  // playback is stopped and the chooser is re-enabled, and the delete icon goes back to an
		  // arrow.
		  if (!TextUtils.isEmpty(voicePath)) {
			  if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayer != null) {
				  VoicePlayClickListener.currentPlayer.stopPlay();
		      }
			  voiceOrMusicLayout.setEnabled(true);
			  hasVoice = false;
		      voicePath = "";
			  voiceLength = 0;
			  voiceShowLayout.setVisibility(View.INVISIBLE);
			  voiceOrMusicDelete.setClickable(false);
			  voiceOrMusicDelete.setImageResource(R.drawable.arrow_c_right);
		  } else if(!TextUtils.isEmpty(music.getSongUrl())){
			  voiceOrMusicLayout.setEnabled(true);
			  musicPlayLayout.setVisibility(View.INVISIBLE);
			  voiceOrMusicDelete.setClickable(false);
			  voiceOrMusicDelete.setImageResource(R.drawable.arrow_c_right);
			  Editable edit = contentEdit.getEditableText();
			  contentText = contentEdit.getText().toString();
			  String replace = "#" + music.getSongName() + "#";
			  if(contentText.contains(replace)){
				  int index = contentText.indexOf(replace);
				  edit.replace(index, index + replace.length(), "");
			  }
			  music = new MusicCInfo();
		  }
		}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int id) {
		  dialog.dismiss();
		}
		});
		dialog.create().show();
    }

    private void uploadNextPic() {
    	// Takes the first pending path, decodes it scaled to the configured upload size and
    	// compresses it to JPEG at the configured quality. The bytes are uploaded under a
    	// nonce-based ".jpg" key with the upload token.
    	final Bitmap bmp = BitmapUtil.decodeScaledBitmap(pendingPaths.remove(0), CommonUtils.getUploadImageSize(MyCApplication.getInstance().getApplicationContext()));
    	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    	bmp.compress(Bitmap.CompressFormat.JPEG, CommonUtils.getUploadImageQuality(MyCApplication.getInstance().getApplicationContext()), byteArrayOutputStream);
    	byte[] imageBytes = byteArrayOutputStream.toByteArray();
    	uploadManager.put(imageBytes, SignUtil.generateNonce(mUserId) + ".jpg", SignUtil.getTrimmedUpToken(mContext), new UpCompletionHandler() {
	                  @Override
	                  public void complete(String key, ResponseInfo info, JSONObject response) {
	                    // pendingPaths was already shortened above, so a size of 0 here means this
	                    // was the last picture. Earlier pictures get a trailing comma and the last
	                    // does not. Two pictures give keys "k1,k2" and widths such as "640,480".
	                    if (info.isOK()) {
	                      if (pendingPaths.size() > 0) {
	                        uploadedUrls.append(key).append(",");
	                        uploadedWidths.append(bmp.getWidth()).append(",");
	                        uploadedHeights.append(bmp.getHeight()).append(",");
	                        // The next upload starts only from this callback, so uploads run one
	                        // at a time and the three buffers stay in picture order.
	                        uploadNextPic();
	                      } else {
	                        uploadedUrls.append(key);
	                        uploadedWidths.append(bmp.getWidth());
	                        uploadedHeights.append(bmp.getHeight());
	                        publish();
	                      }
	                    } else {
	                      // A failed upload shows the error, closes the progress dialog and stops
	                      // the chain. The next publish press rebuilds the queue from the start.
	                      CommonUtils.showToast(mContext, info.error);
	                      try {
	                        CommonUtils.dismissDialog(progressDialog, AddDynamicCActivity.this);
	                      } catch (Exception e) {
	                        e.printStackTrace();
	                      }
	                    }
	                  }
               }, null);
    }

    private void publish() {
    	// The voice file is uploaded only when a clip was confirmed and its path is set. Its key
    	// is a nonce followed by the file's extension, for example ".ext" for "/a/b.ext".
    	if(hasVoice && !TextUtils.isEmpty(voicePath)){
    		uploadManager.put(voicePath, SignUtil.generateNonce(mUserId) + voicePath.substring(voicePath.lastIndexOf(".")), SignUtil.getTrimmedUpToken(mContext), new UpCompletionHandler() {
	            @Override
	            public void complete(String key, ResponseInfo info, JSONObject response) {
	              if (info.isOK()) {
	                // The key is stored before PublishTask starts, because that task sends it as
	                // the voice URL.
	                uploadedVoiceUrl = key;
	                new PublishTask().execute();
	              } else {
	        		  // A failed voice upload shows the error and closes the progress dialog, and
	        		  // the post is not sent.
	        		  CommonUtils.showToast(mContext, info.error);
	                try {
	                  CommonUtils.dismissDialog(progressDialog, AddDynamicCActivity.this);
	                } catch (Exception e) {
	                  e.printStackTrace();
	                }
	              }
	            }
	        }, null);
    	} else {
    		// With no voice to upload, the post is sent straight away with the picture data
    		// collected so far.
    		new PublishTask().execute();
    	}
    }
}
