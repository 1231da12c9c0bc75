package com.miletec.framework.resloader;

import android.content.res.Resources;

import java.io.InputStream;

/**
 * The <code>RawResource</code> class should be used when particular resource's
 * identifier and content is used for obtaining raw resource.
 * Be warned that exception will be thrown if identifier cannot be found
 * during retrieving resource's content.
 * 
 * @see com.miletec.framework.resloader.Resource Resource
 */
public class RawResource extends Resource
{
    /**
     * Holding Resources marks this resource as loaded. The stream is opened on each getContent
     * call.
     */
    private Resources res = null;
    
    /**
     * Constructs instance of <code>RawResource</code>.
     * 
     * @param resourceName The name of resource in the application's
     *  resources file.
     */
    public RawResource(String resourceName)
    {
        super(resourceName);
    }
    
    /**
     * Opens a new stream to the raw resource's content on every call.
     * 
     * @return Content of the resource.
     * 
     * @see com.miletec.framework.resloader.LocalResourcesLoader LocalResourcesLoader
     */
    public InputStream getContent()
    {
        // Throws unless LocalResourcesLoader was called with load set to true.
        if (res == null)
        {
            throw new IllegalStateException("Resource:" + getResourceName() + ". Was not loaded.");
        }
        
        // Returns a new stream on each call, and the caller must close it.
        return res.openRawResource(getResourceIdentifier());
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
        // Passed as defType to Resources.getIdentifier, so it must be the exact type name "raw".
        return "raw";
    }

    /**
     * Stores the given {@link android.content.res.Resources} which is later
     * used to open the raw resource.
     *  
     * @param res The <code>Resources</code> which is used to get raw file.
     * 
     * @see com.miletec.framework.resloader.LocalResourcesLoader LocalResourcesLoader
     * @see Resources.openRawResource(int) Resources.openRawResource
     */
    public void loadResource(Resources res)
    {
        // Stores the object only. An unknown identifier surfaces later, in getContent.
        this.res = res;
    }
}
