/*
 * Shows a list of job strings fetched from the server and hands the tapped one back to the calling
 * screen. onCreate builds the views, shows a loading dialog and submits LoadRunnable to a thread
 * pool. The runnable stores the server reply in the shared response field and posts its result
 * code to ResultHandler, which runs on the main thread, dismisses the dialog and either fills the
 * adapter or shows a toast. Tapping a row returns the string under the "Job" extra with RESULT_OK
 * and closes the screen.
 */
package com.melnovan.chumenla.cactivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.adapter.StringListAdapter;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.CommonUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description: 职业列表
 */
public class SelectJobCActivity extends BaseCActivity {

    private TextView titleView;
    private ImageView backIcon;
    private ListView listView;

    /**
     * Created with null data, so the list stays empty until a successful reply calls setData.
     */
    protected StringListAdapter adapter;

    private ExecutorService executor;
    /**
     * Only one LoadRunnable is submitted per activity instance, so at most one of these threads
     * does work.
     */
    private static int threadCount = 4;

    private Handler handler;
    private Dialog loadingDialog;
    /**
     * Written on the worker thread before the message is sent and read only in handleMessage, so
     * the handler always sees the reply whose result code it received.
     */
    private CxrRequestInfo<String> response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_c_select_tag);

        initViews();
        setListeners();

        // 初始化参数
        executor = Executors.newFixedThreadPool(threadCount);
        // Must exist before the task is submitted, because LoadRunnable calls
        // handler.obtainMessage; created here on the main thread, so handleMessage runs there too.
        handler = new ResultHandler();
        loadingDialog = CommonUtils.showLoadingDialog(mContext);

        executor.submit(new LoadRunnable());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown refuses new tasks but does not interrupt a load that is still running.
        executor.shutdown();
    }

    private void initViews() {

        backIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
        backIcon.setVisibility(View.VISIBLE);

        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(R.string.job);

        listView = (ListView) findViewById(R.id.lv_select_tag);

        adapter = new StringListAdapter(mContext, null);
        listView.setAdapter(adapter);
    }

    private void setListeners() {

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent();
                // position indexes the adapter's current data, which is whatever the last
                // successful reply set.
                intent.putExtra("Job", (String) adapter.getItem(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @SuppressLint("HandlerLeak")
    class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            try {
                // Failures while dismissing are printed and ignored so the result below is still
                // handled.
                CommonUtils.dismissDialog(loadingDialog, SelectJobCActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A positive result code means success and -999 means the connection failed; any other
            // code, such as 0, shows the server's resultDes, and shows nothing when that text is
            // empty.
            if (msg.what > 0) {
                adapter.setData(response.getListInfo());
            } else if (msg.what == -999) {
                CommonUtils.showToast(mContext, R.string.connct_error);
            } else {
                if (!"".equals(response.resultDes)) {
                    CommonUtils.showToast(mContext, response.resultDes);
                }
            }
        }
    }

    class LoadRunnable implements Runnable {

        @Override
        public void run() {
            response = ServerApi.getJobs(mUserId);
            Message msg = handler.obtainMessage();
            msg.what = response.resultCode;
            handler.sendMessage(msg);
        }
    }
}
