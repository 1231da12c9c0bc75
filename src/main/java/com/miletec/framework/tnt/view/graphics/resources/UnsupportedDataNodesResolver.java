/*
 * Callback for image list nodes carrying more than the two standard attributes.
 */
package com.miletec.framework.tnt.view.graphics.resources;

import org.xmlpull.v1.XmlPullParser;

public interface UnsupportedDataNodesResolver
{
    public void foundNodeWithUnsupportedAttributes(XmlPullParser xmlPullParser, String name, int fileId);

}
