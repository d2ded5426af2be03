package com.dorvilix.splus;

/**
 * Callbacks through which the engine sends output, data queries and dialog commands.
 */
public interface SplusEngineQueryHandler
{
	/**
       // Write some text to the Engine output. False means it comes from standard out
       **/
	void writeEngineOutput( String text, boolean errorText );
	/**
       // Handle data queries from the engine.
       **/
	SplusDataResult processDataQuery( String why );
	/**
	 * Same query, also given a field width.
	 */
	SplusDataResult processDataQuery( String why, int fieldWidth );

	// Handle dialog commands.
      	void processDialogCommand( String commandLine );
}
