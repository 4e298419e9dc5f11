/*
 * Retrofit declarations for three calls, each emitted as an RxJava Observable. The first is a GET
 * of goods with the token as a query. The second is a form POST submitting a goods id with the
 * token as a header. The third is a form POST checking a login with token, ssoId and customIsbn
 * fields.
 */
package com.welsara.engine.platsign;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RetrofitService {
    @GET("api/goods/listByCustom")
    Observable<GoodsInfo> getJxwGoodsInfo(@Query("token")String token);

    @FormUrlEncoded
    @POST("api/order/submit")
    Observable<OrderInfo> postOrderIdForPost(
            @Header("token")String mToken,
            @Field("goodsId")String mGoodsId
    );

    @FormUrlEncoded
    @POST("api/jxwoppo/userCheck")
    Observable<OppoJxwLoginInfo> getJxwLoginInfoRxForPost(
            @Field("token")String mToken,
            @Field("ssoId")String mSsoId,
            @Field("customIsbn")String mCustomIsbn
    );
}
