/*
 * Empty class whose only member is an empty nested Gallery class; neither holds state or
 * behaviour.
 */
package com.sohu.newsclientChangshaNews.pics;

/**
 * 图集
 */
public class PhotoGallery {
	public static class Gallery {
	}
}
