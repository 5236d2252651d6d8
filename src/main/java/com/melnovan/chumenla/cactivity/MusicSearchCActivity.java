/*
 * Searches a music catalogue through ServerApi and shows the results in a list that has a search
 * bar as its header. Searches run one at a time on a single-thread executor. Each SearchRunnable
 * stores its response in shared fields and then posts the result code to ResultHandler, which
 * refreshes the adapter on the main thread. A bottom panel mirrors MusicPlayCService playback:
 * button taps send PlayStatus intents to the service, and the service side can update the panel
 * through getInstance() and the show/hide methods. In select mode, tapping a row fetches that
 * track's details and returns them to the caller as the activity result.
 */
package com.melnovan.chumenla.cactivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.adapter.MusicSearchAdapter;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cbean.MusicCInfo;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cservice.MusicPlayCService;
import com.melnovan.chumenla.cutil.AccountUtil;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.cutil.MediaUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("InflateParams")
public class MusicSearchCActivity extends BaseCActivity {

    /**
     * Runs on the main thread and receives the resultCode posted by SearchRunnable. A positive
     * code means success; -999 means a connection error; any other code shows resultDes when it is
     * non-empty. The adapter is refreshed in every case, so a failed search shows whatever list
     * the response held.
     */
    @SuppressLint("HandlerLeak")
    class ResultHandler extends Handler {
        public void handleMessage(Message message) {
            // Only the first search after opening sends the MusicID from the intent. Every later
            // search sends 0 and relies on the keyword alone.
            musicId = 0;
            try {
                // On the first load no loading dialog was shown, so dialog may still be null here.
                // Any exception from dismissing it is caught so the results still reach the
                // adapter.
                CommonUtils.dismissDialog(dialog, MusicSearchCActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (message.what > 0) {
                //加载成功
                adapter.setData(searchResults);
            } else {
                adapter.setData(searchResults);
                if (message.what == -999)
                    CommonUtils.showToast(mContext,
                            R.string.connct_error);
                else if (!"".equals(searchResponse.resultDes))
                    CommonUtils.showToast(mContext,
                            searchResponse.resultDes);
            }

        }
    }

    /**
     * Runs on the executor thread. It must write searchResponse and searchResults before sending
     * the message, because ResultHandler reads both fields when the message arrives.
     */
    class SearchRunnable implements Runnable {
        public void run() {
            searchResponse = ServerApi.searchMusic(
                    mUserId, musicId, typeId, searchKeyword);
            searchResults = searchResponse.getListInfo();
            Message message = handler.obtainMessage();
            // The message carries only the result code; the data itself travels through the shared
            // fields.
            message.what = searchResponse.resultCode;
            handler.sendMessage(message);
        }
    }

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance() returns null whenever no instance
     * of this screen is alive. Callers must check for null.
     */
    private static MusicSearchCActivity instance = null;
    /**
     * One search runs at a time, so each one overwrites searchResponse and searchResults in the
     * order the searches were made.
     */
    private static int poolSize = 1;
    /**
     * Static, so the last keyword and its results outlive the activity and are restored the next
     * time the screen opens.
     */
    private static String searchKeyword = "";
    private static List<MusicCInfo> searchResults;
    private MusicSearchAdapter adapter;
    private TextView titleView;
    private ImageView backButton;
    private ExecutorService executor;
    private ListView listView;
    private ImageButton clearButton;
    private EditText queryEdit;
    private View headerView;
    private Dialog dialog;
    private Handler handler;

    /* 播放界面相关 */
    private TextView songText;
    private TextView singerText;
    private ImageView playButton;
    private ImageView stopButton;
    private ProgressBar progressBar;
    private LinearLayout panelLayout;

    private int playStatus = 0;//0:未播放,1:播放中,2:暂停,3:继续播放,4:播完，可重新播放

    private MusicCInfo currentMusic;

    /* 选取相关 */
    private CxrRequestInfo<MusicCInfo> selectResponse;
    private boolean isSelectMode;
    private MusicCInfo selectedMusic; //被选中的音乐
    private CxrRequestInfo<MusicCInfo> searchResponse;
    /**
     * Sent with each search; reset to 0 after the first result arrives.
     */
    private int musicId;
    private String musicName;
    private int typeId;
    //-----------------------------
    public static MusicSearchCActivity getInstance() {
        return instance;
    }


    //-----------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_music_search);
        instance = this;
        // The "Type" extra turns on select mode, which makes list taps return a track instead of
        // doing nothing.
        isSelectMode = getIntent().getBooleanExtra("Type", false);
        musicId = getIntent().getIntExtra("MusicID", 0);
        musicName = getIntent().getStringExtra("MusicName");
        typeId = getIntent().getIntExtra("TypeId", 0);
        // Must be created before initToolbar(), which may submit the first search.
        executor = Executors.newFixedThreadPool(poolSize);
        // Must also exist before the first search, because SearchRunnable posts its result through
        // this handler.
        handler = new ResultHandler();
        initToolbar();
        initPlayPanel();
        initListeners();
        // Restores the panel from the state the caller passed in. Any non-zero status requires the
        // MusicCInfo extra, because its artist and song names are read below.
        playStatus = getIntent().getIntExtra("PlayStatus", 0);
        currentMusic = getIntent().getParcelableExtra("MusicCInfo");
        if (playStatus != 0) {
            int duration = getIntent().getIntExtra("MusicDuration", 0);
            int progress = getIntent().getIntExtra("MusicProgress", 0);
            playButton.setImageResource(R.drawable.m_c_ico_pause);
            singerText.setText(currentMusic.getArtistName());
            songText.setText(currentMusic.getSongName());
            progressBar.setMax(duration);
            panelLayout.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        }
        // Status 2 (paused) shows the play icon; every other status, including 0, shows the pause
        // icon.
        if (playStatus == 2) {
            playButton.setImageResource(R.drawable.m_c_ico_play);
        } else {
            playButton.setImageResource(R.drawable.m_c_ico_pause);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MusicPlayCService.getInstance() != null)
            MusicPlayCService.getInstance().hideSuspendView();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shutdown lets a search that is already running finish, but the executor accepts no new
        // searches after this point.
        instance = null;
        executor.shutdown();
    }

    //-----------------------------

    /**
     * 初始化标题栏
     */
    private void initToolbar() {
        titleView = (TextView) findViewById(R.id.toolbar_title);
        backButton = (ImageView) findViewById(R.id.toolbar_iv_left);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.music);
        headerView = LayoutInflater.from(mContext).inflate(
                R.layout.view_c_search_music_bar, null);
        queryEdit = (EditText) headerView.findViewById(R.id.et_query);
        clearButton = (ImageButton) headerView.findViewById(R.id.search_clear);
        listView = (ListView) findViewById(R.id.lv_search);
        // searchResults may still hold the list from an earlier visit, which then appears before
        // any new search returns.
        adapter = new MusicSearchAdapter(mContext, searchResults);
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        //首次加载
        if (musicId > 0 || TextUtils.isEmpty(searchKeyword)) {
            // A search runs on open only if a MusicID was passed or no earlier keyword is stored.
            // Otherwise the stored keyword and list are reused without a request. When the search
            // does run, the keyword is cleared, so an opening with a MusicID always searches by id
            // alone.
            searchKeyword = "";
            executor.submit(new SearchRunnable());
        }
        if (!TextUtils.isEmpty(musicName))
            titleView.setText(musicName);
        // Writing the restored keyword into the box also fires the TextWatcher, which shows the
        // clear button when the keyword is not empty.
        queryEdit.setText(searchKeyword);
    }

    /**
     * 初始化响应侦听器
     */
    private void initListeners() {
        queryEdit
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView view, int actionId,
                                                  KeyEvent event) {
                        // Only the keyboard's search action starts a query. Other editor actions
                        // return false so the system handles them.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            CommonUtils.hideSoftInput(MusicSearchCActivity.this);
                            dialog = CommonUtils.showLoadingDialog(mContext);
                            listView.setSelection(0);
                            searchKeyword = queryEdit.getText().toString();
                            // The stored keyword, and so the one restored later, is the encoded
                            // form returned by AccountUtil.encodeText.
                            searchKeyword = AccountUtil.encodeText(mContext, searchKeyword);
                            executor.submit(new SearchRunnable());
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
        queryEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {
                // The clear button is shown only while the box holds text. INVISIBLE keeps its
                // layout space so the bar does not shift.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CommonUtils.hideSoftInput(MusicSearchCActivity.this);
                // Clearing only empties the box; no new search runs until the next search action.
                queryEdit.getText().clear();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // the first row is the search bar header
                position--;
                // A tap on the header gives -1 here and is ignored. Row 3 of the list, for
                // example, maps to adapter item 2.
                if (position >= 0 && isSelectMode) {
                    selectedMusic = (MusicCInfo) adapter.getItem(position);
                    new SelectMusicTask().execute();
                }
            }
        });
    }

    private void initPlayPanel() {
        panelLayout = (LinearLayout) findViewById(R.id.ll_music_panel);
        playButton = (ImageView) findViewById(R.id.iv_music_play);
        stopButton = (ImageView) findViewById(R.id.iv_music_stop);
        singerText = (TextView) findViewById(R.id.tv_music_singer);
        songText = (TextView) findViewById(R.id.tv_music_song);
        progressBar = (ProgressBar) findViewById(R.id.pb_music);

        if (playStatus != 0) {

        }
        // One Intent is reused for every tap. putExtra replaces only its own key, so a MusicCInfo
        // added in state 4 stays on later intents. ByUser tells the service the user asked for it.
        final Intent intent = new Intent().putExtra("ByUser", true);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop resets the local state to 0 and removes the service's floating view before
                // sending PlayStatus 0.
                playStatus = 0;
                playButton.setImageResource(R.drawable.m_c_ico_play);
                if (MusicPlayCService.getInstance() != null)
                    MusicPlayCService.getInstance().removeSuspendView();
                intent.setClass(mContext, MusicPlayCService.class);
                intent.setPackage(mContext.getPackageName());
                intent.putExtra("PlayStatus", 0);
                mContext.startService(intent);
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.setClass(mContext, MusicPlayCService.class);
                intent.setPackage(mContext.getPackageName());
                // Tap transitions: 1 or 3 goes to 2 (pause); 2 goes to 3 (resume, also calling
                // MediaUtils.resumePlayback); 4 asks the service to play currentMusic again
                // without changing the local state. In state 0 no extra is set, so the intent
                // carries whatever PlayStatus an earlier tap put, or none.
                if (playStatus == 4) {
                    intent.putExtra("PlayStatus", 1);//继续播放
                    intent.putExtra("MusicCInfo", currentMusic);
                } else if (playStatus == 1) {
                    //暂停当前播放
                    playStatus = 2;
                    intent.putExtra("PlayStatus", 2);
                    playButton.setImageResource(R.drawable.m_c_ico_play);
                } else if (playStatus == 2) {
                    playStatus = 3;//继续播放
                    intent.putExtra("PlayStatus", 3);
                    playButton.setImageResource(R.drawable.m_c_ico_pause);
                    MediaUtils.resumePlayback(mContext);
                } else if (playStatus == 3) {
                    //暂停当前播放
                    playStatus = 2;
                    intent.putExtra("PlayStatus", 2);
                    playButton.setImageResource(R.drawable.m_c_ico_play);
                }
                // The service is started on every tap, including in state 0.
                mContext.startService(intent);
            }
        });
    }

    /**
     * 显示播放中界面
     */
    public void showPlaying(final MusicCInfo info, final int duration,
                            final int progress) {
        currentMusic = info;
        // Can be called from any thread: the state field and the views are changed on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        playStatus = 1;
                        playButton.setImageResource(R.drawable.m_c_ico_pause);
                        singerText.setText(info.getArtistName());
                        songText.setText(info.getSongName());
                        progressBar.setMax(duration);
                        panelLayout.setVisibility(View.VISIBLE);
                        progressBar.setProgress(progress);
                    }
                });
            }
        }).start();
    }

    /**
     * Marks the track as paused (state 2); the UI change is applied on the main thread, like
     * showPlaying.
     */
    public void showPaused() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        playStatus = 2;
                        playButton.setImageResource(R.drawable.m_c_ico_play);
                    }
                });
            }
        }).start();
    }

    /**
     * Resets the state to 0 and hides the panel, so the next open of the panel starts from the
     * stopped state.
     */
    public void hidePlayPanel() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        playStatus = 0;
                        playButton.setImageResource(R.drawable.m_c_ico_play);
                        panelLayout.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }

    /**
     * State 4 marks a track that has finished, so the next play tap replays currentMusic.
     */
    public void showPlayReady() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        playStatus = 4;
                        playButton.setImageResource(R.drawable.m_c_ico_play);
                    }
                });
            }
        }).start();
    }

    /**
     * Fetches full details for the tapped track off the main thread, then finishes the activity
     * with the track as its result.
     */
    private class SelectMusicTask extends AsyncTask<String, String, Integer> {

        @Override
        protected Integer doInBackground(String... strings) {
            SharedPreferences sharedPreferences = mContext
                    .getSharedPreferences("userinfo", Context.MODE_PRIVATE);
            // Reads the user id from the "userinfo" preferences; it is 0 if none was stored.
            int userId = sharedPreferences.getInt("UserID", 0);
            selectResponse = ServerApi.getMusicDetail(
                    userId, selectedMusic);
            return selectResponse.resultCode;
        }

        protected void onPostExecute(Integer result) {
            handleSelectResult(result);
        }

        protected void handleSelectResult(Integer result) {
            // On a non-positive code nothing happens: the activity stays open and shows no
            // message. On success the detailed info replaces the tapped row's object before it is
            // returned under "MusicCInfo".
            if (result > 0) {
                Intent intent = new Intent();
                selectedMusic = selectResponse.getInfo();
                intent.putExtra("MusicCInfo", selectedMusic);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
