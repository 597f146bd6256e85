// Stand-in for leanback-v17 (23.x-24.x API): the text view of a row header; see README.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.widget.TextView;

public class RowHeaderView extends TextView {

    public RowHeaderView(Context context) {
        super(context);
        setTextSize(20);
        setPadding(0, 16, 0, 8);
    }
}
