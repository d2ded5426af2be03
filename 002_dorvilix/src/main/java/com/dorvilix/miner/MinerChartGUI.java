/*
 * A chart window whose about hook opens a new about dialog owned by this window, and whose help
 * hook opens the help contents and then selects the chart topic.
 */
package com.dorvilix.miner;

import java.util.Vector;

public class MinerChartGUI extends ClusterFrame
{
	public MinerChartGUI(ChartBuilder cBuilder, Vector groupedByCols,
                         Vector displayCols, int catChartType, int contChartType,
						 boolean showPercents) throws java.lang.OutOfMemoryError
	{
		// The arguments are passed to the superclass unchanged.
		super(cBuilder, groupedByCols, displayCols, catChartType,
              contChartType, showPercents);
	}

	protected void handleAboutBox()
	{
		MinerAboutBox aBox = new MinerAboutBox();
		aBox.show(this);
    }

	protected void handleHelp()
	{
	    MinerApp.getHelpManager().showContents();
	    MinerApp.getHelpManager().showTopic("Chart_Visualizer");
	}
}
