/*
 * Plain holder pairing an ImageView with a string tag, a numeric ID and a byte type, read and
 * written only through getters and setters that do no checks.
 */
package com.welvaRen.tools;

import android.widget.ImageView;

public class AJImage {
	private String tag;
	private long id;
	private byte type;
	private ImageView imageView;
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public String getTag() {
		return tag;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public long getId() {
		return id;
	}
	
	public void setType(byte type) {
		this.type = type;
	}
	
	public byte getType() {
		return type;
	}
	
	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}
	
	public ImageView getImageView() {
		return imageView;
	}
}
