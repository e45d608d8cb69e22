/*
 * Shows one news article in a WebView and lets the user swipe to the previous or next article in
 * the same category. The article comes from a rendered HTML cache file, from a local XML file
 * filled into an HTML template, or from the network through Utility2_1 with results in onDataReady
 * or onDataError. A paging state built from bit flags keeps a loading layout on screen until both
 * the slide animation and the page data are done, then fades it out and allows paging again.
 * Images the WebView loads are copied into a local picture folder and the cached HTML is rewritten
 * to point at them. Articles, read flags and comment counts are kept in NewsDbAdapter.
 */
package com.sohu.newsclientChangshaNews.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.newsclientChangshaNews.R;
import com.sohu.newsclientChangshaNews.comm.CacheManager;
import com.sohu.newsclientChangshaNews.comm.ExpressLog;
import com.sohu.newsclientChangshaNews.comm.MD5;
import com.sohu.newsclientChangshaNews.comm.SohuWebView;
import com.sohu.newsclientChangshaNews.comm.Utility2_1;
import com.sohu.newsclientChangshaNews.net.BaseEntity;
import com.sohu.newsclientChangshaNews.net.IEventListener;
import com.sohu.newsclientChangshaNews.net.NetConnection;
import com.sohu.newsclientChangshaNews.nui.CommentActivity;
import com.sohu.newsclientChangshaNews.util.ConnectionUtil;
import com.sohu.newsclientChangshaNews.util.NewsDbAdapter;
import com.sohu.newsclientChangshaNews.util.PersonalPreference;
import com.sohu.newsclientChangshaNews.weibo.ShareList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as the network listener for its own requests: operation type 10 carries article content and
 * 11 carries a comment count.
 */
public class NewViewActivity extends Activity implements IEventListener,View.OnClickListener{
	static final String TAG = "NewViewActivity";
	// layout control
	private WebView mWebView = null;
	private TextView txNewsTitle = null;
	private TextView txtCommentNum = null;
	private Button btnComment = null;
	private Button btnShare = null;
	private LinearLayout layoutToolBar = null;
	private LinearLayout mLayoutLoading = null;
	private ImageView imgLoadBackground = null;
	
	/**
	 * Written by the page and progress callbacks.
	 */
	private int mProgress = 0;
	/**
	 * Set once the first page starts loading; until then the menu key does not open the menu.
	 */
	private boolean isPageStart = false;
	
	/**
	 * Set just before a freshly rendered template is loaded; the next onNewPicture then reveals
	 * the page and clears it, so only the first picture of that render counts.
	 */
	private boolean isImgOnNet = false;
	/**
	 * Set only after an article arrives from the network; the back key then returns rollNewsIndex
	 * as the result.
	 */
	private boolean isReadNewsOk = false;
	/**
	 * -1 has every bit set, so OR-ing any flag into it leaves it at -1 and a finished page cannot
	 * be pushed back into loading by late callbacks.
	 */
	private static int PAGESTATE_CAN_PAGING = -1;
	/**
	 * BEGIN clears all bits; each of the other two is one bit that addPageStateAndCheck ORs in.
	 */
	private static int PAGESTATE_BEGIN = 0, PAGESTATE_ANIMATION_OVER = 1, PAGESTATE_DATE_OVER = 2;
	/**
	 * Equals 3: the loading layout fades out only once both the animation bit and the data bit are
	 * set, in either order.
	 */
	private static int PAGESTATE_SETP1_OK = PAGESTATE_ANIMATION_OVER|PAGESTATE_DATE_OVER;
	/**
	 * Held while the fade-out runs; 4 OR 1 or 2 gives 5 or 6, never 3, so a second fade cannot
	 * start and swipes and image zoom stay blocked.
	 */
	private static int PAGESTATE_SETP2_OK = 4;
	private int pagingState = PAGESTATE_CAN_PAGING;
	// web params
	private String[] fontSize = new String[] { "font1", "font2", "font3" };
	/**
	 * Created with the activity on the main thread, so the JavaScript bridge posts its work here
	 * to get back onto the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Index into fontSize; always kept between 0 and fontSize.length - 1.
	 */
	private int fontIndex = 1;		// default is medium
	// news articles params
	private String curNewsUrl = null;	//new url
	/**
	 * Base name of the article's local XML file; its MD5 hex digest names the rendered HTML cache
	 * file and the network cache file.
	 */
	private String uniqueName = null;	// current news cache filename
	/**
	 * Taken from the "localNewsPath" extra when present; otherwise getNewsContent fills it with
	 * the app cache folder.
	 */
	private String absCahePath = null;
	private String absCahePicPath = null;
	/**
	 * Image URLs gathered by onLoadResource during one page load; cleared in replaceImageUrl after
	 * each page finishes.
	 */
	private ArrayList<String> imgUrlList = new ArrayList<String>();
	private String mTemplate = null;
	/**
	 * False while a swipe is loading another article, so onPageFinished does not mark the data as
	 * done too early; set back to true by onDataReady or onDataError.
	 */
	private boolean loadingOk = true;
	// news related params
	private String mLastNewsId = null;
	private String mNewsId = null;	//new news id
	private String newsSortId = null;
	private String mNewsTitle = "";
	private String changeParam = null;
	/**
	 * Defaults to -1 and is only replaced when the launching intent carries it; returned unchanged
	 * on back.
	 */
	private int rollNewsIndex = -1;
	// constant vars
	private final static int LEFT = 0, RIGHT = 1;
	/**
	 * Delay in milliseconds before local content is loaded, giving the loading layout time to
	 * show.
	 */
	private final static int LOCAL_DATA_DELAY_TIME = 300;
	/**
	 * Comment counts above this show as this value.
	 */
	private final static int MAX_COMMENT = 9999;
	// component
	private LinearLayout includeNewsViewMenu = null;
	private LinearLayout menu_fontZoomOut = null,  menu_fontZoomIn = null;
	
	private GestureDetector gestureDetector = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views must exist before params set the title, params must exist before
		// content is fetched, and the menu views must exist before initFontIndex hides one of
		// them.
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_view);
		initComponents();
		initMenuEvent();
		initWebView();
		initParams(getIntent());
		getNewsContent();
		initFontIndex();
		initFontSize();
		ExpressLog.out(TAG,"!!!!!!!!!!NewViewActivity onCreate!!!!!!!!!!!!");
	}
	private void initComponents(){
		imgLoadBackground = (ImageView)this.findViewById(R.id.imgloadBackground);
		txNewsTitle = (TextView)this.findViewById(R.id.txtTitle);
		txtCommentNum = (TextView)this.findViewById(R.id.txtCommentNum);
		btnComment = (Button)this.findViewById(R.id.btnComment);
		btnShare = (Button)this.findViewById(R.id.btnShare);
		layoutToolBar = (LinearLayout)this.findViewById(R.id.layout_toolbar);
		mLayoutLoading = (LinearLayout)this.findViewById(R.id.fullscreen_loading);
		
		// The first article has no slide animation, so its animation bit is set at once and only
		// the data bit is still needed to show the page.
		beginPageState();
		addPageStateAndCheck(PAGESTATE_ANIMATION_OVER);
		btnComment.setOnClickListener(this);
		this.findViewById(R.id.txtComment).setOnClickListener(this);
		btnShare.setOnClickListener(this);
		this.findViewById(R.id.txtShare).setOnClickListener(this);
		 gestureDetector = new GestureDetector(
				 new GestureDetector.SimpleOnGestureListener(){
						@Override
						//滑动方法
						public boolean onFling( MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY){
							Log.d(TAG,"pagingState:"+pagingState);
							// Swipes are ignored until the previous load and fade-out have
							// finished.
							if(pagingState == PAGESTATE_CAN_PAGING){
								float x = e2.getX() - e1.getX();
								float y = e2.getY() - e1.getY();			
								float absX = Math.abs(x), absY = Math.abs(y);
								// A swipe must cover a fifth of the screen width; on a 1080 px
								// wide screen that is 216 px.
								int xFlingDistance = (int)(getResources().getDisplayMetrics().widthPixels * 0.2);
								// With no vertical movement the ratio test is skipped and only the
								// distance counts.
								if(absY!=0){
									//xFlingDistance：用于设定快速滑动距离条件
									if (absX > xFlingDistance && absX/absY > 2) {
										if (x > 0) 	// 判断滑动方向
										{
											// A left-to-right swipe goes to the previous article;
											// loadNextNews maps RIGHT to the stored previous id.
											loadNextNews(newsSortId, mNewsId, RIGHT);
										}else{
											loadNextNews(newsSortId, mNewsId, LEFT);
										}
									}
								}else if (absX > xFlingDistance) {
									if (x > 0) 	// 判断滑动方向
									{
										loadNextNews(newsSortId, mNewsId, RIGHT);
									}else{
										loadNextNews(newsSortId, mNewsId, LEFT);
									}
								}
							}else{
								Log.d(TAG,"OnFling loading.... ,can't paging");
							}
							
							return false;
						}
						
						//按下时触发的方法
						@Override
						public boolean onDown(MotionEvent e) {
							// Any touch closes the options menu.
							Utility2_1.hideHomeMenu(includeNewsViewMenu,false);
							return false;
						}
						
					}
			 );
		 gestureDetector.setOnDoubleTapListener(
				 new GestureDetector.OnDoubleTapListener(){
					@Override
					public boolean onDoubleTap(MotionEvent e) {		
						// 是否显示
						layoutToolBar.setVisibility((layoutToolBar.getVisibility()==View.VISIBLE) ? View.GONE : View.VISIBLE);
						txNewsTitle.setVisibility((txNewsTitle.getVisibility()==View.VISIBLE) ? View.GONE : View.VISIBLE);
						return false;
					}
	
					@Override
					public boolean onDoubleTapEvent(MotionEvent e) {
						return false;
					}
	
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						return false;
					}
								 
				 }			 
		 );		
	}
	private void resetParams(String newId,String uniqueId){
		//reset new vars,cause news paging
		mNewsId = newId;
		uniqueName = uniqueId;
		// The request URL is the content URL resource followed by the news id, changeParam and the
		// sort id joined without separators.
		curNewsUrl = getString(R.string.getNewsContentUrl) + newId + changeParam + newsSortId;
	}
	private void initParams(Intent paramIntent){
		Intent intent = paramIntent;
		absCahePath = intent.getStringExtra("localNewsPath");
		newsSortId = intent.getStringExtra("newsSortId");
		mNewsId = intent.getStringExtra("newsId");
        mLastNewsId = mNewsId;
		changeParam = intent.getStringExtra("changeParam");
		if(intent.hasExtra("rollNewsIndex")){
			rollNewsIndex = intent.getIntExtra("rollNewsIndex", -1);
		}
		uniqueName = intent.getStringExtra("newsUniqueName");
		// The URL is built the same way as in resetParams.
		curNewsUrl = getString(R.string.getNewsContentUrl) + mNewsId + changeParam + newsSortId;
		ExpressLog.out(TAG,"initParams_curNewsUrl:"+curNewsUrl+"  uniqueName:"+uniqueName);
		mNewsTitle = intent.getStringExtra("extraName");
		// A missing or empty title falls back to the app name.
		if (mNewsTitle == null || "".equals(mNewsTitle)) {
			mNewsTitle = getString(R.string.app_name);
		}
		this.txNewsTitle.setText(mNewsTitle);	
	}
	/**
	 * Picks the cheapest source for the current article: rendered HTML cache, then local XML, then
	 * the network. Returns true only when a network request was made, which loadNextNews uses to
	 * set the data bit.
	 */
	private boolean getNewsContent(){
		boolean needNetWork = false;
		if (absCahePath != null) {
			// push news
			absCahePicPath = absCahePath + File.separator + getString(R.string.picPushPath);
			String cacheFile = CacheManager.isAbsFileExist(this, absCahePath, MD5.hexdigest(uniqueName));
			ExpressLog.out(TAG,"getNewsContent_absCahePath:"+absCahePath+"  cacheFile:"+cacheFile);
			// No rendered HTML yet: try the raw XML, and fetch from the network if that is missing
			// too.
			if (cacheFile == null) {
				String xmlPath = CacheManager.isAbsFileExist(this, absCahePath , uniqueName );
				if(xmlPath == null){			
					getFromNet();
					needNetWork = true;
				}else{
					// Local content is posted to the main looper after a short delay instead of
					// being loaded right away.
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							getFromLocalXml2(absCahePath, uniqueName);					
						}
					}, LOCAL_DATA_DELAY_TIME);
					getCommentNum();	//check comment num
					// The template render will fire onNewPicture, which reveals the page.
					isImgOnNet = true;
				}
			} else {
				// The rendered HTML is only trusted if the database has a row for this article;
				// otherwise it is rebuilt from the XML so the row gets saved again.
				if (checkArticleInDB()) {
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							mWebView.loadUrl("file://" + cacheFile);							
						}
					}, LOCAL_DATA_DELAY_TIME);
					Log.d(TAG, "load data from local,and remove loading IMG!!!");
					imgLoadBackground.setVisibility(View.GONE);
					getCommentNum();
				} else {	
					String xmlPath = CacheManager.isAbsFileExist(this, absCahePath , uniqueName);
					if(xmlPath == null){
						getFromNet();
						needNetWork = true;
					}else{
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								getFromLocalXml2(absCahePath, uniqueName);						
							}
						}, LOCAL_DATA_DELAY_TIME);
						getCommentNum();
						isImgOnNet = true;
					}								
				}
			}
		} else if (absCahePath == null) {
			// Main System News
			absCahePath = CacheManager.getFileDir(this, getString(R.string.CachePathFile));
			absCahePicPath = CacheManager.getFileDir(this,getString(R.string.CachePathFilePics));
			
			String cacheFile = CacheManager.isAbsFileExist(this, absCahePath, MD5.hexdigest(uniqueName));
			if(cacheFile == null){
				getFromNet();
				needNetWork = true;
			}else{
				if(checkArticleInDB()){
					// Here local content is loaded at once, without the delay used above.
					mWebView.loadUrl("file://"+cacheFile);
					getCommentNum();	
				}else{					
					String xmlPath = CacheManager.isAbsFileExist(this, absCahePath , uniqueName);
					if(xmlPath == null){
						getFromNet();
						needNetWork = true;
					}else{
						getFromLocalXml2(absCahePath,uniqueName);
						getCommentNum();
						isImgOnNet = true;
					}
				}
			}
		}
		return needNetWork;

	}
	
	private void getFromNet(){
		// Type 1 and operation 10 are what onDataReady matches to route the reply to
		// dealNewsContent.
		BaseEntity.EntityParams params = new BaseEntity.EntityParams();
		params.url = curNewsUrl;
		params.type = 1;
		params.index = "-1";
		params.optType = 10;
		params.cachePath = absCahePath;
		params.cacheBasePath = absCahePath;
		
		// Same cache name that getNewsContent looks for, so the next visit finds this article
		// locally.
		params.cacheFileName = MD5.hexdigest(uniqueName);
		if(ConnectionUtil.isConnected(getApplicationContext())){
			Utility2_1.getNetData(NewViewActivity.this, params, true);
		}else{
			//network is not available,just put page state to "PAGESTATE_DATE_OVER"
			addPageStateAndCheck(PAGESTATE_DATE_OVER);
			// Only when the failed article is the one shown before the swipe does the placeholder
			// image come back, since there is nothing else to show.
			if(mNewsId != null && mNewsId.equals(mLastNewsId)){
				//if last news and back to the origin, show imgloading
				imgLoadBackground.setVisibility(View.VISIBLE);
			}
			// Points the params back at the previous article, so a failed swipe leaves the user on
			// the article that was already showing.
			resetParams(mLastNewsId,newsSortId + "_" + mLastNewsId + ".xml");			
			
			Toast.makeText(this, getString(R.string.networkNotAvailable), Toast.LENGTH_SHORT).show();						
		}
	}
	private boolean checkArticleInDB() {
		NewsDbAdapter dba = new NewsDbAdapter(this);
		
		// Any row returned for this sort id and news id counts as present.
		NewsArticle article = dba.getNextDispNews(newsSortId, mNewsId);
		if (article != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Parses the XML at path/uniqueId, fills the HTML template, saves the result under the MD5 of
	 * uniqueId in absCahePath and loads it with path as the base URL. Nothing is shown if the
	 * template is missing. Only a missing file is caught; the stream is closed in finally either
	 * way.
	 */
	private void getFromLocalXml2(String path, String uniqueId) {
		ExpressLog.out(TAG,"getFromLocalXml2_uniqueId:"+uniqueId);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(path + File.separator + uniqueId));
			NewsParse newParse = new NewsParse(fis);
			NewsArticle article = newParse.getNewsContent();
			article.setNewsUrl(curNewsUrl);
			// Template
			mTemplate = TempManager.getManager().getTemplate(this, "template.htm");
			if (mTemplate != null) {
				setCommNum(article.getPlNum());
				// replace information
				mTemplate = replaceTemplate(mTemplate, article);
				// save news content,MD5 convert to 32 characters
				String fileMd5Str = MD5.hexdigest(uniqueId);
				CacheManager.saveByAbsPathToCache(this, (absCahePath + File.separator + uniqueId),
						absCahePath, fileMd5Str, mTemplate.getBytes(),uniqueId,2);
				mWebView.loadDataWithBaseURL(path, mTemplate,"text/html", "UTF-8", null);
				imgLoadBackground.setVisibility(View.GONE);
				// Saving the row makes checkArticleInDB true on the next visit, so the rendered
				// HTML will be used directly.
				saveNewsToDb(article);
			}
			// The filled template is cleared once loaded.
			mTemplate = null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Shows the count last stored in the database right away, then asks the server for a fresh one
	 * (operation 11), which dealNewsComment applies later.
	 */
	private void getCommentNum() {
		try {
			// use the last result, then update 
			NewsDbAdapter dba = new NewsDbAdapter(this);
			dba.open();
			int pls = dba.getCommentNum(mNewsId);
			ExpressLog.out(TAG,"getCommentNum_mNewsId:"+mNewsId+"  commNum:"+pls);
			dba.close();
			setCommNum(pls);
			
			// get new comment number from server 
			String newsurl = getString(R.string.getNewsCountUrl) + mNewsId;
			Utility2_1.getUrgentNetData(this, newsurl, 1, "-1",11);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initWebView() {
		mWebView = (WebView) this.findViewById(R.id.newsWebView);
		mWebView.setBackgroundColor(0xffffffff);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView.getSettings().setSupportZoom(false);
		// JavaScript is needed for scrollToTop, the font class calls and the SohuNews bridge.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.clearFocus();
		mWebView.clearView();
		// cache mode
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setOnTouchListener(new View.OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
                    // All touches on the page go to the gesture detector for swipe, double tap and
                    // menu closing.
                    return gestureDetector.onTouchEvent(event);  
            }  
        });
		setWebViewEvent();
	}

	private void scrollToTop() {
		mWebView.loadUrl("javascript:window.scrollTo(0,0)");
	}
	/*
	 * Initializes font sets
	 */
	private void initFontIndex(){
		// A stored index outside 0..fontSize.length - 1 falls back to 1.
		int index = PersonalPreference.getInstance(this).getNewsFontIndex();
		if(index <= fontSize.length-1 && index >= 0){
			fontIndex = index;
		}else{
			fontIndex = 1;
		}
		
		// Hides the control that would step past the end: the zoom-in control decreases the index
		// and the zoom-out control increases it.
		if(fontIndex == 0){
			menu_fontZoomIn.setVisibility(View.GONE);
		}else if(fontIndex == fontSize.length-1){
			menu_fontZoomOut.setVisibility(View.GONE);
		}
	}
	private void initFontSize(){
		try{
			// Calls a function the page template is expected to define; the exception is caught so
			// a failure does not end onCreate.
			mWebView.loadUrl("javascript:setFontSizeClass('" + fontSize[fontIndex] + "')");
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setWebViewEvent() {
		// JavaScript in the page calls SohuNews.zoomImage(url, title); the work is posted to
		// mHandler because bridge calls do not arrive on the UI thread.
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void zoomImage(final String url, final String title) {
				ExpressLog.out(TAG,"addJavascriptInterface_url:"+url+"  title:"+title);
				mHandler.post(new Runnable() {
					public void run() {
						doZoomImage(url,title);
					}
				});
			}
		}, "SohuNews");

		mWebView.setPictureListener(new WebView.PictureListener() {
			public void onNewPicture(WebView view, Picture picture) {
				String url = view.getUrl();
				ExpressLog.out(TAG,"********onNewPicture**********:"+url+"  isImgOnNet:"+isImgOnNet);
				// First picture of a fresh render: marks the data as done and calls
				// resetShowWebView directly, even if the animation bit is not yet set.
				if (isImgOnNet) {
					addPageStateAndCheck(PAGESTATE_DATE_OVER);
					
					ExpressLog.out(TAG,"********onNewPicture**********: disappear the view! before the picture is loaded");
					resetShowWebView();
					isImgOnNet = false;
				}else if(url != null && !"".equals(url)){
					int index = url.lastIndexOf("/");
					if(index != -1){
						// drop the other imgloading event, only compate the last imgloading event current request.
						ExpressLog.log_d("test",MD5.hexdigest(compUniqueName(newsSortId, mLastNewsId))+"    "+url.substring(index+1));
					}
					// Pictures from a page whose file name matches the hashed name of the previous
					// article are ignored, so a redraw of the old page cannot mark the new article
					// as loaded.
					if(index != -1 && !url.substring(index+1).equals(MD5.hexdigest(compUniqueName(newsSortId, mLastNewsId)))){
						addPageStateAndCheck(PAGESTATE_DATE_OVER);
					}
					
				}
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				mProgress = newProgress;
				super.onProgressChanged(view, newProgress);
				ExpressLog.out(TAG,"newProgress:"+newProgress);
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				ExpressLog.out(TAG,"**onPageStarted**:"+url);
				super.onPageStarted(view, url, favicon);
				isPageStart = true;

				mProgress = 0;
				// Each new page starts at the top with the current font class applied.
				scrollToTop();	
				initFontSize();
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				ExpressLog.out(TAG,"**onPageFinished**:"+url);
				// Copies the images this page loaded into the local picture folder before the data
				// bit is set.
				replaceImageUrl();
				ExpressLog.out(TAG,"**onPageFinished_loadingOk**:"+loadingOk);
				if(loadingOk){
					addPageStateAndCheck(PAGESTATE_DATE_OVER);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				ExpressLog.out(TAG,"**shouldOverrideUrlLoading_url**:"+url);
				boolean b = false;
				if (url != null && !"".equals(url)) {
					// Plain http links open in SohuWebView and the WebView does not follow them;
					// every other scheme is left to the WebView.
					if (url.startsWith("http://")) {
						b = true;
						Intent localIntent = new Intent(NewViewActivity.this, SohuWebView.class);
                        localIntent.putExtra("rurl", url);
                        startActivity(localIntent);
					}
				}
				return b;
			}
			
			@Override	      
	        public void onLoadResource(WebView view, String url) {	
				ExpressLog.out(TAG,"**onLoadResource_url**:"+url);
				//get img urls from webview to save img int local
			   if(url.startsWith("http://") && (url.endsWith(".jpg")|| url.endsWith(".gif")|| url.endsWith(".png") ||url.endsWith(".jpeg")||url.endsWith(".bmp"))){
				   imgUrlList.add(url);
			   }		           		
		   }
		});
	}
	
	/**
	 * For each collected image found in the WebView cache, saves the stream under the MD5 of its
	 * URL in the picture folder and rewrites src="url" to the local file path in the cached HTML
	 * for this article. The rewritten HTML is written back once after the loop; the list is
	 * cleared even when nothing is copied.
	 */
	private void replaceImageUrl(){
		int size = imgUrlList.size();
		ExpressLog.out(TAG,"replaceImageUrl_start_size:"+size);
		if(size > 0){
			String imgPath =  absCahePicPath;
			String cachePath = absCahePath;
			byte[] content = null;
			// Null when no rendered HTML exists for this article; images are still saved but no
			// HTML is rewritten.
			content = CacheManager.getByAbsolutePath(this, MD5.hexdigest(uniqueName), cachePath);
			for(int i = 0;i < size; i++){
				android.webkit.CacheManager.CacheResult result = null;
				String url = imgUrlList.get(i);
				result = android.webkit.CacheManager.getCacheFile(url, null);
				ExpressLog.out(TAG,"replaceImageUrl_result:"+(result==null)+"  url:"+url);
				if(result!=null){
					try {
						CacheManager.saveStreamByAbsPathToCache(this, url, imgPath, MD5.hexdigest(url), result.getInputStream(),uniqueName,3);
						if(content != null){
							String filePath = CacheManager.isAbsFileExist(this, imgPath, MD5.hexdigest(url));
							if(filePath != null){
								// Every src attribute that starts with this URL is replaced, since
								// String.replace changes all matches.
								content = new String(content).replace("src=\""+url,"src=\""+filePath).getBytes();
								ExpressLog.out(TAG,"replaceImageUrl_filePath:"+filePath);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if(content != null){
				CacheManager.saveByAbsolutePath(this, cachePath, MD5.hexdigest(uniqueName),content);
			}
			content = null;
		}
		imgUrlList.clear();
	}

	public void doZoomImage(String imgUrl,String title) {
		// Opening the image viewer is only allowed when no load or fade-out is in progress.
		if(pagingState == PAGESTATE_CAN_PAGING){
			Log.d("NewViewActivity", "DOZOOM:isCanPaging:"+pagingState);
			ExpressLog.out(TAG,"zoomImage_imgUrl:"+imgUrl);
			ExpressLog.out(TAG,"!!!!!!!!!!!!new zoomImage!!!!!!!!!!!!!!!!!!!!");
			Intent intent = new Intent(this, NewsImgActivity.class);
			intent.putExtra("imgUrl", imgUrl);
			intent.putExtra("imgTitle", title);
			startActivityForResult(intent, 0);
		}else{
			Log.d("NewViewActivity", "DOZOOM:isCanPaging:"+pagingState+" can't ZoomImage");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever the result, returning from the image viewer reopens paging.
		pagingState = PAGESTATE_CAN_PAGING;
		Log.e("NewViewActivity", "RESULT:isCanPaging:"+pagingState);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onProgress(BaseEntity entity) {

	}

	public void onDataReady(BaseEntity entity) {
		try {
			// Only entity type 1 is handled; any exception during handling is passed to
			// onDataError and the placeholder image stays as it is.
			if (entity.getEntityType() == 1) {
				switch (entity.getEntityOperationType()) {
					case 10:{
						dealNewsContent(entity);
						// These flags let the back key report the article, let the next picture
						// reveal the page, and let onPageFinished set the data bit.
						isReadNewsOk = true;
						isImgOnNet = true;
						loadingOk = true;
					}break;
					case 11:{
						dealNewsComment(entity);
					}break;
				}
			} else {
	
			}
		} catch (Exception e) {
			e.printStackTrace();
			onDataError(entity);
			return;
		}
		imgLoadBackground.setVisibility(View.GONE);
	}
	private void beginPageState(){
		// Shows the loading layout and clears every bit, blocking swipes and image zoom until both
		// bits are set again.
		mLayoutLoading.setVisibility(View.VISIBLE);
		pagingState = PAGESTATE_BEGIN;
		ExpressLog.out(TAG,"********resetShowWebView*******BeginState");
	}
	private void addPageStateAndCheck(int addState){
		pagingState = pagingState|addState;
		ExpressLog.out(TAG,"********resetShowWebView*******+pageState"+addState+"***pagingState:"+pagingState);
		// Fires only on the exact value 3, so a state of -1 or 4 and above never triggers a second
		// reveal.
		if(pagingState == PAGESTATE_SETP1_OK){
			resetShowWebView();
		}
	}
	private void resetShowWebView() {
		// Does nothing if the loading layout is already hidden, so repeated calls are harmless.
		if (mLayoutLoading.getVisibility() == View.VISIBLE) {			
			Animation an = AnimationUtils.loadAnimation(this, R.anim.img_disappear);
			an.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					pagingState = PAGESTATE_SETP2_OK;
									
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				@Override
				public void onAnimationEnd(Animation animation) {

					pagingState = PAGESTATE_CAN_PAGING;
				}
			});
			mLayoutLoading.startAnimation(an);
			ExpressLog.out(TAG,"********resetShowWebView********* reset !!!*"+PAGESTATE_CAN_PAGING);
			// The layout is hidden right after the fade-out starts; the listener still moves the
			// state to 4 and then to -1.
			mLayoutLoading.setVisibility(View.GONE);
		}
	}

	private void dealNewsContent(BaseEntity entity) {
		long startTime = System.currentTimeMillis();
		// Renders a network reply and saves it under the cache path and file name set in
		// getFromNet, so later visits load it from cache.
		NewsParse newParse = new NewsParse(entity.getObject());
		NewsArticle article = newParse.getNewsContent();
		article.setNewsUrl(entity.getBaseUrl());
		// Template
		mTemplate = TempManager.getManager().getTemplate(this, "template.htm");
		if (mTemplate != null) {
			setCommNum(article.getPlNum());
			// replace message
			mTemplate = replaceTemplate(mTemplate, article);
			// save news content
			String cachePath = entity.getCachePath();
			CacheManager.saveByAbsPathToCache(this, entity.getBaseUrl(), cachePath, 
					entity.getCacheFileName(), mTemplate.getBytes(),uniqueName,2);
			ExpressLog.out(TAG,"dealNewsContent_cachePath:"+cachePath+"  CacheFileName:"+entity.getCacheFileName());
			mWebView.loadDataWithBaseURL(entity.getCacheBasePath(), mTemplate,"text/html", "UTF-8", null);
			saveNewsToDb(article);
		}
		long endTime = System.currentTimeMillis();
		// Elapsed time is logged in whole seconds; 1500 ms shows as 1.
		ExpressLog.out(TAG,"******dealNewsContent_time******:"+((endTime-startTime)/1000)+"s");
		mTemplate = null;
	}

	private void saveNewsToDb(NewsArticle article){
		NewsDbAdapter dba = new NewsDbAdapter(this);
		dba.open();
		
		// A null sort id is stored as an empty string, and the article is marked as read.
		article.setNewsSortId(newsSortId==null?"":newsSortId);
		article.setIsRead(1);
		dba.insertOrUpdateNews(article);
		dba.insertReadNews(article);
		dba.close();
		Log.d("db", "save article");
	}

	private void dealNewsComment(BaseEntity entity) {
		Uri uri = Uri.parse(entity.getBaseUrl());
		// The reply is matched to an article by the newsId query parameter of the request URL.
		String nid = uri.getQueryParameter("newsId");
		NewsParse newParse = new NewsParse(entity.getObject());
		NewsArticle article = newParse.getNewsComment();
		String ids = getString(R.string.getNewsContentUrl) + nid + changeParam + newsSortId;
		article.setNewsUrl(ids);
		
		// The visible count only changes if the reply is for the article still on screen; the user
		// may have swiped away meanwhile.
		if (mNewsId != null && mNewsId.equals(nid)) {
			setCommNum(article.getPlNum());
		}
		
		NewsDbAdapter dba = new NewsDbAdapter(this);
		dba.open();
		// The database row is updated for whichever article the reply belongs to.
		dba.updateAriticle(article);
		dba.close();
	}
	
	private void setCommNum(int num) {
		if (num > 0) {
			// Counts above MAX_COMMENT are capped, so 12000 shows as "9999"; zero or a negative
			// count hides the label.
			txtCommentNum.setText((num > MAX_COMMENT) ? String.valueOf(MAX_COMMENT)
					: String.valueOf(num));
			txtCommentNum.setVisibility(View.VISIBLE);
		} else {
			txtCommentNum.setVisibility(View.GONE);
		}
	}

	private String replaceTemplate(String mTemplate, NewsArticle article) {
		long startTime = System.currentTimeMillis();
		// The current font class is baked into the rendered HTML, and every occurrence of each
		// placeholder is replaced.
		mTemplate = mTemplate.replace("{{globalFontClass}}", fontSize[fontIndex])
		.replace("{{template_title}}", article.getTitle())
		.replace("{{template_time}}", article.getTime())
		.replace("{{template_from}}", article.getFrom())
		.replace("{{template_content}}", article.getContent());
		long endTime = System.currentTimeMillis();
		ExpressLog.out(TAG,"Replace time:"+(endTime-startTime));
		return mTemplate;
	}

	public void onDataError(BaseEntity entity) {
		// Lets the next onPageFinished set the data bit again after a failed swipe.
		loadingOk = true;
		if (entity.getEntityType() == 1) {
			switch (entity.getEntityOperationType()) {
				case 10: {
					addPageStateAndCheck(PAGESTATE_DATE_OVER);
					// If the failed article is the one being returned to, the placeholder is shown
					// with a retry message; otherwise the params are moved back to the previous
					// article.
					if(mNewsId != null && mNewsId.equals(mLastNewsId)){
						imgLoadBackground.setVisibility(View.VISIBLE);
						Toast.makeText(this,getString(R.string.getArticleFaiedRet) , Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(this,getString(R.string.getArticleFaied) , Toast.LENGTH_LONG).show();
						resetParams(mLastNewsId,newsSortId + "_" + mLastNewsId + ".xml");
						// network failure,should not take effect news paging.
					}
				}
					break;

				default:
					break;
			}
		}
		ExpressLog.error(TAG,"onDataError:"+entity.getBaseUrl()+"  entity.getObject():"+entity.getObject());
		// Runs for every error, so the loading layout is hidden even for other operation types.
		resetShowWebView();
	}
	
	private void viewComments() {
		try {
			Intent i = new Intent(this, CommentActivity.class);		
			i.putExtra("newsId", mNewsId);
			ExpressLog.out(TAG,"onClick(View view)_newsId:"+mNewsId);
			startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void shareFriend() {
		ExpressLog.out(TAG,"mWebView.getTitle():"+mWebView.getTitle()+"  mNewsId:"+mNewsId);
		// 获取新闻分享信息
		NewsDbAdapter dba = new NewsDbAdapter(NewViewActivity.this);
		dba.open();
		// Without stored share info the share list opens with null content.
		String shareInfo = dba.getNewsShareInfo2(mNewsId);
		dba.close();
		if(shareInfo != null){
			new ShareList(NewViewActivity.this, shareInfo).show();
		}else{
			// 使用虚拟内容分享
			new ShareList(NewViewActivity.this, null).show();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txtComment: {
					// While the options menu is open, comment and share taps are ignored and
					// return before the menu is hidden.
					if(includeNewsViewMenu.getVisibility()!=View.VISIBLE){
						viewComments();
					}else{
						return;
					}
				}
				break;
			case R.id.btnComment: {
					if(includeNewsViewMenu.getVisibility()!=View.VISIBLE){
						viewComments();
					}else{
						return;
					}
			}
			break;
			case R.id.btnShare: {
					if(includeNewsViewMenu.getVisibility()!=View.VISIBLE){
						shareFriend();
					}else{
						return;
					}
			}
			break;
			case R.id.txtShare: {
					if(includeNewsViewMenu.getVisibility()!=View.VISIBLE){
						shareFriend();
					}else{
						return;
					}
			}
			break;
			
			case R.id.menu_fontZoomOut:{
				// Steps the index up by one, e.g. from 1 to 2, which is the last index, so this
				// control is then hidden; the new index is saved as a preference.
				if (fontIndex < fontSize.length - 1) {
					mWebView.loadUrl("javascript:setFontSizeClass('" + fontSize[++fontIndex] + "')");
					if(fontIndex == fontSize.length-1){
						menu_fontZoomOut.setVisibility(View.GONE);
					}else if(fontIndex > 0){
						menu_fontZoomIn.setVisibility(View.VISIBLE);
					}
					ExpressLog.out(TAG,"fontSize[++fontIndex]:"+fontSize[fontIndex]);
					PersonalPreference.getInstance(this).setNewsFontIndex(fontIndex);
				}
	
			}break;
			case R.id.menu_fontZoomIn:{
				// Mirror of the case above: steps the index down and hides this control at 0.
				if (fontIndex > 0) {
					mWebView.loadUrl("javascript:setFontSizeClass('" + fontSize[--fontIndex] + "')");
					if(fontIndex == 0){
						menu_fontZoomIn.setVisibility(View.GONE);
					}else if(fontIndex <= fontSize.length-1){
						menu_fontZoomOut.setVisibility(View.VISIBLE);
					}
					ExpressLog.out(TAG,"fontSize[--fontIndex]:"+fontSize[fontIndex]);
					PersonalPreference.getInstance(this).setNewsFontIndex(fontIndex);
				}			
			}break;
			
		}
		// Any click that reaches here closes the options menu.
		Utility2_1.hideHomeMenu(includeNewsViewMenu, false);
		ExpressLog.out(TAG,"fontIndex:"+fontIndex);
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press closes an open menu and is consumed; otherwise the activity
			// closes through the default handling below.
			if(!Utility2_1.hideHomeMenu(includeNewsViewMenu,false)){
				if(isReadNewsOk){
					setResult(RESULT_OK,new Intent().putExtra("rollNewsIndex", rollNewsIndex));
				}else{
					// Without a finished network load, the pending request for this article is
					// cancelled before leaving.
					NetConnection.getInstance().cancelCurTask(curNewsUrl);
				}
			}else{
				return true;
			}
		}else if(keyCode == KeyEvent.KEYCODE_MENU){
			if(isPageStart){				
				// When hideHomeMenu reports true, the key is consumed.
				if(Utility2_1.hideHomeMenu(includeNewsViewMenu,true)){
					return true;
				}
			}
		}
		ExpressLog.out(TAG,"!!!!!!!!!onActivityResult_isReadNewsOk:"+isReadNewsOk);
		return super.onKeyDown(keyCode, event);
	}
	

	private void initMenuEvent(){
		includeNewsViewMenu = (LinearLayout) findViewById(R.id.includeNewsViewMenu);
	
		menu_fontZoomOut = (LinearLayout) findViewById(R.id.menu_fontZoomOut);
		menu_fontZoomIn = (LinearLayout) findViewById(R.id.menu_fontZoomIn);
	
		menu_fontZoomOut.setOnClickListener(this);
		menu_fontZoomIn.setOnClickListener(this);
	}

	private void setMenuEnabled(int id, boolean b){
		switch(id){
		default:
		}
	}

	
	/**
	 * type 滑动方向 0：LEFT 1：RIGHT
	 */
	private void onFlingAnimation(int type) {
		Animation an = null;
		switch (type) {
		case LEFT:
			an = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
			break;
		case RIGHT:
			an = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
			break;
		}
		an.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				addPageStateAndCheck(PAGESTATE_ANIMATION_OVER);
			}
		});
		mLayoutLoading.startAnimation(an);
	}
	
	/** 读取上一篇或是下一篇新闻 **/
	private void loadNextNews(String sortId, String newsId, int type) {
		NewsDbAdapter dba = new NewsDbAdapter(this);
		dba.open();
		ExpressLog.log_d("NewViewActivity", "BEGIN:article is newsId:"+mNewsId+"sortID"+sortId);
		NewsArticle article = dba.getNextDispNews(sortId, newsId);
		dba.close();
		
		ExpressLog.out(TAG,"loadNextNews_article==null:"+(article==null));
		if (article != null)
		{
			Log.d("NewViewActivity", "END:article, newsId:"+mNewsId+"pre:"+article.getPreId()+"next:"+article.getNextId());
			String nid = null;
			String key = null;
			if(type==0){
				nid = article.getNextId();
				key = getString(R.string.alreadyLastNews);
			}else if(RIGHT==type){
				nid = article.getPreId();
				key = getString(R.string.alreadyFirstNews);
			}
			ExpressLog.out(TAG,"loadNextNews_newsId:"+newsId+"  newNewsId:"+nid);
			if (nid == null || "".equals(nid)) {
				Toast.makeText(NewViewActivity.this, key, Toast.LENGTH_SHORT).show();
			} else {
				loadingOk = false;
				// The current id is kept so a failed load can return to it.
				mLastNewsId = newsId;
				resetParams(nid,compUniqueName(sortId,nid));
				beginPageState();
				
				boolean needNetWork = getNewsContent();
				onFlingAnimation(type);
				// A network fetch only starts the request here, so the data bit is set at once and
				// the animation alone gates the fade-out; onDataReady and onNewPicture show the
				// article when it arrives.
				if(needNetWork){
					addPageStateAndCheck(PAGESTATE_DATE_OVER);
				}
			}
		}
		else
		{
			Log.e("NewViewActivity", "article is null");
			Toast.makeText(this,getString(R.string.getArticleFaied) , Toast.LENGTH_SHORT).show();
		}
		
		
	}
	/**
	 * Local XML file name for an article, e.g. sort "7" and id "42" give "7_42.xml"; getFromNet
	 * and onDataError build the same form.
	 */
	private String compUniqueName(String newsSortId,String nid){
		return newsSortId + "_" + nid + ".xml";
	}
	
}
