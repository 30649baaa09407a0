/*
 * An immutable pair: the id passed to the menu's listener and the text shown for the item.
 */
package com.obvebex.delta.views.popupwindow;

/**
 * One entry of a PopupWindowMenu.
 */
public class ActionItem {
    private int actionId;
    private String title;

    public ActionItem(int actionId, String title) {
        this.actionId = actionId;
        this.title = title;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }
}
