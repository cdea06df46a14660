/*
 * Backs the flat list of people for one department, drawing each row's title and checked state
 * from a ThreeBean. The three-argument notifyDataSetChanged replaces the rows with the given list
 * and records which group and child positions they came from. A tap on a row toggles that bean,
 * redraws the list and reports the position and new state to the listener given to the
 * constructor.
 */
package com.garbeno.yzfgwoa.person.selectAll.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.person.selectAll.selectBean.ThreeBean;

import java.util.ArrayList;
import java.util.List;

public class ThreeAdapter extends BaseAdapter{

    private Context mContext;
    private List<ThreeBean> mThreeBeans = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    /**
     * Both stay -1 until the first three-argument refresh records the source positions.
     */
    private int groupId = -1;
    private int chilcId = -1;

    public ThreeAdapter(Context context,OnItemClickListener itemCLickLister) {
        this.mContext = context;
        this.itemClickListener = itemCLickLister;
    }

    public void notifyDataSetChanged(List<ThreeBean> list,int groupId,int chilcId) {
        this.groupId = groupId;
        this.chilcId = chilcId;
        // Copies the given references into the adapter's own list; a null list leaves it empty.
        mThreeBeans.clear();
        if(list != null)
            mThreeBeans.addAll(list);
        super.notifyDataSetChanged();
    }

    public int getOneItemSelect(){
        return groupId;
    }


    public int getTwoItemSelect(){
        return chilcId;
    }


    /**
     * Returns the checked rows as a new list, in list order.
     */
    public List<ThreeBean> getThreeSelect(){
        List<ThreeBean> tempTwoBeans = new ArrayList<>();
        for (ThreeBean threeBean : mThreeBeans) {
            if (threeBean.isChecked()) {
                tempTwoBeans.add(threeBean);
            }
        }
        return tempTwoBeans;
    }




    @Override
    public int getCount() {
        return mThreeBeans.size();
    }

    @Override
    public ThreeBean getItem(int position) {
        return mThreeBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThreeViewHolder viewHolder;
        // Inflates a view and attaches a holder only for new views; recycled views reuse their
        // tagged holder, which setPosition then rebinds.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_three_title, parent, false);
            viewHolder = new ThreeViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ThreeViewHolder) convertView.getTag();
        }
        viewHolder.setPosition(position);
        return convertView;
    }

    class ThreeViewHolder implements View.OnClickListener{
        private TextView mTvTitle;
        private int position;

        private ThreeViewHolder(View view) {
            view.setOnClickListener(this);
            mTvTitle = (TextView) view.findViewById(R.id.tv_title_three);
        }

        public void setPosition(int position) {
            this.position = position;
            ThreeBean threeBean = getItem(position);
            mTvTitle.setText(threeBean.getTitle());
            // The checked state is shown through the view's selected state rather than a checkbox.
            mTvTitle.setSelected(threeBean.isChecked());
        }

        @Override
        public void onClick(View v) {
            // The toggle happens before the listener runs, so the listener sees the state after
            // the tap; the plain notifyDataSetChanged redraws the rows without replacing the data.
            getItem(position).toggle();
            notifyDataSetChanged();
            if (itemClickListener != null) {
                itemClickListener.onClick(position, getItem(position).isChecked());
            }
        }
    }


    public interface OnItemClickListener{
        void onClick(int position, boolean isCheck);
    }
}
