package com.qy.viso.utils.protocols;


/**
 * One tab of a tab strip: the title shown for the page at the same index.
 */
public class TabItemModel {
    private String tabTitle;

    public String getTabTitle() {
        return tabTitle;
    }

    public void setTabTitle(String tabTitle) {
        this.tabTitle = tabTitle;
    }

}
