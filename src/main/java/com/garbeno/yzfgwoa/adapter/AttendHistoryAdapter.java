/*
 * Shows a list of attendance records, one row per AttendHistory, each showing its date, a morning
 * or afternoon check-in label and its time. The adapter holds the caller's list by reference.
 * setList swaps that list and refreshes the view, while addList and clearList change it in place.
 */
package com.garbeno.yzfgwoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.AttendHistory;

import java.util.List;

public class AttendHistoryAdapter extends BaseAdapter{
    private List<AttendHistory> list;
    private Context context;
    LayoutInflater inflater;
    public AttendHistoryAdapter(Context context,List<AttendHistory> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // The row count follows the held list, so in-place changes made by addList or clearList
        // show up once observers are notified.
        return list.size();
    }
    public void setList(List<AttendHistory> list){
        this.list=list;
        // notifyDataSetChanged能够刷新ListView的过程
         notifyDataSetChanged();
    }
    public  void addList(List<AttendHistory> list2){
        // Unlike setList, this appends to the held list without calling notifyDataSetChanged.
        list.addAll(list2);
    }
    public void clearList(){list.clear();}
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed
        // ahead of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new attend_item row is inflated on every call, and the passed-in convertView is
        // replaced.
        convertView = inflater.inflate(R.layout.attend_item, null);
        TextView tv_date = (TextView) convertView.findViewById(R.id.tv_1);
        TextView tv_type = (TextView) convertView.findViewById(R.id.tv_2);
        TextView tv_time = (TextView) convertView.findViewById(R.id.tv_3);

        AttendHistory attendHistory=list.get(position);

        tv_date.setText(attendHistory.getAttenddate());
        // A type of "0" gives the morning check-in label and "1" the afternoon one. Any other
        // value leaves the layout's own text. getType must not be null, since equals is called on
        // it.
        if (attendHistory.getType().equals("0")){
            tv_type.setText("上午签到");
        }
        else if (attendHistory.getType().equals("1")){
            tv_type.setText("下午签到");
        }

        tv_time.setText(attendHistory.getAttendtime());

        return convertView;
    }


}
