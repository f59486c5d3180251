/*
 * Holds one user's name, object id, friend-list text and ParseUser, plus a friend flag and a
 * checked flag, which are the only fields that can change after construction.
 */
package com.dalrinix.android.model;

import com.parse.ParseUser;

public class UserModel {
	
	private String 			name;
	private String 			objectID;
	private boolean			isFriend;
	private boolean			checked;
	private String			friendList;
	private ParseUser		user;
	
	/**
	 * Starts unchecked; isFriend stays false until setFriend is called.
	 */
	public UserModel( String name, String objectID, String friendList, ParseUser user ) {
		this.name = name;
		this.objectID = objectID;
		this.friendList = friendList;
		this.checked = false;
		
		this.user = user;
	}

	public void setFriend( boolean isFriend ) {
		this.isFriend = isFriend;
	}
	
	public boolean getFriend() {
		return this.isFriend;
	}
	
	public String getFriendList() {
		return this.friendList;
	}
	
	public String getName(){
		return name;
	}
	
	public String getObjectID(){
		return objectID;
	}
	
	public boolean isChecked(){
		return checked;
	}
	
	public void setCheck( boolean check ) {
		this.checked = check;
	}
	
	public ParseUser getUser () {
		return user;
	}
	
}
