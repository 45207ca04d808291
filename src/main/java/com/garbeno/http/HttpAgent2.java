/*
 * Wraps a cloud REST API for an Android app in one singleton that sends asynchronous requests
 * through a shared loopj AsyncHttpClient. Most public methods build a path from the base URL plus
 * the stored user_id or caller IDs. They build a body from this package's RequestParams, a raw
 * UTF-8 StringEntity or bytes, and pass it with the caller's listener to one of the private post,
 * post2, post3, put2, get2 or delte2 helpers. Results reach callers only through their response
 * handlers. Session state (access_token, refresh_token, user_id) is written by init and read when
 * each request is built. Login re-authenticates from saved credentials when a response carries
 * certain error codes, then feeds the new tokens back through init.
 */
package com.garbeno.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.jiongbull.jlog.JLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.HttpDelete;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.MainActivity;
import com.garbeno.bean.Feedbackbean;
import com.garbeno.bean.UpLoadbean;
import com.garbeno.util.CrashHandler;
import com.garbeno.util.Utils;
import com.evtera.MyApp;

import java.io.UnsupportedEncodingException;

import okhttp3.MediaType;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-user session values live in instance fields of the singleton, while the HTTP client sits in
 * a static field. Each endpoint string is an instance field derived from url, so endpoint strings
 * are fixed once the singleton exists.
 */
public class HttpAgent2 {

	private static final String TAG = "HttpAgent2";
	/**
	 * Base for every endpoint string below. It is read from the cloud.url system property when the
	 * singleton is constructed, with the literal as fallback. The other URL fields are
	 * concatenated from it in declaration order right after, so changing the property after the
	 * first getInstance or init call has no effect on the existing instance.
	 */
	private final String url = System.getProperty("cloud.url", "https://console.vendor.example:443");
	/**
	 * Sent as the corp_id field in the account calls made before a user is known: verification
	 * code, register, login, third-party login and both password-recovery calls.
	 */
	private final String corp_id = "YOUR_CORP_ID";
	private final String getTokenCodeUrl = url + "/v2/user_register/verifycode";
	private final String registerTokenUrl = url + "/v2/user_register";
	/**
	 * Written only by init. getHeaders reads it on every request, so until init runs the
	 * Access-Token header is built from null.
	 */
	private String access_token;
	/**
	 * Written only by init and sent in the body by onRefresh.
	 */
	private String refresh_token;
	/**
	 * Created by getInstance or init; init also overwrites its session fields in place.
	 */
	private static HttpAgent2 instance;
	private final String LoginUrl = url + "/v2/user_auth";

	private final String Reset = url + "/v2/user/password/reset";
	private final String Forgot = url + "/v2/user/password/forgot";
	private final String Foundback = url + "/v2/user/password/foundback";
	/**
	 * Defaults to 0 until init sets it. It is spliced into each /v2/user/{id}/... path and the
	 * homes query when the request is built, not at construction.
	 */
	private int user_id;
	private static final String Access_Token = "Access-Token";
	private static final String Content_Type = "Content-Type";
	/**
	 * Value used for the Content-Type header. It shares its name with the imported
	 * org.apache.http.Header type; Java keeps them apart because one appears as a type and this
	 * one as an expression.
	 */
	private static final String Header = "application/json; charset=UTF-8";
	private final String User = url + "/v2/user/";
	private final String Subscribe = "/subscribe";
	/**
	 * Ends in "?version=" so Getsubscribe can append the version directly. For example, user_id 7
	 * and version "3" give url + "/v2/user/7/subscribe/devices?version=3".
	 */
	private final String GetDevices = "/subscribe/devices?version=";
	private final String Property = "/property";

	private final String tabletUrl = url + "/v2/data/";
	private final String datastUrl = url + "/v2/datas/";
	private final String refreshUrl = url + "/v2/user/token/refresh";
	/**
	 * Static, but assigned only in the private constructor, which runs only while instance is
	 * null. Every helper sends through whatever client this holds.
	 */
	private static AsyncHttpClient client;
	private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
	private final String newestversionUrl = url + "/v2/upgrade/device/newest_version";
	private final String updeviceUrl = url + "/v2/upgrade/device";
	/**
	 * This and the next field hold the same string, so Sharedevice and Sharedevices post to one
	 * endpoint.
	 */
	private final String sharedeviceUrl = url + "/v2/share/device";
	private final String sharedevice = url + "/v2/share/device";
	private final String cancelsharedeviceUrl = url + "/v2/share/device/cancel";
	private final String acceptsharedeviceUrl = url + "/v2/share/device/accept";
	private final String denysharedeviceUrl = url + "/v2/share/device/deny";
	private final String listsharedeviceUrl = url + "/v2/share/device/list";
	private final String deletesharedeviceUrl = url + "/v2/share/device/delete";
	/**
	 * The avatar endpoint carries the image format as a query parameter; uploadHeadportrait posts
	 * raw bytes to it.
	 */
	private final String headportraitUrl = url + "/v2/user/avatar/upload?avatarType=jpg";

	private final String ThirdpartyloginUrl = url + "/v2/user_auth_third";
	private final String Home = url + "/v2/home";

	/**
	 * Private, so instances come only from getInstance or init. Whichever of those runs first also
	 * creates the shared client here.
	 */
	private HttpAgent2() {
		client = new AsyncHttpClient();
	}

	/**
	 * Builds a fresh array per request from the current access_token. A token replaced by init
	 * applies to requests issued afterwards, while requests already queued keep the headers they
	 * were given. The third XHeader argument is null in every call in this class.
	 */
	private Header[] getHeaders() {
		Header[] headers = new Header[] { new XHeader(Content_Type, Header, null), new XHeader(Access_Token, access_token, null) };
		return headers;
	}

	/**
	 * Creates the singleton on first use with no token and user_id 0. Methods that build
	 * user-scoped paths or rely on the Access-Token header need init to have run first.
	 */
	public static HttpAgent2 getInstance() {
		if (instance == null) {
			instance = new HttpAgent2();
		}
		return instance;
	}

	/**
	 * 重新设置用户信息
	 * 
	 * @param access_token
	 * @param appid
	 * @param refresh_token
	 */
	public static void init(String access_token, int appid, String refresh_token) {
		// Both branches store the same three values; the appid argument becomes user_id. In the
		// else branch, instance.getInstance() is a static call that returns the existing instance.
		// Login calls this after an automatic re-login. The values set here feed getHeaders,
		// onRefresh and every path built from user_id.
		if (instance == null) {
			JLog.i("instance.access_token updated");
			instance = new HttpAgent2();
			instance.access_token = access_token;
			instance.user_id = appid;
			instance.refresh_token = refresh_token;
		} else {
			JLog.i("instance.access_token updated");
			instance.getInstance().access_token = access_token;
			instance.getInstance().user_id = appid;
			instance.getInstance().refresh_token = refresh_token;
		}
	}

	/**
	 * Requests a verification code for a new account. The single input goes out as email when
	 * Utils.isEmial accepts it and as phone otherwise. The register, login and password-recovery
	 * calls below use the same split.
	 */
	public void onGetTokenCode(String phoneoremail, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		if (Utils.isEmial(phoneoremail)) {
			params.put("email", phoneoremail);
		} else {
			params.put("phone", phoneoremail);
		}
		params.put("corp_id", corp_id);
		post(getTokenCodeUrl, params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * Registration body: the account key is chosen as in onGetTokenCode, source is fixed at 2, and
	 * local_lang follows the locale check below. The verifycode should come from a prior
	 * onGetTokenCode request.
	 */
	public void onRegisterToken(String phoneoremail, String nickname, String verifycode, String password, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		if (Utils.isEmial(phoneoremail)) {
			params.put("email", phoneoremail);
		} else {
			params.put("phone", phoneoremail);
		}
		params.put("nickname", nickname);
		params.put("corp_id", corp_id);
		params.put("verifycode", verifycode);
		params.put("password", password);
		params.put("source", 2);
		// local_lang is zh-cn when CrashHandler's isZh check passes for the application context,
		// otherwise en-us.
		if (CrashHandler.init(MyApp.getApp()).isZh(MyApp.getApp())) {
			params.put("local_lang", "zh-cn");
		} else {
			params.put("local_lang", "en-us");
		}

		post(registerTokenUrl, params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * Posts the credentials and stores nothing. The listener gets the raw response, and the caller
	 * (Login in this class) must pull out the tokens and pass them to init.
	 */
	public void doLogin(String phoneoremail, String password, TextHttpResponseHandler listener) {

		RequestParams params = new RequestParams();
		params.put("corp_id", corp_id);
		if (Utils.isEmial(phoneoremail)) {
			params.put("email", phoneoremail);
		} else {
			params.put("phone", phoneoremail);
		}
		params.put("password", password);
		post(LoginUrl, params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * The access_token parameter is the third party's token and goes in the body. It shadows the
	 * field, so the stored session token still reaches the server only through getHeaders.
	 * resource is fixed at 2.
	 */
	public void doThirdLogin(int source, String open_id, String access_token, String name, String plugin_id, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("corp_id", corp_id);
		params.put("source", source);
		params.put("open_id", open_id);
		params.put("access_token", access_token);
		params.put("name", name);
		params.put("resource", 2);
		params.put("plugin_id", plugin_id);
		post(ThirdpartyloginUrl, params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * 绑定第三方账号
	 * 
	 * @param open_id
	 * @param access_token
	 * @param source
	 * @param listener
	 */
	public void onBindthird(String open_id, String access_token, String source, TextHttpResponseHandler listener) {
		// PUTs the third-party identity to /v2/user/{user_id}/bind_third, so init must have set
		// user_id first.
		RequestParams params = new RequestParams();
		params.put("open_id", open_id);
		params.put("access_token", access_token);
		params.put("source", source);
		put2(User + user_id + "/bind_third", params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * 解除绑定的第三方账号
	 * 
	 * @param source
	 * @param listener
	 */
	public void onUnbindthird(String source, TextHttpResponseHandler listener) {
		// Only the source field tells the server which binding to remove.
		RequestParams params = new RequestParams();
		params.put("source", source);
		put2(User + user_id + "/unbind_third", params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * 修改密码
	 * 
	 * @param pass_word
	 * @param newPwd
	 * @param listener
	 */
	public void onResetPwd(String pass_word, String newPwd, TextHttpResponseHandler listener) {
		// The reset path has no user_id. The user is identified only by the Access-Token header
		// that getHeaders adds.
		RequestParams params = new RequestParams();
		params.put("old_password", pass_word);
		params.put("new_password", newPwd);
		put2(Reset, params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * 修改用户昵称
	 * 
	 * 
	 * @param nickname
	 * @param listener
	 */
	public void onNickname(String nickname, TextHttpResponseHandler listener) {
		// PUT to the bare user path /v2/user/{user_id}; only nickname is sent, so other profile
		// fields are not part of this body.
		RequestParams params = new RequestParams();
		params.put("nickname", nickname);
		put2(User + user_id, params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * 绑定第三方帐号
	 * 
	 * @param uid
	 * @param access
	 * @param source
	 * @param listener
	 */
	public void OnBindThird(String uid, String access, String source, TextHttpResponseHandler listener) {
		// Builds the same body and path as onBindthird; only the parameter names differ.
		RequestParams params = new RequestParams();
		params.put("open_id", uid);
		params.put("access_token", access);
		params.put("source", source);
		put2(User + user_id + "/bind_third", params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * 注册GCM
	 * 
	 * @param device_token
	 * @param listener
	 */
	public void onGCM(String device_token, TextHttpResponseHandler listener) {
		// Registers a push device_token under Constants.APP_ID for the current user_id.
		RequestParams params = new RequestParams();
		params.put("app_id", Constants.APP_ID);
		params.put("device_token", device_token);
		post2(User + user_id + "/gcm_register", params.getJsonEntity(), listener, getHeaders());
		// Runs right after post2 returns, which is before any response arrives, so it logs only
		// the request as built.
		JLog.i(TAG, "URL:" + User + user_id + "/gcm_register" + "    PARAMS:" + params.getStringData());
	}

	/**
	 * 取消GCM注册
	 */
	public void onDeleteGCM(TextHttpResponseHandler listener) {
		// Sends only app_id. The device token is not repeated when unregistering.
		RequestParams params = new RequestParams();
		params.put("app_id", Constants.APP_ID);
		post2(User + user_id + "/gcm_unregister", params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * 删除APN
	 * 
	 * @param listener
	 */
	public void onDeleteAPN(TextHttpResponseHandler listener) {
		// Uses Constants.APN_APP_ID_Product rather than APP_ID. Login calls this right after a
		// successful automatic re-login.
		RequestParams params = new RequestParams();
		params.put("app_id", Constants.APN_APP_ID_Product);
		post2(User + user_id + "/apn_unregister", params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * 获取用户数据
	 * 
	 * @param listener
	 */
	public void onGetuser(TextHttpResponseHandler listener) {
		// GET with an empty loopj RequestParams, so the only inputs are the path and the headers.
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		get2(User + user_id, params, listener, getHeaders());
	}

	/**
	 * Builds the same body and posts to the same Forgot endpoint as onForgetpwd, which only adds a
	 * log line.
	 */
	public void onForget(String username, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("corp_id", corp_id);
		if (Utils.isEmial(username)) {
			params.put("email", username);
		} else {
			params.put("phone", username);
		}
		post(Forgot, params.getJsonEntity(), listener, getHeaders());
	}

	/*******************************************************************************************
	 * 用户忘记密码
	 * 
	 * @param phoneemail
	 * @param listener
	 *******************************************************************************************/
	public void onForgetpwd(String phoneemail, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("corp_id", corp_id);

		if (Utils.isEmial(phoneemail)) {
			params.put("email", phoneemail);
		} else {
			params.put("phone", phoneemail);
		}
		post(Forgot, params.getJsonEntity(), listener, getHeaders());
		JLog.i(TAG, "params：" + params.getStringData());
	}

	/*********************************************************************************************
	 * 
	 * 找回密码
	 * 
	 * @param phoneemail
	 * @param verifycode
	 * @param new_password
	 * @param listener
	 *********************************************************************************************/
	public void onFoundbackpwd(String phoneemail, String verifycode, String new_password, TextHttpResponseHandler listener) {
		// Completes recovery with the code obtained through onForget or onForgetpwd and the new
		// password. The Foundback path takes no user_id, so this works before any login.
		RequestParams params = new RequestParams();
		params.put("corp_id", corp_id);

		if (Utils.isEmial(phoneemail)) {
			params.put("email", phoneemail);
			JLog.i(TAG, "email" + phoneemail);
		} else {
			params.put("phone", phoneemail);
			JLog.i(TAG, "phone" + phoneemail);
		}
		params.put("verifycode", verifycode);
		params.put("new_password", new_password);
		post(Foundback, params.getJsonEntity(), listener, getHeaders());
		JLog.i(TAG, "phone" + phoneemail);
	}

	/*******************************************************************************************
	 * 绑定订阅
	 * 
	 * @param product_id
	 * @param devices_id
	 * @param listener
	 *******************************************************************************************/
	public void Binsubscribe(String product_id, String devices_id, TextHttpResponseHandler listener) {
		// Subscribes the current user to a device. Cancelsubscribe below reverses it by device_id
		// alone.
		RequestParams params = new RequestParams();
		params.put("product_id", product_id);
		params.put("device_id", devices_id);
		post2(User + user_id + "/subscribe", params.getJsonEntity(), listener, getHeaders());
	}

	/*******************************************************************************************
	 * 取消订阅
	 * 
	 * @param device_id
	 * @param listener
	 *******************************************************************************************/
	public void Cancelsubscribe(String device_id, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("device_id", device_id);
		post2(User + user_id + "/unsubscribe", params.getJsonEntity(), listener, getHeaders());
		JLog.i(TAG, "URL:" + User + user_id + "/unsubscribe" + "device_id:" + device_id);
	}

	/*******************************************************************************************
	 * 
	 * 方法 POST
	 * 
	 * Content-Type: application/json
	 * 
	 * Access-Token: {access_token}
	 * 
	 * @param offset
	 * @param limit
	 * @param deviceid
	 * @param listener
	 *******************************************************************************************/
	public void GetMessages(String offset, String limit, int deviceid, TextHttpResponseHandler listener) throws JSONException {
		// offset and limit are sent as the strings given.
		RequestParams params = new RequestParams();
		params.put("offset", offset);
		params.put("limit", limit);

		// A deviceid of 0 means no filter, so only offset and limit are sent. Otherwise, deviceid
		// 5 yields query {"from":{"$in":[5]}}.
		if (deviceid != 0) {
			JSONObject json1 = new JSONObject();
			JSONObject json2 = new JSONObject();
			JSONArray jsonarray = new JSONArray();
			// json2 and jsonarray are filled after being attached. org.json keeps child objects by
			// reference, so the later puts still show up inside json1.
			json1.put("from", json2);
			json2.put("$in", jsonarray);
			jsonarray.put(deviceid);
			params.put("query", json1);
		}
		post2(User + user_id + "/messages", params.getJsonEntity(), listener, getHeaders());
	}

	/*******************************************************************************************
	 * 
	 * 方法 POST
	 * 
	 * Content-Type: application/json
	 * 
	 * Access-Token: {access_token}
	 * 
	 * @param offset
	 * @param limit
	 * @param deviceid
	 * @param create_date
	 * @param listener
	 *******************************************************************************************/
	public void GetMessagesID(String offset, String limit, int deviceid, String create_date, TextHttpResponseHandler listener) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("offset", offset);
		params.put("limit", limit);

		// With deviceid 0 both the device filter and create_date are dropped. For deviceid 5 and
		// create_date D the query becomes {"create_date":{"$gte":D},"from":{"$in":[5]}}.
		if (deviceid != 0) {
			JSONObject json1 = new JSONObject();
			JSONObject json2 = new JSONObject();
			JSONObject json3 = new JSONObject();
			JSONArray jsonarray = new JSONArray();
			json1.put("create_date", json3);
			json3.put("$gte", create_date);
			json1.put("from", json2);
			json2.put("$in", jsonarray);
			jsonarray.put(deviceid);
			params.put("query", json1);
		}
		post2(User + user_id + "/messages", params.getJsonEntity(), listener, getHeaders());
	}

	/*******************************************************************************************
	 * 
	 * 方法 POST
	 * 
	 * Content-Type: application/json
	 * 
	 * Access-Token: {access_token}
	 * 
	 * @param offset
	 * @param limit
	 * @param deviceid
	 * @param content
	 * @param listener
	 *******************************************************************************************/
	public void GetMessagesContent(String offset, String limit, JSONArray deviceid, JSONArray content, TextHttpResponseHandler listener) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("offset", offset);
		params.put("limit", limit);

		// A null deviceid sends no query, so content is ignored too. Otherwise the query is
		// {"from":{"$in":deviceid},"content":{"$like":content}}, with content passed as a whole
		// JSONArray.
		if (deviceid != null) {
			JSONObject json1 = new JSONObject();
			JSONObject json2 = new JSONObject();
			JSONObject json3 = new JSONObject();
			json1.put("from", json2);
			json1.put("content", json3);
			json3.put("$like", content);
			json2.put("$in", deviceid);
			params.put("query", json1);
		}
		post2(User + user_id + "/messages", params.getJsonEntity(), listener, getHeaders());
		JLog.i("url:" + User + user_id + "/messages" + "                 Entity:" + params.getStringData());
	}

	/*******************************************************************************************
	 * 
	 * 方法 POST
	 * 
	 * Content-Type: application/json
	 * 
	 * Access-Token: {access_token}
	 * 
	 * @param offset
	 * @param limit
	 * @param deviceid
	 * @param create_date
	 * @param listener
	 *******************************************************************************************/
	public void GetMessagesID(String offset, String limit, JSONArray deviceid, String create_date, TextHttpResponseHandler listener) throws JSONException {
		// Unlike the int overload, this one always adds order {"create_date":"desc"} and takes a
		// ready-made device array.
		RequestParams params = new RequestParams();
		params.put("offset", offset);
		params.put("limit", limit);
		JSONObject json = new JSONObject();
		json.put("create_date", "desc");
		params.put("order", json);

		// A null deviceid leaves only offset, limit and order in the body, and create_date is then
		// ignored.
		if (deviceid != null) {
			JSONObject json1 = new JSONObject();
			JSONObject json2 = new JSONObject();
			JSONObject json3 = new JSONObject();
			json1.put("create_date", json3);
			json3.put("$gte", create_date);
			json1.put("from", json2);
			json2.put("$in", deviceid);
			params.put("query", json1);
		}
		post2(User + user_id + "/messages", params.getJsonEntity(), listener, getHeaders());
		JLog.i("url:" + User + user_id + "/messages" + "                 Entity:" + params.getStringData());
	}

	/*******************************************************************************************
	 * 
	 * 方法 POST
	 * 
	 * Content-Type: application/json
	 * 
	 * Access-Token: {access_token}
	 * 
	 * @param product_id
	 * @param device_id
	 * @param key
	 * @param propety
	 * @param listener
	 *******************************************************************************************/
	public void SetdeviceProperty(String product_id, int device_id, String key, String propety, TextHttpResponseHandler listener) {
		// The caller picks the JSON key, so one call sets one property pair (key to propety) on
		// /v2/product/{product_id}/device/{device_id}/property.
		RequestParams params = new RequestParams();
		params.put(key, propety);
		post2(url + "/v2/product/" + product_id + "/device/" + device_id + "/property", params.getJsonEntity(), listener, getHeaders());
	}

	/*******************************************************************************************
	 * 
	 * PUT 方法
	 * 
	 * 请求header:
	 * 
	 * Content-Type: application/json
	 * 
	 * Access-Token: {access_token}
	 * 
	 * @param product_id
	 * @param mac
	 * @param name
	 * @param listener
	 *******************************************************************************************/
	public void AddDevice(String product_id, String mac, String name, TextHttpResponseHandler listener) {
		// Uses PUT with product_id in the path. registerDevice instead posts product_id in the
		// body under the user path.
		RequestParams params = new RequestParams();
		params.put("mac", mac);
		params.put("name", name);
		put2(url + "/v2/product/" + product_id + "/device", params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * Sends data verbatim as a UTF-8 StringEntity, so the caller supplies the whole JSON body. A
	 * null data throws NullPointerException at toString before any request is made.
	 */
	public void SetSubDevice(String product_id, int device_id, String data, TextHttpResponseHandler listener) {

		StringEntity entity = null;
		try {
			entity = new StringEntity(data.toString(), "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		post2(url + "/v2/product/" + product_id + "/device/" + device_id + "/subdevices", entity, listener, getHeaders());
	}

	/*******************************************************************************************
	 * 
	 * 修改设备名
	 * 
	 * 方法 PUT
	 * 
	 * 
	 * @param product_id
	 * @param device_id
	 * @param name
	 * @param listener
	 *******************************************************************************************/
	public void SetDevicename(String product_id, int device_id, String name, TextHttpResponseHandler listener) {
		// PUT on the device path itself; only name is in the body.
		RequestParams params = new RequestParams();
		params.put("name", name);
		put2(url + "/v2/product/" + product_id + "/device/" + device_id, params.getJsonEntity(), listener, getHeaders());
	}

	/*******************************************************************************************
	 * 
	 * 方法: POST
	 * 
	 * 
	 * 请求header:
	 * 
	 * Content-Type: application/json
	 * 
	 * Access-Token: {access_token}
	 * 
	 * @param product_id
	 * @param device_id
	 * @param listener
	 *******************************************************************************************/
	public void GetdeviceProperty(String product_id, int device_id, TextHttpResponseHandler listener) {
		// Same verb and path as SetdeviceProperty; only the empty params body sets this read apart
		// from that write.
		RequestParams params = new RequestParams();

		post2(url + "/v2/product/" + product_id + "/device/" + device_id + "/property", params.getJsonEntity(), listener, getHeaders());
	}

	/*******************************************************************************************
	 * 
	 * @param offset
	 * @param limit
	 * @param json
	 * @param is_pushhs
	 * @param listener
	 *******************************************************************************************/

	public void GetMessagesb(String offset, String limit, JSONArray json, boolean is_pushhs, TextHttpResponseHandler listener) throws JSONException {

		// Matches the boolean GetMessages overload below except that it always adds order
		// {"create_date":"desc"}.
		RequestParams params = new RequestParams();
		params.put("offset", offset);
		params.put("limit", limit);
		JSONObject json2 = new JSONObject();
		json2.put("create_date", "desc");
		params.put("order", json2);
		// A null json drops the whole query, including the is_push filter. Otherwise is_pushhs
		// true gives {"from":{"$in":json},"is_push":{"$in":[true]}}.
		if (json != null) {
			JSONObject json1 = new JSONObject();
			JSONObject json3 = new JSONObject();
			JSONObject jsonis_push = new JSONObject();
			JSONArray jsonarrayis_push = new JSONArray();
			json1.put("from", json3);
			json1.put("is_push", jsonis_push);
			jsonis_push.put("$in", jsonarrayis_push);
			jsonarrayis_push.put(is_pushhs);
			json3.put("$in", json);
			params.put("query", json1);
		}
		post2(User + user_id + "/messages", params.getJsonEntity(), listener, getHeaders());
	}

	/*******************************************************************************************
	 * 
	 * @param offset
	 * @param limit
	 * @param json
	 * @param is_pushhs
	 * @param listener
	 *******************************************************************************************/

	public void GetMessages(String offset, String limit, JSONArray json, boolean is_pushhs, TextHttpResponseHandler listener) throws JSONException {

		// No order field is added, so the result order is left to the server.
		RequestParams params = new RequestParams();
		params.put("offset", offset);
		params.put("limit", limit);
		if (json != null) {
			JSONObject json1 = new JSONObject();
			JSONObject json3 = new JSONObject();
			JSONObject jsonis_push = new JSONObject();
			JSONArray jsonarrayis_push = new JSONArray();
			json1.put("from", json3);
			json1.put("is_push", jsonis_push);
			jsonis_push.put("$in", jsonarrayis_push);
			jsonarrayis_push.put(is_pushhs);
			json3.put("$in", json);
			params.put("query", json1);
		}
		post2(User + user_id + "/messages", params.getJsonEntity(), listener, getHeaders());
	}

	/*******************************************************************************************
	 * @param offset
	 * @param limit
	 * @param listener
	 *******************************************************************************************/
	public void MessageRead(String offset, String limit, TextHttpResponseHandler listener) {
		// Sends offset and limit to message_read. SetMessageRead posts a caller-built body to the
		// same path.
		RequestParams params = new RequestParams();
		params.put("offset", offset);
		params.put("limit", limit);
		post2(User + user_id + "/message_read", params.getJsonEntity(), listener, getHeaders());
	}

	/*******************************************************************************************
	 * 
	 * 方法 POST
	 * 
	 * Content-Type: application/json
	 * 
	 * Access-Token: {access_token}
	 * 
	 * 
	 * @param table_name
	 * @param Devices
	 * @param User
	 * @param listener
	 *******************************************************************************************/

	public void Puttablet(String table_name, String Devices, String User, TextHttpResponseHandler listener) {
		// Creates a record in table_name under /v2/data/ with the Devices and User string fields.
		// Chagedata updates the same two fields on an existing object.
		RequestParams params = new RequestParams();
		params.put("Devices", Devices);
		params.put("User", User);
		post2(tabletUrl + table_name, params.getJsonEntity(), listener, getHeaders());

	}

	/**
	 * Raw-body counterpart of Puttablet: data must already be the full JSON record.
	 */
	public void Puttablets(String table_name, String data, TextHttpResponseHandler listener) {

		StringEntity entity = null;
		try {
			entity = new StringEntity(data.toString(), "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}

		post2(tabletUrl + table_name, entity, listener, getHeaders());

	}

	/**
	 * This and the Chage* methods below PUT a partial body to /v2/data/{table_name}/{object_id}.
	 * Only the listed fields are sent.
	 */
	public void ChageVdataName(String table_name, String object_id, String vDevicename, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("vdevicename", vDevicename);
		put2(tabletUrl + table_name + "/" + object_id, params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * Builds the same request as ChageVRcCommand.
	 */
	public void ChageVdataRCCommand(String table_name, String object_id, String rc_command, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("rc_command", rc_command);
		put2(tabletUrl + table_name + "/" + object_id, params.getJsonEntity(), listener, getHeaders());
	}

	public void ChageVdataPower(String table_name, String object_id, int ispower, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("ispower", ispower);
		put2(tabletUrl + table_name + "/" + object_id, params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * Four int fields. The keys must match the stored record's field names exactly as written
	 * here.
	 */
	public void ChageVdataAir(String table_name, String object_id, int Temp, int Mode, int WindDirection, int WindSppd, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("Temp", Temp);
		params.put("Mode", Mode);
		params.put("WindDirection", WindDirection);
		params.put("WindSppd", WindSppd);
		put2(tabletUrl + table_name + "/" + object_id, params.getJsonEntity(), listener, getHeaders());
	}

	public void ChageVRcCommand(String table_name, String object_id, String rc_command, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("rc_command", rc_command);
		put2(tabletUrl + table_name + "/" + object_id, params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * Raw-body form of the Chage* updates: the caller's JSON string is PUT as is.
	 */
	public void ChageVDevice(String table_name, String object_id, String data, TextHttpResponseHandler listener) {
		StringEntity entity = null;
		try {
			entity = new StringEntity(data.toString(), "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		put2(tabletUrl + table_name + "/" + object_id, entity, listener, getHeaders());
	}

	/**
	 * Posts a caller-built query body to /v2/datas/{table_name}, the same plural path GetDatas
	 * posts to. Single-record calls use /v2/data/ instead.
	 */
	public void querydatas(String table_name, String data, TextHttpResponseHandler listener) {
		StringEntity entity = null;
		try {
			entity = new StringEntity(data.toString(), "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		post2(datastUrl + table_name, entity, listener, getHeaders());
	}

	public void Chagedata(String table_name, String object_id, String Devices, String User, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("Devices", Devices);
		params.put("User", User);
		put2(tabletUrl + table_name + "/" + object_id, params.getJsonEntity(), listener, getHeaders());
	}

	/*******************************************************************************************
	 * 
	 * 方法 DELETE
	 * 
	 * Content-Type: application/json Access-Token: {access_token}
	 * 
	 * @param table_name
	 * @param object_id
	 * @param listener
	 *******************************************************************************************/
	public void Deletedata(String table_name, String object_id, TextHttpResponseHandler listener) {
		// Sends an empty RequestParams body through delte2, which can attach the headers to a
		// DELETE.
		RequestParams params = new RequestParams();
		delte2(tabletUrl + table_name + "/" + object_id, params.getJsonEntity(), listener, getHeaders());
	}

	/*******************************************************************************************
	 * 
	 * 方法 GET Content-Type: application/json Access-Token: {access_token}
	 * 
	 * @param table_name
	 * @param object_id
	 * @param listener
	 *******************************************************************************************/
	public void GetData(String table_name, String object_id, TextHttpResponseHandler listener) {
		// GET for one record by object_id, with no query parameters.
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		get2(tabletUrl + table_name + "/" + object_id, params, listener, getHeaders());
	}

	/*******************************************************************************************
	 * 
	 * 方法 POST Content-Type: application/json
	 * 
	 * Access-Token: {access_token}
	 * 
	 * @param table_name
	 * @param user
	 * @param listener
	 *******************************************************************************************/
	public void GetDatas(String table_name, String user, TextHttpResponseHandler listener) {
		// Asks for the User and Devices fields of records whose User is in a one-element array.
		// For example, user "u1" gives filter ["User","Devices"] and query
		// {"User":{"$in":["u1"]}}.
		RequestParams params = new RequestParams();

		try {
			JSONArray array = new JSONArray();
			array.put("User");
			array.put("Devices");
			params.put("filter", array);
			JSONObject json1 = new JSONObject();
			JSONObject json2 = new JSONObject();
			JSONArray array2 = new JSONArray();
			json1.put("User", json2);
			json2.put("$in", array2);
			array2.put(user);
			params.put("query", json1);

			// post2 sits inside the try, so a JSONException while building the filter sends
			// nothing and the listener is never called.
			post2(datastUrl + table_name, params.getJsonEntity(), listener, getHeaders());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JLog.i(TAG, "Url:" + tabletUrl + table_name + "        params:" + params.getStringData());
	}

	/*******************************************************************************************
	 * 
	 * 方法 GET
	 * 
	 * Content-Type: application/json
	 * 
	 * Access-Token: {access_token}
	 * 
	 * @param version_id
	 * @param listener
	 *******************************************************************************************/
	public void Getsubscribe(String version_id, TextHttpResponseHandler listener) {
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();

		// The version goes straight into the URL after GetDevices' "?version=", because get2 is
		// given an empty params set.
		get2(User + user_id + GetDevices + version_id, params, listener, getHeaders());
	}

	/*******************************************************************************************
	 * 
	 * 方法 POST
	 * 
	 * Content-Type: application/json
	 * 
	 * Access-Token: {access_token}
	 * 
	 * 
	 * @param key
	 * @param property
	 * @param listener
	 *******************************************************************************************/
	public void SetProperty(String key, String property, TextHttpResponseHandler listener) {
		// Sets one user-level property pair with POST. ChageProperty sends the same shape with PUT
		// to the same path.
		RequestParams params = new RequestParams();
		params.put(key, property);
		post2(User + user_id + "" + "/property", params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * data is sent verbatim as the message_read body.
	 */
	public void SetMessageRead(String data, TextHttpResponseHandler listener) {
		StringEntity entity = null;
		try {
			entity = new StringEntity(data.toString(), "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		post2(User + user_id + "" + "/message_read", entity, listener, getHeaders());
	}

	/*******************************************************************************************
	 * 
	 * 方法 GET
	 * 
	 * 
	 * @param listener
	 *******************************************************************************************/
	public void GetProperty(TextHttpResponseHandler listener) {
		// GET on the user property path, the read counterpart of SetProperty and ChageProperty.
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		get2(User + user_id + "/property", params, listener, getHeaders());
	}

	/*******************************************************************************************
	 * 
	 * 方法 PUT
	 * 
	 * 
	 * @param key
	 * @param propety
	 * @param listener
	 *******************************************************************************************/
	public void ChageProperty(String key, String propety, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put(key, propety);
		put2(User + user_id + "/property", params.getJsonEntity(), listener, getHeaders());
	}

	public void GetOneProperty(String key, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();

		// key is appended to the path as given, so it must already be valid in a URL.
		post2(User + user_id + "/property/" + key, params.getJsonEntity(), listener, getHeaders());
	}

	public void OnGetCodeChage(String phoneoremail, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		// The initial " " is always replaced by one branch before use. For example, user_id 42
		// with a phone input posts to url + "/v2/user/42/phone/sms_verifycode".
		String Urlphoenoremail = " ";
		if (Utils.isEmial(phoneoremail)) {
			params.put("email", phoneoremail);
			Urlphoenoremail = "/email_verifycode";
		} else {
			params.put("phone", phoneoremail);
			Urlphoenoremail = "/phone/sms_verifycode";
		}
		post2(User + user_id + Urlphoenoremail, params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * Uses the same email/phone split as OnGetCodeChage, pairing /email with /email_verifycode and
	 * /phone with /phone/sms_verifycode. The code request comes first, then this PUT with the
	 * received code and the password.
	 */
	public void OnChagePhoneorEmail(String phoneoremail, String verifycode, String password, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		String Urlphoenoremail = " ";
		if (Utils.isEmial(phoneoremail)) {
			params.put("email", phoneoremail);
			Urlphoenoremail = "/email";
		} else {
			params.put("phone", phoneoremail);
			Urlphoenoremail = "/phone";
		}

		params.put("verifycode", verifycode);
		params.put("password", password);
		put2(User + user_id + Urlphoenoremail, params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * 
	 * 刷新access_token
	 * 
	 * post api
	 */
	public void onRefresh(final TextHttpResponseHandler listener) {
		// Posts the stored refresh_token; the current access_token still goes out in the headers.
		// Nothing is parsed here, so the caller must pass any new tokens to init.
		RequestParams params = new RequestParams();
		params.put("refresh_token", refresh_token);
		post2(refreshUrl, params.getJsonEntity(), listener, getHeaders());
	}

	/*******************************************************************************************
	 * 
	 * 方法 POST
	 * 
	 * Content-Type: application/json
	 * 
	 * Access-Token: {access_token}
	 * 
	 * @param product_id
	 * @param device_id
	 * @param type
	 * @param identify
	 * @param listener
	 *******************************************************************************************/
	public void onVersion(String product_id, String device_id, String type, String identify, TextHttpResponseHandler listener) {
		// type and identify are added only when Utils.isEmptyString rejects them, so empty values
		// are left out rather than sent blank.
		RequestParams params = new RequestParams();
		params.put("product_id", product_id);
		params.put("device_id", device_id);
		if (!Utils.isEmptyString(type)) {
			params.put("type", type);
		}
		if (!Utils.isEmptyString(identify)) {
			params.put("identify", identify);
		}
		post2(newestversionUrl, params.getJsonEntity(), listener, getHeaders());
	}

	/*******************************************************************************************
	 * 
	 * 方法 POST
	 * 
	 * Content-Type: application/json
	 * 
	 * Access-Token: {access_token}
	 * 
	 * 
	 * 
	 * @param product_id
	 * @param device_id
	 * @param type
	 * @param identify
	 * @param listener
	 *******************************************************************************************/
	public void onUpdevice(String product_id, String device_id, String type, String identify, TextHttpResponseHandler listener) {
		// Builds the body exactly as onVersion does, but posts to the upgrade endpoint instead of
		// the newest-version query.
		RequestParams params = new RequestParams();
		params.put("product_id", product_id);
		params.put("device_id", device_id);
		if (!Utils.isEmptyString(type)) {
			params.put("type", type);
		}
		if (!Utils.isEmptyString(identify)) {
			params.put("identify", identify);
		}
		post2(updeviceUrl, params.getJsonEntity(), listener, getHeaders());
	}

	/*******************************************************************************************
	 * 
	 * 方法 POST
	 * 
	 * Content-Type: application/json
	 * 
	 * Access-Token: {access_token}
	 * 
	 * @param invate_code
	 * @param listener
	 *******************************************************************************************/

	public void CancelSharedevice(String invate_code, TextHttpResponseHandler listener) {
		// The invate_code parameter is sent under the key invite_code. Accept and deny below post
		// the same single-field body to their own endpoints.
		RequestParams params = new RequestParams();
		params.put("invite_code", invate_code);
		post2(cancelsharedeviceUrl, params.getJsonEntity(), listener, getHeaders());
	}

	/*******************************************************************************************
	 * 
	 * 接受分享
	 * 
	 * 方法 POST
	 * 
	 * Content-Type: application/json
	 * 
	 * Access-Token: {access_token}
	 * 
	 * @param invate_code
	 * @param listener
	 *******************************************************************************************/

	public void AcceptSharedevice(String invate_code, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("invite_code", invate_code);
		post2(acceptsharedeviceUrl, params.getJsonEntity(), listener, getHeaders());
	}

	/*******************************************************************************************
	 * 拒绝分享
	 * 
	 * 方法 POST
	 * 
	 * Content-Type: application/json
	 * 
	 * Access-Token: {access_token}
	 * 
	 * @param invate_code
	 * @param listener
	 *******************************************************************************************/
	public void DenySharedevice(String invate_code, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("invite_code", invate_code);
		post2(denysharedeviceUrl, params.getJsonEntity(), listener, getHeaders());
	}

	/*******************************************************************************************
	 * 
	 * 列出所有分享
	 * 
	 * 方法 GET
	 * 
	 * Content-Type: application/json
	 * 
	 * Access-Token: {access_token}
	 * 
	 * @param listener
	 *******************************************************************************************/
	public void ListSharedevice(TextHttpResponseHandler listener) {
		// Lists shares for the token's user; no user_id or query parameter is sent.
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		get2(listsharedeviceUrl, params, listener, getHeaders());
	}

	/*******************************************************************************************
	 * 
	 * 删除分享
	 * 
	 * 方法 DELETE
	 * 
	 * Content-Type: application/json
	 * 
	 * Access-Token: {access_token}
	 * 
	 * @param invate_code
	 * @param listener
	 *******************************************************************************************/

	public void DeleteSharedevice(String invate_code, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		// Here the invite code travels in the path rather than the body, and the body is empty.
		delte2(deletesharedeviceUrl + "/" + invate_code, params.getJsonEntity(), listener, getHeaders());
	}

	/*******************************************************************************************
	 * 
	 * 分享设备
	 * 
	 * 方法 POST
	 * 
	 * Content-Type: application/json
	 * 
	 * Access-Token: {access_token}
	 * 
	 * @param user
	 * @param device_id
	 * @param mode
	 * @param listener
	 *******************************************************************************************/
	public void Sharedevice(String user, String device_id, String mode, TextHttpResponseHandler listener) {
		// expire is fixed at 7200 for every share; mode is passed through as given.
		RequestParams params = new RequestParams();
		params.put("device_id", device_id);
		params.put("user", user);
		params.put("expire", 7200);
		params.put("mode", mode);
		post2(sharedeviceUrl, params.getJsonEntity(), listener, getHeaders());
	}

	/*******************************************************************************************
	 * 
	 * 分享设备
	 * 
	 * 方法 POST
	 * 
	 * Content-Type: application/json
	 * 
	 * Access-Token: {access_token}
	 * 
	 * @param user
	 * @param device_id
	 * @param mode
	 * @param listener
	 *******************************************************************************************/

	public void Sharedevices(String user, String device_id, String mode, TextHttpResponseHandler listener) {
		// Same body as Sharedevice, and the same URL because sharedevice equals sharedeviceUrl.
		RequestParams params = new RequestParams();
		params.put("device_id", device_id);
		params.put("user", user);
		params.put("expire", 7200);
		params.put("mode", mode);
		post2(sharedevice, params.getJsonEntity(), listener, getHeaders());
	}

	/*******************************************************************************************
	 * 
	 * 上传头像
	 * 
	 * 方法 POST
	 * 
	 * Content-Type: application/json
	 * 
	 * Access-Token: {access_token}
	 * 
	 * 
	 * @param bitmap
	 * @param listener
	 * 
	 *******************************************************************************************/

	public void uploadHeadportrait(Bitmap bitmap, TextHttpResponseHandler listener) {
		// Utils.getBitmapByte turns the bitmap into the bytes sent as the raw body. The headers
		// still come from getHeaders.
		byte[] datas = Utils.getBitmapByte(bitmap);
		ByteArrayEntity entity = new ByteArrayEntity(datas);
		post2(headportraitUrl, entity, listener, getHeaders());
	}

	/**
	 * post and post2 make identical calls: the application instance as Context, the given headers,
	 * and "text/html" as the content-type argument. Which one a method uses makes no difference to
	 * the request.
	 */
	private void post(String url, HttpEntity entity, AsyncHttpResponseHandler listener, Header[] headers) {
		client.post(MyApp.getInstance(), url, headers, entity, "text/html", listener);
	}

	private void post2(String url, HttpEntity entity, AsyncHttpResponseHandler listener, Header[] headers) {
		client.post(MyApp.getInstance(), url, headers, entity, "text/html", listener);

	}

	/**
	 * Wraps raw bytes in a ByteArrayEntity and sends them exactly as post does.
	 */
	private void post3(String url, byte[] data, AsyncHttpResponseHandler listener, Header[] headers) {
		ByteArrayEntity entity = new ByteArrayEntity(data);

		client.post(MyApp.getInstance(), url, headers, entity, "text/html", listener);

	}

	/**
	 * The entity parameter is a loopj RequestParams that the client appends as query parameters.
	 * Every caller here passes an empty set and writes its query string into the URL instead.
	 */
	private void get2(String url, com.loopj.android.http.RequestParams entity, AsyncHttpResponseHandler listener, Header[] headers) {

		client.get(MyApp.getInstance(), url, headers, entity, listener);

	}

	private void delte2(String url, HttpEntity entity, AsyncHttpResponseHandler listener, Header[] headers) {
		// AsyncHttpClient has no DELETE that takes both headers and a body, so the request is built here.
		HttpDelete delete = new HttpDelete(url);
		delete.setHeaders(headers);
		delete.setEntity(entity);
		// Unlike the other helpers, no Context is passed here. The handler still receives its
		// callbacks through the AsyncHttpRequest wrapping the built DELETE.
		client.getThreadPool().submit(new AsyncHttpRequest((AbstractHttpClient) client.getHttpClient(), client.getHttpContext(), delete, listener));
	}

	/**
	 * PUT counterpart of post2, using the same Context and content-type argument.
	 */
	private void put2(String url, HttpEntity entity, AsyncHttpResponseHandler listener, Header[] headers) {
		client.put(MyApp.getInstance(), url, headers, entity, "text/html", listener);

	}

	/*******************************************************************************************
	 * 
	 * 重新登陆
	 * 
	 * @param context
	 * @param statusCode
	 * @param content
	 * 
	 *******************************************************************************************/

	public void Login(final Context context,int statusCode,String content) {

		// errorCode starts at 0, which is not one of the matched codes, so any parse failure below
		// ends the method without action.
		int errorCode = 0;
		// A statusCode of 0 returns at once. Any other status goes on only while
		// MainActivity.instance.isopen is true.
		if (statusCode == 0) {
           return;
		}else{
			if (!MainActivity.instance.isopen) {
				return;
			}
		}

		try {
			JSONObject object = new JSONObject(content);
			// Expects content shaped like {"error":{"code":N}}. A missing error object or code
			// throws JSONException, which is caught.
			errorCode=object.getJSONObject("error").getInt("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only these four codes trigger a re-login. For example, content
		// {"error":{"code":4031002}} sets errorCode to 4031002 and proceeds, while any other code
		// returns silently.
		if (errorCode == 4031001 || errorCode == 4031002 || errorCode == 4031003 || errorCode == 4001010) {
			// Credentials come from the userInfo preferences, with empty strings when the keys are
			// absent, and are passed to doLogin unchanged.
			SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			String ClientName = sp.getString("USER_NAME", "");
			String Password = sp.getString("PASSWORD", "");
			/**
			 * 用户自动登陆
			 */
			HttpAgent2.getInstance().doLogin(ClientName, Password, new TextHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					JLog.e(TAG, "登陆错误");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					JLog.i(TAG, "重新登录成功!");
					String accessToken;
					try {
						JSONObject json = new JSONObject(responseString);
						int user_id = json.getInt("user_id");
						// The value is thrown away, but getString throws if authorize is missing,
						// so such a response skips init.
						json.getString("authorize");
						accessToken = json.getString("access_token");
						final String refresh_token = json.getString("refresh_token");

						// Replaces the token, user_id and refresh_token before onDeleteAPN runs.
						// Because getHeaders and the path are built at call time, that request
						// already carries the new header and user_id.
						HttpAgent2.init(accessToken, user_id, refresh_token);

						// 删除APN
						HttpAgent2.getInstance().onDeleteAPN(new TextHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers, String responseString) {

							}

							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

							}

						});

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});

		}

	}

	/**
	 * 请求第三方网站的操作令牌
	 *
	 * @param app_id   应用标识
	 * @param listener 回调
	 */
	public void onApplyPlugin(String app_id, TextHttpResponseHandler listener) {
		// Built per call from url rather than held in a field; only app_id goes in the body.
		String applyUrl = url + "/v2/plugin/apply_token";
		RequestParams params = new RequestParams();

		params.put("app_id", app_id);
		post2(applyUrl, params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * 只生成上传信息的JSON, 不发送请求
	 */
	public void upLoad(Bitmap bitmap, String type, boolean public_read, String file_name, AsyncHttpResponseHandler listener) {
		Gson gson = new Gson();
		UpLoadbean upLoadbean = new UpLoadbean(type, public_read, file_name);
		gson.toJson(upLoadbean);
	}

	public void onFeedback(String accesstoken, String app_id, Feedbackbean feedbackbean, TextHttpResponseHandler listener) {
		// replace binds to the literal before the concatenation, so url itself is never searched.
		// For example, app_id "x1" gives url + "/module/feedback/x1/api/feedback/save".
		String feedbackUrl = url + "/module/feedback/{app_id}/api/feedback/save".replace("{app_id}", app_id);
		Gson gson = new Gson();
		// Gson serializes the bean's fields into the JSON body.
		String json = gson.toJson(feedbackbean);
		StringEntity entity = null;
		try {
			entity = new StringEntity(json.toString(), "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		// Builds the headers from the accesstoken argument instead of getHeaders, so this call
		// does not depend on init having run.
		Header[] headers = new Header[] { new XHeader(Content_Type, Header, null), new XHeader(Access_Token, accesstoken, null), };
		post2(feedbackUrl, entity, listener, headers);
	}

	public void notDisturb(String data, TextHttpResponseHandler listener) {
		// Logs the raw body before sending; data is then posted verbatim to not_disturb under the
		// current user_id.
		JLog.i(data);
		StringEntity entity = null;
		try {
			entity = new StringEntity(data.toString(), "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		post2(User + user_id + "" + "/message/not_disturb", entity, listener, getHeaders());
	}

	/**
	 * 创建家庭
	 */
	public void CreateHome(String name, TextHttpResponseHandler listener) {
		// Posts to url + "/v2/home", the same string held in the Home field.
		RequestParams params = new RequestParams();
		params.put("name", name);
		post2(url + "/v2/home", params.getJsonEntity(), listener, getHeaders());

	}

	/**
	 * UPDATE 修改家庭名称
	 */
	public void ChangeHomeName(String homeid, String name, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("name", name);
		// homeid appears only in the path; the body holds just the new name.
		put2(url + "/v2/home/" + homeid, params.getJsonEntity(), listener, getHeaders());

	}

	/**
	 * DELETE 删除家庭
	 */
	public void DeleteHome(String homeid, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		// Empty body; delte2 carries the headers on the DELETE.
		delte2(url + "/v2/home/" + homeid, params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * 邀请用户
	 */
	// account :String;账号
	// role:String;角色
	// authority:String；设备权限
	// expire_time:String;过期时间
	// mode:String;分享方式
	// homeid:String；家庭ID
	public void UserInviteHome(String account, String role, String authority, String expire_time, String mode, String homeid, TextHttpResponseHandler listener) {
		// homeid goes into the path. The other five values are sent as strings exactly as given.
		RequestParams params = new RequestParams();
		params.put("account", account);
		params.put("role", role);
		params.put("authority", authority);
		params.put("expire_time", expire_time);
		params.put("mode", mode);
		post2(url + "/v2/home/" + homeid + "/user_invite", params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * 获取被邀请用户家庭列表
	 */

	public void GetUserInviteeHomeList(String userid, TextHttpResponseHandler listener) {
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		// Takes the user id as an argument in the query string rather than the stored user_id; the
		// inviter list below does the same.
		get2(url + "/v2/homes/invitee_list?user_id=" + userid, params, listener, getHeaders());

	}

	/**
	 * 获取邀请用户家庭列表
	 */

	public void GetUserInviterHomeList(String userid, TextHttpResponseHandler listener) {
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		get2(url + "/v2/homes/inviter_list?user_id=" + userid, params, listener, getHeaders());

	}

	/**
	 * 用户接收邀请
	 */
	public void UserAcceptHome(String invite_id, String homeid, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("invite_id", invite_id);
		// Accepts by invite_id under the home's path. UserDenyHome posts the same key with an
		// optional reason.
		post2(url + "/v2/home/" + homeid + "/user_accept", params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * 用户拒绝邀请
	 */
	public void UserDenyHome(String invite_id, String reason, String homeid, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		params.put("invite_id", invite_id);
		// reason is left out when it is null or empty, so the server receives only invite_id.
		if (reason != null && !reason.equals("")) {
			params.put("reason", reason);
		}
		post2(url + "/v2/home/" + homeid + "/user_deny", params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * DELETE 删除用户
	 */
	public void DeleteHomeUser(String homeid, String userid_other, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		// Both homeid and the other user's id are in the path, and the body is empty.
		delte2(url + "/v2/home/" + homeid + "/user/" + userid_other, params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * UPDATE 修改用户
	 */
	public void ChangeHomeUser(String homeid, String userid_other, String role, String expide_time, TextHttpResponseHandler listener) {
		// Sends role and expire_time together, so a caller changing one must still supply the
		// other.
		RequestParams params = new RequestParams();
		params.put("role", role);
		params.put("expire_time", expide_time);
		put2(url + "/v2/home/" + homeid + "/user/" + userid_other, params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * 获取家庭列表
	 */
	public void GetHomeList(TextHttpResponseHandler listener) {
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		// Uses the stored user_id, unlike the invitee and inviter lists, which take it as an
		// argument.
		get2(url + "/v2/homes?user_id=" + user_id, params, listener, getHeaders());
	}

	/**
	 * 添加设备到家庭
	 */
	public void AddHomeDevice(String device_id, String authority, String sub_role, String homeid, TextHttpResponseHandler listener) {
		// Adds a device with its authority and sub_role; homeid appears only in the path.
		RequestParams params = new RequestParams();
		params.put("device_id", device_id);
		params.put("authority", authority);
		params.put("sub_role", sub_role);
		post2(url + "/v2/home/" + homeid + "/device", params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * 从家庭中删除设备
	 */
	public void DeleteHomeDevice(String homeid, String device_id, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		// Both ids are in the path, with an empty body sent through delte2.
		delte2(url + "/v2/home/" + homeid + "/device/" + device_id, params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * 获取某个家庭 的设备列表
	 */
	public void GetDeviceHomeList(String homeid, TextHttpResponseHandler listener) {
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		// GET with no parameters; the home id alone selects the device list.
		get2(url + "/v2/home/" + homeid + "/devices", params, listener, getHeaders());
	}

	/**
	 * 修改设备权限
	 */
	public void ChangeHomeDevicePermission(String homeid, String user_id, String device_id, String authority, TextHttpResponseHandler listener) {
		// The user_id parameter shadows the field, so the body carries the caller's value and not
		// the logged-in user's.
		RequestParams params = new RequestParams();
		params.put("user_id", user_id);
		params.put("device_id", device_id);
		params.put("authority", authority);
		put2(url + "/v2/home/" + homeid + "/device_permission", params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * 设置家庭 属性
	 */
	public void SetHomeProperty(String data, String homeid, TextHttpResponseHandler listener) {
		// Caller-built JSON is posted verbatim, as in the other raw-body methods.
		StringEntity entity = null;
		try {
			entity = new StringEntity(data.toString(), "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		post2(url + "/v2/home/" + homeid + "/property", entity, listener, getHeaders());
	}

	/**
	 * 获取家庭 属性
	 */
	public void GetHomeProperty(String homeid, TextHttpResponseHandler listener) {
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		get2(url + "/v2/home/" + homeid + "/property", params, listener, getHeaders());
	}

	/**
	 * 获取用户所有邀请的家庭和设备
	 */
	public void GetHomeDeviceAuthority(String homeid, String user_id, TextHttpResponseHandler listener) {
		// user_id here is the parameter, not the field. Note the plural /v2/homes/ prefix, unlike
		// the single-home calls.
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		get2(url + "/v2/homes/" + homeid + "/device_authority?user_id=" + user_id, params, listener, getHeaders());

	}

	/**
	 * 删除邀请
	 */
	public void DeleteInvitationHome(JSONArray id_list, TextHttpResponseHandler listener) {
		RequestParams params = new RequestParams();
		// The whole id_list array goes in the body of a DELETE, which is why delte2 is used rather
		// than a body-less call.
		params.put("id_list", id_list);
		delte2(url + "/v2/homes/invitation/delete", params.getJsonEntity(), listener, getHeaders());

	}

	/**
	 * 撤销邀请
	 */
	public void CancelHomeInvite(String invite_id, String homeid, TextHttpResponseHandler listener) {

		RequestParams params = new RequestParams();
		params.put("invite_id", invite_id);
		// Cancels an invite by invite_id under the home's path, using the same key as
		// UserAcceptHome and UserDenyHome.
		post2(url + "/v2/home/" + homeid + "/invite_cancel", params.getJsonEntity(), listener, getHeaders());
	}

	/**
	 * 获取授权登陆信息
	 * 
	 * @param userid
	 * @param listener
	 */
	public void GetOpenInfo(String userid, TextHttpResponseHandler listener) {
		// Reads open_info for the userid argument, which need not be the stored user_id.
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		get2(url + "/v2/user/" + userid + "/open_info", params, listener, getHeaders());
	}

	/**
	 * 注册设备
	 */
	public void registerDevice(String product_id, String mac, String name, TextHttpResponseHandler listener) {

		RequestParams params = new RequestParams();
		// Unlike AddDevice, which PUTs to the product path, this posts product_id, mac and name to
		// the current user's register_device path.
		params.put("product_id", product_id);
		params.put("mac", mac);
		params.put("name", name);
		JLog.i("product_id:" + product_id + "mac:" + mac + "name:" + name);
		post2(url + "/v2/user/" + user_id + "/register_device", params.getJsonEntity(), listener, getHeaders());

	}
}
