/*
 * Keeps an app login token current. On creation, and whenever a bound client calls reLogin,
 * JXW_Login sends the stored platform token and ssoid through Retrofit on the io scheduler and
 * handles the reply on the main thread. A successful reply stores the returned token in the
 * "preference" prefs and in a static field on MyAdapter, and sets the VIP flag through Config by
 * comparing expireTime with the current time. The binder exposes the stored token and a way to
 * rerun the login.
 */
package com.welsara.engine.platsign;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.garsavel.mskt.video.adapter.MyAdapter;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

public class LoginService extends Service {
    public static final String TAG = "LoginService";
    public static Date date1, date2;


    /**
     * Returns the "bind_time" entry from the "appgetbind_time" prefs, or longNull when it was
     * never written.
     */
    public static long getLongOfBind(Context context, long longNull) {
        return context.getSharedPreferences("appgetbind_time", Context.MODE_PRIVATE).getLong("bind_time", longNull);
    }


    /*
     * 计算两个时间差的天数
     *
     * @param date1
     * @param date2
     * @return
     * */
    public static int differentDaysByMillisecond(Date date1, Date date2) {
        // 86,400,000 ms per day fits in int, and integer division truncates, so 36 hours gives 1.
        // A date2 earlier than date1 gives a negative count.
        int days = (int) ((date2.getTime() - date1.getTime()) / (1000 * 60 * 60 * 24));
        return days;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        JXW_Login();

    }

    /**
     * Sends nothing when either stored value is empty, and the VIP flag keeps its previous state.
     */
    private void JXW_Login() {
        Log.i(TAG, "toJumpMain: 进入服务");
        String OppoToken = Config.readOppoToken(getApplicationContext());
        String ssoid = Config.readOppoSSoid(getApplicationContext());
        Log.i(TAG, "toJumpMain :JXW_Login ::" + ssoid);
        if (!TextUtils.isEmpty(OppoToken) && !TextUtils.isEmpty(ssoid)) {
            RetrofitInstanceUtils.getInstance().getRetrofit().create(RetrofitService.class).getJxwLoginInfoRxForPost(OppoToken, ssoid, "oppoyzjf").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<OppoJxwLoginInfo>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    Log.i("toJumpMain JXW_Login", "onSubscribe: ");

                }

                @Override
                public void onNext(@NonNull OppoJxwLoginInfo oppoJxwLoginInfo) {
                    // Only code 0 counts as success; any other code shows a toast and leaves
                    // stored state unchanged.
                    if (oppoJxwLoginInfo.getCode() == 0) {
                        Log.i(TAG, "toJumpMain JXW_Login onNext: ");

                        //保存token到sp
                        SharedPreferences sp = getSharedPreferences("preference",
                                MODE_PRIVATE);
                        sp.edit().putString("token", oppoJxwLoginInfo.getData().getJxw_token()).apply();
                        MyAdapter.oppo_jxw_token = oppoJxwLoginInfo.getData().getJxw_token();
                        //有效期
                        if (oppoJxwLoginInfo.getData().getExtraInfo() != null) {
                            if (!TextUtils.isEmpty(oppoJxwLoginInfo.getData().getExtraInfo().getExpireTime())) {
                                Log.i(TAG, "toJumpMain JXW_Login expiretime: " + oppoJxwLoginInfo.getData().getExtraInfo().getExpireTime());
                                // expireTime is read as epoch milliseconds; a time equal to now
                                // still counts as valid.
                                if (System.currentTimeMillis() <= Long.parseLong(oppoJxwLoginInfo.getData().getExtraInfo().getExpireTime())) {
                                    Log.i(TAG, "toJumpMain JXW_Login 有效期内: " + oppoJxwLoginInfo.getData().getExtraInfo().getExpireTime());
                                    //登录成功之后根据VIP时间保存VIP状态
                                    Config.saveOpenVipByHttp(getApplicationContext(), true);

                                } else {
                                    Log.i(TAG, "toJumpMain JXW_Login 有效期外: " + oppoJxwLoginInfo.getData().getExtraInfo().getExpireTime());
                                    //登录成功之后根据VIP时间保存VIP状态
                                    Config.saveOpenVipByHttp(getApplicationContext(), false);

                                }
                            } else {
                                // An empty expiry or a missing extraInfo both clear the VIP flag.
                                Config.saveOpenVipByHttp(getApplicationContext(), false);
                                Log.i(TAG, "toJumpMain JXW_Login 有效期为空: ");
                            }

                        } else {
                            Config.saveOpenVipByHttp(getApplicationContext(), false);
                            Log.i(TAG, "toJumpMain JXW_Login getExtraInfo 有效期为空: ");
                        }


                    } else {
                        Toast.makeText(LoginService.this, "九学王登录失败", Toast.LENGTH_SHORT).show();

                    }

                }

                @Override
                public void onError(@NonNull Throwable e) {
                    Log.i("toJumpMain JXW_Login", "onError: " + e.toString());

                }

                @Override
                public void onComplete() {
                    Log.i("toJumpMain JXW_Login", "onComplete: ");

                }
            });
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand: onStartCommand");

        // START_STICKY asks the system to recreate the service after it is killed, and recreation
        // runs onCreate and therefore the login again.
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind: onBind");
        return mBinder;
    }

    /**
     * getToken returns whatever Config.readToken holds. reLogin reruns the request from the binder
     * thread, with results still delivered on the main thread.
     */
    private final ILoginService.Stub mBinder = new ILoginService.Stub() {

        @Override
        public String getToken() throws RemoteException {
            return Config.readToken(getApplicationContext());
        }

        @Override
        public void reLogin() throws RemoteException {
            JXW_Login();
        }
    };


    @Override
    public boolean onUnbind(Intent intent) {

        // Returning true makes the system call onRebind for later binds instead of onBind.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public void onDestroy() {
    }
}
