/*
 * Client for the survey server's web services. JSON calls build a Gson payload object and go
 * through HTTPPOSTrequest or HTTPGETrequest. Both attach device and session headers and throw
 * WebServiceException on any status other than 200. The form-encoded picture upload instead goes
 * through getJSONfromURL on the static httpclient that the constructor builds. Replies carrying
 * df-session-id update Global.sessionID and the stored session (a df-tag header updates the stored
 * tag), so later requests send the newest values. The sign-up and fb helpers pass the reply to
 * ListSurveyActivity.parsejson and, on success, save credentials or flags, and the fb ones open
 * ListSurveyActivity.
 */
package connection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.crittercism.app.Crittercism;
import com.google.gson.Gson;

import database.Answer_Line;
import database.InspectionAnswer;
import database.InspectionJSON;
import database.LoginJSON;

import datafield.src.GCMReceiver;
import datafield.src.ListSurveyActivity;
import datafield.src.LoginActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import object.inspection.questions.GPSQuestion;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;

import utils.AuthImageDownloader;
import utils.Global;
import utils.SharedPref;

public class ManageConnect{
	
	final String SURVEY = "surveys";
	final String INSPECTION = "inspections";
	final String LINES = "line";
	final String BLOCK = "block";
	
	/**
	 * Server root read from the datafield.server system property, with a fixed default. Every
	 * endpoint below is built from it once, when the instance is created, so changing the property
	 * later affects only new instances.
	 */
	final String mainUrl = System.getProperty("datafield.server", "https://service.example/");
	
	final String urlLogin = mainUrl+"loginmember";
	final String urlsenddata =  mainUrl+ "senddata";
	final String urlsendanswer = mainUrl+ "send_answer";
	final String urlsurveycode = mainUrl+ "account_public_surveys";
	final String urlsendpicture = mainUrl+ "send_picture";
	final String urlgetinspection = mainUrl+ "get_inspection";
	public final String urlgetressources = mainUrl+"get_ressources_zip";
	public final String urlforgotpassword = mainUrl + "reset_password";
	
	public final String URL_NEW_SEND_DATA = mainUrl + "apis/v2/sendform" ;
	public final String URL_NEW_LOGIN = mainUrl + "apis/v2/corporate";
	/**
	 * Ends with a slash so tagLogin can append the tag directly; tag abc gives mainUrl plus
	 * apis/v2/tag/abc.
	 */
	public final String URL_TAG_LOGIN = mainUrl + "apis/v2/tag/" ;	
	public final String URL_GETZIP = mainUrl + "apis/v2/zip/" ;	
	public final String URL_REFESH = mainUrl + "apis/v2/refresh" ;	
	public final String URL_MOBILE_SIGNUP = mainUrl + "apis/v2/mobilesignup";
	public final String URL_MOBILE_GETTAGLIST = mainUrl + "apis/v2/tags";
	public final String URL_FACEBOOK_LOGIN = mainUrl + "apis/v2/facebooklogin";
	public final String URL_FACEBOOK_SIGNUP = mainUrl + "apis/v2/facebooksignup";
	


	/**
	 * Same names as the session and tag headers that the request methods write as literals.
	 */
	final String Session_id_String = "df-session-id";
	final String df_tag ="df-tag";

	 /**
	  * Milliseconds, applied by the constructor to the shared httpclient: 45 s to connect and 15 s
	  * of silence while waiting for data.
	  */
	 private static final int CONNECTION_TIMEOUT = 45000;
	    public static final int SO_TIMEOUT = 15000;
	     /**
	      * Shared by all instances and used only by getJSONfromURL; each constructor call replaces
	      * it with a new client.
	      */
	     static HttpClient httpclient;
	     static String PICTURE_PLACEHOLDER = "PICTURE_PLACEHOLDER";
	     ArrayList<String> arrlines;
	     SharedPreferences sharedPref;
	
	private LoginActivity obsLogin;
	
	/**
	 * True, the default, selects a thread-safe pooled connection manager; false selects a
	 * single-connection manager.
	 */
	private static boolean multiThreadedHttpClient = true;
	 HttpContext basicContext; 
	 
	 public static boolean isMultiThreadedHttpClient() {
			return multiThreadedHttpClient;
		}

		public static void setMultiThreadedHttpClient(boolean multiThreadedHttpClient) {
			ManageConnect.multiThreadedHttpClient = multiThreadedHttpClient;
		}

	
	String last = "";
	String key_surveys = "surveys";
	String key_blocks = "blocks";
	String key_lines = "lines";
	
	
	/**
	 * Builds a fresh standalone client from the given limits and cookie policy on each call,
	 * leaving the shared httpclient untouched; timeouts are in milliseconds.
	 */
	public static HttpClient getInstance(int maxRedirects, Boolean allowCircularRedirects, int connTimeout, int socketTimeout, String cookiePolicy)
	{
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(ClientPNames.MAX_REDIRECTS, maxRedirects);
			client.getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, allowCircularRedirects);
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connTimeout);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, socketTimeout);
			client.getParams().setParameter(ClientPNames.COOKIE_POLICY, cookiePolicy);
			return client;
	}
	
	
	   String base = "";
	    String base64 = "";
	        /**
	         * Session id copied from preferences when the instance is created and sent by
	         * SendAnswerPicture as the sessid form field; later session changes do not update it.
	         */
	        String session;
		 GPSQuestion gps;
		 public LoginActivity getObsLogin() {
				return obsLogin;
			}

			public void setObsLogin(LoginActivity obsLogin) {
				this.obsLogin = obsLogin;
			}
		 /**
		  * Signs a picture upload with the MD5 of the base64 data, line id, question type, uuid
		  * and form name, joined with no separator, as lowercase hex.
		  */
		 private String md5Picture(String data,String line,String type_question,String uuid,String form) {
		        String signature = null;
		        String md5Pic = "";
	        
		            md5Pic = data+line+type_question+uuid+form;
	        
		        try {
		            MessageDigest md5 = MessageDigest.getInstance("MD5");
		            md5.update(md5Pic.getBytes(), 0, md5Pic.length());
		            signature = new BigInteger(1, md5.digest()).toString(16);
		            System.out.println("MD5 Send Picture: " + signature);
		        } catch (NoSuchAlgorithmException e) {
		            e.printStackTrace();
		        }
		        
		        // BigInteger drops leading zero digits, so a digest whose first byte is 0x0a
		        // prints as 31 hex characters and the loop below adds one zero.
		        Log.e("md5 picture", "size "+signature.length());
		        
		        // left-pad the hex digest to 32 characters
		        while (signature.length() < 32)
		            signature = "0" + signature;

		        return signature;
		    }
		 
		    
		     //---------------- Manage New Services ---------------
		    
		 
		      public String newSendForm(InspectionAnswer IAToSend) throws ClientProtocolException, IOException, WebServiceException
		      {
		    	  // Posts the inspection as JSON to the sendform endpoint and returns the reply
		    	  // body. When the converted answer list is null or empty, no request is made and
		    	  // the literal No Data To SEND is returned, so callers must tell that string
		    	  // apart from a server reply.
		    	  String result;
		    	  
		    	  
		    	  Gson gson = new Gson();
				  
				  InspectionJSON jsonObject = new InspectionJSON(IAToSend);
				  if(jsonObject.getAnswers()!=null && jsonObject.getAnswers().size()!=0)
				  {
					  String json = gson.toJson(jsonObject);
					  
					  
						Log.i("NEW SEND DATA", "JSON"  + json);
						// Records the full payload as a Crittercism breadcrumb so it accompanies
						// any later crash report.
						Crittercism.leaveBreadcrumb(json);
						
						result = HTTPPOSTrequest(URL_NEW_SEND_DATA, json);
				  }
				  else
				  {
					  result = "No Data To SEND";
				  }
					
				
				return result; 
		      } 
		    
			  /**
			   * Posts the user name and password as a LoginJSON to the corporate endpoint and
			   * returns the raw body; a non-200 status surfaces as WebServiceException, and any
			   * session header in the reply is stored by HTTPPOSTrequest.
			   */
			  public String newLogin(String user,String pass) throws ClientProtocolException, IOException, WebServiceException
			  {
				  String result;
				  Gson gson = new Gson();
				  
				  LoginJSON obj = new LoginJSON(user,pass);
				  String json = gson.toJson(obj);
				  Log.i("NEW LOGIN","USER NAME " + user); 
				  result = HTTPPOSTrequest(URL_NEW_LOGIN, json);
				
				return result; 
			  }
			 
			
			  /**
			   * Creates an account and returns whether ListSurveyActivity.parsejson accepted the
			   * reply; only then are the user name, password and session id saved.
			   */
			  public boolean mobileSignup(String user, String pass, boolean hasOrganization, String tag) throws IOException, WebServiceException
			  {
				  boolean success = false;
				  

				  Gson gson = new Gson();
				  
				  String json = gson.toJson(new SignUpJSON(user, pass, hasOrganization, tag));
				  String result = HTTPPOSTrequest(URL_MOBILE_SIGNUP, json);
				  if(ListSurveyActivity.parsejson(result))
				  {
					  success = true;
					  
					  _appPrefs.saveUserName(user);
					
					  _appPrefs.savePassWord(pass);
					  
					 
					  // Global.sessionID holds the latest df-session-id header value that
					  // HTTPPOSTrequest or getJSONfromURL received.
					  _appPrefs.saveSessionID(Global.sessionID.toString());
				  }

				  return success;
			  }
			  
			  /**
			   * Signs in with an fb token; on an accepted reply it saves the session, clears the
			   * tag-login flag and opens the survey list.
			   */
			  public boolean fbLogin(String token) throws IOException, WebServiceException
			  {
				  boolean success = false;
				  Gson gson = new Gson();
				  
				  String json = gson.toJson(new LoginFBJSON(token));
				  String result = HTTPPOSTrequest(URL_FACEBOOK_LOGIN, json);
				  if(ListSurveyActivity.parsejson(result))
				  {
					  success = true;
					  
					  _appPrefs.saveSessionID(Global.sessionID.toString());
					  _appPrefs.saveFlagTagLogin(false);
					  Intent i = new Intent(context, ListSurveyActivity.class);
					  // Starting an activity from a Context that is not an Activity requires a new
					  // task, and context may be such a Context.
					  i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					  context.startActivity(i);
				  }

				  return success;
			  }
			  
			  /**
			   * Same flow as fbLogin against the sign-up endpoint, also sending the organisation
			   * flag and tag, and clearing the fb flag instead of the tag-login flag.
			   */
			  public boolean fbSignUp(String token, boolean hasOrganization, String tag) throws IOException, WebServiceException
			  {
				  boolean success = false;
				  Gson gson = new Gson();
				  
				  String json = gson.toJson(new SignUpFBJSON(token, hasOrganization, tag));
				  String result = HTTPPOSTrequest(URL_FACEBOOK_SIGNUP, json);
				  if(ListSurveyActivity.parsejson(result))
				  {
					  success = true;
					  
					  _appPrefs.saveSessionID(Global.sessionID.toString());
					  _appPrefs.saveFlagFB(false);
					  Intent i = new Intent(context, ListSurveyActivity.class);
					  i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					  context.startActivity(i);
				  }

				  return success;
			  }

			  
			  /**
			   * Posts an empty body, so the server sees only the standard headers, chiefly
			   * df-session-id; any new session or tag in the reply is stored by HTTPPOSTrequest.
			   */
			  public String newRefesh() throws ClientProtocolException, IOException, WebServiceException
			  {
				  String result;

				  result = HTTPPOSTrequest(URL_REFESH, "");
				
				return result; 
			  }
			  
			  /**
			   * Parses the reply as a JSON array of strings; a body that is not such an array
			   * makes Gson throw, and an empty body yields null.
			   */
			  public String[] getListOfTags() throws IOException, JSONException, WebServiceException
			  {
				  String listJSON = HTTPGETrequest(URL_MOBILE_GETTAGLIST);
				  Gson gson = new Gson();
				  
				  return gson.fromJson(listJSON, String[].class);
			  }
			  
			  /**
			   * Appends the tag to the endpoint as given and returns the body; HTTPGETrequest
			   * stores any df-tag header from the reply.
			   */
			  public String tagLogin(String tag) throws IOException, WebServiceException
			  {			  
				  return HTTPGETrequest(URL_TAG_LOGIN+tag);
			  }

		      
		      /**
		       * Uploads one picture answer whose answer text is a local file path. The file is
		       * decoded, base64-encoded and signed with md5Picture, then sent form-encoded through
		       * getJSONfromURL. A null answer or empty path sends nothing and returns OK.
		       */
		      public String SendAnswerPicture(Answer_Line answer) throws ClientProtocolException, IOException {
		     
		          String data = "";
		          if (answer!=null && !answer.getAnswerText().equals("")) {
		              File f = new File(answer.getAnswerText());
		              Bitmap imgToSend = Global.decodeFile(f);
		              
		              String imgEncoded = Global.encodeTobase64(imgToSend);
		              
		              // The same JPEG literal goes into the form field below, so the crc covers
		              // exactly the values sent.
		              String crc = md5Picture(imgEncoded, answer.getLineID(), answer.getQuestion_type(), answer.getUID(), "JPEG");
		              List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		              Log.i("connect", "picture data=" + imgEncoded + "[...]");
		              parameters.add(new BasicNameValuePair("uuid", answer.getUID()));
		              parameters.add(new BasicNameValuePair("line", answer.getLineID()));
		              parameters.add(new BasicNameValuePair("data", imgEncoded));
		              parameters.add(new BasicNameValuePair("form", "JPEG"));
		              parameters.add(new BasicNameValuePair("type_question", answer.getQuestion_type()));
		              parameters.add(new BasicNameValuePair("crc", crc));
		              parameters.add(new BasicNameValuePair("sessid", session));
		              String serverResponseSendPicture = this.getJSONfromURL(urlsendpicture, parameters);
		              Log.e("connect", "response send picture :" + serverResponseSendPicture);
		             
		              
		              // Trimmed because getJSONfromURL ends every line with a newline; a one-line
		              // body OK comes back as OK plus a newline.
		              data = serverResponseSendPicture.trim();
		          }else
		        	  data = "OK";

		          return data;
		      }
		 
	   /**
	    * Form-encoded POST on the shared httpclient, so the constructor must have run first. It
	    * sends the global session id under three header names, treats only 404 as an error and
	    * returns the body for any other status. The body is rebuilt line by line with a newline
	    * after each, so a non-empty result always ends in a newline and an empty body gives an
	    * empty string.
	    */
	   public String getJSONfromURL(String url, List<NameValuePair> parameters) throws ClientProtocolException, IOException {

        String line = "";
    	
        Log.i("getJSON", "URL " + url);
        
        for (int i = 0; i < parameters.size(); i++) {
            Log.i("getJSON", "parameter [" + parameters.get(i).getName() + "]=[" + parameters.get(i).getValue() + "]");
        }

        HttpPost httppost = new HttpPost(url);

        // With no parameters the POST is sent without a body.
        if (!parameters.isEmpty()) {
            UrlEncodedFormEntity urlen = new UrlEncodedFormEntity(parameters, "UTF-8");
            httppost.setEntity(urlen);
        }
        
      httppost.addHeader("session_id", Global.sessionID);
      httppost.addHeader("SESSID", Global.sessionID);
      httppost.addHeader("SESSION_ID", Global.sessionID);
      
      Log.i("manager connect", "sessionid :" + Global.sessionID);

        Log.i("connect", "start server request :" + httppost.toString());
        HttpResponse response = httpclient.execute(httppost);
        int status = response.getStatusLine().getStatusCode();
        Log.i("connect", "server response status: " + status);
        // Only 404 raises; a 500 page, for example, comes back as an ordinary result string.
        if (status == 404)
            throw new ClientProtocolException();
        
        HttpEntity entity = response.getEntity();
        /****PARA TOMAR EL NUEVO SESSION_ID Y SETEARLO **/
        
        Header h[] = response.getAllHeaders();
        if (h.length > 0) {
            for (int i = 0; i < h.length; i++) {
                Header header = h[i];
                // The break keeps only the first df-session-id header, which updates both the
                // global id used by later calls and the stored one.
                if (header.getName().equalsIgnoreCase("df-session-id")) {
                    
                    Global.sessionID = (header.getValue());
                    _appPrefs.saveSessionID(Global.sessionID.toString());
                    break;
                }
            }

        }
        Log.d("connect", "new sessionID: " + Global.sessionID);

        InputStream is = entity.getContent();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();

        while ((line = reader.readLine()) != null) {
            sb.append(line + "\n");
        }

        String result = sb.toString();

        is.close();
       
        Log.i("connect result", "server response content : " + result);
        return result;
    }
	    
	    
	/**
	 * GET with the same device headers that prepareStandardHeaders builds, except that
	 * df-session-id comes from Global.sessionID rather than preferences. For codes of 400 and
	 * above it reads the error stream so the server's text is kept. It throws WebServiceException
	 * with that text for any code other than 200, including 201 or 304. I/O failures are printed
	 * and rethrown unchanged.
	 */
	public String HTTPGETrequest(String urlString) throws IOException, WebServiceException
    {
    	
    	Log.i("get HTTP", "URL " + urlString);
        String line = "";
     
    	 StringBuilder sb = new StringBuilder();

        String info="";
        String tag= "";

    	
    	
    	String pack_name = "";
        String dev_os = "android";
        String version_name="?";
        

        try {

            pack_name = context.getPackageName();

            // If the package lookup fails, the version header is sent as a question mark.
            version_name = context.getPackageManager().getPackageInfo(pack_name, 0).versionName;
        }
        catch (PackageManager.NameNotFoundException ex) {
            

        }

        SharedPreferences registerGCM_pref = context.getSharedPreferences(GCMReceiver.KEY,
                Context.MODE_PRIVATE);

        // Empty string when no push registration has been stored.
        String token = registerGCM_pref.getString(GCMReceiver.REGISTRATION_KEY, "");
        
        // Replaces the field with a fresh SharedPref, so later saves in this method and in callers
        // go through this instance.
        _appPrefs = new SharedPref(context);
        String email = _appPrefs.getUserName();
        String dev_os_ver = Build.VERSION.RELEASE;
        String dev_model = Build.MODEL;
        String dev_id = getDeviceID(context);
        String dev_region = Locale.getDefault().getCountry();
        String dev_lang = Locale.getDefault().getLanguage();
        
        
        
    	 try
	        {
 		   			URL url = new URL(urlString);
 		   		 AuthImageDownloader auth = new AuthImageDownloader(context, 5000, 5000);
				 auth.getStream(urlString, url);
 		   			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
 		   			
 		   			
 		   		 
 		   			 urlConnection.setRequestMethod("GET");
                     urlConnection.setRequestProperty("Content-Type", "application/json");
                     urlConnection.setRequestProperty("df-session-id", Global.sessionID);
                     urlConnection.setRequestProperty("df-user-email", email);
                     urlConnection.setRequestProperty("df-app-version", version_name);
                     urlConnection.setRequestProperty("df-app-name", pack_name);
                     urlConnection.setRequestProperty("df-device-os", dev_os);
                     urlConnection.setRequestProperty("df-device-os-version", dev_os_ver);
                     urlConnection.setRequestProperty("df-device-model", dev_model);
                     urlConnection.setRequestProperty("df-device-id", dev_id);
                     urlConnection.setRequestProperty("df-device-region", dev_region);
                     urlConnection.setRequestProperty("df-device-language", dev_lang);
                     urlConnection.setRequestProperty("df-device-token", token);
                     urlConnection.connect();
 		   			 int code = urlConnection.getResponseCode();
 		   			 
 		   			 // Saved before the status check, so a tag header on an error reply is kept
 		   			 // too.
 		   			 tag = urlConnection.getHeaderField("df-tag");
					 if (tag != null) _appPrefs.saveTag(tag);
 		   			 
 		   			// getInputStream throws for error codes, so a 401, for example, is read from
 		   			// the error stream and its body ends up in the exception.
 		   			InputStream in = code < 400 ? urlConnection.getInputStream() : urlConnection.getErrorStream();
 						
 		   			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

 	                while ((line = reader.readLine()) != null) {
 	                    sb.append(line + "\n");
 	                }
 	                reader.close();
 	                urlConnection.disconnect();
 	                
 	               info = sb.toString();
 	               Log.i("TAG LOGIN", "Information " + info + "Code :" + code);
 	               Log.i("connect result", "server response content : " + info);
 	               Log.i("connect session id", "server response content : " + Global.sessionID);
	                
	                if (code != 200) throw new WebServiceException(code, info);
	                  
	    	        
	        }
    	 catch(SocketException e)
    	 {
    		 e.printStackTrace();
    		 throw e;
    	 }
    	 catch(MalformedURLException e)
    	 {
    		e.printStackTrace(); 
    		throw e;
    	 }
    	 catch(IOException e)
    	 {
    		  e.printStackTrace();
    		  throw e;
    	 }
    	 
	    
        return info;


    }
    
 

	    /**
	     * Sends a JSON body with the standard headers on a fresh client that is shut down once the
	     * reply is read, so nothing is shared with httpclient. Every df-session-id and df-tag
	     * header in the reply is stored, and the last one of each name wins. The whole body is
	     * read before the status check, so a WebServiceException carries the server's text; any
	     * status other than 200 throws.
	     */
	    public String HTTPPOSTrequest(String url, String json) throws IOException, WebServiceException {

	        HttpPost httppost = new HttpPost(url);
	        this.prepareStandardHeaders(httppost);
	        
	        DefaultHttpClient client = new DefaultHttpClient();
	        // Zero retries and no resending of a request already sent, so a failed form submission
	        // is not posted twice by the client.
	        client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
	        
	        String line = "";
	        StringEntity se = new StringEntity(json, "UTF-8");
	        se.setContentType("application/json;charset=UTF-8");

	        httppost.setEntity(se);
	        
	        
	        HttpResponse response = client.execute(httppost);
	        int status = response.getStatusLine().getStatusCode();
	        Log.i("connect", "server response status: " + status);
	        
	        HttpEntity entity = response.getEntity();
	        /****PARA TOMAR EL NUEVO SESSION_ID Y SETEARLO **/
	        
	        Header h[] = response.getAllHeaders();
	        if (h.length > 0) {
	            for (int i = 0; i < h.length; i++) {
	                Header header = h[i];
	                if (header.getName().equalsIgnoreCase("df-session-id")) {
	                    Global.sessionID = (header.getValue());
	                    _appPrefs.saveSessionID(Global.sessionID.toString());
	                }
	                
					else if (header.getName().equalsIgnoreCase("df-tag"))
					{
						String tag = header.getValue();
						_appPrefs.saveTag(tag);
					}
	               
	            
	        }
	        
	        }
	        InputStream is = entity.getContent();
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	        StringBuilder sb = new StringBuilder();

	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }

	        String result = sb.toString();
	        is.close();
	        // Releases this call's connections; the client is not reused.
	        client.getConnectionManager().shutdown();
	        
	        if (status != 200) throw new WebServiceException(status, result);
	        
	        

	        Log.i("connect result", "server response content : " + result);
	      
	        Log.i("connect session id", "server response content : " + Global.sessionID);
	        return result;
	    }
	    
	   
	    /**
	     * Sets the device and session headers on a request; setHeader replaces any earlier value
	     * with the same name. The session id comes from preferences, which getJSONfromURL and
	     * HTTPPOSTrequest update when the server sends a new one.
	     */
	    private void prepareStandardHeaders(AbstractHttpMessage httpRequest) {

	        String pack_name = "";
	        String dev_os = "android";
	        String version_name="?";
	        

	        try {

	            pack_name = context.getPackageName();

	            version_name = context.getPackageManager().getPackageInfo(pack_name, 0).versionName;
           }
	        catch (PackageManager.NameNotFoundException ex) {
	            

	        }
	        
	        SharedPreferences registerGCM_pref = context.getSharedPreferences(GCMReceiver.KEY,
	                Context.MODE_PRIVATE);

	        String token = registerGCM_pref.getString(GCMReceiver.REGISTRATION_KEY, "");
	        
	        // Reassigns the shared field, so after any POST the callers' saves use the SharedPref
	        // made here.
	        _appPrefs = new SharedPref(context);
	        String email = _appPrefs.getUserName();
	        String dev_os_ver = Build.VERSION.RELEASE;
	        String dev_model = Build.MODEL;
	        String dev_id = getDeviceID(context);
	        String dev_region = Locale.getDefault().getCountry();
	        String dev_lang = Locale.getDefault().getLanguage();
	        
	       

	        String dev_sessionID = this._appPrefs.getSessionID();
	      httpRequest.setHeader("Content-Type","application/json");
	      
	      httpRequest.setHeader("df-session-id", dev_sessionID);
	      
	      httpRequest.setHeader("df-user-email", email);
	      

	      httpRequest.setHeader("df-app-version", version_name);
	      

	      httpRequest.setHeader("df-app-name", pack_name);
	      
	      

	      httpRequest.setHeader("df-device-os", dev_os);
	      
	      

	      httpRequest.setHeader("df-device-os-version", dev_os_ver);
	      httpRequest.setHeader("df-device-model", dev_model);
	      

	      httpRequest.setHeader("df-device-id", dev_id);
	     
	      

	      httpRequest.setHeader("df-device-region", dev_region);
	     
	      

	      httpRequest.setHeader("df-device-language", dev_lang);
	     
	      

	      httpRequest.setHeader("df-device-token", token);
	      
	      
	      Log.i("SESSION ID", ": " + dev_sessionID);
	      
	     
	    }
	    
	   
	    private SharedPref _appPrefs;
	    
	    /**
	     * Returns the telephony device id, or 0 when the device reports none.
	     */
	    private String getDeviceID(Context context) {
	    
	        TelephonyManager tm=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        String imei=tm.getDeviceId();

	        if (imei==null) {
	            imei = "0";
	        }

	        return imei;

	    }
	 

	     Context context;
	 
	    /**
	     * Must run before any request. It keeps the context for headers and activity launches,
	     * loads the stored session, and rebuilds the static httpclient with http on port 80 and
	     * https on 443.
	     */
	    public  ManageConnect(Context context) {

	        this.context = context;
	        
	        
	        _appPrefs = new SharedPref(context);
	        session = _appPrefs.getSessionID();

	        SchemeRegistry supportedSchemes = new SchemeRegistry();

	        // Register the "http" protocol scheme, it is required
	        // by the default operator to look up socket factories.
	        SocketFactory sf = PlainSocketFactory.getSocketFactory();
	        supportedSchemes.register(new Scheme("http", sf, 80));
	        supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

	        HttpParams httpParameters = new BasicHttpParams();
	        ClientConnectionManager connectionManager = null;
	        // Read only here, so setMultiThreadedHttpClient takes effect only for instances
	        // constructed after the call.
	        if (multiThreadedHttpClient) {
	            connectionManager = new ThreadSafeClientConnManager(httpParameters, supportedSchemes);
	        } else {
	            connectionManager = new SingleClientConnManager(httpParameters, supportedSchemes);
	        }

	        // set custom HttpClient instance to replace default one
	        httpclient = new DefaultHttpClient(connectionManager, httpParameters);
	        // Follows up to 100 redirects, including ones that loop back to an earlier URL.
	        httpclient.getParams().setParameter(ClientPNames.MAX_REDIRECTS, 100);
	        httpclient.getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
	        httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
	        httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
	       
	      }

	    
}
