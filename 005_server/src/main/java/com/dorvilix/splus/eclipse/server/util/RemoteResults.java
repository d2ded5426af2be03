/*
 * Holds the ten text fields of one server job and formats them as framed text blocks. Records come
 * from a flat string array: either a single record starting at index 0 (the SplusDataResult
 * constructor) or a count-prefixed list split up by getRemoteResults. initialize reads the fields
 * in one fixed order for both paths. constructInput and constructOutput wrap the fields in marker
 * strings taken from RemoteUtils and labels from UiProperties.
 */
package com.dorvilix.splus.eclipse.server.util;

import com.dorvilix.splus.SplusBadDataException;
import com.dorvilix.splus.SplusDataResult;
import com.dorvilix.splus.eclipse.server.UiProperties;

public class RemoteResults {
	public String splusCode;
	public String created;
	public String createdBy;
	public String jobId;
	public String status;
	public String resultsDir;
	public String error;
	public String warnings;
	public String output;
	public String resultSpxml;
	
	/*
	 * data[0] holds the number of results; each result then takes
	 * ten consecutive strings.
	 */
	public static RemoteResults[] getRemoteResults(String[] data){
		int nResults = Integer.parseInt(data[0]);

		int dataPointer = 1;
		RemoteResults[] rv = new RemoteResults[nResults];
		for(int i = 0; i < nResults; i++)
		{
			rv[i] = new RemoteResults();
			// initialize returns the index just past the record it read, so with two results the
			// reads start at 1 and 11 and stop at 21; a count larger than the data runs past the
			// end of the array.
			dataPointer = rv[i].initialize(data, dataPointer);
		}
		return rv;
	}
		
	private RemoteResults(){
	}

	/**
	 * When data is null or getStringData throws, every field stays null and the formatting methods
	 * skip the missing values.
	 */
	public RemoteResults(SplusDataResult data){
		if (data == null){
			return;
		}
		try 
		{
			initialize(data.getStringData(),0);
		} 
		catch (SplusBadDataException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The server's reply must list the fields in exactly this order, because the entries are
	 * matched by position.
	 */
	private int initialize(String[] theData, int dataPointer){	
		splusCode = theData[dataPointer++];
		created = theData[dataPointer++];
		createdBy = theData[dataPointer++];
		jobId = theData[dataPointer++];
		status = theData[dataPointer++];
		resultsDir = theData[dataPointer++];
		error = theData[dataPointer++];
		warnings = theData[dataPointer++];
		output = theData[dataPointer++];
		resultSpxml = theData[dataPointer++];
		return dataPointer;
	}
	
	private boolean hasValidInfo(String info){
		if (info == null || info.length() == 0){
			return false;
		}
		return true;
	}
	/**
	 * Returns the stored code with its wrapping prefix and suffix removed; null or empty code is
	 * returned unchanged.
	 */
	public String constructInput(){
		String rv = splusCode;
		if (hasValidInfo(rv)){
			rv = RemoteUtils.unwrapSplusCodeToRetrieveOutputAndReturnValue(rv);
		}
		return rv;
	}
	public String constructOutput(){
		// Null or empty output yields an empty string. Otherwise a framed header comes first,
		// listing the date, results directory and job id, each only when present.
		StringBuffer rv = new StringBuffer();
		if (hasValidInfo(output)){
			// When output holds the execution marker followed by the startup marker, the text
			// after the startup marker is written first, then the text between the two markers.
			int startStart = output.indexOf(RemoteUtils.EXECUTION_DEMARCATION);
			int startEnd = output.indexOf(RemoteUtils.STARTUP_DEMARCATION);
			rv.append(RemoteUtils.REMOTE_DEMARCATION);
			rv.append("\n");
			if (hasValidInfo(created)){
				rv.append("\t");
				rv.append(UiProperties.getString("RemoteResults.Date"));
				rv.append(": ");
				rv.append(created);
				rv.append("\n");
			}
			if (hasValidInfo(resultsDir)){
				rv.append("\t");
				rv.append(UiProperties.getString("RemoteResults.ResultsDirectory"));
				rv.append(": ");
				rv.append(resultsDir);
				rv.append("\n");
			}
			if (hasValidInfo(jobId)){
				rv.append("\t");
				rv.append(UiProperties.getString("RemoteResults.JobId"));
				rv.append(": ");
				rv.append(jobId);
				rv.append("\n");
			}
			rv.append(RemoteUtils.REMOTE_DEMARCATION_END);
			rv.append("\n");
			// Example: an execution marker at 10 of length 5 and a startup marker at 30 give the
			// text after the startup marker, then characters 15 to 29. A missing or earlier
			// startup marker gives the whole trimmed output.
			if (startStart < 0 || startEnd < startStart + RemoteUtils.EXECUTION_DEMARCATION.length()){
				rv.append(output.trim());
				return rv.toString();
			}
			rv.append(output.substring(startEnd + RemoteUtils.STARTUP_DEMARCATION.length()).trim());
			rv.append("\n\n");
			rv.append(output.substring(startStart + RemoteUtils.EXECUTION_DEMARCATION.length(), startEnd).trim());
		}
		return rv.toString();
	}
	/**
	 * The script is added whenever it is non-null, even if empty, while the job id needs to be
	 * non-empty.
	 */
	public String constructInput(String _splusInput)
	{
		StringBuffer rv = new StringBuffer();
		rv.append(RemoteUtils.REMOTE_DECLARATION);
		rv.append("\n");
		if (hasValidInfo(jobId)){
			rv.append("\t");
			rv.append(UiProperties.getString("RemoteResults.JobId"));
			rv.append(": ");
			rv.append(jobId);
			rv.append("\n");
		}
		if (_splusInput != null){
			rv.append("\t");
			rv.append(UiProperties.getString("RemoteResults.SubmittedScript"));
			rv.append(":\n\n");
			rv.append(_splusInput);
			rv.append("\n\n");
		}
		rv.append(RemoteUtils.REMOTE_DEMARCATION_END);
		rv.append("\n");
		return rv.toString();
	}
}
