/*
 * Integer constants numbering three microblog service kinds, 0 to 2.
 */
package com.sohu.newsclientChangshaNews.weibo;

/**
 * 微博类型常量
 * 
 */
public class WeiboProvider {

	public static final int BLOG_SINA = 0;
	public static final int BLOG_SOHU = 1;
	public static final int BLOG_TECENT = 2;
}
