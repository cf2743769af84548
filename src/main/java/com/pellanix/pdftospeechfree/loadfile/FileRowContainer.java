/*
 * Describes one picker row; only the fields for that row's kind are set, and the adapter picks the
 * kind by which are non-null.
 */
package com.pellanix.pdftospeechfree.loadfile;

import java.io.File;

public class FileRowContainer {

	public File mFile = null;
	public File mDirectory = null;
	public String Label = null;
	public boolean showRecent = false;
	public String mimeType = null;
	public String medium = null;
	public String url = null;
	public String title = null;
	public String option = null;	
	public String GDriveType = null;
	public String eTag = null;	

	/**
	 * Returns null when mFile is null or its listing fails; every child, subfolders included, is
	 * wrapped with only mFile set.
	 */
	public static FileRowContainer[] listFiles(FileRowContainer file) {

		FileRowContainer[] files = null;

		if (file.mFile != null) {

			File[] list = file.mFile.listFiles();

			if (list != null) {

				files = new FileRowContainer[list.length];

				for (int i=0;i<list.length;i++) {

					files[i] = new FileRowContainer();
					files[i].mFile = list[i];
				}
			}
		}

		return files;		    
	}

	@Override
	public String toString() {

		return mFile!=null?mFile.getName():" ";
	}

}
