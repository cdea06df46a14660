/*
 * Lists meetings with name and time, showing read state from is_receive. A value of 0 bolds every
 * text and shows the unread icon and label, 1 shows the read icon and label, and anything else
 * shows the unknown label with no icon. setList replaces the list and refreshes. addList and
 * clearList change the current list in place and do not notify, so the caller must refresh the
 * view.
 */
package com.garbeno.yzfgwoa.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.MeetResult;

import java.util.List;

public class MeetingAdapter extends BaseAdapter
{

	private Context context;
	private List<MeetResult.Result> list;
	LayoutInflater inflater;

	public MeetingAdapter(Context context, List<MeetResult.Result> list)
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

	public void setList(List<MeetResult.Result> list)
	{
		this.list = list;
		notifyDataSetChanged();
	}

	public void addList(List<MeetResult.Result> list2)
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

		// Uses the notice row layout and inflates it anew each call, so bold text set for an
		// unread row never carries over to another row.
		convertView = inflater.inflate(R.layout.notice_item, null);
		TextView titleView = (TextView) convertView.findViewById(R.id.n_title);
		TextView dateView = (TextView) convertView.findViewById(R.id.n_time);
		TextView typeView = (TextView) convertView.findViewById(R.id.n_type);
		TextView flagView = (TextView) convertView.findViewById(R.id.n_flag);

		MeetResult.Result item = list.get(position);

		titleView.setText(item.getMeet_name());
		dateView.setText(item.getMeet_time());
		// The type column is left blank for meetings.
		typeView.setText("");
		
		Drawable statusIcon = null;
		if (item.getIs_receive()==0  ) {
			statusIcon = context.getResources().getDrawable(R.drawable.doc_list_unread);//未读
			flagView.setText("未读");
			titleView.getPaint().setFakeBoldText(true);  
			dateView.getPaint().setFakeBoldText(true); 
			typeView.getPaint().setFakeBoldText(true); 
			flagView.getPaint().setFakeBoldText(true); 
		} else if (item.getIs_receive()==1  ) {
			statusIcon = context.getResources().getDrawable(R.drawable.doc_list_readed);//已读
			flagView.setText("已读");
		}else{
			flagView.setText("未知");
		}
		

		titleView.setCompoundDrawablePadding(16);// 设置图片和text之间的间距
		
		// statusIcon is null for unknown states, giving a title with no left icon.
		titleView.setCompoundDrawablesWithIntrinsicBounds(statusIcon, null, null,
		         null);

		return convertView;
	}

}
