/*
 * Wraps the bookmarks table for one module activity, passing module id and item guid pairs
 * straight through to BookmarksDataTable and adding a toggle that chooses between delete and
 * insert.
 */
package com.lormeno.mobileapp.components;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.database.tables.BookmarksDataTable;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class SmartBookmarks
{
	private BookmarksDataTable mBookmarksTable = null;
	
	public SmartBookmarks(SmartModuleActivity activity)
	{
		mBookmarksTable = BookmarksDataTable.getInstance(activity);
	}
	
	public boolean isBookmarksEmpty()
	{
		return mBookmarksTable.isEmptyOrNotExists();
	}
	
	public boolean isBookmarked(String moduleMboId, String itemGuid)
	{
		return mBookmarksTable.isBookmarkItemExist(moduleMboId, itemGuid);
	}
	
	public int deleteBookmark(String moduleMboId, String itemGuid)
	{
		return mBookmarksTable.deleteBookmarkItem(moduleMboId, itemGuid);
	}
	
	public int deleteGroup(String mboId) 
	{
		return mBookmarksTable.deleteBookmarkGroup(mboId);
	}
	
	public long insertBookmark(String moduleMboId, String itemGuid)
	{
		return mBookmarksTable.insert(moduleMboId, itemGuid);
	}
	
	// Toggles the bookmark state of the given item
	public void onBookmarkPressed(String moduleMboId, String itemGuid)
	{
		// The existence check decides the action, so pressing a saved item removes it and pressing
		// an unsaved one adds it; the results are only logged.
		if (isBookmarked(moduleMboId, itemGuid))
		{
			int result = deleteBookmark(moduleMboId, itemGuid);
			DebugLog.d("Delete result=" + result);
		}
		else
		{
			long result = insertBookmark(moduleMboId, itemGuid);
			DebugLog.d("Insert result=" + result);
		}
	}
}
