/*
 * Creates one application instance that registers itself as the engine-query and help-query
 * handler, sets the win32 property, opens a session and builds a minimal GUI. Data queries and
 * dialog commands all go through eval, which sends the text to the session and turns engine-busy,
 * incomplete-expression and remote failures into an error dialog plus an all-null result. Help
 * requests only show a not-available message.
 */
package com.dorvilix.splus;

import java.rmi.RemoteException;

import javax.swing.JOptionPane;

public class SplusWinApp implements SplusEngineQueryHandler, SplusHelpQueryHandler
{
    private static SplusWinApp theApp = null;

    private SplusSession m_splusSession;

    private SplusWinApp() throws RemoteException, SplusLicenseException
    {
	SplusSystem.setEngineQueryHandler(this);
	SplusSystem.setHelpQueryHandler(this);

	System.setProperty("splus.use.win32", "true");
	
	m_splusSession = new SplusWinSessionImpl();
	
	new SplusMinGui();
    }

    public static void start() throws RemoteException, SplusLicenseException
    {
	// Later calls build nothing new; if the constructor throws, theApp stays null, so the next
	// call tries again.
	if(theApp == null) theApp = new SplusWinApp();
    }

    // EngineQueryHandler interface

    public SplusDataResult processDataQuery(String queryString)
    {
        return eval(queryString);
    }

    public SplusDataResult processDataQuery(String queryString, int resultType)
    {
        // resultType is ignored, so this behaves exactly like the one-argument form.
        return eval(queryString);
    }

    public void processDialogCommand(String commandString)
    {
        // The result is discarded; failures still reach the user as dialogs from eval.
        eval(commandString);
    }

    public void writeEngineOutput(String text, boolean lastText) { }

    private static String engineBusyText = "The S-PLUS computation engine is not responding.\nThis condition may be caused by one of the following:\n\n1)  The Commands window is waiting for input.\n2)  Another S-PLUS operation is already in progress.\n3)  Other processes are preempting S-PLUS.\n4)  Low memory is causing thrashing in virtual memory.\n\n";
    private static String engineBusyTitle = "Data Query Error:  Engine Busy";

    /**
     * Wraps the text in braces so several statements go as one block, e.g. "x <- 1; x" is sent as
     * "{x <- 1; x}".
     */
    private SplusDataResult eval(String str)
    {
        try
        {
	    // Pass this on to S-PLUS
	    return m_splusSession.evalDataQuery("{" + str + "}");
        }
        catch(SplusEngineBusyException bx)
        {
            JOptionPane.showMessageDialog(SplusSystem.getDefaultFrame(), engineBusyText, engineBusyTitle, JOptionPane.ERROR_MESSAGE);
            // Callers get a result with all four fields null instead of an exception, so they must
            // handle nulls.
            return new SplusDataResult(null, null, null, null);
        }
        catch(SplusIncompleteExpressionException ix)
        {
            JOptionPane.showMessageDialog(SplusSystem.getDefaultFrame(), ix.getMessage(), "Data Query Error:  Incomplete Expression", JOptionPane.ERROR_MESSAGE);
            return new SplusDataResult(null, null, null, null);
        }
        catch(RemoteException rx)
        {
            JOptionPane.showMessageDialog(SplusSystem.getDefaultFrame(), "Problem contacting engine:\n" + rx.getMessage(), "Data Query Error:  Remote Exception", JOptionPane.ERROR_MESSAGE);
            return new SplusDataResult(null, null, null, null);
        }
    }

    // HelpQueryHandler interface

    public void displayHelpOnTopic(String topicName)
    {
        JOptionPane.showMessageDialog(SplusSystem.getDefaultFrame(), "Help has not been implemented.", "Help Not Available", JOptionPane.ERROR_MESSAGE);
    }

    public void displayHelpView(String viewName)
    {
        JOptionPane.showMessageDialog(SplusSystem.getDefaultFrame(), "Help has not been implemented.", "Help Not Available", JOptionPane.ERROR_MESSAGE);
    }

    public SplusHelpManagerInstance getHelpManagerInstance()
    {
	// Always null, so callers receive no help manager.
	return null;
    }
}
