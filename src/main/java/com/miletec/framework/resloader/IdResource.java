package com.miletec.framework.resloader;

import android.content.res.Resources;

/**
 * The <code>IdResource</code> class should be used when particular resource's
 * identifier itself is used.
 * Be warned that exception will be thrown if identifier cannot be found
 * during retrieving resource's content.
 * 
 * @see com.miletec.framework.resloader.Resource Resource
 */
public class IdResource extends Resource
{
    /**
     * Constructs instance of <code>IdResource</code>.
     * 
     * @param resourceName The name of resource in the application's
     *  resources file.
     */
    public IdResource(String resourceName)
    {
        // Only the identifier is used, so this resource is ready once initialize has set a
        // non-zero value.
        super(resourceName);
    }
    
    /**
     * Returns type of the resource's content according to the SDK naming convension.
     * 
     * Used by LocalResourcesLoader to get resource dynamically.
     * 
     * @return Type of resource.
     * 
     * @see com.miletec.framework.resloader.LocalResourcesLoader
     * @see com.miletec.framework.resloader.StringResource StringResource
     */
    public String getResourceType()
    {
        // Passed as defType to Resources.getIdentifier, so it must be the exact type name "id".
        return "id";
    }

    /**
     * This method is empty. Only the resource's identifier is used,
     * so there is no content to load.
     * 
     * @param res The <code>Resources</code> which is not used.
     * 
     * @see com.miletec.framework.resloader.LocalResourcesLoader LocalResourcesLoader
     */
    public void loadResource(Resources res)
    {
    }
}
