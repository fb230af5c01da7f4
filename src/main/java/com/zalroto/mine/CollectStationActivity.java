/*
 * Lists the stations saved in the local database and opens PowerStationDetailActivity for a tapped
 * one. onCreate loads all stations once through DatabaseHelper and hands them to
 * CollectStationAdapter. Each tap copies the station's fields into intent extras and starts the
 * detail screen with request code 3001. When that screen returns an intent with an "id" extra,
 * onActivityResult drops every station with that id from the adapter's list and redraws, so a
 * removal shows without rereading the database.
 */
package com.zalroto.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalroto.R;
import com.zalroto.base.BaseActivity;
import com.zalroto.mine.adapter.CollectStationAdapter;
import com.zalroto.power.PowerStationDetailActivity;
import com.zalroto.power.bean.StationBean;
import com.zalroto.tools.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏电站列表
 */
public class CollectStationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as a field because the click listener and onActivityResult both work on its list.
     */
    private CollectStationAdapter adapter;
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_back_collect:
                this.finish();
                break;
            default:break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_station);
        findViewById(R.id.btn_back_collect).setOnClickListener(this);

        //数据库读用户数据
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);

        ListView listView = findViewById(R.id.collect_station_list);

        // The database is read only here; while this screen is open the list changes only through
        // the id filtering in onActivityResult.
        List<StationBean> stationList=dbHelper.getAllStations();

        adapter=new CollectStationAdapter(stationList,this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                StationBean stationBean= adapter.getItemAt(i);
                Intent intent=new Intent(CollectStationActivity.this, PowerStationDetailActivity.class);
                String name=stationBean.getStationName();
                String englishName=stationBean.getEnglishName();
                int id=stationBean.getStationId();
                // The enabled flag travels as an int under the isVip key, 1 when enabled and 0
                // otherwise.
                if(stationBean.isEnabled()){
                    intent.putExtra("isVip",1);
                }else{
                    intent.putExtra("isVip",0);
                }
                String imgUrl=stationBean.getPicture();
                intent.putExtra("isVisiable",stationBean.getStatus());
                intent.putExtra("id",id);
                intent.putExtra("englishName",englishName);
                intent.putExtra("simplifiedName",name);
                intent.putExtra("imgUrl",imgUrl);
                intent.putExtra("fromType",1);
                // Request code 3001 is what onActivityResult matches to apply a returned id.
                startActivityForResult(intent,3001);
            }
        });
      }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an intent, such as a plain back press in the detail screen, changes
        // nothing.
        if(data==null) return;
        if (requestCode== 3001) {
            int delId=data.getIntExtra("id",-1);
            // -1 is the default when the extra is absent, and then no station is removed.
            if(delId==-1) return;
            List<StationBean> oldContent=adapter.getItems();
            // Filtering into a new list removes every entry with that id; for ids [4, 7, 9] and
            // delId 7 the adapter gets [4, 9]. The result code is not checked, only the request
            // code and the extra.
            List<StationBean> newContent=new ArrayList<>();
            for (int i = 0; i <oldContent.size() ; i++) {
                if(delId!=oldContent.get(i).getStationId())
                newContent.add(oldContent.get(i));
            }
            adapter.setItems(newContent);
            adapter.notifyDataSetChanged();

        }
    }

}
