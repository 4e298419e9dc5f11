/*
 * Lets the user pick one paid membership item from a horizontal list and buy it. On creation the
 * saved token is read and the goods list is fetched through Retrofit. The selected index is kept
 * in currentPosition and copied into the adapter on each tap. The pay button posts an order for
 * the selected goods id, and a returned order number goes to the game center SDK's single-pay
 * call; on success the VIP flag is stored through Config and the screen closes. Every network
 * subscription joins one CompositeDisposable that onDestroy disposes.
 */
package com.welsara.engine.platsign;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garsavel.online_study.activity.BaseActivity;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class VipActivity extends BaseActivity {
    /**
     * Shared with the adapter by reference, so it is filled in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<GoodsInfo.DataBean> vipList = new ArrayList<>();
    private static final String TAG = "VipActivity";
    private RecyclerView recyclerView;
    /**
     * Index into vipList of the selected item. It starts at 0, matching the adapter's default
     * highlight, so paying without tapping buys the first item.
     */
    private int currentPosition;
    private VipRecyclerViewAdapter adapter;
    private String token = "";
    private TextView openPay;
    private ProgressBar progressBar;
    private final CompositeDisposable disposables = new CompositeDisposable();


    protected void onDestroy() {
        // Disposing before super stops pending results from touching views or starting a payment
        // after the screen is destroyed.
        disposables.dispose();
        super.onDestroy();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oppo_vip);
        openPay = findViewById(R.id.vip_open);
        token = Config.readToken(getApplicationContext());
        progressBar = findViewById(R.id.progressbar);
        Log.i(TAG, "支付: getData(token)");
        // openPay must already be found because getData may post its retry on that view. Results
        // are delivered on the main thread only after onCreate returns, so the adapter created
        // below exists by then.
        getData(token);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new VipRecyclerViewAdapter(vipList, this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickLitener(new VipRecyclerViewAdapter.OnItemClickListener() {
            public void onItemClick(View view, int position) {
                Log.i("vip", "onItemClick: " + position);
                // Both this field and the adapter's copy are updated: the adapter uses its copy
                // only for highlighting, while payment reads this one.
                currentPosition = position;
                adapter.setPosition(position);
                // A full refresh so the old card loses the pressed background and the new one
                // gains it.
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.vip_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        openPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to buy until the goods list has loaded.
                if (vipList.size() <= 0) {
                    return;
                }
                Log.i(TAG, "支付: openPay");
                // The token is read again instead of using the field, so a token stored after
                // onCreate is used.
                String token = Config.readToken(getApplicationContext());
                int goodsId = vipList.get(currentPosition).getId();
                Log.i("支付 开通支付", "goodsId: " + goodsId);
                postOrderInfo(token, goodsId);
            }
        });
    }

    /**
     * priceAmount is in hundredths of the goods price, as computed in toPay; orderNo ties the SDK
     * payment to the server order, and the callback URL sits under Config.BASE_URL.
     */
    private PayInfo creatTestPayInfo(int priceAmount, String productDesc, String productName, String orderNo) {
        Log.i(TAG, "支付 creatTestPayInfo: "+priceAmount);
        PayInfo payInfo = new PayInfo(orderNo, "jxw_oppoattach", priceAmount);
        payInfo.setProductDesc(productDesc);
        payInfo.setProductName(productName);
        payInfo.setCallbackUrl(Config.BASE_URL+ "api/jxwoppo/callback");
        Log.i(TAG, "支付 PAY_CALLBACK: ");
        return payInfo;
    }

    private void postOrderInfo(String token, int goodsId) {
        Log.i(TAG, "支付 postOrderInfo: " + goodsId);

        // Code 0 with a non-empty order number leads to toPay. Code 0 with an empty number does
        // nothing. Any other code, or a request error, shows a toast.
        Observer<OrderInfo> observer = new Observer<OrderInfo>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                Log.i("支付 postOrderInfo", "onSubscribe: ");
                disposables.add(d);
            }

            @Override
            public void onNext(@NonNull OrderInfo orderInfo) {
                if (orderInfo.getCode() == 0) {
                    Log.i("支付 postOrderInfo", "onNext: " + orderInfo.getData().getOrderInfo().toString());
                    if (!TextUtils.isEmpty(orderInfo.getData().getOrderInfo().getOrder_sn())) {
                        Log.i("支付 postOrderInfo", "订单号: " + orderInfo.getData().getOrderInfo().getOrder_sn());
                        toPay(orderInfo.getData().getOrderInfo().getOrder_sn());
                    }
                } else {
                    ToastUtil.showTextToast(getApplicationContext(), "下单失败");
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Log.i("支付 postOrderInfo", "onError: " + e.toString());
                ToastUtil.showTextToast(getApplicationContext(), "请检查网络");
            }

            @Override
            public void onComplete() {

            }
        };


        RetrofitService apiInterface = RetrofitInstanceUtils.getInstance().getRetrofit().create(RetrofitService.class);
        // The goods id is sent as a decimal string.
        Observable<OrderInfo> orderInfoObservable = apiInterface.postOrderIdForPost(token, goodsId + "");
        // The request runs on the io scheduler and callbacks run on the main thread, so the toasts
        // and the SDK call in toPay happen on the main thread.
        orderInfoObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    private void toPay(String orderno) {
        // The price is converted to hundredths and rounded, not truncated. For example, 19.9 * 100
        // evaluates to 1989.9999999999998 as a double, which Math.round makes 1990 where a cast
        // alone would give 1989.
        int payable = (int) Math.round(vipList.get(currentPosition).getGoodsPrice() * 100);
        // The product description is the goods type and the product name is the goods name, both
        // taken from the item at currentPosition when the order response arrives.
        PayInfo payInfo = creatTestPayInfo(payable, vipList.get(currentPosition).getGoodsType(), vipList.get(currentPosition).getGoodsName(), orderno);
        Log.i("支付 payInfo", payInfo.getProductName());
        GameCenterSDK.getInstance().doSinglePay(getApplicationContext(), payInfo, new SinglePayCallback() {
            @Override
            public void onCallCarrierPay(PayInfo payInfo, boolean needGotoCarrierPay) {
                Log.i("支付 开通支付", "onCallCarrierPay: ");
                // Both branches show the same toast, with the flag's value appended.
                if (needGotoCarrierPay) {
                    ToastUtil.showTextToast(getApplicationContext(), "运营商支付" + needGotoCarrierPay);
                } else {
                    ToastUtil.showTextToast(getApplicationContext(), "运营商支付" + needGotoCarrierPay);
                }
            }

            @Override
            public void onSuccess(String result) {
                Log.i("支付 开通支付", "onSuccess: " + result);
                ToastUtil.showTextToast(getApplicationContext(), "支付成功" + result);
                // The VIP state is stored through Config before the screen closes.
                Config.saveOpenVipByHttp(getApplicationContext(), true);
                finish();
                Log.i("支付 postOrderInfo", "onComplete: ");
            }

            @Override
            public void onFailure(String errMsg, int errCode) {
                Log.i("支付 开通支付", "onFailure: " + errMsg);
                // 1004: payment cancelled by the user
                if (1004 != errCode) {
                    ToastUtil.showTextToast(getApplicationContext(), "支付失败" + errMsg);
                } else {
                    ToastUtil.showTextToast(getApplicationContext(), "支付取消" + errMsg);
                }
            }
        });
    }

    /**
     * Loads the goods list into vipList. A non-empty token sends the request at once. An empty one
     * waits 1000 ms on the pay button's handler, reads the token again and sends the request only
     * if it is now set; otherwise it just logs and the progress bar stays visible.
     */
    private void getData(String token) {
        if (vipList != null && vipList.size() > 0) {
            // Clearing keeps a repeat call from appending a second copy of the goods.
            vipList.clear();
        }
        if (TextUtils.isEmpty(token)) {
            // token may not be stored yet; retry once after a delay
            openPay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String token = Config.readToken(getApplicationContext());
                    if (!TextUtils.isEmpty(token)) {
                        Log.i("支付 延迟获取token值：", "getData: ");

                        Observer<GoodsInfo> observer = new Observer<GoodsInfo>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                Log.i("支付 获取商品数据", "onSubscribe: ");
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(@NonNull GoodsInfo goodsInfo) {

                                // Delivery is already on the main thread because of observeOn, so
                                // runOnUiThread runs the block immediately.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        vipList.addAll(goodsInfo.getData());
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                Log.i("支付：获取商品数据", e.toString());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // In this delayed path a failure hides both the progress
                                        // bar and the pay button, and shows a network toast.
                                        progressBar.setVisibility(View.GONE);
                                        openPay.setVisibility(View.GONE);
                                        ToastUtil.showTextToast(getApplicationContext(), "请检查网络");
                                    }
                                });
                            }

                            @Override
                            public void onComplete() {
                                Log.i("支付：获取商品数据", "onComplete");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Completion reveals the pay button even when the list
                                        // came back empty; the size check in its listener covers
                                        // that case.
                                        progressBar.setVisibility(View.GONE);
                                        openPay.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        };

                        RetrofitService apiInterface = RetrofitInstanceUtils.getInstance().getRetrofit().create(RetrofitService.class);

                        Observable<GoodsInfo> goodsInfoObservable = apiInterface.getJxwGoodsInfo(token);
                        goodsInfoObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);


                    } else {
                        Log.i("支付 延迟获取token值：", "为空: ");
                    }
                }
            }, 1000);

        } else {
            Observer<GoodsInfo> observer = new Observer<GoodsInfo>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    Log.i("支付 获取商品数据", "onSubscribe: ");
                    disposables.add(d);
                }

                @Override
                public void onNext(@NonNull GoodsInfo goodsInfo) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            vipList.addAll(goodsInfo.getData());
                            adapter.notifyDataSetChanged();
                        }
                    });

                }

                @Override
                public void onError(@NonNull Throwable e) {
                    // In the immediate path a failure hides only the progress bar and shows the
                    // pay button without a toast; with an empty list, tapping it returns at once.
                    Log.i("支付：获取商品数据", e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            openPay.setVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override
                public void onComplete() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            openPay.setVisibility(View.VISIBLE);
                        }
                    });
                    Log.i("支付：获取商品数据", "onComplete");
                }
            };

            RetrofitService apiInterface = RetrofitInstanceUtils.getInstance().getRetrofit().create(RetrofitService.class);

            Observable<GoodsInfo> goodsInfoObservable = apiInterface.getJxwGoodsInfo(token);
            goodsInfoObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);


        }


    }


}
