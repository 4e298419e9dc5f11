/*
 * Shows the grade list on the selection screen and keeps the chosen position in SelectActivity's
 * static fields, which PressFragment later reads. When the view is created, an adapter is bound to
 * the shared gList and the selection is restored, preferring a row whose text matches
 * SelectActivity.gradeName. On each resume, unless fromFilelist is set, it requests grades for the
 * selected subject. The response rebuilds gList in place with an all-grades row first, filters the
 * grades by the screen's intentGrade, moves certain topic rows to the end and redraws the list.
 * Choosing a grade also resets the publisher choice to row 0.
 */
package com.garsavel.mskt.filelist.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garsavel.mskt.filelist.activity.SelectActivity;
import com.garsavel.mskt.filelist.adapter.ListViewGradeAdapter;
import com.garsavel.mskt.video.DemoApplication;
import com.garsavel.mskt.video.MainActivity;
import com.garsavel.mskt.video.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class GradeFragment extends Fragment {

    /**
     * Held by reference and shared with the adapter. The network callback clears and refills this
     * same object, so the adapter always sees the current rows.
     */
    List<HashMap<String, String>> gList;

    Context mContext;
    ListView listView_grade;
    ListViewGradeAdapter adapterGrade;

    /**
     * The given list is stored as is, so the caller and this fragment share one list object.
     */
    public GradeFragment(Context mContext, List<HashMap<String, String>> gList) {
        this.mContext = mContext;
        this.gList = gList;
    }

    /**
     * Used by the fragment manager when it rebuilds the fragment. The list starts empty and is
     * filled by getGradeData, and the context is taken in onAttach.
     */
    public GradeFragment() {
        this.gList = new ArrayList<>();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A context passed to the constructor takes precedence. The attached context is used only
        // when none was given, as on the no-argument path.
        if (mContext == null) {
            mContext = context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grade_select, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView_grade = (ListView) view.findViewById(R.id.list_grade);
        adapterGrade = new ListViewGradeAdapter(mContext);
        adapterGrade.setList_grade(gList);
        listView_grade.setAdapter(adapterGrade);
        // findInList returns -1 when gradeName is empty or absent from the list.
        int index = findInList(SelectActivity.gradeName, gList);
        // A match at position 0 falls into the else branch together with no match, which keeps the
        // stored selectGrade.
        if (index > 0) {
            SelectActivity.selectGrade = index;
            adapterGrade.setSelectItem(index);
        } else {
            adapterGrade.setSelectItem(SelectActivity.selectGrade);
        }
        adapterGrade.setSelectItem(SelectActivity.selectGrade);
        listView_grade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click updates the adapter and the static selectGrade together. It also sets
                // selectPress to 0, because the publisher list is requested per grade and the old
                // index may not fit the new list.
                adapterGrade.setSelectItem(position);
                SelectActivity.selectGrade = position;
                SelectActivity.selectPress = 0;
                adapterGrade.notifyDataSetChanged();
            }
        });
    }

    /**
     * Linear search on each map's "item" text that returns the first matching position. For
     * example, a name equal to the third row's text returns 2, and an empty name returns -1
     * without scanning.
     */
    int findInList(String gradeName, List<HashMap<String, String>> gList) {
        if (TextUtils.isEmpty(gradeName)) return -1;
        for (int i = 0; i < gList.size(); i++) {
            if (gradeName.equals(gList.get(i).get("item"))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With fromFilelist set, no request is made and gList keeps whatever the constructor
        // received.
        if (!SelectActivity.fromFilelist) {
            // The subject is read by index from SelectActivity.subjectList. An out-of-range
            // selectSubject throws here.
            String mSubject = SelectActivity.subjectList.get(SelectActivity.selectSubject).get("item");
            getGradeData(mSubject);
        }
    }

    /**
     * 获取年级信息
     *
     * @param mSubject
     */
    private void getGradeData(String mSubject) {
        Log.e("gz_getGrade", "----getGradeData----");
        // Synthetic first row with id -1. It is put back at position 0 every time a response is
        // parsed.
        final HashMap<String, String> allGradesItem = new HashMap<>();
        allGradesItem.put("id", "-1");
        allGradesItem.put("item", getString(R.string.all_grade));
        Log.e("gz_Grade", "mSubject:" + mSubject);

        String url = "http://api.provider.example/api/jxwdownload/grade/list?a=1";

        // For this customISBN the request goes to the alternate host, by swapping the base URL
        // prefix.
        if ("gmydzdxt".equals(DemoApplication.customISBN)) {
            url = url.replace("http://api.provider.example", "http://api-alt.provider.example");
        }


        // The all-subjects literal means no subject filter, so subjectName is left out of the
        // query.
        if (mSubject != null && !"全部科目".equals(mSubject)) {
            url = url + "&subjectName=" + mSubject;
        }
        if (DemoApplication.customISBN != null) {
            url = url + "&apkv=" + DemoApplication.customISBN;
        }
        if (DemoApplication.Series != null) {
            url = url + "&series=" + DemoApplication.Series;
        }
        // An mcategory_id of -1 means no category, so fileTypeId is omitted.
        if (MainActivity.mcategory_id != -1) {
            url = url + "&fileTypeId=" + MainActivity.mcategory_id;
        }
        Log.e("getGrade gz_url", url);
        // The request is asynchronous. gList keeps its previous rows until onResponse runs.
        OkHttpUtils.get()
                .url(url)
                .build()
                .connTimeOut(15000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e("gz_error", "onError =" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            JSONArray jsonArray = null;
                            jsonArray = jsonObject.getJSONArray("data");
                            // The "data" array is read before the clear, so a response without it
                            // throws JSONException and leaves the old rows intact.
                            gList.clear();
                            gList.add(allGradesItem);
                            Log.e("gz_resp", "getPress response 3=" + response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // getString throws on a missing "id" or "name", which ends the
                                // loop after the clear and leaves only the rows added so far.
                                String gradeId = object.getString("id");
                                String gradeName = object.getString("name");

                                // When intentGrade equals this literal or appears in
                                // MainActivity.XIAOXUE, grades not in XIAOXUE are skipped.
                                if (("小学".equals(SelectActivity.intentGrade) || (!TextUtils.isEmpty(SelectActivity.intentGrade) && MainActivity.isInList(SelectActivity.intentGrade, MainActivity.XIAOXUE)))
                                        && !MainActivity.isInList(gradeName, MainActivity.XIAOXUE)) {
                                    continue;
                                }

                                if (("whrcxa133".equals(DemoApplication.customISBN) || (DemoApplication.customISBN != null && DemoApplication.customISBN.contains("whrc")))
                                        && ("中学".equals(SelectActivity.intentGrade) || (!TextUtils.isEmpty(SelectActivity.intentGrade) && MainActivity.isInList(SelectActivity.intentGrade, MainActivity.ZHONGXUE)))
                                        && !MainActivity.isInList(gradeName, MainActivity.ZHONGXUE)) {
                                    continue;
                                }
                                // When intentGrade equals this literal or appears in
                                // MainActivity.ZHONGXUE, grades not in ZHONGXUE are skipped,
                                // whatever the customISBN.
                                if (("中学".equals(SelectActivity.intentGrade) || (!TextUtils.isEmpty(SelectActivity.intentGrade) && MainActivity.isInList(SelectActivity.intentGrade, MainActivity.ZHONGXUE)))
                                        && !MainActivity.isInList(gradeName, MainActivity.ZHONGXUE)) {
                                    continue;
                                }

                                HashMap<String, String> map = new HashMap<>();
                                map.put("id", gradeId);
                                map.put("item", gradeName);
                                gList.add(map);
                            }

                            // If the first real grade (index 1) has this topic text, it is moved
                            // to the end. For example, [all, T, G7, G8] becomes [all, G7, G8, T].
                            if (gList.size() > 1 && "中考专题".equals(gList.get(1).get("item"))) {
                                HashMap<String, String> item = gList.get(1);
                                gList.remove(1);
                                gList.add(item);
                            }
                            // This runs after the previous move. If both topic rows lead in that
                            // order, [all, A, B, G7] becomes [all, B, G7, A] and then [all, G7, A,
                            // B].
                            if (gList.size() > 1 && "高考专题".equals(gList.get(1).get("item"))) {
                                HashMap<String, String> item = gList.get(1);
                                gList.remove(1);
                                gList.add(item);
                            }

                            adapterGrade.notifyDataSetChanged();
                            try {
                                // The stored selectGrade is re-applied as is. If the new list is
                                // shorter than that index, no row is highlighted.
                                adapterGrade.setSelectItem(SelectActivity.selectGrade);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


}
