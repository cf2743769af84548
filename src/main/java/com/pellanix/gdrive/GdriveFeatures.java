/*
 * Holds a cloud file's title and its type string, such as a document type.
 */
package com.pellanix.gdrive;

public class GdriveFeatures {
	public String Title;
	public String GType; //eg Application/pdf
}
