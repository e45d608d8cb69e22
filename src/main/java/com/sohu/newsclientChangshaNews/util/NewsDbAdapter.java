/*
 * Stores subscriptions, pending subscribe changes, received paper issues, news, own comments,
 * photo sets and cache records in one SQLite database whose tables the nested helper creates. Each
 * public call takes the writable connection from the helper and ends through done(), which closes
 * the helper unless open() has set isOpen, so a caller wrapping a batch in open()/close() reuses
 * one connection. Reads map cursor rows to model objects; writes build ContentValues and either
 * replace on a primary-key conflict or try an update and insert only when no row matched. The
 * overloads taking an SQLiteDatabase leave connection handling to the caller.
 */
package com.sohu.newsclientChangshaNews.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.sohu.newsclientChangshaNews.comm.CacheEntity;
import com.sohu.newsclientChangshaNews.news.NewsArticle;
import com.sohu.newsclientChangshaNews.nui.AllSubscribe;
import com.sohu.newsclientChangshaNews.nui.Comment;
import com.sohu.newsclientChangshaNews.nui.MySubscribe;
import com.sohu.newsclientChangshaNews.nui.PaperHistory;
import com.sohu.newsclientChangshaNews.nui.Subscribe;
import com.sohu.newsclientChangshaNews.nui.SubscribeChange;
import com.sohu.newsclientChangshaNews.pics.Photo;

import java.io.File;
import java.util.ArrayList;

/**
 * 客户端数据库：订阅、订阅变化、收到的报纸、新闻、评论、图集和缓存记录。
 * 在open()与close()之间连接保持打开，其余调用用完即关。
 */
public class NewsDbAdapter {
	private static final String DB_NAME = "sohunews.db";
	private static final int DB_VERSION = 1;

	private static final String T_SUBSCRIBE = "subscribe";
	private static final String T_SUB_CHANGE = "subscribe_change";
	private static final String T_PAPER = "paper_history";
	private static final String T_NEWS = "news";
	private static final String T_READ_NEWS = "read_news";
	private static final String T_COMMENT = "comment";
	private static final String T_PHOTO = "photo";
	private static final String T_CACHE = "cache";

	private Context context;
	private DbHelper helper;
	/**
	 * Set by open() and cleared by close(); while true, done() leaves the connection open between
	 * calls.
	 */
	private boolean isOpen = false;

	public NewsDbAdapter(Context context) {
		this.context = context;
		helper = new DbHelper(context);
	}

	/**
	 * onCreate runs only when the database file does not exist yet, creating all eight tables in
	 * one pass.
	 */
	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// isSubscribe marks followed rows and sortIndex orders them; querySubscribe sorts by
			// sortIndex, then rowid.
			db.execSQL("CREATE TABLE " + T_SUBSCRIBE + " (subId TEXT PRIMARY KEY, pubId TEXT, pubName TEXT,"
					+ " pubType TEXT, pubInfo TEXT, iconLink TEXT, subType TEXT, termLink TEXT,"
					+ " isSubscribe INTEGER DEFAULT 0, isPush INTEGER DEFAULT 0, isDefPush INTEGER DEFAULT 0,"
					+ " isDefault INTEGER DEFAULT 0, sortIndex INTEGER DEFAULT 0)");
			// One row per subId, so only the last follow or unfollow of each subscription is
			// pending.
			db.execSQL("CREATE TABLE " + T_SUB_CHANGE + " (subId TEXT PRIMARY KEY, isSubscribe INTEGER)");
			// notifyId defaults to -1, the same value getUniqueId returns when no row matches.
			db.execSQL("CREATE TABLE " + T_PAPER + " (termId TEXT PRIMARY KEY, subId TEXT, termName TEXT,"
					+ " localPath TEXT, remoteUrl TEXT, isRead INTEGER DEFAULT 0, notifyId INTEGER DEFAULT -1,"
					+ " time INTEGER)");
			db.execSQL("CREATE TABLE " + T_NEWS + " (newsId TEXT PRIMARY KEY, newsSortId TEXT, newsUrl TEXT,"
					+ " title TEXT, time TEXT, fromSrc TEXT, preId TEXT, nextId TEXT, shareContent TEXT,"
					+ " plNum INTEGER DEFAULT 0, isRead INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE " + T_READ_NEWS + " (newsId TEXT PRIMARY KEY, readTime INTEGER)");
			// The AUTOINCREMENT _id gives insertion order, which queryComment reverses to put the
			// newest comment first.
			db.execSQL("CREATE TABLE " + T_COMMENT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, newsId TEXT,"
					+ " author TEXT, content TEXT, ctime TEXT)");
			// getPhotos orders by _id, so photos come back in the order savePhotos inserted them.
			db.execSQL("CREATE TABLE " + T_PHOTO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, newsId TEXT,"
					+ " title TEXT, abstract TEXT, link TEXT, cachePath TEXT, localPath TEXT)");
			db.execSQL("CREATE TABLE " + T_CACHE + " (cachePath TEXT PRIMARY KEY, cacheSource TEXT,"
					+ " relatedId TEXT, cacheType TEXT, cacheTime INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Opens or creates the database at once and returns this for chaining, as in new
	 * NewsDbAdapter(ctx).open().
	 */
	public NewsDbAdapter open() {
		isOpen = true;
		helper.getWritableDatabase();
		return this;
	}

	/**
	 * After this, every later call closes the connection again when it finishes.
	 */
	public void close() {
		isOpen = false;
		helper.close();
	}

	private SQLiteDatabase db() {
		// The helper hands back the same connection while it is open and reopens it after done()
		// has closed it.
		return helper.getWritableDatabase();
	}

	/** open()之外的调用用完即关闭连接 */
	private void done() {
		if (!isOpen) {
			helper.close();
		}
	}

	/**
	 * Returns the first column of the first row as text, or null when no row matches; a count(*)
	 * query always yields one row, so callers that parse counts get a number.
	 */
	private String queryString(String sql, String... args) {
		Cursor c = db().rawQuery(sql, args);
		try {
			// getString on an INTEGER column returns its text, e.g. "1", which callers then parse.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			// The cursor is closed before done() may close the connection it reads from.
			c.close();
			done();
		}
	}

	private int update(String table, ContentValues values, String where, String... args) {
		try {
			// Returns the number of changed rows, which the photo updates turn into a boolean.
			return db().update(table, values, where, args);
		} finally {
			done();
		}
	}

	private void delete(String table, String where, String... args) {
		try {
			db().delete(table, where, args);
		} finally {
			done();
		}
	}

	// ---------------- 订阅 ----------------

	private ContentValues toValues(MySubscribe m) {
		// A plain MySubscribe fills only these six columns, so an update with these values leaves
		// the row's pubType, pubInfo and push flags as they were; isSubscribe and sortIndex are
		// set by the callers.
		ContentValues v = new ContentValues();
		v.put("subId", m.getSubId());
		v.put("pubId", m.getPubId());
		v.put("pubName", m.getPubName());
		v.put("iconLink", m.getIconLink());
		v.put("subType", m.getSubType());
		v.put("termLink", m.getTermLink());
		// Only a full Subscribe carries the type, info, default flags and push state.
		if (m instanceof Subscribe) {
			Subscribe s = (Subscribe) m;
			v.put("pubType", s.getPubType());
			v.put("pubInfo", s.getPubInfo());
			v.put("isDefPush", s.getIsDefPush());
			v.put("isDefault", s.getIsDefault());
			CountManager.getInstance(context).setPushValue(v, s.getIsPush());
		}
		return v;
	}

	/**
	 * Reads columns by name, so the cursor must come from a query over all columns; sortIndex is
	 * not read.
	 */
	private Subscribe toSubscribe(Cursor c) {
		Subscribe s = new Subscribe();
		s.setSubId(c.getString(c.getColumnIndexOrThrow("subId")));
		s.setPubId(c.getString(c.getColumnIndexOrThrow("pubId")));
		s.setPubName(c.getString(c.getColumnIndexOrThrow("pubName")));
		s.setPubType(c.getString(c.getColumnIndexOrThrow("pubType")));
		s.setPubInfo(c.getString(c.getColumnIndexOrThrow("pubInfo")));
		s.setIconLink(c.getString(c.getColumnIndexOrThrow("iconLink")));
		s.setSubType(c.getString(c.getColumnIndexOrThrow("subType")));
		s.setTermLink(c.getString(c.getColumnIndexOrThrow("termLink")));
		s.setPubSubs(c.getInt(c.getColumnIndexOrThrow("isSubscribe")));
		s.setIsPush(c.getInt(c.getColumnIndexOrThrow("isPush")));
		s.setIsDefPush(c.getInt(c.getColumnIndexOrThrow("isDefPush")));
		s.setIsDefault(c.getInt(c.getColumnIndexOrThrow("isDefault")));
		return s;
	}

	private ArrayList<Subscribe> querySubscribe(String where, String... args) {
		ArrayList<Subscribe> list = new ArrayList<Subscribe>();
		// Ties in sortIndex, such as rows never placed by saveMySubscribe that keep the default 0,
		// fall back to insertion order.
		Cursor c = db().query(T_SUBSCRIBE, null, where, args, null, null, "sortIndex, rowid");
		try {
			while (c.moveToNext()) {
				list.add(toSubscribe(c));
			}
		} finally {
			c.close();
			done();
		}
		return list;
	}

	public void saveSubscribe(ArrayList<Subscribe> list) {
		try {
			// Runs on this adapter's own connection, then done() closes it unless open() is in
			// effect.
			saveSubscribe(list, db());
		} finally {
			done();
		}
	}

	/** 在给定连接上保存订阅，已有的同ID订阅被替换 */
	public void saveSubscribe(ArrayList<Subscribe> list, SQLiteDatabase db) {
		// REPLACE deletes the old row with the same subId and inserts a new one, so columns not
		// put here fall back to their defaults; sortIndex becomes 0 again.
		for (Subscribe s : list) {
			ContentValues v = toValues(s);
			v.put("isSubscribe", s.getPubSubs());
			db.insertWithOnConflict(T_SUBSCRIBE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	public void deleteSubscribe() {
		try {
			deleteSubscribe(db());
		} finally {
			done();
		}
	}

	public void deleteSubscribe(SQLiteDatabase db) {
		// Removes every subscription row, followed or not.
		db.delete(T_SUBSCRIBE, null, null);
	}

	/**
	 * 保存服务器返回的我的订阅，按列表顺序排列；不在列表中的订阅改为未关注
	 */
	public void saveMySubscribe(ArrayList<MySubscribe> list) {
		// In one transaction, first marks every subscription unfollowed, then marks each listed
		// one followed with sortIndex set to its position; for [A, B], A gets 0 and B gets 1, and
		// a previously followed C drops to isSubscribe 0 but keeps its old sortIndex.
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			ContentValues off = new ContentValues();
			off.put("isSubscribe", 0);
			db.update(T_SUBSCRIBE, off, null, null);
			for (int i = 0; i < list.size(); i++) {
				ContentValues v = toValues(list.get(i));
				v.put("isSubscribe", 1);
				v.put("sortIndex", i);
				// Update first so columns absent from the values keep their stored data; insert
				// only when no row has this subId.
				if (db.update(T_SUBSCRIBE, v, "subId=?", new String[] { list.get(i).getSubId() }) == 0) {
					db.insert(T_SUBSCRIBE, null, v);
				}
			}
			// Without this call, an exception in the loop makes endTransaction roll back the whole
			// batch, including the first unfollow step.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			done();
		}
	}

	/** 我的订阅(已关注)，元素为Subscribe */
	public ArrayList<MySubscribe> getMySubscribe() {
		// Rows with isSubscribe=1 in sortIndex order, copied into a list of the supertype.
		return new ArrayList<MySubscribe>(querySubscribe("isSubscribe=1"));
	}

	/** 全部订阅，按分组(pubType)归类 */
	public ArrayList<AllSubscribe> getAllSubscribe() {
		ArrayList<AllSubscribe> groups = new ArrayList<AllSubscribe>();
		// Groups appear in the order their pubType is first met; types X, Y, X give [X with two
		// rows, Y with one].
		for (Subscribe s : querySubscribe(null)) {
			// A null pubType is treated as "" so the equals check below can compare it.
			String type = s.getPubType() == null ? "" : s.getPubType();
			AllSubscribe group = null;
			for (AllSubscribe g : groups) {
				if (g.getType().equals(type)) {
					group = g;
				}
			}
			// A new group is added only when none matched, so each type has a single group.
			if (group == null) {
				group = new AllSubscribe(type);
				groups.add(group);
			}
			group.addSubscribe(s);
		}
		return groups;
	}

	/** subscribed为true时只查已关注的订阅 */
	public boolean hasSubScribe(boolean subscribed) {
		// count(*) returns exactly one row, so parseInt always receives a number here.
		String count = queryString("SELECT count(*) FROM " + T_SUBSCRIBE
				+ (subscribed ? " WHERE isSubscribe=1" : ""));
		return Integer.parseInt(count) > 0;
	}

	public String getPubName(String subId) {
		// A null subId returns null without querying.
		return subId == null ? null
				: queryString("SELECT pubName FROM " + T_SUBSCRIBE + " WHERE subId=?", subId);
	}

	public String getPubId(String subId) {
		return queryString("SELECT pubId FROM " + T_SUBSCRIBE + " WHERE subId=?", subId);
	}

	/** 切换关注状态 */
	public boolean updateIsSubscribe(SubscribeChange change) {
		try {
			// 1-isSubscribe flips 0 to 1 and 1 to 0 in a single statement.
			SQLiteStatement st = db().compileStatement("UPDATE " + T_SUBSCRIBE
					+ " SET isSubscribe=1-isSubscribe WHERE subId=?");
			st.bindString(1, change.getPubId());
			// True when at least one row matched and was flipped.
			return st.executeUpdateDelete() > 0;
		} finally {
			done();
		}
	}

	/** 切换某个订阅的推送 */
	public void updateIsPush(String subId) {
		// isPush comes back as text; "1" switches the value to 0, any other stored value to 1, and
		// no matching row leaves everything unchanged.
		String isPush = queryString("SELECT isPush FROM " + T_SUBSCRIBE + " WHERE subId=?", subId);
		if (isPush != null) {
			ContentValues v = new ContentValues();
			CountManager.getInstance(context).setPushValue(v, "1".equals(isPush) ? 0 : 1);
			update(T_SUBSCRIBE, v, "subId=?", subId);
		}
	}

	/** 记录关注(1)或退订(0)，待同步到服务器 */
	public void addSubscribeChange(String subId, int isSubscribe) {
		ContentValues v = new ContentValues();
		v.put("subId", subId);
		v.put("isSubscribe", isSubscribe);
		try {
			// REPLACE keeps one row per subId; following then unfollowing the same subscription
			// leaves a single row with 0.
			db().insertWithOnConflict(T_SUB_CHANGE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			done();
		}
	}

	public ArrayList<Subscribe> getSubscribeChange() {
		ArrayList<Subscribe> list = new ArrayList<Subscribe>();
		// Each pending change becomes a Subscribe with only subId and pubSubs filled.
		Cursor c = db().rawQuery("SELECT subId, isSubscribe FROM " + T_SUB_CHANGE, null);
		try {
			while (c.moveToNext()) {
				Subscribe s = new Subscribe();
				s.setSubId(c.getString(0));
				s.setPubSubs(c.getInt(1));
				list.add(s);
			}
		} finally {
			c.close();
			done();
		}
		return list;
	}

	public void delSubscribeChange() {
		// Removes every pending change row.
		delete(T_SUB_CHANGE, null);
	}

	// ---------------- 收到的报纸 ----------------

	/** 记录收到的一期报纸，notifyId为其通知ID */
	public void savePaperHistory(PaperHistory paper, int notifyId) {
		ContentValues v = new ContentValues();
		v.put("termId", paper.getTermId());
		v.put("subId", paper.getSubId());
		v.put("termName", paper.getTermName());
		v.put("localPath", paper.getLocalPath());
		v.put("remoteUrl", paper.getRemoteUrl());
		v.put("isRead", paper.getIsRead());
		v.put("notifyId", notifyId);
		v.put("time", paper.getTime());
		try {
			// REPLACE on termId means receiving an issue again overwrites its row, including
			// isRead and notifyId.
			db().insertWithOnConflict(T_PAPER, null, v, SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			done();
		}
	}

	/** 某订阅收到的报纸，最新的在前 */
	public ArrayList<PaperHistory> getPaperHistory(String subId) {
		ArrayList<PaperHistory> list = new ArrayList<PaperHistory>();
		// Newest issues first by time; subId is copied from the argument, not read from the row.
		Cursor c = db().rawQuery("SELECT termId, termName, localPath, remoteUrl, isRead, time FROM "
				+ T_PAPER + " WHERE subId=? ORDER BY time DESC", new String[] { subId });
		try {
			while (c.moveToNext()) {
				PaperHistory p = new PaperHistory();
				p.setSubId(subId);
				p.setTermId(c.getString(0));
				p.setTermName(c.getString(1));
				p.setLocalPath(c.getString(2));
				p.setRemoteUrl(c.getString(3));
				p.setIsRead(c.getInt(4));
				p.setTime(c.getLong(5));
				list.add(p);
			}
		} finally {
			c.close();
			done();
		}
		return list;
	}

	public int getUnreadCount(String subId) {
		// A null subId becomes "" because rawQuery does not accept null bind arguments.
		return Integer.parseInt(queryString("SELECT count(*) FROM " + T_PAPER
				+ " WHERE isRead=0 AND subId=?", subId == null ? "" : subId));
	}

	/** 某订阅最新一期的本地副本：{本地路径, termId}，没有时返回null */
	public String[] getLatestBySubId(String subId) {
		// Skips issues without a local copy; LIMIT 1 after sorting by time keeps only the newest.
		Cursor c = db().rawQuery("SELECT localPath, termId FROM " + T_PAPER
				+ " WHERE subId=? AND localPath IS NOT NULL ORDER BY time DESC LIMIT 1",
				new String[] { subId });
		try {
			return c.moveToFirst() ? new String[] { c.getString(0), c.getString(1) } : null;
		} finally {
			c.close();
			done();
		}
	}

	public String getLocalNews(String termId) {
		// A null termId returns null without querying.
		return termId == null ? null
				: queryString("SELECT localPath FROM " + T_PAPER + " WHERE termId=?", termId);
	}

	public String getNewsTermId(String localPath) {
		return queryString("SELECT termId FROM " + T_PAPER + " WHERE localPath=?", localPath);
	}

	/** 本地报纸的通知ID，没有时返回-1 */
	public int getUniqueId(String localPath) {
		String id = queryString("SELECT notifyId FROM " + T_PAPER + " WHERE localPath=?", localPath);
		// notifyId is read as text and parsed; no row gives -1.
		return id == null ? -1 : Integer.parseInt(id);
	}

	/** 本地路径对应的远程地址，没有记录时返回原路径 */
	public String getRemoteUrl(String localPath) {
		String url = queryString("SELECT remoteUrl FROM " + T_PAPER + " WHERE localPath=?", localPath);
		// With no record for the path, the local path itself is returned.
		return url == null ? localPath : url;
	}

	/** 远程地址的本地副本：收到的报纸或缓存文件，没有时返回null */
	public String getLocalHtmlPath(String url) {
		// Looks in received papers first and falls back to the cache table by cacheSource.
		String path = queryString("SELECT localPath FROM " + T_PAPER + " WHERE remoteUrl=?", url);
		if (path == null) {
			path = queryString("SELECT cachePath FROM " + T_CACHE + " WHERE cacheSource=?", url);
		}
		return path;
	}

	/**
	 * Returns the parent directory of each stored localPath and skips null paths;
	 * "/a/paper/12/index.html" yields "/a/paper/12", and issues sharing a directory repeat it.
	 */
	private ArrayList<String> paperDirs(String where, String... args) {
		ArrayList<String> list = new ArrayList<String>();
		Cursor c = db().query(T_PAPER, new String[] { "localPath" }, where, args, null, null, null);
		try {
			while (c.moveToNext()) {
				if (c.getString(0) != null) {
					list.add(new File(c.getString(0)).getParent());
				}
			}
		} finally {
			c.close();
			done();
		}
		return list;
	}

	/** 数据库中记录的报纸目录 */
	public ArrayList<String> getCacheList() {
		return paperDirs(null);
	}

	public ArrayList<String> getCacheList2(String rssId, String subId) {
		// Matches issues stored under either id.
		return paperDirs("subId=? OR subId=?", rssId, subId);
	}

	public void updateReadState(String remoteUrl) {
		ContentValues v = new ContentValues();
		v.put("isRead", 1);
		// Marks every issue with this remote address as read.
		update(T_PAPER, v, "remoteUrl=?", remoteUrl);
	}

	/** termId为null时标记该订阅的全部报纸为已读 */
	public void updatePaperHistoryReaderState(String subId, String termId) {
		ContentValues v = new ContentValues();
		v.put("isRead", 1);
		// A non-null termId changes only that issue, whatever subId holds.
		if (termId != null) {
			update(T_PAPER, v, "termId=?", termId);
		} else {
			update(T_PAPER, v, "subId=?", subId);
		}
	}

	/** termId为null时删除该订阅的全部报纸记录 */
	public void deletePaperHistory(String subId, String termId) {
		// A non-null termId deletes only that issue; otherwise every issue of subId goes.
		if (termId != null) {
			delete(T_PAPER, "termId=?", termId);
		} else {
			delete(T_PAPER, "subId=?", subId);
		}
	}

	/** 清除全部报纸记录和缓存记录 */
	public void clearCache() {
		// Each delete ends with its own done() call.
		delete(T_PAPER, null);
		delete(T_CACHE, null);
	}

	public void saveCache(CacheEntity entity) {
		ContentValues v = new ContentValues();
		v.put("cachePath", entity.getCachePath());
		v.put("cacheSource", entity.getCacheSource());
		v.put("relatedId", entity.getRelatedId());
		v.put("cacheType", entity.getCacheType());
		v.put("cacheTime", entity.getCacheTime());
		try {
			// REPLACE on cachePath keeps one record per cached file.
			db().insertWithOnConflict(T_CACHE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			done();
		}
	}

	// ---------------- 新闻 ----------------

	public void insertOrUpdateNews(NewsArticle article) {
		// newsId is left out so the update in upsertNews matches on it; it is added only for the
		// insert.
		ContentValues v = new ContentValues();
		v.put("newsSortId", article.getNewsSortId());
		v.put("newsUrl", article.getNewsUrl());
		v.put("title", article.getTitle());
		v.put("time", article.getTime());
		v.put("fromSrc", article.getFrom());
		v.put("preId", article.getPreId());
		v.put("nextId", article.getNextId());
		v.put("shareContent", article.getShareContent());
		v.put("plNum", article.getPlNum());
		v.put("isRead", article.getIsRead());
		upsertNews(article.getNewsId(), v);
	}

	/**
	 * Tries an update and inserts only when no row matched; for updateAriticle a new row then
	 * holds only newsId and plNum, with other columns null or default.
	 */
	private void upsertNews(String newsId, ContentValues v) {
		SQLiteDatabase db = db();
		try {
			if (db.update(T_NEWS, v, "newsId=?", new String[] { newsId }) == 0) {
				// Adds newsId to the caller's values object before inserting.
				v.put("newsId", newsId);
				db.insert(T_NEWS, null, v);
			}
		} finally {
			done();
		}
	}

	public void insertReadNews(NewsArticle article) {
		ContentValues v = new ContentValues();
		v.put("newsId", article.getNewsId());
		v.put("readTime", System.currentTimeMillis());
		try {
			// REPLACE on newsId refreshes readTime each time the article is read again.
			db().insertWithOnConflict(T_READ_NEWS, null, v, SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			done();
		}
	}

	/** 更新新闻的评论数 */
	public void updateAriticle(NewsArticle article) {
		ContentValues v = new ContentValues();
		v.put("plNum", article.getPlNum());
		upsertNews(article.getNewsId(), v);
	}

	/** 同一排序ID下保存过的新闻(含上一篇、下一篇ID)，没有时返回null */
	public NewsArticle getNextDispNews(String sortId, String newsId) {
		Cursor c = db().rawQuery("SELECT preId, nextId, title, plNum FROM " + T_NEWS
				+ " WHERE newsSortId=? AND newsId=?", new String[] { sortId == null ? "" : sortId, newsId });
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			NewsArticle article = new NewsArticle();
			article.setNewsId(newsId);
			article.setNewsSortId(sortId);
			article.setPreId(c.getString(0));
			article.setNextId(c.getString(1));
			article.setTitle(c.getString(2));
			article.setPlNum(c.getInt(3));
			return article;
		} finally {
			c.close();
			done();
		}
	}

	public int getCommentNum(String newsId) {
		String num = queryString("SELECT plNum FROM " + T_NEWS + " WHERE newsId=?", newsId);
		// No row, or a NULL plNum, gives 0.
		return num == null ? 0 : Integer.parseInt(num);
	}

	/** 新闻的分享内容，没有时返回null */
	public String getNewsShareInfo2(String newsId) {
		String info = queryString("SELECT shareContent FROM " + T_NEWS + " WHERE newsId=?", newsId);
		// An empty stored value is treated like a missing row and returns null.
		return "".equals(info) ? null : info;
	}

	// ---------------- 评论 ----------------

	public void saveComment(Comment comment) {
		ContentValues v = new ContentValues();
		v.put("newsId", comment.getNewsid());
		v.put("author", comment.getAuthor());
		v.put("content", comment.getContent());
		v.put("ctime", comment.getCtime());
		try {
			// Each call adds a new row; saving the same comment twice keeps both.
			db().insert(T_COMMENT, null, v);
		} finally {
			done();
		}
	}

	private ArrayList<Comment> queryComment(String newsId, String limit) {
		ArrayList<Comment> list = new ArrayList<Comment>();
		Cursor c = db().query(T_COMMENT, new String[] { "author", "content", "ctime" }, "newsId=?",
				new String[] { newsId }, null, null, "_id DESC", limit);
		try {
			while (c.moveToNext()) {
				Comment comment = new Comment();
				comment.setNewsid(newsId);
				comment.setAuthor(c.getString(0));
				comment.setContent(c.getString(1));
				comment.setCtime(c.getString(2));
				list.add(comment);
			}
		} finally {
			c.close();
			done();
		}
		return list;
	}

	/** 我发表的评论，最新的在前 */
	public ArrayList<Comment> getComment(String newsId) {
		return queryComment(newsId, null);
	}

	/** 我最新发表的一条评论 */
	public ArrayList<Comment> getLastComment(String newsId) {
		return queryComment(newsId, "1");
	}

	// ---------------- 图集 ----------------

	/** 保存一条新闻的图集，替换原有的 */
	public void savePhotos(String newsId, ArrayList<Photo> photos) {
		// The delete and all inserts share one transaction, so a failure keeps the old set intact.
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			db.delete(T_PHOTO, "newsId=?", new String[] { newsId });
			for (Photo p : photos) {
				ContentValues v = new ContentValues();
				v.put("newsId", newsId);
				v.put("title", p.getPhotoTitle());
				v.put("abstract", p.getPhotoAbstract());
				v.put("link", p.getPhotoLink());
				v.put("cachePath", p.getPhotoCachePath());
				v.put("localPath", p.getPhotoLocalPath());
				db.insert(T_PHOTO, null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			done();
		}
	}

	public ArrayList<Photo> getPhotos(String newsId) {
		ArrayList<Photo> list = new ArrayList<Photo>();
		Cursor c = db().query(T_PHOTO, new String[] { "title", "abstract", "link", "cachePath", "localPath" },
				"newsId=?", new String[] { newsId }, null, null, "_id");
		try {
			while (c.moveToNext()) {
				Photo p = new Photo();
				p.setNewsId(newsId);
				p.setPhotoTitle(c.getString(0));
				p.setPhotoAbstract(c.getString(1));
				p.setPhotoLink(c.getString(2));
				p.setPhotoCachePath(c.getString(3));
				p.setPhotoLocalPath(c.getString(4));
				list.add(p);
			}
		} finally {
			c.close();
			done();
		}
		return list;
	}

	public boolean updatePhotoCachePath(Photo photo) {
		ContentValues v = new ContentValues();
		v.put("cachePath", photo.getPhotoCachePath());
		// Matches on newsId and link; true when at least one row changed, and duplicate links in
		// one set all change.
		return update(T_PHOTO, v, "newsId=? AND link=?", photo.getNewsId(), photo.getPhotoLink()) > 0;
	}

	public boolean updatePhotoLocalPath(Photo photo) {
		ContentValues v = new ContentValues();
		v.put("localPath", photo.getPhotoLocalPath());
		return update(T_PHOTO, v, "newsId=? AND link=?", photo.getNewsId(), photo.getPhotoLink()) > 0;
	}
}
