/*
 * Keeps lights in a dense list with a parallel list of keys, each key holding its element's index.
 * Removal moves the last element into the freed slot and updates that element's key, so the other
 * outstanding keys keep pointing to their lights. getElemets hands out the live list itself.
 */
package com.miletec.framework.tnt.view.graphics.render.lightmap.storage;

import com.miletec.framework.tnt.view.graphics.render.lightmap.Light;

import java.util.ArrayList;

public final class ElementStorage {

    private final static String ILLEGAL_INDEX_ERR = "Illegal element index.";
    private ArrayList<Light> elements = new ArrayList<Light>();
    private ArrayList<ElementKey> keys = new ArrayList<ElementKey>();


    public ElementKey addElement(Light light) {
        // The key takes the next index, e.g. the third light added gets index 2.
        final ElementKey newKey = new ElementKey(elements.size());
        elements.add(light);
        keys.add(newKey);

        return newKey;
    }

    public Light getElement(ElementKey elementKey) {
        final int index = elementKey.getIndex();

        if (index < 0 || elements.size() <= index) {
            throw new IllegalArgumentException(ILLEGAL_INDEX_ERR);
        }

        return elements.get(index);
    }

    public ArrayList<Light> getElemets() {
        return elements;
    }

    /**
     * Example: A, B, C at 0, 1, 2; removing A moves C and its key to slot 0, then drops slot 2,
     * leaving C, B. The removed key still holds index 0, so it now reaches C and must not be used
     * again.
     */
    public void removeElement(ElementKey elementKey) {
        final int lastIndex = elements.size() - 1;
        final int removedLightIndex = elementKey.getIndex();

        if (removedLightIndex < 0 || lastIndex < removedLightIndex) {
            throw new IllegalArgumentException(ILLEGAL_INDEX_ERR);
        }

        // move the last element and its key into the freed slot
        if (lastIndex > 0) {
            elements.set(removedLightIndex, elements.get(lastIndex));

            keys.set(removedLightIndex, keys.get(lastIndex));
            keys.get(removedLightIndex).setIndex(removedLightIndex);
        }
        elements.remove(lastIndex);
        keys.remove(lastIndex);
    }


}
