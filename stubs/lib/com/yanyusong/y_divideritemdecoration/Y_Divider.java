// Stand-in for Y_DividerItemDecoration (com.yanyusong.y_divideritemdecoration), not served by the registry here.
package com.yanyusong.y_divideritemdecoration;

/** The four side lines of one item: left, top, right, bottom. */
public class Y_Divider {
    /** One side line; sizes in dp. */
    public static class SideLine {
        public final boolean have;
        public final int color;
        public final float widthDp, startPaddingDp, endPaddingDp;

        public SideLine(boolean have, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
            this.have = have;
            this.color = color;
            this.widthDp = widthDp;
            this.startPaddingDp = startPaddingDp;
            this.endPaddingDp = endPaddingDp;
        }
    }

    public final SideLine left, top, right, bottom;

    public Y_Divider(SideLine left, SideLine top, SideLine right, SideLine bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
