/*
 * Binds a list of news maps to item_news rows. Each row shows a title and a short text in the
 * current language and a picture from the "imgUrl" entry. The accessors tolerate a null list:
 * getCount returns 0, getItemAt returns null and getItems returns a fresh empty list. Rows are
 * recycled through a ViewHolder kept in the view's tag. setItems only replaces the list reference.
 */
package com.zalroto.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalroto.R;
import com.zalroto.tools.LanguageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsListAdapter extends BaseAdapter {

    static final String TAG = NewsListAdapter.class.getSimpleName();
    private Context context;
    private List<Map<String, Object>> items;
    private DisplayImageOptions options;

    public NewsListAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;

        // Images are cached on disk but not in memory. The same placeholder covers empty URLs and
        // failed loads, and no loading image is set.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.download_ing)
                .showImageOnFail(R.drawable.download_ing)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.ALPHA_8)
                .build();
    }

    public List<Map<String, Object>> getItems() {
        if (items == null) {

            // The empty list is not stored, so items a caller adds to it never reach the adapter;
            // setItems is the way to supply data.
            return new ArrayList<>();
        }
        return items;
    }

    public Map<String, Object> getItemAt(int i) {
        if (items == null) {
            // Returns null only when there is no list; with a list, an index outside it throws
            // from List.get.
            return null;
        }
        return items.get(i);
    }

    public void setItems(List<Map<String, Object>> items) {
        this.items = items;
    }


    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view shows nothing and never calls getView.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_news, null);
            holder.title = view.findViewById(R.id.item_new_title);
            holder.content = view.findViewById(R.id.item_new_content);
            holder.icon = view.findViewById(R.id.item_news_icon);
            holder.image = view.findViewById(R.id.item_news_img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // getView is only called for positions below getCount, so the list is non-null here.
        Map<String, Object> map = items.get(i);
        // Chinese reads "title" and "content", any other language reads "en_title" and
        // "en_content"; a missing or null entry shows as an empty string.
        if (LanguageUtils.isChinese(context)) { // 显示中文
            String title = map.get("title") == null ? "" : map.get("title").toString();
            String shortTxt = map.get("content") == null ? "" : map.get("content").toString();
            holder.title.setText(title);
            holder.content.setText(shortTxt);
        } else {// 显示英文
            String title = map.get("en_title") == null ? "" : map.get("en_title").toString();
            String shortTxt = map.get("en_content") == null ? "" : map.get("en_content").toString();
            holder.title.setText(title);
            holder.content.setText(shortTxt);
        }
        // A missing imgUrl is passed on as "", so the loader shows the empty-URI placeholder.
        String url = map.get("imgUrl") == null ? "" : map.get("imgUrl").toString();
        ImageLoader.getInstance().displayImage(url, holder.image, options);
        return view;
    }

    public class ViewHolder {
        TextView title;
        TextView content;
        ImageView icon;
        ImageView image;
    }
}
