package com.miletec.framework.tnt.view.graphics.render.lightmap.storage;

/**
 * Opaque key of an element in {@link ElementStorage}; the storage updates its index when the element moves.
 */
public final class ElementKey {

    /**
     * This is the element's position in the storage. It changes whenever the storage moves the
     * element.
     */
    private int index;

    ElementKey(int index) {
        this.index = index;
    }

    int getIndex() {
        return index;
    }

    /**
     * Package-private, so only classes of the storage package can change the index.
     */
    void setIndex(int index) {
        this.index = index;
    }
}
