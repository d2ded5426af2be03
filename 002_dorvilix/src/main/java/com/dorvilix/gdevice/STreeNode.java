/*
 * A minimal tree node holding one arbitrary user object and an ordered Vector of child nodes,
 * which are appended with add. A node with no children counts as a leaf.
 */
package com.dorvilix.gdevice;

import java.util.Vector;

public class STreeNode {
	protected Object m_objUser;
	protected Vector m_vnodeChildren;

	public STreeNode() {
		m_objUser = null;
		m_vnodeChildren = new Vector();
	}

	public STreeNode(Object obj) {
		m_objUser = obj;
		m_vnodeChildren = new Vector();
	}

	public Object getUserObject() {
		return m_objUser;
	}

	public int getChildCount() {
		return m_vnodeChildren.size();
	}

	public STreeNode getChildAt(int i) {
		return (STreeNode)m_vnodeChildren.elementAt(i);
	}

	public void setUserObject(Object obj) {
		m_objUser = obj;
	}

	public void add(STreeNode node) {
		m_vnodeChildren.addElement(node);
	}

	public boolean isLeaf() {
		return m_vnodeChildren.isEmpty();
	}
}
