/*
 * A remote help-manager object that starts an ExtHelpManager and queues help-set additions and
 * removals, applying the queue only when help is next opened or displayed. The open and display
 * methods count the pending steps. When there are any, they show a modal progress dialog whose
 * worker, HelpSetThread, runs updateHelpSets and then hides the dialog and opens or displays the
 * requested topic. updateHelpSets makes "default.hs" the main help set the first time it runs,
 * then adds and removes the queued sets. helpLock guards the creation of jhmanager; the queues and
 * helpStarted are read and written both from remote-call threads and from the worker.
 */
package com.dorvilix.splus;

import com.dorvilix.splus.commands.CommandsWindow;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import javax.help.HelpSetException;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * SplusHelpManagerInstance Interface Implementation
 *
 * @see SplusHelpManagerInstance
 */
public
class
	SplusHelpManagerInstanceImpl
extends
	UnicastRemoteObject
implements
	SplusHelpManagerInstance
{
    /**
     * Assigned once inside launchHelp while holding helpLock.
     */
    private ExtHelpManager jhmanager = null;
    private CommandsWindow cWindow = null;
    private Object helpLock = new Object();
    /**
     * Becomes true only after updateHelpSets has set "default.hs" as the main help set; until then
     * every open or display call adds one extra progress step.
     */
    private boolean helpStarted = false;
    /**
     * setsToLoad and pathsToLoad are parallel: entry i of one pairs with entry i of the other, and
     * both are appended and trimmed together.
     */
    private Vector setsToLoad = new Vector();
    private Vector pathsToLoad = new Vector();
    private Vector setsToRemove = new Vector();

    /*
     *      Constructors
     */

    // Creates an instance that optionally starts up the help system
    public
    SplusHelpManagerInstanceImpl( CommandsWindow cWindow, boolean initHelpManagerNow ) throws RemoteException
    {
       // Starting help on its own thread keeps the constructor from waiting for help startup.
       if( initHelpManagerNow )
       {
	   Thread launchHelpThread =
		new Thread()
		{
		    public void run() { launchHelp(); }
		};
	   launchHelpThread.start();
       }

       this.cWindow = cWindow;
    }

    public
    SplusHelpManagerInstanceImpl( CommandsWindow cWindow ) throws RemoteException
    {
	this( cWindow, true );
    }

    public
    SplusHelpManagerInstanceImpl() throws RemoteException
    {
	Thread launchHelpThread = new Thread()
	{
	    public void run() { launchHelp(); }
	};
	launchHelpThread.start();
    }

    private ExtHelpManager getHelpManager()
    {
	synchronized( helpLock )
	{
	    return jhmanager;
	}
    }

    final boolean launchHelp()
    {
	try
	{
		String helpHost = System.getProperty( "splus.help.host" );

		String helpServer = null;
		String helpLink = null;

		if( helpHost != null )
		{
		    if( helpHost.toLowerCase().startsWith( "http://" ) )
			helpHost = helpHost.substring( 7 );
		    if( helpHost.length() > 0)
		    {
			int slashIndex = helpHost.indexOf( "/" );
			if( slashIndex != -1)
			{
			    helpServer = helpHost.substring( 0, slashIndex );
			    if( helpHost.length() > slashIndex + 1)
				helpLink = helpHost.substring(slashIndex+1);
			    else
				helpLink = "";
			}
			else
			{
			    helpServer = helpHost;
			}
		    }
		}

	  // Checking under the lock means that when the constructor thread and a remote call race,
	  // only one manager is built and the other call returns true.
	  synchronized( helpLock )
	  {
	    if( jhmanager != null )
		return true;
	    try
	    {
		jhmanager = new ExtHelpManager( helpServer, helpLink );
		jhmanager.createJhelp();
	    }
	    catch( HelpSetException e )
	    {
		// jhmanager was assigned before createJhelp threw, so it stays non-null and later calls do
		// not launch again.
		System.out.println( "Cannot find helpset (default.hs).");
		helpStarted = false;
		return false;
	    }
	    catch( MalformedURLException e )
	    {
		e.printStackTrace();
		return false;
	    }
	  }
	  return true;
	}
	catch( Exception e )
	{
	    System.out.println( e );
	    e.printStackTrace();

	    return false;
	}
    }

    /**
     * Only queues the request; nothing is loaded until the next open or display call, and the
     * request is dropped if help cannot be launched.
     */
    public void addHelpSet( String helpPath, String helpSetName ) throws RemoteException
    {
	if( getHelpManager() != null || launchHelp() )
	{
	    setsToLoad.add( helpSetName );
	    pathsToLoad.add( helpPath );
	}
    }

    public void removeHelpSet( String helpSetName ) throws RemoteException
    {
	if( getHelpManager() != null || launchHelp() )
	    setsToRemove.add( helpSetName );
    }

   /**
    * A progress bar with an ammount of time until the progress bar's next move.
    */

   static class HelpProgressDialog extends JDialog
   {
      private Thread            m_thread       = null;
      private JProgressBar      m_progress     = null;
      private JLabel            m_countLabel   = null;
      private JLabel            m_nameLabel    = null;
      private int               m_value        = 0;
      /**
       * Each step spans this many units of the bar, so the bar's maximum is steps × 20.
       */
      private int               m_seconds      = 20;

      /**
       * A constructor.
       * @param max number of steps shown by the progress bar.
       */
      public HelpProgressDialog( int max )
      {
         super( SplusSystem.getDefaultFrame(), "Loading/Removing HelpSets", true );

	 // Orientation 0 is horizontal; e.g. 3 steps give a range of 0 to 60.
	 m_progress = new JProgressBar( 0, 0, max * m_seconds );

	 m_countLabel = new JLabel( "Loading/Removing HelpSets" );
	 m_nameLabel = new JLabel( "" );
	 JPanel countTextPanel = new JPanel();
	 countTextPanel.setLayout( new BorderLayout() );
	 countTextPanel.add( m_countLabel, BorderLayout.NORTH );
	 countTextPanel.add( m_nameLabel, BorderLayout.CENTER );

	 JPanel countPanel = new JPanel();
	 countPanel.setLayout( new BoxLayout( countPanel, BoxLayout.X_AXIS ) );
	 countPanel.add( Box.createHorizontalStrut( 5 ) );
	 countPanel.add( countTextPanel );

	 JPanel progressPanel = new JPanel();
	 progressPanel.setLayout( new BorderLayout() );
	 progressPanel.add( m_progress, BorderLayout.CENTER );
	 progressPanel.setBorder(
	    BorderFactory.createCompoundBorder(
	       BorderFactory.createTitledBorder( "" ),
		    BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ) );

	 Container contentPane = getContentPane();
	 contentPane.setLayout( new BorderLayout() );
	 contentPane.add( countPanel, BorderLayout.SOUTH );
	 contentPane.add( progressPanel, BorderLayout.CENTER );

	 this.pack();
	 this.setSize( 200, 100 );
	 Rectangle dialogBounds = this.getBounds();
	 Rectangle frameBounds = SplusSystem.getDefaultFrame().getBounds();

	 // Centers the dialog over the default frame, e.g. a 600×400 frame at (100,100) and a 200×100
	 // dialog give (300,250).
	 Point dialogPosition = new Point( frameBounds.x + frameBounds.width / 2 - dialogBounds.width / 2,
	  		                   frameBounds.y + frameBounds.height / 2 - dialogBounds.height / 2);
	 // A frame with zero size falls back to centering on the screen.
	 if( frameBounds.width == 0 && frameBounds.height == 0 )
	 {
	    Dimension screenSize = this.getToolkit().getScreenSize();
	    dialogPosition = new Point( ( screenSize.width - dialogBounds.width ) / 2,
				        ( screenSize.height - dialogBounds.height ) / 2 );
	 }
	 this.setLocation( dialogPosition );
      }

      /**
       * The dialog is modal, so super.show blocks; the worker and the ticker must start before
       * that call.
       */
      public void show()
      {
	if( m_thread != null )
	{
           m_thread.start();
	   (new SecondsProgress(this)).start();
	}
	super.show();
      }

      public void setVisible( boolean b )
      {
	if( b && m_thread != null )
	{
           m_thread.start();
	   (new SecondsProgress(this)).start();
	}
	super.setVisible( b );
      }

      /**
       * Must be called before the dialog is shown, otherwise no worker runs and the dialog stays
       * open.
       */
      public void setThread( Thread t ) { m_thread = t; }
      public void incrementProgressBar()
      {
	// Jumps to the next step boundary, e.g. 47 becomes (47 / 20 + 1) × 20 = 60.
	m_value = (m_value / m_seconds + 1)*m_seconds;
	m_progress.setValue( m_value );
      }
      public void setProgressString( String name, int step, int max, boolean loading )
      {
	 String prefix = loading ? "Loading Help Set " : "Removing Help Set ";

         m_countLabel.setText( prefix + "(" + step + " of " + max + ")" );
	 m_nameLabel.setText( name );
      }
      private static class SecondsProgress extends Thread
      {
	private final HelpProgressDialog dialog;

	private SecondsProgress( HelpProgressDialog dialog )
	{
		this.dialog = dialog;
	}

	public void run()
	{
	  while(true)
	  {
	     try
	     {
		// Ticks one unit per second but stops just below the next step boundary, e.g. from 40 it
		// climbs to 59 and waits. The ticker ends once the dialog is hidden and its worker has finished.
		if( dialog.m_seconds != 1 && ( dialog.m_value + 1 ) % dialog.m_seconds != 0 )
		    dialog.m_value++;

		// Updates the bar only while the dialog is visible; once it is hidden, the ticker waits
		// for the worker to end and then stops. An interrupt is printed and the loop goes on.
		if( dialog.isVisible() )
		    dialog.m_progress.setValue( dialog.m_value );
		else if( !dialog.m_thread.isAlive() )
		    break;

		sleep( 1000 );
	     }
	     catch( InterruptedException e )
	     {
		     e.printStackTrace();
	     }
	  }
	}
      }
   }

   /**
    * Runs on the worker thread and does nothing while jhmanager is null. The main set is handled
    * first, then the loads, then the removals, and each one advances the bar by one step.
    */
   private void updateHelpSets(final HelpProgressDialog dialog)
   {
     if( jhmanager != null )
     {
	boolean bump = false;
	if( !helpStarted )
	{
	   // The main set takes step 1, so the later step numbers shift by one, e.g. two queued sets
	   // show "2 of 3" and "3 of 3".
	   bump = true;
    	   try
    	   {
		dialog.setProgressString( "default.hs", 1, setsToLoad.size() + 1, true );
		jhmanager.setMainHelpSet("default.hs");
		dialog.incrementProgressBar();

		helpStarted = true;
	   }
	   catch( HelpSetException e )
	   {
		System.out.println( "Cannot find helpset (default.hs).");
		helpStarted = false;
		return;
	   }
	   catch( MalformedURLException e )
	   {
		e.printStackTrace();
		helpStarted = false;
		return;
	   }
	}

	// The count is taken before the loop so that sets queued while it runs survive the clear
	// below.
	int count = pathsToLoad.size();
	for( int i = 0; i < count; i++ )
	{
	   String help = (String)setsToLoad.get(i);
	   String path = (String)pathsToLoad.get(i);

	   dialog.setProgressString( help, bump ? i+2 : i+1, bump ? count + 1 : count, true );

	   // A failing set is reported and skipped, but the bar still advances, so the number of steps
	   // matches the dialog's maximum.
	   try
	   {
		jhmanager.addHelpSet( path, help );
           }
	   catch( HelpSetException e )
	   {
	        System.out.println( "Cannot find helpset (" + help + ") in specified path: " + path );
	   }
	   catch( MalformedURLException e )
	   {
		e.printStackTrace();
	   }
	   catch( NullPointerException e )
	   {
		System.out.println( "Error encountered loading helpset (" + help + ") from specified path: " + path );
	   }
	   dialog.incrementProgressBar();
	}
	// Clears only the processed prefix of both queues, keeping them aligned.
	setsToLoad.subList( 0, count ).clear();
	pathsToLoad.subList( 0, count ).clear();

	int rcount = setsToRemove.size();
	for( int i = 0; i < rcount; i++ )
	{
	  String str = (String)setsToRemove.get(i);
	  dialog.setProgressString( str, i+1, rcount, false );

	  jhmanager.removeHelpSet( str );
	  dialog.incrementProgressBar();
	}
	setsToRemove.subList( 0, rcount ).clear();
     }
   }

   private static class HelpSetThread extends Thread
   {
      private final SplusHelpManagerInstanceImpl instance;
      private HelpProgressDialog m_dialog = null;
      private boolean m_open = true;
      private String m_arg = null;

      public HelpSetThread( SplusHelpManagerInstanceImpl instance,
			    final HelpProgressDialog dialog,
			    boolean openOrDisplay, String arg)
      {
	  this.instance = instance;
	  m_dialog = dialog;
	  m_open = openOrDisplay;
	  m_arg = arg;
      }

      public void run()
      {
	  try
	  {
	     instance.updateHelpSets( m_dialog );

	     // The dialog is hidden before help opens, so the modal dialog no longer blocks the help
	     // window.
	     m_dialog.setVisible( false );
	     // If loading the main set failed, nothing is opened or displayed.
	     if( instance.helpStarted )
	     {
		if( m_open )
		{
		    if( m_arg == null )
			instance.jhmanager.openJhelp();
		    else
			instance.jhmanager.openJhelp( m_arg );
		}
		else
		    instance.jhmanager.displayJhelp( m_arg );
	     }
	  }
	  catch( Exception e )
	  {
	     // Hiding the dialog on failure lets the thread that called show return.
	     e.printStackTrace();
	     m_dialog.setVisible( false );
	  }
      }
   }

    public void openJhelp() throws RemoteException
    {
	if( getHelpManager() != null || launchHelp() )
	{
	    // Counts the pending steps, e.g. a first call with two queued additions gives 2 + 0 + 1 =
	    // 3 steps and a bar maximum of 60.
	    int num = setsToLoad.size() + setsToRemove.size();
	    if( !helpStarted )
		num++;

	    if( num > 0 )
	    {
		final HelpProgressDialog dialog = new HelpProgressDialog( num );
		dialog.setThread( new HelpSetThread( this, dialog, true, null ) );
        	// The modal show blocks, so it runs on its own thread and the remote call returns at
        	// once.
        	Thread showProgress =
        	    new Thread()
        	    {
        	      public void run() { dialog.show(); }
        	    };
        	showProgress.start();
	    }
	    else
		jhmanager.openJhelp();
	}
    }

    public void openJhelp( String topic ) throws RemoteException
    {
	if( jhmanager != null || launchHelp() )
	{
	    int num = setsToLoad.size() + setsToRemove.size();
	    if( !helpStarted )
		num++;

	    if( num > 0 )
	    {
		final HelpProgressDialog dialog = new HelpProgressDialog( num );
		dialog.setThread(new HelpSetThread(this, dialog, true, topic));
        	Thread showProgress =
        	    new Thread()
        	    {
        	      public void run() { dialog.show(); }
        	    };
        	showProgress.start();
	    }
	    else
		jhmanager.openJhelp( topic );
	}
    }

    /**
     * Same flow as openJhelp, except that the worker calls displayJhelp for the topic.
     */
    public void displayJhelp( String topic ) throws RemoteException
    {
	if( getHelpManager() != null || launchHelp() )
	{
	    int num = setsToLoad.size() + setsToRemove.size();
	    if( !helpStarted )
		num++;

	    if( num > 0 )
	    {
		final HelpProgressDialog dialog = new HelpProgressDialog( num );
		dialog.setThread( new HelpSetThread( this, dialog, false, topic ) );
        	Thread showProgress =
        	    new Thread()
        	    {
        	      public void run() { dialog.show(); }
        	    };
        	showProgress.start();
	    }
	    else
		jhmanager.displayJhelp( topic );
	}
    }

    public void closeJhelp() throws RemoteException
    {
	if( getHelpManager() != null || launchHelp() )
	{
	    getHelpManager().closeJhelp();
	}
    }

    /**
     * Both createJhelp overloads have empty bodies, so calling them has no effect.
     */
    public void createJhelp(String hs) throws RemoteException {}

    public void createJhelp(String helpserver, int helpserverport, int helpserverencrypt) throws RemoteException
	{}
}
