package com.dorvilix.splus;

/**
   SplusWideTrellisFormulaField is a formula field for Trellis plot formulas
   of the form "dependent ~ independent | condition".  The dependent,
   independent and condition parts, and the x and y parts of a 3D formula,
   can be set or extended separately.

 */
public class SplusWideTrellisFormulaField extends SplusWideFormulaField
{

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
      // Text without '~' becomes the right-hand side, and index 0 points at the added '~'.
      // Example: "x" with dependent y gives "y ~ x".
      formula = "~ " + formula;
      index = 0;
    }

    // Unlike the parent, a blank dependent stays blank, and any "| condition" is kept as part of
    // indep.
    String dep = dependent.trim();

    String indep = formula.substring(index+1).trim();
    if(formula.equals(""))
    {
      indep = ".";
    }

    setValue(dep + " ~ " + indep);
  }

  /**
     Change the value of the INDEPENDENT selection
  
     @param independent  the value of the new INDEPENDENT selection, as string
   */
  public void setIndependentValue(String independent)
  {
    String formula = getValue().trim();

    int  index = formula.indexOf('~');
    // Taken from the text as typed, and reset if a default replaces it.
    int cindex = formula.indexOf('|');

    if(index < 0)
    {
      // Without '~' the old text is dropped, leaving an empty dependent.
      formula = "~ .";
      index = 0;
      cindex = -1;
    }

    String dep = formula.substring(0,index).trim();
    if(formula.equals(""))
    {
      dep = "";
    }

    // Commas become '*', not the parent's '+'.
    String indep = independent.replace(',','*').trim();
    if(indep.indexOf("<ALL>") > -1 ||
       independent.trim().equals(""))
    {
      indep = ".";
    }

    String result;
    // An existing condition is kept. Example: "y ~ a | g" with "b,c" gives "y ~ b*c | g".
    if(cindex < 0)
    {
      result = dep + " ~ " + indep;
    }
    else
    {
      String cond = formula.substring(cindex + 1,formula.length()).trim();
      result = dep + " ~ " + indep + " | " + cond;
    }

    setValue(result);
  }

  /**
     Add a selection to the existing INDEPENDENT variable set.
  
     @param independent  the value of the new INDEPENDENT selection, as string
   */
  public void addIndependentValue(String independent)
  {
    String formula = getValue().trim();

    int  index = formula.indexOf('~');
    int cindex = formula.indexOf('|');

    String indep;
    if(index < 0)
    {
      formula = "~ .";
      indep = ".";
      index = 0;
      cindex = -1;
    }
    else
    {
      if(cindex >= 0 && index <= cindex)
      {
        // there are components before the "|" operator
        indep = formula.substring(index+1,cindex).trim();
      }
      else
      {
        indep = formula.substring(index+1).trim();
      }
    }

    String indep2 = independent.replace(',','*').trim();

    // An empty or '.' part is replaced, not extended. Example: "y ~ a | g" plus "b" gives "y ~ a *
    // b | g".
    if(indep.equals("") || indep.equals("."))
    {
      indep = indep2;
    }
    else
    {
      indep = indep + " * " + indep2;
    }

    String dep = formula.substring(0,index).trim();
    if(formula.equals(""))
    {
      dep = "";
    }

    String result;
    if(cindex < 0)
    {
      result = dep + " ~ " + indep;
    }
    else
    {
      String cond = formula.substring(cindex + 1,formula.length()).trim();
      result = dep + " ~ " + indep + " | " + cond;
    }

    setValue(result);
  }

  /**
     Change the value of the CONDITION selection
  
     @param condition  the value of the new CONDITION selection, as string
   */
  public void setConditionValue(String condition)
  {
    String formula = getValue().trim();

    int cindex = formula.indexOf('|');

    String base;
    if(cindex < 0)
    {
      base = formula;
    }
    else
    {
      base = formula.substring(0,cindex).trim();
    }

    String cond = condition.replace(',','*').trim();

    String result;
    // A value containing "<NONE>", or a blank one, drops the condition. Example: "y ~ x | g" with
    // "h,k" gives "y ~ x | h*k".
    if(condition.indexOf("<NONE>") <= -1 && 
       !condition.trim().equals(""))
    {
      result = base + " | " + cond;
    }
    else
    {
      result = base;
    }

    setValue(result);
  }

  /**
     Add a selection to the existing CONDITION variable set.
  
     @param condition  the value of the new CONDITION selection, as string
   */
  public void addConditionValue(String condition)
  {
    String formula = getValue().trim();

    int cindex = formula.indexOf('|');

    String cond = condition.replace(',','*').trim();

    // The first condition is added after " | ", and later ones are joined with " * ". Example: "y
    // ~ x | g" plus "h" gives "y ~ x | g * h".
    if(cond.indexOf("<NONE>") > -1 || 
       cond.equals(""))
    {
      if(cindex >= 0)
      {
        formula = formula.substring(0,cindex).trim();
      }
    }
    else
    {
      if(cindex < 0)
      {
        formula = formula + " | " + cond;
      }
      else
      {
        formula = formula + " * " + cond;
      }
    }

    setValue(formula);
  }

  /**
     Push the x axis control settings to the displayed formula.
  
     @param xValue  the value of the new x axis variable for plotting, as string
   */
  public void set3dXValue(String xValue)
  {
    String formula = getValue().trim();

    int index  = formula.indexOf('~');
    int index1 = formula.indexOf('*');
    int cindex = formula.indexOf('|');

    String dep;
    if(index > -1)
    {
      // Keeps the '~' itself, so the x value follows "z ~ ".
      dep = formula.substring(0,index+1) + " ";
    }
    else
    {
      dep = " ~ ";
    }

    String cond;
    if(cindex > -1)
    {
      cond = " " + formula.substring(cindex);
    }
    else
    {
      cond = "";
    }

    String indep = "";
    // The text from the first '*' before any '|' is kept as the y term. Example: "z ~ a * b | g"
    // with x c gives "z ~ c * b | g".
    if(index1 >= 0 && (cindex <= -1 || index1 <= cindex))
    {
      if(cindex < 0)
      {
        indep = " " + formula.substring(index1).trim();
      }
      else
      {
        indep = " " + formula.substring(index1,cindex).trim();
      }
    }

    setValue(dep + xValue + indep + cond);
  }

  /**
     Push the y axis control settings to the displayed formula.
  
     @param yValue  the value of the new y axis variable for plotting, as string
   */
  public void set3dYValue(String yValue)
  {
    String formula = getValue().trim();

    int index  = formula.indexOf('~');
    int index1 = formula.indexOf('*');
    int cindex = formula.indexOf('|');

    String dep;
    if(index > -1)
    {
      dep = formula.substring(0,index) + "~ ";
    }
    else
    {
      dep = " ~ ";
    }

    String cond;
    if(cindex > -1)
    {
      cond = " " + formula.substring(cindex);
    }
    else
    {
      cond = "";
    }

    String indep ="";
    // The x term runs from '~' to the first '*', or to the end. Example: "z ~ a * b" with y c
    // gives "z ~ a * c".
    if(index1 > cindex && cindex > 0)
    {
      indep = formula.substring(index + 1,cindex).trim();
    }
    else
    {
      if(index1 < 0)
      {
        indep = formula.substring(index + 1).trim();
      }
      else
      {
        indep = formula.substring(index + 1,index1).trim();
      }
    }

    setValue(dep + indep + " * " + yValue + cond);
  }

}
