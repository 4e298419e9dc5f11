/*
 * Shows a bookstore browsing screen: a ViewPager with one page per grade, tabbed by a
 * TabPageIndicator, plus a drop-down popup of grade, subject and publisher rows that a checkbox
 * toggles. The grade, subject and publish fields hold the current filter, and the empty string
 * means no filter. Clicking a subject or publisher writes its field, and the adapter then rebuilds
 * every page so new BookStoreHomeFragment instances read the new values. Grade follows the pager
 * position instead. On creation an AsyncTask collects publisher names off the main thread and, on
 * success, appends one button per publisher to the popup.
 */
package com.garsavel.online_study.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garsavel.online_study.fragment.BookStoreHomeFragment;
import com.garsavel.online_study.model.BookStoreItem;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.NameCodeItem;
import com.garsavel.online_study.util.UiUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BookStoreActivity2 extends BaseFragmentActivity  {
    private final String TAG = BookStoreActivity2.class.getSimpleName();
    /**
     * Tab titles and grade filter values, in pager order; the first entry means all grades and is
     * turned into an empty filter wherever it is read.
     */
    private final static String[] GRADE = new String[]{
            "全部","一年级","二年级","三年级","四年级","五年级",
            "六年级","七年级","八年级","九年级"};
    private ViewPager pager;
    private TabPageIndicator indicator;
    /**
     * Static so getAdapter can hand it out; onDestroy clears it only while it still belongs to
     * this activity's pager.
     */
    private static TabPageIndicatorAdapter adapter;
    private CheckBox mCheckBox;
    private LinearLayout mPublisherContainer;
    private View mView;
    private PopupWindow mWindow;
    /**
     * Popup grade texts; index i matches GRADE[i] and pager position i, so both arrays must keep
     * the same length of ten.
     */
    private int[] gradeIds = new int[]{
            R.id.response_grade_text_0, R.id.response_grade_text_1,
            R.id.response_grade_text_2, R.id.response_grade_text_3,
            R.id.response_grade_text_4, R.id.response_grade_text_5,
            R.id.response_grade_text_6, R.id.response_grade_text_7,
            R.id.response_grade_text_8, R.id.response_grade_text_9
    };
    private TextView[] gradeTexts = new TextView[gradeIds.length];
    /**
     * The eight subject texts in the popup's second row.
     */
    private int[] articleItems = new int[]{
            R.id.response_articleitem_text_0, R.id.response_articleitem_text_1,
            R.id.response_articleitem_text_2, R.id.response_articleitem_text_3,
            R.id.response_articleitem_text_4, R.id.response_articleitem_text_5,
            R.id.response_articleitem_text_6, R.id.response_articleitem_text_7};
    private TextView[] articleItemTexts = new TextView[articleItems.length];

    /**
     * Starts with just the fixed all-publishers text; addPubliserButton replaces this array and
     * publisherTexts with longer ones once publishers load.
     */
    private int[] publisherNums = new int[]{
            R.id.response_articleNum_text_0};
    private TextView[] publisherTexts = new TextView[publisherNums.length];
    /**
     * Rows of the popup: index 0 scrolls grades, 1 subjects, 2 publishers; setSelectTextview
     * centres the chosen text within one of them.
     */
    private int[] scrollViewItems = new int[]{
            R.id.scroll_1, R.id.scroll_2, R.id.scroll_3};
    private HorizontalScrollView[] articleScrollviews = new HorizontalScrollView[scrollViewItems.length];

    /**
     * Points at the task's wait dialog so onDestroy can dismiss it if the activity ends while
     * loading.
     */
    private Dialog mProgressDialog;
    private Handler mHandler;
    private ArrayList<NameCodeItem> mPublishingList = null;

    /**
     * Current filters passed to each new page; the empty string means no filter.
     */
    private String grade = "";
    private String subject = "";
    private String publish = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookstore_home);
        initIndicate();
        initView();
        // With an unbounded queue the pool never grows past its single core thread; shutdown right
        // after submitting still lets the queued task run, then lets the thread end.
        ThreadPoolExecutor executor = new ThreadPoolExecutor
                (1, 3, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        WebDataTask webDataTask = new WebDataTask();
        webDataTask.executeOnExecutor(executor);
        executor.shutdown();
    }
    private void initIndicate() {
        adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        indicator = (TabPageIndicator) findViewById(R.id.indicator);

        indicator.setViewPager(pager);

        // Swiping to page n highlights gradeTexts[n] in the popup, so the popup and the tabs show
        // the same grade.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
            @Override
            public void onPageSelected(int position) {
                setSelectTextview(gradeTexts[position], gradeTexts, articleScrollviews[0]);
            }
        });
    }

    /**
     * Builds a fresh BookStoreHomeFragment for each grade page from the activity's filter fields;
     * getItemPosition returning POSITION_NONE makes every notifyDataSetChanged drop and rebuild
     * all pages, which is how filter changes take effect.
     */
    class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
        private boolean mShowNoData = false;

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }
        /**
         * Arms a one-shot flag: only the next fragment built by getItem receives true, then the
         * flag resets.
         */
        public void showNoData() {
            mShowNoData = true;
        }

        @Override
        public Fragment getItem(int position) {
            Log.e(TAG, "-------grade :"+grade+"-----subject :"+subject+"----publish :"+publish);
            // Also overwrites the shared grade field with this page's grade, e.g. position 3 gives
            // 三年级 while position 0 gives an empty string.
            grade = GRADE[position];
            if (grade.equals("全部")  ) {
                grade = "";
            }
            BookStoreHomeFragment fragment = new BookStoreHomeFragment(grade, subject, publish, mShowNoData);
            mShowNoData = false;
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside the ten titles.
            return GRADE[position % GRADE.length];
        }

        @Override
        public int getCount() {
            return GRADE.length;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Replaces the publisher arrays with ones of size list.size() + 1, keeps the container's
     * existing first child in slot 0 and appends one styled, clickable TextView per publisher;
     * e.g. two publishers give arrays of length 3 with the new buttons at 1 and 2.
     */
    private void addPubliserButton(ArrayList<NameCodeItem> list) {
        final int size = list.size();
        publisherNums = new int[size + 1];
        publisherTexts = new TextView[size + 1];

        publisherNums[0] = R.id.response_articleNum_text_0;
        publisherTexts[0] = (TextView) mPublisherContainer.getChildAt(0);
        // New buttons reuse the all entry's layout params so the row stays uniform.
        ViewGroup.LayoutParams param =publisherTexts[0].getLayoutParams();
        for (int i = 0; i < size; i++) {
            final TextView publisherButton = new TextView(this);
            // Generated ids fill publisherNums, since these views come from no layout.
            int id = View.generateViewId();
            publisherButton.setId(id);

            NameCodeItem item = list.get(i);
            publisherButton.setText(item.mName);
            int padding = (int) getResources().getDimension(R.dimen.text_padding);
            publisherButton.setPadding(padding, padding, padding, padding);

            publisherButton.setBackgroundResource(R.drawable.selector_btn);
            float text_size = getResources().getDimension(R.dimen.text_size_26sp);
            publisherButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);

            // slot 0 holds the fixed "all" entry
            final int itemIdx = i + 1;
            publisherTexts[itemIdx] = publisherButton;

            // The listener reads the publisherTexts field at click time, so it sees the array
            // built here.
            publisherTexts[itemIdx].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectTextview(
                            publisherTexts[itemIdx],
                            publisherTexts,
                            articleScrollviews[2]);
                    TextView textview = (TextView) v;
                    publish = textview.getText().toString();
                    if (publish.equals("全部")) {
                        publish = "";
                    }
                    // Flag first, then notify, so the first rebuilt page gets the flag.
                    adapter.showNoData();
                    adapter.notifyDataSetChanged();
                }
            });
            mPublisherContainer.addView(publisherButton, param);
            publisherNums[itemIdx] = id;
        }
        // Resets the highlight to the all entry after the row is rebuilt; the publish field itself
        // is left as it was.
        setSelectTextview(publisherTexts[0], publisherTexts, articleScrollviews[2]);

        if (mPublisherContainer != null) {
            mPublisherContainer.requestLayout();
        }
        mView.requestLayout();
    }
    
    /**
     * Inflates the popup content without a parent and binds its three rows; onTextViewClick must
     * run before the setSelectTextview calls here because it fills the TextView arrays they walk,
     * and initPopWindow needs mView and mCheckBox set.
     */
    private void initView() {
        mCheckBox = (CheckBox) findViewById(R.id.check_select);
        mView = getLayoutInflater().inflate(R.layout.bookstore_popwindow, null);
        mPublisherContainer = (LinearLayout)mView.findViewById(R.id.publisher_container);
        Log.e(TAG, "initView, mPublisherContainer: "+mPublisherContainer);
        articleScrollviews[0] = (HorizontalScrollView)mView.findViewById(scrollViewItems[0]);
        articleScrollviews[1] = (HorizontalScrollView)mView.findViewById(scrollViewItems[1]);
        articleScrollviews[2] = (HorizontalScrollView)mView.findViewById(scrollViewItems[2]);
        onTextViewClick();
        initPopWindow();
        // Starts with the first, all, entry of each row highlighted; this runs before layout, so
        // positions are zero and each row scrolls to 0.
        setSelectTextview(gradeTexts[0], gradeTexts, articleScrollviews[0]);
        setSelectTextview(articleItemTexts[0], articleItemTexts, articleScrollviews[1]);
        setSelectTextview(publisherTexts[0], publisherTexts, articleScrollviews[2]);
    }
    private void initPopWindow() {
        // Non-focusable popup as wide as its anchor's parent allows; the checkbox state alone
        // decides whether it shows.
        mWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,false);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mWindow.showAsDropDown(buttonView);
                } else {
                    if (mWindow != null && mWindow.isShowing()) {
                        mWindow.dismiss();
                    }
                }
            }
        });
    }
    private void onTextViewClick() {
        for (int i = 0; i < gradeIds.length; i++) {
            gradeTexts[i] = (TextView) mView.findViewById(gradeIds[i]);
            final int itemIdx = i;
            gradeTexts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectTextview(
                            gradeTexts[itemIdx],
                            gradeTexts,
                            articleScrollviews[0]);
                    // Moving the indicator changes the pager page, whose listener highlights the
                    // same text again and whose adapter serves that grade.
                    indicator.setCurrentItem(itemIdx);
                }
            });
        }

        for (int i = 0; i < articleItems.length; i++) {
            articleItemTexts[i] = (TextView) mView.findViewById(articleItems[i]);
            final int itemIdx = i;
            articleItemTexts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectTextview(
                            articleItemTexts[itemIdx],
                            articleItemTexts,
                            articleScrollviews[1]);
                    TextView textview = (TextView) v;
                    subject = textview.getText().toString();
                    if (subject.equals("全部")) {
                        subject = "";
                    }
                    adapter.showNoData();
                    adapter.notifyDataSetChanged();
                }
            });
        }

        // Runs over the initial one-entry publisher array; publishers loaded later get their
        // listeners in addPubliserButton.
        for (int i = 0; i < publisherNums.length; i++) {
            publisherTexts[i] = (TextView) mView.findViewById(publisherNums[i]);
            final int itemIdx = i;
            publisherTexts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectTextview(
                            publisherTexts[itemIdx],
                            publisherTexts,
                            articleScrollviews[2]);
                    TextView textview = (TextView) v;
                    publish = textview.getText().toString();
                    if (publish.equals("全部")) {
                        publish = "";
                    }
                    adapter.showNoData();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
    /**
     * Runs the default back handling, then finish as well.
     */
    public void clickBack(View v) {
        onBackPressed();
        finish();
    }
    public void clickToCollect(View v) {
        Intent collect = new Intent(this,BookStoreCollectActivity.class);
        startActivity(collect);
    }
    public void clickToSearch(View v) {
        Intent search = new Intent(this,BookStoreSearchActivity.class);
        startActivity(search);
    }
    public void clickToDownload(View v) {
        Intent download = new Intent(this, BookStoreDownloadActivity.class);
        startActivity(download);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Clears the static adapter only if it is still this pager's, so another instance's
        // adapter is left in place.
        if (pager != null && adapter == pager.getAdapter()) {
            adapter = null;
        }
        super.onDestroy();
    }
    /**
     * Highlights the one entry identical to textview (white text, selected state) and resets the
     * rest to black; if textview is not in the array nothing is selected. The scroll target
     * centres it: left 400, row 600 wide, text 100 wide gives 400 - (600 - 100) / 2 = 150.
     */
    private void setSelectTextview(TextView textview, TextView[] resultTexts, HorizontalScrollView scrollView) {
        for (int i = 0; i < resultTexts.length; i++) {
            if (textview == resultTexts[i]) {
                textview.setSelected(true);
                textview.setTextColor(Color.parseColor("#ffffff"));
                // center the selected item in the scroll view
                scrollView.smoothScrollTo(textview.getLeft() - ((scrollView.getWidth() - textview.getWidth()) / 2), 0);
            } else {
                resultTexts[i].setSelected(false);
                resultTexts[i].setTextColor(Color.parseColor("#000000"));
            }
        }
    }
    /**
     * Loads publishers while a non-cancelable progress dialog shows, then hands mPublishingList to
     * addPubliserButton on the main thread.
     */
    private class WebDataTask extends AsyncTask<Void, Void, Integer> {
        private ProgressDialog mWaitDialog = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mWaitDialog == null) {
                mWaitDialog = new ProgressDialog(BookStoreActivity2.this);
                mWaitDialog.setCancelable(false);
                mWaitDialog.setCanceledOnTouchOutside(false);
            }
            mProgressDialog = mWaitDialog;
            mWaitDialog.show();
        }

        /**
         * The catalogue's publishers, each once in list order, from the unfiltered store list the
         * pages load (UiUtils.getBookList); the code is the book id's publisher code.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            ArrayList<NameCodeItem> publishers = new ArrayList<NameCodeItem>();
            HashSet<String> names = new HashSet<String>();
            for (BookStoreItem book : UiUtils.getBookList(UiUtils.getUrl(null, null, null))) {
                // Entries with an empty publisher are skipped, and the HashSet add returns false
                // for repeats, so only the first book of each publisher counts.
                if (!book.publisher.isEmpty() && names.add(book.publisher)) {
                    // A book id shorter than three characters gives an empty code; e.g. id 12345
                    // gives 123.
                    publishers.add(new NameCodeItem(book.publisher, book.bookid.length() < 3 ? "" : book.bookid.substring(0, 3)));
                }
            }
            mPublishingList = publishers;
            // -102 marks an empty result; onPostExecute then adds no buttons and the row keeps
            // only the all entry.
            return publishers.isEmpty() ? -102 : 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Dismissed before the result check, so the dialog closes on both outcomes.
            if (mWaitDialog != null && mWaitDialog.isShowing()) {
                mWaitDialog.dismiss();
            }
            if (result == 0) {
                addPubliserButton(mPublishingList);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Returns null before any instance has run onCreate and after the owning activity is
     * destroyed.
     */
    public static TabPageIndicatorAdapter getAdapter() {
        return adapter;
    }
}
