package com.lormeno.mobileapp.components;

import java.util.ArrayList;
import java.util.Iterator;

/*
A class used to make column remapping easy. If a data column needs to be re-labelled, use 
addColumnMapping(oldName, newName). The implementing class can then use getMapping() to get the
newName, or findColumn(newName) then getColumn() to get the oldName.
*/
public class SmartColumnMapping
{
	/**
	 * Duplicates are allowed; insertion order defines the indexes used by getColumn and
	 * getMapping.
	 */
	private ArrayList<ColumnToMapping> mDataColumnMappingAL = new ArrayList<ColumnToMapping>();
	
	public int getSize()
	{
		int size = 0;
		if (mDataColumnMappingAL != null)
		{
			size = mDataColumnMappingAL.size();
		}
		return size;
	}
	
	//Adds a column to mapping pair
	public void addColumnMapping(String column, String mapping)
	{
		mDataColumnMappingAL.add(new ColumnToMapping(column, mapping));		
	}
	
	//Returns the column based on the index in the list
	public String getColumn(int index)
	{
		return mDataColumnMappingAL.get(index).mColumn;
	}
	
	//Returns the mapping based on the index in the list
	public String getMapping(int index)
	{
		return mDataColumnMappingAL.get(index).mMapping;
	}
	
	//Returns the column based on the mapping passed in. Case senstitive.
	public String findColumn(String mapping)
	{
		String col = null;
		final Iterator<ColumnToMapping> it = mDataColumnMappingAL.iterator();
		while (it.hasNext())
		{
			final ColumnToMapping cm = it.next();
			if (mapping.equals(cm.mMapping))
			{
				col = cm.mColumn;
				break;
			}
		}
		return col;
	}	
	
	/*
	 * A class to store the column to mapping pair
	 	*/
	private class ColumnToMapping
	{
		public String mColumn = null;
		public String mMapping = null;
		
		public ColumnToMapping(String col, String map)
		{
			mColumn = col;
			mMapping = map;
		}
	}
	
}
