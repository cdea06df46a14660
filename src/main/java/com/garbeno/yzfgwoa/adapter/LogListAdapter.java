/*
 * Shows work-log entries, each row holding a morning and an afternoon text and a month/day date
 * label. It uses the holder pattern: views are looked up once per inflated row and reused through
 * the row's tag.
 */
package com.garbeno.yzfgwoa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.LogList;

import java.util.List;

public class LogListAdapter extends BaseAdapter {
	
	private Context context;
	private List<LogList> list;
	LayoutInflater inflater;
	
	private ListView mListView;
	private String currentTabTag;
	
	private static final String TAG = "DocAdapter";
	
	
	public LogListAdapter(Context context, List<LogList> list){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Holds the three TextViews of one row so a recycled convertView skips the findViewById calls.
	 */
	public final class ListItemView {   
        public TextView ac;   
        public TextView pc; 
        public TextView time;
    }  

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ListItemView listItemView;   
                  
		// Inflates and fills the holder only for a new row; a recycled row takes its holder back
		// from getTag.
		if (convertView == null) {   
			listItemView = new ListItemView();
			
            convertView = inflater.inflate(R.layout.item_loglist, null);   
            
            listItemView.ac =  (TextView) convertView.findViewById(R.id.amcontent);  
            listItemView.pc =  (TextView) convertView.findViewById(R.id.pmcontent);             
            listItemView.time = (TextView) convertView.findViewById(R.id.log_time);    
  
            convertView.setTag(listItemView);   
        } else {   
            listItemView = (ListItemView)convertView.getTag();   
        }
    
		String amcontent = list.get(position).getAm_content(); 
		String pmcontent = list.get(position).getPm_content();
		// Empty content clears the TextView. Non-empty text is trimmed and indented with
		// six spaces.
		if (!TextUtils.isEmpty(amcontent)) {
			listItemView.ac.setText("      " + amcontent.trim());
		} else {
			// Clearing matters because a recycled row would otherwise keep the previous entry's
			// text.
			listItemView.ac.setText("");
		}
		if (!TextUtils.isEmpty(pmcontent)) {
			listItemView.pc.setText("      " + pmcontent.trim());
		} else {
			listItemView.pc.setText("");
		}
		
		String currentLogDate = list.get(position).getAdd_time();
		// add_time is split on '-' and the second and third parts become month and day, so x-05-09
		// shows 05月09日; a value with fewer than three parts throws ArrayIndexOutOfBoundsException.
		String[] strs = currentLogDate.split("-");
		listItemView.time.setText(strs[1] + "月" + strs[2] + "日");
		
		
		return convertView;
		
	}
	
}
