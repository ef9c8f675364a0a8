/*
 * Builds a heart rate variability report from an ECG file whose path arrives in the "filepath"
 * extra. The native algorithm is initialised, then fills HRV_des (six values) and analyze (twelve
 * flags) and returns an hrv figure. These feed a list adapter, a beats-per-minute label, an advice
 * text and six buttons marked selected when their flag is non-zero. Tapping a button shows a
 * reusable dialog with the title and detail for that problem.
 */
package com.zallelin.nologin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bltech.mobile.utils.EcgNative;
import com.zallelin.nologin.adapter.ReportAdapter;
import com.zallelin.nologin.customview.MyListView;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.TipsDialog;
import com.zallelin.nologin.utils.ReportDetail;

import java.io.File;

public class ReportActivity extends BaseActivity implements View.OnClickListener,MyTitleView.TitleRightOnclikListener {
	private Button bt_ecg1,bt_ecg2,bt_ecg3,bt_ecg4,bt_ecg5,bt_ecg6;
	private Button bt_ecg_title;
	private TextView tv_detail,tv_ecg_bpm;
	private TipsDialog ecgProblemDialog;
	private int[] HRV_des=new int[6];
	private int[] analyze=new int[12];
	private int ecgErrorType;
	private String[] problemTexts;
	private float hrv;
	private String adviceTips;

	static {
		// Catching Throwable also covers the Error raised when the native library cannot be
		// loaded, so the failure is logged and class initialisation still completes.
		try {
			System.loadLibrary("ecgalgo");
		} catch (Exception e) {
			Log.e("test", "error");
		} catch (Throwable e) {
			Log.e("test", "err");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		initData();
		initView();
	}
	
	
	
	private void initData() {
		        // EcgIni is called before any analysis, on every onCreate.
		        int Process_Rate = 50;
				EcgNative.EcgIni(Process_Rate);
		        problemTexts=getResources().getStringArray(R.array.ecgproblem);
				String file = getIntent().getStringExtra("filepath");
				// With a missing or empty path nothing is analysed, so initView shows all-zero
				// arrays: the bpm label reads "0" and no button is selected.
				if (!TextUtils.isEmpty(file) && new File(file).exists()) {
					//根据已有ECG文件作HRV 检测后返回心跳数及每个属性的险阻
			        hrv = EcgNative.HRV_des(file,HRV_des,analyze);
					// A zero in any of the six results is treated as a failed analysis; the method
					// returns before adviceTips is built, so the advice view gets no text.
					for (int i = 0; i < HRV_des.length; i++) {
						if (HRV_des[i] == 0) {
							Toast.makeText(ReportActivity.this, getString(R.string.HRV_Report_error), Toast.LENGTH_SHORT).show();
							return;
						}
					}
					adviceTips= ReportDetail.getHrvReportTips(hrv, HRV_des, this);
				}else{
					Toast.makeText(ReportActivity.this, getString(R.string.HRV_Report_fileisnotexist), Toast.LENGTH_SHORT).show();
				}
	}



	private void initView() {
		MyListView lv=(MyListView) findViewById(R.id.lv_report);
		MyTitleView title=(MyTitleView) findViewById(R.id.myTitleView_report);
		title.setRightListener(this);
		ReportAdapter adapter=new ReportAdapter(this,HRV_des,hrv);
		lv.setAdapter(adapter);
		TextView tv_advice=(TextView) findViewById(R.id.tv_report_advice);
		tv_advice.setText(adviceTips);
		bt_ecg1=(Button) findViewById(R.id.bt_report_ecg1);
		bt_ecg1.setOnClickListener(this);
		bt_ecg2=(Button) findViewById(R.id.bt_report_ecg2);
		bt_ecg2.setOnClickListener(this);
		bt_ecg3=(Button) findViewById(R.id.bt_report_ecg3);
		bt_ecg3.setOnClickListener(this);
		bt_ecg4=(Button) findViewById(R.id.bt_report_ecg4);
		bt_ecg4.setOnClickListener(this);
		bt_ecg5=(Button) findViewById(R.id.bt_report_ecg5);
		bt_ecg5.setOnClickListener(this);
		bt_ecg6=(Button) findViewById(R.id.bt_report_ecg6);
		bt_ecg6.setOnClickListener(this);
		tv_ecg_bpm=(TextView) findViewById(R.id.bt_report_ecg_bpm);
		// Index 5 of the results is what the bpm label shows.
		tv_ecg_bpm.setText(HRV_des[5]+"");
		bt_ecg1.setSelected(analyze[0] == 0? false:true);
		bt_ecg2.setSelected(analyze[1] == 0? false:true);
		bt_ecg3.setSelected(analyze[2] == 0? false:true);
		bt_ecg4.setSelected(analyze[3] == 0? false:true);
		bt_ecg5.setSelected(analyze[4] == 0? false:true);
		// The sixth button reflects analyze[7], not analyze[5]; buttons one to five use analyze[0]
		// to analyze[4].
		bt_ecg6.setSelected(analyze[7] == 0? false:true);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_more_cancel:
			// The dialog is dismissed only while the activity is still alive.
			if(isDestroyed()){
			}else{
				ecgProblemDialog.dismiss();
			}
			break;
		case R.id.bt_report_ecg1:
			// Each button sets the index into problemTexts before the shared dialog is shown; this
			// value must stay below the array's length.
			ecgErrorType=0;
			showEcgProblemData();
			break;
		case R.id.bt_report_ecg2:
			ecgErrorType=1;
			showEcgProblemData();
			break;
		case R.id.bt_report_ecg3:
			ecgErrorType=2;
			showEcgProblemData();
			break;
		case R.id.bt_report_ecg4:
			ecgErrorType=3;
			showEcgProblemData();
			break;
		case R.id.bt_report_ecg5:
			ecgErrorType=4;
			showEcgProblemData();
			break;
		case R.id.bt_report_ecg6:
			ecgErrorType=5;
			showEcgProblemData();
			break;
		}
	}
	private void showEcgProblemData(){
		// The dialog and its two views are created once and reused for every button, so later taps
		// only change the text.
		if(ecgProblemDialog==null){
			ecgProblemDialog=TipsDialog.creatTipsDialog(this, R.layout.dialog_ecg_error);
			bt_ecg_title=(Button) ecgProblemDialog.findViewById(R.id.button_ecg_errroe_title);
			tv_detail=(TextView) ecgProblemDialog.findViewById(R.id.tv_ecg_error_detail);
			ecgProblemDialog.findViewById(R.id.button_more_cancel).setOnClickListener(this);
		}
		String ecgProblem = problemTexts[ecgErrorType];
		// Each entry must hold a ':' separating title from detail; "Title:Detail" gives title
		// "Title" and detail "Detail", and text after a second ':' is dropped.
		String[] split = ecgProblem.split(":");
		bt_ecg_title.setText(split[0]);
		tv_detail.setText(split[1]);
		ecgProblemDialog.show();
	}



	@Override
	public void rightOnclick() {
		startActivity(new Intent(this,EcgActivityWatch.class));
		finish();
	}
}
