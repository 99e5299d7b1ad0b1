/*
 * Tag for bookmark title rows, carrying the module mboId that onGroupLongPress reads for group
 * deletion.
 */
package com.lormeno.mobileapp.modules.lists.bookmarks;

import com.lormeno.mobileapp.fragments.ListRowViewHolder;

public class BookmarksListRowHolder extends ListRowViewHolder
{
	@SuppressWarnings("unused")
	private static final String TAG = BookmarksListRowHolder.class.getSimpleName();
	
	public String mSourceListModuleMboId = null; 
}
