/*
 * Fills a share popup list from two parallel arrays, one row per label, and each row shows the
 * icon and label at the same index.
 */
package com.zalroto.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalroto.R;

public class ShareItemAdapter extends BaseAdapter {

	private Context context;
	private int[] icons;
	private String[] labels;

	public ShareItemAdapter(Context context, String[] labels, int[] icons) {
		this.labels = labels;
		this.context = context;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		// The label count sets the row count, so icons must be at least as long as labels.
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a stored item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Reuses recycled rows and keeps their child views in a ViewHolder tag, so findViewById
		// runs only when a row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_share_popup, null);
			holder.icon = convertView
					.findViewById(R.id.popup_item_img);
			holder.label = convertView
					.findViewById(R.id.popup_item_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.icon.setImageResource(icons[position]);
		holder.label.setText(labels[position]);

		return convertView;
	}

	private class ViewHolder {
		ImageView icon;
		TextView label;
	}

}
