/*
 * Holds a username and password pair, set once at construction.
 */
package database;

public class LoginJSON {
	String username;
	String password;
	
	public LoginJSON(String username, String password) {
		this.username = username;
		this.password = password;
	}

}
