/*
 * Collects the last registration details (an avatar, a nickname and a sex), then registers the
 * account and signs in to chat. An avatar comes from the camera (request 102) or the album picker
 * (101), and both go to a crop screen (106). The cropped output is JPEG-compressed, uploaded by
 * UploadManager, and then passed to the server by SetHeadTask, which stores the server's returned
 * name in headUrl. Submitting is allowed only once headUrl, a non-blank nickname and sex are set.
 * RegisterTask then registers, loginChat signs in with at most one retry, and on either outcome
 * the user info is saved, UpdateStateTask reports location and push client id, and the main tab
 * screen replaces this one. Fields such as progressDialog, bitmap and userInfo carry results from
 * one step to the next, so each task relies on the one before it having filled them.
 */
package com.melnovan.chumenla.cactivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.capplication.AppPaths;
import com.melnovan.chumenla.capplication.MyCApplication;
import com.melnovan.chumenla.cbean.UpdateCStateInfo;
import com.melnovan.chumenla.cbean.UserCInfo;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.AccountUtil;
import com.melnovan.chumenla.cutil.BitmapUtil;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.cutil.SignUtil;
import com.melnovan.chumenla.cview.popup.AlbumPopupWindow;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.igexin.sdk.PushManager;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * 注册第四步
 * 
 */
@SuppressLint("NewApi")
public class RegisterCActivity4 extends Activity{

    /**
     * Toolbar back icon; its click is routed through onKeyDown so it behaves like the hardware
     * back key and shows the cancel dialog.
     */
    private ImageView backIcon;

    private TextView titleText;

    private Button submitButton;

    private ImageView headImage;

    private EditText nicknameInput;

    private RelativeLayout headLayout;

    private RelativeLayout maleLayout;

    private RelativeLayout femaleLayout;

    /**
     * Check marks for the two sex options; the male and female layout listeners keep them in step
     * with sex, so at most one shows the checked drawable.
     */
    private ImageView maleCheckedIcon;

    private ImageView femaleCheckedIcon;

    /**
     * Rebuilt on every tap of the head row; kept as a field so popupClickListener and
     * onActivityResult can dismiss it.
     */
    private AlbumPopupWindow avatarPopup;

    /**
     * 拍照保存图片的名称
     */
    private String cameraFileName = "Camera_head.jpg";

    /**
     * 性别 0未设置 1男 2女
     */
    private int sex = 0;

    /**
     * 注册返回结果
     */
    private UserCInfo userInfo;

    /**
     * 注册请求
     */
    private CxrRequestInfo<UserCInfo> registerRequest;

    /**
     * 头像的Bitmap
     */
    private Bitmap bitmap = null;

    /**
     * 上传头像请求
     */
    private CxrRequestInfo<String> headRequest;

    /**
     * 更新用户状态相关
     */
    private CxrRequestInfo<UpdateCStateInfo> updateStateRequest;

    /**
     * Reply of UpdateStateTask; read in onPostExecute only when the result code is positive.
     */
    private UpdateCStateInfo stateInfo;

    /**
     * Copied from stateInfo; written to the userinfo preferences only when it is greater than
     * zero.
     */
    private int picSize;

    /**
     * 加载提示框
     */
    private ProgressDialog progressDialog = null;

    /**
     * Opened in onCreate; UpdateStateTask reads Province, City, Adr and coordinate from it, each
     * defaulting to an empty string.
     */
    private SharedPreferences locationPrefs;// 保存地址

    private Context context;

    /**
     * Filled in onCreate from the PhoneNum extra; it is sent to ServerApi.registerUser and handed
     * back to RegisterCActivity3 if registration is cancelled.
     */
    private String phoneNum;

    /**
     * Filled in onCreate from the UserPwd extra and passed unchanged to ServerApi.registerUser.
     */
    private String password;

    /**
     * 头像地址
     */
    private String headUrl = "";

    /**
     * The empty default is overwritten in onCreate by the Code extra before any submit can happen.
     */
    private String verifyCode = "";

    /**
     * 昵称
     */
    private String nickname;

    /**
     * Created once in onCreate and reused for each avatar upload in onActivityResult.
     */
    private UploadManager uploadManager;

    /**
     * Key reported by the upload completion handler; SetHeadTask sends it to the server, whose
     * answer is what lands in headUrl.
     */
    private String avatarUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_register4);
        context = this;
        // The credentials are read before any listener exists, since RegisterTask uses them later.
        phoneNum = getIntent().getStringExtra("PhoneNum");
        password = getIntent().getStringExtra("UserPwd");
        verifyCode = getIntent().getStringExtra("Code");
        locationPrefs = context.getSharedPreferences("BDLocation", Context.MODE_PRIVATE);

        uploadManager = new UploadManager();

        // initViews must run before bindListeners, which attaches listeners to the views it looks
        // up.
        initViews();
        bindListeners();
    }

    /**
     * Looks up every view this screen uses by id, then sets the toolbar title and shows the back
     * icon.
     */
    private void initViews() {
        // 返回
        backIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        // 头像
        headImage = (ImageView) findViewById(R.id.iv_head);
        // 昵称
        nicknameInput = (EditText) findViewById(R.id.et_nickname);
        // 提交
        submitButton = (Button) findViewById(R.id.btn_submit);

        maleLayout=(RelativeLayout) findViewById(R.id.rl_male_checked);
        femaleLayout=(RelativeLayout) findViewById(R.id.rl_female_checked);
        headLayout=(RelativeLayout)findViewById(R.id.rl_head);

        maleCheckedIcon=(ImageView) findViewById(R.id.iv_male_checked);
        femaleCheckedIcon=(ImageView) findViewById(R.id.iv_female_checked);

        titleText.setText(R.string.user_info);
        backIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Wires the back icon, the two sex toggles, the avatar row and the submit button; all but the
     * back icon act on fields that the submit check reads.
     */
    private void bindListeners() {
        // 返回
        backIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A freshly built ACTION_DOWN event has repeat count 0, so onKeyDown treats it as
                // a first back press and shows the cancel dialog.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        });

        maleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the option already chosen clears it back to 0; otherwise male is
                // selected and female unchecked, so sex stays 0, 1 or 2 and always matches the
                // icons.
                if(sex==1){
                    maleCheckedIcon.setImageResource(R.drawable.ico_c_unchecked);
                    sex=0;
                }else{
                    sex=1;
                    femaleCheckedIcon.setImageResource(R.drawable.ico_c_unchecked);
                    maleCheckedIcon.setImageResource(R.drawable.ico_c_checked);
                }
            }
        });

        femaleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the male toggle: with sex 1, a tap here sets sex to 2 and swaps both
                // icons.
                if(sex==2){
                    femaleCheckedIcon.setImageResource(R.drawable.ico_c_unchecked);
                    sex=0;
                }else{
                    sex=2;
                    maleCheckedIcon.setImageResource(R.drawable.ico_c_unchecked);
                    femaleCheckedIcon.setImageResource(R.drawable.ico_c_checked);
                }
            }
        });

        // A new popup is built on each tap, replacing the earlier reference; popupClickListener
        // handles its camera and album choices.
        headLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 实例化头像选择弹窗
                avatarPopup = new AlbumPopupWindow(context, popupClickListener);
                // 显示窗口
                avatarPopup.showAtLocation((View) findViewById(R.id.ll_register4), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
            }
        });

        // 提交
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Checks run in the order avatar, nickname, sex, and the first missing item stops
                // the submit with its own toast. headUrl is filled only by SetHeadTask from the
                // server's reply, so a picture that was picked but never sent to the server does
                // not count.
                if (TextUtils.isEmpty(headUrl)) {
                    CommonUtils.showToast(context, R.string.set_head);
                    return;
                }
                nickname = nicknameInput.getText().toString();
                // Whitespace-only nicknames are rejected, but the untrimmed text is what
                // RegisterTask sends.
                if (TextUtils.isEmpty(nickname.trim())) {
                    CommonUtils.showToast(context, R.string.set_nickname);
                    return;
                }
                
                if(sex==0){
                    CommonUtils.showToast(context, R.string.set_sex);
                    return;
                }
                // RegisterTask reads nickname, sex and headUrl from the fields on its background
                // thread.
                new RegisterTask().execute();
            }
        });

    }

    /**
     * 为弹出窗口实现监听类
     */
    private OnClickListener popupClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The popup is dismissed first for either choice; clicks on any other id only dismiss
            // it.
            if (avatarPopup != null) {
                avatarPopup.dismiss();
            }
            switch (v.getId()) {
                case R.id.ll_camera:// 点击拍照
                    // The camera opens only after CAMERA permission is granted; onDenied is empty,
                    // so a denial leaves the screen unchanged.
                    AcpOptions options = new AcpOptions.Builder()
                            .setPermissions(Manifest.permission.CAMERA)
                            .setDeniedMessage(context.getString(R.string.denied_msg_camera))
                            .setRationalMessage(context.getString(R.string.ration_msg_camera))
                            .build();
                    Acp.getInstance(context).request(options, new AcpListener() {
                        @Override
                        public void onGranted() {
                            // 判断SD卡是否已挂载
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                // The image directory is created if missing so the camera app has
                                // a place to write the file.
                                try {
                                    File imgDir = new File(AppPaths.IMAGE_DIR);
                                    if (!imgDir.exists()) {
                                        imgDir.mkdirs();
                                    }
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    File file = new File(imgDir, cameraFileName);
                                    intent.putExtra("orientation", 0);
                                    // The camera writes the full photo to this file rather than
                                    // into the result intent, which is why case 102 in
                                    // onActivityResult rebuilds the path instead of reading data.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                                    // Request code 102 routes the result to the crop step.
                                    startActivityForResult(intent, 102);
                                } catch (ActivityNotFoundException e) {
                                    CommonUtils.showToast(context, R.string.file_not_found);
                                }
                            } else {
                                CommonUtils.showToast(context, R.string.SD_not_found);
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions) {

                        }
                    });
                    break;
                case R.id.ll_photo:// 选择图片
                    AcpOptions storageOptions =
                    new AcpOptions.Builder()
                      .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                      .setDeniedMessage(context.getString(R.string.denied_msg_storage))
                      .setRationalMessage(context.getString(R.string.ration_msg_storage))
                      .build();
                     // Album selection needs READ_EXTERNAL_STORAGE; once granted, the picker opens
                     // with IsSelectPic set to true and answers with code 101.
                     Acp.getInstance(context).request(storageOptions, new AcpListener() {
                         @Override
                         public void onGranted() {
                             Intent intent = new Intent(context, AlbumImageCGridActivity.class);
                             Bundle bundle = new Bundle();
                             bundle.putBoolean("IsSelectPic", true);
                             intent.putExtras(bundle);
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

    /**
     * Drives the avatar pipeline: 102 and 101 both forward a file path to ImageFilterCropCActivity
     * with code 106, and 106 compresses and uploads the cropped file. Any result other than
     * RESULT_OK ends here, after the popup has been dismissed.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String avatarPath = null;
        if (avatarPopup != null) {
            avatarPopup.dismiss();
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 102:
                // This must name the same file the camera wrote above. The string join matches
                // new File(imgDir, cameraFileName) only when AppPaths.IMAGE_DIR ends with a separator.
                avatarPath = AppPaths.IMAGE_DIR + cameraFileName;
                Intent cropIntent = new Intent();
                cropIntent.setClass(context, ImageFilterCropCActivity.class);
                cropIntent.putExtra("path", avatarPath);
                // PicType 0 is sent only on the camera path; the album path leaves it out.
                cropIntent.putExtra("PicType", 0);
                startActivityForResult(cropIntent, 106);
                // The new photo is handed to the media scanner; this runs after the crop activity
                // has been started and does not wait for it.
                MediaScannerConnection.scanFile(context, new String[] {avatarPath}, null, null);

                break;
            case 101: {
                
                // Without a result bundle nothing is forwarded and the avatar flow stops here.
                if (data != null && data.getExtras() != null) {
                    // The picker returns the chosen file path under the key Images.
                    String path =  data.getExtras().getString("Images");
                    Intent intent = new Intent();
                    intent.setClass(context, ImageFilterCropCActivity.class);
                    intent.putExtra("path", path);
                    startActivityForResult(intent, 106);
                }
            }
                break;
            case 106: {
                // The crop screen's result intent carries the edited file path under path.
                String filePath = data.getStringExtra("path");
                // The progress dialog opened here stays up across the upload; it is closed by the
                // failure branch below or by SetHeadTask.onPostExecute.
                progressDialog = CommonUtils.showProgressDialog(context,
                        context.getResources().getString(R.string.editting), false);
                // bitmap is kept in the field so SetHeadTask can show it once the server accepts
                // the avatar.
                bitmap = BitmapUtil.loadBitmap(filePath);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The quality value from CommonUtils.getUploadImageQuality goes straight to
                // Bitmap.compress, which takes 0 to 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, CommonUtils.getUploadImageQuality(MyCApplication.getInstance().getApplicationContext()), baos);
                // A nonce from SignUtil plus .jpg becomes the storage key for this upload.
                String urlName=SignUtil.generateNonce(0)+".jpg";
                // The whole JPEG is uploaded from memory; the trailing null means no extra upload
                // options.
                uploadManager.put(baos.toByteArray(), urlName, SignUtil.getTrimmedUpToken(context),
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                // info.error中包含了错误信息，可打印调试
                                // 上传成功后将key值上传到自己的服务器
                                Log.i("qiniu", key + ", " + info + ", " + response);
                                // On success the key returned by the handler is kept and the
                                // server call is chained; on failure the error text is shown, the
                                // dialog is closed and headUrl stays as it was.
                                if (info.isOK()) {
                                    avatarUrl = key;
                                    new SetHeadTask().execute();
                                } else {
                                    CommonUtils.showToast(context, info.error);

                                    try {
                                        CommonUtils.dismissDialog(progressDialog, RegisterCActivity4.this);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, null);
            }
                break;
            default:
                break;
        }

    }

    /**
     * Sends the uploaded key to the server in the background, then shows the new avatar if the
     * server accepts it.
     */
    private class SetHeadTask extends AsyncTask<String, Void, Integer> {

        protected Integer doInBackground(String... params) {
            // 上传头像
            headRequest = ServerApi.updateFace(0, avatarUrl);
            // 获取到新文件名
            headUrl = headRequest.getInfo();
            // headUrl has just been taken from getInfo() whatever the code is; the submit check
            // only tests whether it is empty.
            return headRequest.resultCode;
        }

        protected void onPostExecute(Integer result) {
            try {
                CommonUtils.dismissDialog(progressDialog, RegisterCActivity4.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A non-empty server message is shown for every result, before the code-specific
            // handling.
            if (!"".equals(headRequest.resultDes)) {
                CommonUtils.showToast(context, headRequest.resultDes);
            }
            // A positive code means success; -999 is treated as a connection error, and any other
            // code shows only the server message.
            if (result > 0) {
                headImage.setImageBitmap(bitmap);
            } else if (result == -999) {
                CommonUtils.showToast(context, R.string.connct_error);
            }
            // The bitmap reference is dropped after each attempt; on success the image view
            // already holds the image.
            bitmap = null;
        }
    }

    /**
     * 提交注册信息
     */
    private class RegisterTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // On success this dialog stays open until loginChat finishes; on failure onPostExecute
            // closes it.
            progressDialog = CommonUtils.showProgressDialog(context,
                    context.getResources().getString(R.string.being_registered), false);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // 请求注册
            registerRequest = ServerApi.registerUser(phoneNum, password, verifyCode, 
                    AccountUtil.encodeText(context, nickname), sex, headUrl);
            // loginChat and UpdateStateTask both need userInfo; it is used only after a positive
            // result code.
            userInfo = registerRequest.getInfo();
            return registerRequest.resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Success moves on to chat login without closing the dialog; failure closes it and
            // shows either the connection-error text for -999 or the server message.
            if (result > 0) {
                // 注册成功返回注册信息
                if (!"".equals(registerRequest.resultDes)) {
                    CommonUtils.showToast(context, registerRequest.resultDes);
                }
                // 请求登录聊天服务
                loginChat(0);
            } else {
                try {
                    CommonUtils.dismissDialog(progressDialog, RegisterCActivity4.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result == -999) {
                    CommonUtils.showToast(context, R.string.connct_error);
                } else if (!"".equals(registerRequest.resultDes)) {
                    CommonUtils.showToast(context, registerRequest.resultDes);
                }
            }
        }
    }

    /**
     * 登录聊天服务，首次失败后重试一次
     */
    private void loginChat(final int count) {
        // count is 0 on the first call; the numeric user id is turned into a string and the
        // returned secret serves as the password.
        EMChatManager.getInstance().login(userInfo.getUserID() + "", userInfo.getUserSecret(), new EMCallBack() {

            @Override
            public void onSuccess() {

                // 存储到本地
                CommonUtils.saveUserInfo(context, userInfo, true);
                // The location update starts before the screen switch; saveUserInfo gets true here
                // and false after two failed logins.
                new UpdateStateTask().execute();
                Intent intent = new Intent(RegisterCActivity4.this, MainTabCActivity.class);
                startActivity(intent);
                // finish() runs before the dialog is closed; an exception from dismissDialog is
                // only printed.
                finish();
                try {
                    CommonUtils.dismissDialog(progressDialog, RegisterCActivity4.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The login/register screen is also closed through its static current reference,
                // if one is held.
                if (LoginOrRegisterCActivity.current != null) {
                    LoginOrRegisterCActivity.current.finish();
                }
                try {
                    // The chat nickname is updated after the screen switch; a failure here is only
                    // logged.
                    EMChatManager.getInstance().updateCurrentUserNick(userInfo.getNick());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                // The first failure retries once with count 1. A second failure falls through to
                // the same finish as success, without the nickname update.
                if (count == 0) {
                    loginChat(1);
                } else {
                    // 存储到本地
                    CommonUtils.saveUserInfo(context, userInfo, false);
                    new UpdateStateTask().execute();
                    Intent intent = new Intent(RegisterCActivity4.this, MainTabCActivity.class);
                    startActivity(intent);
                    finish();
                    try {
                        CommonUtils.dismissDialog(progressDialog, RegisterCActivity4.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (LoginOrRegisterCActivity.current != null) {
                        LoginOrRegisterCActivity.current.finish();
                    }
                }
            }
        });

    }

    /**
     * 返回键，弹出取消注册提示
     * 
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first DOWN event of a back press is intercepted, so repeats from a held key
        // fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showCancelDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出提示
     * 
     */
    private void showCancelDialog() {
        AlertDialog.Builder builder = CommonUtils.createDialogBuilder(context);
        builder.setMessage(R.string.dialog_register_cancel).setTitle(R.string.tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        // Confirming returns to RegisterCActivity3 with only the phone number, so
                        // the password and code of this step are not carried back.
                        Intent intent = new Intent(context, RegisterCActivity3.class);
                        intent.putExtra("PhoneNum", phoneNum);
                        startActivity(intent);
                        finish();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * 更新用户位置
     * 
     */
    private class UpdateStateTask extends AsyncTask<String, Void, Integer> {
        /**
         * Location values default to empty strings when the BDLocation file lacks them.
         */
        protected Integer doInBackground(String... params) {
            String province = locationPrefs.getString("Province", "");
            String city = locationPrefs.getString("City", "");
            String address = locationPrefs.getString("Adr", "");
            String coordinate = locationPrefs.getString("coordinate", "");
            SharedPreferences settings = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
            // The stored push client id is preferred; only when it is empty is PushManager asked
            // for one.
            String clientId = settings.getString("clientid", "");
            if (TextUtils.isEmpty(clientId)) {
                clientId = PushManager.getInstance().getClientid(context);
            }
            // The 1 is sent as the state value, together with location and client id, for the
            // newly registered user id.
            updateStateRequest = ServerApi.updateUserStat(context, userInfo.getUserID(), 1, province, city, address,
                    coordinate, clientId);
            stateInfo = updateStateRequest.getInfo();
            return updateStateRequest.resultCode;
        }

        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Settings are saved only when both the result code and picSize are positive. For
            // example, picSize 0 leaves the stored PicSize, Beauty, BeautyLevel and MID as they
            // were.
            if (result > 0) {
                picSize = stateInfo.getPicSize();
                if (picSize > 0) {
                    // 保存发图数量
                    SharedPreferences.Editor editor = getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit();
                    editor.putInt("PicSize", picSize);
                    editor.putInt("Beauty", stateInfo.getBeauty());
                    editor.putInt("BeautyLevel", stateInfo.getBeautyLevel());
                    editor.putInt("MID", stateInfo.getMID());
                    editor.commit();
                }
            }
        }
    }

}
