// Stand-in for the kankan wheel picker: the app only declares fields of this type, so a plain view.
package kankan.wheel.widget;

import android.content.Context;
import android.view.View;

public class WheelView extends View {
	public WheelView(Context context) {
		super(context);
	}
}
