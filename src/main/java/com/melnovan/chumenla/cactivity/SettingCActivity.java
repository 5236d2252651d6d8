/*
 * Settings screen that reads account flags and share text from the launching intent and mirrors
 * notification switches kept in the "shared_key_setting" preferences and in the chat library's
 * EMChatOptions. The sound, new-message and vibrate rows flip local booleans, change their icons,
 * push the value to chatOptions and commit it. The tuodan row flips tuodanState, sends it to the
 * server through TuodanTask and flips it back if the server reports failure. Other rows open
 * password, phone, feedback, guide, market and share screens, clear cache folders on a background
 * thread, or log out after a confirmation dialog.
 */
package com.melnovan.chumenla.cactivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.capplication.AppPaths;
import com.melnovan.chumenla.capplication.MyCApplication;
import com.melnovan.chumenla.capplication.SettingKeys;
import com.melnovan.chumenla.cbean.UpdateUserCInfo;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.UpdateChecker;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;

import java.io.File;

@SuppressLint({"NewApi", "UseSparseArrays", "SdCardPath"})
public class SettingCActivity extends BaseCActivity {

    // Holds the sound, vibrate and notification switches; the tuodan switch lives in
    // mPreferences_userinfo instead.
    private SharedPreferences settings;

    private TextView titleView;
    private ImageView backIcon;
    private RelativeLayout clearCacheLayout, editPwdLayout, changePhoneLayout,
            versionUpdateLayout, soundLayout, newMsgLayout, vibrateLayout, shareLayout,
            contactUsLayout, praiseLayout, noviceGuideLayout, tuodanLayout;
    private Button logoutButton;
    private ImageView soundIcon, newMsgIcon, vibrateIcon, tuodanIcon;
    // Working copies of the stored switches, loaded by refreshSwitches and changed by the row
    // listeners before each commit.
    private boolean soundEnabled, notificationEnabled, vibrateEnabled;
    private Dialog progressDialog;
    private TextView accountSecurityText, accountSecurityLowText, changePhoneText,
            editPwdText, versionText;
    // A value of 1 switches the rows to the bind-phone and set-password labels and shows the
    // low-security text; any other value, including the default 0, leaves the layout's own text.
    private int isPhoneAccount, isPwdAccount;
    private EMChatOptions chatOptions;
    // Holds 0 or 1; flipped with Math.abs(state - 1) before the server request and flipped back
    // when the request fails.
    private int tuodanState;
    private String shareTitle, shareText;
    // Assigned on TuodanTask's background thread and read in onPostExecute on the main thread.
    private CxrRequestInfo<UpdateUserCInfo> updateResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_c_setting);

        isPhoneAccount = getIntent().getIntExtra("AccountIsPhone", 0);
        isPwdAccount = getIntent().getIntExtra("AccountIsPWD", 0);

        settings = getSharedPreferences("shared_key_setting", MODE_PRIVATE);
        chatOptions = EMChatManager.getInstance().getChatOptions();

        shareTitle = getIntent().getStringExtra("ShareTitle");
        // Description and URL are joined with one space to form the text the share row sends.
        shareText = getIntent().getStringExtra("ShareDescription") + " " + getIntent().getStringExtra("ShareUrl");
        initViews();
        // Must come after initViews, because it sets images on the icon views found there.
        refreshSwitches();
        setListeners();
    }

    private void initViews() {

        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(R.string.setting);

        backIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
        backIcon.setVisibility(View.VISIBLE);

        clearCacheLayout = (RelativeLayout) findViewById(R.id.rl_clear_cache);
        versionUpdateLayout = (RelativeLayout) findViewById(R.id.rl_version_update);
        editPwdLayout = (RelativeLayout) findViewById(R.id.rl_edit_pwd);
        changePhoneLayout = (RelativeLayout) findViewById(R.id.rl_change_phonenum);
        soundLayout = (RelativeLayout) findViewById(R.id.rl_sound);
        newMsgLayout = (RelativeLayout) findViewById(R.id.rl_newmsg);
        vibrateLayout = (RelativeLayout) findViewById(R.id.rl_vibrate);
        contactUsLayout = (RelativeLayout) findViewById(R.id.rl_contact_us);
        noviceGuideLayout = (RelativeLayout) findViewById(R.id.rl_novice_guide);
        praiseLayout = (RelativeLayout) findViewById(R.id.rl_praise);
        shareLayout = (RelativeLayout) findViewById(R.id.rl_tell_people);
        tuodanLayout = (RelativeLayout) findViewById(R.id.rl_tuodan);
        logoutButton = (Button) findViewById(R.id.btn_out);
        changePhoneText = (TextView) findViewById(R.id.tv_change_phonenum);
        editPwdText = (TextView) findViewById(R.id.tv_edit_pwd);
        accountSecurityText = (TextView) findViewById(R.id.tv_account_and_security);
        accountSecurityLowText = (TextView) findViewById(R.id.tv_account_and_security_low);
        versionText = (TextView) findViewById(R.id.tv_versionname);

        soundIcon = (ImageView) findViewById(R.id.iv_sound);
        newMsgIcon = (ImageView) findViewById(R.id.iv_newmsg);
        vibrateIcon = (ImageView) findViewById(R.id.iv_vibrate);
        tuodanIcon = (ImageView) findViewById(R.id.iv_tuodan);

        // Both flags are checked separately, so an account with both set to 1 gets both changed
        // labels.
        if (isPhoneAccount == 1 || isPwdAccount == 1) {
            accountSecurityText.setVisibility(View.GONE);
            accountSecurityLowText.setVisibility(View.VISIBLE);
            if (isPhoneAccount == 1) {
                changePhoneText.setText(R.string.bind_phonenum);
            }
            if (isPwdAccount == 1) {
                editPwdText.setText(R.string.set_pwd);
            }
        }

        // 更新版本号
        versionText.setText(getResources().getString(R.string.app_name) + " "
                + CommonUtils.getVersionName(mContext));
    }

    private void refreshSwitches() {
        // A missing key reads as true, so all three switches start on for a fresh install.
        soundEnabled = settings.getBoolean(SettingKeys.KEY_SOUND, true);
        vibrateEnabled = settings.getBoolean(SettingKeys.KEY_VIBRATE, true);
        notificationEnabled = settings.getBoolean(SettingKeys.KEY_NOTIFICATION, true);

        // A missing key reads as 0, so the tuodan switch starts off.
        tuodanState = mPreferences_userinfo.getInt("setting_tuodan", 0);

        if (soundEnabled) {
            soundIcon.setImageResource(R.drawable.push_c_turn_on);
        } else {
            soundIcon.setImageResource(R.drawable.push_c_turn_off);
        }

        if (notificationEnabled) {
            newMsgIcon.setImageResource(R.drawable.push_c_turn_on);
        } else {
            newMsgIcon.setImageResource(R.drawable.push_c_turn_off);
        }

        if (vibrateEnabled) {
            vibrateIcon.setImageResource(R.drawable.push_c_turn_on);
        } else {
            vibrateIcon.setImageResource(R.drawable.push_c_turn_off);
        }

        if (tuodanState == 1) {
            tuodanIcon.setImageResource(R.drawable.push_c_turn_on);
        } else {
            tuodanIcon.setImageResource(R.drawable.push_c_turn_off);
        }

    }

    private void setListeners() {

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a back-key event and passes it to onKeyDown so the toolbar arrow behaves
                // like the hardware back key.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, event);
            }
        });

        tuodanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only turning the switch on from 0 asks for confirmation; turning it off from 1
                // sends the request at once, e.g. abs(1 - 1) = 0 is sent as "0".
                if (tuodanState == 0) {
                    showTuodanDialog();
                } else {
                    tuodanState = Math.abs(tuodanState - 1);
                    // Arguments are the setting type, the new state as text and two empty strings,
                    // passed in that order to ServerApi.updateUser.
                    new TuodanTask().execute("TD", "" + tuodanState, "", "");
                }

            }
        });

        soundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundEnabled) {
                    soundEnabled = false;
                    soundIcon.setImageResource(R.drawable.push_c_turn_off);
                } else {
                    soundIcon.setImageResource(R.drawable.push_c_turn_on);
                    soundEnabled = true;
                }
                // The chat library is updated first, then the value is committed so it survives a
                // restart.
                chatOptions.setNoticeBySound(soundEnabled);
                settings.edit().putBoolean(SettingKeys.KEY_SOUND, soundEnabled)
                        .commit();
            }
        });

        newMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning notifications off also turns sound and vibrate off; turning them back on
                // restores neither, so those stay off until toggled on their own rows.
                if (notificationEnabled) {
                    notificationEnabled = false;
                    soundEnabled = false;
                    vibrateEnabled = false;
                    newMsgIcon.setImageResource(R.drawable.push_c_turn_off);
                    soundIcon.setImageResource(R.drawable.push_c_turn_off);
                    vibrateIcon.setImageResource(R.drawable.push_c_turn_off);
                } else {
                    newMsgIcon.setImageResource(R.drawable.push_c_turn_on);
                    notificationEnabled = true;
                }
                chatOptions.setNotificationEnable(notificationEnabled);
                chatOptions.setNoticeBySound(soundEnabled);
                chatOptions.setNoticedByVibrate(vibrateEnabled);
                // Each switch is written in its own synchronous commit, all three every time the
                // row is tapped.
                settings.edit().putBoolean(SettingKeys.KEY_NOTIFICATION, notificationEnabled)
                        .commit();
                settings.edit().putBoolean(SettingKeys.KEY_SOUND, soundEnabled)
                        .commit();
                settings.edit().putBoolean(SettingKeys.KEY_VIBRATE, vibrateEnabled)
                        .commit();
            }
        });

        vibrateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vibrateEnabled) {
                    vibrateEnabled = false;
                    vibrateIcon.setImageResource(R.drawable.push_c_turn_off);
                } else {
                    vibrateIcon.setImageResource(R.drawable.push_c_turn_on);
                    vibrateEnabled = true;
                }

                chatOptions.setNoticedByVibrate(vibrateEnabled);
                settings.edit()
                        .putBoolean(SettingKeys.KEY_VIBRATE, vibrateEnabled)
                        .commit();
            }
        });

        editPwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EditPwdCActivity.class);
                intent.putExtra("AccountIsPWD", isPwdAccount);
                startActivity(intent);
            }
        });

        changePhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        ChangeCPhoneNumActivity.class);
                intent.putExtra("AccountIsPhone", isPhoneAccount);
                // Only the bind-phone path (flag 1) waits for a result, using request code 169,
                // which onActivityResult handles to update the labels.
                if (isPhoneAccount == 1) {
                    startActivityForResult(intent, 169);
                } else {
                    startActivity(intent);
                }
            }
        });


        clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown on the main thread before the worker starts, and the worker
                // hands dismissal back to the main thread through runOnUiThread.
                progressDialog = CommonUtils.showLoadingDialog(mContext);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        clearCacheDir(mContext);
                        clearExternalCacheDir(mContext);
                        // After the app's own cache folders, the shared cache path and two fixed
                        // folders under the external storage root are deleted as well.
                        CommonUtils.deleteDir(new File(AppPaths.CACHE_PATH),
                                mContext);
                        CommonUtils.deleteDir(new File(Environment
                                .getExternalStorageDirectory() + "/tudyy/video"),
                                mContext);
                        CommonUtils.deleteDir(new File(Environment
                                .getExternalStorageDirectory() + "/tudyy/voice"),
                                mContext);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtils.dismissDialog(progressDialog);
                                CommonUtils.showToast(SettingCActivity.this,
                                        "清除完成");
                            }
                        });
                    }
                }).start();
            }
        });

        versionUpdateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new UpdateChecker(true, mContext).checkUpdate();
            }
        });

        contactUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AdviceCActivity.class);
                startActivity(intent);
            }
        });

        noviceGuideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebViewCActivity.class);
                intent.putExtra(
                        "Title",
                        getResources()
                                .getString(R.string.novice_guide));
                intent.putExtra("Url", "http://app.example/m/help.html");
                startActivity(intent);
            }
        });

        praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the store page for this package; if no app handles market links,
                    // startActivity throws and the exception is printed.
                    Uri uri = Uri.parse("market://details?id="
                            + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(
                        R.string.share));
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                // The share text is whatever was built from the intent extras in onCreate.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, getResources()
                        .getString(R.string.share_to)));
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });

    }

    private void showLogoutDialog() {
        AlertDialog.Builder builder = CommonUtils.createDialogBuilder(mContext);
        builder.setMessage(R.string.dialog_exit)
                .setTitle(R.string.out)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Order matters: this screen closes, the session is logged out,
                                // the other open screens are closed, and the login screen is
                                // started last.
                                dialog.dismiss();
                                finish();
                                MyCApplication.getInstance().logout();
                                // getInstance returns null when that screen is not alive, so each
                                // finish is guarded.
                                if (MainTabCActivity.getInstance() != null) {
                                    MainTabCActivity.getInstance().finish();
                                }
                                if (ConversationCActivity.getInstance() != null) {
                                    ConversationCActivity.getInstance().finish();
                                }
                                startActivity(new Intent(mContext,
                                        LoginOrRegisterCActivity.class));
                            }
                        }).setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    public void clearCacheDir(Context context) {
        // Deletes the internal cache directory returned by the context.
        CommonUtils.deleteDir(context.getCacheDir(),
                mContext);
    }

    public void clearExternalCacheDir(Context context) {
        // The external cache is touched only when external storage reports MEDIA_MOUNTED.
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            CommonUtils.deleteDir(context.getExternalCacheDir(),
                    mContext);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child screen changes nothing here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 169:
                    // After a phone is bound the phone flag is cleared, so the security text now
                    // depends only on the password flag: with isPwdAccount 1 the low-security text
                    // stays.
                    isPhoneAccount = 0;
                    changePhoneText.setText(R.string.change_phonenum);
                    if (isPwdAccount == 1) {
                        accountSecurityText.setVisibility(View.GONE);
                        accountSecurityLowText.setVisibility(View.VISIBLE);
                    } else {
                        accountSecurityText.setVisibility(View.VISIBLE);
                        accountSecurityLowText.setVisibility(View.GONE);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void showTuodanDialog() {
        AlertDialog.Builder builder = CommonUtils.createDialogBuilder(mContext);
        builder.setMessage(R.string.has_tuodan_tip).setTitle(R.string.tip)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                                // Same flip as the direct path: 0 becomes 1, and the request sends
                                // "1".
                                tuodanState = Math.abs(tuodanState - 1);
                                new TuodanTask().execute("TD", "" + tuodanState, "", "");
                            }
                        }).setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    private class TuodanTask extends AsyncTask<String, Integer, Integer> {

        /**
         * Records which setting the request was for, so handleResult applies it; only "TD" is
         * handled.
         */
        private String settingType = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(String... params) {
            return requestSetting(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleResult(result);
        }

        protected Integer requestSetting(String... params) {
            // Runs on the background thread; the reply is stored in the field so onPostExecute can
            // read its description.
            updateResponse = ServerApi.updateUser(mUserId, params[0], params[1], params[2], params[3]);
            settingType = params[0];
            return updateResponse.resultCode;
        }

        protected void handleResult(Integer result) {
            // The server's description is shown on success and on failure whenever it is not
            // empty.
            if (!"".equals(updateResponse.resultDes)) {
                CommonUtils.showToast(mContext, updateResponse.resultDes);
            }
            // The icon and the stored value change only after the server reports success. Example:
            // state 0, user confirms, 1 is sent; on success the icon turns on and 1 is saved; on
            // failure abs(1 - 1) = 0 restores the state and the icon, never changed, still shows
            // off.
            if (result > 0) {
                if (settingType == "TD") {
                    if (tuodanState == 1) {
                        tuodanIcon.setImageResource(R.drawable.push_c_turn_on);
                    } else {
                        tuodanIcon.setImageResource(R.drawable.push_c_turn_off);
                    }
                    mPreferences_userinfo.edit().putInt("setting_tuodan", tuodanState).commit();
                }
            } else {
                // 失败则退回之前状态
                if (settingType == "TD") {
                    tuodanState = Math.abs(tuodanState - 1);
                }
            }
        }
    }

}
