/*
 * Reads commands line by line from a reader and turns each line into a call on a shared help
 * manager. Each line holds up to three tokens, which may be words, numbers, or text quoted between
 * '&' characters. readingInput collects a line's tokens and passes them to processing, which picks
 * the call from the command name and the number of tokens. The constructor sets up the streams and
 * the tokenizer and then builds the help manager from system properties, so reading can only start
 * after construction. main reads standard input; the word exitJh or end of input exits with status
 * 0, and any exception shows an error dialog and exits with status 1.
 */
package com.dorvilix.splus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.net.MalformedURLException;

import javax.help.HelpSetException;
import javax.swing.JOptionPane;

// Shows JavaHelp driven by commands read from an input stream.

public class SplusEJhelp
{
	static final String helpsetName = "default.hs";
	/**
	 * Static, so every instance shares one manager, and each construction replaces it through
	 * createJhelp.
	 */
	static ExtHelpManager jhmanager;
	static boolean jhmanagerActive = false;
	private BufferedReader input;
	private PrintWriter output;
	private  StreamTokenizer tokenizer;
       static Thread xSelect = null;
private static final String errMsg =
"Help System Startup Failed\n" +
"Possible Solutions:\n" +
"1) Check that your help web server is set up.\n" +
"2) Try using http://www.help-server.example as\n" +
"   your help server.";


	public SplusEJhelp()
		throws HelpSetException, MalformedURLException
	{	this(new BufferedReader(new InputStreamReader(System.in)),
			new PrintWriter(System.out));
	}



	public SplusEJhelp(Reader r, Writer w)
		throws HelpSetException, MalformedURLException
	{
		if (!(r instanceof BufferedReader))
		{	input = new BufferedReader(r);
		}
		else
		{	input = (BufferedReader)r;
		}

		if (!(w instanceof PrintWriter))
		{	output = new PrintWriter(w);
		}
		else
		{	output = (PrintWriter)w;
		}
		tokenizer = new StreamTokenizer(input);
		// Makes end-of-line a token of its own, which is what ends the inner loop in readingInput;
		// without it, all input would run together as one command.
		tokenizer.eolIsSignificant(true);
		// Text between two '&' characters becomes one token in sval, so arguments may contain
		// spaces, e.g. &getting started& gives "getting started".
		tokenizer.quoteChar('&');

		createJhelp();

	}
public void readingInput() throws HelpSetException,InterruptedException,IOException
{

			int token;
			boolean doneReading = false;
			// Holds the command name plus up to two arguments; tokens after the third on a line
			// are read but dropped by the count < 3 checks.
			String[] element = new String[3];
			int count;

			
			while(!doneReading)
			{
			int i;
				
			// clear arrays
			for (i = 0; i < 3; i++)
				element[i] = "";

			count = 0;

			while ((token = tokenizer.nextToken()) != StreamTokenizer.TT_EOL)
			{
				switch (token) 
				{
					case StreamTokenizer.TT_NUMBER:
						// Convert numbers to Strings before adding them
						// as elements in the String array.
						if (count < 3)
						{
							// nval is a double and the cast truncates it, so 3.7 is stored as "3".
							element[count] = String.valueOf((int)tokenizer.nval); 
							count += 1;
						}
						break;
					case '&':
						if (count < 3)
						{
							element[count] = tokenizer.sval;
							count += 1;
						}
						break;

					case StreamTokenizer.TT_WORD:
						// exitJh ends the process at once, wherever it appears on the line, and
						// the rest of the line is not processed.
						if(tokenizer.sval.equals("exitJh"))
						{
							System.exit(0);
							break;

						}
						if (count < 3)
						{
			
							element[count] = tokenizer.sval;
							count += 1;
						}
						break;

					// End of input exits; otherwise the inner loop would keep getting TT_EOF and
					// never reach an end-of-line token.
					case StreamTokenizer.TT_EOF:
						System.exit(0);
						break;

					// Any other single character, such as punctuation, is not stored; the message
					// shows only the tokens gathered so far on that line.
					default:
						System.out.print( "Unknown command" +
										element[0] + " " +
										element[1] + " " +
										element[2] + "\n");
						break;  // pass
				} // switch

				
			Thread.currentThread().sleep(200);
			} // while

			// A blank line reaches here with count 0, which processing ignores.
			processing(count, element);
 
			} // while(!done


	}
/**
 * Dispatches first on the token count and then on the command name; a name that does not match its
 * count does nothing, e.g. "displayJhelp &intro&" has count 2 and calls displayJhelp("intro"),
 * while "displayJhelp" alone does nothing.
 */
public void processing (int count, String[] element) 
							throws HelpSetException,MalformedURLException
{
			// Process the element array as 
			// HelplManager's commands
			switch(count) {
			case 1:
				if (element[0].equals("openJhelp"))
					jhmanager.openJhelp();
				else if (element[0].equals("closeJhelp"))
       				jhmanager.closeJhelp();
				break;
			case 2:
				if (element[0].equals("displayJhelp"))
	               		jhmanager.displayJhelp (element[1]);
				else if (element[0].equals("openJhelp"))
	               		jhmanager.openJhelp (element[1]);
				else if (element[0].equals("removeHelpset"))
					jhmanager.removeHelpSet(element[1]);
				break;
			case 3:
				// Currently, there is only one command 
				// with three arguments
				if (element[0].equals("addHelpset"))
					jhmanager.addHelpSet (element[1], element[2]);

				break;
			} // switch

	}

public void createJhelp() throws HelpSetException,MalformedURLException
{
		// Either property may be unset, in which case null is passed to the manager as it is.
		String host = System.getProperty("splus.server.host");
        	String helplink = System.getProperty("splus.server.helplink");
			jhmanager = new ExtHelpManager(host, helplink);
			jhmanager.createJhelp(helpsetName);
}
   public static void main(String[] args)
   {
	try{
		
	    SplusEJhelp  jh = new SplusEJhelp();
	    jh.readingInput();
		}
		catch(Exception ex)
		{
			    // Reached on failure during construction and also on any read or processing error,
			    // so both show the startup message.
			    JOptionPane.showMessageDialog(null, errMsg,"Help Error", JOptionPane.ERROR_MESSAGE);
			    System.exit(1);

		}
   }//main
	
}//
