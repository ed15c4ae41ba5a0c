package datafield.src;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The surface that shows the camera preview.
 */
public class Preview extends SurfaceView {

	public Preview(Context context) {
		super(context);
	}
}
