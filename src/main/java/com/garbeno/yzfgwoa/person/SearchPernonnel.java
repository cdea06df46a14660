/*
 * Search screen for the contact directory: each edit of the search box runs a keyword query on the
 * local database and shows the matches in a list. The query filter isGw comes from the
 * "preActivityName" extra, which must be present when the screen starts: "MsgActivity" gives "0"
 * and anything else gives "1". The same extra decides what tapping a row's button does. From
 * MsgActivity it opens ChatActivity; otherwise it opens PersonInfoActivity with the person's
 * numbers and a department parsed out of the display name. initPopupWindow builds a dial, SMS and
 * copy menu for up to five numbers of one person.
 */
package com.garbeno.yzfgwoa.person;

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
import android.view.View.OnClickListener;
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
import com.garbeno.yzfgwoa.activity.ChatActivity;
import com.garbeno.yzfgwoa.bean.PersonDao;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.db.DatabaseHelper;
import com.garbeno.yzfgwoa.utils.DensityUtil;

import java.util.List;

/**
 * 搜索通信录界面
 * 
 */
public class SearchPernonnel extends Activity {

	private EditText searchEdit;
	private ListView personnelList;
	private TextView resultText;
	/**
	 * Rebuilt for every non-empty edit in afterTextChanged, so it is null until the first search;
	 * message 1 relies on it having been set just before.
	 */
	SearchListAdapter listAdapter;
	/**
	 * Latest search result; the adapter keeps its own reference to the same list.
	 */
	private List<PersonDao> pern;
	/**
	 * Scratch holder for the display name of the row getView is currently building; it is
	 * overwritten on every getView call.
	 */
	private String _name;
	/**
	 * Read once in onCreate and consulted again on every row-button click to choose the chat or
	 * the detail screen.
	 */
	private String preActivityName;
	/**
	 * Created on the main thread and fed only from afterTextChanged, so both cases below run on
	 * the UI thread right after the search that posted them.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 means at least one match and shows the list. Message 2 means an empty box
			// or no match and hides the list. The result text view stays visible in both cases.
			switch (msg.what) {
			case 1:
				listAdapter.notifyDataSetChanged();
				personnelList.setVisibility(View.VISIBLE);
				resultText.setVisibility(View.VISIBLE);
				break;

			case 2:
				personnelList.setVisibility(View.GONE);
				resultText.setVisibility(View.VISIBLE);
				break;
			}
		};
	};
	

	// 初始化mobile选择框

	private void initPopupWindow(final Context context, View v, int vWidth, final String telPhone,
			final String mobilePhone, final String userName, final String pID,
			final String mobile2,final String dh1,final String dh2,final String telHome) {
		// Builds a full-width popup from p_management_function and wires its buttons to the number
		// arguments; each listener captures those final parameters.
		final View menuView = LayoutInflater.from(context).inflate(
				R.layout.p_management_function, null);
		// Outside-touchable plus focusable with a background drawable lets a tap outside the popup
		// or the back key dismiss it.
		final PopupWindow popup = new PopupWindow(menuView,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// 设置背景
		popup.setBackgroundDrawable(context.getResources().getDrawable(R.color.p_background));
		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(android.R.style.Animation_Dialog);
		popup.update();
		popup.setTouchable(true);
		popup.setFocusable(true);
		if (!popup.isShowing()) {
			int[] windorslocation = new int[2];
			v.getLocationOnScreen(windorslocation);
			// 点击时取得坐标，坐标大于一定值使离按钮近的坐标点向上移动
			if (DensityUtil.px2dip(v.getContext(), windorslocation[1]) > 250) {
				// Measuring with UNSPECIFIED specs gives the menu's natural height before it is
				// shown. For example, an anchor at y = 900 with a measured menu height of 400 puts
				// the popup's top at 500, ending at the anchor.
				menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				popup.showAtLocation(v, Gravity.TOP, windorslocation[0],
						windorslocation[1] - menuView.getMeasuredHeight());
			} else {
				// 更改显示在按钮下边
				popup.showAsDropDown(v, 0, 0);
			}
		}
		// One clipboard reference is shared by the five copy buttons; each copy replaces the
		// previous clip and confirms with a toast.
		final ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		Button chat_btn = (Button) menuView
				.findViewById(R.id.management_function_chat);
		// Chat needs only pID and the name; the other buttons use the phone numbers.
		chat_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),
						ChatActivity.class);
				intent.putExtra("pID", pID);
				intent.putExtra("name", userName);
				v.getContext().startActivity(intent);

			}
		});
		Button call_btn_1 = (Button) menuView
				.findViewById(R.id.management_function_call_1);
		call_btn_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_DIAL only fills in the dialer with the number, so the user still confirms
				// the call.
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + telPhone));
				context.startActivity(intent);
			}
		});
		Button msg_btn_1 = (Button) menuView
				.findViewById(R.id.management_function_msg_1);
		msg_btn_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The smsto: scheme opens a message composer addressed to that number.
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + telPhone));
				context.startActivity(intent);
			}
		});
		Button copy_btn_1 = (Button) menuView
				.findViewById(R.id.management_function_copy_1);
		copy_btn_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					clip.setText(telPhone.toString());
					Toast.makeText(SearchPernonnel.this, telPhone + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
				
			}
		});

		Button call_btn_2 = (Button) menuView
				.findViewById(R.id.management_function_call_2);
		call_btn_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + mobilePhone));
				context.startActivity(intent);
			}
		});
		Button msg_btn_2 = (Button) menuView
				.findViewById(R.id.management_function_msg_2);
		msg_btn_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + mobilePhone));
				context.startActivity(intent);
			}
		});
		Button copy_btn_2 = (Button) menuView
				.findViewById(R.id.management_function_copy_2);
		copy_btn_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					clip.setText(mobilePhone.toString());
					Toast.makeText(SearchPernonnel.this, mobilePhone + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
			}
		});

		Button call_btn_3 = (Button) menuView
				.findViewById(R.id.management_function_call_3);
		call_btn_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + mobile2));
				context.startActivity(intent);
			}
		});
		Button msg_btn_3 = (Button) menuView
				.findViewById(R.id.management_function_msg_3);
		msg_btn_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + mobile2));
				context.startActivity(intent);
			}
		});
		Button copy_btn_3 = (Button) menuView
				.findViewById(R.id.management_function_copy_3);
		copy_btn_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					clip.setText(mobile2.toString());
					Toast.makeText(SearchPernonnel.this, mobile2 + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
			}
		});
		
		Button call_btn_4 = (Button) menuView.findViewById(R.id.management_function_call_4);
		call_btn_4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + dh1));
				context.startActivity(intent);
			}
		});
		Button msg_btn_4 = (Button) menuView.findViewById(R.id.management_function_msg_4);
		msg_btn_4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + dh1));
				context.startActivity(intent);
			}
		});
		Button copy_btn_4 = (Button) menuView
				.findViewById(R.id.management_function_copy_4);
		copy_btn_4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clip.setText(dh1.toString());
				Toast.makeText(SearchPernonnel.this, dh1 + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
			}
		});
		
		Button call_btn_5 = (Button) menuView.findViewById(R.id.management_function_call_5);
		call_btn_5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + dh2));
				context.startActivity(intent);
			}
		});
		Button msg_btn_5 = (Button) menuView.findViewById(R.id.management_function_msg_5);
		msg_btn_5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("smsto:" + dh2));
				context.startActivity(intent);
			}
		});
		Button copy_btn_5 = (Button) menuView
				.findViewById(R.id.management_function_copy_5);
		copy_btn_5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clip.setText(dh2.toString());
				Toast.makeText(SearchPernonnel.this, dh2 + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
			}
		});
		TextView un_txtview = (TextView) menuView.findViewById(R.id.p_userName);
		un_txtview.setText(userName);
		TextView tel_txtview = (TextView) menuView.findViewById(R.id.p_telPhone);
		// An empty number shows the "(号码为空)" placeholder instead of a blank line; the buttons for
		// that slot are still wired with the empty string.
		if(telPhone.equals("")){
			tel_txtview.setText("(号码为空)");
		}else{
			tel_txtview.setText(telPhone);
		}
		TextView mob_txtview = (TextView) menuView.findViewById(R.id.p_mobilePhone);
		if(mobilePhone.equals("")){
			mob_txtview.setText("(号码为空)");
		}else{
			mob_txtview.setText(mobilePhone);
		}
		TextView mob2_txtview = (TextView) menuView.findViewById(R.id.p_mobile2);
		if(mobile2.equals("")){
			mob2_txtview.setText("(号码为空)");
		}else{
			mob2_txtview.setText(mobile2);
		}
		TextView dh1_txtview = (TextView) menuView.findViewById(R.id.p_dh1);
		if(dh1.equals("")){
			dh1_txtview.setText("(号码为空)");
		}else{
			dh1_txtview.setText(dh1);
		}
		TextView dh2_txtview = (TextView) menuView.findViewById(R.id.p_dh2);
		if(dh2.equals("")){
			dh2_txtview.setText("(号码为空)");
		}else{
			dh2_txtview.setText(dh2);
		}
	}
	/**
	 * Opens a fresh readable database for every call, runs the keyword query with the isGw filter
	 * and closes the database before returning the list.
	 */
	private List<PersonDao> queryPerson(String name,String isGw) {
		// 实例化database Helper
		DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
		// 取得database
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<PersonDao> result = dbHelper.queryPersonKey(db, name, isGw);
		db.close();
		return result;
	}
	/**
	 * Overwritten in onCreate from the caller's name and passed into every query.
	 */
	String isGw="1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registers with ExitApplication so the whole app can finish this screen together with the
		// others.
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.p_search);
		Intent i = getIntent();
		preActivityName = i.getStringExtra("preActivityName");
		// Coming from the message screen narrows the query with "0"; every other caller uses "1".
		if(preActivityName.equals("MsgActivity")){
			isGw="0";
		}else{
			isGw="1";
		}
		searchEdit = (EditText) findViewById(R.id.searchpersonnel_searchedit);
		personnelList = (ListView) findViewById(R.id.searchpersonnel_list);
		resultText = (TextView) findViewById(R.id.searchpersonnel_nulltext);
		// Only afterTextChanged acts, so every keystroke, paste or deletion triggers a full
		// database query.
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The emptiness test uses the untrimmed text, so input of only spaces is not empty
				// here and is queried as an empty key after trim.
				if (TextUtils.isEmpty(searchEdit.getText())) {
					mHandler.sendEmptyMessage(2);
				} else {
					pern = queryPerson(
							searchEdit.getText().toString().trim(),isGw);
					// A new adapter is set on each search instead of refilling the old one, so the
					// list always reflects only the latest query.
					listAdapter = new SearchListAdapter(
							SearchPernonnel.this, pern);
					personnelList.setAdapter(listAdapter);
					if (pern.size() > 0) {
						mHandler.sendEmptyMessage(1);
					} else {
						mHandler.sendEmptyMessage(2);
					}
				}
			}
		});

		ImageButton listview_search_ib = (ImageButton) findViewById(R.id.listview_search_ib);
		// The search icon is hidden because searching happens live as the user types.
		listview_search_ib.setVisibility(View.GONE);
	}


	/**
	 * Back finishes the screen and is also handed to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();

		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Adapter over one search result; its rows show the display name and a button whose action
	 * depends on preActivityName.
	 */
	class SearchListAdapter extends BaseAdapter {
		private List<PersonDao> pern;
		private Context context;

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
			// The position doubles as the id, since rows have no stable key.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Each call inflates a fresh row and ignores convertView, so no view is recycled.
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.p_search_list_context, null);
			// Names are shaped like "Name(Dept,Team)". A "null" inside marks a missing part that
			// is either removed or filled from the database below.
			_name = pern.get(position).getUserName();
			if (_name.contains("null")) {
				DatabaseHelper dbHelper;
				SQLiteDatabase db;
				// Drops the final character, then keeps what follows the last comma. For example,
				// "Wang(Office,null)" gives tempname "null".
				String tempname = _name.substring(0, _name.length() - 1)
						.substring(_name.lastIndexOf(",") + 1);
				// For any segment other than a lone comma, "null" is simply deleted. For example,
				// "Wang(Office,null)" becomes "Wang(Office,)".
				if (!tempname.equals(",")) {
					_name = _name.replace("null", "");
				} else {
					// Chain of lookups: a parent id from tempname, then ksbm and a department id
					// from that parent, then the department name, all on one database that is
					// closed afterwards.
					dbHelper = new DatabaseHelper(getApplicationContext());
					db = dbHelper.getReadableDatabase();
					String bmksParentID = dbHelper.queryBmksParentid(db, tempname);
					String ksbm = dbHelper.queryBmksksbm(db, bmksParentID);
					String dept_ID = dbHelper.queryBmksdepID(db,bmksParentID);
					String depName = dbHelper.queryDeptNameByID(db, dept_ID);
					db.close();
					_name = _name.replace("null",depName+","+ ksbm);
				}
			}
			TextView tx_name = (TextView) view
					.findViewById(R.id.searchpersonnel_list_context_name);
			tx_name.setText(_name);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.searchpersonnel_list_context_photo);
			Button mobile_btn = (Button) view
					.findViewById(R.id.searchpersonnel_list_context_btn);

			mobile_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the original PersonDao, not the rewritten _name, so the parsing below
					// sees the name exactly as stored.
					PersonDao personDao = pern.get(position);
					// Same mode test as onCreate: the message screen goes straight to chat.
					if(preActivityName.equals("MsgActivity")){
						Intent intent = new Intent(context,
								ChatActivity.class);
						intent.putExtra("pID", personDao.getpID());
						intent.putExtra("name", personDao.getUserName());
						context.startActivity(intent);
					}else{
						Intent intent = new Intent(SearchPernonnel.this,
								PersonInfoActivity.class);
						intent.putExtra("TelPhone", personDao.getTelPhone());
						intent.putExtra("MobilePhone", personDao.getMobilePhone());
						String username = personDao.getUserName();
						// Keeps the text before the first "(". For example, "Wang(Office,Team)"
						// gives "Wang". The name must contain "(".
						String realUserName = username.substring(0, username.indexOf("("));
						intent.putExtra("UserName", realUserName);
						intent.putExtra("pID", personDao.getpID());
						intent.putExtra("Mobile2", personDao.getMobile2());
						intent.putExtra("Dh1", personDao.getDh1());
						intent.putExtra("Dh2", personDao.getDh2());
						intent.putExtra("TelHome", personDao.getTelHome());
						intent.putExtra("Position", personDao.getPosition());
						if(personDao.getUserName().contains(",")){
							String uName = personDao.getUserName();
							// The team is taken between the last comma and the final character.
							// For "Wang(Office,Team)" this gives "Team", which is passed as
							// groupName.
							String bmks = uName.substring(0, uName.length()-1).substring(uName.lastIndexOf(",")+1);
							// The department is taken between the last "(" and the last comma. For
							// "Wang(Office,Team)" this gives "Office", which is passed as
							// deptName.
							String dpmentNm = uName.substring(0, uName.length()-1).substring(uName.lastIndexOf("(")+1, uName.lastIndexOf(","));
							DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
							SQLiteDatabase db = dbHelper.getReadableDatabase();
							dbHelper.queryGroupID(db, dpmentNm);
							db.close();
							intent.putExtra("groupName", bmks);
							intent.putExtra("deptName", dpmentNm);
						}else{
							String uName = personDao.getUserName();
							// Without a comma the whole bracket content is the department. For
							// example, "Wang(Office)" gives "Office", and groupName is sent empty.
							String dpmentNm = uName.substring(0, uName.length()-1).substring(uName.lastIndexOf("(")+1);
							DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
							SQLiteDatabase db = dbHelper.getReadableDatabase();
							dbHelper.queryGroupID(db, dpmentNm);
							db.close();
							intent.putExtra("groupName", "");
							intent.putExtra("deptName", dpmentNm);
						}
						startActivity(intent);
					}

					

				}
			});
			return view;
		}
	}
}
