/*
 * Supplies rows of StationBean entries to a list view. Each row shows the station picture, loaded
 * through Universal Image Loader, and a name chosen by the current language. Rows are recycled
 * through a holder kept in the view's tag. setItems only swaps the list reference and does not
 * refresh the view. Apart from getItems, the methods assume the list is non-null.
 */
package com.zalroto.mine.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalroto.R;
import com.zalroto.power.bean.StationBean;
import com.zalroto.tools.LanguageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class CollectStationAdapter extends BaseAdapter {

    private List<StationBean> items;
    private Context context;
    private DisplayImageOptions options;

    public CollectStationAdapter(List<StationBean> items, Context context) {
        this.items = items;
        this.context = context;
        // One placeholder covers loading, empty URLs and failed loads. Images are cached in memory
        // and on disk. ALPHA_8 and IN_SAMPLE_INT cut bitmap memory: they use a one-byte pixel
        // format and downsample by an integer factor.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.download_ing)
                .showImageForEmptyUri(R.drawable.download_ing)
                .showImageOnFail(R.drawable.download_ing)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ALPHA_8)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    public StationBean getItemAt(int i){
        return items.get(i);
    }

    /**
     * A null list is replaced with an empty one and stored, so later calls such as getCount see
     * that list instead of null.
     */
    public List<StationBean> getItems(){
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public void setItems(List<StationBean> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated only when no recycled view is passed in; otherwise the holder
        // saved in its tag gives back the two child views without another lookup.
        CollectStationHolder holder = null;
        if (view == null) {
            holder = new CollectStationHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_collect_station, null);
            holder.image = view.findViewById(R.id.item_collect_station_img);
            holder.label = view.findViewById(R.id.item_collect_station_tv);
            view.setTag(holder);
        } else {
            holder = (CollectStationHolder) view.getTag();
        }

        StationBean station = items.get(i);
        String url = station.getPicture();
        // The language is checked on every bind, so after a language change the next redraw shows
        // the other name without rebuilding the adapter.
        String text = LanguageUtils.isChinese(context)?station.getStationName():station.getEnglishName();
        ImageLoader.getInstance().displayImage(url, holder.image, options);
        holder.label.setText(text);
        return view;
    }

    class CollectStationHolder {
        ImageView image;
        TextView label;
    }

}
