package com.welrilia.dm.model;

/** Tagged item utility class. Instances of this class are immutable.
 */
public  class LabeledItem {
    private Hairstyle item;
    private String label;

    /**
     * The tag argument becomes the label; neither value is checked for null.
     */
    public LabeledItem(Hairstyle item, String tag) {
        this.item = item;
        this.label = tag;
    }

    public String getLabel() {
        return label;
    }
    public Hairstyle getItem() {
        return item;
    }

}
