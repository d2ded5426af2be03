package com.dorvilix.splus;

import com.dorvilix.controls.SplusWideTextField;

/**
	SplusWideFormulaField is a Swing-compatible wide text field control
	labelled "Formula", holding a linear model formula of the form
	"dependent ~ independent".  The dependent and independent parts can be
	set separately; a formula left at "DEPENDENT ~ ." is shown as empty.
 */
public class SplusWideFormulaField extends SplusWideTextField
{
  /**
     SplusWideFormulaField constructor
   */
  public SplusWideFormulaField()
  {
    super("Formula", 'F');
  }

  /**
     Change the value of the DEPENDENT selection
  
     @param dependent  the value of the new DEPENDENT selection, as string
   */
  public void setDependentValue(String dependent)
  {
    String formula = getValue().trim();

    int index = formula.indexOf('~');

    if(index < 0)
    {
      formula = "DEPENDENT ~ .";
      // 10 is the position of '~' in "DEPENDENT ~ .", so the default splits like a typed formula.
      index = 10;
    }

    // A blank dependent falls back to the DEPENDENT placeholder.
    String dep = dependent.trim();
    if(dep.equals(""))
    {
      dep = "DEPENDENT";
    }

    // Keeps everything after '~'. Example: "y ~ a + b" with dependent z gives "z ~ a + b".
    String indep = formula.substring(index+1).trim();
    if(formula.equals(""))
    {
      indep = ".";
    }

    String result = dep + " ~ " + indep;
    // The bare placeholder formula is shown as an empty field.
    if(result.equals("DEPENDENT ~ ."))
    {
      result = "";
    }
    setValue(result);
  }

  /**
     Change the value of the INDEPENDENT selection
  
     @param independent  the value of the new INDEPENDENT selection, as string
   */
  public void setIndependentValue(String independent)
  {
    String formula = getValue().trim();

    int index = formula.indexOf('~');

    if(index < 0)
    {
      formula = "DEPENDENT ~ .";
      index = 10;
    }

    String dep = formula.substring(0,index).trim();
    if(formula.equals(""))
    {
      dep = "DEPENDENT";
    }

    // Commas become '+'. Example: "a,b" on "y ~ ." gives "y ~ a+b". "<ALL>" or blank gives '.'.
    String indep = independent.replace(',','+').trim();
    if(independent.indexOf("<ALL>") > -1 ||
       independent.trim().equals(""))
    {
      indep = ".";
    }

    String result = dep + " ~ " + indep;
    if(result.equals("DEPENDENT ~ ."))
    {
      result = "";
    }
    setValue(result);
  }

}
