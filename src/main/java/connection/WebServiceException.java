/*
 * Signals a failed web-service call and carries its HTTP status and raw body. The two-argument
 * constructor parses the body at once, so getErrorMessage and getErrorDetails hold either the
 * server's "msg" and "params" strings or a fallback. The no-argument form keeps the defaults:
 * status 0, empty body and "UNKNOWN_ERROR".
 */
package connection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the default exception class for the web service. It implement also a
 * parser for the responses and errors
 */
public class WebServiceException extends Exception {

	private static final long serialVersionUID = -2860963068059154022L;
	private int httpStatus = 0;
	private String body = "";
	private String errorMessage = "UNKNOWN_ERROR";
	private String errorDetails = "";
	
	public WebServiceException() {
		super();
	}
	
	public WebServiceException(final int _httpStatus, final String _body) {
		super();
		this.httpStatus=_httpStatus;
		this.body=_body;
		parseAPIError(this.body);
	}
	
	public String getErrorMessage(){
		return errorMessage;
	}
	
	public String getErrorDetails(){
		return errorDetails;
	}
	
	public int getHttpStatus(){
		return httpStatus;
	}
	
	public String getBody(){
		return body;
	}
	
	/**
	 * Both keys must be present as strings: if "msg" parses but "params" is missing, the catch
	 * overwrites errorMessage back to "UNKNOWN_ERROR", and a non-JSON body puts the whole body
	 * into errorDetails after a fixed prefix.
	 */
	private void parseAPIError(final String body){
		try {
			JSONObject json= new JSONObject(body);
			errorMessage = json.getString("msg");
			errorDetails = json.getString("params");
		} catch (JSONException e) {
			errorMessage = "UNKNOWN_ERROR";
			errorDetails = "Could not parse error message :\n"+body;
		}
	}
	
}
