/*
 * Models a Smack extension element as a name, a namespace, optional string attributes and optional
 * inner text. toXML renders it as one element: the xmlns attribute, then every stored attribute,
 * then the escaped text and an explicit closing tag. Attribute values are escaped once when they
 * are set, while text is escaped only when the element is rendered. The attribute accessors lock
 * on the instance, and the loop in toXML iterates over a snapshot rather than the live map.
 */
package com.torletro.you.chat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Generic extension element. toXML renders it as an XML string and getElementName returns the element name.
 */
public class XmlPacket implements org.jivesoftware.smack.packet.ExtensionElement {

    /**
     * Stays null until the first setAttribute call; until then getAttributeMap returns null and
     * getAttributeNames returns an empty iterator.
     */
    public Map<String,String> attributes;
    public String text = null;
    public String elementName;
    public String namespace;
    public XmlPacket(String elementName, String namespace){
        this.elementName = elementName;
        this.namespace = namespace;
    }
    
    /**
     * The key set comes from a copy, so later setAttribute calls do not affect an iterator that
     * has already been returned.
     */
    public synchronized Iterator<String> getAttributeNames() {
        if (attributes==null){
            return Collections.<String>emptyList().iterator();
        }else{
            return (Collections.unmodifiableMap(new HashMap<>(attributes))).keySet().iterator();
        }
    }
    public synchronized String getAttribute(String key) {
        if (attributes==null){
            return null;
        }else{
        	return attributes.get(key);
        }
    }
    /**
     * Returns the live map, not a copy, and its values are in escaped form.
     */
    public synchronized Map<String,String> getAttributeMap() {
        if (attributes==null){
            return null;
        }else{
            return attributes;
        }
    }
    public synchronized void setAttribute(String key, String value) {
        if (attributes==null){
            attributes = new HashMap<>();
        }
        // Escaping happens here, so a() writes values as stored and getAttribute returns the
        // escaped form. Example: "a&b" is stored as "a&amp;b".
        attributes.put(key, StringEscapeUtils.escapeXml(value));
    }

	// Inner text, written escaped between the element's tags
	public synchronized void setText(String text) {
		this.text = text;
	}

    @Override
    public String toXML(org.jivesoftware.smack.packet.XmlEnvironment xmlEnvironment){
        StringBuffer sb = new StringBuffer();
        // Example: element "x" with namespace "ns", attribute k set to "1<2" and no text renders
        // as <x xmlns="ns" k="1&lt;2"></x>, with attributes in HashMap iteration order.
        sb.append("<").append(this.elementName).append(" xmlns=\"").append(this.namespace).append("\"");
        Iterator<String> keys = getAttributeNames();
        while (keys.hasNext()){
            String key = keys.next();
            String value = getAttribute(key);
            sb.append(" ").append(key).append("=\"").append(value).append("\"");
        }
       	sb.append(">");
        // Both null and empty text give an element with nothing between its tags.
        if (text != null && !text.isEmpty()) {
            sb.append(StringEscapeUtils.escapeXml(text));
        }

        sb.append("</").append(this.elementName).append(">");
        return sb.toString();
    }

    @Override
    public String getElementName(){
        return elementName;
    }
    public String getText() {
		return text;
	}
	@Override
    public String getNamespace(){
        return namespace;
    }
}
