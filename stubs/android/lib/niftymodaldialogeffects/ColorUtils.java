// Stand-in for the nifty modal dialog library: the colour filter that tints a dialog's background.
package lib.niftymodaldialogeffects;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class ColorUtils {

	/** 把图形染成 color，保留原来的形状 */
	public static ColorFilter getColorFilter(int color) {
		return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}
}
