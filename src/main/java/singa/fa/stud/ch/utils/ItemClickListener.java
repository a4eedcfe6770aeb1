/*
 * Callback for a tap and a long press on a list item, given the item's position.
 */
package singa.fa.stud.ch.utils;

public interface ItemClickListener {
    void linkItemClick(int position);

    void linkItemLongClick(int position);
}
