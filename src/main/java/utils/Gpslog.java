/*
 * Read-only holder of a GPSLOG row. The fields are package-private, so only utils code fills them;
 * coordinates stay strings while accuracy is an int.
 */
package utils;

/**
 * One row of the GPSLOG table.
 */
public class Gpslog {
	String id;
	String time;
	String message;
	String latitude;
	String longitude;
	int accuracy;
	String provider;

	public String getId() {
		return id;
	}
	public String getTime() {
		return time;
	}
	public String getMessage() {
		return message;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public int getAccuracy() {
		return accuracy;
	}
	public String getProvider() {
		return provider;
	}
}
