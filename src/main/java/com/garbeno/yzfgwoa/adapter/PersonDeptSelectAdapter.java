/*
 * Backs a list of the people in one department for a person-picker screen, showing each person's
 * name and position. Each row's button has two outcomes depending on the global
 * StaticParam.CHAT_STATE flag. When the flag is 1, it looks up the person's account in the local
 * database and opens a chat. Otherwise, it hands the person's ID and name back to the hosting
 * PersonDeptSelectActivity as a result and closes it. A separate builder makes a popup contact
 * menu for one person, with dial, SMS and copy actions for up to five numbers.
 */
package com.garbeno.yzfgwoa.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.activity.ChatActivity;
import com.garbeno.yzfgwoa.activity.PersonDeptSelectActivity;
import com.garbeno.yzfgwoa.bean.PersonDao;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.db.DatabaseHelper;
import com.garbeno.yzfgwoa.service.XXService;
import com.garbeno.yzfgwoa.utils.DensityUtil;

import java.util.List;

/**
 * 人员选择
 */
public class PersonDeptSelectAdapter extends BaseAdapter {
	public static final String LOGIN_ACTION = "com.tzoa.action.LOGIN";
	private Activity activity;

	private PersonDeptSelectActivity context;

	private String _deptName;

	private List<PersonDao> personList;

	private String preActivityName;

	private XXService mXxService;

	/**
	 * Keeps the hosting activity, which later receives setResult and finish, and the caller's list
	 * itself rather than a copy, so edits to that list show up after the adapter is refreshed;
	 * deptName is kept for the database lookup in the result branch of the row button.
	 */
	public PersonDeptSelectAdapter(PersonDeptSelectActivity context, List<PersonDao> personList, String preActivityName,
			String deptName) {
		this.context = context;
		this.personList = personList;
		this._deptName = deptName;
		this.preActivityName = preActivityName;
	}

	/*
	 * 人员联系方式的功能菜单
	 */
	private void initPopupWindow(final Context context, View view, int position, final String telephone1,
			final String telephone2, final String userName, final String pId, final String mobile2, final String dh1,
			final String dh2, String extra) {
		// Builds a new popup for one person each time it is called; all five numbers must be
		// non-null, because they are compared with equals and copied with toString below.
		View popView = LayoutInflater.from(context).inflate(R.layout.p_management_function, null);
		// Full screen width, with height fitted to the inflated menu content.
		PopupWindow popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that touches outside the window, together with
		// setOutsideTouchable, can dismiss the popup.
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.p_background));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		// Focusable lets the popup take key events, so the back key closes it before reaching the
		// activity.
		popupWindow.setFocusable(true);
		if (!popupWindow.isShowing()) {
			int[] location = new int[2];
			// Reads the anchor's on-screen top edge; location[1] is a pixel y that is converted to
			// dp before the comparison below.
			view.getLocationOnScreen(location);
			int px = location[1];
			int dp = DensityUtil.px2dip(PersonDeptSelectAdapter.this.context, px);
			// Rows more than 250 dp from the top get the menu above them; rows nearer the top get
			// it dropped below, so the menu stays on screen either way.
			if (dp > 250) {
				// The popup view has not been laid out yet, so it is measured first to learn its
				// height; showing it at y minus that height puts its bottom edge at the row's top.
				popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				popupWindow.showAtLocation(view, Gravity.TOP, location[0], location[1] - popView.getMeasuredHeight());
			} else {
				popupWindow.showAsDropDown(view, 0, 0);
			}
		}
		// Uses the text-only android.text.ClipboardManager, fetched through the adapter's activity
		// rather than the context argument; all five copy buttons share it.
		final ClipboardManager clip = (ClipboardManager) PersonDeptSelectAdapter.this.context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		Button chat = (Button) popView.findViewById(R.id.management_function_chat);
		// Opens ChatActivity with the same "pID" and "name" extra keys used by the row button in
		// getView.
		chat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), ChatActivity.class);
				intent.putExtra("pID", pId);
				intent.putExtra("name", userName);
				v.getContext().startActivity(intent);
			}
		});
		Button call1 = (Button) popView.findViewById(R.id.management_function_call_1);
		call1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still has
				// to press call, so no call permission is needed.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone1));
				context.startActivity(intent);

			}
		});
		Button msg1 = (Button) popView.findViewById(R.id.management_function_msg_1);
		msg1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with an smsto URI opens the messaging app addressed to this
				// number.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + telephone1));
				context.startActivity(intent);
			}
		});
		Button copy1 = (Button) popView.findViewById(R.id.management_function_copy_1);
		copy1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replaces the clipboard text and confirms with a short toast that names the
				// copied number.
				clip.setText(telephone1.toString());// 复制
				Toast.makeText(PersonDeptSelectAdapter.this.context, telephone1 + " 号码复制成功，请 [粘贴] 使用",
						Toast.LENGTH_SHORT).show();
			}
		});
		// The remaining button sets repeat the same call, SMS and copy pattern; index 2 uses
		// telephone2, 3 uses mobile2, 4 uses dh1 and 5 uses dh2.
		Button call2 = (Button) popView.findViewById(R.id.management_function_call_2);
		call2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone2));
				context.startActivity(intent);

			}
		});
		Button msg2 = (Button) popView.findViewById(R.id.management_function_msg_2);
		msg2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + telephone2));
				context.startActivity(intent);
			}
		});
		Button copy2 = (Button) popView.findViewById(R.id.management_function_copy_2);
		copy2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clip.setText(telephone2.toString());// 复制
				Toast.makeText(PersonDeptSelectAdapter.this.context, telephone2 + " 号码复制成功，请 [粘贴] 使用",
						Toast.LENGTH_SHORT).show();
			}
		});
		Button call3 = (Button) popView.findViewById(R.id.management_function_call_3);
		call3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile2));
				context.startActivity(intent);

			}
		});
		Button msg3 = (Button) popView.findViewById(R.id.management_function_msg_3);
		msg3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile2));
				context.startActivity(intent);
			}
		});
		Button copy3 = (Button) popView.findViewById(R.id.management_function_copy_3);
		copy3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clip.setText(mobile2.toString());// 复制
				Toast.makeText(PersonDeptSelectAdapter.this.context, mobile2 + " 号码复制成功，请 [粘贴] 使用",
						Toast.LENGTH_SHORT).show();
			}
		});
		Button call4 = (Button) popView.findViewById(R.id.management_function_call_4);
		call4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dh1));
				context.startActivity(intent);

			}
		});
		Button msg4 = (Button) popView.findViewById(R.id.management_function_msg_4);
		msg4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + dh1));
				context.startActivity(intent);
			}
		});
		Button copy4 = (Button) popView.findViewById(R.id.management_function_copy_4);
		copy4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clip.setText(dh1.toString());// 复制
				Toast.makeText(PersonDeptSelectAdapter.this.context, dh1 + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT)
						.show();
			}
		});
		Button call5 = (Button) popView.findViewById(R.id.management_function_call_5);
		call5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dh2));
				context.startActivity(intent);

			}
		});
		Button msg5 = (Button) popView.findViewById(R.id.management_function_msg_5);
		msg5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + dh2));
				context.startActivity(intent);
			}
		});
		Button copy5 = (Button) popView.findViewById(R.id.management_function_copy_5);
		copy5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clip.setText(dh2.toString());// 复制
				Toast.makeText(PersonDeptSelectAdapter.this.context, dh2 + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT)
						.show();
			}
		});
		TextView nameView = (TextView) popView.findViewById(R.id.p_userName);
		nameView.setText(userName);
		// An empty number shows the placeholder text "(号码为空)" in place of the digits; a null
		// number would throw here.
		if (telephone1.equals("")) {
			TextView telephone1View = (TextView) popView.findViewById(R.id.p_telPhone);
			telephone1View.setText("(号码为空)");
		} else {
			TextView telephone1View = (TextView) popView.findViewById(R.id.p_telPhone);
			telephone1View.setText(telephone1);
		}
		// telephone2 is shown in the view with ID p_mobilePhone, not a view named after
		// telephone2.
		if (telephone2.equals("")) {
			TextView telephone2View = (TextView) popView.findViewById(R.id.p_mobilePhone);
			telephone2View.setText("(号码为空)");
		} else {
			TextView telephone2View = (TextView) popView.findViewById(R.id.p_mobilePhone);
			telephone2View.setText(telephone2);
		}
		if (mobile2.equals("")) {
			TextView mobile2View = (TextView) popView.findViewById(R.id.p_mobile2);
			mobile2View.setText("(号码为空)");
		} else {
			TextView mobile2View = (TextView) popView.findViewById(R.id.p_mobile2);
			mobile2View.setText(mobile2);
		}
		if (dh1.equals("")) {
			TextView dh1View = (TextView) popView.findViewById(R.id.p_dh1);
			dh1View.setText("(号码为空)");
		} else {
			TextView dh1View = (TextView) popView.findViewById(R.id.p_dh1);
			dh1View.setText(dh1);
		}
		if (dh2.equals("")) {
			TextView dh2View = (TextView) popView.findViewById(R.id.p_dh2);
			dh2View.setText("(号码为空)");
		} else {
			TextView dh2View = (TextView) popView.findViewById(R.id.p_dh2);
			dh2View.setText(dh2);
		}
	}

	@Override
	public int getCount() {
		// One row per PersonDao in the list that was passed in.
		return personList.size();
	}

	@Override
	public Object getItem(int position) {
		return personList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID is the row position, so it changes whenever the list order changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a new row layout on every call and fills it from the person at this position.
		LayoutInflater flater = LayoutInflater.from(context);
		View view = flater.inflate(R.layout.person_indept_item, null);
		final PersonDao pd = (PersonDao) getItem(position);
		TextView nameView = (TextView) view.findViewById(R.id.childto);
		if (pd.getUserName().length() == 3) {
			nameView.setText(pd.getUserName());
		} else {
			nameView.setText(pd.getUserName() + " ");
		}
		nameView.setText(pd.getUserName());
		TextView positionView = (TextView) view.findViewById(R.id.person_indept_position);
		// The position text comes straight from the PersonDao, with no placeholder when it is
		// empty.
		positionView.setText(pd.getPosition());

		Button button = (Button) view.findViewById(R.id.child_btn);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The global chat flag picks the branch at click time, not when the row is built.
				if (StaticParam.CHAT_STATE == 1) {
					DatabaseHelper helper = new DatabaseHelper(context);
					SQLiteDatabase db = helper.getReadableDatabase();
					// The account is read into a string before the database is closed, so closing
					// it first does not affect the intent.
					String account = helper.querypersonAccount(db, pd.getpID());
					db.close();
					Intent intent = new Intent(context, ChatActivity.class);
					intent.putExtra("pID", pd.getpID());
					intent.putExtra("name", pd.getUserName());
					intent.putExtra("account", account);
					context.startActivity(intent);
				} else {
					// Uses the application context for the helper in this branch, because the
					// activity is finished immediately after.
					DatabaseHelper helper = new DatabaseHelper(context.getApplicationContext());
					SQLiteDatabase db = helper.getReadableDatabase();
					helper.queryGroupID(db, _deptName);
					db.close();
					Intent intent = new Intent();
					// This branch uses the extra key "Pid", while the chat branch uses "pID";
					// receivers must read the matching key.
					intent.putExtra("Pid", personList.get(position).getpID());
					intent.putExtra("name", personList.get(position).getUserName());
					// Result code 4 goes to whichever activity started PersonDeptSelectActivity
					// for a result; PersonSelectAdapter starts it with request code 2.
					context.setResult(4, intent);
					context.finish();
				}
			}
		});
		return view;
	}

}
