/*
 * Shows a web page inside this screen's WebView, with a toolbar for back, close and a menu, and
 * lets the page talk back to the app. onCreate reads the intent, fixes up the URL, configures the
 * WebView, optionally fetches share text from the server in the background, then loads the page
 * and installs the clients. A page's file input opens a camera/album popup; the waiting callback
 * sits in a field until onActivityResult or cancelUpload answers it. Page JavaScript can call a
 * bridge object to open a profile, the profile editor, the share sheet or a posting popup.
 */
package com.melnovan.chumenla.cactivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.capplication.AppPaths;
import com.melnovan.chumenla.cbean.WebUrlCInfo;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.cutil.Md5Util;
import com.melnovan.chumenla.cview.popup.AddDynamicPopup;
import com.melnovan.chumenla.cview.popup.AlbumPopupWindow;
import com.melnovan.chumenla.cview.popup.WebViewPopupWindow;
import com.melnovan.chumenla.api.ServerApi;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.File;
import java.util.List;

/**
 * The annotations only silence lint warnings for the lowercasing calls and the API level; they
 * change nothing at run time.
 */
@SuppressLint("DefaultLocale")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WebViewCActivity extends BaseCActivity {
    protected WebView mWebView;
    protected TextView toolbar_tv_back;
    protected ImageView toolbar_iv_right;
    /**
     * Read from the "Is_url_checked" extra, true when absent; it decides whether share info is
     * fetched and is passed to the menu popup.
     */
    protected boolean mIsShare;
    /**
     * Starts as the intent's URL with a scheme ensured, then follows every http, https or ftp link
     * the page opens, so copy and open-in-browser act on the page the user last moved to.
     */
    private String mUrl;
    /**
     * Zero when the intent has no "PersonID"; sent to the server together with the URL when share
     * info is fetched.
     */
    private int mPersonId;
    private CxrRequestInfo<WebUrlCInfo> mCxrRequestGetWebUrlInfoInfo;
    private WebUrlCInfo mWebUrlInfo;
    private TextView tv_webview_tip;
    private ProgressBar progressbar;
    private Dialog mDialog;
    private TextView toolbar_title;
    private TextView toolbar_tv_close;
    private View.OnClickListener mWebViewItemsOnClick;
    private View.OnClickListener mAlbumItemsOnClick;
    private View.OnClickListener mDynamicItemsOnClick;
    protected WebViewPopupWindow mWebViewPopupWindow;
    private AlbumPopupWindow mAlbumWindow;
    private AddDynamicPopup mDynamicPopupWindow;
    /**
     * At most one of these two callbacks is expected to be pending; mIsAndroid5 records which one
     * the last file chooser request stored.
     */
    private ValueCallback<Uri> mUploadFile;
    private ValueCallback<Uri[]> mUploadFileForAndroid5;
    private boolean mIsAndroid5;
    /**
     * Camera shots are written under AppPaths.IMAGE_DIR with this fixed name, so each capture
     * replaces the previous one.
     */
    private static String LOCALIMGFILENAME = "webpic.jpg";
    /**
     * Prefix that getWebToken hashes together with the user id.
     */
    private static String WEB_KEY = "YOUR_WEB_KEY";
    /**
     * The share fields stay empty until getWebUrlInfoTask succeeds, so sharing before then sends
     * only a single space as text.
     */
    protected String mShareTitle = "";
    protected String mShareDes = "";
    protected String mShareUrl = "";
    protected String mSharePic = "";
    protected String mShareNotice = "";
    private int mPayType = 0;
    /**
     * The WebView's own user agent, that agent with the user id and token appended, and the host
     * of the starting URL used to choose between the two.
     */
    private String mWebHost, mWebAgent, mTokenAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_webview);

        // Order matters: findById fixes mUrl first, because setWebSetting parses its host, and the
        // listeners must exist before any popup uses them.
        findById();
        onClickListener();
        setWebSetting();

        mIsShare = getIntent().getBooleanExtra("Is_url_checked", true);

        if (mIsShare) {
            // Runs alongside the page load; share fields fill in whenever the server answers.
            new getWebUrlInfoTask().execute();
        }

        mWebView.setVisibility(View.VISIBLE);
        showWebView();
    }

    private void findById() {
        mUrl = getIntent().getStringExtra("Url");
        mPersonId = getIntent().getIntExtra("PersonID", 0);

        mUrl = (mUrl != null) ? mUrl : "";
        String lowerUrl = mUrl.toLowerCase();
        if (!lowerUrl.startsWith("http://") && !lowerUrl.startsWith("https://") && !lowerUrl.startsWith("ftp://")) {
            mUrl = "http://" + mUrl;// 没有协议头时默认补上http
        }

        mWebView = (WebView) findViewById(R.id.webview);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        tv_webview_tip = (TextView) findViewById(R.id.tv_webview_tip);

        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_tv_back = (TextView) findViewById(R.id.toolbar_tv_left);
        toolbar_tv_back.setVisibility(View.VISIBLE);

        toolbar_iv_right = (ImageView) findViewById(R.id.toolbar_iv_right);
        toolbar_iv_right.setImageResource(R.drawable.ico_c_more);
        toolbar_iv_right.setVisibility(View.VISIBLE);
        // This close label stays as the layout sets it until pageFinished finds history to go back
        // through.
        toolbar_tv_close = (TextView) findViewById(R.id.toolbar_tv_left1);
    }

    private void onClickListener() {
        toolbar_tv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A synthetic back key press gives the toolbar back label the same
                // go-back-or-finish rule as the hardware key.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        });
        toolbar_tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar_iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap, and mIsShare tells it which items to offer.
                mWebViewPopupWindow = new WebViewPopupWindow(mContext, mIsShare, mWebViewItemsOnClick);
                //显示窗口
                mWebViewPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
            }
        });

        mWebViewItemsOnClick = new View.OnClickListener() {
            public void onClick(View v) {
                // The popup is closed before acting, whichever item was picked.
                if (mWebViewPopupWindow != null) {
                    mWebViewPopupWindow.dismiss();
                }
                Intent intent = new Intent();
                switch (v.getId()) {
                    case R.id.ll_share:
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.share));
                        // The text is the share description and share URL joined by a space, both
                        // empty until the server reply arrives.
                        intent.putExtra(Intent.EXTRA_TEXT, mShareDes + " " + mShareUrl);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_to)));
                        break;
                    case R.id.ll_refresh:
                        mWebView.reload();
                        break;
                    case R.id.ll_copy:
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        // Copies mUrl, the page currently followed, not the share URL from the
                        // server.
                        clipboard.setText(mUrl);
                        break;
                    case R.id.ll_browser:
                        // Hands the current URL to whatever app handles ACTION_VIEW for it.
                        intent.setData(Uri.parse(mUrl));
                        intent.setAction(Intent.ACTION_VIEW);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        };

        // Handles the album popup shown for a page's file input; each path either starts a picker
        // whose result comes back in onActivityResult or answers the pending callback with null,
        // since the page waits for one answer.
        mAlbumItemsOnClick = new View.OnClickListener() {
            public void onClick(View v) {
                if (mAlbumWindow != null) {
                    mAlbumWindow.dismiss();
                }
                switch (v.getId()) {
                    case R.id.ll_camera:
                        // The camera is opened only after Acp reports the CAMERA permission
                        // granted.
                        Acp.getInstance(mContext).request(new AcpOptions.Builder()
                                        .setPermissions(Manifest.permission.CAMERA)
                                        .setDeniedMessage(mContext.getString(R.string.denied_msg_camera))
                                        .setRationalMessage(mContext.getString(R.string.ration_msg_camera))
                                        .build(),
                                new AcpListener() {
                                    @Override
                                    public void onGranted() {
                                        // The photo must be written to external storage, so
                                        // without mounted storage only a toast is shown.
                                        if (Environment.getExternalStorageState().equals(
                                                Environment.MEDIA_MOUNTED)) {
                                            try {
                                                File uriDir = new File(AppPaths.IMAGE_DIR);
                                                if (!uriDir.exists()) {
                                                    // The image folder is created on first use; the
                                                    // camera needs it to exist to write the file.
                                                    uriDir.mkdirs();
                                                }
                                                //权限打开
                                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                File imgFile = new File(uriDir, LOCALIMGFILENAME);
                                                intent.putExtra("orientation", 0);
                                                // EXTRA_OUTPUT makes the camera write to the fixed
                                                // file, so request 102 reads that file instead of
                                                // any data in the result.
                                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
                                                // 102 marks a camera shot in onActivityResult.
                                                startActivityForResult(intent, 102);
                                            } catch (ActivityNotFoundException e) {
                                                CommonUtils.showToast(mContext, R.string.file_not_found);
                                            }
                                        } else {
                                            CommonUtils.showToast(mContext, R.string.SD_not_found);
                                        }
                                    }

                                    @Override
                                    public void onDenied(final List<String> permissions) {
                                        // A refused permission still answers the page, with no
                                        // file.
                                        cancelUpload();
                                    }
                                });
                        break;
                    case R.id.ll_photo:
                        Acp.getInstance(mContext).request(new AcpOptions.Builder()
                                        .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                                        .setDeniedMessage(mContext.getString(R.string.denied_msg_storage))
                                        .setRationalMessage(mContext.getString(R.string.ration_msg_storage))
                                        .build(),
                                new AcpListener() {
                                    @Override
                                    public void onGranted() {
                                        // The album grid is opened in picking mode; its result for
                                        // 101 carries the chosen path in the "Images" extra.
                                        Intent intent = new Intent(mContext, AlbumImageCGridActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("IsSelectPic", true);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, 101);
                                    }

                                    @Override
                                    public void onDenied(final List<String> permissions) {
                                        cancelUpload();
                                    }
                                });
                        break;
                    default:
                        // Any other item answers whichever callback the last chooser request
                        // stored with null.
                        if (mIsAndroid5) {
                            mUploadFileForAndroid5.onReceiveValue(null);
                            mUploadFileForAndroid5 = null;
                        } else {
                            mUploadFile.onReceiveValue(null);
                            mUploadFile = null;
                        }
                        break;
                }
            }
        };


        // Handles the posting popup that the page opens through TDYYTopicAdd: one item starts the
        // picture post screen, the other the video post screen, both with Show_type 0.
        mDynamicItemsOnClick = new View.OnClickListener() {
            public void onClick(View v) {
                if (mDynamicPopupWindow != null) {
                    mDynamicPopupWindow.dismiss();
                }
                Intent intent = new Intent();
                switch (v.getId()) {
                    case R.id.ll_dynamic_pic:
                        intent.setClass(mContext, AddDynamicCActivity.class);
                        intent.putExtra("Show_type", 0);
                        startActivity(intent);
                        break;
                    case R.id.ll_dynamic_video:
                        intent.setClass(mContext, AddDynamicCVideoActivity.class);
                        intent.putExtra("Show_type", 0);
                        startActivity(intent);
                    default:
                        break;
                }
            }
        };
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebSetting() {
        /*
         *  设置网页属性
         */
        WebSettings webSettings = mWebView.getSettings();
        // 设置支持javascript脚本
        webSettings.setJavaScriptEnabled(true);
        // 启用内置缩放工具
        webSettings.setBuiltInZoomControls(true);
        // 设置支持缩放
        webSettings.setSupportZoom(true);
        // 排版适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 设置使页面支持缩放适应屏幕
        webSettings.setUseWideViewPort(true);
        // 自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        // 保存表单数据
        webSettings.setSaveFormData(true);
        // 启动地理定位
        webSettings.setGeolocationEnabled(true);
        // 缓存
        webSettings.setDomStorageEnabled(true);
        // LOAD_DEFAULT uses cached pages when the cache rules allow and the network otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // The agent is kept unchanged so pages on other hosts can be given it back.
        mWebAgent = webSettings.getUserAgentString();
        // For user 12 with agent "A" this gives "A/ddtdyy/12/" followed by the MD5 of the key
        // joined with "12".
        mTokenAgent = mWebAgent + "/ddtdyy/" + mUserId + "/" + getWebToken(mUserId);
        // The host comes from the fixed-up URL, so findById must already have run; it is
        // lowercase, matching the check on each followed link.
        mWebHost = Uri.parse(mUrl.toLowerCase()).getHost();
        // The first page is on the starting host, so it gets the agent with the token.
        webSettings.setUserAgentString(mTokenAgent);

        mWebView.requestFocus();
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    private void showWebView() {
        mWebView.loadUrl(mUrl);

        // Page scripts reach the JsInterface methods as window.TDYYWebView; only methods marked
        // @JavascriptInterface are callable from the page.
        mWebView.addJavascriptInterface(new JsInterface(this), "TDYYWebView");

        // 覆盖WebView默认使用第三方或系统默认浏览器打开网页
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //覆盖WebView默认通过第三方或者系统浏览器打开网页的行为
                boolean isOverride;
                // Only http, https and ftp links load in this WebView; returning true for anything
                // else, such as a mailto link, drops that navigation.
                String lowerUrl = url.toLowerCase();
                if (lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://") || lowerUrl.startsWith("ftp://")) {
                    mUrl = url;
                    // The user id and token go only to the host this screen was opened with, not to the sites its links lead to.
                    view.getSettings().setUserAgentString(TextUtils.equals(Uri.parse(lowerUrl).getHost(), mWebHost) ? mTokenAgent : mWebAgent);
                    //使用WebView直接加载网页
                    isOverride = false;
                } else {
                    //其他协议不加载
                    isOverride = true;
                }
                return isOverride;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Handed to a protected hook so subclasses can add their own per-page work.
                pageFinished(view, url);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The toolbar shows each page's own title as it arrives.
                toolbar_title.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and reappears on the next load's first lower value.
                if (newProgress == 100) {
                    progressbar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (progressbar.getVisibility() == View.GONE) {
                        progressbar.setVisibility(View.VISIBLE);
                    }
                    progressbar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The alert is confirmed right away rather than from its button, so page script
                // carries on while the dialog is still shown.
                AlertDialog.Builder builder = CommonUtils.createDialogBuilder(mContext);
                builder.setTitle(R.string.tip).setMessage(message).setPositiveButton(R.string.confirm, null);

                // The key listener takes every key, back included, so the dialog closes only
                // through its button.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });

                builder.create().show();

                result.confirm();// 未绑定按钮事件，直接确认
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // The page script waits until confirm or cancel is called; the confirm button, the
                // cancel button and a dialog cancel each give one of these answers.
                AlertDialog.Builder builder = CommonUtils.createDialogBuilder(mContext);
                builder.setTitle(R.string.tip).setMessage(message)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });

                // As with the alert, all keys are swallowed, so back does not dismiss the dialog.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });

                builder.create().show();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                AlertDialog.Builder builder = CommonUtils.createDialogBuilder(mContext);
                builder.setTitle(R.string.tip).setMessage(message);

                final EditText input = new EditText(view.getContext());
                input.setSingleLine();
                input.setText(defaultValue);
                builder.setView(input).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm(input.getText().toString());
                            }

                        }
                ).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });

                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });
                // Keys are swallowed here too, so one of the two buttons ends the prompt.
                builder.create().show();

                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mIsAndroid5 = true;
                mUploadFileForAndroid5 = filePathCallback;
                mAlbumWindow = new AlbumPopupWindow(mContext, mAlbumItemsOnClick);
                //显示窗口
                mAlbumWindow.showAtLocation((View) findViewById(R.id.ll_web), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
                return true;
            }

            // Older WebViews look these openFileChooser methods up by name, so they carry no
            // @Override; all overloads end in the one-argument form.
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                openFileChooser(uploadFile);
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
                openFileChooser(uploadFile);
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile) {
                // The older path takes a single Uri, and clearing mIsAndroid5 steers later answers
                // to this callback.
                mUploadFile = uploadFile;
                mIsAndroid5 = false;
                mAlbumWindow = new AlbumPopupWindow(mContext, mAlbumItemsOnClick);
                //显示窗口
                mAlbumWindow.showAtLocation((View) findViewById(R.id.ll_web), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
            }
        });

        // Downloads are not handled in the app; the file URL is given to whatever app views it.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Once there is history the close label appears so the user can leave at once; nothing shown
     * here hides it again.
     */
    protected void pageFinished(WebView view, String url) {
        if (mWebView.canGoBack()) {
            toolbar_tv_close.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //当keyCode==KeyEvent.KEYCODE_BACK时，如果WebView可以返回就返回，如果WebView不可以返回就结束当前活动
        boolean isKeyDown;
        // Only the key down of back is handled, going back in the page history if it can and
        // otherwise closing the screen; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
            isKeyDown = true;
        } else {
            //如果不是按下返回键则调用super.onKeyDown(keyCode, event)使其他键起作用
            isKeyDown = super.onKeyDown(keyCode, event);
        }
        return isKeyDown;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful 101 gives the album path from the "Images" extra and a successful 102 gives
        // the fixed camera file, each wrapped in a one-element array or as a single Uri depending
        // on mIsAndroid5.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    if (mIsAndroid5) {
                        if (mUploadFileForAndroid5 != null) {
                            if (data != null && data.getExtras() != null) {
                                String imgPath = data.getExtras().getString("Images");
                                mUploadFileForAndroid5.onReceiveValue(new Uri[]{Uri.fromFile(new File(imgPath))});
                            }
                            // The callback is cleared after the result is handled so a later
                            // chooser request starts fresh.
                            mUploadFileForAndroid5 = null;
                        }
                    } else {
                        if (mUploadFile != null) {
                            if (data != null && data.getExtras() != null) {
                                String imgPath = data.getExtras().getString("Images");
                                mUploadFile.onReceiveValue(Uri.fromFile(new File(imgPath)));
                            }
                            mUploadFile = null;
                        }
                    }
                    break;
                case 102:
                    if (mIsAndroid5) {
                        if (mUploadFileForAndroid5 != null) {
                            // The path is rebuilt from the folder and the fixed name used when the
                            // camera was started.
                            mUploadFileForAndroid5.onReceiveValue(new Uri[]{Uri.fromFile(new File(AppPaths.IMAGE_DIR + LOCALIMGFILENAME))});
                            mUploadFileForAndroid5 = null;
                        }
                    } else {
                        if (mUploadFile != null) {
                            mUploadFile.onReceiveValue(Uri.fromFile(new File(AppPaths.IMAGE_DIR + LOCALIMGFILENAME)));
                            mUploadFile = null;
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (requestCode == 101 || requestCode == 102) {
            // A cancelled or failed pick or shot answers the page with no file.
            cancelUpload();
        }
    }

    /**
     * Answers the page's waiting file input with no file, so it can be used again.
     */
    private void cancelUpload() {
        // Both callbacks are checked, so it answers whichever is pending and does nothing when
        // neither is.
        if (mUploadFileForAndroid5 != null) {
            mUploadFileForAndroid5.onReceiveValue(null);
            mUploadFileForAndroid5 = null;
        }
        if (mUploadFile != null) {
            mUploadFile.onReceiveValue(null);
            mUploadFile = null;
        }
    }

    /**
     * The methods page scripts can call; they start screens through the enclosing activity and use
     * the context given in showWebView.
     */
    private class JsInterface {
        private Context mContext;

        public JsInterface(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void TDYYUserInfo(String userId) {
            int user_id = 0;
            try {
                user_id = Integer.parseInt(userId);
            } catch (NumberFormatException e) {
                user_id = 0;
            }
            if (user_id > 0) {
                Intent intent = new Intent(mContext, UserInfoCActivity.class);
                intent.putExtra("PersonID", user_id);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void TDYYUserMod() {
            // Opens the screen for editing the user's own profile.
            Intent intent = new Intent(mContext, EditMyInfoCActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void TDYYWebShare() {
            // Sends the same share text as the menu's share item.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.share));
            intent.putExtra(Intent.EXTRA_TEXT, mShareDes + " " + mShareUrl);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_to)));
        }

        @JavascriptInterface
        public void TDYYTopicAdd() {
            // Bridge calls come on a WebView thread; the popup must be made on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDynamicPopupWindow = new AddDynamicPopup(mContext, mDynamicItemsOnClick);
                    //显示窗口
                    mDynamicPopupWindow.showAtLocation((View) findViewById(R.id.ll_web), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
                }
            });
        }
    }

    /**
     * Builds the key from WEB_KEY plus the person id when it is above zero, or WEB_KEY alone
     * otherwise, appends any extra values in order, and returns its MD5; for id 7 and no extras
     * that is the MD5 of the key followed by "7".
     */
    private String getWebToken(int personId, String... param) {
        StringBuffer key = new StringBuffer();
        if (personId > 0) {
            key.append(WEB_KEY + personId);
        } else {
            key.append(WEB_KEY);
        }
        for (String value : param) {
            key.append(value);
        }
        return Md5Util.md5(key.toString());
    }

    /**
     * Fetches share data for the starting URL; the network call runs off the main thread and the
     * fields are set on the main thread afterwards.
     */
    private class getWebUrlInfoTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // Sends the logged-in user id, the person id from the intent and mUrl; the result
            // object and its info are kept in fields for onPostExecute.
            mCxrRequestGetWebUrlInfoInfo = ServerApi.getWebUrl(mUserId, mPersonId, mUrl);
            mWebUrlInfo = mCxrRequestGetWebUrlInfoInfo.getInfo();
            return mCxrRequestGetWebUrlInfoInfo.resultCode;
        }


        @Override
        protected void onPostExecute(Integer result) {
            // A positive result code counts as success; otherwise the share fields keep their
            // empty values.
            if (result > 0) {
                mShareTitle = mWebUrlInfo.getShareTitle();
                mShareDes = mWebUrlInfo.getShareDes();
                mSharePic = mWebUrlInfo.getSharePic();
                mShareUrl = mWebUrlInfo.getShareUrl();
            }
        }
    }
}
