package com.miletec.framework.tnt.view.graphics.resources;

public final class ImageNameResolution
{
    private final int tileSetId;

    private final int resourceId;


    /**
     * The order id is stored in tileSetId; getOrderId returns it as the bitmap index.
     */
    public ImageNameResolution(int resourceId, int orderId)
    {
        this.resourceId = resourceId;
        this.tileSetId = orderId;
    }

    public int getOrderId()
    {
        return this.tileSetId;
    }

    public int getResourceId()
    {
        return this.resourceId;
    }
}
