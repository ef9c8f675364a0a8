/*
 * Shows progress toward the current sport plan goal inside a fragment. changeGoal reads the device
 * address, the plan dates, the weekday set, the plan type and the goal level from shared
 * preferences. It then loads the stored sport records between the dates through SportDetailDao and
 * sums the one measure that the type selects. It also has countPlanDays set the field day to the
 * number of plan weekdays in the range. changeGoalProgress then scales the per-day goal by day and
 * fills the text views and the progress bar. changeGoal runs when the view is built, whenever the
 * fragment is hidden or shown, and after a started activity returns RESULT_OK.
 */
package com.zallelin.nologin;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The title bar's right button opens SetPlanActivity, and the left button toggles the SlidingMenu
 * found in the hosting activity.
 */
public class SportPlanActivity extends Fragment implements MyTitleView.TitleRightOnclikListener{

	
	private MyTitleView titleView;
	private RoundCornerProgressBar progress_goal;
	
	private TextView tv_goal_calire,tv_goal_time,tv_goal_step,tv_progressTxt,tv_completeTxt,tv_not_completeTxt,tv_remind;
	private Typeface typeFace;
	private SportDetailDao sportDetailDao;
	private SportData sportData;
	private SharePrefenceUtils spUtil;
	/**
	 * Per-day goal for the active plan type. It is taken by grade from one of the four tables
	 * below, or replaced by a nonzero planmore value, and changeGoalProgress multiplies it by day.
	 */
	private int goalInt;
	
	
	/**
	 * Number of days from start to end whose weekday digit appears in the period string. It keeps
	 * its previous value (0 at first) when either date is empty, because countPlanDays then
	 * returns early.
	 */
	private long day;
	/**
	 * Records summed by changeGoal. The list is replaced only when address, start and end are all
	 * set; otherwise the previous list is summed again.
	 */
	private ArrayList<SportData> datas=new ArrayList<SportData>();
	private String[] array;
	
	/**
	 * Goal tables indexed by grade, one per plan type: 0 time, 1 calories, 2 steps and 3 distance,
	 * where distance is compared against metres divided by 1000. Each table has three entries, so
	 * grade must be 0 to 2.
	 */
	public static int[] times={1,2,3};
	public static int[] cals={300,500,800};
	public static int[] steps={8000,10000,15000};
	public static int[] distances={3,5,8};
	
	private String spName="zallelin_userinfo";//缓存
	
	/**
	 * Preference keys read by changeGoal; PLANTYPE and PLANGOAL are also written back when they
	 * hold 20.
	 */
	private String PLANMORE="planmore";
	private String StartDate="startdate";
	private String EndDate="enddate";
	private String Period="period";//七天的哪一天运动
	private String DEVICE_MAC="address";
	private String PLANTYPE="plantype";
	private String PLANGOAL="plangoal";
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	  View view=inflater.inflate(R.layout.activity_sport_plan, null);
	 
	  // The preferences and the DAO must exist before initView, because initView ends with
	  // changeGoal, which uses both.
	  spUtil=new SharePrefenceUtils(getActivity(), SharePrefenceUtils.SP_NAME);
	  sportDetailDao=new SportDetailDao(getActivity());
	  initView(view);
	  
	  
	  return view;
	 }
	
	 private void initView(View view) {

		 
		 
			typeFace = Typeface.createFromAsset(getActivity().getAssets(),"fangzheng.ttf");
			sportData=new SportData();
			array=getActivity().getResources().getStringArray(R.array.weekarray);
		 tv_remind=(TextView) view.findViewById(R.id.textView_plan_remind);
		 
		 tv_goal_calire=(TextView) view.findViewById(R.id.textView_goal_caloir);
		 tv_goal_time=(TextView) view.findViewById(R.id.textView_goal_time);
		 tv_completeTxt=(TextView) view.findViewById(R.id.textView_goal_time_2);
		 tv_not_completeTxt=(TextView) view.findViewById(R.id.textView_goal_caloir_2);
		 tv_progressTxt=(TextView) view.findViewById(R.id.textView_sport_plan_step2);
			progress_goal=(RoundCornerProgressBar) view.findViewById(R.id.myProgress_sport_plan_bottom);
			tv_goal_step=(TextView) view.findViewById(R.id.textView_sport_plan_step);
			// Only the three goal figures get the asset font.
			setTextTypeface(tv_goal_calire);
			setTextTypeface(tv_goal_time);
			setTextTypeface(tv_goal_step);
		
		 
		 titleView=(MyTitleView) view.findViewById(R.id.myTitleView_sport_plan);
		 titleView.setRightListener(this);
		 Drawable drawable=getResources().getDrawable(R.drawable.title_left);
		 titleView.setTitleLeftDrawable(drawable);
		 titleView.setLeftListener(new MyTitleView.TitleLeftOnclikListener() {
			
			@Override
			public void leftOnclick() {
				// The cast assumes the host layout contains R.id.slidingmenu as a SlidingMenu.
				SlidingMenu parentView=(SlidingMenu) getActivity().findViewById(R.id.slidingmenu);
				 parentView.toggle();
			}
		});
		 
		 // Fills the goal views once at creation; later refreshes come from onHiddenChanged and
		 // onActivityResult.
		 changeGoal();
		 
		 
	 }
	 
	 
	 
	 @Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		changeGoal();
		
	}
	 
	 
	 
		private void setTextTypeface(TextView textView){
			textView.setTypeface(typeFace);
		}



		@Override
		public void rightOnclick() {
			// The call goes through the overridden startActivityForResult below, so the slide
			// transition runs, and the RESULT_OK reply reloads the goal in onActivityResult.
			startActivityForResult(new Intent(getActivity(),SetPlanActivity.class),Tools.requestCode_setplan);
		}
		
		private void changeGoal(){
			String address=spUtil.getSpString(DEVICE_MAC);
			String period=spUtil.getSpString(Period);
			String start=spUtil.getSpString(StartDate);
			String end=spUtil.getSpString(EndDate);
			
			// Records are queried only when a device address and both dates are present.
			if (!TextUtils.isEmpty(address)&&!TextUtils.isEmpty(start)&&!TextUtils.isEmpty(end)) {
				
				// Stored dates are read as yyyy-MM-dd and cut to yy-MM-dd for the query, keeping
				// the last two digits of the year. A string shorter than ten characters throws
				// StringIndexOutOfBoundsException.
				String st=start.substring(2,4)+"-"+start.substring(5,7)+"-"+start.substring(8,10);
				String en=end.substring(2,4)+"-"+end.substring(5,7)+"-"+end.substring(8,10);
				
				datas=sportDetailDao.findDetailData(address, st, en);
			}
			
			// This must run before changeGoalProgress, which reads day.
			countPlanDays(start, end, period);//计算一个从开始时间到结束时间中合适的天数
			
			
			//获取运动计划类型和等级
			int type=spUtil.getSpInteger(PLANTYPE);
			// A stored 20 is treated as 0 and written back. Any other value outside 0 to 2 falls
			// into the distance branch below.
			if (type==20) {
				type=0;
				spUtil.setSpInteger(PLANTYPE, 0);
			}
			// The same rule applies to the grade, which indexes the three-entry goal tables; any
			// value other than 0, 1 or 2 throws ArrayIndexOutOfBoundsException.
			int grade=spUtil.getSpInteger(PLANGOAL);
			if (grade==20) {
				grade=0;
				spUtil.setSpInteger(PLANGOAL, 0);
			}
			
			
			
			int more=0;
			float actualValue=0;
			// A nonzero planmore value replaces the table goal after the sum is taken.
			more=spUtil.getSpInteger(PLANMORE);
			if (type==0) {
				goalInt=times[grade];
				for (SportData sportData2 : datas) {
					actualValue+=sportData2.getTime();
				}
				
				
			}else if (type==1) {
				goalInt=cals[grade];
				
				for (SportData sportData2 : datas) {
					actualValue+=sportData2.getCalorie();
				}
			}else if (type==2) {
				goalInt=steps[grade];
				
				for (SportData sportData2 : datas) {
					actualValue+=sportData2.getSteps();
				}
			}else {
				goalInt=distances[grade];
				
				for (SportData sportData2 : datas) {
					// Distance is divided by 1000 before summing, so records of 2500 and 1500 add
					// up to 4.0.
					actualValue+=sportData2.getDistance()/1000f;
				}
			}
			
			if (more!=0) {
				goalInt=more;
			}
			
			
			// Uses goalInt as set just above and day as set by countPlanDays.
			changeGoalProgress(actualValue, type);
			
			// With no weekday set, the reminder text keeps whatever it showed before.
			if(TextUtils.isEmpty(period)){
				return;
			}
			
			int week=DateUtil.getNextDayOfWeek();
			
			// A weekday of 1..7 maps to the digit "0".."6", the same encoding countPlanDays uses
			// (DAY_OF_WEEK - 1). Anything outside 1..7 throws.
			if(period.contains(new String[]{"0","1","2","3","4","5","6"}[week-1])){
				tv_remind.setText(getResources().getString(R.string.work_out_day));
			}else{
			tv_remind.setText(getResources().getString(R.string.rest_day));
			}
		}
		
		/**
		 * The total goal is goalInt times day, the remaining amount is clamped at zero, and the
		 * bar's maximum is the total goal. For example, a step plan with goalInt 10000 and day 3
		 * against 24500 recorded steps shows 24500/30000 and 5500 remaining.
		 */
		private void changeGoalProgress(float actualValue,int type){
			
			float maxProgress=0;
			String completeTxt="";
			String incompleteTxt="";//剩余多少
			String timeTxt="";
			String stepTxt="";
			// One decimal place is used for time, calories and distance; steps are cast to whole
			// numbers.
			DecimalFormat decimalFormat=new DecimalFormat("0.0");
			
			if (type==0) {
				// The sum is divided by 60 for the text, while the bar keeps the raw sum with its
				// maximum multiplied by 60. With goalInt 1, day 3 and a sum of 90, the view shows
				// 1.5/3 and 1.5 remaining, with the bar at 90 of 180.
				float goalTotal=goalInt*day;
				float actual=actualValue/60;
				float remaining=goalTotal-actual< 0?0:goalTotal-actual;
				timeTxt=""+decimalFormat.format(actual);
				stepTxt=decimalFormat.format(actual)+"/"+(goalInt*day);
				incompleteTxt=""+decimalFormat.format(remaining);
				maxProgress=goalInt*day*60;
				completeTxt=getResources().getString(R.string.history_hour);
			}else if(type==1){
				float goalTotal=goalInt*day;
				float remaining=goalTotal-actualValue< 0?0:goalTotal-actualValue;

				completeTxt=getResources().getString(R.string.history_cal);
				timeTxt=""+decimalFormat.format(actualValue);
				stepTxt=decimalFormat.format(actualValue)+"/"+(goalInt*day);
				incompleteTxt=""+decimalFormat.format(remaining);
				maxProgress=goalInt*day;
			}else if (type==2) {
				float goalTotal=goalInt*day;
				float remaining=goalTotal-actualValue< 0?0:goalTotal-actualValue;
				
				timeTxt=""+(int)actualValue;
				stepTxt=(int)actualValue+"/"+(goalInt*day);		
				incompleteTxt=""+(int)remaining;
				
				maxProgress=goalInt*day;
				completeTxt=getResources().getString(R.string.history_step);
			}else if (type==3) {
				// Mile figures come from multiplying both the sum and the goal by 0.6213. They
				// apply when DISTANCE_UNITMODE is 1 with SP_SAVE_UNIT 0, or when DISTANCE_UNITMODE
				// is not 1 with a nonzero SP_SAVE_UNIT; the label follows DISTANCE_UNITMODE alone.
				// For example, goalInt 5, day 2 and a sum of 8 give 5.0/6.2 with 1.2 remaining.
				int kmOrmi=spUtil.getSpInteger("DISTANCE_UNITMODE");
				int kmValue=spUtil.getSpInteger(SharePrefenceUtils.SP_SAVE_UNIT);
				if (kmOrmi==1) {
					if (kmValue==0) {
						// actualValue is converted in place, so the bar's progress set at the end
						// uses the mile figure too.
						actualValue*=0.6213f;
						float goalValue=goalInt*0.6213f;
						incompleteTxt=""+decimalFormat.format(Math.max(0, day*goalValue-actualValue));
						timeTxt=""+decimalFormat.format(actualValue);
						stepTxt=decimalFormat.format(actualValue)+"/"+decimalFormat.format(day*goalValue);
						
						maxProgress=goalValue*day;
					}else {
						incompleteTxt=""+decimalFormat.format(Math.max(0, goalInt*day-actualValue));
						timeTxt=""+decimalFormat.format(actualValue);
						stepTxt=decimalFormat.format(actualValue)+"/"+decimalFormat.format(goalInt*day);
						
						maxProgress=goalInt*day;
					}
					completeTxt=getResources().getString(R.string.history_mile);
				}else {
					if (kmValue==0) {
						incompleteTxt=""+decimalFormat.format(Math.max(0, goalInt*day-actualValue));
						timeTxt=""+decimalFormat.format(actualValue);
						stepTxt=decimalFormat.format(actualValue)+"/"+(goalInt*day);

						maxProgress=goalInt*day;
					}else {
						actualValue*=0.6213f;
						float goalValue=goalInt*0.6213f;
						incompleteTxt=""+decimalFormat.format(Math.max(0, day*goalValue-actualValue));
						timeTxt=""+decimalFormat.format(actualValue);
						stepTxt=decimalFormat.format(actualValue)+"/"+decimalFormat.format(day*goalValue);
						maxProgress=goalValue*day;
					}
					completeTxt="Km";
				}
				
			}
			
			// All three unit labels receive the same text.
			tv_goal_calire.setText(incompleteTxt);
			tv_goal_step.setText(stepTxt);
			tv_goal_time.setText(timeTxt);
			tv_completeTxt.setText(completeTxt);
			tv_not_completeTxt.setText(completeTxt);
			tv_progressTxt.setText(completeTxt);
			progress_goal.setMax(maxProgress);
			progress_goal.setProgress(actualValue);
			
		}
		
		
		
		/**
		 * 应该是多少天
		 * @param start
		 * @param end
		 */
		private void countPlanDays(String start,String end,String period){
			
			// Without both dates, day is left unchanged.
			if (TextUtils.isEmpty(start)||TextUtils.isEmpty(end)) {
				return;
			}
			long s=getMillis(start);
			long e=getMillis(end);
			
			Calendar calendarStart=Calendar.getInstance();
			calendarStart.setTimeInMillis(s);
			// Both ends are moved to 23:59:59 so that only the calendar day matters. The end gets
			// one extra millisecond so that its own day still passes the <= test.
			calendarStart.set(Calendar.HOUR_OF_DAY, 23);
			calendarStart.set(Calendar.MINUTE,59);
			calendarStart.set(Calendar.SECOND,59);
			calendarStart.set(Calendar.MILLISECOND, 0);
			
			Calendar calendarEnd=Calendar.getInstance();
			calendarEnd.setTimeInMillis(e);
			calendarEnd.set(Calendar.HOUR_OF_DAY, 23);
			calendarEnd.set(Calendar.MINUTE,59);
			calendarEnd.set(Calendar.SECOND,59);
			calendarEnd.set(Calendar.MILLISECOND, 1);
			
			int day=0;
			// Walks one day at a time, including both ends. DAY_OF_WEEK 1 to 7 becomes the digit 0
			// to 6, so a Monday-to-Sunday range with period "135" counts Monday, Wednesday and
			// Friday and gives 3.
			while (calendarStart.compareTo(calendarEnd)<=0) {
				int i=calendarStart.get(Calendar.DAY_OF_WEEK);
				
				String temp=(i-1)+"";
				// contains only tests for presence, so a digit repeated in period still counts a
				// matching day once.
				if (period.contains(temp)) {
					day++;
				}
				
				calendarStart.add(Calendar.DAY_OF_YEAR, 1);
			}
			
			// The local day shadows the field until this assignment.
			this.day=day;
			
			long currentTime=System.currentTimeMillis();
		
		}
		/**
		 * Only year, month and day are set. The time of day stays at the current time, which
		 * countPlanDays overwrites.
		 */
		private long getMillis(String date){
			Calendar c=Calendar.getInstance();
			// Characters 0-3, 5-6 and 8-9 are parsed, so each separator can be any single
			// character. The month is reduced by 1 because Calendar months start at 0.
			int year=Integer.valueOf(date.substring(0, 4));
			int month=Integer.valueOf(date.substring(5, 7));
			int day=Integer.valueOf(date.substring(8, 10));
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, month-1);
			c.set(Calendar.DAY_OF_MONTH, day);
			return c.getTimeInMillis();
		}
		
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
		
			// Any request code with RESULT_OK triggers the reload.
			if (resultCode==getActivity().RESULT_OK) {
				 changeGoal();
			}
			
		}	
		
		@Override
		public void startActivity(Intent intent) {
			super.startActivity(intent);
			// Every activity started from this fragment gets the push-right-in and push-left-out
			// transition, applied right after the start call as overridePendingTransition expects.
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

		}
		
		@Override
		public void startActivityForResult(Intent intent, int requestCode) {
			super.startActivityForResult(intent, requestCode);
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			
		}
}
