/*
 * Application entry point that builds shared state once per process. onCreate publishes the
 * instance through getInstance, decides tablet mode from the screen size, and resolves the
 * external image, root and database paths. It then opens the database, creates the camera preview
 * and parser, starts the send and location threads, and configures the universal image loader.
 * Because other classes reach the database and current inspection through this singleton, they
 * depend on onCreate having finished. The network helpers all read the active network from
 * ConnectivityManager on each call.
 */
package datafield.src;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.view.Display;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import database.DBStore;

import imageLoader.ImageLoaderA;

import java.io.File;

import object.inspection.Inspection;

import services.LocationService;
import services.SendProcess;

import utils.Global;
import utils.ParseObject;

public class DatafieldApplication extends Application {
	/**
	 * Null until onCreate runs; getInstance returns this field unchanged.
	 */
	private static DatafieldApplication singletonApp;
	public static boolean TABLET_MODE = false;
	public static int version;
	public ParseObject parseObject;
	public String datafieldPathImage;
	public String datafieldRoot;
	public String datafieldDatabase;
	private Inspection gInspection; // current Inspection
	public static Preview camera_preview;

	private Display gdisplay;

	public static ImageLoaderA imageLoader;

	public static DatafieldApplication getInstance() {
		return singletonApp;
	}

	public DBStore DBstore;

	@Override
	public void onCreate() {
		super.onCreate();

		// Changing global settings and variable.
		DatafieldApplication.singletonApp = this;
		// Uses the shorter screen side in density-independent pixels, with float division: 1080 px
		// at density 3.0 gives 360, which is not over 360, so false; 1200 px at 2.0 gives 600, so
		// true.
		DatafieldApplication.TABLET_MODE = Math
				.min(singletonApp.getResources().getDisplayMetrics().widthPixels,
						singletonApp.getResources().getDisplayMetrics().heightPixels)
				/ singletonApp.getResources().getDisplayMetrics().density > 360;
		version = Build.VERSION.SDK_INT;

		// getExternalFilesDir returns null when shared storage is unavailable, so these paths need
		// mounted external storage.
		datafieldPathImage = DatafieldApplication.this.getApplicationContext()
				.getExternalFilesDir("/image").getPath();

		// The root and database paths end with "/", but the image path does not, so callers must
		// add the separator themselves.
		datafieldRoot = DatafieldApplication.this.getApplicationContext()
				.getExternalFilesDir("").getPath()+"/";

		datafieldDatabase = DatafieldApplication.this.getApplicationContext()
				.getExternalFilesDir("/database").getPath() + "/";

		// New DB creation
		DBstore = new DBStore(this.getApplicationContext());
		// The database is opened before ParseObject and the worker threads, which are created
		// after it and, in the parser's case, handed DBstore.
		DBstore.openDB();

		DatafieldApplication.camera_preview  = new Preview(this.getApplicationContext());

		parseObject = new ParseObject(this.getApplicationContext(), DBstore);

		// Both worker threads start here, once per process, and are reachable through Global.
		Global.sendThread = new SendProcess(getApplicationContext());
		Global.sendThread.start();
		Global.locationThread = new LocationService(getApplicationContext());
		Global.locationThread.start();


		/**
		 * UNIVERSAL IMAGEHANDLER
		 */
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.logo_datafield)
				.showImageForEmptyUri(R.drawable.cimigo_dowload_error)
				.showImageOnFail(R.drawable.cimigo_dowload_error)
				.resetViewBeforeLoading(false).delayBeforeLoading(1000)
				.cacheInMemory(false).cacheOnDisc(false).preProcessor(null)
				.postProcessor(null).extraForDownloader(null)
				.considerExifParams(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new SimpleBitmapDisplayer()).handler(new Handler())
				.build();

		File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
		// Caps decoded images at 480x800 with a 3-thread FIFO pool and a 2 * 1024 * 1024 =
		// 2,097,152-byte LRU memory cache. The disc cache in the app cache directory has limits of
		// 50 MB and 100 files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCacheExtraOptions(480, 800)
				.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null)
				.taskExecutor(null)
				.taskExecutorForCachedImages(null)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheSize(50 * 1024 * 1024).discCacheFileCount(100)
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(
						new BaseImageDownloader(getApplicationContext()))
				.imageDecoder(new BaseImageDecoder(false))
				.defaultDisplayImageOptions(options)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.

		ImageLoader.getInstance().init(
				config);


		//******************** INITIALISE Cache*******************//
		initCache(this);

		getNetworkInfo(getApplicationContext());
		CheckInternet(getApplicationContext());
		check3G(getApplicationContext());
		isConnected(getApplicationContext());
		checkWifi(getApplicationContext());

	}

	/**
	 * Both variables hold the same active network, so this returns true only when that network is
	 * connected and is Wi-Fi or mobile, and false otherwise or when there is none.
	 */
	public boolean CheckInternet(Context context) {
		ConnectivityManager connect = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mWifi = getNetworkInfo(context);
		NetworkInfo mobileData = getNetworkInfo(context);

		if (mWifi != null && mWifi.isConnected()
				&& mWifi.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;

		} else if (mobileData != null && mobileData.isConnected()
				&& mobileData.getType() == ConnectivityManager.TYPE_MOBILE) {

			return true;

		} else if (mobileData != null && !mobileData.isConnected()) {

			if (mobileData.getType() == ConnectivityManager.TYPE_MOBILE)
				return false;

		}

		return false;
	}

	/**
	 * True only when the active network exists, is connected and is a mobile type.
	 */
	public boolean check3G(Context context) {
		boolean mobile = false;
		NetworkInfo mobileData = getNetworkInfo(context);
		if (mobileData != null && mobileData.isConnected()) {
			if (mobileData.getType() == ConnectivityManager.TYPE_MOBILE) {
				mobile = true;
			}
		}
		return mobile;
	}

	public static boolean isConnectedMobile(Context context) {
		boolean isMobile = false;
		NetworkInfo info = getNetworkInfo(context);
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				isMobile = true;
			}
		}
		return isMobile;
	}

	/**
	 * Returns null when the device has no active network; every caller here checks for that.
	 */
	public static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni;
	}

	/**
	 * Counts a network that is still connecting as connected.
	 */
	public boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null && info.isConnectedOrConnecting());
	}

	/**
	 * Needs both an active network of any type and a Wi-Fi network that is connected or
	 * connecting.
	 */
	public boolean checkWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A device without Wi-Fi has no Wi-Fi network info.
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifi = wifi != null && wifi.isConnectedOrConnecting();
		return (info != null && isWifi);

	}

    /**
     * Replaces the shared static ImageLoaderA each time it runs; onCreate calls it once.
     */
    private void initCache(Context mContext) {

        imageLoader= new ImageLoaderA(mContext);
    }


    public Inspection getgInspection() {
        return gInspection;
    }

    public void setgInspection(Inspection gInspection) {
        this.gInspection = gInspection;
    }
}
