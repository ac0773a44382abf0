// Stand-in for advrecyclerview (not served): draws a nine-patch shadow under every item, for
// platforms without view elevation.
package com.h6ah4i.android.widget.advrecyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemShadowDecorator extends RecyclerView.ItemDecoration {
    private final NinePatchDrawable shadowDrawable;
    private final Rect shadowPadding = new Rect();

    public ItemShadowDecorator(NinePatchDrawable shadow) {
        this.shadowDrawable = shadow;
        shadow.getPadding(shadowPadding);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            int left = (int) (child.getLeft() + child.getTranslationX());
            int top = (int) (child.getTop() + child.getTranslationY());
            shadowDrawable.setBounds(left - shadowPadding.left, top - shadowPadding.top,
                    left + child.getWidth() + shadowPadding.right, top + child.getHeight() + shadowPadding.bottom);
            shadowDrawable.draw(c);
        }
    }
}
