/*
 * Hosts the game activity and connects the game code to the device and to the FCManager, JoySDK,
 * TalkingData and FMOD libraries. onCreate stores the running activity in s_instance and then
 * calls StartInit. StartInit lays out a web-view container and an overlay for the startup logo and
 * side bars, starts the FCManager SDK and FMOD, and enters immersive mode. The static bridge
 * methods reach the activity through s_instance, so those that use it fail before onCreate.
 * Lifecycle callbacks are forwarded to FCManager and TalkingData, and view changes are posted with
 * runOnUiThread; account, payment and role data arrive as strings and are turned into the SDK's
 * objects.
 */
package com.galtalix.mtj;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alpha.runes.R;
import com.galtalix.platform.core.FCManager;
import com.galtalix.platform.core.listener.InitListener;
import com.galtalix.platform.core.pay.PayInfo;
import com.galtalix.platform.core.user.RoleInfo;
import com.melsalia.mixsdk.JoySDK;
import com.melsalia.mixsdk.verify.JoyToken;
import com.tendcloud.tenddata.TalkingDataGA;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.utils.PSDeviceID;
import org.fmod.FMOD;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "ShowToast" })
public class Mtj extends Cocos2dxActivity{
	
    private static final String APP_ID = "wx0000000000000000";
    public static final String TAG = "MtjActivity";
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	// Set in onCreate and read by the static bridge methods; until then it is null, and calls
	// through it throw NullPointerException.
	static Mtj s_instance;
	// Overlay above _webLayout that holds the startup logo and, on wide enough screens, the two
	// side bars.
	private RelativeLayout GreenBarLayout;
	private ImageView leftBarView;
	private ImageView rightBarView;
	// The WebView from the latest displayWebView call; null before the first call and after
	// removeWebView.
	private WebView _webView;
	private LinearLayout _webLayout;
	public Mtj()
	{
	}
	
	public static void showBaiduVoiceDialogue(){
		Toast.makeText(s_instance, "语音功能尚未开放！", Toast.LENGTH_SHORT).show();
	}
    // Always reports 0, whatever is installed on the device.
    public static int isInstalledWeiXin()
    {
       return 0;
    }
    
	public static int isInstalled(String PkgName)
	{
	   return 0;
	}
	
	public static void ShareToWX_Picture(String ImagePath)
	{
         Toast.makeText(s_instance, "分享功能尚未开放！", Toast.LENGTH_SHORT).show();
	}
	
	public static void ShareTo_Picture(String platform,String ImagePath)
	{
         Toast.makeText(s_instance, "分享功能尚未开放！", Toast.LENGTH_SHORT).show();
	}
	
	// Does nothing; unlike the other share calls it shows no toast.
	public static  void ShareTo_Text(String platform, String appName , String Comment)
	{
	}
	
	public void ShareToWX(String imagePath,String title, String description)
	{
		Toast.makeText(s_instance, "分享功能尚未开放！", Toast.LENGTH_SHORT).show();
	}
    static {
        System.loadLibrary("fmod");
        System.loadLibrary("game");
    }

    // Returns null until StartInit stores the package name.
    public static String getPackageInfo(){
    	return packageName;
    }

    public static Object get_jni_instance()
    {
    	return s_instance;
    }
    public static Object getJavaActivity(){
    	return s_instance;
    }
    
    public static Mtj getS_instance() {
        return s_instance;
    }
    
    public static native void FinishedToClient(int result,String data);
    public static native void returnBaiduText(String text);
    private static String packageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before StartInit, which reaches the activity through s_instance in initFCSDK
        // and mtjImmersive.
        s_instance = this;
        StartInit();
    }
    
    public static void DRPF(String msgName)
    {
    	return;
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        FCManager.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FCManager.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TalkingDataGA.onResume(this);
        FCManager.onResume(this);
        // Immersive mode is applied again each time the activity returns to the foreground, and
        // again on focus gain below.
        mtjImmersive();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus)
        	mtjImmersive();
    }
        
    // Posts mtjImmersive to the UI thread for callers on other threads, since it changes the
    // window's views.
    public static void setImmersive(){
                
        s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mtjImmersive();
            }
        });
    }
    
    @SuppressLint("NewApi")
    public static void mtjImmersive(){
    	 // 获取版本号    
        int SDKVersion = android.os.Build.VERSION.SDK_INT;
        System.out.println("android.os.Build.VERSION.SDK_INT: "
        		+ SDKVersion);
        // The immersive flags need API level 19 or later; older devices keep their system bars.
        if(SDKVersion > 18) {
        	// immersive sticky fullscreen with hidden navigation and status bars
            s_instance.getWindow().getDecorView().
            setSystemUiVisibility(5894);
        }    	
    }


    @Override
    protected void onPause() {
        super.onPause();
        TalkingDataGA.onPause(this);
        FCManager.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FCManager.onStop(this);
    }

    @Override
    protected void onDestroy() {
        // FCManager is told before the activity is torn down; FMOD, started at the end of
        // StartInit, is closed last.
        FCManager.onDestroy(this);
        super.onDestroy();
        FMOD.close();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FCManager.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK sees the result before the base class does.
        FCManager.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FCManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    // Both init outcomes are only printed, and any exception from init is caught and printed, so a
    // failed init does not stop StartInit.
    public static void initFCSDK() {
    	System.out.println("++++++++initFCSDK+++++++++++");
    	Log.d(TAG, "MtjActivity init");
    	try {
    		FCManager.init(s_instance, 1, "",new InitListener() {
    			public void onSuccess(String platformId) {
    				System.out.println("+++++++++onSuccess++++++++++"+platformId);
    			}
    			@Override
    			public void onInitErr(int curStatus, String desc, int curPlatformId, String msg) {
    				System.out.println("++++++++++onInitErr++++++" + curStatus + "++" + desc + "++" + curPlatformId + "++" + msg);
    			}
    		});
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    public static void login() {
    	System.out.println("login start +++++++++++++++++");
    	FCManager.login(s_instance, "");
    }
    
    public static void logout() {
    	System.out.println("++++++++logout+++++++++++");
    	FCManager.logout(s_instance, "");
    }
    
    public static String getLoginedPlatformId() {
    	System.out.println("++++++++login+++++++++++");
    	// Passes null and returns the platform id as text, which the channel lookup below compares
    	// with fixed strings.
    	return String.valueOf(FCManager.getLoginedPlatformId(null));
    }
    
    // Double.valueOf throws NumberFormatException for a non-numeric price, so no order reaches the
    // SDK; the product unit name is fixed.
    public static void pay(String orderInfo, String productId, String productName, String productDesc, String price, String rate) {
    	System.out.println("++++++++pay+++++++++++");  	
    	PayInfo payInfo = new PayInfo();
    	payInfo.setGameOrderNO(orderInfo);
        payInfo.setProductId(productId);
        payInfo.setProductName(productName);
        payInfo.setProductDesc(productDesc);
        payInfo.setPrice(Double.valueOf(price));
        payInfo.setProductUnitName("仙玉");
        FCManager.pay(s_instance, payInfo, "");        
    }
    
    public static void setRoleInfo(String roleId, String roleName, String roleLevel, String vipLevel, String serverId, String serverName, String roleType, String careerId) {
    	System.out.println("++++++++setRoleInfo+++++++++++");
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setRoleId(roleId);
        roleInfo.setRoleName(roleName);
        // Level and VIP level must be integer strings such as "12"; anything else throws
        // NumberFormatException, which the JSONException handler below does not catch.
        roleInfo.setRoleLevel(Integer.valueOf(roleLevel));
        roleInfo.setVipLevel(Integer.valueOf(vipLevel));
        roleInfo.setServerId(serverId);
        roleInfo.setServerName(serverName);
        try {
            // A non-empty careerId must be a JSON object whose roleCreateTime string is parsed as
            // a long and cast to int, keeping only its low 32 bits; malformed JSON is printed and
            // the create time is not set.
            if (!TextUtils.isEmpty(careerId)) {
            	JSONObject jsonObject = new JSONObject(careerId);
            	roleInfo.setRoleCreateTime((int)Long.parseLong(jsonObject.getString("roleCreateTime")));
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        // Maps the four known event words to the codes "0" to "3"; any other value, for example
        // "2" or null, is passed through unchanged.
        if ("select".equals(roleType)) {
			roleInfo.setDataType("0");//选择服务器
		} else if ("login".equals(roleType)) {
			roleInfo.setDataType("1");//点击进入游戏
		} else if ("create".equals(roleType)) {
			roleInfo.setDataType("2");//创建角色
		} else if ("upgrade".equals(roleType)) {
			roleInfo.setDataType("3");//角色升级 
		} else {
			roleInfo.setDataType(roleType);
		}
        FCManager.onRoleInfoLoaded(s_instance, roleInfo); //设置角色 
    }
    
    public static void exit() {
    	System.out.println("++++++++exit+++++++++++");
    	if (s_instance == null) {
    		s_instance = Mtj.getS_instance();
    	}
 	    FCManager.exit(s_instance, "");     	
    }
    
    // Does nothing when the SDK reports no member center.
    public static void memberCenter() {
    	System.out.println("++++++++memberCenter+++++++++++");
    	if (FCManager.hasMemberCenter()) {	 
    		FCManager.memberCenter(s_instance, "");	
    	}
    }
    
    // Reports the SDK's boolean as 1 or 0, as hasExit and hasMemberCenter below also do.
    public static int getNetEaseMemberCenterUpdate() {
    	System.out.println("++++++++getNetEaseMemberCenterUpdate+++++++++++");   	
    	if (FCManager.getNetEaseMemberCenterUpdate()) {
    		return 1;
    	} else {
    		return 0;
    	}
    }
    
    public static int hasExit() {
    	if (FCManager.hasExitView()) {
    		return 1;
    	} else {
    		return 0;
    	}
    }
    
    public static int hasMemberCenter() {
    	if (FCManager.hasMemberCenter()) {
    		return 1;
    	} else {
    		return 0;
    	}	
    }
    
    // Chooses the channel by logged-in platform id: "15" asks the SDK, "29" gives a fixed name,
    // and any other id keeps the default.
    public static String getNetEaseChannel() {
    	System.out.println("++++++++channel+++++++++++");
    	String mChannelId = "galtalix";
    	if (String.valueOf(FCManager.getLoginedPlatformId(null)).equals("15")) {
    		mChannelId = FCManager.getNetEaseChannel("");
    	} else if (String.valueOf(FCManager.getLoginedPlatformId(null)).equals("29")) {
    		mChannelId = "aofei";
    	}
    	return mChannelId;
    }
    
	// Returns six fields joined by "$": the JSON common info, app id, user id, channel,
	// sub-channel and user name.
	public static String getNetEaseAppChannel() {
    	System.out.println("++++++++appchannel+++++++++++");
    	String text = "";
    	try {
    		// Starts from the SDK's common info, blanks idfa, caid and deviceModel, sets biGroupID
    		// to 2 and adds the channel name; if any step throws, the raw common info is used
    		// instead.
    		JSONObject jsonObject = new JSONObject(JoySDK.getInstance().getCommonInfo());
    		jsonObject.put("idfa", "");
    		jsonObject.put("caid", "");
    		jsonObject.put("biGroupID", 2);
    		jsonObject.put("deviceModel", "");
    		String channelName = JoySDK.getInstance().getCurrentChannelName();
    		jsonObject.put("channelName", channelName);
    		text = jsonObject.toString();
    	} catch (Exception e) {
    		e.printStackTrace();
    		text = JoySDK.getInstance().getCommonInfo();
    	}	
    	JoyToken joyToken = JoySDK.getInstance().getUToken();
    	String mUserId = "";
    	// With no token or empty values, user id and name stay empty, giving for example
    	// "{...}$appId$$channel$sub$".
    	if (joyToken != null && !TextUtils.isEmpty(joyToken.getSdkUserId())){
    		mUserId = joyToken.getSdkUserId();
    	}
    	String mUserName = "";
    	if (joyToken != null && !TextUtils.isEmpty(joyToken.getUserName())){
    		mUserName = joyToken.getUserName();
    	}
    	String mCommonData = text + "$" + JoySDK.getInstance().getAppID() + "$" + mUserId + "$" + JoySDK.getInstance().getCurrChannel() + "$" + JoySDK.getInstance().getCurrChannelSub() + "$" + mUserName;
    	System.out.println("++++++++mCommonData+++++++++++" + mCommonData); 
    	return mCommonData;
    }   
	
    public static String getCommonData() {
    	return JoySDK.getInstance().getCommonInfo();
    }
    
    // Finishes the activity and then kills its own process; anything thrown is printed.
    public void re_Start() {
    	System.out.println("++++++++re_Start+++++++++++");
    	try {
    		s_instance.finish();
    		android.os.Process.killProcess(android.os.Process.myPid());
    		System.exit(0);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}	
    }
    
    // Kills the process from the UI thread without finishing the activity first.
    public static void reStart() {
    	s_instance.runOnUiThread(
    			new Runnable() {
    				@Override
    				public void run() {
    						int pid = android.os.Process.myPid();    
    		                android.os.Process.killProcess(pid);   				    				
    				}
    			});
    }
    
    // Appends the current time in milliseconds to type, so "img" gives "img" followed by the
    // millisecond count; a null type gives the count alone.
    private static String buildTransaction(final String type) {
    	return (type == null) ? String.valueOf(System.currentTimeMillis()) : new StringBuilder(String.valueOf(type)).append(System.currentTimeMillis()).toString();
    }
    
    public static void showAlertDialog(final String title,
                                       final String message,
                                       final int luaCallbackFunction)
    {
        // Dialogs must be built on the UI thread, so the runnable is posted there with the
        // callback value handed over unchanged.
        s_instance.runOnUiThread(
                new AlertDialogRunnable(title, message, luaCallbackFunction)
                );
    }

	// Requires GreenBarLayout to exist; StartInit creates it before calling this.
	public  void createTwoGreenBar(){
		
		// Always 640, since the multiply and divide by 1024 cancel.
		float  mwidth = ( 1024.0f * 640.0f ) / 1024.0f;
		// barWidth first holds the width of a 640:1024 area scaled to the screen height, then the width
		// of each side bar. For example, 1600x1200 gives 1200*640/1024 = 750, then (1600-750)/2 =
		// 425.
		float  barWidth = (float)PSDeviceID.getScreenHeight()*mwidth/1024.0f;
		RelativeLayout.LayoutParams para;	
		barWidth = (PSDeviceID.getScreenWidth()-barWidth)/2;
				
		leftBarView = new ImageView(this);
	
		GreenBarLayout.addView(leftBarView);
		// The cast holds because a RelativeLayout gives a child added without parameters its own
		// default RelativeLayout.LayoutParams.
		para=(RelativeLayout.LayoutParams)leftBarView.getLayoutParams();
		para.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftBarView.setLayoutParams(para);
		
		Bitmap barBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.pad_dbc);
		int height = barBitmap.getHeight();
		int width = barBitmap.getWidth();
		Matrix matrix  =  new  Matrix();  
		// left bar is mirrored horizontally
		matrix.setScale(-barWidth/width, (float) PSDeviceID.getScreenHeight()/height);  
		Bitmap leftBitmap = Bitmap.createBitmap(barBitmap, 0, 0, width, height, matrix, false);
		leftBarView.setImageBitmap(leftBitmap);

		
		rightBarView = new ImageView(this);
		GreenBarLayout.addView(rightBarView);
		para=(RelativeLayout.LayoutParams)rightBarView.getLayoutParams();
		para.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightBarView.setLayoutParams(para);
		
	    // Integer division, so the printed factor is truncated.
	    System.out.println("getScreenHeight()/height"+PSDeviceID.getScreenHeight()/height);
		// setScale replaces the mirrored scale, so the right bar has the same size but is not
		// mirrored.
		matrix.setScale(barWidth/width,(float) PSDeviceID.getScreenHeight()/height);  
		Bitmap rightBitmap = Bitmap.createBitmap(barBitmap, 0, 0, width, height, matrix, false);
		rightBarView.setImageBitmap(rightBitmap);
		

	}
	
	
	// Order matters: the web layout is added before GreenBarLayout, so the logo and bars are drawn
	// above any web view, and GreenBarLayout must exist before wyLogoFade and createTwoGreenBar
	// use it.
	public  void StartInit(){

	    _init();
	    
	    _webLayout = new LinearLayout(this);
	    s_instance.addContentView(_webLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		
		GreenBarLayout = new RelativeLayout(this);	
		addContentView(GreenBarLayout,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		wyLogoFade();
		if (isShowAll()){
			createTwoGreenBar();
		}
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Read back by getPackageInfo.
		packageName = this.getPackageName();
	
	    /** galtalix **/
	    initFCSDK();
	    /**mtj全屏**/
	    mtjImmersive();
	    
	    /** 初始化FMOD **/
	    FMOD.init(this);
	}
	
	// Covers the screen with white and a centered logo, then removes both when the animation ends,
	// leaving only any side bars in GreenBarLayout.
	private void wyLogoFade(){

		ImageView _backGround = new ImageView(this);
		_backGround.setBackgroundColor(0xffffffff);
		GreenBarLayout.addView(_backGround);
		RelativeLayout.LayoutParams backRmlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		backRmlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		_backGround.setLayoutParams(backRmlp);
		
		
		ImageView _logo = new ImageView(this);
		GreenBarLayout.addView(_logo);
		RelativeLayout.LayoutParams rmlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rmlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		_logo.setLayoutParams(rmlp);
		_logo.setImageResource(R.drawable.wylogo);
		// Raises the logo by an eleventh of the screen height, for example 110 pixels on a
		// 1210-high screen.
		_logo.setY(-PSDeviceID.getScreenHeight()/11);
		
		// The scale follows the device's screen size: a size of 7 gives 1, and 10.5 gives 1.5.
		float f = (float) (PSDeviceID.getScreenSizeOfDevice()/7.0);
		
		_logo.setScaleX(f);
		_logo.setScaleY(f);
		
		// keeps the logo fully visible for 3 seconds, then removes it
		AlphaAnimation alp = new AlphaAnimation(1,1);
		alp.setDuration(3000);
		_logo.startAnimation(alp);
		
		
		alp.setAnimationListener(new Animation.AnimationListener() {
	
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
	
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
	
			@Override
			public void onAnimationEnd(Animation animation) {
				
				GreenBarLayout.removeView(_backGround);
				GreenBarLayout.removeView(_logo);
			}
		});
	
	}
	
	public boolean isShowAll(){

		// True only when height is at least 1024, width at least 640 and width/height above 0.625
		// (640/1024); 1600x1200 passes, while 640x1024 fails because its ratio equals 0.625.
		if(PSDeviceID.getScreenHeight()>=1024 && PSDeviceID.getScreenWidth() >= 640  && (float)PSDeviceID.getScreenWidth()/(float)PSDeviceID.getScreenHeight()>0.625f){
			return true;
		}
		return false;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void displayWebView(final int x , final int y , final int width , final int height){
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				_webView = new WebView(s_instance);
				_webLayout.addView(_webView);
				
				// The cast holds because _webLayout is a LinearLayout, which assigns
				// LinearLayout.LayoutParams on addView.
				LinearLayout.LayoutParams rmlp = (LinearLayout.LayoutParams) _webView.getLayoutParams();
				rmlp.leftMargin = x;
				rmlp.topMargin = y;
				rmlp.width = width;
				rmlp.height = height;	
			
				_webView.setLayoutParams(rmlp);    
			
				// Colour 0 is fully transparent, so the game shows wherever the page draws no
				// background.
				_webView.setBackgroundColor(0);
                _webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			    _webView.getSettings().setAppCacheEnabled(false);
				_webView.getSettings().setJavaScriptEnabled(true); 
				
				CookieManager.getInstance().setAcceptCookie(true);
			
				_webView.setWebViewClient(new WebViewClient(){
					
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Returning false keeps followed links loading inside this WebView rather
						// than handing them to another app.
						return false;
					}
				});
			}
		});
		
	}
	
	// Needs an earlier displayWebView: posted calls run in order on the UI thread, so a call right
	// after it finds the new view, but with no view _webView is null and loadUrl throws.
	public void updateURL(final String url){
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				 _webView.loadUrl(url);
			}
		});
	}
	public void removeWebView(){
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// The null check makes repeated calls harmless; the view is detached before it is
				// destroyed, and the field is cleared so later calls skip it.
				if(_webView != null){

					_webLayout.removeView(_webView);
					_webView.destroy();
				    _webView = null;
				}
			}
		});
			
	}
	
}
