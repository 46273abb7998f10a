/*
 * Filters files either to directories only or to non-directory entries whose name contains the
 * given text, ignoring case.
 */
package com.taldavo.filemanager.util;

import java.io.File;
import java.io.FileFilter;

public class FileSearchFilter implements FileFilter
{

	private boolean isFolder = false;

	private String input_name;
	
	public FileSearchFilter(String name) 
	{
		this.input_name = name;
	}
	
	public FileSearchFilter(boolean isFolder) 
	{
		this.isFolder = isFolder;
	}

	@Override
	public boolean accept(File f) 
	{
		if (isFolder)
		{
			return f.isDirectory();
		}
		
		String f_name = f.getName().toLowerCase();
		input_name = input_name.toLowerCase();
		
		// An empty search text matches every non-directory entry, since indexOf("") is 0.
		if (f.isDirectory() || f_name.indexOf(input_name) < 0) 
		{
			return false;
		}
		return true;
	}
}
