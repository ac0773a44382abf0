// Stand-in for advrecyclerview (not served): the adapter positions a dragged item may be dropped on.
package com.h6ah4i.android.widget.advrecyclerview.draggable;

public class ItemDraggableRange {
    private final int start;
    private final int end;

    public ItemDraggableRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
