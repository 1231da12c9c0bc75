package com.miletec.framework.resloader;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * The <code>DrawableResource</code> class should be used when particular resource's
 * identifier and content is used for obtaining drawable.
 * Be warned that exception will be thrown if identifier cannot be found
 * during retrieving resource's content.
 * 
 * @see com.miletec.framework.resloader.Resource Resource
 */
public class DrawableResource extends Resource
{
    /**
     * Stays null until loadResource runs, and getContent throws while it is null.
     */
    private Drawable content = null;
    
    /**
     * Constructs instance of <code>DrawableResource</code>.
     * 
     * @param resourceName The name of resource in the application's
     *  resources file.
     */
    public DrawableResource(String resourceName)
    {
        super(resourceName);
    }
    
    /**
     * Obtains resource's content.
     * 
     * @return Content of the resource.
     * 
     * @see com.miletec.framework.resloader.LocalResourcesLoader LocalResourcesLoader
     */
    public Drawable getContent()
    {
        // Throws unless LocalResourcesLoader was called with load set to true.
        if (content == null)
        {
            throw new IllegalStateException("Resource:" + getResourceName() + ". Was not loaded.");
        }
        
        return content;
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
        // Passed as defType to Resources.getIdentifier, so it must be the exact type name
        // "drawable".
        return "drawable";
    }

    /**
     * Loads content of drawable according to the given resource identifier and
     * {@link android.content.res.Resources}.
     * This method may throw exceptions.
     *  
     * @param res The <code>Resources</code> which is used to load the content of
     *  drawable for the first time.
     * 
     * @see com.miletec.framework.resloader.LocalResourcesLoader LocalResourcesLoader
     * @see Resources.getDrawable(int) Resources.getDrawable
     */
    public void loadResource(Resources res)
    {
        // Requires a non-zero identifier, because getResourceIdentifier throws otherwise.
        content = res.getDrawable(getResourceIdentifier());
    }
}
