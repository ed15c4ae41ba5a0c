/*
 * Mutable latitude and longitude pair; both start at 0.0 until their setters run.
 */
package utils;

/**
 * A GPS answer: latitude and longitude.
 */
public class GPS {
	double latitute;
	double longtitute;

	public double getLatitute() {
		return latitute;
	}
	public void setLatitute(double latitute) {
		this.latitute = latitute;
	}
	public double getLongtitute() {
		return longtitute;
	}
	public void setLongtitute(double longtitute) {
		this.longtitute = longtitute;
	}
}
