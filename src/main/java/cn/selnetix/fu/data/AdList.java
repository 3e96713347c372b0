/*
 * Serializable holder for a list of ads; setItems stores the reference it is given, so later
 * changes to that list show through getItems.
 */
package cn.selnetix.fu.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class AdList implements Serializable {
    private List items = new ArrayList();

    public final List getItems() {
        return this.items;
    }

    public final void setItems(List paramList) {
        this.items = paramList;
    }

}
