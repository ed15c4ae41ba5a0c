/*
 * Exposes one public static constant, DEVELOPER_KEY, which other classes read directly without
 * creating an instance.
 */
package utils;

public class DeveloperKey {

	public static final String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";

}
