/*
 * Callback contract that receives a URL string once an upload finishes.
 */
package com.norvevia.dao;

public interface UpLoadPic {//上传图片
	
	public void upLoadFinish(String url);
}
