package com.dorvilix.controls;

import java.awt.Dimension;

/**
 * A bit wider version of {@link SplusListBox}.
 */
public class SplusWideListBox extends SplusListBox {
	/**
	 * Create a bit wider {@link SplusListBox} with no label.
	 */
	public SplusWideListBox ()
	{
		// The no-label constructors pass a one-element list holding an empty string, not an empty
		// array, so the list starts with one blank entry.
		this ("", new String[] { "" });
	}

	/**
	 * Create a bit wider {@link SplusListBox} with specified label.
	 */
	public SplusWideListBox (String label)
	{
		this (label, new String[] { "" });
	}

	/**
	 * Create a bit wider {@link SplusListBox} with specified mnemonic.
	 */
	public SplusWideListBox (String label, char mnemonic)
	{
		// The mnemonic can only be set after delegating, because this(...) must be the first
		// statement.
		this (label, new String[] { "" });
		setMnemonic(mnemonic);
	}

	/**
	 * Create a bit wider {@link SplusListBox} with specified mnemonic.
	 */
	public SplusWideListBox (String label, int mnemonic)
	{
		this (label, new String[] { "" });
		setMnemonic(mnemonic);
	}

	/**
	 * Create a bit wider {@link SplusListBox} with specified mnemonic.
	 */
	public SplusWideListBox (String label, char mnemonic, String[] items)
	{
		this(label, items);
		setMnemonic(mnemonic);
	}

	/**
	 * Create a bit wider {@link SplusListBox} with specified mnemonic.
	 */
	public SplusWideListBox (String label, int mnemonic, String[] items)
	{
		this(label, items);
		setMnemonic(mnemonic);
	}

	/**
	 * Create a bit wider {@link SplusListBox} with specified label and list of items.
	 */
	public SplusWideListBox (String label, String[] items)
	{
		super(label, items);
		Dimension standardDimensionFactor = SplusControlMetrics.getLabelDimension();
		// Example: a 80x20 label dimension gives a fixed 270x80 pane. Setting min, max and
		// preferred to the same value stops layouts from stretching or shrinking it.
		Dimension dimension = new Dimension (3 * (standardDimensionFactor.width + 10), 4 * standardDimensionFactor.height);
		scrollPane.setMinimumSize(dimension);
		scrollPane.setMaximumSize(dimension);
		scrollPane.setPreferredSize(dimension);
	}
}
