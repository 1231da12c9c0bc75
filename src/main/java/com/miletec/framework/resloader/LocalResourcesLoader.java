package com.miletec.framework.resloader;

import android.content.Context;
import android.content.res.Resources;

/**
 * The <code>LocalResourcesLoader</code> class should be used
 * when reading application resources.
 * 
 * @see com.miletec.framework.resloader.Resource Resource
 */
public class LocalResourcesLoader
{
    /**
     * Gets resources' identifiers and loads their content to memory.
     * 
     * @param context The context class.
     * @param load Should this method load content of resources or not.
     * @param resourcesContainers List of resources.
     * 
     * @see com.miletec.framework.resloader.Resource
     * @see com.miletec.framework.resloader.StringResource StringResource
     * @see Resources
     * @see Context
     */
    public static void initializeResources(Context context, boolean load, Resource... resourcesContainers )
    {
        // Identifiers are looked up in the context's own package.
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        
        for(Resource resourceContainer : resourcesContainers)
        {
            // The identifier is set first because loadResource reads it. An unknown name stores 0,
            // which fails on later use.
            resourceContainer.initialize(resources.getIdentifier(
                    resourceContainer.getResourceName(), resourceContainer.getResourceType(), packageName));
            
            // With load set to false only identifiers are set, and getContent on content-holding
            // types then throws.
            if(load)
            {
                resourceContainer.loadResource(resources);
            }
        }
    }
}
