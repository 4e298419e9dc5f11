/*
 * Main subject screen. Each of ten subject images sends a subject tag string to one shared
 * ItemOnClickListener, one button opens ServiceUrlActivity and another finishes the activity.
 * onCreate also asks GameCenterSDK for the account's token and ssoid, saves both through Config
 * and then binds LoginService. conn turns the returned binder into an ILoginService proxy and
 * reads the token once. onDestroy unbinds that same connection.
 */
package com.welsara.engine.platsign;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.garsavel.online_study.activity.BaseActivity;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class OppoMainActivity  extends BaseActivity {

    /**
     * Ten subject buttons. Each click handler only passes its subject's tag string resource to
     * itemOnClickListener; nothing else happens in this class on a subject click.
     */
    private ImageView yuwenImageview;
    private ImageView shuxueImageview;
    private ImageView yingyuImageview;
    private ImageView wuliImageview;
    private ImageView huaxueImageview;
    private ImageView shengwuImageview;
    private ImageView zhengzhiImageview;
    private ImageView lishiImageview;
    private ImageView diliImageview;
    private ImageView kexueImageview;
    /**
     * Static so one listener outlives each activity instance; it is built from the application
     * context, and each activity hands it itself, on which it starts screens and shows dialogs.
     */
    public static ItemOnClickListener itemOnClickListener=null;

    /**
     * Holds the token read from LoginService in onServiceConnected. It stays the empty string
     * until the binding connects, and keeps its previous value if the remote call throws.
     */
    private String token = "";
    private static final String TAG = "OppoMainActivity";

    /**
     * Proxy built from the binder in onServiceConnected and null before that.
     * onServiceDisconnected does not clear it.
     */
    private ILoginService iLoginService;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call at the end of onCreate and releases this activity's
        // binding to LoginService.
        if (conn != null) {
            unbindService(conn);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only the first onCreate in the process builds the listener. Every later onCreate hands
        // it the new activity through setContext, so it follows the most recently created
        // instance.
        if(itemOnClickListener==null){
            itemOnClickListener=new ItemOnClickListener(getApplicationContext());
        }
        itemOnClickListener.setContext(this);
        // Opens ServiceUrlActivity. Its accept button returns here by starting a fresh
        // OppoMainActivity.
        findViewById(R.id.service_to).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OppoMainActivity.this, ServiceUrlActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.main_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Each tag is looked up from resources when the image is clicked, not when the handler is
        // set.
        yuwenImageview = (ImageView) findViewById(R.id.image_yuwen);
        yuwenImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemOnClickListener.onClick(getResources().getString(R.string.tag_args_zxstudy_chinese));
            }
        });
        shuxueImageview = (ImageView) findViewById(R.id.image_shuxue);
        shuxueImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemOnClickListener.onClick(getResources().getString(R.string.tag_args_zxstudy_mathematics));
            }
        });
        yingyuImageview = (ImageView) findViewById(R.id.image_yingyu);
        yingyuImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemOnClickListener.onClick(getResources().getString(R.string.tag_args_zxstudy_english));
            }
        });
        wuliImageview = (ImageView) findViewById(R.id.image_wuli);
        wuliImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemOnClickListener.onClick(getResources().getString(R.string.tag_args_zxstudy_physical));
            }
        });
        huaxueImageview = (ImageView) findViewById(R.id.image_huaxue);
        huaxueImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemOnClickListener.onClick(getResources().getString(R.string.tag_args_zxstudy_chemical));
            }
        });
        shengwuImageview = (ImageView) findViewById(R.id.image_shengwu);
        shengwuImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemOnClickListener.onClick(getResources().getString(R.string.tag_args_zxstudy_biological));
            }
        });
        zhengzhiImageview = (ImageView) findViewById(R.id.image_zhengzhi);
        zhengzhiImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemOnClickListener.onClick(getResources().getString(R.string.tag_args_study_political));
            }
        });
        lishiImageview = (ImageView) findViewById(R.id.image_lishi);
        lishiImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemOnClickListener.onClick(getResources().getString(R.string.tag_args_zxstudy_history));
            }
        });
        diliImageview = (ImageView) findViewById(R.id.image_dili);
        diliImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemOnClickListener.onClick(getResources().getString(R.string.tag_args_study_geographic));
            }
        });
        kexueImageview = (ImageView) findViewById(R.id.image_kexue);
        kexueImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemOnClickListener.onClick(getResources().getString(R.string.tag_args_zxstudy_science));
            }
        });
        // The account's token and ssoid, stored before LoginService reads them when it is created.
        GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                try {
                    JSONObject account = new JSONObject(resultMsg);
                    Config.saveOppoToken(getApplicationContext(), account.getString("token"));
                    Config.saveOppoSSoid(getApplicationContext(), account.getString("ssoid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure nothing is written, so any token and ssoid saved earlier stay in place.
            @Override
            public void onFailure(String resultMsg, int resultCode) {
            }
        });
        // The result arrives in conn.onServiceConnected. BIND_AUTO_CREATE creates LoginService if
        // it is not already running.
        bindService(new Intent(getApplicationContext(), LoginService.class), conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Converts the binder into an ILoginService proxy and pulls the token once per connection. The
     * token is logged under the tag "toJumpMain" only when it is non-empty; a RemoteException is
     * printed and token is left as it was.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iLoginService = ILoginService.Stub.asInterface(service);
            try {
                token = iLoginService.getToken();
                if (!TextUtils.isEmpty(token)) {
                    Log.i("toJumpMain", "绑定回调 onServiceConnected: " + token);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Disconnection leaves iLoginService and token holding their last values.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };



}
