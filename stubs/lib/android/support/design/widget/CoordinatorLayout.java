// Stand-in for the design support library's CoordinatorLayout (com.android.support:design, served by Google's registry,
// not by Maven Central). SmartRefreshLayout only checks whether its content is one, to follow an AppBarLayout inside.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {
    public CoordinatorLayout(Context context) {
        super(context);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
