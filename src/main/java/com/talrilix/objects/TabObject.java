/*
 * Describes one tab by id and name, with a selection flag that starts false and changes only
 * through setSelected.
 */
package com.talrilix.objects;

public class TabObject {
    private Integer tabId;
    private String tabName;
    /**
     * Primitive boolean, so it is never null, unlike tabId.
     */
    private boolean isSelected =false;

    public TabObject(Integer tabId, String tabName) {
        this.tabId = tabId;
        this.tabName = tabName;
    }

    public Integer getTabId() {
        return tabId;
    }

    public String getTabName() {
        return tabName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTabId(Integer tabId) {
        this.tabId = tabId;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }
}
