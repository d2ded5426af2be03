package com.dorvilix.splus;

/**
 * Callbacks for help requests, each served by a help manager instance.
 */
public
interface
	SplusHelpQueryHandler
{
	/**
	Returns the SplusHelpManagerInstance for the incoming client request.
	**/
	SplusHelpManagerInstance getHelpManagerInstance();

	/**
	Display help on a topic or a help view.
	**/
	void displayHelpOnTopic( String topic );
	void displayHelpView( String view );
}
