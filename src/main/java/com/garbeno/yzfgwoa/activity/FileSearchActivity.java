/*
 * Search form that collects a date range, a read status, a title and a document number, then hands
 * them as intent extras to FileSearchActivity's result screen; no request is made here. Both dates
 * default to January 1 of the current year through today, and each date field opens a picker
 * through the Activity's managed-dialog ids.
 */
package com.garbeno.yzfgwoa.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.common.MyTime;

import org.json.JSONObject;

public class FileSearchActivity extends Activity implements View.OnClickListener {
	private ImageButton back_btn;
	private EditText et_start;
	private EditText et_end;
	private Button doc_search;
	private EditText doc_et_title;
	private EditText doc_et_no;
	private RadioGroup mRg;
	/**
	 * Read-status filter, "0" or "1", following the checked radio button; starts at "0".
	 */
	private String stauts;
	/**
	 * Managed-dialog ids passed to showDialog and resolved in onCreateDialog.
	 */
	private static final int DATE_START = 1;
	private static final int DATE_END = 2;

	private JSONObject jsonResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_filesearch);
		initView();
	}

	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		et_start = (EditText) findViewById(R.id.doc_et_dateStart);
		et_end = (EditText) findViewById(R.id.doc_et_dateEnd);
		doc_search = (Button) findViewById(R.id.doc_search);
		doc_et_title = (EditText) findViewById(R.id.doc_et_title);
		doc_et_no = (EditText) findViewById(R.id.doc_et_no);
		et_start.setOnClickListener(this);
		et_end.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		doc_search.setOnClickListener(this);

		mRg = (RadioGroup) findViewById(R.id.radioGroup1);
		stauts = "0";// 阅读情况默认0
		mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio0) {
					stauts = "0";
				}
				if (checkedId == R.id.radio1) {
					stauts = "1";
				}
			}
		});

		// Months are passed zero-based, the same form DatePicker delivers to onDateSet, so 0 means
		// January and the current month is getCurrentMonth() - 1.
		et_start.setText(MyTime.getDate(MyTime.getCurrentYear(), 0, 1));
		et_end.setText(MyTime.getDate(MyTime.getCurrentYear(),
				MyTime.getCurrentMonth() - 1, MyTime.getCurrentDay()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		// Extra keys must match what FileSearchResultActivity reads; all text is trimmed and may
		// be empty.
		case R.id.doc_search: {
			Intent intent = new Intent();
			intent.setClass(FileSearchActivity.this,
					FileSearchResultActivity.class);
			intent.putExtra("s_time", et_start.getText().toString().trim());
			intent.putExtra("e_time", et_end.getText().toString().trim());
			intent.putExtra("stauts", stauts);
			intent.putExtra("title", doc_et_title.getText().toString().trim());
			intent.putExtra("docunoJgdz", doc_et_no.getText().toString().trim());
			startActivity(intent);
			break;
		}

		case R.id.doc_et_dateStart:
			// showDialog builds the picker once through onCreateDialog and reuses it, so it opens
			// at the default date, not at the field's current text.
			showDialog(DATE_START);
			break;
		case R.id.doc_et_dateEnd:
			showDialog(DATE_END);
			break;
		default:
			break;
		}
	}

	/**
	 * Writes the picked start date into its field in the same format as the defaults.
	 */
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			et_start.setText(MyTime.getDate(year, monthOfYear, dayOfMonth));
		}
	};

	DatePickerDialog.OnDateSetListener onDateSetListener2 = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			et_end.setText(MyTime.getDate(year, monthOfYear, dayOfMonth));
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_START:
			return new DatePickerDialog(this, onDateSetListener,
					MyTime.getCurrentYear(), 0, 1);
		case DATE_END:
			return new DatePickerDialog(this, onDateSetListener2,
					MyTime.getCurrentYear(), MyTime.getCurrentMonth() - 1,
					MyTime.getCurrentDay());
		}
		// Ids other than the two date ids get no dialog.
		return null;
	}
}
