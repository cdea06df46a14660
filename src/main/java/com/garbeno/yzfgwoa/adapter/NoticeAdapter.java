/*
 * Lists notices with title, date, type label and read state, using the same row layout as
 * meetings. Type codes "1", "2" and "3" map to system notice, department notice and department
 * notification labels, and other codes to unknown. Flag "0" bolds the row and shows the unread
 * icon, "1" shows the read icon, and other flags show the unknown label. setList refreshes, while
 * addList and clearList change the list without notifying.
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
import com.garbeno.yzfgwoa.bean.NoticeItem;

import java.util.List;

public class NoticeAdapter extends BaseAdapter
{

	private Context context;
	private List<NoticeItem> list;
	LayoutInflater inflater;

	public NoticeAdapter(Context context, List<NoticeItem> list)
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

	public void setList(List<NoticeItem> list)
	{
		this.list = list;
		notifyDataSetChanged();
	}

	public void addList(List<NoticeItem> list2)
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

		// Inflated anew each call, so the bold paint set for an unread notice does not spread to
		// other rows.
		convertView = inflater.inflate(R.layout.notice_item, null);
		TextView titleView = (TextView) convertView.findViewById(R.id.n_title);
		TextView dateView = (TextView) convertView.findViewById(R.id.n_time);
		TextView typeView = (TextView) convertView.findViewById(R.id.n_type);
		TextView flagView = (TextView) convertView.findViewById(R.id.n_flag);

		NoticeItem item = list.get(position);

		titleView.setText(item.getTitle());
		// Shows only the first ten characters of the time; a shorter string throws
		// StringIndexOutOfBoundsException.
		dateView.setText(item.getTime().substring(0, 10));
		if (item.getType().equals("1")) typeView.setText("系统公告");
		else if (item.getType().equals("2")) typeView.setText("部门公告");
		else if (item.getType().equals("3")) typeView.setText("部门通知");
		else typeView.setText("未知");
		
		// Stays null for flags other than "0" and "1", leaving the title without an icon.
		Drawable statusIcon = null;
		if (item.getFlag().equals("0")  ) {
			statusIcon = context.getResources().getDrawable(R.drawable.doc_list_unread);//未读
			flagView.setText("未读");
			titleView.getPaint().setFakeBoldText(true);  
			dateView.getPaint().setFakeBoldText(true); 
			typeView.getPaint().setFakeBoldText(true); 
			flagView.getPaint().setFakeBoldText(true); 
		} else if (item.getFlag().equals("1")  ) {
			statusIcon = context.getResources().getDrawable(R.drawable.doc_list_readed);//已读
			flagView.setText("已读");
		}else{
			flagView.setText("未知");
		}
		

		titleView.setCompoundDrawablePadding(16);// 设置图片和text之间的间距
		
		titleView.setCompoundDrawablesWithIntrinsicBounds(statusIcon, null, null,
		         null);

		return convertView;
	}

}
