/*
 * Mutable holder for one selection: a model code string, x and y ints, an int value and two long
 * codes, sizeC and prtC. The constructor sets all of them together, and the setters change them
 * later.
 */
package com.talrilix.objects;

public class SelectedModelItem {
    private String modelC = null;
    private int x;
    private int y;
    private int value;
    private long sizeC;
    private long prtC;


    public SelectedModelItem(String modelC, int x, int y, int value, long sizeC, long prtC) {

        this.modelC = modelC;
        this.x = x;
        this.y = y;
        this.value = value;
        this.sizeC = sizeC;
        this.prtC = prtC;
    }


    public String getModelC() {
        return modelC;
    }

    public long getPrtC() {
        return prtC;
    }

    public long getSizeC() {
        return sizeC;
    }

    public int getValue() {
        return value;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setModelC(String modelC) {
        this.modelC = modelC;
    }

    /**
     * Writes prtC; although the parameter is named modelC, the modelC field is left as it was.
     */
    public void setPrtC(long modelC) {
        this.prtC = modelC;
    }

    public void setSizeC(long sizeC) {
        this.sizeC = sizeC;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

}
