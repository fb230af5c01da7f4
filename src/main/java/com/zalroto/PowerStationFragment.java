/*
 * Shows a zoomable world map with country tiles, power-station star markers, a slide-out country
 * list and animated emission-reduction totals. onCreateView builds the view once, places the base
 * tiles through initMap, then starts loadStationData. The HTTP response fills the list adapter,
 * the totals and the star markers, then opens the list by simulating a click. PieceLoader builds
 * tiles and stars on background threads and hands each view to messageHandler, which adds it to
 * mapLayout on the handler's thread. mapScale, mapOffset and isVerticalLayout are set in initMap
 * and position both tiles and stars. mapReady blocks pinch and drag until the response has been
 * handled.
 */
package com.zalroto;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zalroto.base.BaseFragment;
import com.zalroto.base.LXApplication;
import com.zalroto.config.ApiUrls;
import com.zalroto.power.CountryPowerStationActivity;
import com.zalroto.power.ScaleListener;
import com.zalroto.power.adapter.RegionListAdapter;
import com.zalroto.power.bean.ViewState;
import com.zalroto.tools.FadeAnimations;
import com.zalroto.tools.LanguageUtils;
import com.zalroto.tools.ScreenUtils;
import com.zalroto.tools.ToastUtils;
import com.zalroto.widget.ChangeFontTextView;
import com.zalroto.widget.MapCanvasLayout;
import com.zalroto.widget.PieceOfMapView;
import com.zalroto.widget.RiseNumberTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电站地图 fragment
 */
public class PowerStationFragment extends BaseFragment implements View.OnClickListener,ScaleListener{

    /**
     * Inflated once and reused across onCreateView calls; every lookup in this class except
     * showTotals searches it.
     */
    private View rootView;
    private ListView countryListView;
    private RegionListAdapter countryAdapter;
    private MapCanvasLayout mapLayout;
    /**
     * Set in initMap from computeMapFit. True means the fit offset is added to each piece's Y;
     * false means it is added to X.
     */
    private boolean isVerticalLayout;
    /**
     * Added to a piece's position after mapScale is applied, on the axis that isVerticalLayout
     * picks.
     */
    private float mapOffset;
    /**
     * Factor applied to every tile and star position and to their drawing matrices.
     */
    private float mapScale;
    /**
     * False until the station request succeeds, fails or throws. Until then onScale and
     * onTranslate ignore gestures.
     */
    private boolean mapReady;

    /**
     * 启动国家列表的展开动画
     */
    private void startListAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.list_anim);
        LayoutAnimationController lac = new LayoutAnimationController(animation);
        // The delay is a fraction of the row animation's duration, so each row starts 20% of that
        // duration after the one before it.
        lac.setDelay((float) 0.2);
        lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
        countryListView.setLayoutAnimation(lac);
    }

    /**
     * 计算地图范围高度
     */
    private int computeMapHeight() {
        ChangeFontTextView titleTv=rootView.findViewById(R.id.frg_mine_title);
        // The title is measured explicitly because this runs from onCreateView, before any layout
        // pass, when its laid-out height would still be zero.
        titleTv.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Usable map height is the app's screen height, minus the title height, minus the
        // nav bar's height.
        return  ((LXApplication) getActivity().getApplicationContext()).getHeight() - titleTv.getMeasuredHeight()-((LXApplication) getActivity().getApplicationContext()).getNavBarHeight();
    }

    /**
     * 加载电站信息
     */
    private void loadStationData() {
        FinalHttp finalHttp=new FinalHttp();
        // The callback arrives after onCreateView has returned. The list, the totals and the stars
        // all depend on it.
        finalHttp.get(ApiUrls.stationListUrl, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try{
                    JSONObject result=new JSONObject(t);
                    //======================国家列表===========================
                    int status=result.getInt("status");
                    // getInt throws when status is missing, and that leads to the catch below. A
                    // nonzero status leaves the list and totals unchanged, but the position block
                    // still runs.
                    if(status==0){
                        String stationData=result.getString("stationData");
                        JSONArray jsonArray=new JSONArray(stationData);
                        // These sums across all countries feed the three header counters.
                        double allCo2=0,allTree=0,allCoal=0;
                        List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
                        for(int i=0;i<jsonArray.length();i++){
                            Map<String,Object> map=new HashMap<String, Object>();
                            JSONObject json=jsonArray.getJSONObject(i);
                            int countryId=json.getInt("countryId");
                            double co2=json.getDouble("reductionCO2");
                            double coal=json.getDouble("reductionCoal");
                            double tree=json.getDouble("reductionTree");
                            String countryName=json.getString("countryName");
                            map.put("countryId", countryId);
                            map.put("reductionCO2", co2);
                            map.put("reductionTree", tree);
                            map.put("reductionCoal", coal);
                            map.put("countryName", countryName);
                            // The English name depends only on the id: 1 gives China and any other
                            // id gives Britain.
                            if(countryId==1){//中国
                                map.put("countryEnglishName","China");
                            }else{
                                map.put("countryEnglishName","Britain");
                            }
                            list.add(map);

                            allCo2+=co2;
                            allTree+=tree;
                            allCoal+=coal;
                        }
                        // Items are replaced and the list refreshed first, so that
                        // adjustListLayout measures the new rows through the adapter.
                        countryAdapter.setItems(list);
                        countryAdapter.notifyDataSetChanged();
                        adjustListLayout();

                        showTotals(allCo2, allTree, allCoal);
                    }
                    //======================位置信息===========================
                    int positionStatus=result.getInt("positionStatus");
                    // Position data is checked independently of status. An empty positionData
                    // string skips star placement entirely.
                    if(positionStatus==0){
                        String positionData=result.getString("positionData");

                        if(!"".equals(positionData)){
                            JSONArray jsonArray=new JSONArray(positionData);

                            List<Map<String,Object>> listPosition=new ArrayList<Map<String,Object>>();
                            for(int i = 0; i < jsonArray.length(); i++){
                                JSONObject json=jsonArray.getJSONObject(i);
                                Map<String,Object> map=new HashMap<String, Object>();
                                int countryId=json.getInt("countryId");
                                String position=json.getString("positionData");
                                String countryName=json.getString("countryName");
                                String countryEnglishName=json.getString("countryEnglishName");
                                map.put("countryId", countryId);
                                map.put("positionData", position);
                                map.put("countryEnglishName", countryEnglishName);
                                map.put("countryName", countryName);
                                listPosition.add(map);
                            }
                            // Entries keep their response order, and addPiecesFromPositions uses
                            // that order as an index into its base arrays.
                            addPiecesFromPositions(listPosition);
                        }
                    }
                    //模拟点击，展开国家列表
                    rootView.findViewById(R.id.frg_btn_list).performClick();
                }catch (Exception e){
                    // A parse or lookup failure anywhere above ends up here, including one thrown
                    // from adjustListLayout or addPiecesFromPositions. The remaining steps, such
                    // as opening the list, are then skipped.
                    ToastUtils.showDataFailToast(getActivity());
                }finally {
                    // This is done in finally so gestures are enabled even after a malformed
                    // response.
                    mapReady=true;
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                // Gestures are also enabled when the network request fails; the map then holds
                // only the base tiles.
                mapReady=true;
                ToastUtils.showDataFailToast(getActivity());
            }
        });
    }
    public static PowerStationFragment newInstance() {
        return new PowerStationFragment();
    }


    /**
     * 显示各项减排总量
     */
    private void showTotals(double allCo2, double allTree, double allCoal) {
        // The counters are found through the activity's view hierarchy, so the fragment's view
        // must already be attached.
        RiseNumberTextView tvCo2=getActivity().findViewById(R.id.frg_co2_num);
        RiseNumberTextView tvCoal=getActivity().findViewById(R.id.frg_coal_num);
        RiseNumberTextView tvTree=getActivity().findViewById(R.id.frg_trees_num);
        // Each target is set before startRise, so every counter animates up to the summed total.
        tvCo2.setTargetNumber(allCo2);
        tvTree.setTargetNumber(allTree);
        tvCoal.setTargetNumber(allCoal);

        tvCo2.startRise();
        tvTree.startRise();
        tvCoal.startRise();
    }

    /**
     * 根据位置信息在地图上添加电站标记
     */
    private void addPiecesFromPositions(List<Map<String, Object>> positions) {
        //中国,英国
        int[] baseStartX={700,427};
        int[] baseStartY={205,73};
        Gson gson=new Gson();
        // The base arrays are indexed by the entry's position in the list, not by countryId, so at
        // most two entries are expected. A third would go past the arrays and be caught in
        // onSuccess.
        for(int i=0;i<positions.size();i++){
            //每个国家的电站位置信息
            Map<String, Object> map = positions.get(i);
            String data=map.get("positionData")!=null?map.get("positionData").toString():"";
            // Gson turns a raw List into maps whose JSON numbers become Double, and the casts
            // below rely on that. Each map must carry positionX and positionY.
            List<Map> beans= gson.fromJson(data, List.class);
            int startX=baseStartX[i],startY = baseStartY[i];

            // The second entry divides its raw coordinates by one factor and the first entry by
            // another before adding them to the base start.
            double scale=i==1?2.8392857142857144:2.38;
            int countryId=(Integer) map.get("countryId");
            List<ViewState> pieces=new ArrayList<ViewState>();

            for(int j = 0; j <beans.size(); j++){
                Map<String, Object> item = beans.get(j);
                double positionX=(Double) item.get("positionX")-7;//参考点是中心点，而实现用的是坐标值（左上角）
                double positionY=(Double) item.get("positionY")-7;
                // Entries with countryId 1 are shifted a further 30 units left and up.
                if(countryId==1){
                    positionX=positionX-30;
                    positionY=positionY-30;
                }
                // Example: positionX 107 on the first entry with countryId 1 gives 107-7-30 = 70,
                // then x = 700 + 70/2.38 ≈ 729.4. ViewState keeps (int)x = 729, while the
                // translation below uses the unrounded value.
                double x=startX+positionX/scale;
                double y=startY+positionY/scale;
                Matrix matrix = new Matrix();
                matrix.setScale(mapScale, mapScale);
                ViewState piece = new ViewState(i, "icon_star1", (int)x, (int)y);
                // Stars are marked non-touchable; in initMap only the country tiles are touchable.
                piece.setTouchable(false);
                piece.setScale(mapScale);
                // Example: with mapScale 0.5, x ≈ 729.4 becomes scaledX ≈ 364.7 before any offset
                // is added.
                float scaledX = (float) (x * mapScale);
                float scaledY = (float) (y * mapScale);
                // Matches initMap: the computeMapFit offset goes on Y when isVerticalLayout and on X otherwise,
                // so stars line up with the base map.
                if (isVerticalLayout) {
                    scaledY += mapOffset;
                    piece.setTranslateX( scaledX);
                    piece.setTranslateY(scaledY);
                } else {
                    scaledX += mapOffset;
                    piece.setTranslateX(scaledX);
                    piece.setTranslateY(scaledY);
                }
                int randomDelay=(int) (Math.random()*500);
                // setScale followed by postTranslate scales the image about the origin first and
                // then moves it, so the translation itself is not scaled.
                matrix.postTranslate(scaledX, scaledY);
                piece.setMatrix(matrix);
                // PieceLoader gives animated pieces arg1 = 1, and that makes messageHandler start
                // their fade loop.
                piece.setAnimated(true);
                pieces.add(piece);
            }

            // Each country gets its own loader thread, so stars from different countries can reach
            // the handler in any relative order.
            new Thread(new PieceLoader(pieces)).start();
        }
    }

    /**
     * 初始化地图切片
     */
    private void initMap(View view) {
        MapCanvasLayout mapCanvasLayout=view.findViewById(R.id.inner_frg_power_station);
        // Pinch and drag on the layout are reported back to onScale and onTranslate.
        mapCanvasLayout.setMapActionCallBack(this);

        // Index 0 is the world base map. Indices 1 and 2 sit on top of it at the matching
        // leftPosition and topPosition entries.
        String[] images = { "map_world", "map_china", "map_uk" };
        //地图高度
        int mapHeight=computeMapHeight();
        //地图宽度
        int mapWidth=((LXApplication) getActivity().getApplicationContext()).getWidth();

        // The three returned values are read below as a layout flag, an offset and a scale.
        float[] mapFit=ScreenUtils.computeMapFit(R.mipmap.map_world,getActivity(),mapHeight,mapWidth);
        // A first value of 0 from computeMapFit means the offset applies along Y instead of X.
        isVerticalLayout = mapFit[0] == 0;
        mapOffset = mapFit[1];
        mapScale = mapFit[2];
        // These positions are given before mapScale is applied, in the same units as the star base
        // starts.
        int[] leftPosition=new int[]{0,670,427};
        int[] topPosition=new int[]{0,170,73};
        int leftOffset=((LXApplication) getActivity().getApplicationContext()).getWidth()/2;
        //按顺序加载地图块
        List<ViewState> pieces=new ArrayList<ViewState>();
        for (int i = 0; i < images.length; i++) {
            String image = images[i];
            Matrix matrix = new Matrix();
            matrix.setScale(mapScale, mapScale);
            ViewState piece = new ViewState(i, image, leftPosition[i], topPosition[i]);
            piece.setScale(mapScale);
            // Example: leftPosition 670 with mapScale 0.5 gives scaledX 335. In a horizontal fit
            // with mapOffset 40 it becomes 375.
            float scaledX = (float) (leftPosition[i] * mapScale);
            float scaledY = (float) (topPosition[i] * mapScale);
            if (isVerticalLayout) {
                scaledY += mapOffset;
                piece.setTranslateX(scaledX);
                piece.setTranslateY(scaledY);
            } else {
                scaledX += mapOffset;
                piece.setTranslateX(scaledX);
                piece.setTranslateY(scaledY);
            }
            // The world tile does not take touch; only the country tiles can.
            if(i==0){
                piece.setTouchable(false);
            }else{
                piece.setTouchable(true);
            }

            matrix.postTranslate(scaledX, scaledY);
            piece.setMatrix(matrix);
            pieces.add(piece);
        }
        // One thread sends the tiles in list order, so the handler appends them to mapLayout in
        // that same order.
        PieceLoader loader=new PieceLoader(pieces);
        new Thread(loader).start();
}

    /**
     * 加载地图多个切片
     *
     */
    private class PieceLoader implements Runnable {
        /**
         * Built by initMap or addPiecesFromPositions, and only read in run.
         */
        private List<ViewState> pieces;

        public PieceLoader(List<ViewState> pieces) {
            this.pieces = pieces;
        }

        @Override
        public void run() {
            // This runs off the main thread, so each view is sent to messageHandler rather than
            // added here, because views must be added on the handler's thread.
            for (int i = 0; i < pieces.size(); i++) {
                ViewState bean = pieces.get(i);
                // The handler is also passed to each view. A message with a positive what is
                // treated as a country id and opens that country's detail.
                PieceOfMapView view = new PieceOfMapView(getActivity(), bean, true, bean.getMatrix(),PowerStationFragment.this.messageHandler);
                Message message= messageHandler.obtainMessage();
                if(bean.isAnimated()){
                    message.arg1=1;
                }
                // what 0 means "add this view"; arg1 1 marks a star that needs the fade loop.
                message.what=0;
                message.obj=view;
                messageHandler.sendMessage(message);
            }
        }
    }

    /**
     * 显示国家详情
     * @param countryId 国家id
     */
    private void openCountryDetail(int countryId) {
        // An unknown id returns null, and then nothing is launched.
        Map<String, Object> map=countryAdapter.findItemById(countryId);
        if(map!=null){
            Intent intent = new Intent(getActivity(), CountryPowerStationActivity.class);
            // 启动国家电站详情界面的参数传递,这里传递目标国家id
            intent.putExtra("id", countryId);
            boolean zh = LanguageUtils.isChinese(getActivity());
            // Any id other than 1 is labelled as the UK.
            if(countryId==1){ // 中国
                if (zh) {
                    intent.putExtra("name", "中国");
                } else {
                    intent.putExtra("name", "China");
                }
            }else{ //英国
                if(zh){
                    intent.putExtra("name", "英国");
                }else{
                    intent.putExtra("name", "England");
                }
            }
            // onSuccess stored these values as boxed doubles, so the casts hold for every item
            // built there.
            double co2=(Double) map.get("reductionCO2");
            double tree=(Double)map.get("reductionTree");
            double coal=(Double)map.get("reductionCoal");
            intent.putExtra("co2", co2);
            intent.putExtra("tree", tree);
            intent.putExtra("coal", coal);
            startActivity(intent);
        }
    }

    /**
     * 根据国家的多少,动态调整listView的高度
     */
    public void adjustListLayout() {
        //计算国家列表所占的高度
        LinearLayout bottomLayout = rootView.findViewById(R.id.frg_bottom_layout);
        int bottomTop = bottomLayout.getTop();
        // The room for the list is the gap between the list button's bottom and the bottom
        // layout's top. Both are layout positions, so they are only meaningful after a layout
        // pass.
        int height = bottomLayout.getTop() - rootView.findViewById(R.id.frg_btn_list).getBottom();
        int totalHeight = 0;
        int w = 0;
        // Each row is built through the adapter and measured without constraints, to sum the
        // heights and find the widest row.
        for (int i = 0; i < countryAdapter.getCount(); i++) {
            View listItem = countryAdapter.getView(i, null, countryListView);
            listItem.measure(0, 0); //计算子项View 的宽高
            if (w < listItem.getMeasuredWidth()) {
                w = listItem.getMeasuredWidth();
            }
            totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度
        }
        // Example: three 40-pixel rows with a 2-pixel divider give 120 + 2*2 = 124. With no rows
        // the sum is minus one divider, which fails the check below.
        totalHeight = totalHeight + countryListView.getDividerHeight() * (countryListView.getCount() - 1);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) countryListView.getLayoutParams();
        // The list shrinks to its content only when the content fits the gap; otherwise it fills
        // the whole gap and scrolls.
        if (totalHeight > 0 && height > totalHeight) {
            params.height = totalHeight;
        } else {
            params.height = height;
        }

        // The width is the widest row, capped at half the app's reported width.
        int maxWidth = ((LXApplication) getActivity().getApplicationContext()).getWidth()/2;
        if ( w> maxWidth) {
            w = maxWidth;
        }
        params.width = w;
        countryListView.setLayoutParams(params);//添加给布局列表
        //调整关闭按钮的布局宽度
        LinearLayout closeLayout = rootView.findViewById(R.id.frg_close_list);
        // The close bar is given the list's width.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(params.width, LinearLayout.LayoutParams.WRAP_CONTENT);
        closeLayout.setLayoutParams(params1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views and data are created once per fragment instance, and later calls reuse rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_power_station,
                    container, false);
            countryListView = rootView.findViewById(R.id.frg_country_list);

            //加载地图
            mapLayout = rootView.findViewById(R.id.inner_frg_power_station);

            //加载国家列表
            countryAdapter = new RegionListAdapter(new ArrayList<Map<String,Object>>(), getActivity());
            countryListView.setAdapter(countryAdapter);
            countryAdapter.notifyDataSetChanged();
            countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Map<String, Object> map = countryAdapter.getItemMap(position);
                    // onSuccess stored countryId as a boxed int, so this cast holds for every row.
                    int countryId = (Integer) map.get("countryId");
                    // 国家电站
                    openCountryDetail(countryId);
                }
            });
            rootView.findViewById(R.id.frg_close_list).setOnClickListener(this);
            // Both buttons are handled in onClick by view id.
            rootView.findViewById(R.id.frg_btn_list).setOnClickListener(this);
            //初始化地图
            initMap(rootView);
            //加载服务器数据（国家列表，电站位置等）
            loadStationData();
        } else {
            // A view can have only one parent, so the cached root is detached from its previous
            // container before it is returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(parent!=null){
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onScale(float scaleFactor) {
        // Every child of the map layout must be a PieceOfMapView, because tiles and stars are both
        // added there.
        if(mapReady) {
            MapCanvasLayout map = rootView.findViewById(R.id.inner_frg_power_station);
            for (int i = 0; i < map.getChildCount(); i++) {
                PieceOfMapView piece = (PieceOfMapView) map.getChildAt(i);
                piece.scale(scaleFactor);
            }
        }
    }

    @Override
    public void onTranslate(float deltaX, float deltaY) {
        // Every piece moves by the same delta, so tiles and stars stay lined up.
        if(mapReady){
            MapCanvasLayout map = rootView.findViewById(R.id.inner_frg_power_station);
            for (int i = 0; i < map.getChildCount(); i++) {
                PieceOfMapView piece = (PieceOfMapView) map.getChildAt(i);
                piece.translate(deltaX, deltaY);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 打开国家列表
            case R.id.frg_btn_list:
                // Opening hides the button and shows the list, the close bar and their container,
                // then animates the rows in.
                v.setVisibility(View.INVISIBLE);
                countryListView.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.frg_close_list).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.frg_power_list_layout).setVisibility(View.VISIBLE);
                //添加列表动画
                startListAnimation();
                break;
            // 关闭国家列表
            case R.id.frg_close_list:
                // Closing hides only the list and the close bar; frg_power_list_layout stays
                // visible.
                countryListView.setVisibility(View.GONE);
                v.setVisibility(View.GONE);
                rootView.findViewById(R.id.frg_btn_list).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }


    @Override
    public void refreshLanguage() {
        // This needs rootView, so it only works after onCreateView has run.
        super.refreshLanguage();

        ((ChangeFontTextView)rootView.findViewById(R.id.frg_btn_list)).setChangeFontTextViewLanguage(getActivity());
        ((ChangeFontTextView)rootView.findViewById(R.id.frg_mine_title)).setChangeFontTextViewLanguage(getActivity());
        ((ChangeFontTextView)rootView.findViewById(R.id.frg_co2_num_title)).setChangeFontTextViewLanguage(getActivity());
        ((ChangeFontTextView)rootView.findViewById(R.id.frg_coal)).setChangeFontTextViewLanguage(getActivity());
        ((ChangeFontTextView)rootView.findViewById(R.id.frg_trees)).setChangeFontTextViewLanguage(getActivity());
    }

    /**
     * Created without a Looper argument, so it handles messages on the thread that constructed the
     * fragment. PieceLoader threads and the map pieces send to it.
     */
    private android.os.Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what>0){
                //显示国家电站详情
                openCountryDetail(msg.what);
            }else if(msg.what==0){
                PieceOfMapView view=(PieceOfMapView) msg.obj;
                mapLayout.addView(view);
                if(msg.arg1==1){
                    // delayStep is 0, 1 or 2, so each star starts fading after 0, 500 or 1000 ms.
                    int delayStep = (int) (Math.random() * 3);
                    FadeAnimations.startFadeLoop(view, delayStep * 500);
                }
            }
        }
    };

}
