/*
 * Limits a Swing file chooser to directories and to files whose names end in the lowercase,
 * case-sensitive .imw suffix, and supplies the chooser's description text.
 */
package com.dorvilix.miner;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class WorksheetFileFilter extends FileFilter
{
	public static final String FILTER_DESCRIPTION = "Insightful Miner Worksheet (*.imw)";
	public static final String FILTER_EXTENSION = ".imw";

	public boolean accept( File file ) 
	{
		return (file.isDirectory() || file.getName().endsWith( FILTER_EXTENSION ));
	}

	public String getDescription() 
	{
		return FILTER_DESCRIPTION;
	}
}
