/*
 * Plain holder of a username with video and photo counts.
 */
package com.dalrinix.android.model;

public class PostItem {

	public String 			username;
	public int				nVideoCount;
	public int				nPhotoCount;
	
}
