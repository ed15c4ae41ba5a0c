package services;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.Date;

import utils.Global;

import views.GPSView;

/**
 * Class to handle updates for device location.
 */
public class LocationService extends Thread {

	/* Minimum requirements for location update */
	private static final int LOCATION_MIN_UPDATE_DISTANCE = 20; // in Meters
	private static final int LOCATION_MIN_UPDATE_TIME = 2000; // in milliseconds
	/**
	 * 120000 ms, two minutes. Readings further apart than this are judged on time alone, not
	 * accuracy.
	 */
	private static final int LOCATION_DEPRECATE_TIME = 1000 * 60 * 2; // in
																		// Milliseconds
	private static final boolean TRACKING_ENABLED = false; // if set, log each
															// obtained location
															// update

	/*
	 * holds the last best location according the logic in isBetterLocation
	 * 
	 * @see #isBetterLocation
	 */
	private Location lastBestLocation = null;

	/* holds the used locationManager */
	private LocationManager locationManager = null;
	private LocationListener locationListener = null;
	Context mcontext;
	/**
	 * Only one observer at a time; setObserver replaces any previous one.
	 */
	private GPSView observer = null; // Reference to the observing GPSView

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the parent context
	 */
	public LocationService(Context context) {
		this.mcontext = context;
		this.locationManager = (LocationManager)context.getSystemService(
				Context.LOCATION_SERVICE);

		// One listener is registered with both providers in run(), so network and GPS readings
		// compete through the same isBetterLocation check.
		locationListener = new LocationListener() {

			/**
			 * Checks if the new location is better than the last
			 * known and if so, updates the current location.
			 * 
			 * @param location
			 *            the location to update to
			 */
			public void onLocationChanged(Location location) {

				// lastBestLocation starts null, so the first reading from either provider is
				// always taken.
				if (isBetterLocation(location, lastBestLocation)) {

					Log.i("locationservice", "The new location is better");

					setLastBestLocation(location);

					// The shared coordinates change only when a reading wins, and are kept as
					// strings.
					Global.longitude = String.valueOf(location.getLongitude());
					Global.lattitude = String.valueOf(location.getLatitude());
					
					if (TRACKING_ENABLED)
						updateTracking(location);

					if (observer != null) {
						Log.i("locationserver", "notify observer :"+String.valueOf(observer));
						observer.updateWithNewLocation(location, observer.getContext());
					}
				} else {
					// Location is not good enough.
					Log.i("locationservice",
							"The new location is not good enough, was discarded.");
				}

			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
				Log.i("locationService", "status changed "+provider);
			}

			@Override
			public void onProviderEnabled(String provider) {
				Log.i("locationService", "enabled provider "+provider);
			}

			@Override
			public void onProviderDisabled(String provider) {

				Toast.makeText(mcontext,"Cant get location. Try again later !", Toast.LENGTH_SHORT).show();
				Log.i("locationService", "disabled provider "+provider);
				
			}

		};
	}

	/**
	 * Sets a reference to a GPSView, i.e. a callbackListener, as the view
	 * to be updated.
	 * 
	 * @param gpsView
	 *            the new GPSView
	 */
	public void setObserver(GPSView gpsView) {

		observer = gpsView;
	}

	/**
	 * Remove the reference to a GPSView
	 * 
	 * @param gpsView
	 *            the GPSView to remove as observer.
	 */
	public void removeObserver(GPSView gpsView) {
		// Clears whatever observer is set, whichever view is passed.
		observer = null;
	}

	/**
	 * Sets the last best location
	 * 
	 * @param location
	 *            the new location to treat as best.
	 */
	public void setLastBestLocation(Location location) {
		this.lastBestLocation = location;
	}

	/**
	 * Gets the current last best location
	 * 
	 * @return the last best location
	 */
	public Location getLastBestLocation() {
		return this.lastBestLocation;
	}

	/**
	 * Main method for the thread. Registers for GPS and NETWORK updates
	 */
	public void run() {

		Log.i("locationservice", "starting to listen to location updates");
		// Both providers use the same limits of 2000 ms and 20 m between updates.
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, LOCATION_MIN_UPDATE_TIME,
				LOCATION_MIN_UPDATE_DISTANCE, locationListener, Looper.getMainLooper());

		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				LOCATION_MIN_UPDATE_TIME, LOCATION_MIN_UPDATE_DISTANCE,
				locationListener, Looper.getMainLooper());
	}

	/**
	 * Extracts location data to a string and writes it to the log
	 * 
	 * @param location
	 *            a new location
	 */
	private void updateTracking(Location location) {
		Log.i(
						"locationService",
						"[" + new Date(location.getTime()).toLocaleString()
								+ "]\n Recorded Location (lat,lon) : ( "
								+ location.getLatitude() + ","
								+ location.getLongitude()
								+ ")\n with accuracy of "
								+ location.getAccuracy() + " \n ( provider : "
								+ location.getProvider() + ")");

	}

	/** Determines whether one Location reading is better than the current Location fix
	  * @param location  The new Location that you want to evaluate
	  * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	  * @return <code>true</code> if the new location is better
	  */
	protected boolean isBetterLocation(Location location,
			Location currentBestLocation) {
		boolean isBetterLocation;

		if (currentBestLocation == null) {
			// A new location is always better than no location
			isBetterLocation = true;
		} else {
			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			// A gap of exactly 120000 ms is neither significantly newer nor older, so it falls
			// through to the accuracy comparison.
			boolean isSignificantlyNewer = timeDelta > LOCATION_DEPRECATE_TIME;
			boolean isSignificantlyOlder = timeDelta < -LOCATION_DEPRECATE_TIME;
			boolean isNewer = timeDelta > 0;

			// If it's been more than two minutes since the current location, use the new location
			// because the user has likely moved
			if (isSignificantlyNewer) {
				isBetterLocation = true;
				// If the new location is more than two minutes older, it must be worse
			} else if (isSignificantlyOlder) {
				isBetterLocation = false;
			} else {    // Check whether the new location fix is more or less accurate
				// Accuracy is a radius in metres, so smaller is better. The cast truncates toward
				// zero: 12.7 - 5.2 gives 7, and 4.6 - 5.0 gives 0, so a reading less than 1 m
				// better counts as equal.
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
						.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				// Within two minutes, a reading wins if it is more accurate, or newer and no
				// worse, or newer, from the same provider and at most 200 m worse. A newer GPS fix
				// 150 m worse than the last GPS fix is taken; the same fix is dropped when the
				// last one came from the network.
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(
						location.getProvider(),
						currentBestLocation.getProvider());

				// Determine location quality using a combination of timeliness and accuracy
				isBetterLocation = isMoreAccurate
						|| (isNewer && !isLessAccurate)
						|| (isNewer && !isSignificantlyLessAccurate && isFromSameProvider);
			}
		}

		return isBetterLocation;

	}

	/**
	 * Checks whether two providers are the same
	 * 
	 * @param provider1
	 * @param provider2
	 * @return <code>true</code> if the providers are equal, else
	 *         <code>false</code>
	 */
	private boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

}
