/*
 * Shows a full-screen splash with a random quote from a string array, starts an external service,
 * then after a countdown opens FileListActivity and finishes, passing StartArgs along. All timing
 * runs through mHandler messages: what 2 fires once after 100 ms, and then what 1 reschedules
 * itself every second until the counter reaches zero.
 */
package com.garsavel.mskt;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garsavel.mskt.filelist.activity.BaseActivity;
import com.garsavel.mskt.filelist.activity.FileListActivity;
import com.garsavel.mskt.video.R;

public class TMJLLoadingActivity extends BaseActivity {


    private TextView tv_sentence;
    private TextView tv_author;
    /**
     * Counts down once per what-1 message. The values 3, 2 and 1 each reschedule, and at 0 the
     * next activity opens, about 3.2 s after onCreate (100 ms + 100 ms + 3 × 1000 ms).
     */
    int COUNT_DOWN_SECOND = 3;//开机倒计时秒数
    private String StartArgs="d:小学"; // 启动参数

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tmjl_loading_layout);

        tv_sentence = findViewById(R.id.tv_sententce);
        tv_author = findViewById(R.id.tv_author);
        // A missing or empty extra falls back to the same default the field starts with, so the
        // forwarded StartArgs is never empty.
        StartArgs = getIntent().getStringExtra("StartArgs");
        if (TextUtils.isEmpty(StartArgs)){
            StartArgs="d:小学";
        }

        String[] welcome_sententce = getResources().getStringArray(R.array.welcome_sententce);
        // An entry is split into quote and author on the separator. An entry without it leaves
        // both views showing their layout text.
        String[] split = welcome_sententce[(int) (Math.random() * welcome_sententce.length)].split("——");
        if (split!=null&&split.length>1){
            tv_sentence.setText(split[0]);
            tv_author.setText("——"+split[1]);
        }
        mHandler.obtainMessage().sendToTarget();
        mHandler.sendEmptyMessageDelayed(2, 100);
    }


    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (COUNT_DOWN_SECOND == 0) {
                        Intent intent = new Intent(TMJLLoadingActivity.this, FileListActivity.class);
                        intent.putExtra("StartArgs",StartArgs);
                        Log.e("StartArgs--",StartArgs);
                        startActivity(intent);
                        finish();
                    } else {
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    COUNT_DOWN_SECOND--;
                    break;
                case 2:
                    Intent itSvi = new Intent(Intent.ACTION_VIEW);
                    itSvi.setComponent(new ComponentName("com.garsavel.online_study.nearme.gamecenter",
                            "com.welsara.engine.platsign.PlatformService"));
                    startService(itSvi);

                    mHandler.sendEmptyMessageDelayed(1, 100);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onDestroy() {
        // Drops any pending countdown message, so a destroyed splash cannot still open
        // FileListActivity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
