/*
 * Feeds crowdfunding entries into fixed-size cells; each entry is a map holding two titles and an
 * image URL. The list may be null, in which case getCount reports 0 and getView is never asked for
 * a row. getView reuses recycled cells through a ViewHolder stored as the view's tag. It picks the
 * Chinese or English title by LanguageUtils.isChinese and hands the image to the shared
 * ImageLoader, using options built once in the constructor.
 */
package com.zalroto.crowdFunding;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalroto.R;
import com.zalroto.tools.LanguageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;

/**
 * 众筹首页列表adapter
 */

public class CrowdFundingAdapter extends BaseAdapter {
    static final String TAG = CrowdFundingAdapter.class.getSimpleName();
    private List<Map<String, Object>> items;
    private Context context;
    private int itemWidth;
    private int itemHeight;
    /**
     * Built once and shared by every row: disk caching only, with the download_ing drawable shown
     * when the URL is empty or the load fails.
     */
    private DisplayImageOptions displayOptions;


    public CrowdFundingAdapter(Context context,
                         List<Map<String,Object>> items, int columnWidth, int columnHeight)
    {
        this.context = context;
        this.items = items;

        // Every cell gets exactly this width and height in pixels, applied in getView.
        this.itemHeight = columnHeight;
        this.itemWidth = columnWidth;

        //图片下载配置
        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.download_ing)
                .showImageOnFail(R.drawable.download_ing).cacheInMemory(false)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.ALPHA_8).build();

    }

    public Map<String, Object> getItemData(int position){
        // Returns null when no list is set; an index outside the list still throws from List.get.
        return items!=null ? items.get(position) : null;
    }

    public void setItems(List<Map<String, Object>> items){
        // Only swaps the reference; the caller must call notifyDataSetChanged for the list view to
        // redraw.
        this.items = items;
    }


    @Override
    public int getCount() {
        return items!=null ?items.size(): 0;
    }

    @Override
    public Object getItem(int i) {
        return getItemData(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not follow an entry when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder = new ViewHolder();
            // Inflating with a null parent drops the layout's own root parameters, which is why
            // the fixed cell size is set explicitly on the next line.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cf_list,null);

            convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));

            //图片
            holder.image = convertView.findViewById(R.id.item_cf_img);
            //标题
            holder.title = convertView.findViewById(R.id.item_cf_tv);
            convertView.setTag(holder);

        }else {
            // A recycled cell already carries the holder set when it was first inflated.
            holder= (ViewHolder) convertView.getTag();
        }

        //for locale
        String titleText = "";
        Map<String,Object> dataItem = items.get(position);
        // A missing title key shows an empty string rather than the text "null".
        if (LanguageUtils.isChinese(context)){
            titleText = dataItem.get("simplifiedTitle") != null ? dataItem.get("simplifiedTitle").toString() : "";
            holder.title.setText(titleText);
        } else {
            titleText = dataItem.get("englishTitle") != null ? dataItem.get("englishTitle").toString() : "";
            holder.title.setText(titleText);
        }

        //图片
        String iconUrl = dataItem.get("img") != null ? dataItem.get("img").toString() : "";
        // A missing img key gives an empty URL, which the options above map to the download_ing
        // placeholder.
        ImageLoader.getInstance().displayImage(iconUrl, holder.image, displayOptions);

        return convertView;
    }
    /**
     * Caches the two child views so findViewById runs only once per inflated cell.
     */
    public class ViewHolder{
        ImageView image;
        TextView title;
    }

}
