/*
 * Wraps JSON data through its DataParse parent; every method here has an empty body, and
 * getGalleryList returns null, so callers must handle null.
 */
package com.sohu.newsclientChangshaNews.pics;

import com.sohu.newsclientChangshaNews.inter.DataParse;

import java.util.ArrayList;

/**图片处理类
  */
public class PicsParse extends DataParse {
    public PicsParse(Object jsonData) {
        super(jsonData);
    }

    public void getListPhotos() {
    }

    public void getChannels() {
    }

    public ArrayList<PhotoGallery.Gallery> getGalleryList() {
        return null;
    }

    public void recycle() {
    }
}
