/*
 * Shows mail items, each row with a title and a sender-and-time line, marking unread or read by an
 * icon left of the title and always an attachment icon on its right. setList swaps in a new list
 * and refreshes. addList appends in place without notifying, so callers must call
 * notifyDataSetChanged afterwards.
 */
package com.garbeno.yzfgwoa.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.MailItem;

import java.util.List;

public class MailAdapter extends BaseAdapter {
	
	private Context context;
	private List<MailItem> list;
	LayoutInflater inflater;
	
	private ListView mListView;
	private int currentTab;
	
	private static final String TAG = "MailAdapter";
	
	public MailAdapter(Context context, List<MailItem> list, ListView mListView, int currentTab){
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.mListView = mListView;
		this.currentTab = currentTab;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	
	public void setList(List<MailItem> list){
		this.list = list;
		notifyDataSetChanged();
	}
	public void addList(List<MailItem> list2){
		 this.list.addAll(list2);
	}
	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call; convertView is ignored.
		convertView = LayoutInflater.from(context).inflate(R.layout.mail_item, null);
		MailItem docItem = (MailItem) getItem(position);
		// A null item yields a null view instead of a row.
		if(docItem==null){
			return null;
		}
		TextView main_document_text1 = (TextView)convertView.findViewById(R.id.main_document_text1);
		main_document_text1.setText(docItem.getTitle());
		
		TextView main_document_text2 = (TextView)convertView.findViewById(R.id.main_document_text2);
		main_document_text2.setText("发件人："+docItem.getName()+"；发件时间："+docItem.getTime());
		
		String statusFlage = docItem.getType();
		
		// Type "0" picks the unread icon and "1" the read icon; any other value leaves this null,
		// so no left icon is drawn.
		Drawable statusIcon = null;
		if (statusFlage.equals("0")) {
			statusIcon = context.getResources().getDrawable(R.drawable.doc_list_unread);//未读
		} 
		if (statusFlage.equals("1")) {
			statusIcon = context.getResources().getDrawable(R.drawable.doc_list_readed);//已读
		} 
		
		main_document_text1.setCompoundDrawablePadding(8);//设置图片和text之间的间距 
		// Arguments are left, top, right, bottom, so the status icon sits before the title and the
		// attachment icon after it.
		main_document_text1.setCompoundDrawablesWithIntrinsicBounds(
				statusIcon, null, context.getResources().getDrawable(R.drawable.doc_list_attachment),null);
		
		return convertView;
	}

}
