/*
 * SAX base handler that gathers element text and forwards start and end events, by qualified name,
 * to the subclass hooks _startElement and _endElement. Character data is appended to a buffer that
 * is reset at each start tag. getCurrentString in an end hook therefore returns the trimmed text
 * since the last start tag, which for a leaf element is its content. The two-argument overloads
 * let other code drive a parser directly.
 */
package com.nortaro.seqshared.model.analysis.annotation;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class ElementParser extends DefaultHandler {
	
	private StringBuffer currentString;
	
	/**
	 * Becomes false after setBuffer, after which the caller's buffer is cleared in place instead
	 * of being replaced.
	 */
	private boolean useInternalBuffer = true;
		
	public void startElement(String namespaceURI, String lName, String qName, Attributes attrs)
		throws SAXException {
		if (useInternalBuffer) {
			currentString = new StringBuffer();
		} else {
			// Clearing in place keeps the caller's shared buffer in use.
			currentString.delete(0, currentString.length());
		}
		
		_startElement(qName, attrs);
	}
	
	public void startElement(String name, Attributes attrs) throws SAXException
	{
		if (useInternalBuffer) {
			currentString = new StringBuffer();
		} else {
			currentString.delete(0, currentString.length());
		}
		
		_startElement(name, attrs);
	}
	
	public void setBuffer(StringBuffer buffer) {
		currentString = buffer;
		useInternalBuffer = false;
	}
		
	protected abstract void _startElement(String name, Attributes attrs) throws SAXException;
	
	public void endElement(String namespaceURI, String sName, String qName)
		throws SAXException {
		_endElement(qName);
	}
	
	public void endElement(String name) throws SAXException {
		_endElement(name);
	}
	
	protected abstract void _endElement(String name) throws SAXException;

	protected String getCurrentString() {
		return currentString.toString().trim();
	}
	
	/**
	 * Text arriving in several chunks is joined in order, because SAX may split one element's
	 * content across several calls.
	 */
	public void characters(char[] buf, int offset, int len){
		currentString.append(buf, offset, len);
	}
	
	
}
