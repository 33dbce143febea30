// Stands in for the Android support library (v7 CardView): a FrameLayout on a white rounded card with a shadow.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {
    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The card attributes, such as cardCornerRadius, are ignored, though the library reads
        // them.
        if (getBackground() == null) {
            float d = getResources().getDisplayMetrics().density;
            GradientDrawable card = new GradientDrawable();
            card.setColor(0xffffffff);
            card.setCornerRadius(2 * d);
            setBackground(card);
            setElevation(2 * d);
        }
    }
}
