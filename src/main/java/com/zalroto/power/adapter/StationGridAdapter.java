/*
 * Backs a grid of power stations in which each cell is a circular menu item showing the station's
 * picture, its name and a VIP badge. Each item is a map that must hold "id", "isVip",
 * "isVisiable", "simplifiedName", "englishName" and "picUrl". setMenuParams supplies the geometry
 * that each new cell is configured with, so it has to run before the grid first asks for views.
 * Tapping a cell either shows a VIP toast or opens the station detail screen, passing the item's
 * fields as intent extras. Pictures are loaded through Universal Image Loader with shared display
 * options.
 */
package com.zalroto.power.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalroto.R;
import com.zalroto.power.PowerStationDetailActivity;
import com.zalroto.tools.LanguageUtils;
import com.zalroto.widget.ChangeFontTextView;
import com.zalroto.widget.CircleViewMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;

/**
 * 电站图片 gridview 的 adapter
 */
public class StationGridAdapter extends BaseAdapter {

    /**
     * Geometry set by setMenuParams and handed to each CircleViewMenu when it is first inflated.
     */
    private int itemWidth,parentHeight,itemHeight;
    private double mapRadius,outerRadius;
    private List<Map<String, Object>> items;
    private Context context;

    private int cellWidth;
    private int cellHeight;

    /**
     * Built once in the constructor and reused for every cell, so all cells share one set of cache
     * and decode settings.
     */
    private DisplayImageOptions imageOptions;

    public StationGridAdapter(List<Map<String, Object>> items, Context context, int cellWidth, int cellHeight) {
        this.items = items;
        this.context = context;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;

        //设置图片展示的属性
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ALPHA_8) // 设置图片的解码类型
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    /**
     * Returns the first item whose "id" equals the given id, or null when items is null or no item
     * matches.
     */
    public Map<String,Object> findItemById(int id)
    {
        if(items != null)
        {
            for(int i = 0; i<items.size();i++)
            {
                Map<String,Object> item = items.get(i);
                int sid = ((Integer)item.get("id")).intValue();
                if(id == sid)
                {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Values are read only when a cell is created, so changing them later does not reshape views
     * the grid has already made and recycles.
     */
    public void setMenuParams(double mapRadius,double outerRadius,int itemHeight,int itemWidth,int parentHeight){
        this.mapRadius = mapRadius;
        this.outerRadius = outerRadius;
        this.itemHeight = itemHeight;
        this.itemWidth = itemWidth;
        this.parentHeight = parentHeight;
    }

    public void setItems(List<Map<String,Object>> items){
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * getItem and getItemId both return the position itself, not the station map or its id; use
     * findItemById to look up a station by its id.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        ChangeFontTextView nameView;
        ImageView imageView;
        ImageView vipIcon;
    }

    /**
     * Holds the map of the item that is bound when the listener is created, so each tap acts on
     * the station the cell currently shows.
     */
    private class StationClickListener implements View.OnClickListener{
        private Map<String,Object> item;
        public StationClickListener(Map<String,Object> item){
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            int isVip = ((Integer)item.get("isVip")).intValue();
            int id = ((Integer)item.get("id")).intValue();
            int isVisiable = ((Integer)item.get("isVisiable")).intValue();

            // An "isVisiable" of 0 blocks the detail screen and shows a toast; any other value
            // opens it.
            if(isVisiable == 0){
                String text = context.getString(R.string.toast_vip);
                Toast.makeText(context,text,Toast.LENGTH_SHORT).show();
            }else{
                // The detail screen gets its identity, names, picture URL and both flags from the
                // extras, so keys added here must match the keys it reads.
                Intent i = new Intent(context, PowerStationDetailActivity.class);
                String simplifiedName = item.get("simplifiedName").toString();
                String englishName = item.get("englishName").toString();
                String imgUrl = item.get("picUrl").toString();

                i.putExtra("isVip", isVip);
                i.putExtra("isVisiable", isVisiable);
                i.putExtra("id", id);
                i.putExtra("englishName", englishName);
                i.putExtra("simplifiedName", simplifiedName);
                i.putExtra("imgUrl", imgUrl);

                context.startActivity(i);
            }
        }
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // A new cell is configured with the current geometry and context; recycled cells keep the
        // geometry they were given when created.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            CircleViewMenu circleView = (CircleViewMenu) LayoutInflater.from(context).inflate(R.layout.item_circle_menu_station, null);
            circleView.configure(outerRadius, itemWidth, itemHeight, parentHeight);
            circleView.setCtx(context);

            viewHolder.imageView = circleView.findViewById(R.id.item_circle_menu_station_img);
            viewHolder.nameView = circleView.findViewById(R.id.item_circle_menu_station_name);
            viewHolder.vipIcon = circleView.findViewById(R.id.item_circle_menu_station_img_vip);
            circleView.setTag(viewHolder);
            convertView = circleView;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // With an empty list the cell is returned without binding data.
        if (items.size() > 0) {
            Map<String, Object> item = items.get(position);
            // The listener is replaced on every bind, so a recycled cell never opens the station
            // it showed before.
            convertView.setOnClickListener(new StationClickListener(item));
            // Chinese names are shown only when the saved language is "ch"; every other setting
            // shows the English name.
            if(LanguageUtils.isChinese(context)){
                String name = item.get("simplifiedName").toString();
                viewHolder.nameView.setText(name);
            }else{
                String name = item.get("englishName").toString();
                viewHolder.nameView.setText(name);
            }

            String url = item.get("picUrl").toString();
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, viewHolder.imageView, imageOptions);

            // A value of 1 shows the VIP badge; any other hides it, also on a recycled cell.
            int isVip = ((Integer)item.get("isVip")).intValue();
            if(isVip == 1){
                viewHolder.vipIcon.setVisibility(View.VISIBLE);
            }else{
                viewHolder.vipIcon.setVisibility(View.GONE);
            }


        }

        return convertView;
    }

}
