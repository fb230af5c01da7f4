/*
 * Binds NewsType entries to item_news_type rows, showing the name and sub-name in Chinese or
 * English according to the current language. Rows are recycled through a holder kept in the view's
 * tag. The list is used directly, so it must be non-null before the list view asks for a count.
 */
package com.zalroto.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalroto.R;
import com.zalroto.news.bean.NewsType;
import com.zalroto.tools.LanguageUtils;

import java.util.List;

public class NewsTypeAdapter extends BaseAdapter {

    private List<NewsType> types;
    private Context context;

    public NewsTypeAdapter(List<NewsType> types, Context context) {
        this.types = types;
        this.context = context;
    }

    public List<NewsType> getTypes() {
        return types;
    }

    public void setTypes(List<NewsType> types) {
        // Only the reference is replaced; the list view is not refreshed here.
        this.types = types;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position boxed as an Integer, not the NewsType; getTypes().get(i) gives the
        // object itself.
        return i;
    }

    @Override
    public long getItemId(int i) {
        // The id is the NewsType's own id, so item-click listeners receive it as the id argument
        // instead of the position.
        return types.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        NewsType type = types.get(i);
        NewsTypeHolder holder = null;
        if (view == null) {
            holder = new NewsTypeHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_news_type, null);
            holder.name = view.findViewById(R.id.tv_news_name);
            holder.subName = view.findViewById(R.id.tv_news_sub_name);
            view.setTag(holder);
        } else {
            holder = (NewsTypeHolder) view.getTag();
        }
        // The language is checked on each bind, so a language change shows on the next redraw.
        if (LanguageUtils.isChinese(context)) {
            holder.name.setText(type.getName());
            holder.subName.setText(type.getSubName());
        } else {
            holder.name.setText(type.getEnglishName());
            holder.subName.setText(type.getEnSubName());
        }
        return view;
    }

    public class NewsTypeHolder {
        TextView name;
        TextView subName;
    }
}
