/*
 * Feeds a list of leave records into an Android list view, building one row per record that shows
 * the reason, the date and an approval state. The list can be swapped out whole through setList or
 * added to through addList, and getView reads each row's data through getItem.
 */
package com.garbeno.yzfgwoa.adapter.supplies;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.Leave;

import java.util.List;

public class SuppliesAdapter extends BaseAdapter {

    private List<Leave> list;
    LayoutInflater inflater;
    private Context context;

    public SuppliesAdapter(Context context, List<Leave> list) {
this.context = context;
        this.list = list;

        inflater = LayoutInflater.from(context);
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
     * Replaces the backing list and then calls notifyDataSetChanged, so the view redraws from the
     * new list at once.
     */
    public void setList(List<Leave> list) {
this.list = list;
        this.notifyDataSetChanged();
    }

    /**
     * Adds the items to the current list in place, so that list must allow additions; this method
     * does not call notifyDataSetChanged.
     */
    public void addList(List<Leave> items) {
        this.list.addAll(items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
// A new row is inflated on every call, and convertView is ignored.
View view = LayoutInflater.from(context).inflate(R.layout.item_leave,null);
        Leave l = (Leave)getItem(position);

        TextView tv_reason = (TextView)view.findViewById(R.id.tv_reason);
        TextView tv_state = (TextView)view.findViewById(R.id.tv_state);
        TextView tv_date = (TextView)view.findViewById(R.id.tv_date);
        // A state counts as approved only if it is not null, not empty and not the literal text
        // "null". For example, a state of "null" shows the blue "under approval" label, while "1"
        // shows the green "approved" one.
        if(l.getState()!=null&&!"".equals(l.getState())&&!"null".equals(l.getState()))
        {
            tv_state.setTextColor(context.getResources().getColor(R.color.state_green));
            tv_state.setText("已审批");
        }else
        {
            tv_state.setTextColor(context.getResources().getColor(R.color.state_blue));
            tv_state.setText("审批中");
        }

        tv_reason.setText(l.getReason());
        tv_date.setText(l.getDate());

return view;
    }
}
