/*
 * Gson payload for the fb login call; its token field becomes the JSON key token.
 */
package connection;

public class LoginFBJSON 
{
	String token;
	
	public LoginFBJSON(String tokenUser)
	{
		this.token = tokenUser;
	}
	
}
