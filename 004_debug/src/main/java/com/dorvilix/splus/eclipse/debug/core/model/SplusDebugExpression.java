package com.dorvilix.splus.eclipse.debug.core.model;

import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IWatchExpression;

/**
 * An S-PLUS debugger debug expression.
 * 
 */
public class SplusDebugExpression extends SplusDebugElement implements IWatchExpression
{
	/**
	 * Constructor for <code>SplusDebugExpression</code>
	 * 
	 * @param target
	 * 			The <code>SplusDebugTarget</code> which this expression belongs to
	 */
	public SplusDebugExpression(SplusDebugTarget target)
	{
		super(target);
	}

	/**
	 * Stub method for <code>IWatchExpression</code> interface
	 */
	public void dispose()
	{

	}

	/**
	 * Stub method for <code>IWatchExpression</code> interface
	 */
	public void evaluate()
	{

	}

	/**
	 * Stub method for <code>IWatchExpression</code> interface
	 */
	public String getExpressionText()
	{

		// Text and value are always null, so callers must cope with a null value.
		return null;

	}

	/**
	 * Stub method for <code>IWatchExpression</code> interface
	 */
	public IValue getValue()
	{

		return null;

	}

	/**
	 * Stub method for <code>IWatchExpression</code> interface
	 */
	public boolean isPending()
	{

		// Always reported as pending, so the expression never appears evaluated.
		return true;

	}

	/**
	 * Stub method for <code>IWatchExpression</code> interface
	 */
	public boolean isEnabled()
	{

		// Always enabled; setEnabled below stores nothing, so this never changes.
		return true;

	}

	/**
	 * Stub method for <code>IWatchExpression</code> interface
	 */
	public void setEnabled(boolean enabled)
	{


	}

	/**
	 * Stub method for <code>IWatchExpression</code> interface
	 */
	public void setExpressionContext(IDebugElement context)
	{

	}

	/**
	 * Stub method for <code>IWatchExpression</code> interface
	 */
	public void setExpressionText(String expression)
	{

	}

	/**
	 * Stub method for <code>IWatchExpression</code> interface
	 */
	public boolean hasErrors()
	{

		// Never reports errors, and getErrorMessages answers with an empty array rather than null
		// to match.
		return false;

	}

	/**
	 * Stub method for <code>IWatchExpression</code> interface
	 */
	public String[] getErrorMessages()
	{

		return new String[0];

	}

}
