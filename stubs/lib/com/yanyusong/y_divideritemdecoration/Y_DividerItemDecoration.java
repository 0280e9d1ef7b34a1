// Stand-in for Y_DividerItemDecoration (com.yanyusong.y_divideritemdecoration), not served by the registry here.
package com.yanyusong.y_divideritemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Gives each item the space of its divider's side lines and fills that space with their colours. */
public abstract class Y_DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final float density;
    private final Paint paint = new Paint();

    public Y_DividerItemDecoration(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public abstract Y_Divider getDivider(int itemPosition);

    private int px(Y_Divider.SideLine line) {
        return line != null && line.have ? Math.round(line.widthDp * density) : 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        Y_Divider d = getDivider(position);
        outRect.set(px(d.left), px(d.top), px(d.right), px(d.bottom));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(v);
            if (position == RecyclerView.NO_POSITION) continue;
            Y_Divider d = getDivider(position);
            int l = v.getLeft(), t = v.getTop(), r = v.getRight(), b = v.getBottom();
            int wl = px(d.left), wt = px(d.top), wr = px(d.right), wb = px(d.bottom);
            draw(c, d.left, l - wl, t - wt, l, b + wb, true);
            draw(c, d.right, r, t - wt, r + wr, b + wb, true);
            draw(c, d.top, l - wl, t - wt, r + wr, t, false);
            draw(c, d.bottom, l - wl, b, r + wr, b + wb, false);
        }
    }

    /** Fills the line's rectangle less its start and end paddings (along the line). */
    private void draw(Canvas c, Y_Divider.SideLine line, int l, int t, int r, int b, boolean vertical) {
        if (px(line) == 0) return;
        int start = Math.round(line.startPaddingDp * density), end = Math.round(line.endPaddingDp * density);
        paint.setColor(line.color);
        if (vertical) c.drawRect(l, t + start, r, b - end, paint);
        else c.drawRect(l + start, t, r - end, b, paint);
    }
}
