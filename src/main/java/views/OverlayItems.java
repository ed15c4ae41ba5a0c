package views;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The map layer of the GPS question: the marked points, drawn with one marker.
 */
public class OverlayItems extends Overlay {
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	Drawable marker;
	Context mContext;

	public OverlayItems(Drawable defaultMarker, Context context) {
		marker = defaultMarker;
		mContext = context;
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
	}

	public void clear() {
		mOverlays.clear();
	}
}
