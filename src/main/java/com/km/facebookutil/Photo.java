/*
 * Mutable holder whose fields callers set directly; any URL not set stays null.
 */
package com.km.facebookutil;

/**
 * One photo of a person's albums: a thumbnail URL for the grid and a source URL for the full photo.
 */
public class Photo {
	public String id;
	public String thumbnail;
	public String source;
}
