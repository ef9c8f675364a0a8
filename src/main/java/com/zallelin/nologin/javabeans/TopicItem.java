/*
 * A mutable holder of a topic's text, checked state, id and group flag, which are read and changed
 * through its public fields.
 */
package com.zallelin.nologin.javabeans;

public class TopicItem {
    public String text;
    public boolean isChecked;
    public int id;
    public boolean isGroup;

    public TopicItem(String text, boolean isChecked, int id, boolean isGroup, int arrayRes, int index) {
        this.text = text;
        this.isChecked = isChecked;
        this.id = id;
        this.isGroup = isGroup;
    }
}
