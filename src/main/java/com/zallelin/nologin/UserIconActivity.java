/*
 * Lets the user edit the display name and change the round head picture. Tapping the head checks
 * the storage and camera permissions, then opens a dialog whose buttons launch the gallery, launch
 * the camera or close it; all of these clicks share onClick. Results with request codes 5001 and
 * 5002 start a crop into ImageUtils.tempUri, and 5003 reloads the head through setHead. finish
 * saves a non-empty name to shared preferences.
 */
package com.zallelin.nologin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zallelin.nologin.customview.MyCicleView;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.TipsDialog;
import com.zallelin.nologin.utils.DeviceConstant;
import com.zallelin.nologin.utils.ImageUtils;
import com.zallelin.nologin.utils.PermissionsUtils;
import com.zallelin.nologin.utils.SharePrefenceUtils;

public class UserIconActivity extends BaseActivity implements View.OnClickListener,MyTitleView.TitleRightOnclikListener{

	
	private ImageView iv_head;
	/**
	 * Target for the camera shot. It is set when the camera button is pressed and read back when
	 * request 5001 returns.
	 */
	private Uri cameraUri;
	private Bitmap bm;
	private MyCicleView cicleView;
	private EditText et_name;
	private SharePrefenceUtils spUtils;
	/**
	 * Created on first use and then reused, so its buttons are wired only once.
	 */
	private TipsDialog headDialog;
	private String spUserName="userinfo_name";//用户名
	private String spName="zallelin_userinfo";//缓存
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usericon);
		spUtils=new SharePrefenceUtils(UserIconActivity.this, SharePrefenceUtils.SP_NAME);
		initView();
	}

	
	
	
	private void initView() {
		// An empty stored name shows DeviceConstant.DEFUALT_USER_NAME instead.
		String savedName=spUtils.getSpString(spUserName);
		String name = null;
		if (TextUtils.isEmpty(savedName)) {
			name=DeviceConstant.DEFUALT_USER_NAME;
		}else {
			name=savedName;
		}
		et_name=(EditText) findViewById(R.id.editText_userinfo_name);
		et_name.setText(name);
		iv_head=(ImageView) findViewById(R.id.imageView_userinfo_head);
		iv_head.setOnClickListener(this);
		MyTitleView titleView=(MyTitleView) findViewById(R.id.myTitleView_setusericon);
		titleView.setRightListener(this);
		setHead();
	}
	
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only a granted storage request retries the head tap. Both requests use code 1 and the
		// code is not checked, so a camera grant alone does nothing until the user taps again.
		if (permissions.length > 0 && grantResults.length > 0
				&& permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) { 
			onClick(iv_head);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The permission checks run before the switch, so the dialog buttons are also blocked
		// until storage and camera are granted. Storage is requested first, then camera.
		if(ContextCompat.checkSelfPermission(this,
                 Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

         //没有权限，申请权限。
         ActivityCompat.requestPermissions(this,
                 new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                 1); 
         return;
     }
		
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 1);
			return;
		}
		
		switch (v.getId()) {
		case R.id.button_dialog_1://打开系统相册
			ImageUtils.openLocalImage(this);
			if (!isDestroyed()) {
				headDialog.dismiss();
			}
			break;
		case R.id.button_dialog_2://打开系统相机
			cameraUri=ImageUtils.createImagePathUri(this);
			ImageUtils.openCameraImage(this, cameraUri);
			if (!isDestroyed()) {
				headDialog.dismiss();
			}
			break;
		case R.id.button_dialog_3:
			if (!isDestroyed()) {
				headDialog.dismiss();
			}
			break;
		case R.id.imageView_userinfo_head:
			
			// A login_type of 2 leaves the head unchangeable.
			int loginType=spUtils.getSpInteger("login_type");
			if (loginType==2) {
				return;
			}
			
			// Both callbacks are empty, and showIconDialog runs right away without waiting for the
			// outcome.
			PermissionsUtils.getPermission_CAMERA(this, new PermissionsUtils.PermissionsUtilsListener() {
				
				@Override
				public void onSuccess() {
					
				}
				
				@Override
				public void onFail() {
					
				}
			});
			showIconDialog();
			break;
		default:
			break;
		}
	}
	
	
	
	private void showIconDialog() {
		if (headDialog==null) {
			headDialog=TipsDialog.creatTipsDialog(this, R.layout.dialog_headicon);
			headDialog.findViewById(R.id.button_dialog_1).setOnClickListener(this);
			headDialog.findViewById(R.id.button_dialog_2).setOnClickListener(this);
			headDialog.findViewById(R.id.button_dialog_3).setOnClickListener(this);
		}
		headDialog.show();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode!=RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 5003:
			setHead();
			break;
		case 5001:
			// Crops the camera shot saved in cameraUri to twice the head view's size in pixels.
			ImageUtils.cropImage(this, iv_head.getWidth()*2, iv_head.getHeight()*2, cameraUri, ImageUtils.tempUri);
			break;
		case 5002:
			// The gallery result's own Uri is cropped, so data must be non-null here.
			ImageUtils.cropImage(this, iv_head.getWidth()*2, iv_head.getHeight()*2, data.getData(), ImageUtils.tempUri);
			break;
		default:
			break;
		}
	}
	private void setHead(){
		
		// Falls back to the bundled zallelin_head image when no saved head is found, then wraps
		// the bitmap in MyCicleView for display.
		bm=ImageUtils.findHeadBitmap(getApplicationContext());
		if (bm==null) {
			bm=BitmapFactory.decodeResource(getResources(), R.drawable.zallelin_head);
		}
		cicleView=new MyCicleView(bm);
		iv_head.setImageDrawable(cicleView);
	}
	@Override
	public void finish() {
		super.finish();
		
		// The name is saved after super.finish(); an empty field leaves the stored name unchanged.
		if (TextUtils.isEmpty(et_name.getText().toString())) {
			return;
		}
		spUtils.setSpString(spUserName, et_name.getText().toString());
		
	}

	@Override
	public void rightOnclick() {
		finish();
	}

}
