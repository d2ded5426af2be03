/*
 * Serializable, named and typed container of Item entries and Attr attributes, marked as a
 * SplusObject; both lists start empty and the setters replace them by reference. The length is
 * worked out from the items, not stored.
 */
package com.dorvilix.splusserver.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Vector implements SplusObject, Serializable
{
	private static final long serialVersionUID = 1021L;
	private String mName = null;
	private String mType = null;
	private List<Attr> mAttrs = new ArrayList<Attr>();
	private List<Item>  mItems = new ArrayList<Item>();
	
	public String getName()
	{
		return mName;
	}
	
	public void setName( final String name )
	{
		this.mName = name;
	}
	
	public String getType()
	{
		return mType;
	}
	
	public void setType( final String type )
	{
		this.mType = type;
	}
	
	public List<Item> getItems()
	{
		return mItems;
	}

	public void setItems( final List<Item> items )
	{
		this.mItems = items;
	}
        
        public List<Attr> getAttrs()
        {
                return mAttrs;
        }

        public void setAttrs( final List<Attr> attrs )
        {
                this.mAttrs = attrs;
        }
        
        /**
         * Counts the current item list and returns 0 when setItems has stored null; for example,
         * three items give 3.
         */
        public Integer getLength()
        {
            return null != mItems ? mItems.size() : 0;
        }
        
        public void setLength()
        {
        }
}
