package com.garsavel.mskt.video;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * A yes/no dialog on the module's message layout (login_msg): the message, a cancel button and a
 * confirm button with the given texts. Either button closes the dialog after telling the
 * CallBack; closing it otherwise tells nothing.
 */
public class ConfirmDialog extends Dialog {

    public interface CallBack {
        void CallBack_Sure();

        void CallBack_Cancel();
    }

    public ConfirmDialog(Context context, String msg, String cancel, String ok, final CallBack callBack) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_msg);
        ((TextView) findViewById(R.id.dialog_Msg)).setText(msg);
        Button sure = (Button) findViewById(R.id.msg_sure);
        Button cancelButton = (Button) findViewById(R.id.msg_cancel);
        sure.setText(ok);
        cancelButton.setText(cancel);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callBack != null) {
                    callBack.CallBack_Sure();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callBack != null) {
                    callBack.CallBack_Cancel();
                }
            }
        });
    }
}
