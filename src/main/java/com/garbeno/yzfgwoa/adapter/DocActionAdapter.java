/*
 * Renders a document's processing history, where each entry becomes either a section header or a
 * step row depending on its bllx value. Every getView call inflates a new view from one of the two
 * layouts and ignores convertView. Because of this, a recycled header is never reused as a step
 * row, or the other way round.
 */
package com.garbeno.yzfgwoa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.DocActionDao;

import java.util.List;

public class DocActionAdapter extends BaseAdapter {

	private Context context; // 上下文环境
	private  List<DocActionDao>  actionList; // 信息列表

	public DocActionAdapter(Context context, List<DocActionDao> actionList) {
		this.context = context;
		this.actionList = actionList;
	}
	@Override
	public int getCount() {
		return actionList.size();
	}
	@Override
	public Object getItem(int position) {
		return actionList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		DocActionDao inf = actionList.get(position);

		// bllx must parse as an integer, or Integer.parseInt throws. Negative values select the
		// header layout; zero or above selects the step row.
		if (Integer.parseInt(inf.getBllx())  <  0 ) //标签显示层
		{
			view = LayoutInflater.from(context).inflate(R.layout.doc_action_item_tag, null);
			TextView bmwh = (TextView) view.findViewById(R.id.doc_action_item_tag_text);
			// Only "-2" gets this header text; other negative values keep whatever text the tag
			// layout defines.
			if (inf.getBllx().equals("-2"))
			{
				bmwh.setText("阅办流程");
			}
		}
		else //流程显示层
		{
			view = LayoutInflater.from(context).inflate(R.layout.doc_action_item, null);
			TextView blr = (TextView) view.findViewById(R.id.doc_action_item_blr);
			blr.setText(inf.getBlr() + ":");

			TextView zjbj = (TextView) view.findViewById(R.id.doc_action_item_blyj);
			// A missing opinion, including the literal string "null", shows a red placeholder
			// instead.
			if  (inf.getBlyj()==null || inf.getBlyj().length()==0 || inf.getBlyj().equals("null")) {
				zjbj.setText("( 未阅 )");
				zjbj.setTextColor(Color.argb(255, 200, 0, 0));
			} else {
				zjbj.setText(inf.getBlyj());
			}
			// Red also marks steps whose time description contains this marker after its first
			// character; a match at index 0 gives indexOf 0 and is not counted.
			if (inf.getBldesc().indexOf("进行中") > 0) {zjbj.setTextColor(Color.argb(255, 200, 0, 0));}

			if (inf.getYbtype().equals("true")) {
			}
			TextView bldesc = (TextView) view.findViewById(R.id.doc_action_item_bldesc);
			bldesc.setText(inf.getFlag() + "；时间：" + inf.getBldesc());

			TextView zfdesc = (TextView) view.findViewById(R.id.doc_action_item_zfdesc);
			zfdesc.setText("转办人：" + inf.getZfr() + "  " + inf.getZfdesc() + "  " + inf.getYbtypeName());
		}
		return view;
	}
}
