/*
 * Shows the publisher list on the selection screen and stores the chosen position in
 * SelectActivity.selectPress. On every resume it reads the current subject and grade names from
 * SelectActivity's static lists by their selected indexes. If a lookup fails, it resets that index
 * to 0 and uses the matching "all" literal. It then requests publishers filtered by those names.
 * The response rebuilds pressList in place with an all-publishers row first and tells the adapter,
 * which holds the same list, to redraw.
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
import com.garsavel.mskt.filelist.adapter.ListViewPressAdapter;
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
public class PressFragment extends Fragment {
    /**
     * The same object the adapter holds. The response handler clears and refills it rather than
     * replacing it.
     */
    List<HashMap<String, String>> pressList;
    Context mContext;
    ListView list_press;
    ListViewPressAdapter adapterPress;

    public PressFragment(Context mContext, List<HashMap<String, String>> pressList) {
        this.mContext = mContext;
        this.pressList = pressList;
    }

    public PressFragment() {
        // The framework uses this path when it recreates the fragment: no context and an empty
        // list. onViewCreated then takes the context from getContext.
        this(null, new ArrayList<HashMap<String, String>>());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_press_select, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list_press = (ListView) view.findViewById(R.id.list_press);
        // A context given to the constructor wins. Otherwise the fragment's host context is used.
        if (mContext == null) {
            mContext = getContext();
        }
        adapterPress = new ListViewPressAdapter(mContext);
        adapterPress.setList_press(pressList);
        list_press.setAdapter(adapterPress);
        // Restores the stored choice. GradeFragment sets selectPress to 0 on every grade click, so
        // a newly chosen grade starts on the first row.
        adapterPress.setSelectItem(SelectActivity.selectPress);
        Log.d("dz", "PressFragment onViewCreated selectPress: "+SelectActivity.selectPress);
        list_press.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapterPress.setSelectItem(position);
                // Stored in the static field so the choice outlives this fragment and its adapter.
                SelectActivity.selectPress = position;
                adapterPress.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("dz", "PressFragment onResume selectPress: "+SelectActivity.selectPress);
        String subjectName;
        // Any failure, such as a null list or an out-of-range index, resets selectSubject to 0. It
        // then uses the all-subjects literal, which getPressData leaves out of the URL.
        try {
            subjectName = SelectActivity.subjectList.get(SelectActivity.selectSubject).get("item");
        } catch (Exception e) {
            SelectActivity.selectSubject = 0;
            subjectName = "全部科目";
        }
        String gradeName;
        try {
            // A failed grade lookup likewise resets selectGrade to 0 and uses the literal that
            // getPressData treats as no grade filter.
            gradeName = SelectActivity.gList.get(SelectActivity.selectGrade).get("item");
        } catch (Exception e) {
            SelectActivity.selectGrade = 0;
            gradeName = "全部年级";
        }

        try {
            // Exceptions thrown while building or sending the request are printed, and pressList
            // keeps its previous rows.
            getPressData(subjectName, gradeName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取出版社信息
     *
     * @param mSubject
     * @param mGradeName
     */
    private void getPressData(String mSubject, String mGradeName) {
        Log.e("gz_getPress", "----getPressData----");
        // Fixed first row with id -1, re-added at position 0 each time a response is parsed.
        final HashMap<String, String> pressmap = new HashMap<>();
        pressmap.put("id", "-1");
        pressmap.put("item", getString(R.string.all_press));
        Log.e("gz_press", "mSubject:" + mSubject + ",mGradeName" + mGradeName);

        String url = "http://api.provider.example/api/jxwdownload/publisher/list?a=1";
        if ("gmydzdxt".equals(DemoApplication.customISBN)) {
            url = url.replace("http://api.provider.example", "http://api-alt.provider.example");
        }
        if (mSubject != null && !"全部科目".equals(mSubject)) {
            url = url + "&subjectName=" + mSubject;
        }
        // When no specific grade is chosen, a non-empty intentGrade is sent as gradeName instead,
        // so the all-grades choice still carries that filter.
        if (mGradeName != null && !"全部年级".equals(mGradeName)) {
            url = url + "&gradeName=" + mGradeName;
        } else if (!TextUtils.isEmpty(SelectActivity.intentGrade)) {
            url = url + "&gradeName=" + SelectActivity.intentGrade;
        }
        if (DemoApplication.customISBN != null) {
            url = url + "&apkv=" + DemoApplication.customISBN;
        }
        if (DemoApplication.Series != null) {
            url = url + "&series=" + DemoApplication.Series;
        }
        // An mcategory_id of -1 means no category, so fileTypeId is not sent.
        if (MainActivity.mcategory_id != -1) {
            url = url + "&fileTypeId=" + MainActivity.mcategory_id;
        }
        Log.e("getPress gz_url", url);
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

                            // "data" is read before the clear, so a response without it throws
                            // JSONException and the old rows remain.
                            jsonArray = jsonObject.getJSONArray("data");
                            pressList.clear();
                            pressList.add(pressmap);
                            Log.e("gz_resp", "getPress response 3=" + response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // getString throws on a missing "id" or "name", which stops the
                                // loop after the clear with only the rows added so far.
                                JSONObject object = jsonArray.getJSONObject(i);
                                String pressId = object.getString("id");
                                String pressName = object.getString("name");
                                HashMap<String, String> map = new HashMap<>();
                                map.put("id", pressId);
                                map.put("item", pressName);
                                pressList.add(map);
                            }
                            adapterPress.notifyDataSetChanged();
                            try {
                                // selectPress is kept even if the new list is shorter. An index
                                // past the end highlights no row.
                                adapterPress.setSelectItem(SelectActivity.selectPress);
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
