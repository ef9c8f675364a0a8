/*
 * Collects a feedback form made of name, email, text and chosen topics. The form is posted
 * form-encoded from a background HandlerThread, and the reply is handed back to the UI thread. The
 * chosen topics live in the shared Common.topicList, which is read after TopicListActivity
 * returns, summarised in onActivityResult, joined into the post, and cleared after a successful
 * post or on destroy. A successful post opens FeedbackSuccessActivity, and its return clears the
 * fields and finishes this activity.
 */
package com.zallelin.nologin.feedback;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallelin.nologin.BaseActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.TopicListActivity;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.javabeans.OtaHttpReturn;
import com.zallelin.nologin.javabeans.TopicItem;
import com.zallelin.nologin.ppg.utils.HttpJsonUtils2;
import com.zallelin.nologin.utils.AppManager;
import com.zallelin.nologin.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackActivity extends BaseActivity implements
		View.OnClickListener, ShSwitchView.OnSwitchStateChangeListener {
	private static final String DEFAULT_LANGUAGE = "zh";

	private static final String DEFAULT_COUNTRY = "CN";

	private static final String APPNAME = "com.zallelin.nologin";
	/**
	 * Request codes that let onActivityResult tell the success screen and the topic picker apart.
	 */
	private static int REQ_SUCCESS = 2;
	private static int REQ_TOPIC = 3;

	Button btn_post;
	
	ShSwitchView switchView;
	
	EditText et_name;
	EditText et_email;
	EditText et_text;
	TextView tv_topic;
	RelativeLayout rl_topic;
	ArrayAdapter adapter = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		AppManager.getInstance().addActivity(this);
		getViews();
		// Starting the thread makes its looper prepare, which is where network_handler gets
		// created.
		network_thread.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(Common.topicList!=null){
			Common.topicList.clear();
		}
		// quit stops the looper, and messages still queued are dropped without being handled.
		network_thread.quit();
	}

	/**
	 * Replaces the locale on the given Resources in place; updateConfiguration also reloads their
	 * values for that locale.
	 */
	private static void updateResource(Resources resources, Locale locale) {
		Configuration config = resources.getConfiguration();
		config.locale = locale;
		resources.updateConfiguration(config, null);
	}

	/**
	 * 根据包名和指定的语言 匹配应用程序 获取它们的Resource 如果没有找到对应的包则返回Null
	 * 
	 * @param pm
	 *            PackageManager 根据它获取到应用程序的Resources
	 * @param packageName
	 *            根据该包名获取 该包名对应的应用程序
	 * @param locale
	 *            该包名对应的应用下的资源文件中的 某种语言的Resources
	 * @return 返回获取到的该应用下的资源文件
	 */
	private static Resources getApplicationResource(PackageManager pm,
			String packageName, Locale locale) {
		Resources resources = null;
		try {
			resources = pm.getResourcesForApplication(packageName);
			updateResource(resources, locale);
		} catch (PackageManager.NameNotFoundException e) {

		}

		return resources;
	}

	HandlerThread network_thread = new HandlerThread("network") {

		@Override
		protected void onLooperPrepared() {

			// The no-argument Handler binds to the looper of the thread running onLooperPrepared,
			// which is this HandlerThread, so handleMessage runs off the UI thread.
			network_handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					// The message carries nothing. Every field is read from the views when the
					// message is handled, so text edited between tapping post and handling is what
					// gets sent.
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					NameValuePair pair = new BasicNameValuePair("appName","活動量計HR");
					params.add(pair);
					pair = new BasicNameValuePair("osType", "Android");
					params.add(pair);
					pair = new BasicNameValuePair("name", et_name.getText().toString());
					params.add(pair);
					pair = new BasicNameValuePair("email", et_email.getText().toString());
					params.add(pair);
					getApplicationResource(getApplicationContext().getPackageManager(), APPNAME, new Locale(DEFAULT_LANGUAGE, DEFAULT_COUNTRY));
					// Topic texts are joined with commas, so texts A and B give "A,B". A null or
					// empty list sends an empty topic.
					String topics="";
					if(Common.topicList!=null){
						for(TopicItem item: Common.topicList){
							if(!TextUtils.isEmpty(topics)){
								topics+=",";
							}
							topics+=item.text;
						}
					}
					pair = new BasicNameValuePair("topic", topics);
					params.add(pair);
					pair = new BasicNameValuePair("content", et_text.getText().toString());
					params.add(pair);
					pair = new BasicNameValuePair("deviceType", Common.userInfo.getDeviceType());
					params.add(pair);
					
					// result may be null; return_feedback is posted to the UI thread because it
					// starts an activity.
					final OtaHttpReturn result = HttpJsonUtils2.doPostFormEncoded_Sync("https://app.vendor.example/usercenter/opinion/save", params, OtaHttpReturn.class);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							return_feedback(result);
						}
					});			
				}
			};
		}
	};
	
	Handler network_handler;

	private void return_feedback(OtaHttpReturn rm) {
		// A null reply or any msgCode other than 1 leaves the form and the topics as they are and
		// shows no message.
		if (rm != null && rm.getMsgCode() == 1) {
			// The topics are dropped only after a post succeeded, so a retry sends them again.
			Common.topicList=null;
			Intent intent = new Intent(FeedbackActivity.this,
					FeedbackSuccessActivity.class);
			startActivityForResult(intent, REQ_SUCCESS);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This branch runs whatever resultCode the success screen returns.
		if (requestCode == REQ_SUCCESS) {
			et_name.setText("");
			et_email.setText("");
			et_text.setText("");
			// 成功收到反馈后直接关闭反馈框，反馈结束
			FeedbackActivity.this.finish();
		}else if(requestCode == REQ_TOPIC) {
			// count the selected topics by id range
			if(Common.topicList.size()==0){
				// The placeholder string new_string15 also serves as the "nothing chosen" marker
				// that onClick checks before posting.
				tv_topic.setText(getResources().getString(R.string.new_string15));
			}else{
				String topicText="";
		        int topic1Count=0;
		        int topic2Count=0;
		        int topic3Count=0;
		        // Ids 1 to 99 count toward the first title, 100 to 199 toward the second, and
		        // exactly 300 toward the third; other ids are not shown. For example, ids 5, 12
		        // and 150 give "title1(2),title2(1)".
		        for(int i=0;i<Common.topicList.size();i++){
		        	if(Common.topicList.get(i).id>=1 && Common.topicList.get(i).id<=99){
		        		topic1Count++;
		        	}else if(Common.topicList.get(i).id>=100 && Common.topicList.get(i).id<=199){
		        		topic2Count++;
		        	}else if(Common.topicList.get(i).id==300){
		        		topic3Count++;
		        	}
		        }
		        if(topic1Count!=0){
		        	topicText=getResources().getString(R.string.feedback_title1)+"("+topic1Count+")";
		        }
		        if(topic2Count!=0){
		        	if(!TextUtils.isEmpty(topicText)){
		        		topicText+=",";
		        	}
		        	topicText+=getResources().getString(R.string.feedback_title2)+"("+topic2Count+")";
		        }
		        if(topic3Count!=0){
		        	if(!TextUtils.isEmpty(topicText)){
		        		topicText+=",";
		        	}
		        	// The third title is appended without a count.
		        	topicText+=getResources().getString(R.string.feedback_title3);
		        }
		        tv_topic.setText(topicText);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getViews() {
		btn_post = (Button) findViewById(R.id.bt_advice);
		btn_post.setOnClickListener(this);
		
		switchView = (ShSwitchView) findViewById(R.id.feedback_switchView);
		// The switch starts from the stored collect-log setting.
		switchView.setOn(Common.userInfo.getCollectLog());
		switchView.setOnSwitchStateChangeListener(this);
		
		et_name = (EditText) findViewById(R.id.et_advice_name);
		et_email = (EditText) findViewById(R.id.et_advice_email);
		et_text = (EditText) findViewById(R.id.et_advice_text);
		tv_topic = (TextView) findViewById(R.id.feedback_et_topic);
		rl_topic = (RelativeLayout) findViewById(R.id.feedback_rl_topic);
		rl_topic.setOnClickListener(this);

	}

	public void onClick(View v) {
		if (v == btn_post) {
			// Checks run in the order text, email, name, topic, and only the first failing one is
			// reported. After that, the email only has to contain "@".
			if (et_text.length() == 0) {
				ToastUtil.showShortToast(FeedbackActivity.this,
						R.string.feedback_str1);
			} else if (et_email.length() == 0) {
				ToastUtil.showShortToast(FeedbackActivity.this,
						R.string.feedback_str2);
			}else if (et_name.length() == 0) {
				ToastUtil.showShortToast(FeedbackActivity.this,
						R.string.feedback_str13);
			}else if (tv_topic.getText().toString().equals(getResources().getString(R.string.new_string15))) {
				ToastUtil.showShortToast(FeedbackActivity.this,
						R.string.feedback_str14);
			} else
			{
				if (!et_email.getText().toString().contains("@")) {
					ToastUtil.showShortToast(FeedbackActivity.this,
							R.string.feedback_str3);
					return;
				}
				// Sent to the network thread, which reads the form and topics there and posts.
				network_handler.sendMessage(network_handler.obtainMessage());
			}

		}else if(rl_topic == v){
			Intent intent = new Intent(getApplicationContext(),TopicListActivity.class);
			// The picker's result comes back under REQ_TOPIC and refreshes the topic summary.
			startActivityForResult(intent, REQ_TOPIC);
		}
	}

	@Override
	public void onSwitchStateChange(boolean isOn) {
		// The setting is saved locally on every toggle, independent of posting.
		Common.userInfo.setCollectLog(isOn);
		Common.userInfo.syncToLocal(getApplicationContext());
	}

}
