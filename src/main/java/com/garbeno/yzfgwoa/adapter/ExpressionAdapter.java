/*
 * Shows expression images. Each String item is a drawable resource name, looked up each time the
 * row is drawn, and rows are reused when Android passes a recycled view.
 */
package com.garbeno.yzfgwoa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.garbeno.yzfgwoa.R;

import java.util.List;

public class ExpressionAdapter extends ArrayAdapter<String> {

	Context context;

	public ExpressionAdapter(Context context, int textViewResourceId,
			List<String> objects) {
		// The text-view id is only handed to ArrayAdapter; getView below inflates row_expression
		// itself.
		super(context, textViewResourceId, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(),
					R.layout.row_expression, null);
		}
		//根据列表项的值查找同名的drawable资源，所以值必须与表情图片的资源名一一对应
		ImageView iv = (ImageView)convertView.findViewById(R.id.iv_expression);
		String filename = getItem(position);
		// getIdentifier returns 0 when no drawable in this package has that name.
		int resId = getContext().getResources().getIdentifier(filename, "drawable", getContext().getPackageName());
		iv.setImageResource(resId);
		return convertView;
	}
}
