/*
 * Gson payload for mobile sign-up; field names become the JSON keys username, password,
 * has_organization and tag.
 */
package connection;

public class SignUpJSON 
{
	String username;
	String password;
	boolean has_organization;
	String tag;

	public SignUpJSON(String user, String pass, boolean hasOrga, String _tag)
	{
		username = user;
		password = pass;
		has_organization = hasOrga;
		tag = _tag;
	}
}
