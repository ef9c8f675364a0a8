/*
 * Shows a fixed layout and, when its own button is pressed, returns RESULT_OK to a caller that
 * started it for a result.
 */
package com.zallelin.nologin.feedback;

import android.os.Bundle;
import android.view.View;

import com.zallelin.nologin.BaseActivity;
import com.zallelin.nologin.R;

// Thank-you screen after a feedback post; its button closes it.
public class FeedbackSuccessActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_success);
        findViewById(R.id.feedbackSuccess_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before finish so that the result is delivered. Leaving by the system back
                // key returns RESULT_CANCELED instead.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
