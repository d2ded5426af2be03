package com.dorvilix.miner;

import com.dorvilix.cnkjava.CNKProc;
import com.dorvilix.cnkjava.CNKProcFile;

import java.io.File;

public class WriteOtherFileEngineNode extends ReadOtherFileEngineNode
{
	/**
	 * Return a new file proc, so the node can write a file.
	 */
	public CNKProc procCreate() throws Exception
	{
		CNKProcFile proc = new CNKProcFile();
		return proc;
	}

	/**
	 * Set the properties that the proc needs to write a file.
	 */
	public void procSetProperties( CNKProc proc ) throws Exception
	{
		XTProps props = getNodeProperties();

		String fileType = props.getValue( "fileType", "" );
		String table = props.getValue( "dbTable", "" );
		String fileName =
				getNetworkManager().getAbsolutePath( props.getValue( "filePath", "" ) );
		CNKProcFile fProc = (CNKProcFile) proc;
		// Puts the shared file proc into write mode.
		fProc.setRead( false );
		fProc.setFileName( fileName );
		// Any type starting with ACCESS takes this branch, covering both ACCESS97 and ACCESS2K.
		if ( fileType.startsWith( "ACCESS" ) )
		{
			setAccessFileType( fProc, fileType );
			// If the database table is blank, use the file name.
			if ( table.length() == 0 )
			{
				File f = new File ( fileName );
				table = f.getName();
				// Only the last extension is removed, so "out/sales.q1.mdb" gives table
				// "sales.q1". A name with no dot is used whole.
				int dotIndex = table.lastIndexOf( "." );
				if ( dotIndex >= 0 )
				{
					table = table.substring( 0, dotIndex );
				}
			}
		}
		else
		{
			// Non-Access types pass the table value through unchanged, usually "".
			fProc.setFileType( fileType );
		}
		fProc.setDBTable( table );
		setFileProcWriteCommon( fProc, props );
		//
		if ( fileType.startsWith( "EXCEL" ) )
		{
			String worksheetName =  props.getValue( "worksheet", "" );
			if ( worksheetName.length() > 0 )
			{
				fProc.setExcelPageName( worksheetName );
			}
		}
	}

	/**
	 * Returns the minimum input requirements for the node.
	 */
	public EngineNode.InputRequirements getInputRequirements( int inputNum )
	{
		// The same minimum requirements apply to every input number.
		return EngineNode.InputRequirements.getMinRequirements();
	}
}
