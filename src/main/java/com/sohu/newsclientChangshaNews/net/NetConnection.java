/*
 * Runs queued HTTP GET requests one at a time on a single background thread and hands each result
 * back through a Handler to the listener supplied with the request. Callers add NetTask objects to
 * a shared LinkedList: normal work goes at the tail and urgent work at the head. A request whose
 * base URL is empty, already queued or already running is not added again. The worker polls the
 * head and publishes it in the static currentTask field, which the cancel methods read. It runs
 * the task synchronously and then sleeps 500 ms. Each task opens the connection, reads the body as
 * text, bytes or a file path, and posts code 1000, 1002 or -1 to its Handler.
 */
package com.sohu.newsclientChangshaNews.net;

import android.os.Handler;
import android.os.Message;

import com.sohu.newsclientChangshaNews.comm.ExpressLog;
import com.sohu.newsclientChangshaNews.comm.NewsApp;
import com.sohu.newsclientChangshaNews.inter.IRecycle;
import com.sohu.newsclientChangshaNews.util.Base64;
import com.sohu.newsclientChangshaNews.util.ConnectionUtil;
import com.sohu.newsclientChangshaNews.util.PersonalPreference;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.GZIPInputStream;

public class NetConnection extends Thread implements IRecycle {
	private static final String TAG = "NetConnection";
	/**
	 * Singleton instance. getInstance creates it lazily, restartRunning may replace it with a
	 * fresh thread, and recycle clears it.
	 */
	private static NetConnection connection = null;
	//请求数据列表
	LinkedList<NetTask> taskList = new LinkedList<NetTask>();
	
	/**
	 * Read by the worker on each pass. It is volatile so that changes made by stopRunning and
	 * restartRunning on other threads are seen. Clearing it lets the current task finish, and run
	 * then returns after its sleep.
	 */
	private volatile boolean isRunning = true;
	/**
	 * Static, so it is shared by every instance. run writes it under the taskList lock, but the
	 * cancel methods null it without that lock, so readers copy it to a local before using it.
	 */
	private static NetTask currentTask = null;
	
	private NetConnection() {}
	
	/**
	 * Only builds the object; the thread does not start until the first task is added.
	 */
	public static NetConnection getInstance() {
		if (connection == null) {
			connection = new NetConnection();
		}
		return connection;
	}
	
	/**
	 * 添加最低等级请求任务
	 * @param entity
	 */
	public void addNetTask(NetTask entity) {
		// Duplicates and empty URLs are dropped, but the worker is still started if it has never
		// run.
		if (!isTaskExist(entity, false)) {
			synchronized (taskList) {
				taskList.add(entity);
			}
		}
		// start() is legal only from the NEW state, so later adds skip it.
		if (connection.getState() == State.NEW) {
			connection.start();
		}
	}
	
	/**
	 * 添加最高等级请求任务，常用于用户体验要求高或者优先级高的任务
	 * @param entity
	 */
	public void addUrgencyTask(NetTask entity) {
		// For a duplicate, isTaskExist has already moved the queued copy to the head, so the new
		// entity is dropped rather than queued twice.
		if (!isTaskExist(entity, true)) {
			synchronized (taskList) {
				taskList.addFirst(entity);
			}
		}
		if (connection.getState() == State.NEW) {
			connection.start();
		}
	}
	
	/**
	 * 判断请求任务是否已经存在，紧急任务如果存在则移到列表头部
	 * @param entity
	 * @param urgency
	 * @return
	 */
	private boolean isTaskExist(NetTask entity, boolean urgency) {
		// Identity is the base URL alone. Two tasks with the same URL but different listeners
		// count as one, and the second listener is never called.
		boolean exist = false;
		String url = entity.entity.getBaseUrl();
		// A null or empty URL is reported as existing, so it is never queued.
		if (url == null || "".equals(url)) {
			exist = true;
		}
		else {
			synchronized (taskList) {
				// Scans from the tail and stops at the first match. For urgent tasks the match
				// moves to the head; for example, queue [A, B, C] with an urgent C becomes [C, A,
				// B].
				for (int i = taskList.size() - 1; i >= 0; i--) {
					NetTask item = taskList.get(i);
					if (url.equals(item.entity.getBaseUrl())) {
						exist = true;
						if (urgency) {
							taskList.remove(item);
							taskList.addFirst(item);
						}
						break;
					}
				}
			}
			// A canceled running task does not block a fresh request for the same URL.
			NetTask running = currentTask;
			if (!exist && running != null && !running.isCanceled && url.equals(running.entity.getBaseUrl())) {
				exist = true;
			}
		}
		return exist;
	}
	
	@Override
	public void run() {
		try {
			while (isRunning) {
				NetTask task;
				synchronized (taskList) {
					// poll returns null on an empty queue, which also clears currentTask.
					currentTask = taskList.poll();
					// cancelCurTask may set currentTask to null at any time, so the worker keeps
					// its own reference to the task it runs.
					task = currentTask;
				}
				// Tasks canceled while still queued are skipped with no callback.
				if (task != null && !task.isCanceled) {
					if (task != null) {
						// Blocks this thread for the whole download, so queued tasks wait for it.
						// Each attempt can take up to one connect timeout plus read timeouts.
						task.excuteTask();
					}
					ExpressLog.out(TAG, "(task==null):" + (currentTask == null));
					if (task != null) {
						ExpressLog.out(TAG, "currentTask:" + task.entity.getBaseUrl());
					}
				}
				try {
					// Fixed pause after every pass, busy or idle. An empty queue is therefore
					// polled twice a second, and back-to-back tasks start at least 500 ms apart.
					sleep(500);
				} catch (Exception e) {
					e.printStackTrace();
				}							
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cancels only if the running task's base URL matches. The task sees the flag between 256-byte
	 * reads and reports 1002. currentTask is cleared at once, so isTaskExist lets the same URL be
	 * queued again.
	 */
	public void cancelCurTask(String url) {
		NetTask running = currentTask;
		if (running != null && url.equals(running.entity.getBaseUrl())) {
			if (running != null) {
				ExpressLog.out(TAG, "!!!!!cancelCurTask!!!!!:" + url);
				running.cancelTask();
				currentTask = null;
			}
		}
	}
	
	/**
	 * Cancels whatever is running, whatever its URL.
	 */
	public void cancelCurTask() {
		NetTask running = currentTask;
		if (running != null) {
			running.cancelTask();
			currentTask = null;
		}
	}
	
	/**
	 * Drops queued tasks without any callback; the running task is left alone.
	 */
	public void cancelOldTask() {
		synchronized (taskList) {
			taskList.clear();
		}
	}
	
	/**
	 * Only lowers the flag. The worker finishes its current task and its sleep before run returns.
	 */
	public void stopRunning() {
		try {
			isRunning = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Thread.start() throws IllegalThreadStateException unless the state is NEW; that exception is
	 * caught here. A thread that has ended can't start again, so a new one takes over its queue.
	 */
	public void restartRunning() {
		isRunning = true;
		try {
			// A fresh instance takes over the same queue list and becomes the singleton.
			if (connection.getState() == State.TERMINATED) {
				connection = new NetConnection();
				connection.taskList = taskList;
			}
			// If stopRunning was called but run has not returned yet, the thread is usually
			// sleeping, so it is neither NEW nor RUNNABLE. In that case the isRunning set above
			// simply keeps the same thread looping.
			if (connection.getState() == State.NEW || connection.getState() == State.RUNNABLE) {
				connection.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void recycle() {
		// Afterwards the next getInstance builds a new, unstarted instance with its own empty
		// queue.
		stopRunning();
		synchronized (taskList) {
			taskList.clear();
			taskList = null;
		}
		isRunning = false;
		currentTask = null;
		connection = null;
	}
	
	/**
	 * One request. The entity supplies the URL and type and receives the result, the listener gets
	 * the callbacks, and isCanceled is polled by run and by the read loops.
	 */
	public static class NetTask {
		BaseEntity entity;
		IEventListener listener = null;
		/**
		 * Volatile because cancel calls set it from other threads while the worker reads it.
		 */
		volatile boolean isCanceled = false;
		
		public NetTask(BaseEntity entity, IEventListener listener) {
			this.entity = entity;
			this.listener = listener;
		}
		
		/**
		 * Exceptions are swallowed so that one failing request cannot end the worker loop.
		 */
		public void excuteTask() {
			try {
				createConn();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 网络数据接收处理，类型1-XML，3-图片，4-文件
		 * @param conn
		 */
        private void getData2(HttpURLConnection conn) {
        	byte[] data = null;
        	try {
        		// The type chooses how the body is kept: 1 is decoded as UTF-8 text, 3 is kept as
        		// raw bytes, and 4 becomes the path returned by cacheFile. Any other type sends no
        		// message, so the listener hears nothing.
        		int type = entity.getEntityType();
        		ExpressLog.out(TAG, "getData2:" + type);
        		switch(type) {
    			case 1:	//XML
    				data = getStreamData(conn);
    				// Checked before the null test because a canceled read also returns null; this
    				// order reports 1002 rather than an error.
    				if(isCanceled) {
        				entity.setEntityStatus(1002);
        				mHandler.sendMessage(mHandler.obtainMessage(1002, entity));
        				break;
        			}
    				else if(data == null) {	
    					entity.setObject("Get xml data error!");
    					mHandler.sendMessage(mHandler.obtainMessage(-1, entity));
    				}
    				else {
    					entity.setObject(new String(data, "UTF-8"));
    					data = null;
    					mHandler.sendMessage(mHandler.obtainMessage(1000, entity));
    				}
    				break;
    			case 3:	//图片
    				data = getStreamData(conn);
    				if(isCanceled) {
        				entity.setEntityStatus(1002);
        				mHandler.sendMessage(mHandler.obtainMessage(1002, entity));
        				break;
        			}
    				else if(data == null) {	
    					entity.setObject("Get image data error!");;
    					mHandler.sendMessage(mHandler.obtainMessage(-1, entity));
    				}
    				else {
    					entity.setObject(data);
    					data = null;
    					mHandler.sendMessage(mHandler.obtainMessage(1000, entity));
    				}
    				break;
    			case 4:	//缓存文件
    				// No cancel check on this path; the path is reported with 1000.
    				String filepath = cacheFile(conn);
    				entity.setObject(filepath);
    				mHandler.sendMessage(mHandler.obtainMessage(1000, entity));
    				break;
    			}
    		} catch(Exception e) {
    			e.printStackTrace();
    			// The error text carries the URL and the exception message for the listener.
    			entity.setObject("Url2:" + entity.getBaseUrl() + "  Error2:" + e.getMessage());
        		mHandler.sendMessage(mHandler.obtainMessage(-1, entity));
    		}
		}
        
        //初始化HttpURLConnection连接参数
        private HttpURLConnection initUrlConnect(boolean image, String baseUrl) throws Exception {
        	URL aURL = new URL(ConnectionUtil.getCmwapConnUrl(baseUrl, NewsApp.getInstance()));
    		HttpURLConnection conn = (HttpURLConnection)aURL.openConnection();
    		// The 10-second constants times 1000 give 10000 ms for connecting and again for each
    		// read.
    		conn.setConnectTimeout(CONN_TIME_OUT * 1000);	//连接超时，单位毫秒
    		conn.setReadTimeout(READ_TIME_OUT * 1000); //设置从输入流读取数据的超时时间，单位毫秒
            conn.setRequestMethod("GET"); 
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.addRequestProperty("Content-type", "text/plain");//参数类型Content-type：text/plain，内容类型Content-type：text/xml
            // Because gzip is requested, getStreamData checks Content-Encoding before reading.
            conn.setRequestProperty("Accept-Encoding", "gzip");//申明压缩格式
            // Image URLs are sent without the SCOOKIE header.
            if(!image) {
            	conn.addRequestProperty("SCOOKIE", PersonalPreference.getInstance(NewsApp.getInstance()).getSCookieVal());
            }
            ConnectionUtil.setCmwapRequestHost(baseUrl, conn, NewsApp.getInstance());
        	return conn;
        }
		
		private void createConn() {
            boolean image = false;
            HttpURLConnection conn = null;
			try {
				String baseUrl = entity.getBaseUrl();
				// An empty URL reports -1 at once; finally still runs, with conn null.
				if(baseUrl == null || "".equals(baseUrl)) {
					entity.setObject("Empty url before creating connection!");
        			mHandler.sendMessage(mHandler.obtainMessage(-1, entity));
        			return ;
				}
				else if(baseUrl.endsWith(".png") || baseUrl.endsWith(".jpg") || baseUrl.endsWith(".bmp") || baseUrl.endsWith(".gif")) {
					image = true;
				}
				// Done after the suffix test, since an appended query would hide the extension.
				baseUrl = appendUserId(baseUrl);
				ExpressLog.out(TAG, "createConn_baseUrl:" + baseUrl);
				conn = initUrlConnect(image, baseUrl);
	    		conn.connect();
	    		
	    		//不管什么原因，只尝试有限次网络获取数据
	    		int code = conn.getResponseCode();
	    		// A 200 reply reads the body. HttpURLConnection returns -1 when the reply is not
	    		// valid HTTP, and that case gets one more attempt after 200 ms. Any other code is
	    		// reported as an error with the server's message.
	    		if(code == HttpURLConnection.HTTP_OK) {
	    			getData2(conn);	//获取返回数据流
	    		}
	    		else if(code == -1){	//重新发送一次
	    			destroyConn(conn);
	    			Thread.sleep(200);
	    			ExpressLog.error(TAG, "NetConnection createConn retry!");
	    			conn = initUrlConnect(image, baseUrl);
	    			conn.connect();
	    			// getData checks the response code itself, since this second reply has not
	    			// been checked.
	    			getData(conn);	//获取返回数据流
	    		}
	    		else {	//其他原因，如404、301
        			entity.setObject("Url0:" + entity.getBaseUrl() + "  Error0:" + conn.getResponseMessage());	//连接错误，一般为请求错误
        			mHandler.sendMessage(mHandler.obtainMessage(-1, entity));
        			ExpressLog.error(TAG, "conn.getResponseCode()0:" + conn.getResponseCode() + "  Error0:" + conn.getResponseMessage() + "  BaseUrl0:" + entity.getBaseUrl());
        		}
			} catch (Exception e) {
				e.printStackTrace();
				// No error text is set on this path, so the entity keeps whatever object it
				// already held.
				mHandler.sendMessage(mHandler.obtainMessage(-1, entity));
			}
			finally {
				// Runs on every path. After a retry, conn is the second connection, since the
				// first was already closed above.
				destroyConn(conn);
			}
		}
			
        private void destroyConn(HttpURLConnection conn) {
        	if(conn != null) {
        		try {
        			conn.disconnect();
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        	}
        }
        
        private String appendUserId(String url) {
        	try {
        		String clientID = PersonalPreference.getInstance(NewsApp.getInstance()).getClientID();
        		if(clientID != null && !"".equals(clientID) && !"0".equals(clientID)) {
        			String uidpar = "p1=" + URLEncoder.encode(new String(Base64.encode(clientID.getBytes("utf-8"))), "utf-8");
            		if (!url.contains("?")) {
            			url += "?" + uidpar;
            		} else {
            			url += "&" + uidpar;
            		}
        		}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	return url;
        }
		
		/**
         * 网络数据接收处理
         * @param conn
         */
        private void getData(HttpURLConnection conn) {
        	byte[] data = null;
        	try {
        		int response = conn.getResponseCode();
        		if(response == HttpURLConnection.HTTP_OK) {	//成功接收服务器响应			
        			int type = entity.getEntityType();
        			ExpressLog.out(TAG, "getData:" + type + "  conn.getResponseCode():" + response);
        			switch(type) {
        			case 1:	//XML
        				data = getStreamData(conn);
        				if(isCanceled) {
            				entity.setEntityStatus(1002);
            				mHandler.sendMessage(mHandler.obtainMessage(1002, entity));
            				break;
            			}
        				else if(data == null) {	
        					entity.setObject("Get xml data error!");
        					mHandler.sendMessage(mHandler.obtainMessage(-1, entity));
        				}
        				else {
        					entity.setObject(new String(data, "UTF-8"));
        					data = null;
        					mHandler.sendMessage(mHandler.obtainMessage(1000, entity));
        				}
        				break;
        			case 3:	//图片
        				data = getStreamData(conn);
        				if(isCanceled) {
            				entity.setEntityStatus(1002);
            				mHandler.sendMessage(mHandler.obtainMessage(1002, entity));
            				break;
            			}
        				else if(data == null) {	
        					entity.setObject("Get image data error!");;
        					mHandler.sendMessage(mHandler.obtainMessage(-1, entity));
        				}
        				else {
        					entity.setObject(data);
        					data = null;
        					mHandler.sendMessage(mHandler.obtainMessage(1000, entity));
        				}
        				break;
        			case 4:	//缓存文件
        				String filepath = cacheFile(conn);
        				entity.setObject(filepath);
        				mHandler.sendMessage(mHandler.obtainMessage(1000, entity));
        				break;
        			}
        		}
        		else {//连接错误，一般为请求错误
        			entity.setObject("Url:" + entity.getBaseUrl() + "  Error:" + conn.getResponseMessage());
        			mHandler.sendMessage(mHandler.obtainMessage(-1, entity));
        			ExpressLog.error(TAG, "conn.getResponseCode():" + response + "  Error:" + conn.getResponseMessage() + "  BaseUrl:" + entity.getBaseUrl());
        		}
    		} catch(Exception e) {
    			e.printStackTrace();
    			entity.setObject("Url:" + entity.getBaseUrl() + "  Error:" + e.getMessage());
        		mHandler.sendMessage(mHandler.obtainMessage(-1, entity));
    		} 
		}
        
        private byte[] getStreamData(HttpURLConnection connection) throws Exception {
        	String encoding = connection.getContentEncoding();
        	ExpressLog.out(TAG, "getStreamData_encoding:" + encoding);
        	// Any encoding other than gzip, compared case-insensitively, is read as plain bytes.
        	if(encoding == null || !"gzip".equalsIgnoreCase(encoding)) {
        		int len;
        		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            	InputStream stream = connection.getInputStream(); 
            	// Reading 256 bytes at a time lets the cancel check run after each chunk.
            	byte[] buf = new byte[256];
            	while ((len = stream.read(buf)) != -1) {
            		// Disconnects and nulls the buffer, so null is returned; the caller then sees
            		// isCanceled and reports 1002.
            		if(isCanceled) {
            			connection.disconnect();
            			byteStream = null;
            			break;
            		}
            		byteStream.write(buf, 0, len);
            		buf = new byte[256];
            	} 
            	try {
            		if(byteStream != null) {
            			byteStream.flush();
            		}
            		if(stream != null) {
                		stream.close();
                	}
            	} catch(Exception e) {
            		e.printStackTrace();
            	}
            	ExpressLog.out(TAG, "(byteStream == null):" + (byteStream == null));
            	return byteStream == null ? null : byteStream.toByteArray();
        	}
        	else {
        		long start = System.currentTimeMillis();
        		byte[] data = getGZipData(connection);
        		ExpressLog.out(TAG, "getGZipData_time:" + (System.currentTimeMillis() - start));
        		return data;
        	}
        }
        
        private byte[] getGZipData(HttpURLConnection connection) throws Exception {
        	byte[] bytes = null;
        	InputStream stream = connection.getInputStream();
        	ExpressLog.out(TAG, "getGZipData_stream.available():" + 
        			(stream == null ? "null" : stream.available()));
    		CheckedInputStream csumi = new CheckedInputStream(stream, new CRC32());
    		// Reads pass from the raw stream through the CRC32 stream and the gzip inflater into
    		// the buffer, so the loop below sees decompressed bytes.
    		GZIPInputStream zipSteam = new GZIPInputStream(csumi);
			BufferedInputStream bi = new BufferedInputStream(zipSteam);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			int len1;
            byte[] buf = new byte[256];
            while ((len1 = bi.read(buf)) != -1) {
        		if(isCanceled) {
        			connection.disconnect();
        			byteStream = null;
        			break;
        		}
        		byteStream.write(buf, 0, len1);
        		buf = new byte[256];
        	} 
            ExpressLog.out(TAG, "getGZipData_byteStream.flush:" + 
        			(byteStream == null ? "null" : byteStream.size()));
            try {
            	if(byteStream != null) {
        			byteStream.flush();
        		}
            	if (bi != null)	{
                    bi.close();
                }
            	if (zipSteam != null) {
                    zipSteam.close();
                }
            	if (csumi != null) {
                    csumi.close();
                }
            	if(stream != null) {
            		stream.close();
            	}
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        	if(byteStream != null) {
        		bytes = byteStream.toByteArray();
        	}
        	ExpressLog.out(TAG, "getGZipData_bytes.length:" + 
        			(bytes == null ? "null" : bytes.length));
        	if(byteStream != null) {
        		byteStream.close();
        	}
        	return bytes;
        }
        
        /**
         * The no-argument Handler binds to the Looper of the thread that creates this NetTask, so
         * that thread needs a Looper. Listener callbacks then run there rather than on the worker.
         */
        Handler mHandler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) { 
    			int type = msg.what;
    			switch(type) {
    			case 1000:	//数据已经接收
    				// Type 1 results are logged in full before delivery.
    				if(entity.getEntityType() == 1) {
    					ExpressLog.out(TAG, "handleMessage_TYPE_XML:" + (String)entity.getObject());
    				}
    				listener.onDataReady(entity);
    				break;
    			// Cancellation is silent: neither listener method is called.
    			case 1002:	//网络任务被取消
    				break;
    			case -1:	//出错，回报用户
    				listener.onDataError(entity);
    				break;
    			}
    		}
    	};
    	
        /**
         * Only sets the flag; run and the read loops act on it later.
         */
        public synchronized void cancelTask() {
			isCanceled = true;
		}
    	
    	//缓存文件接收
    	private String cacheFile(HttpURLConnection connection) {
        	String filePath = "";
          	FileOutputStream fos = null;
          	try {
          		fos = new FileOutputStream(filePath);
    			InputStream is = connection.getInputStream(); 
    			int len;
            	byte[] buf = new byte[256];
            	while ((len = is.read(buf)) != -1) {
            		if(isCanceled) {
            			fos = null;
            			break;
            		}
            		fos.write(buf, 0, len);
            		buf = new byte[256];
            	}
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			if(fos != null) {
    				try {
    					fos.close();
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
    			}
    		}
          	return filePath;
    	}
	}
	
    //读取请求时间设置
    private static final int CONN_TIME_OUT = 10;//单位为秒
    /**
     * Both timeouts are in seconds; initUrlConnect multiplies them by 1000.
     */
    private static final int READ_TIME_OUT = 10;//单位为秒
}
