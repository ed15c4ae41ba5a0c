/*
 * Serves as an Application subclass that mostly holds process-wide static state: question-type
 * names and option keys, current question and location values, bitmaps and many boolean flags that
 * any class can read or change. Its static helpers copy the database file, check network state,
 * validate email addresses, format dates and ids, list files, and decode, scale and encode
 * bitmaps. copyDataBasesqlite and decodeFile(String, Bitmap) use the static context set by the
 * constructor, so a Global must be built before either is called. The database copy in
 * copyDataBase takes its paths from DatafieldApplication, not from the path fields declared here.
 */
package utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import database.Answer_Line;
import database.DBStore;

import datafield.src.DatafieldApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import object.inspection.questions.GPSQuestion;
import object.inspection.questions.Question;
import object.surveystructure.Line;

import services.LocationService;
import services.SendProcess;

import views.PictureView;

public class Global extends Application {

	/**
	 * Final strings below are fixed names and keys; every non-final static is shared mutable state
	 * that lives for the whole process and can be overwritten by any caller, with no
	 * synchronisation.
	 */
	public static final String DATE = "DATE";
	public static DBStore DB;
	public static final String EMAIL = "EMAIL";
	public static final String GENDER = "GENDER";
	public static final String GPSTYPE = "GPS";
	public static final String LIKERT = "LIKERT";
	public static final String MULTIPLECHOICES = "MULTIPLECHOICES";
	public static final String NUMBER = "NUMBER";
	public static final String PICTURE = "PICTURE";
	public static final String PREFERENCE_FILE_NAME = "datafield_global_preferences";
	public static final String SCALE = "SCALE";
	public static final String SHORTTEXT = "SHORTTEXT";
	public static final String SIGN = "SIGNATURE";
	public static final String SINGLECHOICE = "SINGLECHOICE";
	public static final String SMILEY = "SMILEY";
	public static final String Session_id = "Session_id";
	public static final String TIME = "TIME";
	public static final String YESNO = "YESNO";
	public static final String allow_dontknow = "allow_dontknow";
	public static final String allow_library = "allow_library";
	public static final String answer_line_buffer = "answer_line_buffer";
	public static ArrayList<Question> arrQuestionsSreen;
	public static ArrayList<Line> arr_line_question;
	public static String fileName;
	public static Gpslog gGps;
	public static Intent gIntentCamera;
	public static Display gdisplay;
	public static final String googleMapKey = "YOUR_GOOGLE_MAP_KEY";
	public static final String key_labelsinLinkert = "labels";
	public static final String label_max_value = "max_label";
	public static final String label_min_value = "min_label";
	public static String lattitude;
	public static final String lineid = "lineid";
	public static LocationService locationThread;
	public static String longitude;
	public static final String max_answers = "max_answers";
	public static final String max_value = "max_value";
	public static final String min_answers = "min_answers";
	public static final String min_value = "min_value";
	public static final String option_auto = "auto";
	public static final String random = "randomize";
	public static SendProcess sendThread;
	public static final String sendprivate = "private";
	public static final String sendpublic = "public";
	/**
	 * Bitmaps kept in static fields stay reachable, and so stay in memory, until they are
	 * reassigned or set to null.
	 */
	public static Bitmap bmCamera_Album = null;
	public static Bitmap imgSign = null;
	public static Bitmap imgPicture = null;
	public static String singlechoice = "";

	public static String gIns = "";
	public static boolean flagTagHost = false;
	public static boolean flagTagHostEndView = false;
	public static boolean flagSendData = false;
	public static boolean flagSendAnswer = false;
	public static boolean flagInpectionSelectedIndex = false;
	public static boolean flagInpectionSelectedIndexSave = false;
	
	
	public static boolean flagInfoActivity = false;
	public static boolean flagSaveEndView = false;
	public static boolean flagLoadGPS = false;
	public static boolean flagSendServer = false;
	public static boolean flagCheckInfo = false;
	public static boolean flagCheckSign = false;
	public static boolean flagCheckPicture = false;
	public static boolean flagCheckLogin = false;
	public static boolean flagCheckAccess = false;
	public static boolean flagCheckSave = false;
	public static boolean flagCheckUIDData = false;
	public static boolean flagProgressBar = false;
	public static boolean flagBtnEndview = false;
	public static boolean flagCheckGPS = false;
	public static boolean flagautoGPS = false;

	public static String jsonanswer = "";
	public static GPS gpsev;
	public static int login = 0;
	public static int currentindex = 0;
	public static Question currentQuestion = null;
	public static int inpectionSelectedIndex = 0;
	public static String gUDID = "";
	public static String sessionID = "";
	public static boolean flag_sessionID = false;
	public static int flagcheckEmail = 0;
	public static String flagEmail = "";
	public static String chekEmailLogin = "";
	public static Double setLat = 0.0;
	public static Double setLng = 0.0;
	public static Double setLatgps = 0.0;
	public static Double setLnggps = 0.0;
	public static int LikertValue = 0;
	public static Double setAutogpsLat = 0.0;
	public static Double setAutogpsLng = 0.0;
	
	public static String gStringBase64Picture = "";

	public static HashMap<String, Question> questionsHashMap;
	public static ArrayList<String> arrAnswersMutichoices;

	public static Camera.Size sizeImg;
	public static String gModel = "";

	public static boolean flagNOback = false;
	public static boolean noSubmit = false;
	public static boolean flagRandomMultichoice = false;
	public static boolean flagRandomSinglechoice = false;
	public static String parseJson = "";
	public static int postion;
public static Answer_Line answerGPSauto;
public static Line gline;
public static GPSQuestion checkAutoGPS;

	public static String textEmail_refesh = "";
	public static String ConnResult = "";
	public static boolean allow3G = false;

	/**
	 * Null until a Global is constructed; each construction replaces it, so the last context
	 * passed in is the one used.
	 */
	private static Context myContext;
	/**
	 * Hard-coded paths under the package's data folder; copyDataBase reads the same-named fields
	 * of DatafieldApplication instead of these.
	 */
	public static String datafieldRoot = "/data/data/datafield.src/";
	public static String datafieldPathImage = "/data/data/datafield.src/image";
	public static String datafieldDatabase = "/data/data/datafield.src/databases/";
	public static String defaultCode = "test";
	public static boolean flagInfoSurvey = true;
	public static String Err_Code_From_Server = "";
	public static boolean Unziped = false;

	/**
	 * Only records the context that copyDataBasesqlite needs for assets and files, and that
	 * decodeFile(String, Bitmap) must be able to cast to Activity.
	 */
	public Global(Context context) {
		myContext = context;
	}
	
	/**
	 * A random UUID with its four hyphens removed, which leaves 32 hexadecimal characters.
	 */
	static public String generateUID() {
		String UUID = java.util.UUID.randomUUID().toString().replaceAll("-", "");
		return UUID;
	}

	//Use for getting Date for display
	public static String getDateTime() {

		// Formats only the date part in the medium style, with English month names whatever the
		// device locale; the time of day is dropped.
		Date dt = Calendar.getInstance().getTime();
		DateFormat df_date = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
		String date = df_date.format(dt);
		return date;
	}

	//Use for getting datetime for answer
	public static String getDateTimeForAnswer() {

		// A new formatter per call means no SimpleDateFormat instance is shared between threads;
		// it uses the default time zone, so Z carries the device's offset.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

		final Date currentTime = new Date(System.currentTimeMillis());

		// The returned string is the ISO date and time, e.g. 2026-12-16T20:05:55+0000.
		return sdf.format(currentTime);
	}

	/**
	 * Shares getDateTimeForAnswer's pattern minus the Z offset; Locale.ENGLISH keeps formatting
	 * and parsing independent of the device language.
	 */
	public static final SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

	public static void copyDataBase() throws IOException {

		try {
			// A missing source file raises FileNotFoundException, which is caught below like every
			// other failure, so the declared IOException never reaches callers.
			InputStream myInput = new FileInputStream(DatafieldApplication.getInstance().datafieldDatabase + DatafieldApplication.getInstance().DBstore.DATABASE_NAME);

			// The database file is copied under its own name to the app's own external folder.
			String outFileName = DatafieldApplication.getInstance().datafieldRoot + DatafieldApplication.getInstance().DBstore.DATABASE_NAME;
			OutputStream myOutput = new FileOutputStream(outFileName);
			
			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1 KB chunks; read returns -1 at the end of the stream, which stops the
			// loop.
			while ((length = myInput.read(buffer)) > 0) {

				myOutput.write(buffer, 0, length);

			}
			// Close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();
			
			Log.i("Database:", " New database has been copied to device!");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void copyDataBasesqlite() throws IOException {
		// Needs myContext from the constructor; if no Global has been built, the wrapper has no
		// base context and the calls below fail.
		ContextWrapper cw = new ContextWrapper(myContext);
		// FileOutputStream does not create directories, so the database subfolder must already
		// exist, or the open below throws FileNotFoundException, which is logged and rethrown.
		String DB_PATH = cw.getFilesDir().getAbsolutePath() + "/database/";

		Log.i("Database", "New database is being copied to device!");
		byte[] buffer = new byte[1024];
		OutputStream myOutput = null;
		int length;
		// Open your local db as the input stream
		InputStream myInput = null;
		try {
			// The source is an asset packaged with the app, under the database's own name.
			myInput = myContext.getAssets().open(DatafieldApplication.getInstance().DBstore.DATABASE_NAME);
			// transfer bytes from the inputfile to the outputfile
			myOutput = new FileOutputStream(DB_PATH + DatafieldApplication.getInstance().DBstore.DATABASE_NAME);

			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			// Close the streams
			myOutput.close();
			myOutput.flush();
			myInput.close();
			Log.i("Database", "New database has been copied to device!");
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Checks the Wi-Fi and mobile network types directly rather than the active network, and
	 * counts only a completed connection, not one still connecting.
	 */
	public static boolean CheckInternet(Context context) {
		// Check connect wifi or mobile
		boolean isConnected = true;// Initial Variable for the Connection
		ConnectivityManager connec = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connec
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// If connect wifi or gprs
		if (wifi.isConnected()) {
			// Return true when connect wifi
			return true;
		} else if (mobile != null && mobile.isConnected()) {
		} else {
			// Reached only when neither network is connected; the empty mobile branch above leaves
			// the result true.
			isConnected = false;
		}

		// Return false when no connect
		return isConnected;
	}
	
	
	/*
	 * Check mobile connect internet
	 */

	public static boolean isConnected(Context context) {
		// Unlike CheckInternet, looks only at the active network and also counts a connection
		// still being set up; when there is no active network the result is false.
		boolean check = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			if (info.isConnectedOrConnecting())
				check = true;
		}
		return check;
	}
	
	/**
	 * True while Wi-Fi is connected or still connecting.
	 */
	public static boolean checkWifi(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifi = network.isConnectedOrConnecting();
		return isWifi;
	}
	/**
	 * Asks about the mobile network type, whatever its generation, and counts it when connected or
	 * connecting.
	 */
	public static boolean check3G(Context context){
		boolean is3g = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileinfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		is3g = mobileinfo.isConnectedOrConnecting();
		return is3g;
	}

	/**
	 * An empty string counts as valid, so a blank address is accepted; a null argument throws from
	 * equals.
	 */
	public static boolean validateEmail(String candidate) {
		boolean result = false;
		if (!candidate.equals("")) {
			CharSequence inputStr = candidate;
			Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$",
					Pattern.CASE_INSENSITIVE);
			Matcher match = pattern.matcher(inputStr);
			if (match.matches()) {
				result = true;
			}
		} else {
			result = true;
		}
		return result;
	}

	public static Bitmap decodeBitmapFromPath(String data, int reqwidth, int reqheight) {
		Bitmap bmp = null;

		BitmapFactory.Options option = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight and allocates no pixels; calcSize then
		// picks the sample factor, and the second pass decodes for real, returning null if the
		// file cannot be decoded.
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(data, option);

		option.inSampleSize = calcSize(option, reqwidth, reqheight);
		option.inJustDecodeBounds = false;

		bmp = BitmapFactory.decodeFile(data, option);

		return bmp;
	}

	/**
	 * Returns 1 when the image already fits within the requested size. Otherwise it divides the
	 * shorter side by the matching requested side. For example, 4000x3000 requested at 800x600
	 * gives 3000/600 = 5.
	 */
	public static int calcSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		final int uHeight = options.outHeight;
		final int uWidth = options.outWidth;
		int inSampleSize = 1;

		// When only the other side exceeds its request, the rounded ratio can be 0: 1000x100 asked
		// for 500x500 gives round(100/500) = 0, which BitmapFactory treats as 1.
		if (uHeight > reqHeight || uWidth > reqWidth) {

			if (uWidth > uHeight) {
				inSampleSize = Math.round((float) uHeight / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) uWidth / (float) reqWidth);
			}
		}

		return inSampleSize;
	}

	public static Bitmap decodeBitmapbyteArray(byte[] b, int txtPicture_w, int txtPicture_h) {
		Bitmap SelectedImage = null;
		//decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		ByteArrayInputStream byt = new ByteArrayInputStream(b);
		BitmapFactory.decodeStream(byt, null, o);
		
		
		int REQUIRED_SIZE = txtPicture_h;
		
		//find scale right to decode
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE)
			width_tmp /= 2;

		height_tmp /= 2;

		scale = 2;
		//decode with sampling size
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		// RGB_565 stores 2 bytes per pixel and no alpha, which halves memory compared with
		// ARGB_8888 but drops transparency.
		o2.inPreferredConfig = Bitmap.Config.RGB_565;
		// Gives the decoder a 16 KB scratch buffer.
		o2.inTempStorage = new byte[16 * 1024];

		// A fresh stream over the same bytes, because the bounds pass consumed the first one.
		ByteArrayInputStream by = new ByteArrayInputStream(b);

		SelectedImage = BitmapFactory.decodeStream(by, null, o2);
		try {
			by.close();
		} catch (Exception e) {
			Log.e("BitmapError", "BitmapError decode function:" + e.toString());
		}

		return SelectedImage;
	}

	public static Bitmap decodeFile(File f) {

		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);

			// Find the correct scale value.
			final int REQUIRED_SIZE1 = 50;
			final int REQUIRED_SIZE2 = 50;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE1 || height_tmp / 2 < REQUIRED_SIZE2) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale++;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;

			Log.i("DF Global decode", "width/height " + width_tmp + " | " + height_tmp + " + picture scale " + scale);

			// A new stream is opened because the bounds pass read the first one to its end; if the
			// file is missing at either open, the method returns null.
			return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
		} catch (FileNotFoundException e) {
		}
		return null;
	}
	
	public static ArrayList<File> filesInFolder(File folder) {
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = folder.listFiles();
        // Walks depth first, adding plain files and recursing into subfolders, so the result holds
        // files only, in the order listFiles returns them.
        for (File file : files) {
            if (file.isDirectory()) {
                inFiles.addAll(filesInFolder(file));
            } else {
                inFiles.add(file);
            }
        }
        return inFiles;   
	}


	public static String encodeTobase64(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		if (image != null) {
			// A null image leaves the buffer empty and yields an empty string; otherwise the
			// bitmap is stored as JPEG at full quality.
			image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		}

		byte[] b = baos.toByteArray();
		// Base64.DEFAULT wraps its output with newline characters, so whatever consumes the string
		// must accept them.
		String imageEncoded = android.util.Base64.encodeToString(b, android.util.Base64.DEFAULT);

		Log.e("LOOK", imageEncoded);
		return imageEncoded;
	}




	private static final String TAG = "Convert bitmap to avoid memory leak";

	/** Clear bitmap to avoid memory leak */
	public static void clearBitmap(Bitmap bm) {
		// After recycle the bitmap can no longer be drawn, so no view may still show it; a null
		// argument throws.
		bm.recycle();
		System.gc();
	}



	/**
	 * Decode bitmap following the width or the height of device
	 * */

	public static Bitmap decodeFile(String FileName, Bitmap ImgBitmap) {
		int heightof_BitMap, widthof_BitMap;
		// Requires myContext to be an Activity, otherwise the cast throws ClassCastException.
		WindowManager wmanager = ((Activity) myContext).getWindowManager();
		
		Display divDisplay = wmanager.getDefaultDisplay();
		int DisplayWidth = divDisplay.getWidth();

		Bitmap originalBitmap = BitmapFactory.decodeFile(FileName);
	
		
		if(originalBitmap != null){
			
		
		heightof_BitMap = originalBitmap.getHeight();
		widthof_BitMap = originalBitmap.getWidth();
		// Keeps the aspect ratio at display width, multiplying before dividing to limit
		// truncation: a 2000x1500 image on a 1080-wide display becomes 1080x810.
		heightof_BitMap = (DisplayWidth * heightof_BitMap) / widthof_BitMap;
		widthof_BitMap = DisplayWidth;
		ImgBitmap = Bitmap.createScaledBitmap(originalBitmap, widthof_BitMap, heightof_BitMap, true);

		Log.i("Image Size After resize :", "" + ImgBitmap.getWidth() + "," + ImgBitmap.getHeight());

		// Also shows the result in PictureView.imgPic, which must already be set.
		PictureView.imgPic.setImageBitmap(ImgBitmap);
		PictureView.imgPic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		// Scaling to the same size returns the shown bitmap itself, which must stay.
		if (ImgBitmap != originalBitmap) {
			clearBitmap(originalBitmap);
		}
		}
		// If the file cannot be decoded, the passed-in bitmap comes back unchanged and nothing is
		// displayed.
		return ImgBitmap;
	}

}
