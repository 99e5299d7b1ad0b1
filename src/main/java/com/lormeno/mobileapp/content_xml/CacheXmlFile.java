package com.lormeno.mobileapp.content_xml;

import android.content.Context;
import android.util.Xml;

import com.lormeno.mobileapp.config_data.CTIsConfigData;
import com.lormeno.mobileapp.config_data.ClassificationsConfigData;
import com.lormeno.mobileapp.utilities.FileIOUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.ximpleware.VTDGen;

import org.w3c.dom.Document;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A module's downloaded content XML, kept in a file of the app's cache while it is parsed:
 * as a pull parser (keywords, classifications, classification-to-items), a DOM document
 * (namespaced content) or a VTD parse (plain content).
 */
public class CacheXmlFile {

    private static final String ROOT_NODE_ID = "rootNodeId";

    private final File mFile;
    /**
     * The stream behind the last pull parser. It stays open while the parser reads and is closed
     * by closeFileInputStream, the next getXmlPullParser or finish.
     */
    private InputStream mFileInputStream;

    /**
     * @param dirPath  folder of the file; null for the app's cache folder
     * @param fileName name of the file; null for a new unique name
     */
    public CacheXmlFile(Context context, String dirPath, String fileName) {
        File dir = (dirPath != null) ? new File(dirPath) : context.getCacheDir();
        // Without a name, a random UUID gives each instance its own file, so two contents in the
        // cache folder don't overwrite each other.
        mFile = new File(dir, (fileName != null) ? fileName : "content_" + UUID.randomUUID() + ".xml");
    }

    public void storeCacheXml(String xml) {
        try {
            // On an IOException the error is only logged and nothing is stored.
            storeCacheXml(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        } catch (IOException e) {
            DebugLog.e(e);
        }
    }

    /** Copies the stream into the file and closes it. */
    public void storeCacheXml(InputStream in) throws IOException {
        if (in == null) {
            // A null stream writes nothing and leaves any earlier file in place.
            return;
        }
        OutputStream out = new FileOutputStream(mFile);
        try {
            FileIOUtils.copyFileStream(in, out);
        } finally {
            out.close();
            in.close();
        }
    }

    /** A pull parser on the file, positioned at the document's start; null without a file. */
    public XmlPullParser getXmlPullParser() {
        // The previous parser's stream is closed first, so a parser got earlier from this object
        // can't read any more.
        closeFileInputStream();
        if (!mFile.exists()) {
            return null;
        }
        try {
            mFileInputStream = new FileInputStream(mFile);
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding makes the parser work out the encoding from the document itself.
            parser.setInput(mFileInputStream, null);
            return parser;
        } catch (Exception e) {
            DebugLog.e(e);
            closeFileInputStream();
            return null;
        }
    }

    public Document getXmlDocument() {
        if (!mFile.exists()) {
            return null;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace aware, so elements carry their namespace URI and local name.
            factory.setNamespaceAware(true);
            // The DOM is built from the file at once, so no stream is left open.
            return factory.newDocumentBuilder().parse(mFile);
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }

    /** The file parsed by VTD-XML (without namespaces); null when it isn't well formed. */
    public VTDGen getVTDGen() {
        VTDGen vtdGen = new VTDGen();
        // The false turns namespace handling off. parseFile returns false when the file doesn't
        // parse.
        return (mFile.exists() && vtdGen.parseFile(mFile.getAbsolutePath(), false)) ? vtdGen : null;
    }

    public void closeFileInputStream() {
        if (mFileInputStream != null) {
            try {
                mFileInputStream.close();
            } catch (IOException e) {
                DebugLog.e(e);
            }
            mFileInputStream = null;
        }
    }

    public boolean deleteFile() {
        closeFileInputStream();
        return mFile.delete();
    }

    public CTIsConfigData getCTIsFromCacheXML(boolean deleteFile) {
        // The parser is left on the start tag for the data class to read from. finish then closes
        // its stream, so the parser is spent when this returns.
        XmlPullParser parser = moveToStartTag(CTIsConfigData.CTIsConfigXmlNames.xmlTagName);
        CTIsConfigData data = (parser != null) ? new CTIsConfigData(parser) : null;
        finish(deleteFile);
        return data;
    }

    public ClassificationsConfigData getClassificationsFromCacheXML(boolean deleteFile) {
        XmlPullParser parser = moveToStartTag(ClassificationsConfigData.ClassificationsConfigXmlNames.xmlTagName);
        ClassificationsConfigData data = (parser != null) ? new ClassificationsConfigData(parser) : null;
        finish(deleteFile);
        return data;
    }

    /** The content's root node id: the root element's rootNodeId attribute, else a rootNodeId element's text. */
    public String getRootNodeIdFromCacheXML(boolean deleteFile) {
        String rootNodeId = null;
        XmlPullParser parser = getXmlPullParser();
        try {
            // Without a parser, the loop is skipped and the result is null.
            int eventType = (parser != null) ? parser.getEventType() : XmlPullParser.END_DOCUMENT;
            boolean rootSeen = false;
            while (eventType != XmlPullParser.END_DOCUMENT && rootNodeId == null) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Only the first start tag, the root, is searched for the attribute.
                    if (!rootSeen) {
                        rootSeen = true;
                        rootNodeId = parser.getAttributeValue(null, ROOT_NODE_ID);
                    }
                    // A rootNodeId element counts at any depth. The first one found ends the loop,
                    // and an empty one gives "" rather than null.
                    if (rootNodeId == null && ROOT_NODE_ID.equals(parser.getName())) {
                        rootNodeId = parser.nextText().trim();
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
        // The stream is closed, and the file optionally deleted, even after an error.
        finish(deleteFile);
        return rootNodeId;
    }

    private XmlPullParser moveToStartTag(String tagName) {
        XmlPullParser parser = getXmlPullParser();
        try {
            int eventType = (parser != null) ? parser.getEventType() : XmlPullParser.END_DOCUMENT;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Tag names match ignoring case. The first match in document order wins, at any
                // depth.
                if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase(parser.getName())) {
                    return parser;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
        // Null when the tag is absent or parsing fails.
        return null;
    }

    private void finish(boolean deleteFile) {
        closeFileInputStream();
        if (deleteFile) {
            deleteFile();
        }
    }
}
