/*
 * Abstract holder of an inflated FrameLayout that prepares KaiKouBaoBaseData on a worker thread
 * and then calls the subclass's SetData on the handler's thread. The constructor starts the
 * loading. Subclasses call waitToSetData, which polls mDataIsComplet and posts SETDATA_MSG once
 * the flag turns true. The volatile flag is the readiness signal shared by the loader, the poller
 * and the handler.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.garsavel.online_study.model.KaiKouBaoBaseData;
import com.garsavel.online_study.util.ExerciseItem;

public abstract class KaiKouBaoContainer {


    private FrameLayout mLayout = null;
    private Context mContext = null;
    private ExerciseItem mExerciseData = null;
    private KaiKouBaoBaseData mKKBData = null;
    private volatile boolean mDataIsComplet = false;
    private final int GETDATA_MSG = 0x0500;
    private final int SETDATA_MSG = 0x0501;
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the container, and that thread must have one; SetData runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GETDATA_MSG:
                    if (msg.obj != null) {
                        mKKBData = (KaiKouBaoBaseData) msg.obj;
                        // A null result, which comes from a missing exercise item, leaves the flag
                        // false, so a running waitToSetData keeps polling.
                        setmDataIsComplet(true);
                    }
                    break;
                case SETDATA_MSG:
                    SetData();
                    break;
            }
        }
    };

    public KaiKouBaoContainer(Context context, int layoutId) {
        this.mContext = context;
        mLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(layoutId, null);
    }

    public KaiKouBaoContainer(Context context, int layoutId,
                              ExerciseItem exerciseData, KaiKouBaoBaseData kkbData) {
        this(context, layoutId);
        if (exerciseData != null) {
            this.mExerciseData = exerciseData;
        }
        if (kkbData != null) {
            this.mKKBData = kkbData;

        }
        // Three cases: with no data, it is built from the exercise item on a thread; with data
        // whose next root number is -1, it is ready at once; any other number loads that unit
        // first.
        if (mKKBData == null) {
            CreatDataThreed();
        } else {
            if (mKKBData.getNextChooseUnitRootNum() != -1) {
                getUnitData(mKKBData.getNextChooseUnitRootNum());
            } else {
                setmDataIsComplet(true);
            }
        }

    }


    /**
     * 初始化数据
     */
    private void CreatDataThreed() {
        new Thread() {
            @Override
            public void run() {
                KaiKouBaoBaseData kkbData = null;
                if (mExerciseData != null) {
                    kkbData = new KaiKouBaoBaseData(mExerciseData, 1);
                }
                Log.e("zzj", "kkbData=" + kkbData);
                Message msgHandler = new Message();
                msgHandler.what = GETDATA_MSG;
                msgHandler.obj = kkbData;
                mHandler.sendMessage(msgHandler);
            }
        }.start();
    }

    /**
     * 获取当前级别的元素
     *
     * @param num
     */
    private void getUnitData(final int num) {
        new Thread() {
            @Override
            public void run() {
                // Runs off the main thread and writes into the shared mKKBData; the flag is set
                // only after this call returns.
                mKKBData.getUnitDataByElement(mKKBData.getmUnitRootlist().get(
                        num));
                setmDataIsComplet(true);
            }

        }.start();
    }

    /**
     * 判断数据如果拿到之后设置数据
     */
    protected void waitToSetData() {
        new Thread() {
            @Override
            public void run() {
                // Sleeps 30 ms between checks; an interrupt is printed and the loop continues.
                while (!ismDataIsComplet()) {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mHandler.sendEmptyMessage(SETDATA_MSG);
            }
        }.start();
    }

    public abstract void SetData();

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public KaiKouBaoBaseData getmKKBData() {
        return mKKBData;
    }

    public void setmKKBData(KaiKouBaoBaseData mKKBData) {
        // SetData runs right away on the caller's thread, and the completion flag is left
        // unchanged.
        this.mKKBData = mKKBData;
        SetData();
    }

    public boolean ismDataIsComplet() {
        return mDataIsComplet;
    }

    public void setmDataIsComplet(boolean mDataIsComplet) {
        this.mDataIsComplet = mDataIsComplet;
    }

    public FrameLayout getmLayout() {
        return mLayout;
    }

    public void setmLayout(FrameLayout mlayout) {
        this.mLayout = mlayout;
    }

    public ExerciseItem getmExerciseData() {
        return mExerciseData;
    }

    public void setmExerciseData(ExerciseItem mExerciseData) {
        this.mExerciseData = mExerciseData;
    }
}
