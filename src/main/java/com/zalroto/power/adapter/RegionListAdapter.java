/*
 * Backs a list of regions that shows either provinces or countries, chosen by listType, from a
 * list of string-keyed maps. listType picks which id key findItemById and getItemId read and which
 * name key getView shows. The displayed name also depends on the saved app language: Chinese names
 * when LanguageUtils.isChinese is true, English names otherwise. setListType and setItems replace
 * state in place, so a caller that switches between provinces and countries should set both before
 * the list is refreshed.
 */
package com.zalroto.power.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalroto.R;
import com.zalroto.tools.LanguageUtils;
import com.zalroto.widget.ChangeFontTextView;

import java.util.List;
import java.util.Map;

/**
 * 选择区域列表Adapter
 */

public class RegionListAdapter extends BaseAdapter{
    /**
     * 目标数据
     */
    private List<Map<String, Object>> items;

    /**
     * Activity交互对像
     */
    private Context context;

    /**
     * 1：省份列表，其他：国家列表
     */
    private int listType;

    /**
     * items may be null here; findItemById tolerates that, but getCount, getItemId and getView
     * index it directly.
     */
    public RegionListAdapter(List<Map<String, Object>> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Only the value 1 selects provinces; the default 0 and any other value select countries.
     */
    public void setListType(int listType) {
        this.listType = listType;
    }

    public void setItems(List<Map<String, Object>> items) {
        this.items = items;
    }

    /**
     * Linear scan that returns the first map whose id matches, or null when items is null or
     * nothing matches. For example, with listType 1 and id 11 it compares each item's "provinceId"
     * with 11; with listType 0 it compares "countryId" instead.
     */
    public Map<String, Object> findItemById(int id)
    {
        if(items != null)
        {
            for(int i = 0; i < items.size(); i++)
            {
                Map<String, Object> item = items.get(i);
                int sid = 0;
                // The id key must agree with getItemId, so a lookup by an id taken from getItemId
                // finds the same row.
                if(listType == 1) {
                    sid = ((Integer) item.get("provinceId")).intValue();
                }else {
                    sid = ((Integer) item.get("countryId")).intValue();
                }
                if(sid == id)
                {
                    item = items.get(i);
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * 得到指定位置的数据
     *
     * @return
     */
    public Map<String, Object> getItemMap(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemMap(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the region's own id instead of the position, so a listener's id argument can be
        // passed straight to findItemById.
        if(listType == 1) {
            return ((Integer) items.get(position).get("provinceId")).intValue();
        }else {
            return ((Integer) items.get(position).get("countryId")).intValue();
        }
    }

    /**
     * Caches the name view on each row so recycled rows skip findViewById.
     */
    class ViewHolder {
        ChangeFontTextView nameView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // A fresh row is inflated only when there is no view to recycle; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();

            // Inflating with a null parent means the layout params of the row's root are not
            // applied from a parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_power, null);
            viewHolder.nameView = convertView.findViewById(R.id.item_list_power_name);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A missing name value shows as an empty string rather than the text "null".
        String name = "";
        Map<String, Object> item = items.get(position);

        // Any saved language other than "ch" falls to the English branch, including the
        // Traditional Chinese setting.
        if(LanguageUtils.isChinese(context)) {
            if(listType == 1) {
                name = item.get("provinceName") == null ? "" : item.get("provinceName").toString();
            }else {
                name = item.get("countryName") == null ? "" : item.get("countryName").toString();
            }
            viewHolder.nameView.setText(name);
        }else{
            if(listType == 1) {
                name = item.get("provinceEnglishName") == null ? "" : item.get("provinceEnglishName").toString();
            }else {
                name = item.get("countryEnglishName") == null ? "" : item.get("countryEnglishName").toString();
            }
            viewHolder.nameView.setText(name);
        }

        return convertView;
    }

}
