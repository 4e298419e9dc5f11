/*
 * Shows a dialog with tabs for subject, grade and press, each backed by a fragment, and returns
 * the chosen values to its caller. The option lists arrive as Intent extras. The chosen indexes
 * live in public static fields, which confirm reads to look up each choice's "item" entry. Which
 * tabs appear depends on MainActivity.intentShowTitle and on whether a pressName extra was given.
 * init must build the fragment and title lists before the ViewPager2 adapter and TabLayoutMediator
 * use them.
 */
package com.garsavel.mskt.filelist.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.garsavel.mskt.filelist.fragment.GradeFragment;
import com.garsavel.mskt.filelist.fragment.PressFragment;
import com.garsavel.mskt.filelist.fragment.SubjectFragment;
import com.garsavel.mskt.video.MainActivity;
import com.garsavel.mskt.video.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectActivity extends AppCompatActivity {

    Context mContext;
    ViewPager2 viewPager2;
    String[] tabs = {"年级", "科目"};
    private TabLayout tabLayout;
    private ArrayList<Fragment> fragments;
    private ArrayList<String> titles;
    private GradeFragment gradeFragment;
    private SubjectFragment subjectFragment;
    private PressFragment pressFragment;
    private TextView tv_cancel, tv_confirm;
    private TabLayoutMediator mediator;

    /**
     * Static and replaced from the Intent in every onCreate, so they hold the lists of the latest
     * instance.
     */
    public static List<HashMap<String, String>> gList;
    public static List<HashMap<String, String>> subjectList;
    List<HashMap<String, String>> pressList;
    /**
     * Indexes into gList, subjectList and pressList. Being static, they keep their value across
     * instances until confirm resets one after a failed lookup.
     */
    public static int selectGrade = 0;//需要传递到fragment
    public static int selectSubject = 0;
    public static int selectPress = 0;
    public static String pressName,subjectName,gradeName;
    public static String intentGrade;
    public static boolean fromFilelist = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 需要在setContentView之前设置
        mContext = this;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select);

        pressName= getIntent().getStringExtra("pressName");
        subjectName= getIntent().getStringExtra("subjectName");
        // Under this title the subject is fixed, and init leaves out the subject tab.
        if ("五维记单词".equals(MainActivity.intentShowTitle)){
            subjectName="英语";
        }
        gradeName= getIntent().getStringExtra("gradeName");

        intentGrade= getIntent().getStringExtra("intentGrade");
         fromFilelist= getIntent().getBooleanExtra("fromFilelist",false);

        // Unchecked casts. An absent extra leaves the list null, and confirm then falls back to
        // its default values.
        gList = (List<HashMap<String, String>>) getIntent().getSerializableExtra("gList");
        subjectList = (List<HashMap<String, String>>) getIntent().getSerializableExtra("subjectList");
        pressList = (List<HashMap<String, String>>) getIntent().getSerializableExtra("pressList");


        // init fills fragments and titles, which the adapter and the mediator below read.
        init();
        viewPager2.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
        viewPager2.setAdapter(new FragmentStateAdapter(getSupportFragmentManager(), getLifecycle()) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Returns the instances built in init. In all four combinations of title and
                // pressName, fragments and titles have the same length and order.
                return fragments.get(position);
            }

            @Override
            public int getItemCount() {
                return titles.size();
            }
        });
        //4. 注册页面切换监听
        viewPager2.registerOnPageChangeCallback(changeCallback);

        //5.new一个关联方法
        mediator = new TabLayoutMediator(tabLayout, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                tab.setText(titles.get(position));

            }
        });
        // Creates one tab per page, named from titles. It is detached in onDestroy.
        mediator.attach();


        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                try {
                    // Any exception here, such as a null list or an index out of range, resets the
                    // index to 0 and sends a fixed fallback label instead.
                    intent.putExtra("grade", gList.get(selectGrade).get("item"));
                } catch (Exception e) {
                    e.printStackTrace();
                    selectGrade = 0;
                    intent.putExtra("grade", "全部年级");
                }

                if ("五维记单词".equals(MainActivity.intentShowTitle)){
                    intent.putExtra("subject", "英语");
                }else{
                    try {
                        intent.putExtra("subject", subjectList.get(selectSubject).get("item"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        selectSubject = 0;
                        intent.putExtra("subject", "全部科目");
                    }
                }
                // The press is returned only when no pressName was passed in, which is the only
                // case where the press tab exists.
                if (TextUtils.isEmpty(pressName)) {

                    try {
                        // The whole HashMap of the chosen press is sent, not just its name.
                        intent.putExtra("press", pressList.get(selectPress));
                    } catch (Exception e) {
                        e.printStackTrace();
                        selectPress = 0;
                        // The fallback press has id "-1" and the string resource all_press as its
                        // item.
                        HashMap<String, String> all_press = new HashMap<>();
                        all_press.put("id", "-1");
                        all_press.put("item", getString(R.string.all_press));
                        intent.putExtra("press", all_press);
                    }
                }

                // The caller receives grade, subject and, when applicable, press in the result
                // Intent.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        //6.解除TabLayout与ViewPager2的关联
        mediator.detach();
        //7.解除页面切换回调
        viewPager2.unregisterOnPageChangeCallback(changeCallback);
        super.onDestroy();
    }

    public void init() {
        tabLayout = findViewById(R.id.tab_layout);
        viewPager2 = findViewById(R.id.viewpager2);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_confirm = findViewById(R.id.tv_confirm);

        fragments = new ArrayList<>();
        gradeFragment = new GradeFragment( mContext,gList);
        subjectFragment = new SubjectFragment(mContext,subjectList);
        if(TextUtils.isEmpty(pressName)) {
        pressFragment = new PressFragment(mContext,pressList);
    }

        if (!"五维记单词".equals(MainActivity.intentShowTitle)){
            fragments.add(subjectFragment);
        }
        fragments.add(gradeFragment);

        if(TextUtils.isEmpty(pressName)) {
            fragments.add(pressFragment);
        }

        titles = new ArrayList<>();
        if (!"五维记单词".equals(MainActivity.intentShowTitle)){
            titles.add("科目");
        }
        if(TextUtils.isEmpty(pressName)) {
            titles.add("年级");  //titles 集合用于设置页签的名称
            titles.add("出版社");
        }else{
            titles.add("年级");  //titles 集合用于设置页签的名称
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, together with the mediator.
     */
    private ViewPager2.OnPageChangeCallback changeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            int count = tabLayout.getTabCount();
            for (int i = 0; i < count; i++) {
                TextView textView = (TextView) tabLayout.getTabAt(i).getCustomView();
            }
        }
    };
}
