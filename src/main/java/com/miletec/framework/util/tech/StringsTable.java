package com.miletec.framework.util.tech;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;

/**
 * Localised texts by id, read from xml of the form
 * <code>&lt;messages&gt;&lt;message id="msg_id"&gt;text&lt;/message&gt;...&lt;/messages&gt;</code>.
 */
public class StringsTable {
	/**
	 * Maps message id to text. A repeated id keeps the last text read.
	 */
	private final HashMap<String, String> strings = new HashMap<String, String>();

	/**
	 * Reads all messages and closes the parser.
	 * @throws IllegalArgumentException if the xml cannot be read.
	 */
	public StringsTable(XmlResourceParser parser) {
		try {
			XmlTraversal.visitNodes("message", "messages", parser, new XmlNodeVisitor() {
				@Override
				public void visit(XmlPullParser nodeHolder) throws IOException, XmlPullParserException {
					// id is null when the attribute is missing, and HashMap then stores the text
					// under the null key.
					final String id = nodeHolder.getAttributeValue(null, "id");
					// an empty message has no text event
					strings.put(id, XmlPullParser.TEXT == nodeHolder.next() ? nodeHolder.getText() : "");
				}
			});
		} catch (XmlPullParserException ex) {
			throw new IllegalArgumentException("Bad messages parser", ex);
		} catch (IOException ex) {
			throw new IllegalArgumentException("Bad messages parser", ex);
		} finally {
			// Runs whether parsing succeeds or fails.
			parser.close();
		}
	}

	/**
	 * @return the text with the given id, or the id itself when there is none.
	 */
	public String getById(String id) {
		final String text = strings.get(id);
		// Returning the id shows a missing message as its id instead of null.
		return (null == text) ? id : text;
	}
}
