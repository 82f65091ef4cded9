/*
 * Holds one tag's display text, fixed at construction.
 */
package com.torletro.beautycircle.controller.adapter;

public class TagItem {
    public final String text;

    public TagItem(String text) {
        this.text = text;
    }
}
