/*
 * Static helpers shared by the news client's screens. They produce relative-time labels, show and
 * dismiss progress dialogs, check external storage, convert bitmaps, clean file names and route
 * special URL schemes to system activities. Each network helper builds a BaseEntity from the URL,
 * operation type, index and method type, wraps it with the listener in a NetConnection.NetTask,
 * and hands it to the shared NetConnection instance on either the urgent or the normal queue. The
 * subscription helpers merge default channels into the user's list and push locally recorded
 * subscribe changes to the server; delSubsribeChange clears those records only when the server
 * reply parses as success.
 */
package com.sohu.newsclientChangshaNews.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sohu.newsclientChangshaNews.R;
import com.sohu.newsclientChangshaNews.net.BaseEntity;
import com.sohu.newsclientChangshaNews.net.IEventListener;
import com.sohu.newsclientChangshaNews.net.NetConnection;
import com.sohu.newsclientChangshaNews.nui.MySubscribe;
import com.sohu.newsclientChangshaNews.nui.Subscribe;
import com.sohu.newsclientChangshaNews.nui.SubscribeChangeParse;
import com.sohu.newsclientChangshaNews.util.FileUtil;
import com.sohu.newsclientChangshaNews.util.NewsDbAdapter;
import com.sohu.newsclientChangshaNews.util.PersonalPreference;
import com.sohu.newsclientChangshaNews.weibo.ShareToSohuMBlog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Utility2_1 {

	/**
	 * Log tag passed to ExpressLog.out by splitUniqueName and both addDiffSubcribe methods; the
	 * other log calls pass the same text as a literal.
	 */
	static final String TAG = "Utility2_1";
	
	/**
	 * 将时间转化成分钟差
	 * @param timeBefore
	 * @return
	 */
	public static String timeToMinus(String timeBefore){
		// Default label, returned unchanged when the timestamp cannot be parsed.
		String sMinus = "5分钟前";
		// The input must start with the pattern yyyy-MM-dd HH:mm:ss after trimming; it is read in
		// the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		long minus = 0;
		try {
			date = sdf.parse(timeBefore.trim());
			// The absolute difference is used, so a time in the future also gets a "before" label.
			minus = Math.abs(System.currentTimeMillis()-date.getTime());
			// Buckets by elapsed milliseconds: up to 59 s gives seconds, up to 3599 s gives
			// minutes, up to 86399 s gives hours, and anything longer gives days. For example,
			// 7,250,000 ms is past the minute limit but under the hour limit, so
			// 7250000/1000/60/60 = 2 hours.
			if(minus <= 59000)
				sMinus = (minus/1000)+"秒前";
			else if(minus <= 3600*1000-1000)
				sMinus = (minus/1000/60)+"分前";
			else if(minus <= 86400*1000-1000)
				sMinus = (minus/1000/60/60)+"时前";
			else 
				sMinus = (minus/1000/60/60/24)+"天前";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sMinus;
	}
	
	/**
	 * 初始化ProgressDialog的加载
	 * @param ctx
	 * @param sMsg
	 * @param cancelable
	 * @return
	 */
	public static ProgressDialog initProgressDlg(Context ctx, String sMsg, boolean cancelable){
		// The dialog is shown before it is returned; keep the reference so it can be passed to
		// dismissDlg and isDlgVisible.
		ProgressDialog pd = new ProgressDialog(ctx);
		pd.setMessage(sMsg);
		pd.setCancelable(cancelable);
		pd.show();
		return pd;
	}
	
	/**
	 * 关闭ProgressDialog
	 * @param pd
	 */
	public static void dismissDlg(ProgressDialog pd){
		// Tolerates null, and any exception from dismiss is printed and swallowed, so callers need
		// no try block.
		if (pd != null) {			
			try{
				pd.dismiss();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 判ProgressDialog是否还显示
	 * @param pd
	 * @return
	 */
	public static boolean isDlgVisible(ProgressDialog pd){
		// A null dialog counts as not showing.
		if(pd!=null)
			return pd.isShowing();
		return false;
	}
	
	/**
	 * 判断sdcard是否存在
	 * @param withFreeCheck 是否扫描可用空间
	 * @param minFree 最小可用空间(B)
	 * @return 
	 */
	public static boolean isSdcardExist(boolean withFreeCheck, long minFree) {
			// Stays false when storage is not mounted. When mounted, the free-space test runs only
			// if it is requested and minFree is positive; otherwise being mounted alone gives
			// true.
			boolean bChecked = false;
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				if(withFreeCheck && minFree>0){
					File path = Environment.getExternalStorageDirectory();
					StatFs stat = new StatFs(path.getPath());
					long blockSize = stat.getBlockSize();  
					long availableBlocks = stat.getAvailableBlocks();
					// Free bytes are available blocks times block size, e.g. 1000 × 4096 =
					// 4,096,000. The result must be strictly greater than minFree, so exactly
					// equal fails.
					long freeSDSize = availableBlocks*blockSize;
					if(freeSDSize > minFree)
						bChecked = true;
					else 
						bChecked = false;
				}
				else
					bChecked = true;
			}
			return bChecked;
		}
	
	/**
	 * Drawable对象转换成Bitmap
	 * @param drawable
	 * @return
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {  
		// Only a BitmapDrawable is accepted; any other Drawable type throws ClassCastException
		// here.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
	    return bitmap;  
	}
	
	/**
	 * 将Drawable转换成Bytes
	 * @param context
	 * @param format
	 * @param nIconId
	 * @return
	 */
	public static byte[] drawableToBytes(Context context, Bitmap.CompressFormat format, int nIconId) {
		// Stays null if anything in the try throws. When the resource cannot be decoded,
		// decodeResource gives null, compress throws NullPointerException, and the method returns
		// null.
		byte[] bitmapdata = null;
		ByteArrayOutputStream stream = null;
		
		try {
			stream = new ByteArrayOutputStream();
			Bitmap bitMap = BitmapFactory.decodeResource(context.getResources(), nIconId);
			// Quality 100 is the best setting for lossy formats and is ignored by PNG. The bitmap
			// is decoded for this call alone, as it is recycled right after.
			bitMap.compress(format, 100, stream);
			bitMap.recycle();
			bitMap = null;
			bitmapdata = stream.toByteArray();
		} catch (Exception e1) {	
			e1.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}
		return bitmapdata;
	}
	
	/**
	 * 去除字符串中的特殊字符
	 * 用以匹配合法的文件路径
	 * @param input
	 * @return 去除特殊字符后的字符串
	 */
	public static String replaceSpecialChars(String input){
		// Strips nine characters that are not allowed in file names, so "a/b:c?.txt" becomes
		// "abc.txt". The input must be non-null.
		input = input.replace("/", ""); //unix\linux
		input = input.replace("\\", ""); //windows
		input = input.replace(":", "");
		input = input.replace("*", "");
		input = input.replace("?", "");
		input = input.replace("\"", "");
		input = input.replace("<", "");
		input = input.replace(">", "");
		input = input.replace("|", "");
		return input;
	}
	
	/**
	 * 请求外部接口的数据
	 * @param lis
	 * @param url
	 * @param operType
	 * @param sIndex
	 */
	public static void getUrgentNetData(IEventListener lis, String url, int operType,String sIndex) {		
		// Defaults the method type to 1.
		getUrgentNetData(lis,url,operType,sIndex,1);
	}
	
	/**
	 * 请求外部接口的数据
	 * @param lis
	 * @param url
	 * @param operType
	 * @param sIndex
	 * @param methodType
	 */
	public static void getUrgentNetData(IEventListener lis, String url, int operType, String sIndex, int methodType ) {		
		// Unlike getNetData, this overload has no empty-URL check, and the task always goes to the
		// urgency queue.
		BaseEntity entity = new BaseEntity(operType);
		entity.setBaseUrl(url);
		entity.setEntityIndex(sIndex);
		entity.setEntityOperationType(methodType);
		NetConnection conn = NetConnection.getInstance();
		NetConnection.NetTask task = new NetConnection.NetTask(entity, lis);
		conn.addUrgencyTask(task);
	}
	
	/**
	 * 加入到网络请求的队列,统一处理
	 * @param lis
	 * @param url
	 * @param operType
	 * @param sIndex
	 */
	public static void getNetData(IEventListener lis, String url, int operType,String sIndex, int methodType){
		// A null or empty URL drops the request silently, so the listener is never called.
		if(url==null || "".equals(url)) return;
		BaseEntity entity = new BaseEntity(operType);
		entity.setBaseUrl(url);
		entity.setEntityIndex(sIndex);
		entity.setEntityOperationType(methodType);
		NetConnection conn = NetConnection.getInstance();
		NetConnection.NetTask task = new NetConnection.NetTask(entity, lis);
		conn.addNetTask(task);
	}
	
	public static void getNetData(IEventListener lis, String url, int operType, String sIndex){
		// Defaults the method type to 1 and uses the normal queue.
		getNetData(lis, url, operType, sIndex, 1);
	}
	
	/**
	 * 加入到网络请求的队列,统一处理
	 * @param lis
	 * @param params
	 */
	public static void getNetData(IEventListener lis, BaseEntity.EntityParams params, boolean needPriority){
		
		// Also copies the cache path, cache base path and cache file name from params;
		// needPriority chooses between the urgent and normal queues.
		BaseEntity entity = new BaseEntity(params.type);
		entity.setBaseUrl(params.url);
		entity.setEntityIndex(params.index);
		entity.setEntityOperationType(params.optType);
		entity.setCachePath(params.cachePath);
		entity.setCacheBasePath(params.cacheBasePath);
		entity.setCacheFileName(params.cacheFileName);
		NetConnection conn = NetConnection.getInstance();
		NetConnection.NetTask task = new NetConnection.NetTask(entity, lis);
		
        if(needPriority)
			conn.addUrgencyTask(task);
        else
        	conn.addNetTask(task);
	}
	
	/**
	 * 读取assets目录下文件的内容
	 * @param ctx
	 * @param fName
	 * @return
	 */
    @Deprecated
	public static String getAssetsFile(Context ctx, String fName){
		ByteArrayOutputStream bais = null;
		InputStream is = null;
		String sRet  = null;
		try{
			// The buffer is created before the asset is opened. If open or read throws, the method
			// still returns whatever bytes were read, possibly none, instead of null.
			bais = new ByteArrayOutputStream();
			is = ctx.getAssets().open(fName);
			byte[] b = new byte[256];
			int readLen = -1;
			while((readLen=is.read(b))!=-1){
				bais.write(b, 0, readLen);
				b = new byte[256];
			}
			b = null;
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			try{
				if(bais!=null)
					bais.close();
				if(is!=null)
					is.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		
		if(bais!=null)
			sRet = new String(bais.toByteArray());
		return sRet;
	}


    public static void updateMySuscribe(MySubscribe ms) {
	}
    
	/**
	 * 分享给好友(微博)
	 * @param ctx
	 * @param content
	 */
	public static void shareToFriend(final Activity ctx,final String content){
		// 启动微博发布功能
		String accountInfo = PersonalPreference.getInstance(ctx).getSohuMBlogAccountInfo();
		// Non-empty saved account info skips the login dialog. getSohuMBlogAccountInfo must not
		// return null here.
		if (accountInfo.length() > 0) {// 如果存在该值则直连微博
			publishBlog(ctx,content,1);
		} 
		else {// 验证用户
			final LayoutInflater inflater = ctx.getLayoutInflater();
			final View layout = inflater.inflate(R.layout.mbloglogin,
					(ViewGroup) ctx.findViewById(R.id.mbloglogindialog));
			final EditText etAccount = (EditText) layout.findViewById(R.id.etaccount);
			String name = PersonalPreference.getInstance(ctx).getSohuMBlogAccountName();
			// Pre-fills the account field with the last name entered.
			if (name != null && !"".equals(name))
				etAccount.setText(name);
			new AlertDialog.Builder(ctx)
					.setTitle(ctx.getString(R.string.sohumblogLogin))
					.setView(layout)
					.setPositiveButton(ctx.getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									EditText etPassword = (EditText) layout
											.findViewById(R.id.etpassword);
									String accountname = etAccount.getText()
											.toString();
									String accountPwd = etPassword.getText()
											.toString();
									// The name is saved before it is verified, so the next dialog
									// pre-fills it even when login fails.
									PersonalPreference.getInstance(ctx).setSohuMBlogAccountName(accountname);
									if (accountname.length() != 0&& accountPwd.length() != 0) {
										// On success, the account info is stored only when
										// auto-login is checked; otherwise the login dialog
										// appears again on the next share.
										if (ShareToSohuMBlog.verifyAccount(ctx.getApplicationContext(), accountname,accountPwd)) {
											CheckBox cbAutoLogin = (CheckBox) layout.findViewById(R.id.cbautologin);
											if (cbAutoLogin.isChecked())
												PersonalPreference.getInstance(ctx).setSohuMBlogAccountInfo(ShareToSohuMBlog.mAccountInfo);
											//发布微博
											publishBlog(ctx,content,1);
										}else {
											// Wrong credentials and empty fields show the same
											// failure toast.
											Toast.makeText(ctx,ctx.getString(R.string.loginFailed),
													Toast.LENGTH_LONG).show();
										}
									} else {
										Toast.makeText(ctx,ctx.getString(R.string.loginFailed),Toast.LENGTH_LONG).show();
									}
								}
							})
					.setNegativeButton(ctx.getString(R.string.cancel),null).show();

		}
	}
	
	/**
	 * 发布微博
	 * @param ctx
	 * @param content
	 * @param blog_type
	 */
	private static void publishBlog( Context ctx,String content,int blog_type) {
		// Both callers in this class pass blog_type 1.
		Intent intent = new Intent(ctx,ShareToSohuMBlog.class);
		intent.putExtra("content", content);
		intent.putExtra("blog_type", blog_type);
		ctx.startActivity(intent);
	}
	
	/**
	 * 分解唯一字符串
	 * @param intent
	 * @param name
	 */
	public static boolean splitUniqueName(Intent intent,String name) {
		boolean isSplit = false;
		// Expects names like "12_345.xml": the text before the first '.' is split on '_', giving
		// termId "12" and newsId "345". Without a dot it returns false and leaves the intent
		// untouched.
		int index = name.indexOf('.');
		if(index != -1)
		{
			String[] term_newsid = name.substring(0, index).split("_");
			intent.putExtra("termId", term_newsid[0]);
			intent.putExtra("newsId", term_newsid[1]);
			ExpressLog.out(TAG, "Utility2_1_splitUniqueName:" + name);
			isSplit = true;
		}
		return isSplit;
	}
	
	/**
	 * 访问特定的url
	 * @param ctx
	 * @param url
	 * @param content
	 * @return
	 */
	public static boolean visitWebUrl(Context ctx, String url,String content){
		boolean isVisit = false;
		try{
			if(url.startsWith("sms:")||url.startsWith("mms:")){
				int httpIndex = url.indexOf("http");
				Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,Uri.parse("smsto:"));
				if(content == null){
					if(httpIndex != -1){
						intent.putExtra("sms_body", url.substring(httpIndex));
					}
					else{
						intent.putExtra("sms_body", ctx.getString(R.string.sms_content_wap));
					}
				}
				else{
					intent.putExtra("sms_body",content);
				}
				
				ctx.startActivity(intent);
				isVisit = true;
			}
			else if(url.startsWith("tel:")){
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(url));
				ctx.startActivity(intent);
				isVisit = true;
			}
			else if(url.startsWith("wtai://wp/mc;")){
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("tel:"+url.substring("wtai://wp/mc;".length())));
				ctx.startActivity(intent);
				isVisit = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return isVisit;
	}
	
	/**
	 * 根据当前的订阅，取得新闻列表的背景信息
	 * @param ctx
	 */
	public static void getNetBgInfo(IEventListener listener,Context ctx, boolean isMySub) {
		// 拼接订阅的频道ID
		String url = ctx.getString(R.string.getHomeBgImgUrl);
		// Channel ids are appended straight after the base URL, so that string must already end
		// with its query separator.
		String sSubStr = PersonalPreference.getInstance(ctx).getRssNewsIds();
		if (!"".equals(sSubStr)) 	// 当有频道订阅时，根据订阅信息取得新闻列表的背景图
			url += "v=" + sSubStr;
		
		if(isMySub)
			url += (url.contains("v=")?"&mySub=1":"mySub=1");
		Utility2_1.getUrgentNetData(listener,url,1,"-1",11);
	}
	
	/**
	 * 添加两个频道的差异部分
	 * @param aSub
	 * @param defSub
	 */
	public static void addDiffSubcribe(ArrayList<MySubscribe> aSub,ArrayList<? extends MySubscribe> defSub) {
		
		// A null default list does nothing, and an empty user list simply receives every default
		// in order.
		if(defSub == null)
			return;
		int aSize = aSub.size();
		if(aSize == 0) // 此种情况下直接将订阅返回默认的频道
		{
			aSub.addAll(defSub);
			return;
		}
		HashMap<String,Integer> map = new HashMap<String,Integer>();
		for(int i=0;i<aSize;i++)
		{
			ExpressLog.out(TAG, "aList.get(i).getSubId():" + aSub.get(i).getSubId());
			map.put(aSub.get(i).getSubId(), 0);
		}
		aSize = defSub.size();
		ExpressLog.out(TAG, "addDiffSubcribe_map:" + map.toString() + "  size:" + aSize);
		
		// Defaults are walked backwards and each missing one is inserted at index 0, so they end
		// up in front in their original order. For example, defaults [A,B,C] and user [B] give
		// [A,C,B].
		for(int i=aSize-1;i>=0;i--)
		{
			ExpressLog.out(TAG, "subscribe.getSubId()_addBefore00:" + i);
			MySubscribe subscribe = defSub.get(i);
			ExpressLog.out(TAG, "subscribe.getSubId()_addBefore11:" + subscribe.getSubId());
			if(!map.containsKey(subscribe.getSubId()))
			{
				ExpressLog.out(TAG, "defSubs.get(i).getSubId()_add:" + subscribe.getSubId());
				aSub.add(0, subscribe);								
			}
		}
		map.clear();
	}
	
	/**
	 * 添加两个频道的差异部分
	 * @param aSub
	 * @param defSub
	 */
	public static void addDiffSubcribe2(ArrayList<MySubscribe> aSub,ArrayList<MySubscribe> defSub) {
		
		// Same merge as addDiffSubcribe, but it accepts only a list typed exactly as MySubscribe.
		if(defSub == null)
			return;
		int aSize = aSub.size();
		if(aSize == 0) // 此种情况下直接将订阅返回默认的频道
		{
			aSub.addAll(defSub);
			return;
		}
		HashMap<String,Integer> map = new HashMap<String,Integer>();
		for(int i=0;i<aSize;i++)
		{
			ExpressLog.out(TAG, "aList.get(i).getSubId():" + aSub.get(i).getSubId());
			map.put(aSub.get(i).getSubId(), 0);
		}
		aSize = defSub.size();
		ExpressLog.out(TAG, "addDiffSubcribe_map:" + map.toString() + "  size:" + aSize);
		
		for(int i=aSize-1;i>=0;i--)
		{
			ExpressLog.out(TAG, "subscribe.getSubId()_addBefore00:" + i);
			MySubscribe subscribe = defSub.get(i);
			ExpressLog.out(TAG, "subscribe.getSubId()_addBefore11:" + subscribe.getSubId());
			if(!map.containsKey(subscribe.getSubId()))
			{
				ExpressLog.out(TAG, "defSubs.get(i).getSubId()_add:" + subscribe.getSubId());
				aSub.add(0, subscribe);								
			}
		}
		map.clear();
	}
	
	/**
	 * 同步本地订阅的数据到服务器
	 * @param listener
	 * @param ctx
	 */
	public static void syncLocalToServer(IEventListener listener, Context ctx){
		NewsDbAdapter ndba = new NewsDbAdapter(ctx);
		ArrayList<Subscribe> arrayList = ndba.getSubscribeChange();
		
		ExpressLog.out(TAG, "syncLocalToServer_arrayList:" + arrayList.size());
		
		// With no recorded changes, nothing is sent.
		if(arrayList.size() > 0)
		{
			StringBuffer yesBuffer = new StringBuffer();
			yesBuffer.append("yes=");
			StringBuffer noBuffer = new StringBuffer();
			noBuffer.append("&no=");
			for(Subscribe sub : arrayList)
			{

				// A change with pubSubs 1 goes to the yes list and any other value goes to the no
				// list. Ids are comma-terminated, e.g. yes=3,7,&no=5, and an empty side still
				// appears as a bare "yes=" or "&no=".
				if (sub.getPubSubs()==1) {
					yesBuffer.append(sub.getSubId()+",");
				}else {
					noBuffer.append(sub.getSubId()+",");
				}
			}
			
			String url = ctx.getString(R.string.changeSubMagazieUrl) +
						yesBuffer.toString() +
						noBuffer.toString();
			
			ExpressLog.out("Utility2_1","syncLocalToServer_url:" + url);
			Utility2_1.getUrgentNetData(listener, url, 1, "-1", 21);
			
		}
	}
	
	/**
	 * 删除本地的订阅变化的内容
	 * @param ctx
	 * @param baseEntity
	 */
	public static void delSubsribeChange(Context ctx, BaseEntity baseEntity){
		// Local change records are deleted only when the reply parses as success, so after a
		// failure the next syncLocalToServer call sends them again.
		boolean isOk = new SubscribeChangeParse(ctx,baseEntity.getObject()).parseResult();
		ExpressLog.out("Utility2_1","delSubsribeChange_isOk:" + isOk);
		if(isOk)
		{
			NewsDbAdapter ndba = new NewsDbAdapter(ctx);
			ndba.delSubscribeChange();
		}
	}
	
	/**
	 * 隐藏首页的菜单
	 * @param llMenu
	 * @param hasMenu
	 * @return
	 */
	public static boolean hideHomeMenu(LinearLayout llMenu,boolean hasMenu){
		boolean hasMenuFinal = hasMenu;
		// A visible menu is hidden and true is returned. A hidden menu is shown only when hasMenu
		// is true; when hasMenu is false it stays hidden and false is returned.
		if(llMenu.getVisibility() == LinearLayout.VISIBLE)
		{
			llMenu.setVisibility(LinearLayout.GONE);
			hasMenuFinal = true;
		}
		else if(hasMenu){
			llMenu.setVisibility(LinearLayout.VISIBLE);
			hasMenuFinal = true;
		}
		return hasMenuFinal;
	}
	
	/**
	 * 同步本地缓存到userPreference
	 * @param context
	 */
	public static void syncLocalCacheSize(final Context context){
		// The size is computed on a new thread, so the preference is updated some time after this
		// method returns, not when it returns.
		new Thread(new Runnable() {
			public void run() {
				long cacheSize = CacheManager.getTotalCacheSize(context);
				PersonalPreference.getInstance(context).setTotalCacheSize(cacheSize);
			}
		}).start();
	}
	
	/**
	 * 比如数据库已经被删除了，但是本地的目录依然存在，这时要核对比较，进行清空
	 * @param context
	 */
	public static void alineCache(Context context,String rssId,String subId){
		NewsDbAdapter nda = new NewsDbAdapter(context);
		// The database is opened only to read the list of cache entries it still knows, and it is
		// closed before the directory is checked against that list. Any exception from
		// checkDirectory is printed and swallowed.
		nda.open();
		ArrayList<String> arrayList = nda.getCacheList2(rssId, subId);
		nda.close();
		String cacheLocation = PersonalPreference.getInstance(context).getCacheLocation();
		File dir = new File(cacheLocation);
		try {
			FileUtil.checkDirectory(dir, arrayList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static int dip2pix(Context context,int dips){
	    float scale = context.getResources().getDisplayMetrics().densityDpi;
	    // Scale is densityDpi over 160, computed in integer math with the multiply first. For
	    // example, 10 dips at 240 dpi gives 10*240/160 = 15, while 3 dips at 120 dpi gives 360/160
	    // = 2 after truncation.
	    int pixed = dips*(int)scale/160;
	    return pixed;
	}
	
	public static int pix2dip(Context context,int pixels){
	    float scale = context.getResources().getDisplayMetrics().densityDpi;
	    // Inverse of dip2pix, e.g. 15 pixels at 240 dpi gives 15*160/240 = 10 dips, also
	    // truncated.
	    int dips = pixels*160/(int)scale;
	    return dips;
	 }
	
}
