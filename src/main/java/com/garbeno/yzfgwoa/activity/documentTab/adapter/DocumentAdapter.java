/*
 * Binds a list of DocListItem to rows that show a title, a content line and an attachment icon
 * when the item has attachments. The constructor stores the caller's list object rather than a
 * copy, so the caller's changes appear after notifyDataSetChanged; setList replaces that
 * reference.
 */
package com.garbeno.yzfgwoa.activity.documentTab.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.DocListItem;

import java.util.List;

/**
 * 文件处理详细数据DocumentAdapter
 *
 */
public class DocumentAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Context context;
    private List<DocListItem> list;


    public DocumentAdapter(Context context,List<DocListItem> list) {
        this.context = context;
        layoutInflater= LayoutInflater.from(context);
        this.list=list;
    }

    /**
     * 更新listview数组数据
     */
    public void setList(List<DocListItem> list) {
        // After this the adapter no longer sees the previous list. Unlike addList and clearList,
        // which leave the refresh to the caller, this method notifies the list view itself.
        this.list = list;
        this.notifyDataSetChanged();
    }

    /**
     * 添加listview数组数据
     */
    public void addList(List<DocListItem> list) {
        this.list.addAll(list);
    }

    /**
     * 清空listview数据
     */
    public void clearList() {
        this.list.clear();
    }

    /**
     * 返回数组数据
     */
    public List<DocListItem> getList() {
        return list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The position serves as the id, so an item's id changes when rows before it are removed or
     * inserted.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled row views are reused, but the three child views are looked up again on every
        // call. Inflating with a null parent means the row layout's own layout params are not
        // applied.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.doc_list_item, null);
        }
        TextView dTitle = (TextView) convertView
                .findViewById(R.id.tv_title);
        TextView dContent = (TextView) convertView
                .findViewById(R.id.main_document_text2);
        ImageView iv = (ImageView) convertView
                .findViewById(R.id.file);

        dTitle.setText(list.get(position).getTitle());
        dContent.setText(list.get(position).getContent());

        // A count of zero or less hides the icon. Visibility is set both ways because a recycled
        // row keeps the previous item's state.
        if (list.get(position).getHave_file()>0){
            iv.setVisibility(View.VISIBLE);
        }else {
            iv.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void removeItem(int parseInt) {
        // Only an empty list is skipped; on a non-empty list, an index outside 0..size-1 still
        // throws from List.remove. The list view is not notified here.
        if(list.size()>0){
            list.remove(parseInt);
        }
    }
    /**
     * Holds two TextViews with accessors; setcName writes the same field as setaName.
     */
    public final class ListItemView { // 自定义控件集合
        public TextView aName;
        public TextView aAddress;

        public TextView getaAddress() {
            return aAddress;
        }

        public void setaAddress(TextView aAddress) {
            this.aAddress = aAddress;
        }

        public void setaName(TextView aName) {
            this.aName = aName;
        }

        public TextView getaName() {
            return aName;
        }

        public void setcName(TextView aName) {
            this.aName = aName;
        }
    }

}
