package com.miletec.framework.tnt.view.graphics.resources;

public final class ImageNameResolution
{
    private final int orderId;

    private final int resourceId;


    /**
     * The order id is stored in orderId; getOrderId returns it as the bitmap index.
     */
    public ImageNameResolution(int resourceId, int orderId)
    {
        this.resourceId = resourceId;
        this.orderId = orderId;
    }

    public int getOrderId()
    {
        return this.orderId;
    }

    public int getResourceId()
    {
        return this.resourceId;
    }
}
