/*
 * Runs an H5 game page in a full-screen system WebView and connects it to a game SDK reached
 * through TYFactory.getTYApi(). onCreate reads the asset config, builds the jump URL from the app
 * id, clears cookies and sets up the WebView and its two JavaScript bridges, then initializes the
 * SDK. Login starts only when initialization succeeds. A successful login adds the token and
 * member id to url, re-syncs the cookies and loads the page. The "android" bridge posts
 * pipe-delimited strings to handler, which sends what 1 to doPay and what 2 to uploadInfo. The
 * static mem_id set at login is later read by uploadInfo.
 */
package com.example.h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.sdk.tysdk.TYFactory;
import com.sdk.tysdk.bean.ErrorMsg;
import com.sdk.tysdk.bean.LoginSucParam;
import com.sdk.tysdk.bean.PaymentCallbackInfo;
import com.sdk.tysdk.bean.PaymentErrorMsg;
import com.sdk.tysdk.bean.RealNameInfo;
import com.sdk.tysdk.bean.TYParam;
import com.sdk.tysdk.bean.TYPayParam;
import com.sdk.tysdk.db.shareprefreneces.PreferencesUtils;
import com.sdk.tysdk.handle.NetHandler;
import com.sdk.tysdk.interfaces.InitSDKListener;
import com.sdk.tysdk.interfaces.NeedLogoutCallBack;
import com.sdk.tysdk.interfaces.NetCallBack;
import com.sdk.tysdk.interfaces.OnLoginListener;
import com.sdk.tysdk.interfaces.OnPaymentListener;
import com.sdk.tysdk.interfaces.SwitchAccountCallBack;
import com.sdk.tysdk.interfaces.UserLoginOutFinishCallBack;
import com.sdk.tysdk.ui.TYAppService;
import com.sdk.tysdk.utils.JsonUtil;
import com.tencent.smtt.sdk.WebSettings;
import com.tygrm.sdk.TYRUtils;
import com.tygrm.sdk.bean.TYRUploadInfo;
import com.tygrm.sdk.constan.UserUploadType;
import com.tygrm.sdk.net.TYR_KA;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainNoX5Activity extends Activity {
	/**
	 * REQUESTWRITE is derived as one above REQUESTCAMERA, so 4545 gives 4546.
	 */
	private static int REQUESTCAMERA = 4545;//请求照相
	private static int REQUESTWRITE = REQUESTCAMERA + 1;//请求写入数据

	/**
	 * Filled once in onCreate from the default display size.
	 */
	private int height;
	private int width;
	/**
	 * Static, so it is shared across instances of this activity. It stays null until a login
	 * succeeds, and uploadInfo sends it as cp_id.
	 */
	private static String mem_id;

	private WebView webView;

	String config_file_name = "config_p.json";

	// 游戏跳转页地址，后面拼接 game_id
	String url = "https://m.h5portal.example/index/h5game_jump.html?game_id=";

	/**
	 * mJsonObject holds the whole config, and mSdk_p is its "sdk_p" object, which getAgree also
	 * reads.
	 */
	private JSONObject mSdk_p, mJsonObject;

	private String mConfigJson;
	private TYParam mTyParam = new TYParam();

	private String appid;

	/**
	 * Created during construction, so messages are handled on the thread that built the activity.
	 * msg.obj must be a pipe-delimited String, and what values other than 1 and 2 are dropped.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					doPay(msg.obj);
					break;
				case 2:
					uploadInfo(msg.obj);
					break;
			}
		}
	};

	/**
	 * Needs at least 11 pipe-separated fields and reads indices 1, 3, 8, 9 and 10. Fewer fields
	 * throw ArrayIndexOutOfBoundsException.
	 */
	private void doPay(Object obj) {
		Log.e("TYYSDK", "pay begin");

		// split takes a regex, so the pipe is escaped; an unescaped "|" would split between every
		// character.
		String[] split = obj.toString().split("\\|");

		String server_id = split[1];
		String role_id = split[3];
		String extends_info = split[8];
		String amount = split[9]; // 金额
		String productName = split[10]; // 充值商品名称

		TYPayParam tyPayParam = new TYPayParam();
		tyPayParam.roleid = role_id;
		// A non-numeric amount throws NumberFormatException. For example, field 9 "6.00" becomes
		// 6.0.
		tyPayParam.money = Double.valueOf(amount);
		tyPayParam.serverid = server_id;

		tyPayParam.productname = productName;
		tyPayParam.productdesc = productName;

		tyPayParam.attach = extends_info;
		tyPayParam.remark = extends_info;
		TYFactory.getTYApi().Pay(this, tyPayParam, new OnPaymentListener() {
			@Override
			public void paymentSuccess(PaymentCallbackInfo paymentCallbackInfo) {
			}

			@Override
			public void paymentError(PaymentErrorMsg paymentErrorMsg) {
			}
		});
	}

	/**
	 * Needs at least nine pipe-separated fields (indices 0 to 8), and field 0 must parse as an
	 * int. The values are copied under the SDK's key names into hm, which is passed to setInfo.
	 */
	public void uploadInfo(Object obj) {
		Log.e("TYLOG", "upload begin" + obj);
		String[] split = obj.toString().split("\\|");
		int type = Integer.parseInt(split[0]);
		String rolelevel = split[1];
		String VIP = split[2];
		String balance = split[3];
		String role_name = split[4];
		String server_id = split[5];

		String server_name = split[6];

		String role_id = split[7];

		String partyname = split[8];
		// 上传数据
		Log.w("TYYSDK", "rolelevel : " + rolelevel);
		TYRUploadInfo mInfo = new TYRUploadInfo();
		mInfo.setType(UserUploadType.UPGRADE);
		mInfo.setRoleid(role_id);
		mInfo.setRolename(role_name);
		mInfo.setRolelevel(rolelevel);
		mInfo.setZoneid(server_id);
		mInfo.setZonename(server_name);
		mInfo.setBalance(balance);
		mInfo.setVip(VIP);
		mInfo.setPartyname(partyname);
		mInfo.setAttach(obj.toString());

		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("roleid", role_id);//当前登录的玩家角色ID
		hm.put("rolename", role_name);// 当前登录的玩家角色名
		hm.put("rolelevel", rolelevel);//当前登录的玩家角色等级
		hm.put("zoneid", server_id);//当前登录的游戏区服ID
		hm.put("zonename", server_name);//当前登录的游戏区服名称
		hm.put("vip", VIP);
		hm.put("balance", balance);                         //用户当前虚拟币余额
		hm.put("partyname", partyname);  //玩家所属帮派
		// Both timestamps are the current time in milliseconds at the moment of upload.
		hm.put("rolectime", System.currentTimeMillis() + "");                           //单位为毫秒
		hm.put("rolelevelimtime", System.currentTimeMillis() + "");                   //单位为毫秒
		hm.put("balance", balance);
		hm.put("cp_id", mem_id);
		TYFactory.getTYApi().setInfo(this, hm);
	}

	void checkUrlHttps() {
		String httpsFlag = TYRUtils.readAssetsJson(this, "is_https.txt").trim();
		if(!TextUtils.isEmpty(httpsFlag)){
			if(httpsFlag.contains("yes")){
				url = url.replace("http:", "https:");
			}else if(httpsFlag.contains("no")){
				url = url.replace("https:", "http:");
			}
		}
		Log.e("ishttps", url);
	}

	/**
	 * Looks up a resource id by name in this app's package. It returns 0 for a null context or an
	 * empty name or type, and getIdentifier also returns 0 when nothing matches.
	 */
	private static final int getId(String name, String type, Context context) {
		if(context == null){
			return 0;
		}
		if(TextUtils.isEmpty(type)){
			return 0;
		}
		if(TextUtils.isEmpty(name)){
			return 0;
		}
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 强制隐藏Android系统标题栏
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		height = getWindowManager().getDefaultDisplay().getHeight();
		width = getWindowManager().getDefaultDisplay().getWidth();
		setContentView(getId("main_webview_nox5", "layout", this));
		AndroidBug5497Workaround.assistActivity(this);

		webView = findViewById(getId("webview", "id", this));

		/**
		 * 按配置切换 http 与 https
		 */
		checkUrlHttps();

		// All existing cookies are wiped before synCookies sets fresh ones for the game URL.
		removeCookie(this);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
			closeAndroidPDialog();
		}
		// The config must be valid JSON with an "sdk_p" object, because the lines below read both
		// without checks.
		mConfigJson = readAssetsJson(this, config_file_name);
		try {
			mJsonObject = new JSONObject(mConfigJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mSdk_p = mJsonObject.optJSONObject("sdk_p");

		mTyParam.TY_APPID = mSdk_p.optString("TY_APPID");
		mTyParam.TY_CLIENTID = mSdk_p.optString("TY_CLIENTID");
		mTyParam.TY_CLIENTKEY = mSdk_p.optString("TY_CLIENTKEY");
		appid = mSdk_p.optString("AppId");

		TYR_KA.K = mSdk_p.optString("a");

		// Appends the app id, for example "...game_id=" becomes "...game_id=123". Login later
		// appends more query parameters.
		url += mTyParam.TY_APPID;

		// At this point mUser_token is still empty; login success calls synCookies again with the
		// real token.
		synCookies(this, url);

		// 打开webview页面
		openWebViewPage();

		// Runs after openWebViewPage so the WebView is configured before login loads the URL.
		doInit();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.w("TYYSDK", "onResume");
		// The float view is shown on resume and removed in both onPause and onStop.
		TYFactory.getTYApi().showFloatView(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TYFactory.getTYApi().removeFloatView(this);
	}

	@Override
	protected void onDestroy() {
		Log.w("TYYSDK", "onDestroy");
		// Logs out through the SDK on destroy; the callback hands back this activity.
		TYFactory.getTYApi().LogOut(this, new UserLoginOutFinishCallBack() {
			@Override
			public Activity LoginOut() {
				return MainNoX5Activity.this;
			}
		});
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		TYFactory.getTYApi().removeFloatView(this);
	}

	/**
	 * Sizes the buffer from available() and fills it with a single read, decoding as UTF-8.
	 * Returns "" for a null context, an empty path or an IOException.
	 */
	public static String readAssetsJson(Context context, String path) {
		if(context == null){
			return "";
		}
		if(TextUtils.isEmpty(path)){
			return "";
		}
		String result = "";
		try {
			InputStream fis = context.getAssets().open(path);
			int length = fis.available();
			byte[] buffer = new byte[length];
			fis.read(buffer);
			fis.close();
			result = new String(buffer, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Applies JavaScript, DOM storage, wide-viewport fitting, zoom without on-screen controls,
	 * file access and automatic image loading to an X5WebView.
	 */
	private void initWebView(X5WebView webview) {
		// 与js交互
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		//设置自适应屏幕，两者合用
		webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		webSettings.setSupportZoom(true);
		//缩放操作
		webSettings.setBuiltInZoomControls(true); //支持缩放
		webSettings.setDisplayZoomControls(false); //隐藏原生的缩放控件
		webSettings.supportMultipleWindows();
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setAllowFileAccess(true); //设置可以访问文件
		webSettings.setNeedInitialFocus(true); //当webview调用requestFocus时为webview设置节点
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
		webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
	}

	/**
	 * Clears session cookies first, flushing on Lollipop and later or syncing on older versions.
	 * It then sets the login-token cookie and the agree cookie for url. It is called with an empty
	 * token in onCreate and again with the real token after login.
	 */
	public void synCookies(Context context, String url) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.removeSessionCookies(null);
			cookieManager.flush();
		} else {
			cookieManager.removeSessionCookie();
			CookieSyncManager.getInstance().sync();
		}
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, "tianyuyou_logininfo=" + mUser_token);
		cookieManager.setCookie(url, getAgree());
	}

	/**
	 * Builds "tyy_agree_time" + app id + "=" + stored time; app id 123 and time 1700 give
	 * "tyy_agree_time123=1700". It needs mSdk_p, so it only works after onCreate has read the
	 * config.
	 */
	public String getAgree() {
		return "tyy_agree_time" + mSdk_p.optString("TY_APPID") + "=" + PreferencesUtils.getAGREE_TIME(this);
	}

	/**
	 * Unlike synCookies, this removes persistent cookies as well as session ones.
	 */
	private void removeCookie(Context context) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.w("TYYSDK", "onKeyDown");
		// This local url shadows the field, which is reached as this.url.
		String url = webView.getUrl();
		if (url != null && keyCode == KeyEvent.KEYCODE_BACK) {
			// Pages outside the jump URL, which after login includes the appended query string,
			// step back in history instead of logging out.
			if (!url.startsWith(this.url)) {
				webView.goBack();
				return true;
			}
		}

		// Only the first back press, not auto-repeats, triggers logout, and the event is consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Log.w("TYYSDK", "LoginOut");
			TYFactory.getTYApi().LogOut(this, new UserLoginOutFinishCallBack() {
				@Override
				public Activity LoginOut() {
					return MainNoX5Activity.this;
				}
			});
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reached from the page through mH5Callback. It fetches the order, parses it into PayBean and
	 * opens PAct. rate is real_amount / amount, so 8.0 and 10.0 give 0.8. An amount of "0" yields
	 * Infinity or NaN rather than an exception.
	 */
	public void checkorder(String orderNo) {
		NetHandler.checkorder(orderNo, new NetCallBack() {
			@Override
			public <T> void onInitSuccess(T entity) {

				PayBean payBean = JsonUtil.parseJsonToBean((String) entity, PayBean.class);
				TYPayParam param = new TYPayParam();
				param.order_no = payBean.order_id;
				param.money = Double.parseDouble(payBean.amount);
				param.real_amount = payBean.real_amount;
				param.rate = (float) (Double.parseDouble(payBean.real_amount) / Double.parseDouble(payBean.amount));
				PAct.newInstance(MainNoX5Activity.this, param);
			}

			@Override
			public <T> void onInitFail(T error) {
				Toast.makeText(MainNoX5Activity.this, "失败支付", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Empty until login succeeds; synCookies sends it as the tianyuyou_logininfo cookie.
	 */
	String mUser_token = "";

	/**
	 * 登录
	 */
	private void doLogin() {
		// Login is started only from the initSDK success callback. When the SDK asks for logout,
		// the callback exits the game.
		TYFactory.getTYApi().Login(this, new OnLoginListener() {

			@Override
			public void loginSuccess(LoginSucParam loginSucParam, RealNameInfo realNameInfo) {
				TYFactory.getTYApi().showFloatView(MainNoX5Activity.this);

				mUser_token = loginSucParam.user_token;
				mem_id = loginSucParam.mem_id;
				// Each successful login appends to url, so "...game_id=123" becomes
				// "...game_id=123&user_token=t&mem_id=m&tyy_agree_time123=...". That longer string
				// is also the prefix onKeyDown compares against.
				url += "&user_token=" + mUser_token + "&mem_id=" + mem_id + "&" + getAgree();
				synCookies(MainNoX5Activity.this, url);
				Log.e("TYYSDK", "url : " + url);
				webView.loadUrl(url);
			}

			@Override
			public void loginError(ErrorMsg errorMsg) {
			}
		}, new NeedLogoutCallBack() {
			@Override
			public void onLoginOut() {
				TYFactory.getTYApi().exit(MainNoX5Activity.this);
			}
		});
	}

	@SuppressLint("JavascriptInterface")
	private void openWebViewPage() {
		// Cache, history and form data are cleared before any settings are applied.
		webView.clearCache(true);
		webView.clearHistory();
		//add tyy_web_game

		String userAgentString = webView.getSettings().getUserAgentString();
		// The marker is appended to the existing user agent with no separator.
		webView.getSettings().setUserAgentString(userAgentString + "tyy_web_game");

		webView.clearFormData();
		android.webkit.WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);

		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setSavePassword(false);
		webSettings.setDomStorageEnabled(true);

		// Two bridges are added. "tyy_web_game" routes order checks through mH5Callback, and
		// "android" posts pay and upload messages to handler.
		TYJS sdkjs = new TYJS(this, mH5Callback);
		webView.addJavascriptInterface(sdkjs, "tyy_web_game");

		JSInterface jsi = new JSInterface(handler);
		webView.addJavascriptInterface(jsi, "android");


		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Non-http(s) schemes are handed to another app through ACTION_VIEW. If no app can
				// open them, the error is only printed, and returning true still stops the WebView
				// from loading them.
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						return true;
					} catch (Exception e) {
						e.printStackTrace();
						return true;
					}
				} else {
					// http(s) links load in this same WebView instead of opening a browser.
					view.loadUrl(url);
					return true;
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// The superclass default cancels the load when an SSL error occurs.
				super.onReceivedSslError(view, handler, error);
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});
	}

	/**
	 * As a field initializer, it already exists when onCreate calls openWebViewPage.
	 */
	H5Callback mH5Callback = new H5Callback() {
		@Override
		public void checkorder_(String s) {
			checkorder(s);
		}
	};

	/**
	 * Initializes the SDK with mTyParam from the config and marks the static
	 * TYAppService.isWeiduan flag. On an account switch it shows a toast, then exits after 2000
	 * ms.
	 */
	private void doInit() {
		//初始化监听
		TYFactory.getTYApi().initSDK(MainNoX5Activity.this, mTyParam, false, new InitSDKListener() {
			@Override
			public void onSuccess() {
				doLogin();
			}
		});
		TYAppService.isWeiduan = true;
		TYFactory.getTYApi().setSwitchAccountListener(new SwitchAccountCallBack() {
			@Override
			public void switchAccount() {
				Toast.makeText(MainNoX5Activity.this, "切换账号成功!游戏即将退出!请重新登录", Toast.LENGTH_LONG).show();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						TYFactory.getTYApi().exit(MainNoX5Activity.this);
					}
				}, 2000);
			}
		});
	}

	/**
	 * Android P上弹框解决
	 */
	private void closeAndroidPDialog() {
		// Uses reflection to set ActivityThread.mHiddenApiWarningShown to true. Any failure, such
		// as a missing method or field, is only printed.
		try {
			Class aClass = Class.forName("android.app.ActivityThread");
			Method currentActivityThread = aClass.getDeclaredMethod("currentActivityThread");
			currentActivityThread.setAccessible(true);
			Object activityThread = currentActivityThread.invoke(null);
			Field mHiddenApiWarningShown = aClass.getDeclaredField("mHiddenApiWarningShown");
			mHiddenApiWarningShown.setAccessible(true);
			mHiddenApiWarningShown.setBoolean(activityThread, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
