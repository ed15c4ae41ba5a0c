/*
 * A RelativeLayout holding a MapView that records a location as a GPSQuestion answer. The
 * constructor inflates the map, stores its controller in a static field and registers the view as
 * the observer of Global.locationThread. It then applies the thread's last best location, and an
 * exception during this setup is only logged. Each updateWithNewLocation call with a location
 * recentres the map, replaces the marker in one OverlayItems layer, and stores latitude and
 * longitude rounded to four decimals. When a drawing cache exists, it also stores a Base64 PNG
 * snapshot of the view. A null location stores 0,0 and adds a marker at 0,0.
 */
package views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import datafield.src.DetailActivity;
import datafield.src.R;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import object.inspection.questions.GPSQuestion;
import object.inspection.questions.Question;

import services.LocationService;

import utils.GPS;
import utils.Global;

public class GPSView extends RelativeLayout {
	
	GPSQuestion question;
	LocationService locationService;
	boolean serviceBound = false;
	
	OverlayItem overlayitem;
	List<Overlay> mapOverlays;
	OverlayItems itemizedoverlay;
	MapView myMv;
	
	/**
	 * Static, so it is shared by all GPSView instances; the most recently built view's controller
	 * replaces any earlier one, and it stays null until one is built.
	 */
	public static MapController mapController = null;
	public static final int DEFAULT_ZOOM = 17;
	
	public GPSView(Context context, Question q, Drawable drawable) {
		super(context);
		overlayitem = null;
		
		try {
			LayoutInflater li = LayoutInflater.from(context);
			
			// Passing this as the root attaches the inflated layout directly to this view.
			li.inflate(R.layout.view_gps, this);
			// Turned on so getDrawingCache can return a snapshot during location updates.
			this.setDrawingCacheEnabled(true);
			DetailActivity.btnGps.setVisibility(VISIBLE);
			
			myMv=(MapView)findViewById(R.id.view_gps_mapview );
			myMv.setBuiltInZoomControls(true);
			myMv.setEnabled(true);
			myMv.setClickable(true);
			
			mapController = myMv.getController();
			mapController.setZoom(DEFAULT_ZOOM);
			Log.i("map controller", ": "+mapController);
			
			question = (GPSQuestion) q;
			
			mapOverlays = myMv.getOverlays();
			itemizedoverlay = new OverlayItems(drawable, context);
			
			context_ = context;
			Global.flagLoadGPS = true;
			Global.locationThread.setObserver(this);
			updateWithNewLocation(Global.locationThread.getLastBestLocation(), context); // set initial location for the map
			Log.i("gpsview","initial location ="+Global.locationThread.getLastBestLocation());
		} catch (Exception e) {
			Log.i("gpsview", "Exception: " + e.getMessage());
		}
	}
	
	Context context_;
	
	public void updateWithNewLocation(Location location, Context context) {
		
		Log.d("gpsview", "location update received "+location);
		
		
		
		String addressString = "No address found";
		GeoPoint point;
		OverlayItem overlayitem;
		
		
		
		
		// The US symbols make the decimal separator '.', so Double.valueOf can parse the result in
		// any device locale; for example 19.432607 formats as "19.4326".
		DecimalFormat df = new DecimalFormat("#.####");
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
	    df.setDecimalFormatSymbols(dfs);
		
		if (location != null) {
			// Degrees become whole microdegrees for GeoPoint: 19.4326 gives 19432600, and the cast
			// truncates toward zero.
			final int geoLat = (int) (location.getLatitude()*1E6);
			final int geoLng = (int) (location.getLongitude()*1E6);
			point = new GeoPoint( geoLat, geoLng);
			
			Log.i("gpsview","using geoPoint : geoLat = "+geoLat+", geoLng = "+geoLng);
			if(mapController==null){
				Log.i("gpsview", "LocationActivity::updateWithNewLocation mapController = null");
			}
			else{
				Log.i("gpsview", "moving map to the new location");
				mapController.animateTo(point);
			}
		
			
			
			
			
			// Existing markers are cleared whenever the map has any overlay, not only when it
			// holds this layer.
			if(!mapOverlays.isEmpty()){
				itemizedoverlay.clear();
				myMv.invalidate();
			}
			
			// This assigns the field, while the local overlayitem declared above is the one used
			// in the null-location branch.
			this.overlayitem = new OverlayItem(point,"You are here", addressString);
			itemizedoverlay.addOverlay(this.overlayitem);
			// The contains check keeps the layer from being added to the map twice.
			if (!mapOverlays.contains(itemizedoverlay)) mapOverlays.add(itemizedoverlay);
			
			//save the answer (geo location)
			GPS gps = new GPS();
			gps.setLatitute(Double.valueOf(df.format(location.getLatitude())));
			gps.setLongtitute(Double.valueOf(df.format(location.getLongitude())));
			
			question.setAnswer(gps);
			
			// The view has no drawing before its first layout, so no snapshot is kept then.
			final Bitmap b = getDrawingCache();
			if (b != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// PNG is lossless, so Bitmap.compress ignores the quality value of 80.
				b.compress(Bitmap.CompressFormat.PNG, 80, stream);
				byte[] byteArray = stream.toByteArray();
				
				question.setStrMapView(Base64.encodeToString(byteArray, Base64.DEFAULT));
			}
			
		} else {					
			// This branch neither clears earlier markers nor moves the map; it only adds one more
			// item at 0,0.
			GPS gps = new GPS();
			gps.setLatitute(Double.valueOf(0));
			gps.setLongtitute(Double.valueOf(0));
			question.setAnswer(gps);
			
			point = new GeoPoint( 0, 0);						
			overlayitem = new OverlayItem(point,"GPS not available", "I'm in Mexico City!");																								
			itemizedoverlay.addOverlay(overlayitem);
			
			if (!mapOverlays.contains(itemizedoverlay)) mapOverlays.add(itemizedoverlay);
		}
		
		
	}
	
	public String getAnswer() {
		
		return question.getAnswer();
		
	}
	
}
