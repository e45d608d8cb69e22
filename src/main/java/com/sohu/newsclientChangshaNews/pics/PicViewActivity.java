/*
 * Shows the photos of one news group full-screen in an ImageSwitcher, one at a time, with
 * horizontal flings moving between them. Photos come from the local database, then from a cached
 * group file, and if neither has any, the group list is requested from the network and onDataReady
 * parses the reply and shows a photo. For each shown photo, getImage reads the image bytes from a
 * cache directory or requests them by index, and the next photo is prefetched; activeIndexs keeps
 * one request per index in flight. A worker thread saves the current image to the media store and
 * reports back through a main-looper Handler that re-enables the save buttons. The comment badge
 * is filled from the database and refreshed by a count request.
 */
package com.sohu.newsclientChangshaNews.pics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher.ViewFactory;

import com.sohu.newsclientChangshaNews.R;
import com.sohu.newsclientChangshaNews.comm.CacheManager;
import com.sohu.newsclientChangshaNews.comm.ExpressLog;
import com.sohu.newsclientChangshaNews.comm.Utility2_1;
import com.sohu.newsclientChangshaNews.net.BaseEntity;
import com.sohu.newsclientChangshaNews.net.IEventListener;
import com.sohu.newsclientChangshaNews.net.NetConnection;
import com.sohu.newsclientChangshaNews.nui.CommentActivity;
import com.sohu.newsclientChangshaNews.nui.FeedbackActivity;
import com.sohu.newsclientChangshaNews.nui.SystemSettingActivity;
import com.sohu.newsclientChangshaNews.util.FileUtil;
import com.sohu.newsclientChangshaNews.util.LogManager;
import com.sohu.newsclientChangshaNews.util.NewsDbAdapter;
import com.sohu.newsclientChangshaNews.weibo.ShareList;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;


public class PicViewActivity extends Activity implements OnGestureListener , 
                                                         OnTouchListener , 
                                                         IEventListener , 
                                                         ViewFactory ,
                                                         android.view.View.OnClickListener
{
	 
	final static String TAG = "PicViewActivity";
	private String newsId = "";
	private String imgSize = "";
	private String termId = "";
	private String subId = "";
	
	private String cachePath = "";
	private String fileAbsPath = "";
	private String defaultCachePath = "";
	/**
	 * Taken from the rollNewsIndex extra and handed back unchanged as the activity result when
	 * Back leaves the screen.
	 */
	private String postion = "";
	
	/**
	 * Position in arrayList of the photo on screen; getImage and onDataReady compare request
	 * indexes against it to decide whether a result affects the visible image.
	 */
	private int index = 0;
	/**
	 * Indexes with an image request still outstanding: getImage adds one before requesting, and
	 * onDataReady or onDataError removes it, so a second getImage for the same index sends nothing
	 * meanwhile.
	 */
	private Vector<Integer> activeIndexs = new Vector<Integer>();
	
	/**
	 * Used only as the lock around add and remove on activeIndexs; its contents are never read.
	 */
	private int[] locker = new int[] {
	    1
	};
	
	private ArrayList<Photo> arrayList = null;
	
	/**
	 * Toggled by double tap; updatePhoto shows the bottom buttons only while this is true.
	 */
	private boolean isShowBar = true;
	
	private TextView topTitle = null;
	private ImageSwitcher imgSwitcher = null;
	private TextView imgInfo = null;
	private TextView imgsum = null;
	private ImageButton download = null;
	private TextView txtDownload = null;
	private ImageButton comments = null;
	private TextView comments_num = null;
	private RelativeLayout picInfo = null;
	private TableLayout bottomBtn = null;
	private LinearLayout loading = null;
	
	private InputMethodManager imm = null;
	
	private Handler handler = null;
	
	/**
	 * Message codes for the Handler from createHandler: save started, save succeeded, save failed.
	 */
	private final int downloadToMediaStart = 0;
	private final int downloadToMediaTrue = 1;
	private final int downloadToMediaFalse = 2;
	
	
	private GestureDetector gestureDetector;
	
	  /**
	   * A fling counts only with more than 60 pixels of horizontal travel and a horizontal speed
	   * over 100 pixels per second.
	   */
	  private static final int FLING_MIN_DISTANCE = 60; 
	  private static final int FLING_MIN_VELOCITY = 100; 

	private LinearLayout includePicViewMenu = null;
	private LinearLayout menu_shareFriend = null;
	private LinearLayout menu_setting = null;
	private LinearLayout menu_message = null;
	
	
	/**
	 * URL of the group-list request, kept so Back can cancel it while it is still running.
	 */
	private String curPicUrl ="";
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Must run before setContentView, which the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = getIntent();
		newsId = trim(intent.getStringExtra("newsId"));
		termId = trim(intent.getStringExtra("termId"));
		cachePath = trim(intent.getStringExtra("localNewsPath"));
		ExpressLog.out(TAG, "onCreate_cachePath:" + cachePath);
		fileAbsPath = trim(intent.getStringExtra("fileAbsPath"));
		subId = trim(intent.getStringExtra("subId"));
		postion = trim(intent.getStringExtra("rollNewsIndex"));
		// Shared image directory used when a photo has no cache path or its own path has no file.
		defaultCachePath = CacheManager.getRootPath(getBaseContext(), false) + 
		                   File.separator + 
		                   getString(R.string.CachePath) + 
		                   getString(R.string.CachePathGroupPic);
		
		setContentView(R.layout.pic_view);	
		
		initLayout();
		
		 initMenuEvent();
        
        
		// With local photos, the first one is shown and the next is prefetched; otherwise the
		// group list is requested, and onDataReady shows the photo when it arrives.
		arrayList = getPhoto(newsId);
		ExpressLog.out(TAG, "onCreate_arrayList.size():" + arrayList.size());
		if (arrayList.size() > 0)
		{
			updatePhoto(arrayList.get(index), true);
		} 
		else
		{			
			downloadPhotos();
		}
		
		createHandler();
		
		// Shows the stored comment count now and requests a fresh one, which onDataReady applies
		// without sending another request.
		updateCommentNum(true);
	}
	
	@Override
	protected void onStart() {
	  super.onStart();
	  imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
	}
	 
	@Override
	public void finish() {
	  super.finish();
	}
	
	      private void initMenuEvent()
      {
	
          includePicViewMenu = (LinearLayout)findViewById(R.id.includePicViewMenu);
          menu_shareFriend   =    (LinearLayout)findViewById(R.id.menu_shareFriend);
          menu_setting       =    (LinearLayout)findViewById(R.id.menu_setting);
          menu_message       =    (LinearLayout)findViewById(R.id.menu_message);
          
          menu_shareFriend   .setOnClickListener(this);
          menu_setting       .setOnClickListener(this);
          menu_message       .setOnClickListener(this);
      
      }
	
	private void initLayout() {				
		picInfo    = (RelativeLayout)findViewById(R.id.pic_info);
		bottomBtn  = (TableLayout)  findViewById(R.id.pic_view_bottom_btn);
	    loading    = (LinearLayout) findViewById(R.id.fullscreen_loading);
		topTitle   = (TextView)     findViewById(R.id.pic_view_toptxt);
		// The activity is the gesture listener; touches reach the detector through onTouch on the
		// switcher.
		gestureDetector = new GestureDetector(this); 
		gestureDetector.setOnDoubleTapListener(new OnDoubleTapListener(){
              @Override
              public boolean onDoubleTap(MotionEvent arg0) {
                // Double tap toggles the picture info bar
                if(isShowBar)
                {
                  isShowBar = false;
                  picInfo.setVisibility(View.GONE);
                }
                else
                {
                  isShowBar = true;
                  picInfo.setVisibility(View.VISIBLE);
                }
                
                return false;
              }
              
              
              @Override
              public boolean onDoubleTapEvent(MotionEvent arg0) {
                return false;
              }
              @Override
              public boolean onSingleTapConfirmed(MotionEvent arg0) {
                return false;
              }});
        imgSwitcher = (ImageSwitcher)findViewById(R.id.pic_view_imgswitcher);
        // makeView supplies the ImageViews that the switcher alternates between for its in and out
        // animations.
        imgSwitcher.setFactory(this);
        imgSwitcher.setOnTouchListener(this);
        // A long-clickable view consumes ACTION_DOWN in its own touch handling, so the later move
        // and up events still arrive at onTouch even though onDown returns false; flings rely on
        // this.
        imgSwitcher.setLongClickable(true);
                        
        Animation in = AnimationUtils.loadAnimation(this,R.anim.img_appear);
        imgSwitcher.setInAnimation(in);
        Animation out = AnimationUtils.loadAnimation(this,R.anim.img_disappear);
        imgSwitcher.setOutAnimation(out);
        download    =  (ImageButton)findViewById(R.id.pic_view_button_download);
        // Both save controls stay disabled until updatePhoto has a decoded bitmap to show.
        download.setEnabled(false);
        
        txtDownload = (TextView) findViewById(R.id.txtSavePictrue);
                 txtDownload.setEnabled(false);
        txtDownload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadToMedia();
			}
		});
        download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadToMedia();
			}
		});
        
        comments = (ImageButton) findViewById(R.id.pic_view_button_comments);
        TextView comment=(TextView) findViewById(R.id.txtViewComments);
        comment.setOnClickListener(new OnClickListener() {
			
    		@Override
    		public void onClick(View v) {
    			commentOnclick();
    			
    		}
    	});
	    comments.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commentOnclick();
			}
		});
	        imgInfo     = (TextView)findViewById(R.id.pic_view_imginfo);
	        imgInfo.setMovementMethod(ScrollingMovementMethod.getInstance());  
	        imgsum      = (TextView)findViewById(R.id.pic_view_imgsum);
	        comments_num     = (TextView)findViewById(R.id.pic_view_comments_num);
	}
	
	
	
	private void commentOnclick(){
		Intent commentIntent = new Intent(this , CommentActivity.class);
		commentIntent.putExtra("newsId", newsId);
		startActivity(commentIntent);
	}
	
	private void createHandler(){
	  // Bound to the main looper so the save thread's results can enable buttons and show toasts
	  // on the UI thread.
	  handler = new Handler(Looper.getMainLooper())
      {
      	public void handleMessage(Message msg)
      	{      		
      		switch (msg.what)
      		{
      			case downloadToMediaStart:
      				download.setEnabled(false);      	
	      			txtDownload.setEnabled(false);      	
      			break;
      			case downloadToMediaTrue:
      				download.setEnabled(true);     
      				txtDownload.setEnabled(true);  
      			    Toast.makeText(getBaseContext(), getString(R.string.picview_download_true), Toast.LENGTH_SHORT).show();
      			break;
      			case downloadToMediaFalse:
      				download.setEnabled(true);    
      				txtDownload.setEnabled(true);  
      		        Toast.makeText(getBaseContext(), getString(R.string.picview_download_false), Toast.LENGTH_SHORT).show();			
           break;
      		}
      	}
      };
	}
	
	private void downloadToMedia(){
		// Runs off the UI thread; the photo is the one at index when the thread starts, not when
		// the button was pressed.
		new Thread(new Runnable(){
			public void run(){
								
				handler.sendEmptyMessage(downloadToMediaStart);
				Photo pic = arrayList.get(index);
				
				String filename = "";
				
				String mInfoStr = pic.getPhotoLink();
				if (mInfoStr != null)
				{
				  filename = mInfoStr.substring(mInfoStr.lastIndexOf('/') + 1);
				}
				byte[] data = pic.getPhotoIcon();
				Bitmap bitMap = null;
				if (data != null)
				{
					bitMap = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
				
				String localPath = pic.getPhotoLocalPath();
				
				// Returns {message, saved path}, or null on failure
				String[] reStrings = CacheManager.saveImagetoMediaStore(getBaseContext() , localPath , filename , bitMap);
				
				if(reStrings != null)
				{
					// When the media store returns another path than the stored local one, the new
					// path is written to the Photo and the database.
					if (!reStrings[1].equals(localPath))
					{
						pic.setPhotoLocalPath(reStrings[1]);
						updatePhotoLocalPath(pic);
					}
					
					handler.sendMessage(handler.obtainMessage(downloadToMediaTrue , reStrings[0]));
				}
				else
				{
					handler.sendEmptyMessage(downloadToMediaFalse);
				}
			}
		}).start();		
	
	}
	
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// With no photos loaded there is nothing to move to.
		if(arrayList.size() <= 0)
		{
			return false;
		}
		// Finger moving left, e.g. from x 300 to x 200 (100 > 60), goes to the next photo; moving
		// right goes back one.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY)
		{

			++index;
			// At the last photo the index is pulled back and only a toast is shown, so the
			// switcher does not animate.
			if(index >= arrayList.size()){
				index = arrayList.size() - 1;
				Toast.makeText(this, getString(R.string.picview_last_pic), Toast.LENGTH_SHORT).show();
				return false;
			}
			
			this.imgSwitcher.setInAnimation(this, R.anim.slide_left_in);
			this.imgSwitcher.setOutAnimation(this, R.anim.slide_left_out);
			updatePhoto(arrayList.get(index) , true);
		}
		
		else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY)
		{
			--index;
			// At the first photo the index is held at 0, again with only a toast.
			if(index < 0){
				index = 0;
				Toast.makeText(this, getString(R.string.picview_first_pic), Toast.LENGTH_SHORT).show();
				return false;
			}
			
			this.imgSwitcher.setInAnimation(this, R.anim.slide_right_in);
			this.imgSwitcher.setOutAnimation(this, R.anim.slide_right_out);
			updatePhoto(arrayList.get(index) , true);
		}
		return false;
	}


	@Override
	public void onLongPress(MotionEvent e) {
		
	}


	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) 
	{
		return false;
	}


	@Override
	public void onShowPress(MotionEvent e) {
	}


	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		return false;
	}


	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Any touch on the image closes the menu before the gesture is processed.
		Utility2_1.hideHomeMenu(includePicViewMenu, false);
		return gestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Maps null or empty extras to "", so the string fields are never null.
	 */
	private String trim(String str) {			
		if (str == null || "".equals(str)) {
			return "";
		} else {
			return str.trim();
		}
		
	}
	
	private void updateCommentNum(boolean isfresh)
	{
		int commNum = new NewsDbAdapter(this).getCommentNum(newsId);
		if (commNum > 0)
		{
			String commNumStr = "";
			// The badge is capped, e.g. 1500 comments shows "999"; zero or fewer hides it.
			if (commNum > 999)
			{
				commNumStr = String.valueOf(999);
			} 
			else
			{
				commNumStr = String.valueOf(commNum);
			}
			comments_num.setText(commNumStr);
			comments_num.setVisibility(View.VISIBLE);
		} 
		else
		{
			comments_num.setVisibility(View.GONE);
		}
		if (isfresh)
		{
			// Entity type 1 with operation 31 marks this as the count request, which onDataReady
			// and onDataError tell apart from the group-list request.
			Utility2_1.getNetData(this, getString(R.string.getNewsCountUrl) + newsId, 1, "-1", 31);
		}
	}
	
	
	@Override
	public void onDataError(BaseEntity baseEntity) {
		
		// Type 1 failures toast only for the group list, not the comment count (operation 31).
		if (baseEntity.getEntityType() == 1 && baseEntity.getEntityOperationType() != 31)
		{
		      Toast.makeText(getBaseContext(), getString(R.string.getPictureFailed), Toast.LENGTH_SHORT).show();			
		}
		if(baseEntity.getEntityType() == 3)
		{			
			// For image requests only the shown photo's failure (operation 42) is toasted; a
			// failed prefetch (41) is silent.
			if (baseEntity.getEntityOperationType() == 42)
			{
				Toast.makeText(getBaseContext(), getString(R.string.getPictureFailed), Toast.LENGTH_SHORT).show();
			}
			
			// Clearing the index lets a later getImage for this photo request it again.
			int returnindex = Integer.valueOf(baseEntity.getEntityIndex());
			if(activeIndexs.contains(new Integer(returnindex))){
		   		  synchronized(locker){
		   			activeIndexs.remove(new Integer(returnindex));
		   		  }
		    }
				
		}
	}


	@Override
	public void onDataReady(BaseEntity baseEntity) {
		try
		{
			if (baseEntity.getEntityType() == 1)
			{
				if (baseEntity.getEntityOperationType() == 31)
				{
					// Comment-count reply: the count is stored, then the badge is redrawn from the
					// database with no new request.
					PhotoGroupParse photoGroupParse = new PhotoGroupParse(getBaseContext(), baseEntity.getObject());
					photoGroupParse.parseCommentsNum(newsId);
					updateCommentNum(false);
				} 
				else
				{
					// Group-list reply: the parser stores the photos, the list is reloaded, and
					// the photo at the request's index is shown without prefetching.
					PhotoGroupParse photoGroupParse = new PhotoGroupParse(getBaseContext(), baseEntity.getObject(), cachePath);
					photoGroupParse.parse();
					
					// This local shadows the index field; it holds the index sent by
					// downloadPhotos.
					int index = Integer.valueOf(baseEntity.getEntityIndex());
					arrayList = getPhoto(newsId);
						if(arrayList.size() > 0)
						{
							updatePhoto(arrayList.get(index) , false);
						}
				}
			}
			else if(baseEntity.getEntityType() == 3)
			{
				// Image reply: the bytes are saved under the default cache directory, and the
				// photo's cache path is set to it and persisted so getImage finds the file there.
				byte[] obj = (byte[])baseEntity.getObject();
				String baseUrl = baseEntity.getBaseUrl();
				String imageName = baseUrl.substring(baseUrl.lastIndexOf('/') + 1);
				
			    Photo pt = arrayList.get(Integer.valueOf(baseEntity.getEntityIndex()));
			    
			    pt.setPhotoCachePath(defaultCachePath);
				
			    updatePhotoCachePath(pt);
				CacheManager.saveByAbsPathToCache
				(
						this,
						pt.getPhotoLink(),
						pt.getPhotoCachePath(),
						imageName,
						obj,
						newsId,
						6
				);	
				
				
				
				// The pending mark is cleared only after the bytes are in the cache, so the next
				// getImage reads the file instead of requesting again.
				int returnindex = Integer.valueOf(baseEntity.getEntityIndex());
				if(activeIndexs.contains(new Integer(returnindex))){
			   		  synchronized(locker){
			   			activeIndexs.remove(new Integer(returnindex));
			   		  }
			    }
				
		    	  ExpressLog.out(TAG, "onDataReady_index:" + this.index + "  returnindex:" + returnindex);	
				
				// Only the photo on screen is redrawn; a prefetched image just stays in the cache
				// until the user flings to it.
				if(this.index == returnindex)
				{
				  updatePhoto(arrayList.get(this.index) , true);	
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	private void downloadPhotos(){
			   // The entity index is the current index, so the reply displays the photo at that
			   // position.
			   String url = getString(R.string.getPhotosUrl) + "newsId=" + newsId +
			                "&imgSize=" + imgSize +
			                "&termId=" + termId + 
			                "&subId=" + subId;
               curPicUrl = url;
			   Utility2_1.getNetData(this, url, 1, String.valueOf(index));
	}
	
	/**
	 * The database is read first; if it has nothing and a group file path was given, that file is
	 * parsed into the database and the database is read again.
	 */
	private ArrayList<Photo> getPhoto(String newsId)
	{

		NewsDbAdapter adapter = new NewsDbAdapter(getBaseContext());

		ArrayList<Photo> photo = adapter.getPhotos(newsId);
	        // Fall back to parsing the cached group file when the database has no photos
	        if ((photo == null || photo.size() == 0) && (fileAbsPath != null && !"".equals(fileAbsPath)))
	        {
			InputStream is = CacheManager.getInputStreamByAbsPath(fileAbsPath);
			PhotoGroupParse photoGroupParse = new PhotoGroupParse(getBaseContext(), is, cachePath);
			photoGroupParse.parse();
			photo = adapter.getPhotos(newsId);
		}
	    
	    
		return photo;
	}
	
	private boolean updatePhotoCachePath(Photo photo)
	{
		NewsDbAdapter adapter = new NewsDbAdapter(getBaseContext());
		return adapter.updatePhotoCachePath(photo);
	}
	
	private boolean updatePhotoLocalPath(Photo photo)
	{
		NewsDbAdapter adapter = new NewsDbAdapter(getBaseContext());
		return adapter.updatePhotoLocalPath(photo);
	}
	
	// Deletes the undecodable cached file and loads the image again
	private Bitmap dealException(Photo photo, int postion)
	{
		try
		{
			String mInfoStr = photo.getPhotoLink();
			String filename = mInfoStr.substring(mInfoStr.lastIndexOf('/') + 1);
			File file = new File(photo.getPhotoCachePath() + File.separator + filename);
			ExpressLog.out(TAG, "dealException_file:" + file.getAbsolutePath());
			if (file.exists())
			{
				FileUtil.forceDelete(file);
			} 
			else
			{
				FileUtil.forceDelete(new File(photo.getPhotoCachePath()));
			}
			getImage(photo , postion);
			byte[] data = photo.getPhotoIcon();			
			ExpressLog.out(TAG, "dealException_data:" + (data == null));
			if (data != null)
			{
				ExpressLog.out(TAG, "dealException_length:" + data.length);
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	private void updatePhoto(Photo photo , boolean isprepare )
	{
		// Fills the photo's icon bytes from cache, or leaves them null and starts a request, which
		// also shows the loading view for the current index.
		getImage(photo , this.index);
		
		topTitle.setText(photo.getPhotoTitle());
		byte[] data = photo.getPhotoIcon();
		ExpressLog.out(TAG, "updatePhoto_data:" + (data == null));
		Bitmap bitmap = null;
		if (data != null)
		{		    
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Bytes that do not decode are treated as a corrupt cache file and handed to
			// dealException.
			if (bitmap == null)
			{
				ExpressLog.out(TAG, "updatePhoto_Decode Exception:" + photo.getPhotoCachePath());
				
				bitmap = dealException(photo , this.index);
			}
		}
		// Without a bitmap the loading view stays visible and saving stays disabled until
		// onDataReady calls this again.
		if (bitmap != null)
		{			
			imgSwitcher.setImageDrawable(new BitmapDrawable(bitmap));
			
			if(isShowBar)
			{
				bottomBtn.setVisibility(View.VISIBLE);
			}
			
			loading.setVisibility(View.GONE);
			download.setEnabled(true);    
			txtDownload.setEnabled(true);
		}
		
		imgInfo.scrollTo(0, 0);
		if(photo.getPhotoAbstract() != null && !"".equals(photo.getPhotoAbstract())){
			imgInfo.setText(photo.getPhotoAbstract());
		} else {
			imgInfo.setText("");
		}
		// One-based counter, e.g. index 2 of five photos shows "3/5".
		imgsum.setText((this.index+1)+"/"+arrayList.size());		
		
		if(isprepare){
			prepareNextImage();
		}
	}
	
	/**
	 * Same lookup as getImage, but any request it sends is marked as a prefetch (operation 41).
	 */
	private void getPrepareImage(Photo photo , int curindex){
		getImage(photo , curindex , true);			
	}
	
	
	private void getImage(Photo photo , int curindex){
		getImage(photo , curindex, false);
	}

	
	// Loads the image from cache, or requests it from the network when missing
	private void getImage(Photo photo , int curindex , boolean isPrepare)
	{
		// Only the photo on screen shows the loading view; a prefetch for another index leaves the
		// screen as it is.
		if(this.index == curindex)
		{
			loading.setVisibility(View.VISIBLE);
			download.setEnabled(false);    
			txtDownload.setEnabled(false);      	
		}
		
		String mInfoStr = photo.getPhotoLink();
		String filename = mInfoStr.substring(mInfoStr.lastIndexOf('/') + 1);
		byte[] obj = null;
		String cachePath = photo.getPhotoCachePath();
		ExpressLog.out(TAG, "getImage_cachePath:" + cachePath);
		// Lookup order: the photo's own cache path, then the default directory; an empty path goes
		// straight to the default.
		if (cachePath == null || "".equals(cachePath))
		{
			cachePath = defaultCachePath;
			obj = CacheManager.getByAbsolutePath(this, filename, cachePath);
		} 
		else
		{
			obj = CacheManager.getByAbsolutePath(this, filename, cachePath);
			if (obj == null && !defaultCachePath.equals(cachePath))
			{
				cachePath = defaultCachePath;
				obj = CacheManager.getByAbsolutePath(this, filename, cachePath);
			}
		}
		// The directory where the file was found is saved, so later lookups hit it first.
		if (obj != null)
		{
			photo.setPhotoCachePath(cachePath);
			updatePhotoCachePath(photo);
		}
		if(obj== null)
		{
		
		   // A request already pending for this index means nothing is sent; the icon is also left
		   // unchanged.
		   if(activeIndexs.contains(new Integer(curindex))){
			   return;
		   } else {
			  synchronized(locker){
			    activeIndexs.add(curindex);
			  }	
		   }
		  
		   
		   // Type 3 marks an image request; the index string lets the reply find its Photo, and 41
		   // or 42 tells a prefetch from a shown photo.
		   Utility2_1.getNetData(this, mInfoStr, 3 ,String.valueOf(curindex) , isPrepare ? 41 : 42);
		}
		// Set even when null, so a photo without cached bytes shows no earlier image.
		photo.setPhotoIcon(obj);
	}
	
	private void prepareNextImage(){
					
		// No prefetch at the last photo, e.g. with five photos nothing is fetched at index 4.
		if(this.index < arrayList.size() - 1)
		{
			 int nextindex = this.index + 1;
			 Photo pic = arrayList.get(nextindex);
			 getPrepareImage(pic , nextindex);
        }
	}


	@Override  
	public View makeView() {  
	    // Each view fills the switcher and scales the image to fit while keeping its aspect ratio.
	    ImageView i = new ImageView(this);  
	    i.setScaleType(ImageView.ScaleType.FIT_CENTER);  
	    i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));  
	    return i;  
	}
	
	private void showShareList()
	{
		// Share text comes from the database; when none is stored the share list is opened with
		// null.
		NewsDbAdapter newDB = new NewsDbAdapter(this);
		newDB.open();
		String mShareInfo = newDB.getNewsShareInfo2(newsId);
		newDB.close();
		if (mShareInfo == null)
		{
			ShareList shareList = new ShareList(this, null);
			shareList.show();
		} 
		else
		{
			ShareList shareList = new ShareList(this, mShareInfo);
			shareList.show();
		}
	}
			
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first closes the menu if hideHomeMenu reports it; otherwise it cancels the group
		// request and returns rollNewsIndex before the default handling finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{		    
			if(Utility2_1.hideHomeMenu(includePicViewMenu, false)){
				return true;
			}
			if(curPicUrl != null && !"".equals(curPicUrl)){
				NetConnection.getInstance().cancelCurTask(curPicUrl);
			}
			
			Intent postionintent = new Intent().putExtra("rollNewsIndex", postion);
			setResult(RESULT_OK, postionintent);
			
		} 
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// Menu key: when hideHomeMenu returns true the key is consumed here.
			if(Utility2_1.hideHomeMenu(includePicViewMenu, true)){
				return true;
			}
		}
	    
	    
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void onClick(View v) {
			// The menu is closed before any item's action runs.
			Utility2_1.hideHomeMenu(includePicViewMenu, false);
			switch(v.getId())
			{
				case R.id.menu_shareFriend: {
					showShareList();
					
					break;
				}
				case R.id.menu_setting:{
					Intent setting = new Intent(this,SystemSettingActivity.class);
					startActivity(setting);
					
					break;
				}
				
				case R.id.menu_message:{
					Intent config = new Intent(this, FeedbackActivity.class);
					String adviceUrl = getString(R.string.userMessageUrl);
					config.putExtra("rurl", adviceUrl);
					startActivity(config);
					try
					{
						// Logging failures are only printed, so opening the feedback screen is not
						// affected.
						LogManager.getInstance(this).writeLogInfo("options" , "20");	
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}					
					break;
				}
				
			}
	}

	/**
	 * Progress events are ignored.
	 */
	@Override
	public void onProgress(BaseEntity baseEntity) {
		
	}
}
