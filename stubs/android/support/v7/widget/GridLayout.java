// Stand-in for the support library's v7 GridLayout: the platform GridLayout.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridLayout extends android.widget.GridLayout {
	public GridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
