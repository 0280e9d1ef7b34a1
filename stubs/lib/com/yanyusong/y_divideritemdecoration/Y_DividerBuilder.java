// Stand-in for Y_DividerItemDecoration (com.yanyusong.y_divideritemdecoration), not served by the registry here.
package com.yanyusong.y_divideritemdecoration;

public class Y_DividerBuilder {
    private Y_Divider.SideLine left, top, right, bottom;

    public Y_DividerBuilder setLeftSideLine(boolean have, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
        left = new Y_Divider.SideLine(have, color, widthDp, startPaddingDp, endPaddingDp);
        return this;
    }

    public Y_DividerBuilder setTopSideLine(boolean have, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
        top = new Y_Divider.SideLine(have, color, widthDp, startPaddingDp, endPaddingDp);
        return this;
    }

    public Y_DividerBuilder setRightSideLine(boolean have, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
        right = new Y_Divider.SideLine(have, color, widthDp, startPaddingDp, endPaddingDp);
        return this;
    }

    public Y_DividerBuilder setBottomSideLine(boolean have, int color, float widthDp, float startPaddingDp, float endPaddingDp) {
        bottom = new Y_Divider.SideLine(have, color, widthDp, startPaddingDp, endPaddingDp);
        return this;
    }

    public Y_Divider create() {
        return new Y_Divider(left, top, right, bottom);
    }
}
