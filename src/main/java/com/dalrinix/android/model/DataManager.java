package com.dalrinix.android.model;

import android.graphics.Bitmap;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.dalrinix.android.HomeActivity;

import java.util.ArrayList;
import java.util.Date;

/**
 * Holds state shared across screens in static fields, so every screen reads and writes the same
 * values.
 */
public class DataManager {
	public static int 					timeline = 10;
	public static ParseUser 			currentuser;
	public static HomeActivity			homeActivity;
	
	public static Bitmap				photo;
	public static Bitmap				bitmap;
	

	public static int nOneTimeCheck;								//one time check option
	public static int nGameLevel;									//for game post
	public static int nGameResult;
	public static int nGameFlag;
	
	public static Date 					serverTime;
	public static ArrayList<ParseObject> 		selectedPosts;
	public static ArrayList<ParseUser>	userList;						// selecting from post page
	
	// Creating an instance resets the shared state
	public DataManager() {
		currentuser = null;
		bitmap = null;
		nOneTimeCheck = 0;
		// Game levels are 1-based, so 1 matches the first entry of the level list.
		nGameLevel = 1;
		nGameResult = 0;
		nGameFlag = 0;
	}
}
