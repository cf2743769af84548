/*
 * Holds the resource ids for one help row. The constructor takes the description before the image.
 */
package com.pellanix.pdftospeechfree;

public class GestureRowContainer{
	public int GestureName;
	public int GestureImg;
	public int GestureDescription;
	public GestureRowContainer(int g_name,int g_desc,int g_img){
		this.GestureName=g_name;
		this.GestureImg=g_img;
		this.GestureDescription=g_desc;
	}
}
