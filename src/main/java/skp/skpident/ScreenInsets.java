/*
 * Pads an activity's root content view by the system bar insets, so its layout stays out from
 * under the bars.
 */
package skp.skpident;

import android.app.Activity;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/** Keeps an activity's content clear of the status and navigation bars. */
public class ScreenInsets {
    public static void apply(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(content, (view, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // This padding replaces any padding the content view had. The insets are returned so
            // that child views still receive them.
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
    }
}
