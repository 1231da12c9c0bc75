/*
 * Parses an XML image list resource into a map from image name to drawable resource id and order
 * id. It walks the children of the "images" root and accepts each "id" node that has "name" and
 * "resource" attributes, whose resource is not in the exceptions set and that resolves to a
 * drawable. A node with more than two attributes is handed to the optional callback instead of
 * being stored, and it consumes no order id. The parser is closed whether parsing ends normally or
 * by exception.
 */
package com.miletec.framework.tnt.view.graphics.resources;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParserException;

public final class ImagesNameResolver
{
    private static final String IMAGE_LIST_ROOT_TAG = "images";

    private static final int IMAGE_LIST_CAPACITY = 64;

    /**
     * Node attribute count ("name" and "resource") above which a node is treated as carrying extra
     * data.
     */
    private static final int ATTRIBUTES_ON_NODE = 2;


    private ImagesNameResolver() {}

    /**
     * Stored entries get order ids 0, 1, 2 in document order. For example, three "id" nodes where
     * the second lacks "resource" produce ids 0 and 1. The exceptions set must be non-null because
     * every accepted node is checked against it. The string passed as packageName is used as the
     * package for the drawable lookup.
     */
    public static HashMap<String, ImageNameResolution> loadImageList(
        Resources store,
        int resourcesFileIdentifier,
        UnsupportedDataNodesResolver nodeIterator,
        String packageName,
        HashSet<String> exceptions) throws XmlPullParserException, IOException
    {
        if (null == store)
        {
            throw new IllegalArgumentException("ImagesNameResolver.loadImageList: store must be non-null reference");
        }

        HashMap<String, ImageNameResolution> result = new HashMap<String, ImageNameResolution>(
            IMAGE_LIST_CAPACITY);

        XmlResourceParser parser = store.getXml(resourcesFileIdentifier);

        int orderId = 0;

        try
        {
            parser.next();  // manually move to the beginning ...
            parser.next();  // ...of the root node

            // Anything other than the expected root aborts with IllegalArgumentException; the
            // finally block still closes the parser.
            if (false == IMAGE_LIST_ROOT_TAG.equals(parser.getName()))
            {
                throw new IllegalArgumentException("invalid image list file: root tag is not \"" +
                    IMAGE_LIST_ROOT_TAG + "\"");
            }

            /*
             * Note: tags without proper attributes will be skipped.
             */
            while (true)
            {
                // Nested tags other than "id" and all text events are passed over; only the
                // closing tag of the root stops the loop.
                int eventType = parser.next();
                boolean parsingFinished = false;

                if (XmlResourceParser.START_TAG == eventType)
                {
                    String nodeName = parser.getName();
                    String name;
                    String file;

                    if ("id".equals(nodeName))
                    {
                        name = parser.getAttributeValue(null, "name");
                        file = parser.getAttributeValue(null, "resource");
                    }
                    else
                    {
                        // this is a tag we don't recognize
                        continue;
                    }

                    // safety check
                    if ((null == name) || (null == file))
                    {
                        Log.e(
                            "ImagesNameResolver.loadImageList",
                            "ImagesNameResolver.loadImageList: 'id' node doesn't contains 'name' or 'resource' attribute(s)"
                        );
                        continue;
                    }

                    if (exceptions.contains(file))
                    {
                        continue;
                    }

                    // getIdentifier returns 0 when no drawable of that name exists in the given
                    // package, which the next check treats as a bad node.
                    int fileId = store.getIdentifier(file, "drawable", packageName);

                    if (0 == fileId)
                    {
                        // Cannot construct image with no associated file,
                        // so log that 'bad' stuff has happened
                        Log.e(
                            "ImagesNameResolver.loadImageList",
                            "ImagesNameResolver.loadImageList: 'id' node contains bad resource file name: '" + file + "'"
                        );
                        continue;
                    }

                    int numberOfAttributesOnNode = parser.getAttributeCount();
                    // If no callback is given, nodes with extra attributes are stored as ordinary
                    // entries instead.
                    boolean unsupportedAttributesFound = (numberOfAttributesOnNode > ATTRIBUTES_ON_NODE)
                        & (null != nodeIterator);

                    if (unsupportedAttributesFound)
                    {
                        // The callback sees the parser positioned on this node, so it can read
                        // further attributes. The callback's result is not added to the map.
                        nodeIterator.foundNodeWithUnsupportedAttributes(parser, name, fileId);
                    }
                    else
                    {
                        // orderId only advances for stored entries, so the ids stay dense from 0,
                        // which BitmapManager relies on. A duplicate name overwrites the earlier
                        // entry and keeps its id.
                        final ImageNameResolution previous = result.get(name);
                        result.put(name, new ImageNameResolution(fileId, (null != previous) ? previous.getOrderId() : orderId++));
                    }
                }
                else if (XmlResourceParser.END_TAG == eventType)
                {
                    if (IMAGE_LIST_ROOT_TAG.equals(parser.getName()))
                    {
                        parsingFinished = true;
                    }
                }

                if (parsingFinished)
                {
                    break;
                }
            }
        }
        finally
        {
            // Runs on every exit path, including the IllegalArgumentException for a wrong root and
            // parser errors.
            parser.close();
        }

        return result;
    }


}
