/*
 * Shows the entries of the shared StaticParam.actionData record as a list. onCreate copies each
 * YbDao entry into a DocActionDao row and puts one extra row in front. It then binds the rows to
 * DocActionAdapter over the doc_action layout. StaticParam.actionData must be set before this
 * activity starts. With no entries, a placeholder text replaces the list.
 */
package com.garbeno.yzfgwoa.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.DocActionAdapter;
import com.garbeno.yzfgwoa.bean.DocActionDao;
import com.garbeno.yzfgwoa.bean.YbDao;
import com.garbeno.yzfgwoa.bean.YblcDao;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;

import java.util.ArrayList;
import java.util.List;

public class FragmentActivity2 extends Activity {
	ListView actionListView; // 操作列表
	private Context _context;
	private List<DocActionDao> actionList = new ArrayList<DocActionDao>(); // Adapter数据绑定
	Boolean startFlag2 = false;
	Boolean startFlag3 = false;
	String ybyj;

	private YblcDao yDao = new YblcDao();

	// 列表为空时显示的提示信息
	private TextView listViewNullText;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		_context = this;
		// The field's initial YblcDao is replaced here, so only the static value counts; if it or
		// its getYbDao list is null, onCreate throws.
		yDao = StaticParam.actionData;
		List<YbDao> ybDao = yDao.getYbDao();
		for (int i = 0; i < ybDao.size(); i++) {
			// The row with bllx "-2" and nothing else set is added only before the first entry, so
			// the list is empty or holds one more row than there are entries: three entries give
			// four rows.
			if (i == 0) {
				DocActionDao actionData = new DocActionDao();
				actionData.setBllx("-2");
				actionList.add(actionData);
			}

			DocActionDao actionData = new DocActionDao();

			actionData.setBlr(ybDao.get(i).getBlruserName());
			actionData.setBlyj(ybDao.get(i).getBlresult());
			actionData.setBldesc(ybDao.get(i).getBltime());
			actionData.setZfdesc(ybDao.get(i).getZftime());
			actionData.setFlag(ybDao.get(i).getFlag());
			actionData.setYbtype(ybDao.get(i).getYbtype());
			actionData.setYbtypeName(ybDao.get(i).getYbtypeName());
			actionData.setZfr(ybDao.get(i).getZfrName());
			// Each copied row is marked "1111", which sets it apart from the leading "-2" row.
			actionData.setBllx("1111");

			actionList.add(actionData);
		}

		setContentView(R.layout.doc_action);
		actionListView = (ListView) this.findViewById(R.id.doc_action_lv);
		DocActionAdapter actionAdapter = new DocActionAdapter(_context, actionList);
		actionListView.setAdapter(actionAdapter);

		listViewNullText = (TextView) this.findViewById(R.id.listview_nulltext);
		// A size below 1 can only mean no entries, since any entry also brings the leading row.
		if (actionList.size() < 1) {
			listViewNullText.setVisibility(View.VISIBLE);
			actionListView.setVisibility(View.GONE);
		} else {
			listViewNullText.setVisibility(View.GONE);
			actionListView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
