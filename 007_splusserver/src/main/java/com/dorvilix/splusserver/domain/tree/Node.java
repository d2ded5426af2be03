/*
 * Builds a tree of named Folder or Leaf nodes, each with an action string and a mutable list of
 * children; toString renders the whole subtree as indented, nested text by recursing one level
 * deeper for each child.
 */
package com.dorvilix.splusserver.domain.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class Node implements Serializable
{
  private static final long serialVersionUID = 14L;
  private String mName = null;
  private List<Node> mChildren = new ArrayList<Node>();
  private String mAction = null;
  private NodeType mType = null;

  public enum NodeType
  {
    Folder,
    Leaf;
  };

  @Override
  public String toString()
  {
    return toString( 0 );
  }

  /**
   * Each node starts on a new line indented by two spaces per level; a node with children closes
   * its parenthesis on its own indented line, while a childless node closes inline, e.g. Leaf(a,
   * x) at level 1 becomes "\n  Leaf(a, x)".
   */
  public String toString( final int level )
  {
    StringBuffer indent = new StringBuffer( "\n" );
    for( int i = 0; i < level; ++i )
    {
      indent.append( "  " );
    }
    StringBuffer str = new StringBuffer( indent );
    // The type must be set before printing, because a node with a null type throws
    // NullPointerException here.
    str.append( mType.toString() + "(" );
    str.append( mName ).append( ", " );
    str.append( mAction );
    for( Node child : mChildren )
    {
      str.append( child.toString( level + 1 ) );
    }
    if( !CollectionUtils.isEmpty( mChildren ) )
    {
      str.append( indent );
    }
    str.append( ")" );
    return str.toString();
  }

  public String getAction()
  {
    return mAction;
  }

  public void setAction( final String action )
  {
    this.mAction = action;
  }

  public List<Node> getChildren()
  {
    return mChildren;
  }

  public void setChildren( final List<Node> children )
  {
    this.mChildren = children;
  }

  public void addChild( final Node child )
  {
    this.mChildren.add( child );
  }

  public String getName()
  {
    return mName;
  }

  public void setName( final String name )
  {
    this.mName = name;
  }

  public NodeType getType()
  {
    return mType;
  }

  public void setType( final NodeType type )
  {
    this.mType = type;
  }

}
