/*
 * Inherits the image loader's empty loading callbacks unchanged, so users override only the events
 * they need.
 */
package com.norvevia.dao;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class MyImageLoaderListener extends SimpleImageLoadingListener {
}
