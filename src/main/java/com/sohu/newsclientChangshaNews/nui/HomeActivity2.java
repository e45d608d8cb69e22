/*
 * Runs the home screen: a ViewSwitcher of cover pages, each painted from one HomeBgInfo entry,
 * next to a ListView of the user's subscriptions, with a row of dot indicators and a button menu.
 * onCreate fills both from local storage first (the cached background XML and the database), then
 * asks Utility2_1 for fresh data with this activity as listener. Replies arrive in onDataReady or
 * onDataError, which rewrite the cache, replace listHomeBgInfo and the adapter list, and request
 * any missing cover images or icons. Flings move mIndex around the cover list with wrap-around,
 * and a single tap opens the paper for the cover on screen. The news service is started once per
 * creation, on the first background reply or error, guarded by isOnCreate.
 */
package com.sohu.newsclientChangshaNews.nui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.sohu.newsclientChangshaNews.NewsActivity;
import com.sohu.newsclientChangshaNews.NewsService;
import com.sohu.newsclientChangshaNews.R;
import com.sohu.newsclientChangshaNews.comm.CacheManager;
import com.sohu.newsclientChangshaNews.comm.Constants2_1;
import com.sohu.newsclientChangshaNews.comm.ExpressLog;
import com.sohu.newsclientChangshaNews.comm.MD5;
import com.sohu.newsclientChangshaNews.comm.NewsApp;
import com.sohu.newsclientChangshaNews.comm.PaperArrivedReceiver;
import com.sohu.newsclientChangshaNews.comm.SharedPrefs;
import com.sohu.newsclientChangshaNews.comm.Utility2_1;
import com.sohu.newsclientChangshaNews.inter.ITableObserver;
import com.sohu.newsclientChangshaNews.net.BaseEntity;
import com.sohu.newsclientChangshaNews.net.IEventListener;
import com.sohu.newsclientChangshaNews.net.NetConnection;
import com.sohu.newsclientChangshaNews.news.RssNewsActivity;
import com.sohu.newsclientChangshaNews.util.ConnectionUtil;
import com.sohu.newsclientChangshaNews.util.CountManager;
import com.sohu.newsclientChangshaNews.util.LogManager;
import com.sohu.newsclientChangshaNews.util.NewsDbAdapter;
import com.sohu.newsclientChangshaNews.util.PersonalPreference;
import com.sohu.newsclientChangshaNews.util.UpdateManager;
import com.sohu.newsclientChangshaNews.util.Utility;
import com.sohu.newsclientChangshaNews.weibo.ShareList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class HomeActivity2 extends Activity implements GestureDetector.OnGestureListener, ViewSwitcher.ViewFactory, View.OnTouchListener ,IEventListener ,ITableObserver,View.OnClickListener
{
    static final String TAG = "HomeActivity2";

	protected static final int MENU_PAPER_MANAGER = 1;
	protected static final int MENU_SETTING = 2;
	protected static final int MENU_GUIDE = 3;
	protected static final int MENU_SUBSCRIBE = 4;
	protected static final int MENU_SHARE = 5;
	protected static final int MENU_UPDATE = 6;
	protected static final int MENU_CLEAR = 7;
	protected static final int MENU_MESSAGE = 8;
	protected static final int MENU_ABOUT = 9;
	protected static final int MENU_QUIT = 10;

	protected static final int SUBMENU_SHARE_SOHU_MBLOG = 21;		//分享到搜狐微博
	protected static final int SUBMENU_SHARE_FRIENDS = 22;		    //发送给朋友

	/**
	 * Name of the cached background XML file. onDataReady writes it under the CachePathXml
	 * directory, and getCacheBgInfo reads it back on the next start so covers show before the
	 * network answers.
	 */
	public static final String HOME_BG_INFO_XML = "homeBgInfo.xml";
   
    /**
     * Thresholds for onFling. A horizontal move of more than 5 px at an x velocity above 20 px/s
     * counts as a page swipe; both tests are strict, so a move of exactly 5 px does not switch.
     */
    private static final int FLING_MIN_DISTANCE = 5;
	private static final int FLING_MIN_VELOCITY = 20;
    
	private ListView listView = null;
	/**
	 * Adapter over the subscription rows. Its list is replaced whole by setList in refresh, the
	 * handler and parseMySubInfo, while onDataChange and refreshRssUpCount change the items it
	 * already holds. doExitAction sets it to null.
	 */
	private HomeListAdapter listAdpater = null;
    private ViewSwitcher viewSwitcher = null;
	private GestureDetector mDetector = null;
	private PaperArrivedReceiver mReceiver = null;

	/**
	 * subId of the extra last row built by addMoreItem; onItemClick opens AllSubscribeActivity for
	 * it instead of a paper.
	 */
	public static final String ID_ADD_MORE = "-1";			//添加更多
	/**
	 * Kept within 0..size-1 by the wrap-around in onFling; createDotsView marks this position as
	 * the selected dot.
	 */
	private int mIndex = 0;								//背景图片当前的位置

	private ArrayList<HomeBgInfo> listHomeBgInfo = new ArrayList<HomeBgInfo>();		//首页背景配置列表。
	LayoutInflater mInflater = null;
	
	//菜单层:设置控件及事件及数据
	private static final int REQUEST_CODE = 100;	//跳转到设置页面
	private LinearLayout layoutHomeMenu = null;		//菜单布局
	private LinearLayout menu_refresh = null;		//刷新
	private LinearLayout menu_share = null;			//应用分享
	private LinearLayout menu_setting = null;		//设置
	private LinearLayout menu_userGuide = null;		//使用向导
	private LinearLayout menu_checkUpdate = null;	//版本更新
	private LinearLayout menu_message = null;		//用户留言
	private LinearLayout menu_about = null;			//关于我们
	private LinearLayout menu_exit = null;			//退出应用

	private LinearLayout layoutSplit = null;
	private FrameLayout layoutHomeTitle = null;
	/**
	 * Row of dot indicators, rebuilt by createDotsView whenever mIndex or the cover list changes.
	 */
	private LinearLayout layoutNextDots = null;
	
	/**
	 * Shown while cover image downloads are pending; picCount decides when it is hidden again.
	 */
	private ProgressBar titleBarProgressBar = null;
	
	/**
	 * Static, so it outlives this instance. It is set in onCreate and used for usage logging in
	 * onClick and doExitAction.
	 */
	private static LogManager logManager;
	/**
	 * Swipe direction tracked by switcher: -1 for none yet, 1 after a move of more than 5 px to
	 * the right, 0 after one to the left.
	 */
	private int isMoving = -1;
	/**
	 * True between a move and the next down or up in onTouch; onSingleTapUp only logs it.
	 */
	private boolean isMoveNotTap = false;
	/**
	 * Set when the settings screen returns RESULT_OK.
	 */
	boolean needRefreshMySub = false;
	/**
	 * True from onCreate until the first background reply, success or error, starts the news
	 * service, so the service is started once per creation and not on later refreshes.
	 */
	boolean isOnCreate = false;
	
	/**
	 * Position of the last down event, written by onTouch and switcher.
	 */
	float xStart = 0,yStart = 0;
	/**
	 * Reused output array for getLocationInWindow: index 0 is the switcher's x and index 1 its y
	 * in window coordinates.
	 */
	int[] point = new int[2];
	/**
	 * True between onStop and the next onStart; onActivityResult skips its refresh while it is
	 * set.
	 */
	boolean isStopped = false;

	//本地默认订阅初始化完成后刷新订阅列表
	Handler handler = new Handler()
	{
		// Runs on the main thread after initSub's worker thread has parsed the bundled default
		// subscriptions, so the list can be reloaded from the database and handed to the adapter
		// there.
		public void handleMessage(Message msg)
		{
			NewsDbAdapter db = new NewsDbAdapter(HomeActivity2.this);
			db.open();
			ArrayList<MySubscribe> gridList = db.getMySubscribe();
			db.close();
			// Unlike getMySubscribe, no unread counts or icons are filled in here; only the
			// add-more row is appended.
			addMoreItem(gridList);
			// An empty list leaves whatever the adapter already shows in place.
			if(gridList.size() > 0){
				listAdpater.setList(gridList);
				listAdpater.notifyDataSetChanged();
			}
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView; the platform rejects window features requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.home3);
		
		// Needed before initComponents, because setFactory there calls makeView, which inflates
		// with mInflater.
		mInflater = LayoutInflater.from(this);
       
		// This activity is the gesture listener; events reach the detector from dispatchTouchEvent
		// and onTouch.
		mDetector =  new GestureDetector(this);
	
        //取消前次的下载任务。
        NetConnection.getInstance().cancelOldTask();
		NetConnection.getInstance().cancelCurTask();
		
        // Must run before setViewBgInfo and createDotsView below, which use the switcher and dot
        // row it looks up.
        initComponents();
        
        // Cached covers give an immediate display; the network reply later replaces this list.
        listHomeBgInfo = getCacheBgInfo();
        if(listHomeBgInfo.size() > 0)
        {
        	//显示默认的背景图片
        	setViewBgInfo(0, -1, listHomeBgInfo.get(0));
        	// Dots are drawn for the cached list with mIndex still 0, so the first dot is
        	// selected.
        	createDotsView(listHomeBgInfo);
        }
        
        // Set before the request goes out so the reply handler starts the news service.
        isOnCreate = true;
        
        // Replies come back to onDataReady or onDataError, since this activity is passed as the
        // listener.
        getNetBgInfo();
        
        // 监听收到刊报完成的消息
		mReceiver = new PaperArrivedReceiver(this);
		logManager = LogManager.getInstance(getApplicationContext());
		
		PersonalPreference.setClientOpenFlag(getBaseContext(), true);
		PersonalPreference.getInstance(getBaseContext()).setIsInitClient(false);
		
		//设置首页已经打开
		NewsApp.getInstance().setHomeIsOpened(true);
		
		// A missing connection only shows a notice; the network request above is still made.
		if (!ConnectionUtil.isConnected(this)) {
			Toast.makeText(this, getString(R.string.networkNotAvailable),
					Toast.LENGTH_LONG).show();
		}
		ExpressLog.out(TAG, "!!!!!!!!!!!!!!!HomeActivity2_onCreate!!!!!!!!!!!!!");
		getScreenPixs();
		CountManager.getInstance(this).startActiveCounter();
		// 首次启动显示帮助页面
		if (SharedPrefs.getFirstStart(this)) {
			SharedPrefs.setFirstStart(this, false);
			startActivity(new Intent(this, HelpActivity.class).putExtra(Constants2_1.HELP_ISFROMSTART, true));
		}
	}

	private void getScreenPixs() {
	}

	@Override
	protected void onRestart() 
	{
		super.onRestart();
		// onRestart runs after a stop and not after the first creation, so returning from other
		// screens reloads subscriptions and covers that may have changed.
		refresh();
		ExpressLog.out(TAG, "!!!!!!!!!!!!!!!HomeActivity2_onRestart!!!!!!!!!!!!!");
	}
    
    private void refresh() {
    	ExpressLog.out(TAG, "!!!!!!!!!!!!!!!HomeActivity2_refresh!!!!!!!!!!!!!");
		// When Utility2_1.isSdcardExist reports false, pending downloads are cancelled before new
		// requests are made.
		if (!Utility2_1.isSdcardExist(false, -1L)) {
			NetConnection.getInstance().cancelOldTask();
			NetConnection.getInstance().cancelCurTask();
		}
		
		// getMySubscribe appends the add-more row when enabled, so this list is non-empty in that
		// case even with no subscriptions.
		ArrayList<MySubscribe> gridList = getMySubscribe();
		if(gridList.size() > 0){
			listAdpater.setList(gridList);
			listAdpater.notifyDataSetChanged();
		}
		
		// Same request as in onCreate, but isOnCreate is false by now, so its reply does not start
		// the service again.
		getNetBgInfo();
		Utility2_1.syncLocalToServer(this,this);
	}

	@Override
    protected void onStart() 
    {
    	super.onStart();
    	
    	isStopped = false;
        
		// 监听收到刊报完成的消息
		IntentFilter filter = new IntentFilter();
		// Only this action is heard; the receiver was built in onCreate with this activity.
		filter.addAction("android.action.sohu.REC_NEW_PAPER");
		registerReceiver(mReceiver, filter);
		ExpressLog.out(TAG, "!!!!!!!!!!!!!!!HomeActivity2_onStart!!!!!!!!!!!!!");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// 启动APK更新检查
		if (Utility.checkVersion(this)) {
			// The download runs on a worker thread so the check in onResume does not block the
			// main thread.
			new Thread(new Runnable() {
				public void run() {
					UpdateManager.getInstance(HomeActivity2.this).startDownload(true, false);
				}
			}).start();
		}
		ExpressLog.out(TAG, "!!!!!!!!!!!!!!!HomeActivity2_onResume!!!!!!!!!!!!!");
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		ExpressLog.out(TAG, "!!!!!!!!!!!!!!!HomeActivity2_onPause!!!!!!!!!!!!!");
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();

		// 注销收到刊报的监听
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Read by onActivityResult to skip a refresh while the activity is stopped.
		isStopped = true;
		ExpressLog.out(TAG, "!!!!!!!!!!!!!!!HomeActivity2_onStop!!!!!!!!!!!!!");
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared connection object when the home screen is destroyed.
        NetConnection.getInstance().recycle();
        ExpressLog.out(TAG, "!!!!!!!!!!!!!!!HomeActivity2_onDestroy!!!!!!!!!!!!!");
    }

    private void startNewsService() {
		// Posted to the main thread's queue instead of run in place, so the service starts after
		// the current reply callback returns.
		new Handler().post(new Runnable() {
			public void run() {
				//启动刊报后台服务
				Intent i = new Intent(HomeActivity2.this, NewsService.class);
				// The "startup" type is the only extra sent to the service from this screen.
				i.putExtra("type", "startup");
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startService(i);
			}
		});
	}
    
    private void initComponents() 
    {	
    	// Menu views are looked up first; the list and switcher follow.
    	initMenuEvent();

    	listView = (ListView)findViewById(R.id.listSubList);

		LinearLayout moreLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.home_header, null);
		// The header takes ListView position 0, which is why onItemClick subtracts 1 to reach the
		// adapter's items.
		listView.addHeaderView(moreLayout);

    	layoutNextDots = (LinearLayout)findViewById(R.id.layoutNextBg);
    	layoutNextDots.setOnTouchListener(this);
    	
        // Initial rows come from the database, with unread counts, cached icons and the add-more
        // row filled in by getMySubscribe.
        listAdpater = new HomeListAdapter(this,getMySubscribe());
        listView.setAdapter(listAdpater);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ExpressLog.out(TAG, "HomeActivity2_onItemClick_position:" + position);
				try {
					// position counts the header, so ListView position 1 is adapter item 0; any
					// failure in this handler is caught and only logged.
					MySubscribe gridViewItem = (MySubscribe) listAdpater.getItem(position - 1);
					String subId = "";
					subId = gridViewItem.getSubId();
					// Sub type "2" opens the RSS reader and is checked before the add-more id, so
					// a row matching both opens RssNewsActivity.
					if("2".equals(gridViewItem.getSubType())){
						Intent intent = new Intent(HomeActivity2.this,RssNewsActivity.class);
						intent.putExtra("newsSortId", subId);
						intent.putExtra("extraName", gridViewItem.getPubName());
						startActivity(intent);
					}
					else if (ID_ADD_MORE.equals(subId)) {
						Intent intent = new Intent(HomeActivity2.this,AllSubscribeActivity.class);
						// Request code 105 is matched in onActivityResult, which refreshes the
						// list when this screen returns OK.
						startActivityForResult(intent, 105);
					} else {
						// Every other row goes through the push prompt check before its paper is
						// opened.
						openPushDialog(gridViewItem);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
        // List, switcher, split bar, title and dot row all share onTouch, which closes the menu on
        // any touch.
        listView.setOnTouchListener(this);

        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcherHome); 
        viewSwitcher.setFactory(this); 
        viewSwitcher.setOnTouchListener(this);
        viewSwitcher.setLongClickable(true);
        
        // Set the in-animation of the view switcher
        Animation rInAnim = AnimationUtils.loadAnimation(this, R.anim.img_appear);  
        viewSwitcher.setInAnimation(rInAnim);  

        // Set the out-animation of the view switcher
        Animation rOutAnim = AnimationUtils.loadAnimation(this, R.anim.img_disappear);
        viewSwitcher.setOutAnimation(rOutAnim);
        
        // The position is not final until layout, so dispatchTouchEvent and onTouch read it again
        // on every event.
        viewSwitcher.getLocationInWindow(point);
        
		layoutSplit = (LinearLayout)findViewById(R.id.layoutSplit);
		layoutHomeTitle = (FrameLayout)findViewById(R.id.layoutHomeTitle);
		
		layoutSplit.setOnTouchListener(this);
		layoutHomeTitle.setOnTouchListener(this);

		titleBarProgressBar = (ProgressBar)findViewById(R.id.titleBarProgressBar);
	}
    
    private void initMenuEvent()
    {
    	layoutHomeMenu = (LinearLayout)findViewById(R.id.includeHomeMenu);
    	menu_refresh = (LinearLayout)findViewById(R.id.menu_refresh);
    	menu_share = (LinearLayout)findViewById(R.id.menu_shareFriend);
    	menu_setting = (LinearLayout)findViewById(R.id.menu_setting);
    	menu_userGuide = (LinearLayout)findViewById(R.id.menu_userGuide);
    	menu_checkUpdate = (LinearLayout)findViewById(R.id.menu_checkUpdate);
    	menu_message = (LinearLayout)findViewById(R.id.menu_message);
    	menu_about = (LinearLayout)findViewById(R.id.menu_about);
    	menu_exit = (LinearLayout)findViewById(R.id.menu_exit);
    	
    	// All eight items share onClick, which switches on the view id.
    	menu_refresh.setOnClickListener(this);
    	menu_share.setOnClickListener(this);
    	menu_setting.setOnClickListener(this);
    	menu_userGuide.setOnClickListener(this);
    	menu_checkUpdate.setOnClickListener(this);
    	menu_message.setOnClickListener(this);
    	menu_about.setOnClickListener(this);
    	menu_exit.setOnClickListener(this);
    }
    
	private void getNetBgInfo()
	{
		// The preload flag is set by parseMySubInfo once a reply has been handled; until then the
		// request is made with its third argument true.
		boolean isOk = PersonalPreference.getInstance(this).getIsPreloadOk();
		ExpressLog.out(TAG, "Is preload ok:"+isOk);
		Utility2_1.getNetBgInfo(this,this,!isOk);
	}
	
	private String appendMySubParam(String url)
	{
		// Adds mySub=1 only when the adapter is missing or empty. A url with a v= parameter gets
		// it joined with &, so "a?v=2" becomes "a?v=2&mySub=1"; otherwise it is appended bare.
		if ((listAdpater == null ) || (listAdpater.getList().size() <= 0)) {
			//添加我的订阅参数，让服务器返回我的订阅信息。
			if (url.contains("v=")) {
				url += "&mySub=1";
			}
			else {
				url += "mySub=1";
			}
		}
		return url;
	}

	/**
	 * 如果本地有首页信息文件，则直接从缓存中获取。
	 */
	private ArrayList<HomeBgInfo> getCacheBgInfo(){
		
		ArrayList<HomeBgInfo> list = new ArrayList<HomeBgInfo>();
		// A missing cache file gives null, and the method then returns an empty list.
		InputStream is = CacheManager.getXmlFromFile(this, getString(R.string.CachePathXml), HOME_BG_INFO_XML);
		if (is != null) {
			// The parser reads the stream fully, so it is closed afterwards by the code below
			// rather than here.
			MainParse xp = new MainParse(is);
			list = xp.getHomeBgInfo();
			ExpressLog.out(TAG, "getCacheBgInfo_list.size():" + list.size());
			xp.recycle();
			
			HomeBgInfo info = null;
			byte[] imgByte = null;
			int size = list.size();
			for(int i=0;i<size;i++)
			{
				info = list.get(i);
				ExpressLog.out(TAG, "info.getSrc():" + info.getSrc());
				
				// Images are looked up under the MD5 hex of their source url; onDataReady saves
				// downloads under the MD5 of the entity's base url.
				imgByte = CacheManager.getCacheFile(this, MD5.hexdigest(info.getSrc()), getString(R.string.CachePathXmlPics));
				// A missing image leaves imgBytes null, and setViewBgInfo then keeps or sets the
				// bundled default background.
				if(imgByte != null)
				{
					info.setImgBytes(imgByte);
				}
			}
		}

		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return list;
	}

    /**
     * 初始化订阅列表
     */
    private ArrayList<MySubscribe> getMySubscribe()
    {
		NewsDbAdapter db = new NewsDbAdapter(this);
		db.open();
		ArrayList<MySubscribe> gridList = db.getMySubscribe();
		db.close();
		ExpressLog.out(TAG,"HomeActivity2_getMySubscribe.size():" + gridList.size());
		// Both branches append the add-more row; unread counts and icons are only filled in when
		// the database returned rows.
		if(gridList.size() > 0){
			countAndGetIcon(gridList);
			addMoreItem(gridList);
		}
		else{
			addMoreItem(gridList);
		}
		
		return gridList;
    }
    
    /**
     * 统计未读数，并获取缺少的图标
     * @param aList
     */
	private void countAndGetIcon(ArrayList<MySubscribe> aList)
	{
		
		int size = aList.size();
		if (size > 0) {
			MySubscribe tempGdItem = null;
			for (int i = 0; i < size; i++) {
				tempGdItem = aList.get(i);
				// getUnreadCount opens and closes the database once per item.
				tempGdItem.setUnreadNum(getUnreadCount(tempGdItem.getSubId()));
				
				ExpressLog.out(TAG,"countAndGetIcon:" + tempGdItem.getUnreadNum() + "  subid:" + tempGdItem.getSubId());
				
				String imgUrl = tempGdItem.getIconLink();
				// Only items without an icon touch the cache or network. A cache miss requests the
				// icon with the subId as index; onDataReady's type 3, operation 10 branch puts the
				// bytes on the row with that subId and caches them.
				if ( tempGdItem.getPubIcon() == null) {
					byte[] pubIcon = CacheManager.getCacheFile(this, MD5.hexdigest(imgUrl), getString(R.string.CachePathXmlPics));
					if (pubIcon == null) {
						Utility2_1.getNetData(this, imgUrl, 3, tempGdItem.getSubId(), 10);
					} else {
						tempGdItem.setPubIcon(pubIcon);
					}
				}
			}
		}
	}
	
    private void addMoreItem(ArrayList<MySubscribe> gridList)
    {
    	try {
			ExpressLog.out(TAG,"addMoreItem_HasMoreSubscribe:" + PersonalPreference.getInstance(this).getHasMoreSubscribe());
	    	//添加更多
			if (PersonalPreference.getInstance(this).getHasMoreSubscribe()) {

				MySubscribe addMoreItem = new MySubscribe(this.getString(R.string.mySubscribe), ID_ADD_MORE);

				Drawable dw = getResources().getDrawable(R.drawable.add_button);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// List rows carry icons as byte arrays, so the bundled add button is re-encoded as
				// PNG bytes to match downloaded icons.
				Bitmap bitmap = Utility2_1.drawableToBitmap(dw);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();

				addMoreItem.setPubIcon(out.toByteArray());

				out.close();
				// Appended at the end, so the add-more row is always the last row of the list it
				// is added to.
				gridList.add(addMoreItem);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

	public View makeView() {
		ExpressLog.out(TAG, "!!!!!!!!!!!makeView!!!!!!!!!!");
		// ViewSwitcher calls this for each of its two pages when the factory is set; the pages are
		// then reused and setViewBgInfo repaints whichever one is about to show.
		return mInflater.inflate(R.layout.home_bg_view2, null);
	}
	
	public boolean dispatchTouchEvent(MotionEvent event) 
	{
		boolean bFlag = true;
        float evX = event.getX();
        float evY = event.getY();
        // The switcher's window position is read fresh here, since it can change after layout.
        viewSwitcher.getLocationInWindow(point);               
		// A touch left of x plus width and above y plus height counts as inside the cover area.
		// Example: a switcher at (0, 50) sized 480 by 300 sends a touch at y 360 to normal
		// dispatch and one at y 200 only to the detector.
		if (evX >= point[0]+viewSwitcher.getWidth()
					|| evY >= point[1]+viewSwitcher.getHeight()) 
		{        
			bFlag = super.dispatchTouchEvent(event);
		} 
		else 
		{			      
			// Inside the cover area the event goes to the gesture detector only and never reaches
			// child views, and the method reports it handled.
			Utility2_1.hideHomeMenu(layoutHomeMenu,false);
			ExpressLog.out(TAG, "!!!!!!!!!!!dispatchTouchEvent!!!!!!!!!!");
			mDetector.onTouchEvent(event);
		}
        
        return bFlag;
    } 
	
	public boolean onTouch(View v, MotionEvent event) {
		
		boolean bFlag = true;
		Utility2_1.hideHomeMenu(layoutHomeMenu,false);
		 
		ExpressLog.out(TAG, "HomeActivity2_onTouch:" + v);

		// Tracks whether a touch is a move or a tap; the stored start point is also used by
		// switcher.
		if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			Math.abs(event.getX() - xStart);
			isMoveNotTap = true;
		}
		else if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			xStart = event.getX();
			yStart = event.getY();
			
			isMoveNotTap = false;
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			isMoveNotTap = false;
		}

		float evX = event.getX();
        float evY = event.getY();
        viewSwitcher.getLocationInWindow(point);                       
		// Outside the switcher rectangle the listener returns false, so the touched view handles
		// the event itself.
		if (evX >= point[0]+viewSwitcher.getWidth()
					|| evY >= point[1]+viewSwitcher.getHeight()) 
		{        
			bFlag = false;
		} 
		else 
		{			    
	        // Only touches delivered to the switcher itself feed the detector here; the list,
	        // title and dot row just close the menu.
	        if(v != layoutSplit && v == viewSwitcher)
	        {
	        	mDetector.onTouchEvent(event);
	        }
		}

		 return bFlag;
	 }
	
	/**
	 * Hand-made swipe tracking: down records the start, moves of more than 5 px set the direction,
	 * and up pages once with the same wrap-around and animations as onFling, then resets isMoving
	 * to -1.
	 */
	private void switcher(MotionEvent event){
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				xStart = event.getX();
				isMoving = -1;
				break;
			case MotionEvent.ACTION_UP:
				if(isMoving == 0){
					if(mIndex == listHomeBgInfo.size()-1){
				    	mIndex = 0;
				    }
				    else if(mIndex < listHomeBgInfo.size() -1){
				    	mIndex++;
				    }
					
					viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_left_in));  
					viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_left_out)); 
					setViewBgInfo(1, -1, listHomeBgInfo.get(mIndex));
					viewSwitcher.showNext();
					
					createDotsView(listHomeBgInfo);
					
				}else if(isMoving == 1){
					if(mIndex == 0){
				    	mIndex = listHomeBgInfo.size()-1;
				    }
				    else if(mIndex > 0){
				    	mIndex--;
				    }
					
					viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_right_in));  
					viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_right_out));  
					setViewBgInfo(1, -1, listHomeBgInfo.get(mIndex));
					viewSwitcher.showPrevious();
					
					createDotsView(listHomeBgInfo);
				}
				System.out.println("!!!!!!!!!!!switcher!!!!!!!!!!!!!!!!_isMoving:" + isMoving);
				isMoving = -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if(event.getX() - xStart > 5){
					isMoving = 1;
				}else if(xStart - event.getX() > 5){
					isMoving = 0;
				}
				break;
			default:
				
				break;
		}
	}
	
	/**
	 * Child views of one switcher page, looked up by setViewBgInfo.
	 */
	class MyViewHolder {
		ImageView imgView;
		TextView txtView1;
		TextView txtView2;
		TextView txtView3;
		TextView txtView4;
		RelativeLayout imgViewBg;
		LinearLayout layoutDefaultBg;
		LinearLayout layoutNextBg;
	}

	/**
	 * @param tag 1为下一个视图；2为第totalIndex页，即屏幕上的当前视图；其他为当前视图
	 */
	private void setViewBgInfo(int tag, int totalIndex, HomeBgInfo info){

		try{
			RelativeLayout mainLayout = null;
			
			// Tag 1 paints the off-screen page before showNext or showPrevious; tags 2 and
			// anything else paint the page now on screen.
			if(tag == 1)
        	{
        		mainLayout = (RelativeLayout)viewSwitcher.getNextView();
        	}
        	else if(tag == 2)
        	{
        		mainLayout = (RelativeLayout)viewSwitcher.getCurrentView();
        	}
        	else
        	{
        		mainLayout = (RelativeLayout)viewSwitcher.getCurrentView();
        	}
			MyViewHolder holder = null;
			
			if(mainLayout == null || mainLayout.getTag() == null)
			{
				
				holder = new MyViewHolder();
				
				holder.imgViewBg = (RelativeLayout)mainLayout.findViewById(R.id.layoutHomeMainBg);
				holder.layoutDefaultBg = (LinearLayout)mainLayout.findViewById(R.id.layoutHomeDefaultBg);
				holder.imgView = (ImageView)mainLayout.findViewById(R.id.imgViewHomeBgTitle);
				holder.txtView1 = (TextView)mainLayout.findViewById(R.id.txtHomeBgTitle);
				holder.txtView2 = (TextView)mainLayout.findViewById(R.id.txtNewsFirst);				
				holder.txtView3 = (TextView)mainLayout.findViewById(R.id.txtNewsSecond);	
			}
			else
			{
				holder = (MyViewHolder)mainLayout.getTag();
			}
			
			byte[] bgByte = info.getImgBytes();
			// Without image bytes, the page keeps whatever background it already has and gets the
			// bundled default only if it has none.
			if(bgByte == null)
			{
				if(holder.imgViewBg.getBackground() == null)
				{
					holder.imgViewBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_bg_default));
				}
			}
			else
			{
				// With image bytes, the default overlay is hidden and the decoded bitmap becomes
				// the page background.
				holder.layoutDefaultBg.setVisibility(View.GONE);
				Bitmap bmp = BitmapFactory.decodeByteArray(bgByte, 0, bgByte.length);
				holder.imgViewBg.setBackgroundDrawable(new BitmapDrawable(bmp));
			}
			
			bgByte = null;
			
			String termType = info.getTermType();
			// Term types 1, 2 and 3 each show a bundled title image with the date; any other type
			// shows the term name as text and hides the image.
			if("1".equals(termType))//早报、晚报、周末报显示本地的标题图片。
			{
				holder.imgView.setImageDrawable(getResources().getDrawable(R.drawable.morning_paper));
				holder.txtView1.setText(info.getDate());
				holder.imgView.setVisibility(View.VISIBLE);
			}
			else if("2".equals(termType))
			{
				holder.imgView.setImageDrawable(getResources().getDrawable(R.drawable.evening_paper));
				holder.txtView1.setText((info.getDate() == null) ? "" : info.getDate());
				holder.imgView.setVisibility(View.VISIBLE);
			}
			else if("3".equals(termType))
			{
				holder.imgView.setImageDrawable(getResources().getDrawable(R.drawable.weekend_paper));
				holder.txtView1.setText((info.getDate() == null) ? "" : info.getDate());
				holder.imgView.setVisibility(View.VISIBLE);
			}
			else{
				holder.txtView1.setText(info.getTermName());
				holder.imgView.setVisibility(View.GONE);
			}
			
			// At most two headlines are shown; extra titles are ignored and a missing one hides
			// its text view.
			ArrayList<String> aList = info.getTitles();
			int size = aList.size();
			if(size > 0)
			{						
				holder.txtView2.setText(info.getTitles().get(0));
				ExpressLog.out(TAG, "holder.txtView2.getText():" + holder.txtView2.getText());
				holder.txtView2.setVisibility(View.VISIBLE);
				
				if(size > 1)
				{	
					holder.txtView3.setText(info.getTitles().get(1));
					ExpressLog.out(TAG, "holder.txtView3.getText():" + holder.txtView3.getText());
					holder.txtView3.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.txtView3.setVisibility(View.GONE);
				}
			}
			else
			{
				holder.txtView2.setVisibility(View.GONE);
				holder.txtView3.setVisibility(View.GONE);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean onDown(MotionEvent e) 
	{
		
		ExpressLog.out(TAG, "!!!!!!!!!!!!!onDown!!!!!!!!!!!!!!");
		return true;
	}
	
	public void onShowPress(MotionEvent e) 
	{
		ExpressLog.out(TAG, "!!!!!!!!!!!!!onShowPress!!!!!!!!!!!!!!");
	}

	public boolean onSingleTapUp(MotionEvent e) 
	{
		try
		{
			ExpressLog.out(TAG, "!!!!!!!!!!!onSingleTapUp!!!!!!!!!!  mIndex:" + mIndex + "  size:" + listHomeBgInfo.size() + "  e:" + e.getAction());
			
			// Guarded so a tap before any cover is loaded, or with mIndex past the end, does
			// nothing.
			if (listHomeBgInfo.size() > 0 && mIndex < listHomeBgInfo.size()) {
				ExpressLog.out(TAG, "!!!!!!!!!!!onSingleTapUp!!!!!!!!!!_isMoveNotTap:" + isMoveNotTap);

				String url = listHomeBgInfo.get(mIndex).getLink();

				ExpressLog.out(TAG, "!!!!!!!!!!!onSingleTapUp!!!!!!!!!!_url:" + url);

				// The newest paper for this cover is opened through its link, with the cover's
				// subId and term type passed along.
				Intent intent = new Intent(HomeActivity2.this, NewsActivity.class);
				intent.putExtra("viewNewestPaper", true);
				intent.putExtra("rurl", url);

				HomeBgInfo info = listHomeBgInfo.get(mIndex);
				intent.putExtra("subId", info.getSubId());
				intent.putExtra("termType", info.getTermType());

				ExpressLog.out(TAG, "!!!!!!!onSingleTapUp!!!!!!!_getSubId:" + info.getSubId());
				this.startActivity(intent);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	
		return true;
	}
	
	private String judgeNameByLocal(String pubName,String type)
	{
		// Fills a blank name with the bundled morning, evening or weekend title for types 1 to 3;
		// any other type returns the blank name unchanged.
		if(pubName == null || "".equals(pubName))
		{
			if("1".equals(type))
			{
				pubName = this.getString(R.string.sohuMorningPaper);
			}
			else if("2".equals(type))
			{
				pubName = this.getString(R.string.sohuEveningPaper);
			}
			else if("3".equals(type))
			{
				pubName = this.getString(R.string.sohuWeekendPaper);
			}
		}
		
		return pubName;
	}
	
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) 
	{
		ExpressLog.out(TAG, "!!!!!!!!!!!!!onScroll!!!!!!!!!!!!!!");
		return true;
	}
	
	public void onLongPress(MotionEvent e) 
	{
		return;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) 
	{
		// With no covers there is nothing to page, and the gesture is still reported handled.
		if(listHomeBgInfo == null || listHomeBgInfo.size() == 0)
		{
			return true;
		}
		
		long timeStart = System.currentTimeMillis();
		
		try 
		{
			// e1 is the down event and e2 the current one, so a positive e1.x minus e2.x is a
			// leftward swipe that moves forward. Example with 3 covers: mIndex 2 wraps to 0.
			if(e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY){
			    
			    if(mIndex == listHomeBgInfo.size()-1){
			    	mIndex = 0;
			    }
			    else if(mIndex < listHomeBgInfo.size() -1){
			    	mIndex++;
			    }
				
				viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_left_in));  
				viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_left_out)); 
				// The next page is painted before showNext so it slides in already filled.
				setViewBgInfo(1, -1, listHomeBgInfo.get(mIndex));
				viewSwitcher.showNext();
				
				// Dots are redrawn so the one at the new mIndex is marked selected.
				createDotsView(listHomeBgInfo);
			}
			else if(e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY)
			{
				
				if(mIndex == 0){
			    	mIndex = listHomeBgInfo.size()-1;
			    }
			    else if(mIndex > 0){
			    	mIndex--;
			    }
				
				viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_right_in));  
				viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_right_out));  
				setViewBgInfo(1, -1, listHomeBgInfo.get(mIndex));
				viewSwitcher.showPrevious();
				
				createDotsView(listHomeBgInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ExpressLog.out(TAG, "onFling:" + (System.currentTimeMillis() - timeStart));
		ExpressLog.out(TAG, "!!!!!!!!!!!!!onFling!!!!!!!!!!!!!!_mIndex:" + mIndex);
	
		return true;
	}
	
	/**
	 * After 100 ms, pages forward for direct 0 or back for anything else, and only then paints
	 * with the given tag, so tag 2 repaints the page that has just become current.
	 */
	private void changeBgViewInfo(final int direct, final int tag, final int totalIndex, final HomeBgInfo info)
	{
		new Handler().postDelayed(new Runnable() 
		{
			public void run() 
			{
				viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(HomeActivity2.this,R.anim.slide_left_in));  
				viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(HomeActivity2.this,R.anim.slide_left_out));  
				if(direct == 0)
            	{
					viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(HomeActivity2.this,R.anim.slide_left_in));  
					viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(HomeActivity2.this,R.anim.slide_left_out));        
                	viewSwitcher.showNext();
            	}
            	else
            	{
            		viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(HomeActivity2.this,R.anim.slide_right_in));  
    				viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(HomeActivity2.this,R.anim.slide_right_out));
                	viewSwitcher.showPrevious();  
            	}
            	setViewBgInfo(tag, totalIndex, info);
			}
		}, 100);
	}
	
	/**
	 * 当窗口焦点发生变化时
	 */
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		startAnimation();
	}

	private void startAnimation()
	{
	}
	
	/**
	 * Observer callback: only unread counts are recomputed from the database; the rows and their
	 * icons stay as they are.
	 */
	public void onDataChange()
	{
		try
		{
			countOnly(listAdpater.getList());
			listAdpater.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void countOnly(ArrayList<MySubscribe> aList){
		int size = aList.size();
		if (size > 0) {
			MySubscribe tempGdItem = null;
			for (int i = 0; i < size; i++) {
				tempGdItem = aList.get(i);
				tempGdItem.setUnreadNum(getUnreadCount(tempGdItem.getSubId()));
				ExpressLog .out(TAG,"countOnly:" + tempGdItem.getUnreadNum() + "  subId:" + tempGdItem.getSubId());
			}
		}
	}

    private int getUnreadCount(String pubid)
    {
    	// Returns 0 when the database call throws.
    	int cnt = 0;
    	try {
			NewsDbAdapter db = new NewsDbAdapter(this);
			db.open();
			cnt = db.getUnreadCount(pubid);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			ExpressLog.error(TAG, "getUnreadCount exceptin:"+e.getMessage());
		}
		return cnt;
    }
    
    /**
     * Cover downloads still outstanding. Each request in getHomeBgImg adds one, each success or
     * failure reply takes one, and the progress bar is hidden once it is at or below 0.
     */
    private int picCount = 0;
    private void getHomeBgImg(){
    	
    	int size = listHomeBgInfo.size();
		if(size > 0){
			// Reset per round; each cache miss below adds one and shows the progress bar.
			picCount = 0;
			HomeBgInfo info = null;
	    	for(int i=0;i<size;i++){
	    		info = listHomeBgInfo.get(i);
	    		
	    		String imgUrl = info.getSrc();
	    		byte[] bgByte = CacheManager.getCacheFile(this, MD5.hexdigest(imgUrl), getString(R.string.CachePathXmlPics));
	    		
	    		if(bgByte == null){
	    			picCount++;
	    			Log.d(TAG, "picCount++:" + picCount);
	    			titleBarProgressBar.setVisibility(View.VISIBLE);
	    			// The list position travels as the request index; onDataReady's type 3,
	    			// operation 11 branch parses it back to find the entry.
	    			Utility2_1.getNetData(this, imgUrl, 3, i + "", 11);
	    		}else{
	    			info.setImgBytes(bgByte);
	    		}
	    	}
	    	// mIndex can be out of range after the list is replaced by a shorter one, so the first
	    	// page is shown and taken as the current one instead.
	    	if(mIndex < size){
	    		setViewBgInfo(0, -1, listHomeBgInfo.get(mIndex));
	    	}else{
	    		mIndex = 0;
	    		setViewBgInfo(0, -1, listHomeBgInfo.get(0));
	    	}
		}
    }

    @Override
	public void onDataReady(BaseEntity entity) {
    	try {
			
            // Routes by entity type and operation code; any failure in a branch is caught below.
            if(entity.getEntityType() == 1)
            {
            	if(entity.getEntityOperationType() == 10)
    			{
    				// Operation 10 carries only the subscription part, parsed straight from the
    				// raw object.
    				MainParse xp = new MainParse(entity.getObject());   				
    				parseMySubInfo(xp);
    			}
            	else if(entity.getEntityOperationType() == 11)
    			{
    				String backgroundXML =  (String)entity.getObject();
    				
    				// The raw XML is saved before parsing, so the next cold start can read it in
    				// getCacheBgInfo.
    				CacheManager.saveBytesToCache(HomeActivity2.this, entity.getBaseUrl(), getString(R.string.CachePathXml), 
	    					HOME_BG_INFO_XML, backgroundXML.getBytes(), 0, false);
    				
    				MainParse xp = new MainParse(backgroundXML);
    				// This replaces the list outright. mIndex is not reset here; getHomeBgImg
    				// brings it back in range.
    				listHomeBgInfo = xp.getHomeBgInfo();
    				xp.setUserId(this);
    				parseMySubInfo(xp);
    				
    				// Runs after parseMySubInfo, so the server's update counts overwrite the
    				// unread numbers just read from the database, matched by subId.
    				refreshRssUpCount(xp.getRssUpCount());
    				
    				listAdpater.notifyDataSetChanged();
    				xp.recycle();
    				
    				ExpressLog.out(TAG, "onDataReady_bgInfoList:" + listHomeBgInfo.size());
    				// Must come before createDotsView, because getHomeBgImg puts mIndex back in
    				// range and the dots mark mIndex.
    				getHomeBgImg();
    				createDotsView(listHomeBgInfo);
    				
    				/**
    				 * 是第一次打开开始启动刊报服务。
    				 */
    				if(isOnCreate){
    					
    					// Only the first reply after onCreate gets here with isOnCreate true.
    					startNewsService();//启动服务
    					isOnCreate = false;
    				}
    			}
    			else if(entity.getEntityOperationType() == 21)
    			{
    				Utility2_1.delSubsribeChange(this, entity);
    			}
            }
            else if(entity.getEntityType() == 3)
            {
            	if(10 == entity.getEntityOperationType())
            	{
            		// Icon bytes for one row, located by the subId sent with the request.
            		byte[] pubIcon = (byte[])entity.getObject();
            		
            		String subId = entity.getEntityIndex();
            		listAdpater.setItemIconBySubId(subId,pubIcon);
            		listAdpater.notifyDataSetChanged();
            		
    				// Saved under the MD5 of the base url, the key countAndGetIcon looks up in the
    				// pictures cache.
    				CacheManager.saveBytesToCache(this, entity.getBaseUrl(), getString(R.string.CachePathXmlPics), 
    						MD5.hexdigest(entity.getBaseUrl()), pubIcon, 1, false);
    				
    				pubIcon = null;
            	}
            	else if(11 == entity.getEntityOperationType())
            	{
            		// Counted down whether or not the index below is still valid.
            		picCount--;
            		Log.d(TAG, "picCount--:" + picCount + "/" + "Ready");
            		if(picCount <= 0){
            			titleBarProgressBar.setVisibility(View.INVISIBLE);
            		}
            		// The bounds check drops replies for positions that a shorter replacement list
            		// no longer has.
            		int index = Integer.valueOf(entity.getEntityIndex());
            		if(index < listHomeBgInfo.size()){
	            		byte[] bgByte = (byte[])entity.getObject();
	            		
	            		HomeBgInfo info = listHomeBgInfo.get(index);
	            		info.setImgBytes(bgByte);
	            		
	            		CacheManager.saveBytesToCache(this, entity.getBaseUrl(), getString(R.string.CachePathXmlPics), 
	            				MD5.hexdigest(entity.getBaseUrl()), bgByte, 1, false);
	            		
	            		bgByte = null;
	            		ExpressLog.out(TAG, "onDataReady_entity.getBaseUrl()" + entity.getBaseUrl());
	            		// Only the cover on screen is repainted (tag 2, the current page); other
	            		// pages pick up the bytes when paged to.
	            		if(index == mIndex){
	            			setViewBgInfo(2, index, listHomeBgInfo.get(index));
	            		}
            		}
            		
            	}
            }
		} catch (Exception e) {
			e.printStackTrace();
			// An error in handling still starts the service once, as a successful reply would.
			if(isOnCreate){
				
				startNewsService();//启动服务
				isOnCreate = false;
			}
		}
	}
    
    /**
     * With no server list, rows are taken from the database and bundled defaults are saved and
     * merged in; either way counts, icons and the add-more row are filled in afterwards.
     */
    private void parseMySubInfo2(MainParse xp){
    	
    	ArrayList<MySubscribe> aList = xp.getMySubsribe();
    	
    	xp.setHasMorSubscribe(this);
    	
    	if(aList == null)
    	{
    		NewsDbAdapter db = new NewsDbAdapter(this);
			db.open();
			aList = db.getMySubscribe();
			db.close();
			
			ArrayList<Subscribe> defSubs = xp.getDefaultSubscribe(this);
	    	NewsDbAdapter db1 = new NewsDbAdapter(this);
	    	db1.saveSubscribe(defSubs);
	    	ExpressLog.out(TAG, "parseMySubInfo_defSubs:" + defSubs.size());
	    	if(defSubs.size() > 0){
	    		Utility2_1.addDiffSubcribe(aList, defSubs);
	    		defSubs.clear();
    		}
    	}
    	else{
	    	ArrayList<Subscribe> defSubs = xp.getDefaultSubscribe(this);
	    	ExpressLog.out(TAG, "onDataReady_aList00:" + aList.size() + "  defSubs:" + defSubs.size());
	    	Utility2_1.addDiffSubcribe(aList, defSubs);
    		defSubs.clear();
    		ExpressLog.out(TAG, "onDataReady_aList11:" + aList.size());
    	}
		if(aList == null){
			aList = new ArrayList<MySubscribe>();
		}
		listAdpater.setList(aList);
		listAdpater.notifyDataSetChanged();
		
		countAndGetIcon(aList);
		addMoreItem(aList);
		listAdpater.notifyDataSetChanged();
    }
    
    private void parseMySubInfo(MainParse xp){
    	try {
			ArrayList<MySubscribe> aList = xp.getMySubsribe();
			xp.setHasMorSubscribe(this);
			
			ArrayList<Subscribe> defSubs = xp.getDefaultSubscribe(this);
			
			NewsDbAdapter db = new NewsDbAdapter(this);
						
			// A server list with rows has the defaults merged in by addDiffSubcribe, is saved, and
			// only then gets the add-more row, so that row is not written to the database.
			if (aList != null && aList.size() > 0) {

				ExpressLog.out(TAG, "parseMySubInfo_aList00:" + aList.size());
				//添加默认的。
				Utility2_1.addDiffSubcribe(aList, defSubs);
				
				
				db.open();
				db.saveMySubscribe(aList);
				db.close();
				addMoreItem(aList);
				listAdpater.setList(aList);
				listAdpater.notifyDataSetChanged();
				countAndGetIcon(aList);					
			} else {
				// Without rows from the server, the defaults are saved and merged into what the
				// adapter already shows, which may already end with the add-more row.
				db.saveSubscribe(defSubs);
				ExpressLog.out(TAG, "parseMySubInfo_defSubs:" + defSubs.size());
				// A non-null empty list from the server is kept as is, so the adapter then shows
				// only the merged defaults.
				if(aList == null){
					aList = listAdpater.getList();
				}

				ExpressLog.out(TAG, "parseMySubInfo_aList11:" + aList.size());
				// With no defaults either, the adapter is left unchanged.
				if (defSubs.size() > 0) {
					NewsDbAdapter db2 = new NewsDbAdapter(this);
		    		db2.open();
		    		db2.close();
		    		
		    		Utility2_1.addDiffSubcribe(aList, defSubs);
		    		
		    		listAdpater.setList(aList);
					listAdpater.notifyDataSetChanged();
		    		countAndGetIcon(aList);
				}
			}
			
			//修改预加载标记
			PersonalPreference.getInstance(this).setIsPreloadOk(true);

			// The defaults are cleared after the adapter and database have taken what they need.
			defSubs.clear();
			ExpressLog.out(TAG, "parseMySubInfo_aList:" + aList.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	public void onProgress(BaseEntity entity) {

	}

	public void onDataError(BaseEntity entity) {
    	try {

			if(entity.getEntityType() == 1)
			{
				if(11 == entity.getEntityOperationType())
				{
					// Only when nothing was cached: three bundled covers are installed so the
					// switcher is not blank.
					if(listHomeBgInfo.size() == 0){
						initDefaultBgInfo();
						//显示默认的背景图片
						setViewBgInfo(0, mIndex, listHomeBgInfo.get(mIndex));
						createDotsView(listHomeBgInfo);
					}
					// Runs on every background failure, but initSub itself acts only while
					// preloading is unfinished.
					initSub();
				}
			}
			else if(entity.getEntityType() == 3){
				if(11 == entity.getEntityOperationType()){
					
					// The error branch only balances picCount; the entry keeps its null imgBytes
					// and default background.
					int index = listHomeBgInfo.size();
					picCount--;
					Log.d(TAG, "picCount--:" + picCount + "/" + "Error");
					if(picCount <= 0){
						titleBarProgressBar.setVisibility(View.INVISIBLE);
					}
				}
			}
			
			ExpressLog.error(TAG, "!!!!!!!!!!!!onDataError!!!!!!!!!!!!!!!:" + entity.getBaseUrl());
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	// Outside the try, so the service starts even when handling the error threw.
    	if(isOnCreate){
			
			startNewsService();//启动服务
			isOnCreate = false;
		}
	}
    
    private void initSub(){
    	try{
	    	//尚未完成预加载时
			if (!PersonalPreference.getInstance(this).getIsPreloadOk()) 
			{
				final long time0 = System.currentTimeMillis();

				//检测数据表，最新的默认数据是否添加
				NewsDbAdapter dbAdapter = new NewsDbAdapter(this);
				// Defaults are loaded only when preloading is unfinished and the table has none;
				// the asset is parsed off the main thread and the handler reloads the list
				// afterwards.
				boolean hasSub = dbAdapter.hasSubScribe(true);
				if (!hasSub) {
					new Thread(new Runnable() {
						public void run() {
							//本地进行数据订阅的初始化。
							if(PersonalPreference.getInstance(getApplicationContext()).getIsFirstOpen())
							{
								try {
									//从本地读取xml格式的默认数据。
									AllSubscribeParse allSubParse = new AllSubscribeParse(
											getBaseContext(),getResources().getAssets().open(getResources().getString(R.string.defaultAllSubscribe))
											);
									allSubParse.parse();
									
									PersonalPreference.getInstance(getApplicationContext()).setIsFirstOpen(false);
									
									handler.sendEmptyMessage(0);
									ExpressLog.error(TAG, "initSub:"+(System.currentTimeMillis()-time0));
									
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						
						}
					}).start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private void initDefaultBgInfo(){
    	// The host comes from the configured background url, so the fallback links point at the
    	// same server.
    	String host = Uri.parse(getString(R.string.getHomeBgImgUrl)).getAuthority();
    	HomeBgInfo info = new HomeBgInfo();
    	// Term types 1, 2 and 3 give setViewBgInfo its bundled title image for each page; image
    	// bytes are set, so no default overlay is shown.
    	info.setImgBytes(Utility2_1.drawableToBytes(this, Bitmap.CompressFormat.JPEG,R.drawable.default_morning));
    	info.setLink("http://" + host + "/api/paper/lastTermLink.go?subId=171&pubId=1");
    	info.setSubId("171");
    	info.setTermType("1");
    	listHomeBgInfo.add(info);
    	info = new HomeBgInfo();
    	info.setImgBytes(Utility2_1.drawableToBytes(this, Bitmap.CompressFormat.JPEG,R.drawable.default_evening));
    	info.setLink("http://" + host + "/api/paper/lastTermLink.go?subId=171&pubId=2");
    	info.setSubId("171");
    	info.setTermType("2");
    	listHomeBgInfo.add(info);
    	info = new HomeBgInfo();
    	info.setImgBytes(Utility2_1.drawableToBytes(this, Bitmap.CompressFormat.JPEG,R.drawable.default_weekend));
    	info.setLink("http://" + host + "/api/paper/lastTermLink.go?subId=171&pubId=13");
    	info.setSubId("171");
    	info.setTermType("3");
    	listHomeBgInfo.add(info);
    	
    }
    
    private void refreshRssUpCount(ArrayList<RssUpdateCount> aList){
    	// Nested scan of rssSize times subSize comparisons; each row whose subId matches gets the
    	// server count and unmatched rows keep theirs.
    	int rssSize = aList.size();
    	ArrayList<MySubscribe> subList = listAdpater.getList();
    	int subSize = subList.size();
    	
    	ExpressLog.out(TAG, "refreshRssUpCount_rssSize:" + rssSize + "  subSize:" + subSize);
    	for(int i=0;i<rssSize;i++){
    		RssUpdateCount rssCount = aList.get(i);
    		String subId = rssCount.getSubId();
    		for(int j=0;j<subSize;j++){
    			MySubscribe subscribe = subList.get(j);
    			if(subId.equals(subscribe.getSubId())){
    				ExpressLog.out(TAG, "refreshRssUpCount_subId:" + subId + "  subscribe.getSubId():" + subscribe.getSubId());
    				subscribe.setUnreadNum(rssCount.getUpCount());
    			}
    		}
    	}
    }
    
    private void manualVersionCheck()
	{
    	try {
			// A null stored path gives the no-new-version prompt. A file whose length equals the
			// recorded apk size and which is writable offers installing (flag 1); anything else
			// offers a download (flag 2). Any exception falls back to flag 0.
			if (Utility.checkVersion(this)) {
				String path = getSharedPreferences("updateManager",
						Context.MODE_PRIVATE).getString("apkPath", null);
				if (path == null) {
					showUpdateNotify(getString(R.string.noNewVersion), 0, null);
				} else {
					File file = new File(path);
					if (file.exists()
							&& file.length() == PersonalPreference.getInstance(
									this).getApkSize()
							&& file.canWrite()) {
						showUpdateNotify(getString(R.string.installingNow), 1,
								path);
					} else {
						showUpdateNotify(getString(R.string.downloadingNow), 2,
								null);
					}
				}
			} else {
				showUpdateNotify(getString(R.string.noNewVersion), 0, null);
			}
		} catch (Exception e) {
			showUpdateNotify(getString(R.string.noNewVersion), 0, null);
			e.printStackTrace();
		}
	}
    
    /**
	 * 版本及更新
	 * @param message : 消息内容
	 * @param flag	: 标志：0为提示；1为安装；2为下载
	 * @param path	: APK文件路径
	 */
	private void showUpdateNotify(String message,int flag,final String path)
    {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.appUpdate);
		builder.setMessage(message);
		Log.i(TAG, "HomeActivity2_showUpdateNotify_type:" + flag);
		// A flag outside 0 to 2 gives a dialog with only the message and no buttons.
		switch(flag){
			case 0:
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						dialog.dismiss();
					}
				});
				break;
			case 1:
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						// Installs the file path checked by manualVersionCheck, captured when the
						// dialog was built.
						Utility.installApk(HomeActivity2.this, path);
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						dialog.dismiss();
					}
				});
				break;
			case 2:
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						// The download runs on a worker thread and the dialog closes at once.
						new Thread(new Runnable() 
						{
							public void run() 
							{
								UpdateManager.getInstance(HomeActivity2.this).startDownload(false,true);
							}
						}).start();
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						dialog.dismiss();
					}
				});
				
				break;
		}
		try {
			// show can throw when the window is no longer valid; it is caught so the click handler
			// survives.
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean bFlag = true;
		
		// Back and Menu are both consumed, so the platform's default Back handling never finishes
		// this screen.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back first closes the menu; only when hideHomeMenu returns false is the quit dialog
			// shown.
			if(!Utility2_1.hideHomeMenu(layoutHomeMenu,false)){
				showConfirmDlg();
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_MENU)
		{ 
			//显示Home菜单
			Utility2_1.hideHomeMenu(layoutHomeMenu,true);
		}
		else
		{
			// Every other key gets the default handling.
			bFlag = super.onKeyDown(keyCode, event); 
		}
		
		return bFlag;
	}

   //退出应用
    private void showConfirmDlg()
	{
		// Cancel only closes the dialog; confirm runs the exit steps.
		new AlertDialog.Builder(this).setIcon(R.drawable.app_icon)
			.setTitle(R.string.app_name)
			.setMessage(R.string.quit_desc)
			.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {

					}
				})
			.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
							dialog.dismiss();
							try {
								doExitAction();
							} catch (Exception e) {
								e.printStackTrace();
							}
					}
				}).show();
	}
    
    private void doExitAction()
    {
    	// Clears the client-open flag that onCreate set to true.
    	PersonalPreference.setClientOpenFlag(this, false);
		logManager.writeLogInfo("options", "15");

		listHomeBgInfo.clear();
    	
		listHomeBgInfo = null;
		listAdpater = null;
		
		// Other activities are closed before this one finishes.
		NewsApp.getInstance().exitAllActivity();
		finish();		// 退出程序
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		ExpressLog.out(TAG, "!!!!!!!!onActivityResult!!!!_requestCode:" + requestCode + "  resultCode:" + resultCode + "  isStopped:" + isStopped);
		// The settings result only sets a flag; the subscription screen (request 105) triggers a
		// refresh, but not while the activity is marked stopped.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			needRefreshMySub = true;
		}
		else{
			if (requestCode == 105 && resultCode == RESULT_OK && !isStopped) {
				refresh();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.menu_refresh:
				refresh();
				break;
			case R.id.menu_shareFriend:
				ShareList shareList = new ShareList(this, null);
				shareList.show();
				break;
			case R.id.menu_setting:
				Intent settingIntent = new Intent(this,SystemSettingActivity.class);
		        startActivityForResult(settingIntent, REQUEST_CODE);
				break;
			case R.id.menu_userGuide:
				startActivity(new Intent(this, HelpActivity.class));
				break;
			case R.id.menu_about:
				Intent aboutIntent = new Intent(this,AboutActivity.class);
		        startActivity(aboutIntent);
				break;
						
			case R.id.menu_message:
				Intent msIntent = new Intent(this,FeedbackActivity.class);
				msIntent.putExtra("rurl", getString(R.string.userMessageUrl));
	        	startActivity(msIntent);
	            try {
					logManager.writeLogInfo("options", "20");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.menu_checkUpdate:				
				manualVersionCheck();
            	logManager.writeLogInfo("options", "21");
				break;
			case R.id.menu_exit:
				showConfirmDlg();
				break;
		}
		// The menu is closed after every click, whatever the item.
		Utility2_1.hideHomeMenu(layoutHomeMenu,false);
	}
   
	private void createDotsView(ArrayList<HomeBgInfo> listHomeBgInfo){
		try {
			
			long timeStart = System.currentTimeMillis();
			
			// Rebuilt from scratch each time, so the row matches the current list length and
			// mIndex.
			layoutNextDots.removeAllViews();
			
			if(listHomeBgInfo.size() > 0){
				int size = listHomeBgInfo.size();
				// A single cover hides the row; an empty list leaves it emptied with its
				// visibility unchanged.
				if(size == 1){
					layoutNextDots.setVisibility(View.GONE);
				}
				else{
					// Each dot is followed by a TextView of minimum width 8 as spacing, so 3
					// covers give 6 children.
					for(int i=0;i<size;i++){
						ImageView img = new ImageView(this);
						if(mIndex == i){
							img.setBackgroundResource(R.drawable.ic_dot_selected);
						}
						else{
							img.setBackgroundResource(R.drawable.ic_dot_unselected);
						}
						layoutNextDots.addView(img);

						TextView txt = new TextView(this);
						txt.setMinWidth(8);
						layoutNextDots.addView(txt);
					}
					layoutNextDots.setVisibility(View.VISIBLE);
				}
			}
			
			ExpressLog.out(TAG, "createDotsView:" + (System.currentTimeMillis() - timeStart));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void openPushDialog(final MySubscribe gridViewItem)
	{
		// Channels whose name starts with neither "5" nor "6" open the paper straight away.
		if (!NewsApp.loadChannel().startsWith("6")
				&& !NewsApp.loadChannel().startsWith("5")) {
			openSubPaper2(gridViewItem);
		} else {
			// The prompt is shown only when the push status is pushRefused and push is not yet opened.
			// Cancelling marks the switcher and may show a hint, but does not open the paper.
			if (CountManager.getInstance(this).getPushStatus() == CountManager.pushRefused && !CountManager.getInstance(this).isPushOpened()) {
				// 启动推送
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.app_icon)
						.setTitle(R.string.pushDlgTitle)
						.setMessage(R.string.allowedAutoPush)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Confirming records the switcher as 1 and opens the push
										// screen instead of the paper.
										dialog.dismiss();
										// 标记首页进入的开关。
										CountManager.getInstance(
												HomeActivity2.this)
												.setPushSwitcher(1);
										startActivity(new Intent(
												getBaseContext(),
												MyPushActivity.class));
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling records the same switcher value and may show the push
								// hint toast.
								CountManager.getInstance(
										HomeActivity2.this)
										.setPushSwitcher(1);
								openPushNotify();
							}
						}).show();
			} else {
				// Without the prompt condition the paper opens directly.
				openSubPaper2(gridViewItem);
			}
		}
	}

	private void upSelectedSubsPush(String subId)
	{
		NewsDbAdapter dba = new NewsDbAdapter(this);

		// Marks the given subscription for push in the database.
		dba.updateIsPush(subId);
	}

	private void openSubPaper(final MySubscribe gridViewItem)
	{
		final String subId = gridViewItem.getSubId();

		// 首先从本地取数据。
		NewsDbAdapter db = new NewsDbAdapter(getBaseContext());
		// Local history wins; only with no history and a live connection is the term link opened,
		// otherwise PaperHistoryActivity lists what is stored.
		ArrayList<PaperHistory> aList = db.getPaperHistory(subId);
		if (aList == null || aList.size() == 0) {
			// 如果可用的话重新联网获取数据；
			boolean flag = ConnectionUtil.isConnected(HomeActivity2.this);
			if (flag) {
				Intent intent = new Intent(HomeActivity2.this,
						NewsActivity.class);
				intent.putExtra("rurl", gridViewItem.getTermLink());
				intent.putExtra("subId", subId);
				ExpressLog.out(TAG, "HomeActivity2_openSubPaper_termLink:"
						+ gridViewItem.getTermLink());
				startActivity(intent);
			} else {// 如果网络不可用，则从本地数据库得到对应的刊报。
				Intent intent = new Intent(HomeActivity2.this,
						PaperHistoryActivity.class);
				ExpressLog
						.out(TAG, "HomeActivity2_openSubPaper_PaperHistoryActivity:"
								+ subId);
				intent.putExtra("subId", subId);
				startActivity(intent);
			}
		} else {
			Intent intent = new Intent(HomeActivity2.this,
					PaperHistoryActivity.class);
			ExpressLog.out(TAG,
					"HomeActivity2_openSubPaper_PaperHistoryActivity:" + subId);
			intent.putExtra("subId", subId);
			startActivity(intent);
		}
	}
	
	private void openSubPaper2(final MySubscribe gridViewItem)
	{
		final String subId = gridViewItem.getSubId();

		// 首先从本地取数据。
		NewsDbAdapter db = new NewsDbAdapter(getBaseContext());
		//检查是否存在最新的刊报。
		String[] values =  db.getLatestBySubId(subId);
		// null means no local latest paper, so the paper is fetched by its term link and the read
		// state is left alone.
		if (values == null) {
			// 联网获取数据；
			Intent intent = new Intent(HomeActivity2.this,
					NewsActivity.class);
			intent.putExtra("rurl", gridViewItem.getTermLink());
			intent.putExtra("subId", subId);
			ExpressLog.out(TAG, "HomeActivity2_openSubPaper2_termLink:"
					+ gridViewItem.getTermLink());
			startActivity(intent);

			//不用更新阅读状态。
		} else {
			Intent intent = new Intent(HomeActivity2.this,
					NewsActivity.class);
			intent.putExtra("isLocalNews", true);
			intent.putExtra("subId", subId);
			// values[0] is the local path and values[1] the term id; the term link goes along too.
			intent.putExtra("lpath",values[0]);
		
			intent.putExtra("termId",values[1]);
			ExpressLog.out(TAG,
					"HomeActivity2_openSubPaper2_values[0]:"+values[0]);
			
			intent.putExtra("rurl", gridViewItem.getTermLink());
				
			startActivity(intent);
			
			//更新阅读状态。
			db.updatePaperHistoryReaderState(subId,values[1]);
		}
		values = null;
	}
	
	private void openPushNotify()
	{
		// The toast shows only on the same channel prefixes as openPushDialog and only while push
		// is not opened.
		if((NewsApp.loadChannel().startsWith("5") || NewsApp.loadChannel().startsWith("6")) && !CountManager.getInstance(this).isPushOpened()){
			Toast.makeText(this, getString(R.string.openPushNotify),
					Toast.LENGTH_LONG).show();
		}
	}
}
