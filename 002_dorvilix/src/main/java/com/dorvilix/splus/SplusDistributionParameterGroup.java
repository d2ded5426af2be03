package com.dorvilix.splus;

import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class SplusDistributionParameterGroup extends SplusGroupPanel
{
	/*
	 * Parameter labels
	 */
	static final String[] prompts = { "Minimum", "Maximum", "Mean", "Std. Deviation", "Location", "Scale", "Shape 1",
			"Shape 2", "Deg of Freedom 1", "Deg of Freedom 2", "No. of Successes", "Probability", "Sample Size",
			"Total Successes", "Total Failures" };

	/*
	 * Parameter mnemonics
	 */
	static final char[] mnemonics = { 'N', 'X', 'M', 'O', 'L', 'C', 'H', 'P', '1', '2', '.', 'B', 'S', 'T', 'F' };

	/*
	 * Parameter argument names
	 */
	static final String[] argNames =
	{ "min", "max", "mean", "sd", "location", "scale", "shape1", "shape2", "df1", "df2", "k", "prob", "size", "m",
			"nhyper" };

	/*
	 * The combo-box they must all respect.
	 */
	SplusDistributionComboBox distributionControl;

	/*
	 * The controls we need to save and then add to the function form
	 */
	ArrayList parameterControlList = new ArrayList();

	/*
	 * The available distributions with names
	 */
	static final String[] distNames =
	{ "beta", "binomial", "cauchy", "chisquare", "exponential", "f", "gamma", "geometric", "hypergeometric",
			"lognormal", "logistic", "negbinomial", "normal", "poisson", "t", "uniform", "weibull" };

	static HashMap enableMap = new HashMap();

	static final int[][] enableIndices =
	{
	{ 6, 7 }, // Beta
			{ 11, 12 }, // Binomial
			{ 4, 5 }, // Cauchy
			{ 8 }, // ChiSquare
			{ 2 }, // Exponential
			{ 8, 9 }, // F
			{ 6 }, // Gamma
			{ 11 }, // Geometric
			{ 12, 13, 14 }, // Hypergeometric
			{ 2, 3 }, // Lognormal
			{ 4, 5 }, // Logistic
			{ 10, 11 }, // Negative Binomial
			{ 2, 3 }, // Normal
			{ 2 }, // Poisson
			{ 8 }, // t
			{ 0, 1 }, // Uniform
			{ 5, 6 }, // Weibull
	};

	public SplusDistributionParameterGroup(SplusDistributionComboBox distributionControl)
	{
		super("Distribution Parameters");

		if (enableMap.isEmpty())
		{
			for (int i = 0; i < distNames.length; i++)
				enableMap.put(distNames[i], enableIndices[i]);
		}

		this.distributionControl = distributionControl;

		/*
		 * When the distribution combo-box changes we need to adjust the
		 * enabled status of the parameters
		 */
		distributionControl.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				refreshEnabledStatus();
			}
		});

		/*
		 * Make the suite of parameter controls and add to screen
		 */
		for (int i = 0; i < prompts.length; i++)
		{
			SplusTextField control = new SplusTextField(prompts[i], mnemonics[i]);
			add(control);
			parameterControlList.add(control);
		}

		refreshEnabledStatus();
	}

	/*
	 * Set the enable/disable status of the parameter control
	 */
	private void refreshEnabledStatus()
	{
		String distribution = distributionControl.getValue();
		int[] enabledIdxs = (int[]) enableMap.get(distribution);

		for (int i = 0; i < prompts.length; i++)
		{
			SplusTextField control = (SplusTextField) parameterControlList.get(i);
			boolean set = false;
			for (int j = 0; j < enabledIdxs.length; ++j)
				set |= (enabledIdxs[j] == i);
			control.setEnabled(set);
		}

	}

	/*
	 * We need to register all of the parameter control the calling panel so it
	 * will be added to the function-form
	 */
	public void registerControls(SplusFunctionInfo info)
	{
		for (int i = 0; i < prompts.length; i++)
		{
			SplusTextField control = (SplusTextField) parameterControlList.get(i);
			info.add(control, argNames[i]);
		}
	}

	/*
	 * Return the distribution names
	 */
	public static String[] getDistributionNames()
	{
		return distNames;
	}

	/*
	 * Set all parameter values from an array
	 */
	public void setValues(String[] values)
	{
		int len = parameterControlList.size();
		if (len == values.length)
		{
			for (int i = 0; i < len; ++i)
			{
				SplusTextField control = (SplusTextField) parameterControlList.get(i);
				control.setValue(values[i]);
			}
		}
	}

	/*
	 * Fetch all parameter values into an array
	 */
	public String[] getValues()
	{
		int len = parameterControlList.size();
		String[] values = new String[len];
		for (int i = 0; i < len; ++i)
		{
			SplusTextField control = (SplusTextField) parameterControlList.get(i);
			values[i] = control.getValue();
		}
		return values;
	}

	/**
	 * Do all required fields contain data, if not warn and return false
	 */
	public boolean warnIfEmpty()
	{
		String distribution = distributionControl.getValue();
		int[] enabledIdxs = (int[]) enableMap.get(distribution);

		boolean ans = true;
		for (int i = 0; ans && i < enabledIdxs.length; ++i)
		{
			SplusTextField control = (SplusTextField) parameterControlList.get(enabledIdxs[i]);
			if (control.getValue().equals(""))
			{
				JOptionPane.showMessageDialog(this, control.getText() + " field requires a value.",
						"Required Field Empty", JOptionPane.WARNING_MESSAGE);
				ans = false;
			}
		}
		return ans;
	}
}
