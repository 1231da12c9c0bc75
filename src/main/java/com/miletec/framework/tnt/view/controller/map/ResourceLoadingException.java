/*
 * IOException subtype that TileMapFactory raises for bad view-file content, catching it per tile
 * or suite.
 */
package com.miletec.framework.tnt.view.controller.map;

import java.io.IOException;

public class ResourceLoadingException extends IOException {
    
    public ResourceLoadingException(final String message) {
        super(message);
    }
}
