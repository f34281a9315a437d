package com.welrilia.dm.model;

/** Weighted tag utility class. Instances of this class are immutable.
 */
public class ScoredLabel {
    private LabeledItem tag;
    private float weight;

    /**
     * The score argument is stored as weight; neither value is checked.
     */
    public ScoredLabel(LabeledItem tag, float score) {
        this.tag = tag;
        this.weight = score;
    }

    public float getWeight() {
        return weight;
    }
    public LabeledItem getTag() {
        return tag;
    }

}
