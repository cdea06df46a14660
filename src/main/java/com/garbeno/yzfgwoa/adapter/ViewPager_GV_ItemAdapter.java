/*
 * Feeds one grid page of channel entries, each row showing an icon, a name and an unread badge.
 * The four-argument constructor copies the source list from the page's first item onward, and
 * getCount limits how many of those the grid shows. getView reuses inflated rows through a
 * ViewHolder kept in the view's tag.
 */
package com.garbeno.yzfgwoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.ChannelInfoBean;

import java.util.ArrayList;
import java.util.List;

public class ViewPager_GV_ItemAdapter extends BaseAdapter {
	/** 数据集合 */
	private List<ChannelInfoBean> list_info;
	/** 上下文环境 * */
	private Context context;

	/**
	 * Size of the whole source list, not of the copied page; getCount needs it to detect the last
	 * page.
	 */
	private int totalSize;
	private int index;
	private int pageItemCount;

	public ViewPager_GV_ItemAdapter(Context _context, List<?> list_info) {
		
		this.context = _context;
		this.list_info = (List<ChannelInfoBean>) list_info;
	}

	/**
	 * 构造方法说明
	 * 参数 1 context
	 * 参数 2 数据集合 list_info 
	 * 参数 3 遍历第几页 index 
	 * 参数 4 每页显示多少项 pageItemCount 
	 */
	public ViewPager_GV_ItemAdapter(Context _context, List<?> list_info,
			int index, int pageItemCount) {
		this.context = _context;
		this.index = index;
		this.pageItemCount = pageItemCount;
		/**
		 * 分页实现
		 */
		this.list_info = new ArrayList<ChannelInfoBean>();
		totalSize = list_info.size();
		// Copies from the page's first item to the end of the source, so position 0 here is source
		// item index*pageItemCount; getCount keeps the grid from reading past the page.
		for (int i = index * pageItemCount; i < list_info.size(); i++) {
			this.list_info.add((ChannelInfoBean) list_info.get(i));
		}
	}

	@Override
	public int getCount() {
		// Relies on totalSize and a nonzero pageItemCount from the four-argument constructor.
		// Example: 10 items at 8 per page gives pageCount 1, so page 0 shows 8 and page 1 shows 10
		// - 8 = 2.
		int pageCount = totalSize / pageItemCount;
		if (index == pageCount) {
			return totalSize - index * pageItemCount;
		}
		return pageItemCount;
	}

	/**
	 * 获取指定位置的数据项
	 */
	@Override
	public Object getItem(int position) {
		return list_info.get(position);
	}

	/**
	 * 获取item-list列表中单项布局中的id
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取item中的内容（list列表中的单项内容）
	 */
	@Override
	public View getView(final int position, View item, ViewGroup parent) {
		ViewHolder mHolder;

		// 缓存View布局
		if (item == null) {
			mHolder = new ViewHolder();
			// 映射布局
			item = LayoutInflater.from(context).inflate(
					R.layout.channel_gridview_item, null);
			// 设置布局的标识
			item.setTag(mHolder);

			mHolder.iv_icon = (ImageView) item.findViewById(R.id.iv_gv_item_icon);

			mHolder.tv_name = (TextView) item.findViewById(R.id.tv_gv_item_Name);

			mHolder.tv_ur = (TextView) item.findViewById(R.id.tv_ur);
		} else {
			// 利用记号 恢复界面原布局
			mHolder = (ViewHolder) item.getTag();
		}

		mHolder.updateViews(position, null);
		// 返回item进行显示
		return item;
	}

	// 缓存单项控件的ViewHolder
	class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_ur;
		
		/**
		 * 修改原有控件中的内容，写到这个流程
		 * @param position
		 * @param view
		 */
		protected void updateViews(int position, Object view) {
			iv_icon.setImageResource(list_info.get(position).getIconID());
			tv_name.setText(list_info.get(position).getName());
			String unread = list_info.get(position).getUnread();
			// Null, empty or "0" counts as nothing unread and hides the badge; any other text is
			// shown as given.
			if (unread == null || unread.equals("") || unread.equals("0") || unread.length()==0) {
				tv_ur.setVisibility(View.GONE);
				tv_ur.setText("1111");
			}else{
				tv_ur.setVisibility(View.VISIBLE);
				tv_ur.setText(unread);
			}
		}

	}

}
