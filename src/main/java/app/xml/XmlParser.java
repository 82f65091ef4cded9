package app.xml;

import gz.XmlNode;

import org.xmlpull.v1.XmlPullParser;

/**
 * Builds an XmlNode from a pull parser; failures propagate as exceptions.
 */
public interface XmlParser {
    XmlNode parse(XmlPullParser xmlPullParser) throws Exception;
}
