/*
 * Keeps a popup's items as two parallel Vectors, labels and boxed ids, with one index per item,
 * and tracks which index is selected. Items are found by id through Integer equality, so with
 * duplicate ids only the first match is changed, selected or removed.
 */
package unnamed;

import java.util.Vector;

/**
 * Popup command list; a chosen item's id goes to owner.handleAction.
 */
public final class Menu {
    public BaseScreen owner = null;
    public int selectedIndex = 0;
    public int itemCount = 0;
    public int borderColor = 0;
    public Vector labels = new Vector();
    public Vector ids = new Vector();

    /**
     * Appends at the end and returns the new item's index; with 2 items it inserts at 2 and
     * returns 2.
     */
    public int addItem(String label, int id) {
        insertItem(itemCount, label, id);
        return itemCount - 1;
    }

    public void insertItem(int pos, String label, int id) {
        labels.insertElementAt(label, pos);
        ids.insertElementAt(new Integer(id), pos);
        // The count is taken again from the Vector's size, so the two Vectors and itemCount stay
        // the same length.
        itemCount = ids.size();
    }

    public void removeItem(int id) {
        int i = ids.indexOf(new Integer(id));
        if (i != -1) {
            labels.removeElementAt(i);
            ids.removeElementAt(i);
            itemCount = ids.size();
            // A selection that now points past the end, such as index 2 after removing one of 3
            // items, falls back to the first item.
            if (selectedIndex >= itemCount) {
                selectedIndex = 0;
            }
        }
    }

    public boolean hasItem(int id) {
        return ids.indexOf(new Integer(id)) != -1;
    }

    public void setLabel(int id, String label) {
        int i = ids.indexOf(new Integer(id));
        if (i != -1) {
            labels.setElementAt(label, i);
        }
    }

    /**
     * An id that is not in the menu leaves the selection unchanged.
     */
    public void select(int id) {
        int i = ids.indexOf(new Integer(id));
        if (i != -1) {
            selectedIndex = i;
        }
    }
}
