/*
 * Builds the options page for three-dimensional axes as two side-by-side columns of titled groups.
 * The left column holds aspect ratio and transformation settings, and the right holds rotations
 * and ticks. Every control is given a starting value where one applies and is registered with the
 * SplusFunctionInfo under an argument name. The page keeps the controls as fields but adds no
 * behaviour of its own after construction.
 */
package com.dorvilix.splus.graphdlg;

import com.dorvilix.controls.SplusBoxFiller;
import com.dorvilix.controls.SplusCheckBox;
import com.dorvilix.controls.SplusComboBox;
import com.dorvilix.controls.SplusFunctionInfo;
import com.dorvilix.controls.SplusGroupPanel;
import com.dorvilix.controls.SplusTextField;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Contains the 3D axes options.
 */
public class Axes3dPage extends JPanel
{
	SplusTextField xRotation;
	SplusTextField yRotation;
	SplusTextField zRotation;

	SplusTextField yAspectRatio;
	SplusTextField zAspectRatio;

	SplusTextField distFactor;
	SplusTextField zoomFactor;

	SplusComboBox transformType;

	SplusCheckBox includeTicks;


	public Axes3dPage(SplusFunctionInfo functionInfo)
	{
		// The two vertical boxes are laid out left to right by the page's horizontal BoxLayout.
		Box leftColumn = new Box(BoxLayout.Y_AXIS);
		Box rightColumn = new Box(BoxLayout.Y_AXIS);

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		add(leftColumn);
		add(rightColumn);

		//  Aspect ratio group
		SplusGroupPanel aspectRatioGroup = new SplusGroupPanel("Aspect Ratio");
		leftColumn.add(aspectRatioGroup);

		yAspectRatio = new SplusTextField("Y to X Ratio", 'Y');
		yAspectRatio.setValue("1");
		aspectRatioGroup.add(yAspectRatio);
		// The string given with each control is the name it is registered under in functionInfo,
		// here "yAspect".
		functionInfo.add(yAspectRatio, "yAspect");

		zAspectRatio = new SplusTextField("Z to X Ratio", 'Z');
		zAspectRatio.setValue("1");
		aspectRatioGroup.add(zAspectRatio);
		functionInfo.add(zAspectRatio, "zAspect");

		//  Transform group
		SplusGroupPanel transformGroup = new SplusGroupPanel("Transformation");
		leftColumn.add(transformGroup);

		transformType = new SplusComboBox(
			"Transform Type",
			'T',
			new String[] {"Perspective", "Orthogonal"}
		);
		transformType.setValue("Perspective");
		// Not editable, so the value can only be one of the two listed transforms.
		transformType.setEditable(false);
		transformGroup.add(transformType);
		// Combo boxes on this page are registered with the extra true argument, while the text
		// fields and check box use the two-argument form.
		functionInfo.add(transformType, "transform", true);

		distFactor = new SplusTextField("Distance Factor", 'D');
		distFactor.setValue("0.2");
		transformGroup.add(distFactor);		
		functionInfo.add(distFactor, "distance");

		zoomFactor = new SplusTextField("Zoom Factor", 'Z');
		zoomFactor.setValue("1");
		transformGroup.add(zoomFactor);
		functionInfo.add(zoomFactor, "zoom");

        // Each column gets a filler after its groups, so the groups come first, from the top.
        leftColumn.add( new SplusBoxFiller() );

		//  rotation group
		SplusGroupPanel rotationGroup = new SplusGroupPanel("Rotation");
		rightColumn.add(rotationGroup);

		xRotation = new SplusTextField("X Axis Rotation", 'X');
		// The starting rotations are -60, 0 and 40 for the X, Y and Z axes.
		xRotation.setValue("-60");
		rotationGroup.add(xRotation);
		functionInfo.add(xRotation, "xRotation");

		yRotation = new SplusTextField("Y Axis Rotation", 'Y');
		yRotation.setValue("0");
		rotationGroup.add(yRotation);
		functionInfo.add(yRotation, "yRotation");

		zRotation = new SplusTextField("Z Axis Rotation", 'Z');
		zRotation.setValue("40");
		rotationGroup.add(zRotation);
		functionInfo.add(zRotation, "zRotation");

		//  tick mark group
		SplusGroupPanel tickGroup = new SplusGroupPanel("Ticks");
		rightColumn.add(tickGroup);

		// Unlike the other controls, the check box is given no starting value here.
		includeTicks = new SplusCheckBox("Include Tick Marks and Labels");
		tickGroup.add(includeTicks);
		functionInfo.add(includeTicks, "includeTicks");

		rightColumn.add( new SplusBoxFiller() );
	}
}
