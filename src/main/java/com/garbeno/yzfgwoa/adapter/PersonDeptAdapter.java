/*
 * Builds the rows of a department's staff list from a list of PersonDao entries, showing each
 * person's name and job position with one button per row. The row button branches on
 * StaticParam.CHAT_STATE: when it is 1 the person's account is read from the local database and
 * ChatActivity opens, otherwise PersonInfoActivity opens with the person's phone fields copied
 * into the intent. A second path builds a popup window that lists up to five numbers of one
 * person, each with dial, SMS and copy buttons, plus a chat button. The stored context, the person
 * list and the department name are shared by both paths.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.activity.ChatActivity;
import com.garbeno.yzfgwoa.bean.PersonDao;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.db.DatabaseHelper;
import com.garbeno.yzfgwoa.person.PersonInfoActivity;
import com.garbeno.yzfgwoa.service.XXService;
import com.garbeno.yzfgwoa.utils.DensityUtil;

import java.util.List;

public class PersonDeptAdapter extends BaseAdapter {

    private Context context;
    private Activity activity;
    /**
     * The caller's list is stored as-is, so getCount, getItem and the click handlers all read
     * whatever that list holds at the time they run.
     */
    private List<PersonDao> personList;
    /**
     * Passed on to PersonInfoActivity as "deptName" and used for the group lookup on the non-chat
     * path.
     */
    private String _deptName;
    private String preActivityName;
    public static final String LOGIN_ACTION = "com.tzoa.action.LOGIN";
    private XXService mXxService;

    /**
     * Keeps references only; no view is built here, and rows are created lazily by getView.
     */
    public PersonDeptAdapter(Context context, List<PersonDao> persons, String activityName, String deptName) {
        this.context = context;
        this.personList = persons;
        this._deptName = deptName;
        preActivityName = activityName;
    }

    /**
     * Fills a popup with the person's name and five numbers (TelPhone, MobilePhone, Mobile2, Dh1,
     * Dh2), then wires three actions to each number: dial, SMS and copy to clipboard. All number
     * arguments must be non-null, because the display checks near the end call equals on them.
     */
    private void initPopupWindow(final Context ctx, final View parent, final int deptID,
                                 final String TelPhone, final String MobilePhone, final String UserName, final String pID,
                                 final String Mobile2, final String Dh1, final String Dh2, String TelHome) {
        // 自定义一个弹出窗口
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Inflated with a null root, so the layout's own root size attributes are ignored; the
        // PopupWindow constructor supplies full width and content-wrapped height instead.
        final View mView = inflater.inflate(R.layout.p_management_function, null);
        final PopupWindow popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        //点击外部popueWindow消失
        popupWindow.setBackgroundDrawable(ctx.getResources().getDrawable(R.color.p_background));
        // On older platform versions an outside touch only dismisses the popup when a background
        // drawable is set, which is why the background is applied first.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.update();
        popupWindow.setTouchable(true);
        // Focusable lets the popup take key input, so the back key closes it before it reaches the
        // activity.
        popupWindow.setFocusable(true);

        if (!popupWindow.isShowing()) {
            int[] location = new int[2];
            parent.getLocationOnScreen(location);

            // location[1] is the anchor's top edge in screen pixels. It is converted to dp so the
            // 250 threshold means the same physical distance on every density; for example, 900 px
            // at density 3.0 becomes 300 dp, so the popup opens above.
            int px = location[1];
            float dip = DensityUtil.px2dip(context, px);

            // 靠下的条目在上方弹出，否则在下方弹出
            if (dip > 250) {
                // Measuring with UNSPECIFIED gives the content's natural height, which is
                // subtracted from the anchor's top. A 600 px tall popup over a row at y=900 is
                // placed at y=300, so its bottom meets the row's top edge.
                mView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                popupWindow.showAtLocation(parent, Gravity.TOP, location[0],
                        location[1] - mView.getMeasuredHeight());
            } else {
                // Rows near the top of the screen open the popup just below the anchor, aligned
                // with its left edge.
                popupWindow.showAsDropDown(parent, 0, 0);
            }
        }

        // One clipboard instance is captured by all five copy buttons; this is the older text-only
        // ClipboardManager.
        final android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        ((Button) mView.findViewById(R.id.management_function_chat)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the row button's chat path, this intent carries only pID and name, with
                // no account extra.
                Intent intent = new Intent(v.getContext(), ChatActivity.class);

                intent.putExtra("pID", pID);
                intent.putExtra("name", UserName);
                v.getContext().startActivity(intent);
            }
        });
        ((Button) mView.findViewById(R.id.management_function_call_1)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is involved.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + TelPhone));
                ctx.startActivity(intent);
            }
        });
        ((Button) mView.findViewById(R.id.management_function_msg_1)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The smsto: scheme opens a messaging app with the number as recipient; an empty
                // number gives a bare "smsto:" URI.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TelPhone));
                ctx.startActivity(intent);
            }
        });
        ((Button) mView.findViewById(R.id.management_function_copy_1)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies the raw string even when it is empty; the toast then shows only the fixed
                // message text.
                clipboard.setText(TelPhone.toString());
                Toast.makeText(context, TelPhone + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
            }
        });
        ((Button) mView.findViewById(R.id.management_function_call_2)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + MobilePhone));
                ctx.startActivity(intent);
            }
        });
        ((Button) mView.findViewById(R.id.management_function_msg_2)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + MobilePhone));
                ctx.startActivity(intent);
            }
        });
        ((Button) mView.findViewById(R.id.management_function_copy_2)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clipboard.setText(MobilePhone.toString());
                Toast.makeText(context, MobilePhone + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
            }
        });
        ((Button) mView.findViewById(R.id.management_function_call_3)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Mobile2));
                ctx.startActivity(intent);
            }
        });
        ((Button) mView.findViewById(R.id.management_function_msg_3)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Mobile2));
                ctx.startActivity(intent);
            }
        });
        ((Button) mView.findViewById(R.id.management_function_copy_3)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clipboard.setText(Mobile2.toString());
                Toast.makeText(context, Mobile2 + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
            }
        });

        ((Button) mView.findViewById(R.id.management_function_call_4)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Dh1));
                ctx.startActivity(intent);
            }
        });
        ((Button) mView.findViewById(R.id.management_function_msg_4)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Dh1));
                ctx.startActivity(intent);
            }
        });
        ((Button) mView.findViewById(R.id.management_function_copy_4)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clipboard.setText(Dh1.toString());
                Toast.makeText(context, Dh1 + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
            }
        });

        ((Button) mView.findViewById(R.id.management_function_call_5)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Dh2));
                ctx.startActivity(intent);
            }
        });
        ((Button) mView.findViewById(R.id.management_function_msg_5)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Dh2));
                ctx.startActivity(intent);
            }
        });
        ((Button) mView.findViewById(R.id.management_function_copy_5)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clipboard.setText(Dh2.toString());
                Toast.makeText(context, Dh2 + " 号码复制成功，请 [粘贴] 使用", Toast.LENGTH_SHORT).show();
            }
        });

        //设置号码显示名称
        ((TextView) mView.findViewById(R.id.p_userName)).setText(UserName);

        TextView telPhone = (TextView) mView.findViewById(R.id.p_telPhone);
        // An empty number shows a placeholder label, while its dial, SMS and copy buttons stay
        // wired to the empty value.
        if (TelPhone.equals("")) {
            telPhone.setText("(号码为空)");

        } else {
            telPhone.setText(TelPhone);
        }

        TextView mobilePhone = (TextView) mView.findViewById(R.id.p_mobilePhone);
        if (MobilePhone.equals("")) {
            mobilePhone.setText("(号码为空)");

        } else {
            mobilePhone.setText(MobilePhone);
        }

        TextView mobile2 = (TextView) mView.findViewById(R.id.p_mobile2);
        if (Mobile2.equals("")) {
            mobile2.setText("(号码为空)");

        } else {
            mobile2.setText(Mobile2);
        }

        TextView dh1 = (TextView) mView.findViewById(R.id.p_dh1);
        if (Dh1.equals("")) {
            dh1.setText("(号码为空)");

        } else {
            dh1.setText(Dh1);
        }

        TextView dh2 = (TextView) mView.findViewById(R.id.p_dh2);
        if (Dh2.equals("")) {
            dh2.setText("(号码为空)");

        } else {
            dh2.setText(Dh2);
        }
    }

    @Override
    public int getCount() {
        // The row count follows the list size at each call; an empty list yields no rows.
        return personList.size();
    }

    @Override
    public Object getItem(int position) {
        return personList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list is reordered or
        // changed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call, and the passed-in convertView is overwritten
        // rather than reused.
        convertView = LayoutInflater.from(context).inflate(R.layout.person_indept_item, null);
        final PersonDao contact = (PersonDao) getItem(position);

        TextView mTextView = (TextView) convertView.findViewById(R.id.childto);
        if (contact.getUserName().length() == 3) {
            mTextView.setText(contact.getUserName());
        } else {
            mTextView.setText(contact.getUserName() + " ");
        }
        mTextView.setText(contact.getUserName());

        TextView position_value = (TextView) convertView.findViewById(R.id.person_indept_position);
        // The position text comes straight from the bean; a null value just leaves the TextView
        // empty.
        position_value.setText(contact.getPosition());

        Button button = (Button) convertView.findViewById(R.id.child_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The global chat flag decides, at click time rather than bind time, whether the
                // button opens a chat or the person's detail page.
                if (StaticParam.CHAT_STATE == 1) {
                    // A helper is opened per click just to look up the chat account by pID, and it
                    // is closed before the activity starts, so the string it returned is the only
                    // thing carried forward.
                    DatabaseHelper dbHelper = new DatabaseHelper(context);
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    String account = dbHelper.querypersonAccount(db, contact.getpID());
                    dbHelper.close();

                    // The account found above goes along with pID and name so the chat screen
                    // knows whom to address.
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("pID", contact.getpID());
                    intent.putExtra("name", contact.getUserName());
                    intent.putExtra("account", account);

                    context.startActivity(intent);
                } else {
                    // The application context is used here, so the helper does not hold on to the
                    // row's activity.
                    DatabaseHelper dbhelper = new DatabaseHelper(context.getApplicationContext());
                    SQLiteDatabase db = dbhelper.getReadableDatabase();
                    dbhelper.queryGroupID(db, _deptName);
                    dbhelper.close();

                    Intent intent = new Intent(context, PersonInfoActivity.class);
                    // Every field is read again from personList by the final position captured
                    // when the row was bound. The list must still hold that index when the button
                    // is tapped.
                    intent.putExtra("TelPhone", personList.get(position).getTelPhone());
                    intent.putExtra("MobilePhone", personList.get(position).getMobilePhone());
                    intent.putExtra("UserName", personList.get(position).getUserName());
                    intent.putExtra("pID", personList.get(position).getpID());
                    intent.putExtra("Mobile2", personList.get(position).getMobile2());
                    intent.putExtra("Dh1", personList.get(position).getDh1());
                    intent.putExtra("Dh2", personList.get(position).getDh2());
                    intent.putExtra("TelHome", personList.get(position).getTelHome());
                    intent.putExtra("Position", personList.get(position).getPosition());
                    // The department name stored in the constructor is forwarded unchanged, so
                    // every row of one adapter sends the same value.
                    intent.putExtra("deptName", _deptName);
                    intent.putExtra("groupName", "");
                    context.startActivity(intent);
                }
            }
        });
        // The new row is returned with its name, position and button listener already bound.
        return convertView;
    }
}
