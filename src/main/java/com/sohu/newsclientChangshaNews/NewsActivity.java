/*
 * Shows subscription papers and service pages in a WebView and prefers locally cached copies over
 * remote addresses. firstPage reads the launching intent and picks a local file or a remote
 * address. Either one goes through visitUrl, which adds client parameters to http addresses before
 * loading. Each link the page opens comes back through shouldOverrideUrlLoading, which tries in
 * turn: SMS handoff, a cached paper, a native news or photo screen, a local mapping, and finally a
 * remote load. isPageReady is set by the page callbacks and blocks touches and WebView input until
 * a load finishes.
 */
package com.sohu.newsclientChangshaNews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebView.PictureListener;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.newsclientChangshaNews.bean.HandsetInfo;
import com.sohu.newsclientChangshaNews.comm.ExpressLog;
import com.sohu.newsclientChangshaNews.comm.NewsApp;
import com.sohu.newsclientChangshaNews.comm.PaperArrivedReceiver;
import com.sohu.newsclientChangshaNews.comm.SohuWebView;
import com.sohu.newsclientChangshaNews.comm.Utility2_1;
import com.sohu.newsclientChangshaNews.inter.ITableObserver;
import com.sohu.newsclientChangshaNews.news.NewViewActivity;
import com.sohu.newsclientChangshaNews.nui.FeedbackActivity;
import com.sohu.newsclientChangshaNews.nui.HomeActivity2;
import com.sohu.newsclientChangshaNews.nui.PaperHistoryActivity;
import com.sohu.newsclientChangshaNews.nui.SystemSettingActivity;
import com.sohu.newsclientChangshaNews.pics.PicViewActivity;
import com.sohu.newsclientChangshaNews.util.Base64;
import com.sohu.newsclientChangshaNews.util.ConnectionUtil;
import com.sohu.newsclientChangshaNews.util.FileUtil;
import com.sohu.newsclientChangshaNews.util.LogManager;
import com.sohu.newsclientChangshaNews.util.NewsDbAdapter;
import com.sohu.newsclientChangshaNews.util.PersonalPreference;
import com.sohu.newsclientChangshaNews.util.SystemInfoUtil;
import com.sohu.newsclientChangshaNews.util.UpdateManager;
import com.sohu.newsclientChangshaNews.util.Utility;
import com.sohu.newsclientChangshaNews.weibo.ShareList;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 新闻阅读、服务号、订阅号展示界面
 */
public class NewsActivity extends Activity implements OnClickListener, ITableObserver {

    private static final String TAG = "SOHU_Activity";
	private static final int MIN_PROGRESS = 12;
	
	private static final int REQUEST_CODE = 102;

	/**
	 * Static and assigned in onCreate before firstPage runs, because the visit methods write click
	 * logs through it.
	 */
	public static LogManager logManager;
	//当前开始加载的地址
	private String startUrl = "";
	
	private WebView mWebView;
	
	/**
	 * 软件升级
	 */
	private UpdateManager 		updateManger = null;
	private AlertDialog alertDialog = null;
	
	private NewsDbAdapter nda;
	private PersonalPreference pPreference;//客户端个人信息设置
	
	/**
	 * Only read in onPageFinished: when true and a my-subscription page finishes, history and
	 * cache are wiped and the flag is reset.
	 */
	private boolean isPaperCleared = false;//是否为返回了订阅号清空cache
	
	private Button btnHomePage = null ;//我的订阅按钮
	private Button btnHistory = null;	//历史期刊按钮
	private TextView txtHistoryNum = null;//历史期刊按钮图标
	
    private ProgressBar progressBar = null;
    private LinearLayout mLayoutLoading = null;     //loading效果
    private LinearLayout layoutPaperHomeMenu = null;	//menu菜单
    
    private LinearLayout menu_paper_refresh = null;		//刷新按钮
    private LinearLayout menu_shareFriend = null;		//分享按钮
    private LinearLayout menu_menu_setting = null;		//设置按钮
    private LinearLayout menu_message	= null;			//用户留言
    
    /**
     * Shared between WebView callbacks and touch handling, so it is read and written under the
     * activity lock. False from onPageStarted until onPageFinished.
     */
    private boolean isPageReady;			//页面是否加载完毕
    /**
     * Taken from the intent extra "subId" and never null. It keys the unread count, the history
     * screen and the publication name lookup.
     */
    private String mSubId = "";				//订阅号ID
    /**
     * Remote address remembered when a load was attempted offline, so the refresh menu can retry
     * it once the network returns.
     */
    private String firstRUrl = "";			//第一条地址
    
    private LinearLayout layoutToolBar = null;
    
    protected static final int MENU_SHARE = 2;
    protected static final int MENU_SETUP = 3;
    protected static final int MENU_QUIT = 4;
    protected static final int MENU_ABOUT = 5;
  //我的订阅
  	protected static final int MENU_MYSUB = 6;
    protected static final int MENU_TESTCASE = 7;
    protected static final int MENU_REFRESH = 8;
    protected static final int MENU_HELP = 9;
    protected static final int MENU_UPDATE = 10;
    protected static final int MENU_MESSAGE = 11;
    protected static final int MENU_STATISTIC = 12;
    protected static final int SUBMENU_SHARE_SOHU_MBLOG = 21;
    protected static final int SUBMENU_SHARE_FRIENDS = 22;
  	
  /**
   * Created in initButtons. The WebView touch listener forwards every event to it.
   */
  private GestureDetector gestureDetector = null;
     
	/**
	 * 改写url，从相对地址改为绝对地址
	 * @param exurl
	 * @return
	 */
	public synchronized String rewriteUrl(String exurl) {
	   
		Log.i(TAG, "rewriteUrl_exurl:" + exurl);
		String url = exurl;
		if(url.startsWith("home")){
			int position = url.indexOf("http");
			url = exurl.substring(position);
		}		
		String lpath = null;
		// A database mapping wins. The cache-directory check only runs when the database has no
		// local path for the address.
		nda.open();                 
		lpath = nda.getLocalHtmlPath(url);
		nda.close();
		if (lpath != null) {
			Log.i(TAG, "rewriteUrl_lpath:" + lpath);
		} else { 
			// check if it is in the local
			lpath = checkLocalUrl(url);
		}		
		return lpath;
	}	
	
	/**
	 * 检查当前url是否是存在本地
	 * @param url
	 * @return
	 */
	private String checkLocalUrl(String url) {
		if (url.startsWith("http")) {
			int index = url.indexOf("/mpaper/");	//如果是url
			if(index != -1){
				// 截取时保留"/mpaper"之后的斜杠
				String path = url.substring(index + "/mpaper".length());
				String cachePath = PersonalPreference.getInstance(this).getCacheLocation();
				File file = new File(cachePath + path);
				if(file.exists() && isInsideDirectory(new File(cachePath), file)){
					Log.i(TAG, "checkLocalUrl(url) ============== " + cachePath + path);
					url = cachePath + path;
				}else{
					Log.i(TAG, "checkLocalUrl_url:" + url + "  cachePath:" + cachePath);
				}
			}
		}
		return url;
	}
	
	/**
	 * Compares canonical paths, so ".." segments and links are resolved before the prefix test.
	 * The separator is appended so that a sibling such as "cache2" does not match base "cache".
	 * Any IOException counts as outside.
	 */
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * 获取与当前期刊或订阅号对应的信息数量
	 * @param intent
	 */
    private void getParams(Intent intent) {
    	// The history button's visibility depends on termType. With no extra, or an empty or null
    	// value, the button is shown.
    	mSubId = intent.getStringExtra("subId");
    	if(mSubId == null) mSubId = "";
    	//历史期刊按钮
	    LinearLayout layout0 = (LinearLayout)findViewById(R.id.layoutHistory);
	    if(intent.hasExtra("termType")){
	    	String termType = intent.getStringExtra("termType");
	    	if(termType == null || "".equals(termType)){
	    		layout0.setVisibility(View.VISIBLE);
	    	}else{
	    		layout0.setVisibility("9".equals(termType) ? View.GONE : View.VISIBLE);//如果当前为服务号，则隐藏【历史期刊】按钮
	    	}
	    }else{
	    	layout0.setVisibility(View.VISIBLE);//默认显示"历史期刊"按钮
	    }
    }
    
    /**
     * 根据订阅号ID获取未读的订阅号期刊信息数量，更新未读条数显示
     */
    private void getLocalCount(){
    	// Uses its own adapter rather than the shared field, and swallows any exception so a
    	// database failure leaves the badge as it was. A count of zero or less hides the badge.
    	try{
			NewsDbAdapter newsDbAdapter = new NewsDbAdapter(this);
			newsDbAdapter.open();
			int count = newsDbAdapter.getUnreadCount(mSubId);
			newsDbAdapter.close();
			if(count > 0){
				txtHistoryNum.setVisibility(View.VISIBLE);
				txtHistoryNum.setText(String.valueOf(count));
			}else{
				txtHistoryNum.setVisibility(View.GONE);
			}
    	}catch (Exception e){
	    	e.printStackTrace();
	    }
    }

    /**
     * 打开消息列表界面
     */
    public synchronized void firstPage(Intent intent) {
		// 从通知面板查到
    	String type = intent.getStringExtra("type");
    	if(type == null) type = "";
		
    	// Must run before any visit so that mSubId is set for the unread count and the history
    	// reader state.
    	getParams(intent);
    	
    	findViewById(R.id.imgloadBackground).setVisibility(View.GONE);//隐藏欢迎界面
    	
		// isLocalNews false does not load a local file. Instead it builds the history-paper
		// address with the pubIds extra appended.
		if (intent.hasExtra("isLocalNews")) {//本地缓存过在离线时可查看的信息列表
			boolean isLocal = intent.getBooleanExtra("isLocalNews", false);
			if(isLocal){
				String lpath = intent.getStringExtra("lpath");
				ExpressLog.out(TAG, "firstPage_lpath:" + lpath);
				if(visitLUrl(lpath)){
					cancelPaperNotify(lpath);
					getLocalCount();
				}else{
					visitRUrl(intent.getStringExtra("rurl"));
				}
			}else{
				String pubIds = intent.getStringExtra("pubIds");
				String rUrl = getString(R.string.getHistoryPaperUrl) + "&pubIds=" + pubIds;
				ExpressLog.out(TAG, "firstPage_rUrl:" + rUrl);
				visitRUrl(rUrl);
			}
		} else if ("noti".equals(type)) {// 通知面板
			// Only this branch registers the activity with NewsApp. onDestroy removes it in every
			// case.
			NewsApp.getInstance().addActivity(this);
			String lpath = intent.getStringExtra("lpath");
			String rurl = intent.getStringExtra("rurl");
			// The read state is updated only when a local path was supplied, but it is keyed by
			// the remote address.
			if(lpath != null && !"".equals(lpath)){
	    		nda.open();
	    		nda.updateReadState(rurl);
	    		nda.close();
	    	}
			if(visitLUrl(lpath)){
				cancelPaperNotify(lpath);
				getLocalCount();
			}else{
				visitRUrl(rurl);
			}
		} else {	//服务号、期刊列表页可直接进入，点击一条新闻跳转
			String link = intent.getStringExtra("rurl");
			String subId = intent.getStringExtra("subId");
			// The termId query parameter of the link is the key for finding a downloaded copy of
			// the paper.
			String termId = Uri.parse(link).getQueryParameter("termId");
			//根据url，从数据库中查询到其对应本地地址
			nda.open();
			String local = nda.getLocalNews(termId);
			nda.close();
			ExpressLog.out(TAG, "firstPage_local:" + local + "  link:" + link);
			if(local != null && !"".equals(local)){
				nda.updatePaperHistoryReaderState(subId, termId);
				if (visitLUrl(local)) {//本地文件存在，跳入本地
					cancelPaperNotify(local);
					getLocalCount();
				} else {//访问远程地址
					visitRUrl(link);
				}
			}else
				visitRUrl(link);
		}
		// 检查系统的可用磁盘空间
		if (Utility.isUnderMinSpace(this)) {
			// Posted to the main looper so the toast is shown on the UI thread whichever thread
			// calls firstPage.
			Handler msgTip = new Handler(Looper.getMainLooper());
			msgTip.post(new Runnable() {
				public void run() {
					Toast.makeText(NewsActivity.this, getString(R.string.spaceExhaust),
							Toast.LENGTH_LONG).show();
				}
			});
		}
		Utility.resetPauseRec(this);
		
    }
    
    /**
     * 取消新报纸通知
     * @param lPath
     */
    private void cancelPaperNotify(String lPath){
    	try{
			// The database's unique id for the local path doubles as the notification id. -1 means
			// no notification is recorded, so nothing is cancelled.
			int uniqueId = nda.getUniqueId(lPath);
			ExpressLog.out(TAG, "cancelPaperNotify_uniqueId:" + uniqueId);
			if(uniqueId != -1){
				NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notiManager.cancel(uniqueId);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
    }
    
    /**
     * 访问新的远程地址
     * @param link
     */
    private void visitRUrl(String link){
    	// When online, the load is logged as a server click named "<termId>_0.html" with type "2".
    	// Local visits use type "1". The same convention is used in addVisitUrlLog.
    	if(ConnectionUtil.isConnected(this)){
			visitUrl(link);
			String termid = Uri.parse(link).getQueryParameter("termId");
			if (termid != null) {// 记录服务器端点击
				logManager.writeLogInfo("clicks", new StringBuilder(String
						.valueOf(termid)).append("_0").append(".html")
						.toString(), "2");
			}
	    }else{
	    	// Offline: the address is kept in firstRUrl for the refresh menu. If the WebView has
	    	// never loaded anything, the welcome background is shown again behind the toast.
	    	firstRUrl = link;
	    	Handler msgTip = new Handler(Looper.getMainLooper());
			msgTip.post(new Runnable() {
				public void run() {
				  if(mWebView.getUrl() == null){
					  findViewById(R.id.imgloadBackground).setVisibility(View.VISIBLE);
				  }
				  ExpressLog.out(TAG, "firstPage_visitRUrl_mWebView.getUrl():" + mWebView.getUrl());
				  //提示网络不可用
				  Toast.makeText(NewsActivity.this, getString(R.string.networkNotAvailable), Toast.LENGTH_SHORT).show();
				}
			});
	    }
		// Runs after both branches, so the badge is refreshed even when nothing was loaded.
		getLocalCount();
    }
    
	/**
	 * 访问本地地址
	 * @param local
	 */
	private boolean visitLUrl(String local) {
		// Returns true only when the file exists and a load was started. A false result makes
		// callers fall back to the remote address. Any exception also gives false.
		try {
			File file = new File(local);
			if (file.exists()) {// 如果文件存在，则跳入本地
				ExpressLog.log_d(TAG,"visitLocal_file.exists():" + file.exists());
				visitUrl("file://" + local);
				NewsDbAdapter newsDbAdapter = new NewsDbAdapter(this);
				String termid = newsDbAdapter.getNewsTermId(local);
				if (termid != null) {// 记录访问本地的点击动作
					logManager.writeLogInfo("clicks", new StringBuilder(
							String.valueOf(termid)).append("_0").append(".html")
							.toString(), "1");
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
    
	/**
     * 开始访问网页
     * @param url
     */
    private synchronized void visitUrl(String url){
    	try{
    		if(url.startsWith("http://"))
				url = appendPar(url);
    		// Bare cache paths on external storage or in app data are turned into file URLs. Any
    		// other string, such as a custom scheme, goes to loadUrl unchanged.
    		if(url.startsWith("/sdcard") || url.startsWith("/data/data"))//访问本地地址
    			url = "file://" + url;
			mWebView.loadUrl(url);
			Log.i(TAG, "visit url:" + url);
    	}catch (Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * 加载页面
     */
    private synchronized void accessUrl(String url) {
    	String mySub = getString(R.string.mySub);
		// Every branch ends in visitUrl. They differ only in how a missing cache file is handled.
		// Under "/data", a missing file is swapped for its remote address when online and
		// otherwise loaded as is.
		if (url.startsWith("/data")) {// internal cache file
			if (!FileUtil.isFileExist(url)) {// 如果缓存不存在，则直接加载远程地址
				if (ConnectionUtil.isConnected(this)) {
					nda.open();
					url = nda.getRemoteUrl(url);
					nda.close();
				}
			}
			visitUrl(url);
		} else if (url.startsWith("/sdcard")) {// sd card cache file，缓存过期信息
			if (!FileUtil.isFileExist(url)) {// 如果缓存不存在，则直接加载远程地址
				if (ConnectionUtil.isConnected(this)) {
					nda.open();
					url = nda.getRemoteUrl(url);
					nda.close();
				} else {
					url = getString(R.string.mySub);// 回到“我的订阅”页面
				}
			}
			visitUrl(url);
		} else if (url.startsWith("file:")) {// 本地文件
			visitUrl(url);
		} else if (url.startsWith(mySub)) {// 我的订阅页
			visitUrl(url);
		} else {// 加载服务器地址
			visitUrl(url);
		}
	}
    
    /**
     * 添加日志
     * @param url
     */
    private void addVisitUrlLog(String url){
    	try{
			String fileName = "";
			int location = url.indexOf('?');
			if (location == -1) {
				fileName = url.substring(url.lastIndexOf('/') + 1);
			} else {
				int index1 = url.lastIndexOf('/');
				if (index1 != -1 && location - index1 > 1)
					fileName = url.substring(index1 + 1, location);
			}
			String type = "1";
			if (url.startsWith("http")) {
				type = "2";
			}
			if (fileName != null && !"".equals(fileName)){
				logManager.writeLogInfo("clicks", fileName, type);
			}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    
    /**
     * 访问本地期刊
     * @param url
     */
    private boolean visitLocalPaper(String url){
    	boolean isVisit = false;
    	try{
	    	// Only paper addresses containing both "/term.go" and "&redirect=" are candidates. Any
	    	// other URL returns false at once, so shouldOverrideUrlLoading moves on to
	    	// startCompView.
	    	if(url != null && !"".equals(url) && url.indexOf("/term.go")!= -1 && url.indexOf("&redirect=") != -1){
	    		String termId = Uri.parse(url).getQueryParameter("termId");
	    		ExpressLog.log_d(TAG, "visitLocalPaper_termId:" + termId);
	    		if(termId != null && !"".equals(termId)){
	    			// A local adapter shadows the field. The lookup uses the termId from the
	    			// address, and the history read state is recorded against the current mSubId.
	    			NewsDbAdapter nda = new NewsDbAdapter(getBaseContext());
	    			nda.open();
	    			String local = nda.getLocalNews(termId);
	    			nda.close();
	    			ExpressLog.log_d(TAG, "visitLocalPaper_local:" + local);
	    			if(local != null && !"".equals(local)){
	    				isVisit = visitLUrl(local);
	    				if(isVisit){
	    					nda.updatePaperHistoryReaderState(mSubId, termId);
	    					cancelPaperNotify(local);
	    				}
	    			}
	    		}
	    	}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return isVisit;
    }
    
    /**
     * 跳转到组件界面，如图片或新闻组件
     * @param url
     * @return
     */
    private boolean startCompView(String url){
    	// Returns true when the URL was handed to another screen, which stops
    	// shouldOverrideUrlLoading from loading it in this WebView. The current page address
    	// supplies the local folder, so the native screen can read files saved next to the page.
    	String curUrl = mWebView.getUrl();
    	boolean isReturn = false;
    	if (url.startsWith("news://")) {//新闻组件，如article
	    	int index = "news://".length();
			String uniqueName = url.substring(index);
			Intent intent = new Intent(this, NewViewActivity.class);
			intent.putExtra("newsUniqueName", uniqueName);
			addExtra(intent, uniqueName);
			if(curUrl.startsWith("file://")){
				int index1 = curUrl.lastIndexOf(File.separator);
				String path = curUrl.substring("file://".length(), index1);
				intent.putExtra("localNewsPath", path);
			}
			startActivity(intent);
			isReturn = true;
	    }else if(url.startsWith("photo://")){//图片组件
	    	int index = "photo://".length();
			String uniqueName = url.substring(index);
			Intent intent = new Intent(this, PicViewActivity.class);
			intent.putExtra("newsUniqueName", uniqueName);
			addExtra(intent, uniqueName);
			if(curUrl.startsWith("file://")){
				int index1 = curUrl.lastIndexOf(File.separator);
				String path = curUrl.substring("file://".length(), index1);
				intent.putExtra("localNewsPath", path);
				// fileAbsPath is added only when the photo file actually exists in that folder.
				// Otherwise the photo screen gets just the folder and name.
				File file = new File(path + File.separator + uniqueName);
				if(file.exists())
					intent.putExtra("fileAbsPath", path + File.separator + uniqueName);
			}
			startActivity(intent);
			isReturn = true;	
	    }else if(url.startsWith("http://") && 
	    		!url.contains(getString(R.string.historyPaperIdentify))){//服务号外链地址
	    	Intent intent = new Intent(this,SohuWebView.class);
			intent.putExtra("rurl", url);
			startActivity(intent);
			isReturn = true;	
	    }
    	ExpressLog.out(TAG, "startCompView_url:" + url + "  curUrl:" + curUrl);
    	return isReturn;
    }
    
    /**
     * 添加扩展信息到intent
     * @param intent
     * @param uniqueName
     */
    private void addExtra(Intent intent, String uniqueName){
    	// Expects names shaped like "termId_newsId.ext". Example: "123_456.html" gives termId 123,
    	// newsId 456 and newsSortId 123. A name without '.' adds no extras.
    	int index2 = uniqueName.indexOf('.');//按"."之前的部分获取期刊id和新闻id
		if (index2 != -1) {
			NewsDbAdapter newsDbAdapter = new NewsDbAdapter(this);
			String subName = "";
			// The publication name for mSubId is added as extraName only when the database returns
			// one.
			String title = newsDbAdapter.getPubName(mSubId);
			if(title != null){
				subName = title;
				intent.putExtra("extraName", subName);
			}			
			String[] term_news = uniqueName.substring(0, index2).split("_");
			intent.putExtra("termId", term_news[0]);
			intent.putExtra("newsId", term_news[1]);
			intent.putExtra("newsSortId", term_news[0]);
			intent.putExtra("changeParam", "&termId=");
			ExpressLog.out(TAG, "NewsActivity_addExtra:" + uniqueName);
		}
    }
    
    /**
     * Must run before firstPage, which loads into mWebView. The touch listener uses
     * gestureDetector, which initButtons creates, so touches are only meaningful after onCreate
     * completes.
     */
    private synchronized void initWebView(){
    	mWebView = (WebView) findViewById(R.id.myWebView1);
    	mWebView.setBackgroundColor(Color.WHITE);
    	mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
    	mWebView.getSettings().setSupportZoom(true);
    	mWebView.getSettings().supportMultipleWindows();
    	mWebView.getSettings().setJavaScriptEnabled(true);
    	// With this mode the WebView serves cached resources even when they are stale and only
    	// uses the network for resources it does not have.
    	mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    	mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    	mWebView.clearCache(true);
		mWebView.clearFocus();
		mWebView.clearView();
    	mWebView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning the detector's result means a touch is reported as consumed only when
				// the detector handled it. The listeners set in initButtons all return false.
				return gestureDetector.onTouchEvent(event);
			}
		});
    	mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are not handled in place. The URL is passed to whatever app handles
				// ACTION_VIEW for it.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}
		});
    	
    	mWebView.setPictureListener(new PictureListener() {
			
			@Override
			public void onNewPicture(WebView view, Picture picture) {
				// The full-screen loading overlay is hidden on the first drawn picture, which can
				// come before onPageFinished.
				mLayoutLoading.setVisibility(View.GONE);
			}
		});
    	
        mWebView.setWebChromeClient(new WebChromeClient() {

	    	@Override
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
				// The bar is hidden at 100. onPageStarted resets it to 0 and shows it for the next
				// load.
				if(progress == 100) {
					progressBar.setVisibility(View.GONE);
				}
				ExpressLog.out(TAG, "progress:" + progress);
			}
		});
    	
    	mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "shouldOverrideUrlLoading_url:" + url + " isPageReady:" + isPageReady);		
				synchronized (NewsActivity.this) {
					if(!isPageReady){
						// Input is disabled while a page is still loading. onPageFinished enables
						// it again.
						mWebView.setEnabled(isPageReady);
					}
					//过滤手机号码点击事件，收件人设为空，主题和消息内容均为点击的短语新闻
					if (url.startsWith("sms")||url.startsWith("mms")) {

						// The body is the text from the first "http" in the sms or mms URL onward.
						// The SMS screen opens with no recipient.
						int index = url.indexOf("http");
						String newurl = url.substring(index);
						String content = newurl;

						Uri smsUri = Uri.parse("SMS:");
						Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
						intent.putExtra("sms_body", content);
						intent.setType("vnd.android-dir/mms-sms");
						startActivity(intent);
					} else if (visitLocalPaper(url)) {// 访问本地期刊
					} else if (startCompView(url)) {// 跳转到相应组件
					} else {
						addVisitUrlLog(url);
						String lpath = rewriteUrl(url);
						Log.i(TAG, "shouldOverrideUrlLoading_lpath:" + lpath);
						Log.i(TAG, "shouldOverrideUrlLoading_lpath.equalsIgnoreCase(url):" + lpath.equalsIgnoreCase(url));
						// A rewritten address means a local copy or mapping was found, which goes
						// through accessUrl. An unchanged address while offline stops the current
						// load and shows a notice instead of attempting the network.
						if (!lpath.equalsIgnoreCase(url)) {
							accessUrl(lpath);
						} else if (!ConnectionUtil.isConnected(NewsActivity.this)) {
							view.stopLoading();
							new AlertDialog.Builder(NewsActivity.this)
									.setTitle(R.string.app_name)
									.setMessage(
											getString(R.string.networkNotAvailable))
									.setPositiveButton(
											R.string.confirm,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											}).show();
						} else {
							visitUrl(url);
						}
					}
					return true;
				}
			}
			
			/**
			 * 加载资源时记录日志
			 */
			public void onLoadResource(WebView view, String url) {
				ExpressLog.out(TAG, "**onLoadResource_url**:" + url);
			}
						
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.i(TAG, "onReceivedError:" + failingUrl + " errorCode:" + errorCode
						+ " description:" + description + " Can back:" + view.canGoBack());
				// Only this fixed set of WebView error codes shows the network toast. Every error,
				// listed or not, is written to the error log.
				if(errorCode == -12 || errorCode == -6 || errorCode == -2 || errorCode == -7 ||
						errorCode == -8 || errorCode == -10 || errorCode == -15) {
					Toast.makeText(NewsActivity.this, getString(R.string.networkNotAvailable), Toast.LENGTH_SHORT).show();	
				}
				logManager.writeLogInfo("error", "100", "onReceivedError: errorCode:" + errorCode + " description:" + description);
			}
			
			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				// Resubmitting form data is never allowed: no reply is sent to either message, and
				// only a toast explains it.
				synchronized (NewsActivity.this) {
					Toast.makeText(NewsActivity.this, getString(R.string.resumitNotAllowed),
							Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setProgress(0);
				progressBar.setVisibility(View.VISIBLE);
				// The flag and startUrl are changed under the same lock as
				// shouldOverrideUrlLoading and onTouchEvent, so those see a consistent state.
				synchronized (NewsActivity.this) {
					isPageReady = false;
					startUrl = url;
				}
				Log.i(TAG, "!!!!!onPageStarted!!!!:" + url);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				mLayoutLoading.setVisibility(View.GONE);
				synchronized (NewsActivity.this) {
					isPageReady = true;
					mWebView.setEnabled(isPageReady);
				}
				Log.i(TAG, "!!!!!!!onPageFinished!!!!!:" + url);
				// History and cache are cleared only when the finished page is the my-subscription
				// page. Until then the flag stays set and the next pages keep their history.
				if(isPaperCleared && url.startsWith(getString(R.string.mySub))){
					mWebView.clearHistory();
					mWebView.clearCache(true);
					isPaperCleared = false;
				}
				super.onPageFinished(view, url);
			}
		});
    }
    
    /**
     * 启动后台服务，接收信息
     */
    private void startNewsService() {
    	// The handler belongs to the calling thread, so the service starts ten seconds later on
    	// that thread's looper.
    	new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent i = new Intent(NewsActivity.this, NewsService.class);
				i.putExtra("type", "startup");
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startService(i);
			}
		}, 10*1000L);
	}
    
    /**
     * 终端缓存与数据库中缓存比较
     */
    private synchronized void alineCache(){
    	// Loads the cache entries known to the database and hands them, with the configured cache
    	// directory, to FileUtil.checkDirectory. Any error there is only printed.
    	nda.open();
    	ArrayList<String> cacheEntryList = nda.getCacheList();
    	nda.close();
    	String cachePath = pPreference.getCacheLocation();
    	File cacheDirectory = new File(cachePath);
    	try{
    		FileUtil.checkDirectory(cacheDirectory,cacheEntryList);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    private String appendPar(String url) throws Exception {
		String clientID = pPreference.getClientID();
		if (clientID != null && !"".equals(clientID) && !"0".equals(clientID)) {
			String uidpar = "p1="
					+ URLEncoder.encode(new String(Base64.encode(clientID.getBytes("utf-8"))), "utf-8");
			if (!url.contains("?"))
				url += "?" + uidpar;
			else
				url += "&" + uidpar;
		}
		String imei = pPreference.getImei();
		String imeipar = "p2="
				+ URLEncoder.encode(new String(Base64.encode(imei.getBytes("utf-8"))), "utf-8");
		if (!url.contains("?"))
			url += "?" + imeipar;
		else
			url += "&" + imeipar;
		// Without a usable client id ("", null or "0"), p1 is skipped and p3 carries the handset
		// data instead. The data has the form "f=<name>g=<version>h=<w>x<h>i=<model>", with the
		// fields joined without separators before encoding.
		if (clientID == null || "".equals(clientID) || "0".equals(clientID)) {
			// append the handset info
			HandsetInfo info = SystemInfoUtil
					.getInstance(this).getSystemInfo();
			StringBuffer sysInfo = new StringBuffer();
			sysInfo.append("f=").append(info.getPlatformName());
			sysInfo.append("g=").append(info.getPlatformVersion());
			sysInfo.append("h=").append(info.getWidth()).append("x")
					.append(info.getHeight());
			sysInfo.append("i=")
					.append(info.getModel() == null ? "" : info.getModel());
			String p3Info = "p3="
					+ URLEncoder.encode(new String(Base64.encode(sysInfo.toString().getBytes("utf-8"))), "utf-8");
			if (!url.contains("?"))
				url += "?" + p3Info;
			else
				url += "&" + p3Info;
		}
		if(url.contains("?"))
			url += "&u="+getString(R.string.productID);
		else
			url += "?u="+getString(R.string.productID);
		return url;
	}

	/**
	 * 检查版本号
	 * @return
	 */
	private boolean checkVersion(){
    	PackageManager pm = this.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
			// Dots are removed from the version name, so "2.1.0" is read as 210. The result is
			// compared with the stored newest version. True means the installed version is lower.
			// A missing package gives false.
			int ver = Integer.valueOf(pi.versionName.replaceAll("\\.", ""));
			if(ver < PersonalPreference.getNewVersion(this)) return true;
		} catch (NameNotFoundException e) {
		}
		return false;
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Window features must be requested before setContentView, so this call has to come before
        // the layout is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        logManager = LogManager.getInstance(this.getApplicationContext());

        setContentView(R.layout.webview2);
        
        // 数据库句柄
        nda = new NewsDbAdapter(this);
        pPreference = PersonalPreference.getInstance(this);
        // Called for its side effect only; the returned location is not used here.
        pPreference.getCacheLocation();
       
        layoutToolBar = (LinearLayout)findViewById(R.id.layout_toolbar);
        initWebView();
        // Must come before firstPage, because getLocalCount writes to txtHistoryNum, which this
        // method looks up.
        initButtons();
        Intent intent = getIntent();
        firstPage(intent);
        String type = intent.getStringExtra("type");
        if ("noti".equalsIgnoreCase(type)) {// 通知面板
        	logManager.writeLogInfo("options", "09");
        } else {//服务号列表
        	logManager.writeLogInfo("options", "10");
        }
        
        updateManger = UpdateManager.getInstance(this);
        ExpressLog.out(TAG, "!!!!!!!!!!!!!!!!!NewsActivity_oncreate!!!!!!!!!!!!!!!!");
        initMenuEvent();
        // 客户端启动
        PersonalPreference.setClientOpenFlag(getBaseContext(), true);
        // Created here and registered in onStart. onStart always follows onCreate, so the receiver
        // exists by the time it is registered.
        mReceiver = new PaperArrivedReceiver(this);
    }
    
   
    /**
     * 初始化按钮
     */
    private void initButtons(){
    	txtHistoryNum = (TextView) findViewById(R.id.txtHistoryNum);
        btnHomePage = (Button)findViewById(R.id.btnHomePage);
        btnHistory = (Button)findViewById(R.id.btnHistory);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        mLayoutLoading = (LinearLayout)findViewById(R.id.fullscreen_loading);
    	btnHomePage.setOnClickListener(this);
        ((TextView)findViewById(R.id.txtHomePage)).setOnClickListener(this);	     
        btnHistory.setOnClickListener(this);	      
        ((TextView)findViewById(R.id.txtHistory)).setOnClickListener(this);
        gestureDetector = new GestureDetector(new OnGestureListener() {
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {
				
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
					float distanceY) {
				return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
				
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				return false;
			}
			
			@Override
			public boolean onDown(MotionEvent e) {
				// Any touch on the page hides the paper menu. Returning false leaves the event for
				// the WebView.
				Utility2_1.hideHomeMenu(layoutPaperHomeMenu, false);
				return false;
			}
		});
        gestureDetector.setOnDoubleTapListener(new OnDoubleTapListener() {
			
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return false;
			}
			
			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}
			
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap toggles the bottom toolbar. Returning false still lets the WebView
				// handle the tap.
				if(layoutToolBar.getVisibility() == View.VISIBLE)
					layoutToolBar.setVisibility(View.GONE);
				else
					layoutToolBar.setVisibility(View.VISIBLE);
				return false;
			}
		});
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	/* 写出缓存的日志 */
    	logManager.flushCacheLog();
    	// Paired with enablePlatformNotifications in onResume, so the WebView only follows
    	// platform notifications while the activity is in the foreground.
    	WebView.disablePlatformNotifications();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	NewsApp.getInstance().removeActivity(this);
    }
   
    /**
     * 在app显示于foreground时被在收到一个intent时调用
     */
    @Override
    public void onNewIntent(Intent intent) {
    	// A notification intent reloads only when its lpath is non-null and differs from the one
    	// currently shown, so tapping the same notice twice does nothing. Intents with no type
    	// always reload. Any other type only replaces the stored intent.
    	String type = intent.getStringExtra("type");
        if(type != null && type.equalsIgnoreCase("noti")) {
        	if(intent.getStringExtra("lpath") != null
					&& !intent.getStringExtra("lpath").equals(getIntent().getStringExtra("lpath"))){
        		firstPage(intent);
				logManager.writeLogInfo("options", "09");
			}
        }else if(!intent.hasExtra("type")){
        	firstPage(intent);
        }
    	Log.i(TAG, "onNewIntent_type=================== " + type);

        // Stored last so the next onNewIntent compares against this intent's lpath.
        setIntent(intent);
    }
    
    private PaperArrivedReceiver mReceiver = null;
    
    @Override
    protected void onStart() {
    	super.onStart();
    	IntentFilter filter = new IntentFilter();
        filter.addAction("android.action.sohu.REC_NEW_PAPER");
        // Listens for the new-paper broadcast only while started. onStop unregisters it, and any
        // failure there, such as the receiver not being registered, is only printed.
        registerReceiver(mReceiver, filter);
        
        Utility2_1.syncLocalCacheSize(this);
     
    }
    
    @Override
    public void onResume() {
		super.onResume();
		WebView.enablePlatformNotifications();
	}
    
    private void closeConfirmDlg() {
		try {
			// The dialog reference is cleared only when it was showing, so a hidden dialog keeps
			// its reference.
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
				alertDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    

    @Override
    protected void onStop() {
    	super.onStop();
    	updateManger.dismissDlg();
    	try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	    super.onConfigurationChanged(newConfig);
	    
	    if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE);    	
	    else if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT);
	  
	}
    
    public synchronized boolean onTouchEvent(MotionEvent event) {
    	//如果页面没有加载完毕屏蔽单击事件
		if(!isPageReady)
			return true;
		return super.onTouchEvent(event);
	}
  
    public synchronized boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ctl = true;
       // Back and Menu first go to hideHomeMenu. Navigation runs only when that call returns
       // false, and a true return consumes the key. Every other key goes to the default handling.
       if (keyCode == KeyEvent.KEYCODE_BACK) {        	
    	   ctl = !Utility2_1.hideHomeMenu(layoutPaperHomeMenu, false);
       }
       else if(keyCode == KeyEvent.KEYCODE_MENU){
    	   ctl = !Utility2_1.hideHomeMenu(layoutPaperHomeMenu, true);
       } 
       else {
    	   return super.onKeyDown(keyCode, event);
       }
       if (ctl){        	
        	if (mWebView.canGoBack()) {
				String url = mWebView.getUrl();
				// A URL without a fragment goes back one entry. With a fragment, back skips
				// entries for the same page that differ only by fragment. If no other page exists,
				// the default handling runs, which for Back leaves the activity.
				if (url.indexOf("#") == -1) {
					mWebView.goBack();
				} else {
					if (!goBackDiffUrl(url.substring(0, url.indexOf("#"))))
						ctl = super.onKeyDown(keyCode, event);
				}
			} else
				ctl = super.onKeyDown(keyCode, event);	
        }
       
       return ctl;
    }
    
    /**
     * Walks the history backwards from the entry before the current one and jumps to the nearest
     * URL containing tag. The step is negative: i - cIndex. Returns false when no entry matches or
     * the jump is not possible.
     */
    private boolean goBackByTag(String tag) {
		boolean ctl = false;
		WebBackForwardList fw = mWebView.copyBackForwardList();
		int cIndex = fw.getCurrentIndex();
		for (int i = cIndex - 1; i >= 0; i--) {
			String backUrl = fw.getItemAtIndex(i).getUrl();
			if (backUrl.contains(tag)) {
				if (mWebView.canGoBackOrForward((i - cIndex))) {
					ctl = true;
					mWebView.goBackOrForward((i - cIndex));
					break;
				}
			}
		}
		return ctl;
	}
    
    /**
     * 如果上个页面不是锚点跳转，则回退到其上上个页面
     * @param url
     * @return
     */
	private boolean goBackDiffUrl(String url) {
		boolean ctl = false;
		WebBackForwardList fw = mWebView.copyBackForwardList();
		int cIndex = fw.getCurrentIndex();
		for (int i = cIndex - 1; i >= 0; i--) {
			String backUrl = fw.getItemAtIndex(i).getUrl();
			ExpressLog.out(TAG, "goBackNotAnchor_backUrl:" + backUrl);
			if(backUrl.indexOf("#") != -1){
				backUrl = backUrl.substring(0, backUrl.indexOf("#"));
			}
			if (!backUrl.equals(url)) {
				if (mWebView.canGoBackOrForward((i - cIndex))) {
					ctl = true;
					mWebView.goBackOrForward((i - cIndex));
					break;
				}
			}
		}
		return ctl;
	}
	
	/**
	 * CLEAR_TOP with SINGLE_TOP brings back an existing HomeActivity2 and removes the screens
	 * above it. This activity then finishes.
	 */
	private void goBackHome(){
		Intent intent = new Intent(this,HomeActivity2.class);
  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
  		intent.putExtra("goBackHome", true);
  		startActivity(intent);
  		finish();
	}
	   
    private void viewHostory(){
    	Intent intent0 = new Intent(this,PaperHistoryActivity.class);
    	intent0.putExtra("subId", mSubId);
		// The result comes back to onActivityResult, which handles it exactly like the settings
		// result from REQUEST_CODE.
		startActivityForResult(intent0, 106);
    }
    
	@Override
	/**按钮点击事件*/
	public void onClick(View v) {
		
		switch(v.getId()){
		  	case R.id.menu_shareFriend:	//分享按钮
				String pageTitle = mWebView.getTitle();
				String shareIdentify = getString(R.string.shareIndentify);
				String content = "";
				// A page title starting with the share marker supplies the shared text, without
				// the marker. Otherwise a fixed text from resources is shared.
				if(pageTitle != null && pageTitle.startsWith(shareIdentify)){
					content = pageTitle.substring(shareIdentify.length());
				}else{
					content = getString(R.string.sms_content_wap);
				}
				new ShareList(this, content).show();
				break;
			case R.id.menu_setting:		//设置按钮
		  		Intent intent1 = new Intent(this,SystemSettingActivity.class);
		  		startActivityForResult(intent1, REQUEST_CODE);
		  		
		  		break;
		  	case R.id.menu_message:
				Intent intent2 = new Intent(this,FeedbackActivity.class);
		  		intent2.putExtra("rurl", getString(R.string.userMessageUrl));
		  		startActivity(intent2);
				try {
					logManager.writeLogInfo("options", "20");
				} catch (Exception e) {
					e.printStackTrace();
				} // 日志记录
				break;
			case R.id.btnHomePage:
				// Home and history taps are ignored while the paper menu is open. The early return
				// also skips the menu-hiding call after the switch.
				if (layoutPaperHomeMenu.getVisibility() == View.VISIBLE) {
					return;
				}			
				goBackHome();
				break;
			case R.id.btnHistory:
				if (layoutPaperHomeMenu.getVisibility() == View.VISIBLE) {
					return;
				}
				viewHostory();
				break;
			case R.id.menu_paper_refresh:		//刷新按钮
				// getUrl is null when nothing has loaded yet, for example after an offline start.
				// Then the remembered firstRUrl is retried when online. Otherwise the current page
				// is reloaded.
				if(mWebView.getUrl() == null){
					if(firstRUrl != null && !"".equals(firstRUrl)){
					  	if(ConnectionUtil.isConnected(this)){
						  visitUrl(firstRUrl);
						  findViewById(R.id.imgloadBackground).setVisibility(View.GONE);
					    }else{
					    	Toast.makeText(this, getString(R.string.networkNotAvailable), Toast.LENGTH_SHORT).show();	
					    }	
					}
				}else{
				    mWebView.reload();
				}
				break;
			case R.id.txtHomePage:
				if (layoutPaperHomeMenu.getVisibility() == View.VISIBLE) {
					return;
				}
				goBackHome();
				break;
			case R.id.txtHistory:
				if (layoutPaperHomeMenu.getVisibility() == View.VISIBLE) {
					return;
				}
				viewHostory();
				break;
		  }
		  //隐藏菜单
		  Utility2_1.hideHomeMenu(layoutPaperHomeMenu, false);	 	  
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Both the history screen (106) and settings (REQUEST_CODE) reach this method, and the
		// request code is not checked.
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a result carrying delAll="delAll" clears the WebView history and cache.
		if(resultCode == RESULT_OK && intent != null){
			String type = intent.getStringExtra("delAll");
			ExpressLog.out(TAG, "!!!!!!!!!!!!!!!NewsActivity_type:" + type);
			if("delAll".equals(type)) {
				mWebView.clearHistory();
				mWebView.clearCache(true);
			}
		}
	}
	
	//初始化菜单按钮事件
	private void initMenuEvent(){
		// Runs after firstPage in onCreate. The gesture and click handlers that use
		// layoutPaperHomeMenu only fire after onCreate finishes.
		layoutPaperHomeMenu = (LinearLayout)findViewById(R.id.includePaperHomeMenu);
		menu_paper_refresh = (LinearLayout)findViewById(R.id.menu_paper_refresh);
		menu_shareFriend = (LinearLayout)findViewById(R.id.menu_shareFriend);
		menu_menu_setting = (LinearLayout)findViewById(R.id.menu_setting);
		menu_message = (LinearLayout)findViewById(R.id.menu_message);
		//添加单击事件
    	menu_paper_refresh.setOnClickListener(this);
    	menu_shareFriend.setOnClickListener(this);
		menu_menu_setting.setOnClickListener(this);
		menu_message.setOnClickListener(this);
	}
	
	@Override
	public void onDataChange() {
		getLocalCount();		
	}
}
