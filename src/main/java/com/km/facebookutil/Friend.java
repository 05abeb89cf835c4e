/*
 * Mutable holder whose fields the friends-list parser sets one at a time.
 */
package com.km.facebookutil;

/**
 * One row of the friends list. The id "me" stands for the signed-in user.
 */
public class Friend {
	public String id;
	public String name;
}
