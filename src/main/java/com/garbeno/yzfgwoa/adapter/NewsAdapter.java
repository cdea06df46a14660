/*
 * Lists news items with the news row layout, filling title, creation time, department name and
 * user name into four text views. setList replaces the list and refreshes the view. addList and
 * clearList change the held list in place without notifying, so the caller must call
 * notifyDataSetChanged.
 */
package com.garbeno.yzfgwoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.News;

import java.util.List;

public class NewsAdapter extends BaseAdapter
{

	private Context context;
	private List<News> list;
	LayoutInflater inflater;

	public NewsAdapter(Context context, List<News> list)
	{
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	public void setList(List<News> list)
	{
		this.list = list;
		notifyDataSetChanged();
	}

	public void addList(List<News> list2)
	{
		this.list.addAll(list2);
	}
	
	public void clearList(){
		list.clear();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// A new row is inflated each call and convertView is ignored, so no state from another row
		// remains.
		convertView = inflater.inflate(R.layout.news_item, null);
		TextView titleView = (TextView) convertView.findViewById(R.id.n_title);
		TextView dateView = (TextView) convertView.findViewById(R.id.n_time);
		TextView typeView = (TextView) convertView.findViewById(R.id.n_type);
		TextView flagView = (TextView) convertView.findViewById(R.id.n_flag);

		News item = list.get(position);

		titleView.setText(item.getTitle());
		dateView.setText(item.getCreatetime());
		typeView.setText(item.getDepartname());
		// The flag column holds the user name here, not a read state.
		flagView.setText(item.getUsername());

		return convertView;
	}

}
