package app.xml;

import com.torletro.you.chat.XmlPacket;

import org.xmlpull.v1.XmlPullParser;

/**
 * Builds an XML element (XmlPacket) from a pull parser; failures propagate as exceptions.
 */
public interface XmlParser {
    XmlPacket parse(XmlPullParser xmlPullParser) throws Exception;
}
