package com.miletec.framework.resloader;

import android.content.res.Resources;

/**
 * The <code>Resource</code> class is the base of all resource containers.
 * Be noted that when extending <code>Resource</code> class, 
 * method {@link #getResourceType()} must be overriden in such way,
 *  that it is proper value for 'defType' parameter passed to 
 * {@link android.content.res.Resources#getIdentifier(String, String, String)}.
 * Be warned that exception will be thrown if identifier cannot be found
 * during retrieving resource's content.
 */
public abstract class Resource
{
    /**
     * Resources.getIdentifier returns 0 when no resource matches, so 0 marks an identifier that is
     * not set or was not found.
     */
    public static final int ILLEGAL_RESOURCE_IDENTIFIER = 0;
    
    private final String resourceName;
    /**
     * Starts as not set, so any use before initialize throws.
     */
    private int resourceIdentifier = ILLEGAL_RESOURCE_IDENTIFIER;
    
    /**
     * Constructs instance of <code>Resource</code>.
     * 
     * @param resourceName The name of resource in the application's
     *  resources file.
     */
    protected Resource(String resourceName)
    {
        this.resourceName = resourceName;
    }
    
    /**
     * Retrieves resource's identifier.
     * 
     * @return This instance resource's identifier.
     * @throws IllegalStateException If the identifier was not initialized properly.
     * 
     * @see com.miletec.framework.resloader.LocalResourcesLoader LocalResourcesLoader
     */
    public int getResourceIdentifier()
    {
        // Catches both a missing initialize call and a name that was not found.
        if (resourceIdentifier == ILLEGAL_RESOURCE_IDENTIFIER)
        {
            throw new IllegalStateException("Resource:" + resourceName + ". Was not initialized properly.");
        }
        
        return resourceIdentifier;
    }
    
    /**
     * Retrieves resource's name.
     * 
     * @return This instance resource's name.
     * 
     * @see com.miletec.framework.resloader.LocalResourcesLoader LocalResourcesLoader 
     */
    public String getResourceName()
    {
        return resourceName;
    }
    
    /**
     * Loads content of resource according to the given resource identifier and
     * {@link android.content.res.Resources}. If the resource content is not needed,
     * this method should be empty.
     * This method may throw exceptions.
     *  
     * @param res The <code>Resources</code> which is used to load the content of resource
     *  for the first time.
     * 
     * @see com.miletec.framework.resloader.LocalResourcesLoader LocalResourcesLoader
     */
    public abstract void loadResource(Resources res);
    
    /**
     * Returns type of the resource's content according to the SDK naming convension.
     * Each subclass should override this method.
     * 
     * Used by LocalResourcesLoader to get resource dynamically.
     * 
     * @return Type of resource.
     * 
     * @see com.miletec.framework.resloader.LocalResourcesLoader LocalResourcesLoader
     * @see com.miletec.framework.resloader.StringResource StringResource
     */
    public abstract String getResourceType();
    
    /**
     * Sets resource identifier value.
     * 
     * @param resourceIdentifier Number that represents resource identifier.
     */
    public final void initialize(int resourceIdentifier)
    {
        // No check is made here. A 0 value is accepted and only fails when the identifier is used.
        this.resourceIdentifier = resourceIdentifier;
    }
}
