/*
 * Backs a GridView of channel entries. The constructor keeps the caller's list itself, and
 * getCount, getItem and getView all read that same list, so a change made through the helpers
 * below or by the caller shows on the next redraw. Only setList triggers a redraw on its own.
 * After addList, clearList or removeItem the caller has to call notifyDataSetChanged.
 */
package com.garbeno.yzfgwoa.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.ChannelItem;

import java.util.List;

public class ColumnGridAdapter extends BaseAdapter {
	private Context context;
	private List<ChannelItem> list;
	private LayoutInflater layoutInflater;

	public ColumnGridAdapter(Context context, List<ChannelItem> list) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void setList(List<ChannelItem> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	public void addList(List<ChannelItem> list) {
		this.list.addAll(list);
	}

	public void clearList() {
		list.clear();
	}

	public List<ChannelItem> getList() {
		return this.list;
	}

	/**
	 * The size check only skips an empty list; any other position outside 0..size-1 still makes
	 * List.remove throw.
	 */
	public void removeItem(int position) {
		if (list.size() > 0) {
			list.remove(position);
		}
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever an earlier item is removed.
		return position;
	}

	/*
	 * 获取主界面展示gridview时，gridview的每一项；每一项上就是一个图标（ImageView）和一个标题(TextView)。
	 * 
	 * @param position 指展示gridview的第几项
	 * 
	 * @parms convertView 在ListView和GridView列表中每次行要显示时都会调用getView方法，如果每次都inflate
	 * view的话，效率相对低。因此把它缓存起来。
	 * 
	 * @parms parent 上面所列坐在的layout
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as it is; its title and icon are both rewritten below, so
		// nothing from the previous item carries over.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.column_grid_item,
					null);
		}

		TextView cText = (TextView) convertView.findViewById(R.id.c_text);
		ImageView cImage = (ImageView) convertView.findViewById(R.id.c_image);

		// 在GridView中显示标题栏的名字
		cText.setText(this.list.get(position).getName());

		// 在主界面上显示每个标题栏对应的ImageView
		cImage.setBackgroundResource(R.drawable.ic_launcher);

		return convertView;
	}

	/**
	 * Holder for a cell's title and icon views, exposed through public fields and matching getters
	 * and setters.
	 */
	public final class GridItemView {
		public TextView cText;
		public ImageView cImage;

		public TextView getcText() {
			return cText;
		}

		public void setcText(TextView cText) {
			this.cText = cText;
		}

		public ImageView getcImage() {
			return cImage;
		}

		public void setcImage(ImageView cImage) {
			this.cImage = cImage;
		}
	}
}
