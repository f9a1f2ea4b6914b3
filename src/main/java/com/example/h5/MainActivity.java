/*
 * Shows a web game page in a WebView and connects it to the TY SDK. onCreate reads the app keys
 * from config_p.json in assets, builds the page URL, clears cookies, configures the WebView and
 * starts SDK init. Login starts only after init succeeds, and only the login callback loads the
 * page, passing the token, the member id and the agreement time in both the URL and the cookies.
 * Page scripts reach the app through two JavaScript interfaces: one gets handler, whose messages 1
 * and 2 start payment and role-info upload, and the other gets mH5Callback for order checks.
 */
package com.example.h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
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

public class MainActivity extends Activity {
    private static int REQUESTCAMERA = 4545;
    private static int REQUESTWRITE = 4545 + 1;
    String config_file_name = "config_p.json";
    private String appid;
    private JSONObject mJsonObject;
    private String mConfigJson;
    private JSONObject mSdk_p;
    private WebView webView;
    private int height;
    private int width;
    /**
     * Finds a resource ID by name and type in this app's package. It returns 0 when the context is
     * null or either string is empty, and getIdentifier also returns 0 when no such resource
     * exists.
     */
    private static final int getId(String resName, String type, Context context) {
        if (context == null) {
            return 0;
        } else if (TextUtils.isEmpty(type)) {
            return 0;
        } else if (TextUtils.isEmpty(resName)) {
            return 0;
        } else {
            return context.getResources().getIdentifier(resName, type, context.getPackageName());
        }
    }
    /**
     * This base address grows over the activity's life. checkUrlHttps may switch its scheme,
     * onCreate appends TY_APPID, and loginSuccess appends the token, mem_id and agreement pair.
     * onKeyDown compares against whatever value it holds at that moment.
     */
    String url = "https://m.gamehub.example/index/h5game_jump.html?game_id=";
    private TYParam mTyParam = new TYParam();

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去掉信息栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        height = getWindowManager().getDefaultDisplay().getHeight();
        width = getWindowManager().getDefaultDisplay().getWidth();
        setContentView(getId("main_webview", "layout", this));
        // This has to come after setContentView, because the workaround takes the first child of
        // the content frame.
        AndroidBug5497Workaround.assistActivity(this);



        webView = findViewById(getId("webview", "id", this));
        // This runs before TY_APPID is appended, so only the scheme of the base address changes
        // here.
        checkUrlHttps();
        // Clears every cookie first, so only the cookies that synCookies sets below remain.
        removeCookie(this);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
            closeAndroidPDialog();
        }
        mConfigJson = readAssetsJson(this, config_file_name);
        try {
            mJsonObject = new JSONObject(mConfigJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every SDK key comes from the sdk_p object, and optString gives an empty string for any
        // missing key.
        mSdk_p = mJsonObject.optJSONObject("sdk_p");
        mTyParam.TY_APPID = mSdk_p.optString("TY_APPID");
        mTyParam.TY_CLIENTID = mSdk_p.optString("TY_CLIENTID");
        mTyParam.TY_CLIENTKEY = mSdk_p.optString("TY_CLIENTKEY");

        appid = mSdk_p.optString("AppId");
        TYR_KA.K = mSdk_p.optString("a");
        url = url + mTyParam.TY_APPID;
        // mUser_token is still empty at this point, so the login cookie holds no token until
        // loginSuccess calls synCookies again.
        synCookies(this, url);
        // Only configures the WebView; the first page load happens in doLogin's success callback.
        openWebViewPage();
        doInit();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.w("TYYSDK", "onResume");
        // The float view is shown on every resume and removed in onPause and again in onStop, so
        // it is visible only while the activity is in front.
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
        // Logs the SDK user out before the activity is torn down; the callback hands this activity
        // back to the SDK.
        TYFactory.getTYApi().LogOut(this, new UserLoginOutFinishCallBack() {
            @Override
            public Activity LoginOut() {
                return MainActivity.this;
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
     * Returns an asset's text decoded as UTF-8. It returns an empty string when the context is
     * null, the name is empty, or opening or reading throws an IOException.
     */
    public static String readAssetsJson(Context context, String fileNamed) {
        if (context == null) {
            return "";
        } else if (TextUtils.isEmpty(fileNamed)) {
            return "";
        } else {
            String result = "";

            try {
                InputStream is = context.getAssets().open(fileNamed);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                result = new String(buffer, "utf-8");
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    private void initWebView(X5WebView webView) {
        WebSettings localWebSettings = webView.getSettings();
        localWebSettings.setJavaScriptEnabled(true);
        localWebSettings.setDomStorageEnabled(true);
        localWebSettings.setUseWideViewPort(true);
        localWebSettings.setLoadWithOverviewMode(true);
        localWebSettings.setSupportZoom(true);
        localWebSettings.setBuiltInZoomControls(true);
        localWebSettings.setDisplayZoomControls(false);
        localWebSettings.supportMultipleWindows();
        localWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        localWebSettings.setAllowFileAccess(true);
        localWebSettings.setNeedInitialFocus(true);
        localWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        localWebSettings.setLoadsImagesAutomatically(true);
    }

    /**
     * Drops the session cookies, then sets two cookies for url: the login info with the current
     * token, and the agreement pair from getAgree.
     */
    public void synCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // removeSessionCookies and flush exist only from API 21 on; older versions use
            // CookieSyncManager.
            cookieManager.removeSessionCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        }

        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "tianyuyou_logininfo="+mUser_token);
        cookieManager.setCookie(url, getAgree());
    }
    /**
     * Builds the agreement pair. For TY_APPID "123" and a stored time T, it gives
     * "tyy_agree_time123=T". The same text serves as a cookie and as a URL query parameter.
     */
    public String getAgree(){
        return "tyy_agree_time"+mSdk_p.optString("TY_APPID")+"="+PreferencesUtils.getAGREE_TIME(this);
    }
    private void removeCookie(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }
    /**
     * 返回监听切换到退出账号
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.w("TYYSDK", "onKeyDown");
        // This local url shadows the field, so this.url below refers to the page base address.
        String url = webView.getUrl();
        // On a page outside the base address, for example after a link to another site, back goes
        // through the WebView history instead of logging out.
        if(keyCode == KeyEvent.KEYCODE_BACK && url != null && !url.startsWith(this.url)){
            webView.goBack();
            return true;
        }
        // A repeat count of 0 means only the first event of a held back key starts the logout.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            Log.w("TYYSDK", "LoginOut");
            TYFactory.getTYApi().LogOut(this, new UserLoginOutFinishCallBack() {
                @Override
                public Activity LoginOut() {
                    return MainActivity.this;
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }
    /**
     * Static, so it is shared across instances. It stays null until loginSuccess sets it, and
     * uploadInfo sends it as cp_id.
     */
    private static String mem_id;

    /**
     * Built with the no-argument constructor while the activity is being created, so it runs on
     * the main thread. what 1 runs doPay with msg.obj, what 2 runs uploadInfo, and other codes are
     * ignored. The handler is given to JSInterface in openWebViewPage.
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
    String mUser_token = "";

    /**
     * Reads the string form of o as a pipe-separated record of at least 11 fields, and field 9
     * must parse as a double. For "a|s1|b|r2|c|d|e|f|x|6.0|gem", the result is server s1, role r2,
     * attach x, money 6.0 and product gem.
     */
    private void doPay(Object o) {
        Log.e("TYYSDK", "pay begin");

        // split takes a regex, so the pipe has to be escaped to be matched literally.
        String serverid = o.toString().split("\\|")[1];
        String roleid = o.toString().split("\\|")[3];
        String attach = o.toString().split("\\|")[8];
        String amount = o.toString().split("\\|")[9];
        String productname = o.toString().split("\\|")[10];
        TYPayParam payParam = new TYPayParam();
        payParam.roleid = roleid;
        payParam.money = Double.valueOf(amount);
        payParam.serverid = serverid;
        payParam.productname = productname;
        payParam.productdesc = productname;
        payParam.attach = attach;
        payParam.remark = attach;
        TYFactory.getTYApi().Pay(this, payParam, new OnPaymentListener() {
            @Override
            public void paymentSuccess(PaymentCallbackInfo info) {
            }

            @Override
            public void paymentError(PaymentErrorMsg error) {
            }
        });
    }

    /**
     * Reads a pipe-separated record of at least 9 fields: 0 type (must parse as an int), 1 level,
     * 2 vip, 3 balance, 4 role name, 5 server id, 6 server name, 7 role id and 8 party name.
     * setInfo receives these fields as a map.
     */
    public void uploadInfo(Object o) {
        Log.e("TYLOG", "upload begin" + o);
        int type = Integer.parseInt(o.toString().split("\\|")[0]);
        String rolelevel = o.toString().split("\\|")[1];
        String balance = o.toString().split("\\|")[3];
        String rolename = o.toString().split("\\|")[4];
        String serverid = o.toString().split("\\|")[5];
        String servername = o.toString().split("\\|")[6];
        String roleid = o.toString().split("\\|")[7];
        String partyname = o.toString().split("\\|")[8];
        String vip = o.toString().split("\\|")[2];
        Log.w("TYYSDK", "rolelevel : " + rolelevel);
        TYRUploadInfo tyrUploadInfo = new TYRUploadInfo();
        tyrUploadInfo.setType(UserUploadType.UPGRADE);
        tyrUploadInfo.setRoleid(roleid);
        tyrUploadInfo.setRolename(rolename);
        tyrUploadInfo.setRolelevel(rolelevel);
        tyrUploadInfo.setZoneid(serverid);
        tyrUploadInfo.setZonename(servername);
        tyrUploadInfo.setBalance(balance);
        tyrUploadInfo.setVip(vip);
        tyrUploadInfo.setPartyname(partyname);
        tyrUploadInfo.setAttach(o.toString());

        HashMap<String, String> build = new HashMap<>();
        build.put("roleid", roleid);
        build.put("rolename", rolename);
        build.put("rolelevel", rolelevel);
        build.put("zoneid", serverid);
        build.put("zonename", servername);
        build.put("vip", vip);
        build.put("balance", balance);
        build.put("partyname", partyname);
        // Both time fields are set to the current time in milliseconds at the moment of upload.
        build.put("rolectime", "" +System.currentTimeMillis());
        build.put("rolelevelimtime", "" +System.currentTimeMillis());
        build.put("balance", balance);
        build.put("cp_id", mem_id);

        TYFactory.getTYApi().setInfo(this, build);


    }

    /**
     * Reads is_https.txt from assets. Text containing "yes" switches url to https, and otherwise
     * text containing "no" switches it to http. "yes" is tested first, and blank text leaves url
     * as it is.
     */
    void checkUrlHttps(){
        String httpsFlag = TYRUtils.readAssetsJson(this, "is_https.txt");
        if (!TextUtils.isEmpty(httpsFlag.trim())){
            if (httpsFlag.contains("yes")){
                url = url.replace("http:","https:");
            }else if (httpsFlag.contains("no")){
                url = url.replace("https:","http:");
            }
        }
        Log.e("ishttps",url);
    }
    /**
     * On success, it stores the token and mem_id, extends url, resets the cookies and loads the
     * page. When the SDK asks for a logout, the app exits through the SDK.
     */
    private void doLogin() {
        TYFactory.getTYApi().Login(this, new OnLoginListener() {
            @Override
            public void loginSuccess(LoginSucParam loginSucParam, RealNameInfo nameinfo) {
                TYFactory.getTYApi().showFloatView(MainActivity.this);
                mUser_token = loginSucParam.user_token;
                mem_id = loginSucParam.mem_id;
                // With token t1, mem_id 9 and TY_APPID 123, this appends
                // "&user_token=t1&mem_id=9&tyy_agree_time123=T".
                url = url + "&user_token=" + mUser_token+"&mem_id="+mem_id+"&"+getAgree();
                // The cookies are rewritten with the real token before loadUrl, so the page sees
                // the login in both its URL and its cookies.
                synCookies(MainActivity.this,url);
                webView.loadUrl(url);
            }

            @Override
            public void loginError(ErrorMsg error) {
            }
        }, new NeedLogoutCallBack() {
            @Override
            public void onLoginOut() {
                TYFactory.getTYApi().exit(MainActivity.this);

            }
        });
    }

    /**
     * Clears the cache, history and form data, sets up the WebView and registers the script
     * bridges and clients, but loads no page.
     */
    private void openWebViewPage() {

        webView.clearCache(true);
        webView.clearHistory();
        //增加webview的UA
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + "tyy_web_game");
        webView.clearFormData();
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);//让webview读取网页设置的viewport,一般用于让网页让网页自适应屏幕宽度。
        webSettings.setLoadWithOverviewMode(true);//和上面配合，让webView支持缩小适应屏幕
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码
        webSettings.setSavePassword(false);
        webSettings.setDomStorageEnabled(true);
        //webview 增加调用appapi
        TYJS tyjs = new TYJS(this, mH5Callback);
        webView.addJavascriptInterface(tyjs, "tyy_web_game");

        JSInterface jsInterface = new JSInterface(handler);
        webView.addJavascriptInterface(jsInterface, "android");

        webView.setWebViewClient(new WebViewClient() {
            // http and https links load in this same WebView. Any other scheme is handed to the
            // system through an ACTION_VIEW intent.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.startsWith("http://") || url.startsWith("https://")){
                    view.loadUrl(url);
                    return true;
                }else{
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Also returns true after a failed intent, so the WebView never tries to load a
                // non-web scheme itself.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError sslError) {
                super.onReceivedSslError(view, handler, sslError);

            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
            }
        });
    }

    /**
     * Login waits for initSDK's onSuccess, and nothing here starts a login in any other case.
     * Switching accounts shows a toast and then exits.
     */
    private void doInit() {
        TYFactory.getTYApi().initSDK(this, mTyParam, false, new InitSDKListener() {
            @Override
            public void onSuccess() {
                doLogin();

            }
        });
        TYAppService.isWeiduan = true;
        TYFactory.getTYApi().setSwitchAccountListener(new SwitchAccountCallBack() {
            @Override
            public void switchAccount() {
                Toast.makeText(MainActivity.this, "切换账号成功!游戏即将退出!请重新登录", Toast.LENGTH_LONG).show();
                // The exit is delayed by 2000 ms so the toast can be read first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TYFactory.getTYApi().exit(MainActivity.this);
                    }
                }, 2000);
            }
        });
    }
    /**
     * Uses reflection to get the current ActivityThread and set its mHiddenApiWarningShown field
     * to true. Any exception is printed and ignored.
     */
    private void closeAndroidPDialog(){
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Given to TYJS in openWebViewPage; it forwards each order id to checkorder.
     */
    H5Callback mH5Callback = new H5Callback() {
        @Override
        public void checkorder_(String s) {
            checkorder(s);
        }
    };
    /**
     * Asks NetHandler to check the order. The String response is parsed into a PayBean, copied
     * into a TYPayParam and passed to PAct.newInstance; on failure, a toast is shown.
     */
    public void checkorder(String order_id) {

            NetHandler.checkorder(order_id, new NetCallBack() {
                @Override
                public <T> void onInitSuccess(T response) {
                    String s = (String) response;

                PayBean payBean =
                        JsonUtil.parseJsonToBean(s, PayBean.class);
                TYPayParam payParam = new TYPayParam();
                payParam.order_no = payBean.order_id;
                payParam.money = Double.parseDouble(payBean.amount);
                payParam.real_amount = payBean.real_amount;
                // The rate is real_amount divided by amount: an amount of "10" with a real_amount
                // of "8" gives 0.8.
                payParam.rate = (float) (Double.parseDouble(payBean.real_amount) / Double.parseDouble(payBean.amount));
                PAct.newInstance(MainActivity.this, payParam);
            }

            @Override
            public <T> void onInitFail(T response) {
                Toast.makeText(MainActivity.this, "失败支付", Toast.LENGTH_LONG).show();
            }
        });
    }
}
