/*
 * Non-editable combo box of the distribution names, preset to "normal".
 */
package com.dorvilix.splus;

import com.dorvilix.controls.SplusComboBox;

public class SplusDistributionComboBox extends SplusComboBox
{
	public SplusDistributionComboBox()
	{
		super("Distribution:", 'I', SplusDistributionParameterGroup.getDistributionNames());
		setValue("normal");
		setEditable(false);
	}
}
