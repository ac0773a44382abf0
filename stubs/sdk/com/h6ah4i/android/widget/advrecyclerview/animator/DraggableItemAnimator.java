// Stand-in for advrecyclerview (not served): the item animator for drag-and-drop lists; the
// support library's default animations are enough for drags made with ItemTouchHelper.
package com.h6ah4i.android.widget.advrecyclerview.animator;

import android.support.v7.widget.DefaultItemAnimator;

public class DraggableItemAnimator extends DefaultItemAnimator {
}
