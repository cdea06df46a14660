/*
 * Shows the details of one meal request whose id arrives as the int extra "id". onCreate binds the
 * views, shows a spinning HUD and calls getDate, which posts userid and id to "toMealInfo" through
 * RetrofitUtil and handles the reply asynchronously. On errorCode 0, the "examine" object fills a
 * DinnerInfo that setBaseInfo copies onto the text views, and "examineList" is parsed with Gson
 * into LeaveInfoApprove rows for the list. A network failure or any parse exception dismisses the
 * HUD and shows a toast instead.
 */
package com.garbeno.yzfgwoa.activity.dinner;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.leave.LeaveInfoApproveAdapter;
import com.garbeno.yzfgwoa.bean.DinnerInfo;
import com.garbeno.yzfgwoa.bean.LeaveInfoApprove;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.utils.RetrofitUtil;
import com.garbeno.yzfgwoa.utils.ToastUtil;
import com.garbeno.yzfgwoa.view.CommonListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DinnerInfoActivity extends Activity{

	private ImageButton back_btn;
	private TextView tv_date,tv_num,tv_dep,tv_tip,tv_reason;
	private KProgressHUD hud;
	private int id;
	private DinnerInfo dinnerInfo;
	private CommonListView cListView;
	private LeaveInfoApproveAdapter mAdapter;
	/**
	 * Handed to the adapter in initView and later changed in place, each time followed by
	 * notifyDataSetChanged.
	 */
	private List<LeaveInfoApprove> mData = new ArrayList<LeaveInfoApprove>();
	private Context mContext;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉窗口标题
		ExitApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.activity_dinnerinfo);
		// getExtras() must be non-null; if the "id" key is absent, Bundle.getInt yields 0.
		id = getIntent().getExtras().getInt("id");
		mContext = this;
		hud = KProgressHUD.create(DinnerInfoActivity.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
		// Must run before getDate, because the callback writes to these views and to mAdapter.
		initView();
		hud.show();
		getDate();
	}


	private void initView(){
		tv_num = (TextView)findViewById(R.id.tv_num);
		tv_tip = (TextView)findViewById(R.id.tv_tip);
		tv_reason = (TextView)findViewById(R.id.tv_reason);
		tv_dep = (TextView)findViewById(R.id.tv_dep);
		tv_date = (TextView)findViewById(R.id.tv_date);
		back_btn = (ImageButton)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		cListView = (CommonListView)findViewById(R.id.cListView);
		mAdapter = new LeaveInfoApproveAdapter(mContext,mData);
		cListView.setAdapter(mAdapter);
	}

	private void getDate(){
		JSONObject js = new JSONObject();
		try{
			js.put("userid", StaticParam.USER_ID);					
			js.put("id", id);	
		} catch (Exception e2) {
			return;
		}
		RetrofitUtil.init(js, "toMealInfo").enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				// Dismissed first, so the HUD goes away whether parsing below succeeds or throws.
				hud.dismiss();
				try {
					JSONObject jsonObj = new JSONObject(response.body().toString());
					int errorCode = jsonObj.getInt("errorCode");
					if(errorCode==0){
						JSONObject result = new JSONObject();
						// The "examine" object and the "examineList" array both come from this
						// "result" object.
						result = jsonObj.getJSONObject("result");
						JSONObject examine = result.getJSONObject("examine");

						dinnerInfo = new DinnerInfo();
						dinnerInfo.setYc_reason(examine.getString("yc_reason"));
						dinnerInfo.setL_person(examine.getInt("l_person"));
						dinnerInfo.setL_depart(examine.getString("l_depart"));
						dinnerInfo.setBz(examine.getString("bz"));
						dinnerInfo.setUse_time(examine.getString("use_time"));		

						setBaseInfo();

						Gson gson = new Gson();
						List<LeaveInfoApprove> list = gson.fromJson(result.getJSONArray("examineList").toString(),
								new TypeToken<List<LeaveInfoApprove>>() { }.getType());
						// An empty examineList leaves any rows already shown untouched.
						if(list.size()!=0){
							mData.clear();
							mData.addAll(list);
							mAdapter.notifyDataSetChanged();
						}					
					}
				} catch (Exception e) {
					// Catches every parse problem, such as a null body, a missing key or a wrong
					// type, so no partial failure escapes the callback.
					ToastUtil.show(mContext, "错误");
				}				
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				hud.dismiss();
				ToastUtil.show(mContext, "错误");
			}
		});
	}

	private void setBaseInfo(){
		// Appending "" turns the int into text; TextView.setText(int) would treat the number as a
		// string resource id.
		tv_num.setText(dinnerInfo.getL_person()+"");
		tv_reason.setText(dinnerInfo.getYc_reason());
		tv_dep.setText(dinnerInfo.getL_depart());
		tv_date.setText(dinnerInfo.getUse_time());
		tv_tip.setText(dinnerInfo.getBz());	
	}
}
