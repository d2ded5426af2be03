/*
 * Prints through PrinterJob, acting as its own Pageable. doExecute picks the printable, takes the
 * page format and attribute set shared by PrintSetupCommand, and shows the print dialog. If the
 * user confirms, it prints, and any print failure is shown in an error dialog. The printer job
 * calls back into getNumberOfPages, getPageFormat and getPrintable. These methods read fields that
 * doExecute sets, so they are valid only after doExecute has assigned them.
 */
package com.dorvilix.splus;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

// A command object which executes printing.
public class PrintCommand implements Pageable
{
    private SplusPrintable  m_printable  = null;
    private PrinterJob      m_printerJob;
    private PageFormat      m_pageFormat;

    public PrintCommand( JFrame frame )
    {
        this(frame, null);
    }
    public PrintCommand( JFrame frame, SplusPrintable printable )
    {
        m_printable = printable;
    }
    public boolean doExecute()
    {
        // Allow the current Active Document to implement SplusPrintable,
        // so that it doesn't have to be passed in to PrintCommand's constructor
        //
        if ( m_printable == null ) {
            // If the active internal frame does not implement SplusPrintable, m_printable stays
            // null and doExecute returns false without opening a dialog.
            JInternalFrame frame = ActiveDocument.get();           
            if ( frame instanceof SplusPrintable ) {
                m_printable = (SplusPrintable) frame;
            }
        }
        if ( m_printable != null ) {
            m_printerJob = PrinterJob.getPrinterJob();
            // validatePage adjusts the shared default format to the job's printer, and the result
            // is the one format used for every page.
            m_pageFormat = m_printerJob.validatePage(PrintSetupCommand.getDefaultPageFormat());
            m_printerJob.setPageable(this);

            HashPrintRequestAttributeSet attributes =
                                PrintSetupCommand.getPrintAttributeSet();
            // A cancelled dialog skips printing and falls through to return false.
            if ( m_printerJob.printDialog(attributes) ) {
            
                try {
                    m_printerJob.print(attributes);
                } catch (Exception e) {
                    JOptionPane.showMessageDialog( SplusSystem.getDefaultFrame(),
                                                   e.getLocalizedMessage(),
                                                   "Printing Error",
                                                   JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Delegates the page count to the printable chosen in doExecute.
     */
    public int getNumberOfPages()
    {
        return m_printable.getNumberOfPages();
    }
    public PageFormat getPageFormat( int pageIndex ) {
        return m_pageFormat;
    }
    public Printable getPrintable( int pageIndex )
    {
        return m_printable;
    }          
}
