/*
 * Gson payload for fb sign-up, holding the token, the organisation flag and the tag as JSON
 * fields.
 */
package connection;

public class SignUpFBJSON 
{
	String token;
	boolean has_organization;
	String tag;

	public SignUpFBJSON(String _token, boolean hasOrga, String _tag)
	{
		token = _token;
		has_organization = hasOrga;
		tag = _tag;
	}
}
