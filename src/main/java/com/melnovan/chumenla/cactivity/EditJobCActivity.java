/*
 * Lets the user edit a job title and returns it to the caller. The field is pre-filled from the
 * "Job" extra and can also be filled by picking from SelectJobCActivity, which is started with
 * request code 155 and returns its choice as "Job". Submit returns the current text as "Job" with
 * RESULT_OK and finishes. The back icon sends a synthetic back-key press to onKeyDown, so it
 * behaves like the hardware back key.
 */
package com.melnovan.chumenla.cactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnovan.chumenla.R;

public class EditJobCActivity extends BaseCActivity {
    private TextView titleView;
    private Button submitButton;
    private ImageView backIcon;
    private EditText jobEdit;
    private TextView selectJobView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_edit_job);
        initViews();
        setListeners();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(R.string.job);
        backIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
        backIcon.setVisibility(View.VISIBLE);
        submitButton = (Button) findViewById(R.id.btn_submit);
        jobEdit = (EditText) findViewById(R.id.et_job);
        selectJobView = (TextView) findViewById(R.id.tv_select_job);
        String job = getIntent().getStringExtra("Job");
        if (!TextUtils.isEmpty(job)) {
            jobEdit.setText(job);
            // Puts the cursor after the pre-filled text so typing continues at its end.
            jobEdit.setSelection(jobEdit.length());
        }
    }

    private void setListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns the text even if empty, so the caller receives an empty job rather than
                // no result.
                intent.putExtra("Job", jobEdit.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A back-key down event goes through the same onKeyDown handling as the hardware
                // key.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, event);
            }
        });
        selectJobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext,
                        SelectJobCActivity.class);
                startActivityForResult(intent, 155);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored, so the field keeps its current text.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 155:
                    if (data != null) {
                        String job = data.getStringExtra("Job");
                        // The picked job replaces whatever was typed, with the cursor moved to its
                        // end.
                        jobEdit.setText(job);
                        jobEdit.setSelection(jobEdit.length());
                    }
                break;
            }
        }
    }
}
