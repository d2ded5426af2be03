package com.dorvilix.splus;

import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSizeName;

public class PrintSetupCommand
{

    // Keep the page format and print set as static members for persistence across invocations
    private static PageFormat defaultPageFormat;
    /**
     * Created lazily and shared by PrintCommand and this class, so settings persist between
     * commands.
     */
    private static HashPrintRequestAttributeSet g_defaultPrintAttributeSet;
    
    public static PageFormat getDefaultPageFormat()
    {
        if ( defaultPageFormat == null) {
            defaultPageFormat = PrinterJob.getPrinterJob().defaultPage();                               
        }
        return defaultPageFormat;
    }

    public static void setDefaultPageFormat( PageFormat format)
    {
        defaultPageFormat = format;
    }
    
    public static void setPrintAttributeSet( HashPrintRequestAttributeSet attributeSet )
    {
        g_defaultPrintAttributeSet = attributeSet;
    }
    public static HashPrintRequestAttributeSet getPrintAttributeSet()
    {
        if ( g_defaultPrintAttributeSet == null ) {
            g_defaultPrintAttributeSet = new HashPrintRequestAttributeSet();
            // With no set supplied, the media defaults to US Letter.
            g_defaultPrintAttributeSet.add(MediaSizeName.NA_LETTER);
        }
        return g_defaultPrintAttributeSet;
    }
    
    // A command object which executes print setup
    public boolean doExecute()
    {
        // Makes sure a default format exists before the dialog runs.
        getDefaultPageFormat();
        // The dialog updates the attribute set in place. If it is cancelled, the previously
        // chosen page format is kept.
        PageFormat format = PrinterJob.getPrinterJob().pageDialog(getPrintAttributeSet());
        if ( format != null ) {
            setDefaultPageFormat( format );
        }
        return true;
    }        
         
}
