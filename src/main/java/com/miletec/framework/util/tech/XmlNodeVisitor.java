package com.miletec.framework.util.tech;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Called by {@link XmlTraversal} with the parser on the start tag of a found node. The visitor may
 * move the parser on, but not past the end tag of the node's parent.
 */
public interface XmlNodeVisitor {
	/**
	 * Exceptions thrown here reach the caller of visitNodes unchanged.
	 */
	void visit(XmlPullParser nodeHolder) throws IOException, XmlPullParserException;
}
