/*
 * Backs the document list. Each row shows a title, a content summary and an attachment icon that
 * appears only when the item reports attachments. The adapter holds the caller's list directly:
 * setList replaces it and redraws, while addList, clearList and removeItem change it in place
 * without redrawing, so the caller must call notifyDataSetChanged afterwards. getView reuses
 * recycled rows but rewrites every field, icon visibility included, so nothing from a previous
 * item leaks into a reused row.
 */
package com.garbeno.yzfgwoa.adapter;

import android.annotation.SuppressLint;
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

public class DocumentAdapter extends BaseAdapter {

    private Context context;

    private List<DocListItem> list; // 公文列表
    private LayoutInflater layoutInflater;

    public DocumentAdapter(Context context, List<DocListItem> list) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);//获得一个layoutInflater对象
        this.list = list;
    }

    public void setList(List<DocListItem> list) {
        this.list = list;
        this.notifyDataSetChanged();//notifyDataSetChanged() 方法通知系统去重新绘制ListView
    }

    public void addList(List<DocListItem> list) {
        // Appends into the current list object, which is the same one the caller passed to the
        // constructor or to setList.
        this.list.addAll(list);
    }

    public void clearList() {
        list.clear();
    }

    public List<DocListItem> getList() {
        return this.list;
    }

    public void removeItem(int position) {
        // The size check only skips an empty list; a position outside 0..size-1 still makes
        // List.remove throw.
        if (list.size() > 0) {
            list.remove(position);
        }
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift after a removal.
        return position;
    }

    /*
     * 获取公文列表的每一项；每一项上显示标题、内容摘要和附件图标。
     *
     * @param position 指列表的第几项
     *
     * @parms convertView 可复用的列表项View，为null时重新加载布局
     *
     * @parms parent 列表项所在的layout
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //   如果没有加载布局文件，就获取LayoutInflater实例来加载一个布局。
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.doc_list_item, null);
        }

            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            TextView msg_text = (TextView) convertView.findViewById(R.id.main_document_text2);
            ImageView imageFile = (ImageView) convertView.findViewById(R.id.file);//附件
            // 显示公文主题等标题
            tv_title.setText(this.list.get(position).getTitle());

            // 标题下面的内容摘要
            msg_text.setText(this.list.get(position).getContent());

            //have_file>0时，显示附件图标
            if (this.list.get(position).getHave_file() > 0) {
                imageFile.setVisibility(View.VISIBLE);
            } else {
                imageFile.setVisibility(View.GONE);
            }

        return convertView;
    }

    /**
     * Holder type with the same shape as the one in the column list adapter; setcName and setaName
     * write the same field.
     */
    public final class ListItemView {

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
