/*
 * Shared constants used as intent-extra and lookup keys, default asset file names, paper type
 * codes, text encodings, a log file name and a broadcast action. Only the string values matter at
 * runtime, so code that stores data under one of these keys and code that reads it back must use
 * the same constant.
 */
package com.sohu.newsclientChangshaNews.comm;

public class Constants2_1 {
	/**
	 * Names for three microblog services; WEIBOTYPE and WEIBOCONTENT that follow are key names,
	 * not services.
	 */
	public final static String SINAWEIBO = "sinaweibo";
	public final static String SOHUWEIBO = "sohuweibo";
	public final static String WEIBO163 = "weibo163";
	public final static String WEIBOTYPE = "weibotype";
	public final static String WEIBOCONTENT = "weibocontent";
	public final static String KEY_SUB_ID = "subId";
	public final static String KEY_PUB_IDS = "pubIds";
	public final static String KEY_TERM_ID = "termId";
	public final static String KEY_REMOTE_NEWS_PATH = "remoteNewsPath";
	public final static String KEY_LOCAL_NEWS_PATH = "localNewsPath";
	public final static String KEY_NEWS_CONTURL = "keyNewsContent";
	public final static String KEY_NEWS_ID = "newsId";
	public final static String KEY_NEWS_CHANNEL = "keyNewsChannel";
	public final static String KEY_EXTRA_NAME = "extraName";// 额外的参数名
	public final static String KEY_CHANGE_PARAM = "changeParam";// 换一组(添加到url上的变量参数)
	public final static String KEY_IMAGE_URL = "imgUrl";// 图片URL
	public final static String KEY_IMAGE_TITLE = "imgTitle";// 图片标题
	public final static String KEY_RPATH = "rurl";
	/**
	 * File names for the default home grid, headline list and picture-roll content.
	 */
	public final static String HOME_GRID_XML_NAME = "homeGrid.xml";// 默认九宫格内容
	public final static String HOME_NEWS_XML_NAME = "newsList.xml";// 默认大图新闻列表内容
	public final static String HOME_PICS_XML_NAME = "picsList.xml";//默认图集滚动新闻
	public final static String KEY_LPATH = "lpath";
	public final static String KEY_ROLL_NEWS_INDEX = "rollNewsIndex";
	public final static String KEY_IS_ROLL_NEWS = "isRollNews";// 是否是滚动新闻
	public final static String KEY_DB_PAPER_ID = "paperIdInDb";
	public final static String KEY_TERM_TYPE = "termType";
	public final static String KEY_IS_LOCAL_NEWS = "isLocalNews";
	public final static String KEY_FILE_ABS_PATH = "fileAbsPath";
	public final static String KEY_NEWS_SORT_ID = "newsSortId";// 新闻排序ID
	public final static String KEY_NEWS_UNIQUE_NAME = "newsUniqueName";// 新闻唯一ID


	public final static String CACHEPATH = "cachePath";
	/**
	 * Paper type codes are strings, so compare them with equals rather than ==; the codes jump
	 * from "3" to "9".
	 */
	public final static String TYPE_MORNING  = "1"; //晨报
	public final static String TYPE_EVENING = "2";//晚报
	public final static String TYPE_WEEKEND = "3";//周末版
	public final static String TYPE_ACTIVITY = "9";//网上活动
	/**
	 * This RESULT_OK is 1, unlike Android's Activity.RESULT_OK, which is -1, so the two must not
	 * be mixed.
	 */
	public final static int RESULT_OK = 1;
	public final static String ENCODING_UTF8 = "UTF-8";
	public final static String ENCODING_GB2312 = "GB2312";
	public final static String LOG_FILE_NAME = "log_sohuExpress.txt";

	public static final String KEY_GOBACK_HOME = "goBackHome";

	public final static String COMMENT_DELIVER_ISHIDE = "isHide";

	public final static String HELP_ISFROMSTART = "isfromstart";//帮助页面进入方式
	// 接收新报纸广播
	public static final String ACTION_REC_NEW_PAPER = "android.action.sohu.REC_NEW_PAPER";
	public static final String KEY_VIEW_NEWEST = "viewNewestPaper";//是否阅读当期报纸
}
