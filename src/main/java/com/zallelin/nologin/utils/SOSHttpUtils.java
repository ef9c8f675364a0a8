/*
 * Sends SOS-contact requests to a remote push server (add, query, edit, delete, and notifying
 * contacts of a location) and hands the parsed SOSHttpReturn to a caller-supplied callback. Each
 * public method builds its parameter list on the calling thread, then starts a worker that makes a
 * blocking HttpJsonUtils2 call and passes the result on. Calls share no state besides the constant
 * URLs. Add, edit and delete report through SOSOperationCallbackInterface; query and notify use
 * SOSQueryCallbackInterface.
 */
package com.zallelin.nologin.utils;

import com.zallelin.nologin.javabeans.HttpReturn2;
import com.zallelin.nologin.javabeans.SOSHttpReturn;
import com.zallelin.nologin.ppg.utils.HttpJsonUtils2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Every request runs on its own new thread, and the callback passed with that call is invoked on
 * that thread, not the main thread, so overlapping calls each get their own reply. UI work inside
 * a callback must be posted back.
 */
public class SOSHttpUtils {
    /**请求添加SOS联系人*/
    public static final String URL_ADD_SOS_CONTACT="https://api.sos-service.example/pushServer/api/sos/add";
    /**请求删除SOS联系人*/
    public static final String URL_DELETE_SOS_CONTACT="https://api.sos-service.example/pushServer/api/sos/delete";
    /**请求修改SOS联系人*/
    public static final String URL_EDIT_SOS_CONTACT="https://api.sos-service.example/pushServer/api/sos/update";
    /**请求查询 SOS 联系人列表*/
    public static final String URL_QUERY_SOS_CONTACTS="https://api.sos-service.example/pushServer/api/sos/queryAll";
    /**请求通知SOS联系人*/
    public static final String URL_SEND_TO_SOS_CONTACTS="https://api.sos-service.example/pushServer/api/sos/sos";


    /**请求添加SOS联系人*/
    public static void addSOSContact(int uid, String name, String phone,String remark, final SOSOperationCallbackInterface callback){

        // The list is final so the anonymous thread can read it, and it is fully filled before
        // start(), which makes every added pair visible to the new thread.
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The int becomes a decimal string by concatenation, e.g. uid 42 is sent as "42".
        params.add(new BasicNameValuePair("uid",""+uid));
        params.add(new BasicNameValuePair("uname",name));
        params.add(new BasicNameValuePair("phone",phone));
        // The remark goes out under the key "remake"; edit uses the same key, so changing it here
        // alone would make the two requests differ.
        params.add(new BasicNameValuePair("remake",remark));
        new Thread(){
        	@Override
        	public void run() {
        		// Blocks only this worker thread until the reply is parsed into an SOSHttpReturn.
        		SOSHttpReturn soshr= HttpJsonUtils2.doPostFormEncoded_Sync(URL_ADD_SOS_CONTACT,params, SOSHttpReturn.class);

            	// A null callback just drops the result. The SOSHttpReturn is passed where an
            	// HttpReturn2 is expected, so it must stay assignable to HttpReturn2.
            	if (callback!=null)callback.callback(soshr);        	
        	}
        	
        }.start();
        
    }
    /** 请求查询 SOS 联系人列表*/
    public static void querySOSContacts(int uid,  final SOSQueryCallbackInterface callback){
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid",""+uid));
        new Thread(){
        	@Override
        	public void run() {
        		// Unlike the other requests, the query sends its parameters with a GET rather than
        		// a form-encoded POST.
        		SOSHttpReturn soshr= HttpJsonUtils2.doGetHttpRequest_Sync(URL_QUERY_SOS_CONTACTS,params, SOSHttpReturn.class);
            	
            	if (callback!=null)callback.callback(soshr);
        	}
        	
        }.start();
    }
    /**
     * 请求通知SOS联系人
     * @param uid
     * @param latitude
     * @param longitude
     * @param callback
     */
    public static void sendToSOSContacts(int uid, double latitude, double longitude,  final SOSQueryCallbackInterface callback){
    	final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid",""+uid));
        // Doubles are stringified with Double.toString, so 31.2304 becomes "31.2304", but a value
        // such as 0.0001 becomes "1.0E-4".
        params.add(new BasicNameValuePair("lat",""+latitude));
        params.add(new BasicNameValuePair("lng",""+longitude));
        new Thread(){
        	@Override
        	public void run() {
        		 // Uses the query callback type, because the notify reply is read as an
        		 // SOSHttpReturn too.
        		 SOSHttpReturn soshr= HttpJsonUtils2.doPostFormEncoded_Sync(URL_SEND_TO_SOS_CONTACTS,params, SOSHttpReturn.class);
            	 if (callback!=null)callback.callback(soshr);
        	}
        	
        }.start();
    	
    }
    
    /**请求修改SOS联系人*/
    public static void editSOSContact(int id,int uid, String name, String phone, String remark, final SOSOperationCallbackInterface callback) {
    	
    	
    	
    	final List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Editing identifies the record by id and also resends uid plus all the fields that add
        // sends.
        params.add(new BasicNameValuePair("id",""+id));
        params.add(new BasicNameValuePair("uid",""+uid));
        params.add(new BasicNameValuePair("uname",name));
        params.add(new BasicNameValuePair("phone",phone));
        params.add(new BasicNameValuePair("remake",remark));
        
        new Thread(){
        	@Override
        	public void run() {
        		SOSHttpReturn soshr= HttpJsonUtils2.doPostFormEncoded_Sync(URL_EDIT_SOS_CONTACT,params, SOSHttpReturn.class);
            	
            	if (callback!=null)callback.callback(soshr);
				
        	}
        	
        }.start();
    	
    }
    
    /**请求删除SOS联系人*/
    public static void deleteSOSContact(int id, final SOSOperationCallbackInterface callback) {

    	
    	final List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Deletion sends only the record id, with no uid.
        params.add(new BasicNameValuePair("id",""+id));

        
        new Thread(){
        	@Override
        	public void run() {
        		SOSHttpReturn soshr= HttpJsonUtils2.doPostFormEncoded_Sync(URL_DELETE_SOS_CONTACT,params, SOSHttpReturn.class);
            	if (callback!=null)callback.callback(soshr);

        	}
        	
        }.start();
        
    	
    }
    /**
     * SOS联系人操作返回接口
     */
    public interface SOSOperationCallbackInterface{
    	/**
    	 * Runs on the worker thread, so UI changes must be posted to the main thread.
    	 */
    	public void callback(HttpReturn2 hr2);
    }
    
    /**
     * SOS联系人查询和通知返回接口，->  sendToSOSContacts API请求：通知后也会返回一个SOSHttpReturn 对象
     */
    public interface SOSQueryCallbackInterface{
    	/**
    	 * Also runs on the worker thread; it receives the SOSHttpReturn subtype directly, so no
    	 * cast is needed.
    	 */
    	public void callback(SOSHttpReturn shr);
    }
    
}
