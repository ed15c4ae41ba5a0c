/*
 * Wraps one private SharedPreferences file, named after this class's simple name, with a getter
 * and a save method per remembered value. Getters return "" for strings and false for flags when a
 * key was never written. Each save puts one value through the editor created in the constructor
 * and commits it straight away. Every instance opens the same file name, so a value saved through
 * one instance is read back by another in the same app.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {
	/**
	 * The file name comes from getSimpleName, so renaming the class would point every instance at
	 * a new, empty preferences file.
	 */
	private static final String APP_SHARED_PREFS = SharedPref.class
			.getSimpleName();
	/**
	 * Opened once in the constructor; every getter reads from it.
	 */
	private SharedPreferences _sharedPrefs;
	/**
	 * One editor is reused by every save method; each call puts a single value and commits it, so
	 * no edits stay pending between calls.
	 */
	private SharedPreferences.Editor _prefsEditor;
	
	public static Context context;
	public static SharedPreferences sharedPref;

	/**
	 * The context must be non-null; MODE_PRIVATE keeps the file readable only by this app.
	 */
	public SharedPref(Context context) {
		this._sharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
				Context.MODE_PRIVATE);
		 this._prefsEditor = _sharedPrefs.edit();
	}
	   /**
	    * These strings are the stored key names; changing one leaves values saved under the old
	    * name unreachable.
	    */
	   public static final String REMEMBERED_EMAIL_KEY     = "REMEMBERED_EMAIL";
	   public static final String REMEMBERED_PASS_KEY      = "REMEMBERED_PASS";
	   public static final String REMEMBERED_SESS_KEY      = "REMEMBERED_SESS";
	   public static final String REMEMBERED_CODE_KEY      = "REMEMBERED_CODE";
	   public static final String REMEMBERED_TAG_KEY      = "REMEMBERED_TAG";
	   public static final String REMEMBERED_LOOPMODE_KEY      = "REMEMBERED_LOOPMODE";
	   public static final String REMEMBERED_TOKEN_KEY      = "REMEMBERED_TOKEN";
	   public static final String REMEMBERED_FLAGFB_KEY      = "REMEMBERED_FLAGFB";
	   public static final String REMEMBERED_FLAGLOGIN_KEY      = "REMEMBERED_FLAGLOGIN";
	   public static final String REMEMBERED_TAGLOGIN_KEY      = "REMEMBERED_TAGLOGIN";
	   public static final String REMEMBERED_FILENAME_KEY      = "REMEMBERED_FILENAME";

	   /**
	    * Returns "" both when nothing was saved and when an empty string was saved, so callers
	    * cannot tell the two apart.
	    */
	   public String getUserName() {
	      return _sharedPrefs.getString(REMEMBERED_EMAIL_KEY, "");
	   }
	   public String getPassWord() {
		      return _sharedPrefs.getString(REMEMBERED_PASS_KEY, "");
		   }
	   public String getSessionID() {
		      return _sharedPrefs.getString(REMEMBERED_SESS_KEY, "");
		   }
	   public String getCode() {
		      return _sharedPrefs.getString(REMEMBERED_CODE_KEY, "");
		   }
	   public String getTag() {
		      return _sharedPrefs.getString(REMEMBERED_TAG_KEY, "");
		}
	   public String getToken() {
		      return _sharedPrefs.getString(REMEMBERED_TOKEN_KEY, "");
		}
		/**
		 * getBoolean returns a primitive that is boxed here, so the result is never null and
		 * defaults to false.
		 */
		public Boolean getFlagFB() {
		      return _sharedPrefs.getBoolean(REMEMBERED_FLAGFB_KEY, false);
		}
		public Boolean getFlagLoginFB() {
		      return _sharedPrefs.getBoolean(REMEMBERED_FLAGLOGIN_KEY, false);
		}
		public Boolean getFlagTagLogin() {
		      return _sharedPrefs.getBoolean(REMEMBERED_TAGLOGIN_KEY, false);
		}
		public Boolean getLoopModeActiv() {
		      return _sharedPrefs.getBoolean(REMEMBERED_LOOPMODE_KEY, false);
		}
		public String getFileName() {
		    return _sharedPrefs.getString(REMEMBERED_FILENAME_KEY, "");
		}
		 /**
		  * commit writes to storage synchronously on the calling thread before returning.
		  */
		 public void saveUserName( String user ) {
		      _prefsEditor.putString( REMEMBERED_EMAIL_KEY, user );
		      _prefsEditor.commit();
		   }
		 public void savePassWord( String password ) {
		      _prefsEditor.putString( REMEMBERED_PASS_KEY, password );
		      _prefsEditor.commit();
		   }

		 public void saveSessionID( String sessId ) {
		      _prefsEditor.putString( REMEMBERED_SESS_KEY, sessId );
		      _prefsEditor.commit();
		   }
		 public void saveCode( String code ) {
		      _prefsEditor.putString( REMEMBERED_CODE_KEY, code );
		      _prefsEditor.commit();
		}
		 public void saveTag( String tag ) {
		      _prefsEditor.putString( REMEMBERED_TAG_KEY, tag );
		      _prefsEditor.commit();
		}
		 public void saveToken( String token ) {
		      _prefsEditor.putString( REMEMBERED_TOKEN_KEY, token );
		      _prefsEditor.commit();
		}
		 /**
		  * putBoolean takes a primitive, so passing a null Boolean is unboxed and throws
		  * NullPointerException; the same holds for the other flag savers.
		  */
		 public void saveFlagFB( Boolean flag ) {
		      _prefsEditor.putBoolean( REMEMBERED_FLAGFB_KEY, flag );
		      _prefsEditor.commit();
		}
		 public void saveFlagLoginFB( Boolean flag ) {
		      _prefsEditor.putBoolean( REMEMBERED_FLAGLOGIN_KEY, flag );
		      _prefsEditor.commit();
		}
		 public void saveFlagTagLogin( Boolean flag ) {
		      _prefsEditor.putBoolean( REMEMBERED_TAGLOGIN_KEY, flag );
		      _prefsEditor.commit();
		}
		 /**
		  * Stored under the LOOPMODE key and read back by getLoopModeActiv.
		  */
		 public void saveLoopModeActiv( Boolean bool ) {
		      _prefsEditor.putBoolean( REMEMBERED_LOOPMODE_KEY, bool );
		      _prefsEditor.commit();
		   }
		 public void saveFileName( String fileName ) {
		      _prefsEditor.putString( REMEMBERED_FILENAME_KEY, fileName );
		      _prefsEditor.commit();
		}
}
