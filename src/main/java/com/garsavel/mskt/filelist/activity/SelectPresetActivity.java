/*
 * Shows a dialog with radio buttons for picking a preset type and returns the choice to the
 * caller. The initial selection comes from the presetType extra, and a check change replaces
 * presetType with the text of the checked button. Confirm returns presetType, and cancel closes
 * without a result.
 */
package com.garsavel.mskt.filelist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.garsavel.mskt.video.DemoApplication;
import com.garsavel.mskt.video.R;

public class SelectPresetActivity extends AppCompatActivity {

    Context mContext;
    private RadioButton rb_0,rb_1,rb_2;
    private RadioGroup rg_preset;
    private String presetType;//"固化数据","汉字描红"
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 需要在setContentView之前设置
        mContext = this;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_preset);

        rg_preset = findViewById(R.id.rg_preset);
        rb_0 = findViewById(R.id.rb_0);
        rb_1 = findViewById(R.id.rb_1);
        rb_2 = findViewById(R.id.rb_2);
        // When customISBN contains this value, the first option and its divider line are hidden.
        if (!TextUtils.isEmpty(DemoApplication.customISBN) && DemoApplication.customISBN.contains("gmyd")){
            rb_0.setVisibility(View.GONE);
            findViewById(R.id.line_0).setVisibility(View.GONE);
        }

        presetType= getIntent().getStringExtra("presetType");
        // An extra that matches neither string, including a missing one, checks the third button.
        if ("固化数据".equals(presetType)){
            rb_0.setChecked(true);
        }else if ("汉字描红".equals(presetType)){
            rb_1.setChecked(true);
        }else{
            rb_2.setChecked(true);
        }

        rg_preset.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The returned value is the button's visible label. If the user never changes the
                // selection, presetType keeps the value it was given.
                RadioButton rb = findViewById(rg_preset.getCheckedRadioButtonId());
                presetType =rb.getText().toString();
          }
        });
    }

    /**
     * Views with other ids do nothing here.
     */
    public void onClick(View view) {
        if (view.getId()==R.id.tv_cancel){

            finish();
        }else if (view.getId()==R.id.tv_confirm){

            Intent intent = new Intent();
            intent.putExtra("presetType", presetType);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
