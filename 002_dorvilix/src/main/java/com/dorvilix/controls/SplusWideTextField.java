/*
 * Gives a text field a fixed box three label widths (plus padding) wide and one label high; the
 * mnemonic constructors build through the label-only one, then set the mnemonic.
 */
package com.dorvilix.controls;

import java.awt.Dimension;

/**
 * A bit wider version of {@link SplusTextField}
 */
public class SplusWideTextField extends SplusTextField {
	public SplusWideTextField(String label, char mnemonic) {
		this(label);
		setMnemonic(mnemonic);
	}

	public SplusWideTextField(String label, int mnemonic) {
		this(label);
		setMnemonic(mnemonic);
	}

	public SplusWideTextField(String label)
	{
		super (label);
		Dimension standardDimensionFactor = SplusControlMetrics.getLabelDimension();
		// For a 80x20 label size this gives 3*(80+10)=270 by 20.
		Dimension dimension = new Dimension(3 * (standardDimensionFactor.width + 10), standardDimensionFactor.height);
		// Setting minimum, maximum and preferred alike pins the size, so layouts neither stretch
		// nor shrink the field.
		textField.setMinimumSize(dimension);
		textField.setMaximumSize(dimension);
		textField.setPreferredSize(dimension);
	}
}
