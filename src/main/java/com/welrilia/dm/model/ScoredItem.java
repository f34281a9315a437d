package com.welrilia.dm.model;

/** Weighted item utility class. Instances of this class are immutable.
 */
public class ScoredItem {
    private Hairstyle item;
    private float weight;

    /**
     * Nothing is checked: item may be null and weight any float, including NaN.
     */
    public ScoredItem(Hairstyle item, float weight) {
        this.item = item;
        this.weight = weight;
    }

    public float getWeight() {
        return weight;
    }
    public Hairstyle getItem() {
        return item;
    }


}
