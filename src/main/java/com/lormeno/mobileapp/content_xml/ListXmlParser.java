/*
 * Turns cached XML feeds into a list of ContentValues rows, one row per item, using
 * column-to-XPath mappings built from config data. The constructor builds the mappings and the
 * keyword path, and installs a namespace context when the config declares namespaces.
 * parseXmlContentData then uses DOM with javax XPath if namespaces exist, otherwise VTD-XML. Each
 * mapped XPath is evaluated in turn, and its i-th match is merged into the i-th row, so columns
 * from separate queries meet in the same row. Keyword parsing uses a pull parser that tracks the
 * current element path as a slash-joined string.
 */
package com.lormeno.mobileapp.content_xml;

import android.content.ContentValues;
import android.text.TextUtils;

import com.lormeno.mobileapp.config_json.ConfigJsonContentItemMetaData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonFieldData;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.ximpleware.AutoPilot;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ListXmlParser {
	
	/**
	 * Only the namespace (DOM) path evaluates expressions with this engine.
	 */
	private XPath mXPath;
	
	/**
	 * Prefix-to-URI map from the config; a non-empty map selects the DOM path in
	 * parseXmlContentData.
	 */
	private Map<String,String> mNamespaces;
	private static final String SLASH = "/";
	private static final String FIELD_BUTTON_MULTIDEVICE = "btn_multidevice";
	
	/**
	 * Keyed by DB column name, valued by the XPath query for that column.
	 */
	private Map<String, String> mMappings;
	/**
	 * May be null; xpath.equals(null) is false, so no keywords are then collected.
	 */
	private String mKeywordXPath;	
	
	public ListXmlParser(ConfigJsonDCMData pCJDD) {
		XPathFactory xpathfactory = XPathFactory.newInstance();
		mXPath = xpathfactory.newXPath();	
		mMappings = getItemMappings(pCJDD);
		mKeywordXPath = getKeywordMapping(pCJDD);
		
		// The namespace context is only set when at least one prefix exists; otherwise expressions
		// are evaluated without prefix resolution.
		if (pCJDD.contentItemMeta != null) {
			mNamespaces = pCJDD.contentItemMeta.getNamespacesMap();
			if (mNamespaces != null && mNamespaces.size() > 0) mXPath.setNamespaceContext(new ListXmlNamespaceContext(mNamespaces));
		}		
		
	}
	
	/**
	 * Returns null when no VTDGen is available or no mappings exist.
	 */
	public ArrayList<ContentValues> parseXmlContentData(CacheXmlFile pCacheXmlFile, boolean pDeleteFileUponCompletion, String pItemXpath) throws IllegalArgumentException {
		DebugLog.startPerformance();
		DebugLog.method(5, pCacheXmlFile, pDeleteFileUponCompletion, pItemXpath);
		
		ArrayList<ContentValues> contentAL = null;
		if (mNamespaces != null && !mNamespaces.isEmpty()) {
			Document xmlDoc = pCacheXmlFile.getXmlDocument();
			contentAL = getContentDataWithNamespace(pItemXpath, xmlDoc);	
		} else {
			VTDGen vtdGen = pCacheXmlFile.getVTDGen();		
			if (vtdGen != null) contentAL = getContentData(pItemXpath, vtdGen);		
		}
			
		// The stream is closed whichever parsing path ran.
		pCacheXmlFile.closeFileInputStream();
		if (pDeleteFileUponCompletion) pCacheXmlFile.deleteFile();
		
		DebugLog.endPerformance();
		DebugLog.method(6, contentAL);
		return contentAL;
	}
	
	public ArrayList<String> parseXmlKeywordData(CacheXmlFile pCacheXmlFile, boolean pDeleteFileUponCompletion) {
		DebugLog.startPerformance();		

		ArrayList<String> keywordAL = null;
		XmlPullParser xpp = pCacheXmlFile.getXmlPullParser();
		if (xpp != null) {
			keywordAL = parseXmlKeywordData(xpp, mKeywordXPath);
			pCacheXmlFile.closeFileInputStream();
			if (pDeleteFileUponCompletion) pCacheXmlFile.deleteFile();
		}
		
		DebugLog.endPerformance();
		return keywordAL;		
	}
	
	/**
	 * Builds the current path from START_TAG and END_TAG events. For <a><b>x</b></a> with
	 * pKeywordXpath "/a/b": START a gives "/a", START b gives "/a/b", TEXT stores "x", and END b
	 * adds "x" and pops back to "/a". Parse errors are logged and the list gathered so far is
	 * returned; the result is null when nothing matched.
	 */
	public ArrayList<String> parseXmlKeywordData(XmlPullParser pXpp, String pKeywordXpath) {
		DebugLog.startPerformance();
	
		ArrayList<String> keywordAL = null;
		String keywordStr = null;
		int eventType = -1;
		String xpath = "";
		String tagStr = null;	

		try {
			eventType = pXpp.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT) { 
	        		// TEXT events have no name, so tagStr keeps the last element name; only
	        		// START_TAG reads it.
	        		if (pXpp.getName() != null) tagStr = pXpp.getName();
	        		
	                switch(eventType) {
	                	case XmlPullParser.START_DOCUMENT:
	                		break;  
	                		
	                	case (XmlPullParser.START_TAG):
	                		xpath += SLASH + tagStr;
	                		break;

	                	case XmlPullParser.TEXT:
	                		if (xpath.equals(pKeywordXpath)) keywordStr = pXpp.getText().trim();
	                		break;
	                		
	                	case XmlPullParser.END_TAG:	
		                	// Checked before popping, because xpath still ends with the tag being
		                	// closed.
		                	if (xpath.equals(pKeywordXpath) && AppUtility.isValidString(keywordStr)) {
		                		if (keywordAL == null) keywordAL = new ArrayList<String>();
		                		keywordAL.add(keywordStr);
		                		keywordStr = null;
		                	}	  
		                	xpath = subtractTagFromXpath(xpath);
		                	break;
	                }
	                
	                eventType = pXpp.next();
	        }
	        
	        
		} catch (XmlPullParserException e) {
			DebugLog.e(e);
		} catch (IOException e) {
			DebugLog.e(e);
		}  

		DebugLog.endPerformance();
		return keywordAL;
	}

	/**
	 * "/a/b" becomes "/a"; "/a" has its slash at index 0, which is not > 0, so it becomes "".
	 */
	private String subtractTagFromXpath(String pXpath) {
		int lastSlashIdx = pXpath.lastIndexOf(SLASH);
		String xpath = "";
		if (lastSlashIdx > 0) xpath = pXpath.substring(0, lastSlashIdx);
		return xpath;
	}

	/**
	 * @param pItemXpath the xpath of the item (e.g. //root/item or just //item)
	 * @param pVTDGen the VTDGen instance
	 * @return the ArrayList of ContentValues objects
	 */
	private ArrayList<ContentValues> getContentData(String pItemXpath, VTDGen pVTDGen) {
		DebugLog.startPerformance(); 
		DebugLog.method(5, pItemXpath, pVTDGen);
		
		ArrayList<ContentValues> contentAL = null;
		// The guid query is the one whose matches also supply the virtualItemId attribute.
		String idXPathStr = mMappings.get("guid");
		DebugLog.d(idXPathStr);
		
		VTDNav vnavOne = pVTDGen.getNav();
		AutoPilot aponeID = new AutoPilot(vnavOne);
		// Reversed to XPath -> column so that each distinct query is evaluated once.
		Map<String, String> map = getValueKeyMap(mMappings);
		
		//initialize array list when we have valid values
		if (!mMappings.isEmpty()) contentAL = new ArrayList<ContentValues>();		
		
		// With empty mappings the reversed map is empty too, so the loop is skipped and null is
		// returned.
		for (String key : map.keySet()) {	
			try {
				aponeID.selectXPath(key);
				// Restarts for every query, so the i-th match of each query goes to row i; this
				// relies on each query matching once per item, in document order.
				int i = 0;
				while ((aponeID.evalXPath()) != -1) {
					if (key.equals(idXPathStr)) {
						DebugLog.d("virtualItemId");
						// Read while the cursor sits on the matched element, before its text is
						// taken.
						contentAL = addParsedAttribute(contentAL, "virtualItemId", vnavOne, i);
					}
					
					String col = map.get(key);
					contentAL = addParsedContent(contentAL, vnavOne, i, col);
					i++;
				}

			} catch (Exception e) {
				// A failure in one query is logged and the remaining queries still run.
				DebugLog.ex(e);
			}
		}

		DebugLog.method(6, contentAL);
		DebugLog.endPerformance();		
		
		return contentAL;	
	}
	
	
	/**
	 * @param pItemXpath the xpath of the item (e.g. //root/item or just //item)
	 * @param pDocument the Document instance
	 * @return the ArrayList of ContentValues objects
	 */
	private ArrayList<ContentValues> getContentDataWithNamespace(String pItemXpath, Document pDocument) {
		DebugLog.startPerformance(); 
		DebugLog.method(5, pItemXpath, pDocument);

	    ArrayList<ContentValues> contentAL = null;
	    int contentSize = 0;
		String idXPathStr = mMappings.get("guid");
		DebugLog.d(idXPathStr);

		try {
			if (idXPathStr != null) {
				// The number of guid matches is taken as the item count; it stays 0 with no guid
				// mapping or a bad expression.
				NodeList nodeList = (NodeList)mXPath.evaluate(idXPathStr, pDocument, XPathConstants.NODESET);
				contentSize = nodeList.getLength();
				DebugLog.d(contentSize);
			}
		} catch (XPathExpressionException e) {
			DebugLog.ex(e);
		}		

		Map<String, String> map = getValueKeyMap(mMappings);
		
		//initialize array list when we have valid values
		if (!mMappings.isEmpty()) contentAL = new ArrayList<ContentValues>();
		NodeList nodes = null;
		Node node = null;
		
		for (String key : map.keySet()) {
			try {
				nodes = (NodeList)mXPath.evaluate(key, pDocument, XPathConstants.NODESET);
				
				// When a query matches more nodes than there are items (a repeated field), it is
				// rerun per item with a 1-based index. Example: key "//item/tag", pItemXpath
				// "//item", i=0 gives "//item[1]/tag", and the first match is used. With an item
				// count of 0 nothing is added for this key. This branch never sets virtualItemId.
				if (nodes.getLength() > contentSize) { //Need to extract item by item
					
					for (int i=0; i<contentSize; i++) {
						// String.replace rewrites every occurrence of pItemXpath inside key.
						String itemXPathNew = key.replace(pItemXpath, pItemXpath + "[" + (i+1) + "]");
						NodeList nodes1 = (NodeList)mXPath.evaluate(itemXPathNew, pDocument, XPathConstants.NODESET);
						node = nodes1.item(0);
						
						if (node != null) {
							String col = map.get(key);
							contentAL = addParsedContent(contentAL, node, i, col);
						}
					}
					
				} else {
					for (int i=0; i<nodes.getLength(); i++) {
						node = nodes.item(i);
						if (node != null) {
							if (key.equals(idXPathStr)) contentAL = addParsedAttribute(contentAL, "virtualItemId", node, i);
							String col = map.get(key);
							contentAL = addParsedContent(contentAL, node, i, col);
						}
					}
				}
				
			} catch (XPathExpressionException e) {
				DebugLog.ex(e);
			}
		}		
		
		DebugLog.method(6, contentAL);
		DebugLog.endPerformance();		
		
		return contentAL;	
	}	
	
	/**
	 * Merges one column into row pIndex: the existing row is removed, copied into a new
	 * ContentValues with the new column, and reinserted at the same index. When pIndex equals the
	 * list size, a new row is appended. A null list is returned unchanged.
	 */
	private ArrayList<ContentValues> addParsedContent(ArrayList<ContentValues> pContentAL, Object pContainer, int pIndex, String pCol) {
		ContentValues cv = new ContentValues();
		
		//If key/value pair already exists in ContentValues then use it. Otherwise create a new ContentValues object
		if (pContentAL != null) {
			try {
				if (pContentAL.size() > pIndex) cv.putAll(pContentAL.remove(pIndex));
			} catch (IndexOutOfBoundsException e) {
				DebugLog.ex(e);
			}	
		}

		if (pContainer instanceof Node) {
			Node node = (Node)pContainer;
			// getTextContent joins the text of all descendant nodes.
			cv.put(pCol, node.getTextContent());
		} else if (pContainer instanceof VTDNav) {
			try {
				VTDNav vnav = (VTDNav)pContainer;	
				// The VTD cursor is on the matched element, so its text token is read and
				// whitespace-normalized.
				String textStr = vnav.toNormalizedString(vnav.getText());	
				DebugLog.d(textStr);
				if (textStr != null) cv.put(pCol, textStr);
			} catch (Exception ex) {
				DebugLog.d("ex=" + ex.getMessage());
			}
		}
		
		if (pContentAL != null) pContentAL.add(pIndex, cv);
		
		return pContentAL;	
	}	
		
	/**
	 * Writes the attribute value under a key equal to the attribute name, and only when the
	 * attribute is present. For a row not yet created, remove throws IndexOutOfBoundsException,
	 * which is caught, and add then inserts a fresh row. pContentAL must be non-null when the
	 * attribute exists.
	 */
	private ArrayList<ContentValues> addParsedAttribute(ArrayList<ContentValues> pContentAL, String pAttrName, Object pNode, int pIndex) {
		if (pNode instanceof Node) {
			Node node = (Node)pNode;
			NamedNodeMap attrMap = node.getAttributes();
			if (attrMap != null && attrMap.getLength() > 0) {
				Node attrNode = attrMap.getNamedItem(pAttrName);
				if (attrNode != null) {
					ContentValues cv = new ContentValues();
					try {
						cv.putAll(pContentAL.remove(pIndex));
					} catch (IndexOutOfBoundsException e) {
						DebugLog.ex(e);
					}
					cv.put(pAttrName, attrNode.getNodeValue());
					pContentAL.add(pIndex, cv);
				}
			}			
			
		} else if (pNode instanceof VTDNav) {
			VTDNav vnav = (VTDNav)pNode;
			
			// Counts attributes of the element under the VTD cursor; the lookup is skipped when it
			// has none.
			int attrCount = vnav.getAttrCount();
			DebugLog.d(attrCount);
			if (attrCount > 0) {
				
				try {
					String attrVal = null;
					attrVal = vnav.toNormalizedString(vnav.getAttrVal(pAttrName));
					if (!TextUtils.isEmpty(attrVal)) {
						ContentValues cv = new ContentValues();
						try {
							cv.putAll(pContentAL.remove(pIndex));
						} catch (IndexOutOfBoundsException e) {
							DebugLog.ex(e);
						}						
						cv.put(pAttrName, attrVal);
						pContentAL.add(pIndex, cv);
					}
					
				} catch (Exception ex) {
					DebugLog.ex(ex);
				}
			}
		}
		
		return pContentAL;
	}

	
	/**
	 * This method reverses the keys and values of the map so that it is keyed by the item xpath and valued by the column name.
	 * @param pHashMap the map keyed by columns and valued by item xpath
	 * @return the map keyed by item xpath and valued by column names.
	 */
	private Map<String, String> getValueKeyMap(Map<String, String> pHashMap) {
		// Only the first column seen for an XPath is kept. HashMap iteration order is unspecified,
		// so which column that is cannot be relied on.
		Map<String, String> map = new HashMap<String, String>();
		
		for (String key : pHashMap.keySet()) {
			DebugLog.d("getValueKeyMap:", "key=" + key, "value=" + pHashMap.get(key));
			if (!map.containsKey(pHashMap.get(key))) {
				map.put(pHashMap.get(key), key);
			}
		}
		
		return map;
	}
	
	/**
	 * Supports only prefix-to-URI lookup, which is all XPath evaluation here needs; an unknown
	 * prefix yields null.
	 */
	private class ListXmlNamespaceContext implements NamespaceContext {
		/*<prefix, namespaceURI>*/
		private final Map<String, String> mMapPrefixToURI = new HashMap<String, String>();
		
		public ListXmlNamespaceContext(Map<String,String> pNsURIMap) {
			mMapPrefixToURI.putAll(pNsURIMap);
		}

		@Override
		public String getNamespaceURI(String pPrefix) {
			return mMapPrefixToURI.get(pPrefix);
		}

		@Override
		public String getPrefix(String pNamespaceURI) {
			throw new UnsupportedOperationException();
		}

		@SuppressWarnings("rawtypes")
		@Override
		public Iterator getPrefixes(String pNamespaceURI) {
			throw new UnsupportedOperationException();
		}
	}	
	
	/**
	 * Appends "android" to the query string of MultiDevice button fields.
	 * 
	 * @param pDataType the field data type from the CMS
	 * @param pCode the original query string
	 * @return the amended query string
	 */
	private String appendDeviceIdToQuery(String pDataType, String pCode) {
		if (FIELD_BUTTON_MULTIDEVICE.equals(pDataType)) {
			// For example, a code "q=" on a btn_multidevice field becomes "q=android".
			pCode += "android";
		}
		
		return pCode;
	}
	
	/**
	 * returns hash maps from CMS names and query strings to DB columns and query strings
	 * 
	 * @param pCJDD ConfigJsonDCMData object containing mappings
	 * @return Map<key= DB column name, value = CMS xpath query
	 */
	private Map<String, String> getItemMappings(ConfigJsonDCMData pCJDD) {
		// guid, keyword and classification are inserted first. A field whose query is already
		// mapped is skipped, so the first column claims that XPath. A later field with the same
		// column name replaces the earlier entry.
		Map<String, String> mappings = new HashMap<String, String>();
		
		ConfigJsonContentItemMetaData itemMeta = pCJDD.contentItemMeta;
		if (itemMeta != null) {
			if (AppUtility.isValidString(itemMeta.mGuid)) {
				mappings.put("guid", itemMeta.mGuid);
			}
			
			if (AppUtility.isValidString(itemMeta.mKeyword)) {
				mappings.put("keyword", itemMeta.mKeyword);
			}
			
			if (AppUtility.isValidString(itemMeta.mClassification)) {
				mappings.put("classification",itemMeta.mClassification);
			}
			
			if (pCJDD.fields != null && pCJDD.fields.mFieldDataArr != null) {
				for (ConfigJsonFieldData field : pCJDD.fields.mFieldDataArr) {
					String code = appendDeviceIdToQuery(field.mDataType, field.mCode);

					if (!mappings.containsValue(code)) {
						mappings.put(field.mColName, code);
					} 
				}
			}	
			
		}
		
		return mappings;		
	}	
	
	/**
	 * Returns the mapping of the keyword in the CMS.
	 * @param pCJDD - ConfigJsonDCMData object containing class data
	 * @return the keyword xpath or null
	 */
	private String getKeywordMapping(ConfigJsonDCMData pCJDD) {
		// Returns mContentKeywords only when mContentClassification is a valid string; the
		// returned value may itself still be null.
		String keywordXpath = null;
		if (pCJDD.contentItemMeta != null && AppUtility.isValidString(pCJDD.contentItemMeta.mContentClassification)) {
			keywordXpath = pCJDD.contentItemMeta.mContentKeywords;
		}
		
		return keywordXpath;
	}		
	
}
