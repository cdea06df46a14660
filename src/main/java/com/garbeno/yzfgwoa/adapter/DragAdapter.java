/*
 * Backs a reorderable grid of channel names, reading and rearranging the caller's own list in
 * place. A drag first calls setShowDropItem(false), then exchange for each move. exchange records
 * the destination as the held position, so the dragged item is drawn invisible wherever it lands
 * until visibility is turned back on.
 */
package com.garbeno.yzfgwoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.ChannelItem;

import java.util.List;

/**
 * 可拖动排序的栏目宫格（DragGrid）的适配器，直接修改调用方的列表。
 * 拖动时 setShowDropItem(false) 隐藏正在拖动的那一项，exchange 把它移到新位置。
 */
public class DragAdapter extends BaseAdapter {
    private Context context;
    private List<ChannelItem> channelList;
    /** 是否显示正在拖动的那一项 */
    private boolean isItemShow = true;
    /** 正在拖动的那一项的位置 */
    private int holdPosition = -1;

    public DragAdapter(Context context, List<ChannelItem> channelList) {
        this.context = context;
        this.channelList = channelList;
    }

    @Override
    public int getCount() {
        return channelList == null ? 0 : channelList.size();
    }

    @Override
    public ChannelItem getItem(int position) {
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call, so an INVISIBLE set below never carries over to
        // another position.
        View view = LayoutInflater.from(context).inflate(R.layout.drag_grid_item, null);
        TextView item_text = (TextView) view.findViewById(R.id.text_item);
        item_text.setText(getItem(position).getName());
        if (!isItemShow && position == holdPosition) {
            view.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /** 把 dragPostion 处的栏目移到 dropPostion，其余依次挪动 */
    public void exchange(int dragPostion, int dropPostion) {
        // E.g. [A,B,C,D] with exchange(0,2): removing A gives [B,C,D], and inserting at 2 gives
        // [B,C,A,D]. holdPosition 2 keeps A hidden. dropPostion must fall within 0..size-1 of the
        // list after removal.
        holdPosition = dropPostion;
        ChannelItem dragItem = getItem(dragPostion);
        channelList.remove(dragPostion);
        channelList.add(dropPostion, dragItem);
        notifyDataSetChanged();
    }

    /** 设置是否显示正在拖动的那一项 */
    public void setShowDropItem(boolean show) {
        isItemShow = show;
    }
}
