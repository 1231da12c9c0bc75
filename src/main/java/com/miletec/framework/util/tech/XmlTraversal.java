package com.miletec.framework.util.tech;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Walks XML with a pull parser and hands the wanted nodes to an {@link XmlNodeVisitor}. Nesting is
 * tracked by depth, so a visitor may leave the parser on the node, inside it or on its end tag.
 */
public final class XmlTraversal {
	private XmlTraversal() {
	}

	/**
	 * Visits every node named nodeName inside the first rootName node of the document.
	 * @param p - a parser not yet moved past the root's start tag.
	 */
	public static void visitNodes(String nodeName, String rootName, XmlPullParser p, XmlNodeVisitor v)
			throws IOException, XmlPullParserException {
		int type = p.getEventType();
		// Skips everything up to the first root start tag. If the document has no root, nothing is
		// visited.
		while (!(XmlPullParser.START_TAG == type && rootName.equals(p.getName()))) {
			if (XmlPullParser.END_DOCUMENT == type) {
				return;
			}
			type = p.next();
		}
		// childrenOnly is false here, so matching nodes at any depth under the root are visited.
		traverse(nodeName, p, v, false);
	}

	/**
	 * Visits the direct children named nodeName of the current node, and stops on its end tag.
	 * @param parentName - name of the current node (for the reader; the parser is on its start tag).
	 */
	public static void visitNodesOnSameLevel(String nodeName, String parentName, XmlPullParser p, XmlNodeVisitor v)
			throws IOException, XmlPullParserException {
		traverse(nodeName, p, v, true);
	}

	private static void traverse(String nodeName, XmlPullParser p, XmlNodeVisitor v, boolean childrenOnly)
			throws IOException, XmlPullParserException {
		// Depth of the parent's start tag. Every event deeper than this belongs inside the parent.
		final int parentDepth = p.getDepth();
		int type = p.next();
		while (isInside(p, type, parentDepth)) {
			if (XmlPullParser.START_TAG == type && nodeName.equals(p.getName())
					&& (!childrenOnly || parentDepth + 1 == p.getDepth())) {
				v.visit(p);
				// The visitor may have moved onto the parent's end tag or past it. Stop here so
				// the walk does not run into the following elements.
				if (!isInside(p, p.getEventType(), parentDepth)) {
					return;
				}
			}
			// If the visitor left the parser on the node's start tag, this steps inside it, and
			// nested matches are visited too.
			type = p.next();
		}
	}

	/**
	 * The parent's own end tag, and any tag at its depth or above, lies outside it.
	 */
	private static boolean isInside(XmlPullParser p, int type, int parentDepth) {
		final int depth = p.getDepth();
		// For example, with the parent at depth 1, a start tag at depth 2 is inside, the parent's
		// end tag at depth 1 is outside, and text at depth 1 counts as inside.
		return XmlPullParser.END_DOCUMENT != type && (depth > parentDepth
				|| (depth == parentDepth && XmlPullParser.START_TAG != type && XmlPullParser.END_TAG != type));
	}
}
