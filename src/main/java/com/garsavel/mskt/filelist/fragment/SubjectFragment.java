package com.garsavel.mskt.filelist.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garsavel.mskt.filelist.activity.SelectActivity;
import com.garsavel.mskt.filelist.adapter.ListViewSubjectAdapter;
import com.garsavel.mskt.video.R;

import java.util.HashMap;
import java.util.List;

/**
 * Shows the subject list the caller passed to the selection screen. The chosen index lives in
 * SelectActivity.selectSubject, which GradeFragment and PressFragment read to fetch their lists.
 */
@SuppressLint("ValidFragment")
public class SubjectFragment extends Fragment {

    List<HashMap<String, String>> subjectList;
    Context mContext;
    ListView listView_subject;
    ListViewSubjectAdapter adapterSubject;

    public SubjectFragment(Context mContext, List<HashMap<String, String>> subjectList) {
        this.mContext = mContext;
        this.subjectList = subjectList;
    }

    /**
     * Used by the fragment manager when it rebuilds the fragment. The list is the one the screen
     * holds, and the context is taken in onAttach.
     */
    public SubjectFragment() {
        this.subjectList = SelectActivity.subjectList;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (mContext == null) {
            mContext = context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subject_select, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView_subject = (ListView) view.findViewById(R.id.list_subject);
        adapterSubject = new ListViewSubjectAdapter(mContext);
        adapterSubject.setList_subject(subjectList);
        listView_subject.setAdapter(adapterSubject);
        // Restores the selection by the name the caller passed, as GradeFragment does.
        int index = findInList(SelectActivity.subjectName, subjectList);
        if (index >= 0) {
            SelectActivity.selectSubject = index;
        }
        adapterSubject.setSelectItem(SelectActivity.selectSubject);
        listView_subject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapterSubject.setSelectItem(position);
                SelectActivity.selectSubject = position;
                // Publishers are fetched per subject, and so are grades unless the screen was
                // opened from the file list, so those choices go back to their "all" entries.
                SelectActivity.selectPress = 0;
                if (!SelectActivity.fromFilelist) {
                    SelectActivity.selectGrade = 0;
                }
                adapterSubject.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the index of the first map whose "item" equals subjectName, or -1.
     */
    int findInList(String subjectName, List<HashMap<String, String>> subjectList) {
        if (TextUtils.isEmpty(subjectName) || subjectList == null) return -1;
        for (int i = 0; i < subjectList.size(); i++) {
            if (subjectName.equals(subjectList.get(i).get("item"))) {
                return i;
            }
        }
        return -1;
    }
}
