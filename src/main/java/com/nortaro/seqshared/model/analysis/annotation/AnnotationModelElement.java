/*
 * Base for named, typed annotation elements. The uid is built once as type + "." + name and serves
 * as FeatureDirectory's lookup key. The class also holds an optional Numbering and provides
 * quoteString for the XML that each subclass writes.
 */
package com.nortaro.seqshared.model.analysis.annotation;

public abstract class AnnotationModelElement implements IAnnotationModelElement {
	protected String name;
	protected String type;
	private String uid;
	
	protected Numbering numbering = null;
	
	protected AnnotationModelElement(String name, String type) {
		this.name = name;
		this.type = type;
		// The uid is computed only here. Example: type "generic" and name "7" give "generic.7".
		uid = type + "." + name;
	}
	
	public String getType() { return type; }
	public String getName() { return name; }
	public String getUid() { return uid; }
	
	public abstract String getXmlRepresentation();
		
	/**
	 * Wraps str in double quotes, with &, < and " escaped so it reads back as the same attribute.
	 */
	public static String quoteString(String str) {
		// Example: the value a"b is written as "a&quot;b". The & must be replaced first, or the &
		// of the other entities would be escaped again.
		str = str.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
		char[] chars = new char[str.length() + 2];
		chars[0] = '\"';
		System.arraycopy(str.toCharArray(), 0, chars, 1, str.length());
		chars[chars.length - 1] = '\"';
		return new String(chars);
	}
	
	public Numbering getNumbering() { return numbering; }
	public void setNumbering(Numbering numbering) { this.numbering = numbering; }
}
