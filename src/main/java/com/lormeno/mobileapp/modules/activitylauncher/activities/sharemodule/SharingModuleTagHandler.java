/*
 * Lets Html.fromHtml render ul, ol and li tags as plain text lists, indenting nested items and
 * prefixing each with a bullet or a running number. A stack holds one record per open list with
 * its item count, and handleTag pushes a record when a list opens and pops it when the list
 * closes. Each li open adds to the innermost list's count, inserts indentation for the current
 * depth and appends the marker, and each li close appends a newline. The fields carry state across
 * one whole fromHtml call, and SharingModule creates a new handler for each render.
 */
package com.lormeno.mobileapp.modules.activitylauncher.activities.sharemodule;

import android.text.Editable;
import android.text.Html;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.Vector;

import org.xml.sax.XMLReader;

public class SharingModuleTagHandler implements Html.TagHandler {

	private static final String ORDERED_LIST = "ol";
	private static final String BULLETED_LIST = "ul";
	private static final String LINE_ITEM = "li";

	private static final String INDENT_SPACE = "    ";
	private static final String NUMBER_SIGN = ".  ";
	private static final String BULLE_SIGN = "\u2022  ";

	private ListTagStack mListTagStack = new ListTagStack();
	private Editable mTagEditable;
	/**
	 * Text length where the current list or item began; onListItemCloseTag logs the item text from
	 * this point.
	 */
	private int mStart = 0;
	private boolean mItemHandled = false;
	/**
	 * Last number used in the current ordered list. It resets for each ol and is restored when a
	 * nested list closes.
	 */
	private int mItemIdx = 0;

	/**
	 * @param idx
	 *            the itemIdx to set
	 */
	private void setItemIdx(int idx) {
		this.mItemIdx = idx;
	}

	/**
	 * increaseItemIdx to next number.
	 * 
	 * @return index
	 */
	private int increaseItemIdx() {
		return ++this.mItemIdx;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		mTagEditable = output;
		if (BULLETED_LIST.equalsIgnoreCase(tag)) {
			if (opening) {
				mListTagStack.push("ul");
				// Inserting at the current length adds a newline at the end, so the list starts on
				// its own line.
				mStart = mTagEditable.toString().length();
				mTagEditable.insert(mStart, "\n");
			} else {
				mListTagStack.peak(true);
			}
		} else if (ORDERED_LIST.equalsIgnoreCase(tag)) { // Numbered list.
			if (opening) {
				// Numbering restarts at 1 for each ordered list.
				setItemIdx(0);
				mListTagStack.push("ol");
				mStart = mTagEditable.toString().length();
				mTagEditable.insert(mStart, "\n");
			} else {
				mListTagStack.peak(true);
				// After a nested list is popped, numbering resumes from the enclosing list's item
				// count. Example: an outer ol with two items, then an inner ol, gives the next
				// outer item the number 3.
				ListTagStack.ListProp listProp = mListTagStack.peak(false);
				if (listProp != null) {
					setItemIdx(listProp.mSize);
				} else {
					// With no enclosing list left, the counter returns to 0.
					setItemIdx(0);
				}
			}
		} else if (LINE_ITEM.equalsIgnoreCase(tag)) {
			if (opening) {
				onListItemOpenTag();
			} else {
				// Close the list item only once, even if its closing tag
				// is reported more than once.
				if (!mItemHandled) {
					onListItemCloseTag();
				}
			}
		}

	}

	private void onListItemOpenTag() {
		mStart = mTagEditable.toString().length();
		mItemHandled = false;
		mListTagStack.increaseSize();

		int listSize = mListTagStack.getSize();
		// A top-level item gets no indent, and an item in a list nested two deep gets one
		// four-space indent.
		final int indentation = listSize - 1;

		mTagEditable.insert(mStart, AppUtility.repeat(INDENT_SPACE, indentation));

		String tag = mListTagStack.peak(false).mType;
		if (BULLETED_LIST.equalsIgnoreCase(tag)) {
			mTagEditable.append(BULLE_SIGN);
		} else if (ORDERED_LIST.equalsIgnoreCase(tag)) {
			// For the third item this appends "3.  ".
			CharSequence numberSign = String.valueOf(increaseItemIdx()) + NUMBER_SIGN;
			mTagEditable.append(numberSign);
		}
	}

	private void onListItemCloseTag() {
		// Setting the flag makes repeated close reports for this item do nothing until the next li
		// opens.
		mItemHandled = true;
		mTagEditable.append("\n");
		int len = mTagEditable.toString().length();
		DebugLog.d("item=" + mTagEditable.toString().substring(mStart, len));
	}

	private class ListTagStack {

		private Vector<ListProp> mVector = new Vector<ListProp>();

		public ListProp push(String listType) {
			ListProp prop = new ListProp(listType);
			mVector.addElement(prop);
			return prop;
		}

		/**
		 * Returns the innermost list, removing it when remove is true, or null when no list is
		 * open.
		 */
		public ListProp peak(boolean remove) {
			ListProp prop;
			if (getSize() > 0) {
				prop = mVector.lastElement();
				if (remove)
					mVector.remove(prop);
			} else {
				prop = null;
			}
			return prop;
		}

		public int getSize() {
			return mVector != null ? mVector.size() : -1;
		}

		/**
		 * Adds one to the innermost list's item count.
		 */
		public void increaseSize() {
			if (mVector != null) {
				ListProp lastElement = mVector.lastElement();
				lastElement.mSize++;
				mVector.setElementAt(lastElement, (mVector.size() - 1));
			}
		}

		public class ListProp {
			String mType;
			/**
			 * Number of items opened so far in this list.
			 */
			int mSize;

			public ListProp(String type) {
				this(type, 0);
			}

			public ListProp(String type, int size) {
				mType = type;
				mSize = size;
			}
		}
	}
}
