/*
 * Lists CarPerson entries with car name, number and phone per row, each with a delete button. A
 * delete tap passes the row position to the CarRemoveListener given at construction; the adapter
 * never changes mData itself, so the listener's owner must update the list and refresh the view.
 */
package com.garbeno.yzfgwoa.adapter.car;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.activity.car.CarRemoveListener;
import com.garbeno.yzfgwoa.bean.CarPerson;

import java.util.List;

public class AddCarPersonAdapter extends BaseAdapter {

	
	private Context context;
	private List<CarPerson> mData;
	private Button btn_del;
	private String carPersonName;
	private String personNumber;
	private String personPhone;
	private CarRemoveListener carRemoveListener;
	
	
	
	
	public AddCarPersonAdapter() {
	
	}

	public AddCarPersonAdapter(Context context, List<CarPerson> mData, CarRemoveListener carRemoveListener) {
		this.context = context;
		this.mData = mData;
		this.carRemoveListener = carRemoveListener;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the CarPerson stored there.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CarPerson config = mData.get(position);
		
		// Inflates a fresh row on every call and ignores convertView, so rows are not recycled.
		convertView = LayoutInflater.from(context).inflate(R.layout.car_addperson_item, parent,false);
		
		TextView tv_carPersonName = (TextView) convertView.findViewById(R.id.carname); 
		TextView tv_number = (TextView) convertView.findViewById(R.id.number); 
		TextView tv_phone = (TextView) convertView.findViewById(R.id.phone); 
		
		tv_carPersonName.setText(mData.get(position).getCarName());
		tv_number.setText(mData.get(position).getNumber());
		tv_phone.setText(mData.get(position).getPhone());
		
		// The field only keeps the button of the last row built; each row's click listener
		// captures its own position.
		btn_del = (Button) convertView.findViewById(R.id.btn_del);
		btn_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				carRemoveListener.removeCar(position);
			}
		});
		
		return convertView;
	}

}
