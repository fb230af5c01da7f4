/*
 * Shows one province's map with station markers and a scrolling station list, and opens a
 * station's detail screen when a marker reports its id. onCreate first builds the views and
 * adapter. loadMap then fits the map image into the free screen area and stores scale, offset and
 * orientation in fields, which the menu sizing and every later marker placement read. loadStations
 * fetches the stations over HTTP. On success the same list fills the adapter and drives
 * addStationPieces, which overlays one marker per station. Markers get the handler, and a message
 * with a positive what goes to onStationClicked.
 */
package com.zalroto.power;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalroto.R;
import com.zalroto.base.BaseActivity;
import com.zalroto.base.LXApplication;
import com.zalroto.config.ApiUrls;
import com.zalroto.power.adapter.StationGridAdapter;
import com.zalroto.power.bean.ViewState;
import com.zalroto.tools.ScreenUtils;
import com.zalroto.tools.ToastUtils;
import com.zalroto.tools.UserUtils;
import com.zalroto.widget.MapCanvasLayout;
import com.zalroto.widget.PieceOfMapView;
import com.zalroto.widget.RiseNumberTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProvinceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the station maps for the list and is the lookup used by onStationClicked, so a marker
     * id only resolves once loadStations has filled it.
     */
    private StationGridAdapter adapter;

    private ListView listView;
    private MapCanvasLayout mapLayout;
    //地图翻转状态
    private boolean isVerticalLayout;
    /**
     * Set by loadMap together with scale and isVerticalLayout; it is added to Y in a vertical
     * layout and to X otherwise, for the map piece and every marker.
     */
    private float offset;
    /**
     * Factor from map-image pixels to view pixels; everything placed on the map reads it, so
     * loadMap has to run before any placement.
     */
    private float scale;
    /**
     * Only station markers receive this handler, and the map piece gets null; a what of 0 or below
     * is ignored, which also covers the map piece's id 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what > 0) {
                onStationClicked(what);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province);
        // initViews must come first because it creates the adapter and mapLayout, which loadMap
        // and setMenuParams use.
        initViews();
        Intent intent = getIntent();
        String mapName = intent.getStringExtra("mapName");
        loadMap(mapName);
        int id = getResources().getIdentifier(mapName, "mipmap", getPackageName());
        // Reads scale, which loadMap has just set, so these two calls cannot swap order.
        float[] scaleArr = ScreenUtils.getScaledSize(id, getResources(), scale);
        float imgWidth = scaleArr[0];
        float imgHeight = scaleArr[1];

        double temp = Math.pow(imgWidth, 2.0) +
                Math.pow((imgHeight / 2.0f), 2.0);
        // Hypotenuse of the full scaled width and half the height: width 300 and height 800 give
        // sqrt(300² + 400²) = 500.
        double mapRadius = Math.sqrt(temp);
        int screenWidth = ((LXApplication) getApplicationContext()).getWidth();
        int itemWidth = ScreenUtils.dp2px(this, 146) + 2;
        int itemHeight = ScreenUtils.dp2px(this, 30);
        int parentHeight = ScreenUtils.dp2px(this, 208);

        int outerRadiusPx = ScreenUtils.dp2px(this, 100) + 4;
        double outerRadius = outerRadiusPx / 1.0;

        // Hands the adapter the map radius plus the pixel sizes of a menu item and its parent.
        adapter.setMenuParams(mapRadius, outerRadius, itemHeight, itemWidth, parentHeight);

        // Both ids default to 0 when the extras are absent and go into the query unchanged.
        int countryId = intent.getIntExtra("countryId", 0);
        int provinceId = intent.getIntExtra("provinceId", 0);
        int uid = UserUtils.getUserId(this);
        //加载电站标记
        loadStations(countryId, provinceId, uid);
    }

    private void loadStations(int countryId, int provinceId, int uid) {
        // All three values are ints, so plain concatenation is enough: ids 1 and 5 with user 9
        // give ?countryId=1&provinceId=5&userId=9.
        String url = ApiUrls.provinceStationUrl + "?countryId" +
                "=" + countryId + "&provinceId=" + provinceId + "&userId=" + uid;
        // The request is asynchronous, so onCreate returns before any of these callbacks run.
        new net.tsz.afinal.FinalHttp().get(url, new net.tsz.afinal.http.AjaxCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    // Only status 0 is handled; any other status leaves the list empty and shows
                    // no message.
                    if (status == 0) {
                        // stationData is read as a string and then parsed again into an array.
                        String stationData = jsonObject.getString("stationData");
                        JSONArray stations = new JSONArray(stationData);
                        List<Map<String, Object>> stationList = new ArrayList<>();
                        // Every key is required: one missing key throws, the catch shows the
                        // failure toast, and no station at all is shown.
                        for (int i = 0; i < stations.length(); i++) {
                            JSONObject obj = stations.getJSONObject(i);
                            String countryName = obj.getString("countryName");
                            String simplifiedName = obj.getString("simplifiedName");
                            String englishName = obj.getString("englishName");
                            String picUrl = obj.getString("picUrl");
                            int isVip = obj.getInt("isVip");
                            int id = obj.getInt("id");
                            int isVisiable = obj.getInt("isVisiable");
                            //区域范围内坐标
                            int positionX = obj.getInt("positionX");
                            int positionY = obj.getInt("positionY");
                            // These keys are the ones onStationClicked and addStationPieces read
                            // back, and numbers are stored as boxed Integer values, which their
                            // (int) casts rely on.
                            Map<String, Object> map = new HashMap<>();
                            map.put("id", id);
                            map.put("countryName", countryName);
                            map.put("picUrl", picUrl);
                            map.put("isVip", isVip);
                            map.put("isVisiable", isVisiable);
                            map.put("positionX", positionX);
                            map.put("positionY", positionY);
                            map.put("simplifiedName", simplifiedName);
                            map.put("englishName", englishName);
                            stationList.add(map);
                        }
                        // The adapter is filled before the markers are added, so a marker's id can
                        // already be looked up when it arrives.
                        adapter.setItems(stationList);
                        adapter.notifyDataSetChanged();
                        //通知数据集更新
                        //当项目总数大于5时，显示向上指向箭头
                        if (stationList.size() > 5) {
                            View view = findViewById(R.id.arrow_direction_up);
                            view.setVisibility(View.VISIBLE);
                        }
                        addStationPieces(stationList);
                    }
                } catch (Exception e) {
                    // Reached on JSON errors and on anything thrown while building the list or the
                    // markers.
                    ToastUtils.showDataFailToast(ProvinceActivity.this);
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                // Network or HTTP failure shows the same toast as a parse error.
                ToastUtils.showDataFailToast(ProvinceActivity.this);
            }
        });
    }

    /**
     * Places the map image itself as a piece with a null handler; loadMap calls it with id 0 at
     * (0,0), so its translation is just the offset along one axis.
     */
    private void addStationPiece(int id, String resName, int x, int y, boolean isVerticalLayout, float offset) {
        Matrix matrix = new Matrix();
        // The matrix scales first and then translates, so the translation is in view pixels, not
        // image pixels.
        matrix.setScale(scale, scale);
        ViewState viewState = new ViewState(id, resName, x, y);
        viewState.setTouchable(true);
        viewState.setScale(scale);

        float tempX = scale * x;
        float tempY = scale * x;
        // A vertical layout shifts along Y by offset; otherwise it shifts along X.
        if (isVerticalLayout) {
            tempY += offset;
            viewState.setTranslateX(tempX);
            viewState.setTranslateY(tempY);
        } else {
            tempX += offset;
            viewState.setTranslateX(tempX);
            viewState.setTranslateY(tempY);
        }
        viewState.setTouchable(false);
        matrix.postTranslate(tempX, tempY);
        PieceOfMapView pieceOfMapView = new PieceOfMapView(this, viewState, true,
                matrix, null);
        mapLayout.addView(pieceOfMapView);
    }

    /**
     * 加载地图
     */
    private void loadMap(String mapName) {
        //地图可见区域
        int measureHeight = computeMapHeight();
        int screenWidth = ((LXApplication) getApplicationContext()).getWidth();
        // The map gets two fifths of the screen width: a 1080-pixel screen gives 432.
        int measureWidth = 2 * screenWidth / 5;
        // With a null or empty name nothing is placed on the map.
        if (mapName != null && !mapName.equals("")) {
            String name = mapName;
            Intent intent = getIntent();
            int countryId = intent.getIntExtra("countryId", 0);
            // Country 1 uses a variant image whose resource name gains a trailing 1, so a name
            // such as abc becomes abc1.
            if (countryId == 1) {
                name += "1";
            }
            //获取资源id
            int id = getResources().getIdentifier(name, "mipmap", getPackageName());
            // getIdentifier returns 0 for an unknown name; any failure while fitting or placing is
            // rethrown as IllegalArgumentException, which ends onCreate.
            try {
                //获取表示缩放，偏移量的数组
                float[] floats = ScreenUtils.computeMapFit(id, this,
                        measureHeight, measureWidth);
                // floats[0] == 0 marks a vertical layout, [1] is the offset and [2] the scale. If
                // mapName is null or empty, scale stays 0.
                isVerticalLayout = (floats[0] == 0);
                offset = floats[1];
                scale = floats[2];
                //生成地图片
                addStationPiece(0, name,
                        0, 0, isVerticalLayout, offset);
            } catch (Exception e) {
                throw new IllegalArgumentException("资源名称错误");
            }
        }
    }

    /**
     * 添加电站标记
     */
    private void addStationPieces(List<Map<String, Object>> stationList) {
        List<ViewState> stateList = new ArrayList<>();
        for (int i = 0; i < stationList.size(); i++) {
            Map<String, Object> stationInfo = stationList.get(i);
            // Unboxes the Integer values stored by loadStations.
            int positionX = (int) stationInfo.get("positionX");
            int positionY = (int) stationInfo.get("positionY");
            int stationId = (int) stationInfo.get("id");
            Matrix matrix = new Matrix();
            double x = positionX / 1.0;
            double y = positionY / 1.0;
            // Positions are in map-image pixels. Scale 0.5, position (200,100) and offset 40 give
            // (100,90) in a vertical layout, or (140,50) otherwise.
            matrix.setScale(scale, scale);
            // Every marker uses the same image resource and keeps its unscaled position, with the
            // station id as the piece's id.
            ViewState state = new ViewState(stationId, "point_start",
                    (int) x, (int) y);
            state.setTouchable(true);
            state.setScale(scale);
            float tempX = (float) (scale * x);
            float tempY = (float) (scale * y);
            if (isVerticalLayout) {
                tempY += offset;
                state.setTranslateX(tempX);
                state.setTranslateY(tempY);
            } else {
                tempX += offset;
                state.setTranslateX(tempX);
                state.setTranslateY(tempY);
            }
            matrix.postTranslate(tempX, tempY);
            // The same matrix is stored in the state and handed to the view.
            state.setMatrix(matrix);
            state.setSelected(false);
            stateList.add(state);
            PieceOfMapView pieceView = new PieceOfMapView(this, state, true,
                    matrix, handler);
            mapLayout.addView(pieceView);
        }
    }

    /**
     * Looks the id up in the adapter, and an unknown id does nothing. isVisiable 0 only shows the
     * VIP toast; any other value opens the detail screen with the station's fields as extras,
     * where picUrl travels under the key imgUrl.
     */
    private void onStationClicked(int id) {
        Map<String, Object> map = adapter.findItemById(id);
        if (map != null) {
            int isVip = (int) map.get("isVip");
            int isVisiable = (int) map.get("isVisiable");
            if (isVisiable == 0) {
                Toast.makeText(this, getString(R.string.toast_vip), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, PowerStationDetailActivity.class);
                String simplifiedName = map.get("simplifiedName").toString();
                String englishName = map.get("englishName").toString();
                String imgUrl = map.get("picUrl").toString();
                intent.putExtra("isVip", isVip);
                intent.putExtra("isVisiable", isVisiable);
                intent.putExtra("id", id);
                intent.putExtra("englishName", englishName);
                intent.putExtra("simplifiedName", simplifiedName);
                intent.putExtra("imgUrl", imgUrl);
                startActivity(intent);
            }
        }
    }

    /**
     * Wires the back buttons, the title and the animated totals from the intent, then creates the
     * adapter with an empty list that loadStations fills later.
     */
    private void initViews() {
        findViewById(R.id.btn_back_province).setOnClickListener(this);
        findViewById(R.id.hd_back_btn).setOnClickListener(this);
        mapLayout = findViewById(R.id.province_map_area);
        Intent intent = getIntent();
        String title = intent.getStringExtra("name");
        if (title != null) {
            TextView tvTitle = findViewById(R.id.province_title);
            tvTitle.setText(title);
        }
        // Each total defaults to 0 when its extra is missing.
        double carbon = intent.getDoubleExtra("co2", 0);
        double tree = intent.getDoubleExtra("tree", 0);
        double coal = intent.getDoubleExtra("coal", 0);
        RiseNumberTextView provinceCarbon = findViewById(R.id.province_co2_num);
        RiseNumberTextView provinceTree = findViewById(R.id.province_trees_num);
        RiseNumberTextView provinceCoal = findViewById(R.id.province_coal_num);

        provinceCarbon.setTargetNumber(carbon);
        provinceCarbon.startRise();
        provinceTree.setTargetNumber(tree);
        provinceTree.startRise();
        provinceCoal.setTargetNumber(coal);
        provinceCoal.startRise();
        listView = findViewById(R.id.province_list_view);
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        int screenWidth = ((LXApplication) getApplicationContext()).getWidth();
        // Each list cell gets half the screen width and 170dp of height.
        int width = screenWidth / 2;
        int height = ScreenUtils.dp2px(this, 170);
        adapter = new StationGridAdapter(list, this,
                width, height);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleIndex, int visibleNum,
                                 int totalItemCount) {

                // Invalidates every visible row on each scroll callback so they redraw while
                // scrolling.
                for (int i = 0; i < listView.getChildCount(); i++) {
                    View child = listView.getChildAt(i);
                    child.invalidate();
                }
                // Arrows only change with more than 5 items, the same threshold at which
                // loadStations shows the up arrow.
                if (totalItemCount > 5) {
                    // True when the last item is visible: total 8, first 3 and 5 visible give 5 ==
                    // 8 - 3, so up is hidden and down shown; with every item visible from index 0
                    // this branch wins over the next.
                    if (visibleNum == (totalItemCount - firstVisibleIndex)) {
                        findViewById(R.id.arrow_direction_up).setVisibility(View.INVISIBLE);
                        findViewById(R.id.arrow_direction_down).setVisibility(View.VISIBLE);
                    } else if (firstVisibleIndex == 0) {
                        findViewById(R.id.arrow_direction_up).setVisibility(View.VISIBLE);
                        findViewById(R.id.arrow_direction_down).setVisibility(View.INVISIBLE);
                    } else {
                        findViewById(R.id.arrow_direction_up).setVisibility(View.VISIBLE);
                        findViewById(R.id.arrow_direction_down).setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Measures the title bar with unspecified specs because onCreate runs before layout, when its
     * height would still be 0, then returns screen height minus title minus 60dp: 1920, 150 and
     * 180 give 1590.
     */
    private int computeMapHeight() {
        LinearLayout titleBar = findViewById(R.id.province_title_bar);
        titleBar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int titleHeight = titleBar.getMeasuredHeight();
        int height = ((LXApplication) getApplicationContext()).getHeight() - titleHeight - ScreenUtils.dp2px(this, 60);
        return height;
    }

    @Override
    public void onClick(View v) {
        // Both back buttons just close the screen; other ids are ignored.
        switch (v.getId()) {
            case R.id.btn_back_province:
                finish();
                break;
            case R.id.hd_back_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
