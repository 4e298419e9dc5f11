/*
 * Hosts a two-tab download screen: a ViewPager over two fixed fragments, two tab labels and an
 * indicator line under them. Tapping a label or swiping both move the pager; on a page change the
 * line slides to the chosen half and the labels are recoloured. offset, half the screen width, and
 * currIndex, the page the line sits under, are shared between initLine and the page listener.
 */
package com.garsavel.online_study.activity;

import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garsavel.online_study.fragment.BookDownedFragment;
import com.garsavel.online_study.fragment.BookDowningFragment;
import com.garsavel.online_study.nearme.gamecenter.R;

import java.util.ArrayList;
import java.util.List;

public class BookStoreDownloadActivity extends BaseFragmentActivity {
    private Button btn_edit,btn_selectall;
    private ImageView tab_line;
    private TextView tab_tv1,tab_tv2;
    private ViewPager vPager;
    private List<View> mTabListView;
    /**
     * Built once and kept in fragmentsList; index 0 is tab_tv1's page and index 1 is tab_tv2's.
     */
    private Fragment bookDownFragment, bookDowningFragment;
    private ArrayList<Fragment> fragmentsList;
    private ArrayList<TextView> textViews;
    private int offset=0;
    private int currIndex=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookstore_download);
        initView();
    }
    private void initView() {
        btn_edit=(Button) findViewById(R.id.btn_edit);
        btn_selectall=(Button) findViewById(R.id.btn_selectall);
        tab_line=(ImageView) findViewById(R.id.tab_line);
        tab_tv1=(TextView) findViewById(R.id.tab_tv1);
        tab_tv2=(TextView) findViewById(R.id.tab_tv2);
        btn_edit.setVisibility(View.INVISIBLE);
        textViews = new ArrayList<TextView>();
        textViews.add(tab_tv1);
        textViews.add(tab_tv2);
        tab_tv1.setOnClickListener(new MyOnClickListener(0));
        tab_tv2.setOnClickListener(new MyOnClickListener(1));



        bookDownFragment = new BookDownedFragment(this);
        bookDowningFragment = new BookDowningFragment(this);
        fragmentsList = new ArrayList<Fragment>();
        fragmentsList.add(bookDownFragment);
        fragmentsList.add(bookDowningFragment);
        vPager = (ViewPager) findViewById(R.id.viewPager);
        vPager.setAdapter(new MyfragmentPagerAdapter(getSupportFragmentManager()));
        // The page listener is set after this, so selecting page 0 does not animate the line;
        // selectText below highlights the first label instead.
        vPager.setCurrentItem(0);
        vPager.setOnPageChangeListener(new MyPageChangeListener());
        initLine();
        selectText(tab_tv1, textViews);
    }
    private void initLine() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // Each tab is half the screen wide, e.g. 1080 px gives an offset of 540, the distance the
        // line moves per tab.
        offset = (screenW / 2);
        tab_line.setMinimumWidth(offset);
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        tab_line.setImageMatrix(matrix);
    }
    public void clickBack(View v){
        onBackPressed();
    }
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
        @Override
        public void onPageSelected(int position) {
            // slide the tab indicator line from the old tab to the new one
            Animation animation = new TranslateAnimation(currIndex * offset, offset * position, 0, 0);
            currIndex = position;
            // Keeps the line at its end position after the 200 ms animation instead of snapping
            // back.
            animation.setFillAfter(true);
            animation.setDuration(200);
            tab_line.startAnimation(animation);
            selectText(textViews.get(position), textViews);
        }
    }
    class MyfragmentPagerAdapter extends FragmentPagerAdapter{
        public MyfragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragments, so the pager reuses the same two instances.
            return fragmentsList.get(position);
        }
        @Override
        public int getCount() {
            return fragmentsList.size();
        }
    }
    private class MyOnClickListener implements View.OnClickListener{
        private int index=0;
        public MyOnClickListener(int i){
            index = i;
        }
        @Override
        public void onClick(View v) {
            // The label is highlighted here as well as in onPageSelected, which fires only when
            // the page actually changes.
            vPager.setCurrentItem(index);
            selectText((TextView)v, textViews);
        }
    }
    /**
     * Blue text and selected state for tv, grey for every other label; matching is by identity, so
     * a view not in the list leaves all labels grey.
     */
    private void selectText(TextView tv, ArrayList<TextView> resultTexts) {
        for(int i=0;i<resultTexts.size();i++){
            if(resultTexts.get(i) == tv){
                tv.setSelected(true);
                tv.setTextColor(Color.parseColor("#18b4ed"));

            }else{

                resultTexts.get(i).setSelected(false);
                resultTexts.get(i).setTextColor(Color.parseColor("#808080"));
            }
        }
    }
}
