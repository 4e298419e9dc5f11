package com.garsavel.online_study.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The poem list of one ancient-poems book entry, started by AncientPoemsAdapter with the extras
 * "menu" (the entry's menu tree) and "title". It lists the third-level names under the first and
 * first entries; a tap opens AncientPoemsExerciseActivity at that poem ("menu" and "jump" = the
 * tapped index), as BookListActivity does for BookExerciseActivity.
 */
public class AncientPoemsListActivity extends Base2Activity {
    private ArrayList<MenuItem> mMenuList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        initMainView();
    }

    /**
     * 返回上一界面
     */
    public void backToItem(View view) {
        onBackPressed();
    }

    private void initMainView() {
        Bundle bundle = getIntent().getExtras();
        mMenuList = (ArrayList<MenuItem>) bundle.getSerializable("menu");
        String title = bundle.getString("title");

        ListView listView = (ListView) findViewById(R.id.lv_booklist);
        TextView titleView = (TextView) findViewById(R.id.tv_booklist_tilte);
        titleView.setText(title);

        ArrayList<MenuItem> poems = mMenuList.get(0).mSubMenuList.get(0).mSubMenuList;
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (MenuItem poem : poems) {
            Map<String, String> m = new HashMap<String, String>();
            m.put("text", poem.mName);
            list.add(m);
        }
        listView.setAdapter(new SimpleAdapter(this, list, R.layout.layout_book_list,
                new String[]{"text"}, new int[]{R.id.tv_item_content}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle b = new Bundle();
                b.putSerializable("menu", mMenuList);
                b.putInt("jump", position);
                Intent intent = new Intent(AncientPoemsListActivity.this,
                        AncientPoemsExerciseActivity.class);
                intent.putExtras(b);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
}
