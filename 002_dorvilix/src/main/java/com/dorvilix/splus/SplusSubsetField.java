package com.dorvilix.splus;

import com.dorvilix.controls.SplusTextField;

/**
	SplusSubsetField is a Swing-compatible text field control labelled
	"Subset Rows", for entering a row subset expression in a dialog.
 */
public class SplusSubsetField extends SplusTextField
{

  public SplusSubsetField()
  {
    // The key 'R' is the first letter of "Rows" in the label.
    super("Subset Rows", 'R');
  }

}
