/*
 * Lets the user search a local SQLite person table by typing, then pick a match from a list. Each
 * text change runs queryPerson on the UI thread, installs a fresh SearchListAdapter over the
 * results and posts message 1 or 2 to mHandler, which then shows the list or the empty-result
 * text. The intent extra preActivityName, read in onCreate, sets the isGw filter for every query.
 * It also decides what a row's button does: open ChatActivity, or hand the person back to the
 * caller with result code 4. initPopupWindow builds a contact card with dial, SMS and copy actions
 * for five numbers.
 */
package com.garbeno.yzfgwoa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.PersonDao;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.db.DatabaseHelper;
import com.garbeno.yzfgwoa.utils.DensityUtil;

import java.util.List;

/**
 * 
 * 消息界面的查找界面
 * 
 */
public class SearchSelectPernonnel extends Activity {
	private EditText searchEdit;
	private ListView personnelList;
	private TextView resultText;// 显示结果为空TextView
	/**
	 * Result of the latest query; the adapter is built over this same list, and both are replaced
	 * on each keystroke.
	 */
	private List<PersonDao> pern;
	/**
	 * Scratch field rewritten by getView for every row it draws, so its value only reflects the
	 * most recently drawn row.
	 */
	private String _name;
	SearchListAdapter searchAdapter;
	private String preActivityName;

	/**
	 * Handler bound to the main thread. 1 means there are results (refresh the list and show it).
	 * 2 means nothing to show (hide the list). The result text is hidden in case 1 and shown in case 2.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 搜索出结果
				searchAdapter.notifyDataSetChanged();
				personnelList.setVisibility(View.VISIBLE);
				resultText.setVisibility(View.GONE);
				break;
			case 2:// 没有搜索到结果
				personnelList.setVisibility(View.GONE);
				resultText.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Second argument to every queryPerson call; onCreate sets it to "0" when launched from
	 * MsgActivity and "1" otherwise, so this default is replaced before any search runs.
	 */
	String isGw = "1";

	// 监听返回键退出
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the activity, yet every key, including Back and Menu, still reaches
		// super.onKeyDown and its default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			break;

		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Inflates a popup showing userName and five numbers, wires a dial, SMS and copy button to
	 * each, and shows it beside anchor. Every string argument must be non-null because each one is
	 * read with equals and toString.
	 */
	private void initPopupWindow(final Context context, View anchor, int intt,
			final String telPhone, final String mobilePhone,
			final String userName, final String pId, final String mobile2,
			final String dh1, final String dh2, final String remark) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.p_management_function, null);
		final PopupWindow pWindow = new PopupWindow(layout,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.color.p_background));// 设置窗口背景颜色
		pWindow.setOutsideTouchable(true);// 设置点击外面区域可关闭
		pWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		pWindow.update();// 刷新布局
		pWindow.setTouchable(true);// 设置窗口可以被点击
		pWindow.setFocusable(true);// 设置窗口可以获得焦点

		if (!pWindow.isShowing()) {// 提供一个anchor让窗口显示的位置在参照对象的左右或者上下

			int[] location = new int[2];// 得到view在屏幕中的坐标
			anchor.getLocationOnScreen(location);

			// 判断view距离顶部是否有足够空间
			if (DensityUtil.px2dip(anchor.getContext(), location[1]) > 250) {
				// Picks a side by free space. With anchor at y = 600 px on a density-2 screen,
				// px2dip gives 300 dp, which is above 250, so the window is placed with TOP
				// gravity at anchor's x and at y minus getHeight(). At y = 400 px (200 dp) it
				// drops down under anchor instead.
				pWindow.showAtLocation(anchor, Gravity.TOP, location[0],
						location[1] - pWindow.getHeight());// 依赖于父布局
			} else {
				pWindow.showAsDropDown(anchor);// 默认显示出来在view正下方，依赖于view

			}

		}

		// 取到剪贴板管理器开启剪贴管理功能
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// 短信
		layout.findViewById(R.id.management_function_chat)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the chat screen for this person with the same extras, pID and
						// name, that the list button sends in MsgActivity mode.
						Intent it = new Intent(v.getContext(),
								ChatActivity.class);
						it.putExtra("pID", pId);
						it.putExtra("name", userName);
						v.getContext().startActivity(it);
					}
				});

		// The dial, SMS and copy buttons repeat for each number: suffix 1 uses telPhone, 2
		// mobilePhone, 3 mobile2, 4 dh1 and 5 dh2. ACTION_DIAL only opens the dialer with the
		// number filled in, so no call starts until the user confirms.
		layout.findViewById(R.id.management_function_call_1)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 进行拨号，不适合直接拨打电话
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + telPhone));
						context.startActivity(intent);
					}
				});

		layout.findViewById(R.id.management_function_msg_1)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the
						// number, with no message body.
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
								.parse("smsto:" + telPhone));
						context.startActivity(intent);
					}
				});

		Button btn1 = (Button) layout
				.findViewById(R.id.management_function_copy_1);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the number to the clipboard through the text-only ClipboardManager
				// fetched once above and shared by all five copy buttons, then shows a toast that
				// echoes the number.
				cmb.setText(telPhone.toString());
				Toast.makeText(SearchSelectPernonnel.this,
						telPhone + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT)
						.show();
			}
		});

		layout.findViewById(R.id.management_function_call_2)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 进行拨号，不适合直接拨打电话
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + mobilePhone));
						context.startActivity(intent);
					}
				});

		layout.findViewById(R.id.management_function_msg_2)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
								.parse("smsto:" + mobilePhone));
						context.startActivity(intent);
					}
				});

		Button btn2 = (Button) layout
				.findViewById(R.id.management_function_copy_2);
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmb.setText(mobilePhone.toString());
				Toast.makeText(SearchSelectPernonnel.this,
						mobilePhone + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT)
						.show();
			}
		});

		layout.findViewById(R.id.management_function_call_3)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 进行拨号，不适合直接拨打电话
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + mobile2));
						context.startActivity(intent);
					}
				});

		layout.findViewById(R.id.management_function_msg_3)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
								.parse("smsto:" + mobile2));
						context.startActivity(intent);
					}
				});

		Button btn3 = (Button) layout
				.findViewById(R.id.management_function_copy_3);
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmb.setText(mobile2.toString());
				Toast.makeText(SearchSelectPernonnel.this,
						mobile2 + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT)
						.show();
			}
		});

		layout.findViewById(R.id.management_function_call_4)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 进行拨号，不适合直接拨打电话
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + dh1));
						context.startActivity(intent);
					}
				});

		layout.findViewById(R.id.management_function_msg_4)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
								.parse("smsto:" + dh1));
						context.startActivity(intent);
					}
				});

		Button btn4 = (Button) layout
				.findViewById(R.id.management_function_copy_4);
		btn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmb.setText(dh1.toString());
				Toast.makeText(SearchSelectPernonnel.this,
						dh1 + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
			}
		});

		layout.findViewById(R.id.management_function_call_5)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 进行拨号，不适合直接拨打电话
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + dh2));
						context.startActivity(intent);
					}
				});

		layout.findViewById(R.id.management_function_msg_5)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
								.parse("smsto:" + dh2));
						context.startActivity(intent);
					}
				});

		Button btn5 = (Button) layout
				.findViewById(R.id.management_function_copy_5);
		btn5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cmb.setText(dh2.toString());
				Toast.makeText(SearchSelectPernonnel.this,
						dh2 + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
			}
		});

		TextView pUserNametxt = (TextView) layout
				.findViewById(R.id.p_userName);
		pUserNametxt.setText(userName);

		TextView pTelPhonetxt = (TextView) layout
				.findViewById(R.id.p_telPhone);
		// An empty number shows a placeholder text, but its buttons stay wired and act on the
		// empty string.
		if (telPhone.equals("")) {
			pTelPhonetxt.setText("(号码为空)");
		} else {
			pTelPhonetxt.setText(telPhone);
		}

		TextView pMobilePhonetxt = (TextView) layout
				.findViewById(R.id.p_mobilePhone);
		if (mobilePhone.equals("")) {
			pMobilePhonetxt.setText("(号码为空)");
		} else {
			pMobilePhonetxt.setText(mobilePhone);
		}

		TextView pMobile2txt = (TextView) layout
				.findViewById(R.id.p_mobile2);
		if (mobile2.equals("")) {
			pMobile2txt.setText("(号码为空)");
		} else {
			pMobile2txt.setText(mobile2);
		}

		TextView pDh1txt = (TextView) layout.findViewById(R.id.p_dh1);
		if (dh1.equals("")) {
			pDh1txt.setText("(号码为空)");
		} else {
			pDh1txt.setText(dh1);
		}

		TextView pDh2txt = (TextView) layout.findViewById(R.id.p_dh2);
		if (dh2.equals("")) {
			pDh2txt.setText("(号码为空)");
		} else {
			pDh2txt.setText(dh2);
		}

	}

	/**
	 * Opens a fresh helper and readable database for each call, runs the keyword query filtered by
	 * isGw, and closes the database before returning the list. It runs on the caller's thread,
	 * which for the text watcher is the UI thread, so a slow query delays typing.
	 */
	private List<PersonDao> queryPerson(String key, String isGw) {
		DatabaseHelper mHelper = new DatabaseHelper(getApplicationContext());
		SQLiteDatabase mDB = mHelper.getReadableDatabase();
		List<PersonDao> result = mHelper.queryPersonKey(mDB, key, isGw);
		mDB.close();
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.p_search);

		// 拿到启动这个活动的上一个Activity名称
		preActivityName = getIntent().getStringExtra("preActivityName");

		// getStringExtra returns null when the extra is absent, and calling equals on null throws,
		// so every launcher must pass preActivityName. Only the exact value "MsgActivity" selects
		// chat mode, and the adapter repeats this test on each click.
		if (preActivityName.equals("MsgActivity")) {
			// 表示当前是消息界面的点击新建进入的本界面
			isGw = "0";
		} else {
			// 表示当前是非消息界面进入的本界面
			isGw = "1";
		}
		searchEdit = (EditText) findViewById(R.id.searchpersonnel_searchedit);
		personnelList = (ListView) findViewById(R.id.searchpersonnel_list);
		resultText = (TextView) findViewById(R.id.searchpersonnel_nulltext);

		// 监听文字的改变事件
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当文本改变的时候会调用这个方法，文本可以是清空，也可以是输入删除

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// 文本改变之前会调用本方法

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 这个方法，会在改变之后调用

				if (TextUtils.isEmpty(searchEdit.getText())) {
					// 当前搜索框为空，隐藏结果列表
					mHandler.sendEmptyMessage(2);
				} else {

					// The emptiness test above reads the untrimmed text while the query gets the
					// trimmed text, so input of only spaces still runs a query with an empty key.
					pern = queryPerson(searchEdit.getText().toString().trim(),
							isGw);// 查询符合条件的人
					// A new adapter replaces the old one on every change. The message posted below
					// is handled after this callback returns, and case 1 then notifies the adapter
					// just installed.
					searchAdapter = new SearchListAdapter(
							SearchSelectPernonnel.this, pern);
					personnelList.setAdapter(searchAdapter);
					if (pern.size() > 0) {
						mHandler.sendEmptyMessage(1);
					} else {
						mHandler.sendEmptyMessage(2);
					}

				}
			}
		});

		ImageButton search_ib = (ImageButton) findViewById(R.id.listview_search_ib);
		search_ib.setVisibility(View.GONE);
	}

	// 搜索找到的数据源
	class SearchListAdapter extends BaseAdapter {
		private Context context;
		private List<PersonDao> pern;

		public SearchListAdapter(Context context, List<PersonDao> pern) {
			this.context = context;
			this.pern = pern;
		}

		@Override
		public int getCount() {
			return pern.size();
		}

		@Override
		public Object getItem(int position) {
			return pern.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not reused, so each
			// row's text and listener are set from scratch.
			View view = LayoutInflater.from(context).inflate(
					R.layout.p_search_list_context, null);
			_name = pern.get(position).getUserName();
			// A name containing "null" has a missing part. For "A,B,null" (length 8), the name
			// minus its last character is "A,B,nul", and the text after the last comma is "nul",
			// and the name does not end with a comma, so the first branch runs and gives "A,B,".
			if (_name.contains("null")) {
				// 表示人员不存在角色
				String lastSubstring = _name.substring(0, _name.length() - 1);
				// lastSubstring ends up as the text between the last comma and the name's final
				// character; it is used only as the lookup key in the second branch.
				int lastIndexOf = lastSubstring.lastIndexOf(",");
				lastSubstring = lastSubstring.substring(lastIndexOf + 1);

				if (!_name.endsWith(",")) {
					// 表示人员没有角色，但是有科室
					_name = _name.replace("null", "");
				} else {
					// 表示人员没有角色，也没有科室
					DatabaseHelper databaseHelper = new DatabaseHelper(
							getApplicationContext());
					SQLiteDatabase readableDatabase = databaseHelper
							.getReadableDatabase();
					// Traced for "A,null,K7,": the key is "K7", and queryBmksParentid maps it to a
					// parent ID that feeds both queryBmksksbm and queryBmksdepID.
					// queryDeptNameByID turns the second result into deptName, so "null" becomes
					// deptName, a comma, then the queryBmksksbm result. These lookups run on every
					// draw of such a row.
					String BmksparentID = databaseHelper
							.queryBmksParentid(readableDatabase, lastSubstring);
					String BmksksmcById = databaseHelper.queryBmksksbm(
							readableDatabase, BmksparentID);
					String BmksdepID = databaseHelper.queryBmksdepID(
							readableDatabase, BmksparentID);
					String deptName = databaseHelper.queryDeptNameByID(
							readableDatabase, BmksdepID);
					databaseHelper.close();
					_name = _name
							.replace("null", deptName + "," + BmksksmcById);
				}

			}
			TextView searchItem = (TextView) view
					.findViewById(R.id.searchpersonnel_list_context_name);
			// The row shows the rebuilt _name, whereas the click handler below sends
			// person.getUserName() unchanged.
			searchItem.setText(_name);
			ImageView headPhiote = (ImageView) view
					.findViewById(R.id.searchpersonnel_list_context_photo);
			Button manageBtn = (Button) view
					.findViewById(R.id.searchpersonnel_list_context_btn);
			manageBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The person is read from the adapter's list at click time, using the position
					// captured when the row was drawn.
					final PersonDao person = pern.get(position);
					if (preActivityName.equals("MsgActivity")) {
						// 当前界面时消息界面进入的本界面
						// 打开聊天界面
						Intent intent = new Intent(context, ChatActivity.class);
						intent.putExtra("pID", person.getpID());
						intent.putExtra("name", person.getUserName());
						context.startActivity(intent);
					} else {
						// 当前界面不是消息界面进入的本界面
						Intent intent = new Intent();
						// The result extra key is "Pid", unlike the "pID" key sent to
						// ChatActivity. The caller receives these with result code 4, and finish
						// returns control to it.
						intent.putExtra("Pid", person.getpID());
						intent.putExtra("name", person.getUserName());
						SearchSelectPernonnel.this.setResult(4, intent);
						finish();
					}

				}
			});
			return view;
		}
	}
}
