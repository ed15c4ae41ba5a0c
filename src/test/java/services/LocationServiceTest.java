/*
 * Pins the rules of LocationService.isBetterLocation with fixes built by fix(): a time gap beyond
 * 120000 ms decides alone, and inside it accuracy and provider decide.
 */
package services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
	final LocationService service = new LocationService(RuntimeEnvironment.getApplication());

	/**
	 * Builds a fix from a provider name, a time in milliseconds and an accuracy in metres.
	 */
	static Location fix(String provider, long time, float accuracy) {
		Location l = new Location(provider);
		l.setTime(time);
		l.setAccuracy(accuracy);
		return l;
	}

	@Test
	public void timeDecidesBeyondTwoMinutes() {
		Location current = fix(LocationManager.GPS_PROVIDER, 1000000, 5);
		// A null current fix always loses to the candidate.
		assertTrue(service.isBetterLocation(current, null));
		// Newer by 120001 ms wins even at 900 m against 5 m; older by 120001 ms loses even at 1 m.
		assertTrue(service.isBetterLocation(fix(LocationManager.NETWORK_PROVIDER, 1000000 + 120001, 900), current));
		assertFalse(service.isBetterLocation(fix(LocationManager.GPS_PROVIDER, 1000000 - 120001, 1), current));
		// exactly two minutes older is judged on accuracy
		assertTrue(service.isBetterLocation(fix(LocationManager.GPS_PROVIDER, 1000000 - 120000, 1), current));
	}

	@Test
	public void accuracyAndProviderDecideWithinTwoMinutes() {
		// Against 50 m, a fix 10 s older wins at 10 m but loses at 50.5 m; a fix 10 s newer wins
		// at 50.9 m, wins at 200 m (150 m worse) only from the same provider, and loses at 251 m
		// (201 m worse) even from it.
		Location current = fix(LocationManager.GPS_PROVIDER, 1000000, 50);
		assertTrue(service.isBetterLocation(fix(LocationManager.NETWORK_PROVIDER, 990000, 10), current));
		assertFalse(service.isBetterLocation(fix(LocationManager.GPS_PROVIDER, 990000, 50.5f), current));
		assertTrue(service.isBetterLocation(fix(LocationManager.NETWORK_PROVIDER, 1010000, 50.9f), current));
		assertTrue(service.isBetterLocation(fix(LocationManager.GPS_PROVIDER, 1010000, 200), current));
		assertFalse(service.isBetterLocation(fix(LocationManager.NETWORK_PROVIDER, 1010000, 200), current));
		assertFalse(service.isBetterLocation(fix(LocationManager.GPS_PROVIDER, 1010000, 251), current));
	}
}
