/*
 * Builds one list row per channel, showing its name, an icon picked by exact name match and a red
 * unread-count badge. Like the grid adapter, it holds the caller's list, and only setList redraws
 * on its own. Every getView call inflates a fresh row and attaches a new BadgeView to that row's
 * unread text.
 */
package com.garbeno.yzfgwoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.ChannelItem;

import java.util.List;

public class ColumnListAdapter extends BaseAdapter {
	private List<ChannelItem> list;
	private Context context;
	/**
	 * Holds only the badge created by the most recent getView call; each row's badge stays
	 * attached to its own row view.
	 */
	private BadgeView badgeView;

	private LayoutInflater layoutInflater;

	public ColumnListAdapter(Context context, List<ChannelItem> list) {
		this.context = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
	}

	public void setList(List<ChannelItem> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	public void addList(List<ChannelItem> list) {
		this.list.addAll(list);
	}

	public void clearList() {
		list.clear();
	}

	public List<ChannelItem> getList() {
		return this.list;
	}

	/**
	 * The size check only skips an empty list; a position outside 0..size-1 still makes
	 * List.remove throw.
	 */
	public void removeItem(int position) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 每次都重新加载column_list_item布局，不复用convertView
		View view = layoutInflater.inflate(R.layout.column_list_item, null);
		TextView unreadNumText = (TextView) view.findViewById(R.id.tv_ud);
		ImageView iv_icon =(ImageView) view.findViewById(R.id.iv_icon);
		TextView aName=(TextView) view.findViewById(R.id.c_name);
		//在未读里显示红色数字
		badgeView = new BadgeView(context, unreadNumText);
		String str = this.list.get(position).getUnread();
		// A badge is shown only for a non-null, non-empty value other than "0"; for example "3"
		// shows a 3 badge, while null, "" or "0" hide it.
		if (str !=null && !str.equals("0") && !str.equals("") && str.length()!=0) {
			//设置badge要在badgeView.show()之前，否则显示不出来
			badgeView.setText(str);
			badgeView.setBadgePosition(5);
			badgeView.show();
			} else {
			badgeView.hide();
		}
		String name= this.list.get(position).getName();
		aName.setText(name);
		// An exact string match on the channel name picks the icon drawable. A name outside this
		// chain leaves the icon with the layout's default background. The name must not be null,
		// since equals is called on it.
		if (name.equals("公文处理")) {
			iv_icon.setBackgroundResource(R.drawable.gwcl);;
		} else if (name.equals("通知公告")) {
			iv_icon.setBackgroundResource(R.drawable.tzgg);
		} else if (name.equals("公文查询")) {
			iv_icon.setBackgroundResource(R.drawable.gwcx);
		} else if (name.equals("通讯录")) {
			iv_icon.setBackgroundResource(R.drawable.txl);
		} else if (name.equals("政务邮件")) {
			iv_icon.setBackgroundResource(R.drawable.zwyj);
		} else if (name.equals("内部短信")) {
			iv_icon.setBackgroundResource(R.drawable.nbjl);
		} else if (name.equals("期刊")) {
			iv_icon.setBackgroundResource(R.drawable.gwcl);;
		} else if (name.equals("个人日程")) {
			iv_icon.setBackgroundResource(R.drawable.grrc);
		} else if (name.equals("政府期刊")) {
			iv_icon.setBackgroundResource(R.drawable.jtqk);
		} else if (name.equals("公文收藏")) {
			iv_icon.setBackgroundResource(R.drawable.d_save);
		}

		return view;
	}

	/**
	 * Holder type for a name and an address TextView; setcName and setaName both assign the same
	 * name field.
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
