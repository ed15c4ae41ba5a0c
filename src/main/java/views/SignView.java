/*
 * Turns a SignQuestion into a finger-drawn signature pad. The constructor reads the pad size from
 * dimension resources, inflates the layout and adds the inner MyView drawing surface to the
 * wrapper. When the question already holds an image path, it decodes that file and stretches it
 * onto the offscreen bitmap. Touches on MyView build a smoothed path that is committed to that
 * bitmap when the finger lifts; each lift then captures the view's drawing cache, and saveBM
 * writes it as a JPEG whose absolute path becomes the answer. The clear button bound in onclick
 * repaints the bitmap with BACKCOLOR and empties the answer.
 */
package views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import datafield.src.DatafieldApplication;
import datafield.src.DetailActivity;
import datafield.src.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import object.inspection.questions.Question;
import object.inspection.questions.SignQuestion;

import utils.Global;

public class SignView extends RelativeLayout {
	public SignQuestion question;
	private Paint mPaint;
	private MaskFilter mEmboss;
	private MaskFilter mBlur;
	/**
	 * Last capture of the pad's drawing cache, taken on each finger lift and passed to saveBM;
	 * decodeFile(String) also replaces it with a rescaled image.
	 */
	public Bitmap imgSign;
	public ImageView imgTry;
	/**
	 * Offscreen bitmap holding committed strokes; it is viewSize_W by viewSize_H, or viewSize_W by
	 * 700 in tablet mode.
	 */
	private Bitmap mBitmap;
	/**
	 * Stroke in progress, drawn live on top of mBitmap and copied into it only on finger lift.
	 */
	private Path mPath;
	private Paint mBitmapPaint;
	/**
	 * The canvas over this view's own stroke bitmap.
	 */
	public Canvas mCanvas;
	private Bitmap bm_decode;
	/**
	 * Last accepted touch point, shared by touch_start, touch_move and touch_up.
	 */
	private float mX, mY;
	int viewSize_W;
	int viewSize_H;
	private static final String TAG = "SIGNATURE VIEW";
	public static boolean CHANGEBACKCOLOR = false;
	/**
	 * Static, so a change affects every pad; onDraw fills with it and the clear button paints the
	 * bitmap with it.
	 */
	public static int BACKCOLOR = Color.WHITE;
	public Context mContext;
	MyView view;

	/**
	 * Leaves the question, sizes, pad and paint unset; only the two-argument constructor builds a
	 * working pad.
	 */
	public SignView(Context context) {
		super(context);

	}

	// drawing surface for the signature
	public class MyView extends View {

		/**
		 * Moves under 4 pixels on both axes are dropped: from (10,10) to (12,13) nothing is added
		 * and (10,10) stays the last point.
		 */
		private static final float TOUCH_TOLERANCE = 4;

		public MyView(Context c) {
			super(c);
			if (!DatafieldApplication.TABLET_MODE) {
				// Reads the outer sizes, so these must be set before MyView is built; the size
				// matches the layout params given in the outer constructor, so touch coordinates
				// land on the same bitmap pixels.
				mBitmap = Bitmap.createBitmap(viewSize_W, viewSize_H,
						Bitmap.Config.ARGB_4444);
			} else {
				mBitmap = Bitmap
						.createBitmap(viewSize_W, 700,
								Bitmap.Config.ARGB_4444);
			}
			// Strokes drawn through mCanvas land in mBitmap and persist across redraws.
			mCanvas = new Canvas(mBitmap);
			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Background first, then committed strokes, then the live path on top.
			canvas.drawColor(BACKCOLOR);
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
			canvas.drawPath(mPath, mPaint);

		}

		private void touch_start(float x, float y) {
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}

		private void touch_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				// The previous point is the control and the midpoint the end, which smooths the
				// line; from (0,0) to (10,4) the curve ends at (5,2) and (10,4) becomes the next
				// control.
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
		}

		private void touch_up() {
			// Extends the path to the last accepted point, which the quadratic midpoints stop
			// short of, before committing it.
			mPath.lineTo(mX, mY);
			// commit the path to our offscreen
			mCanvas.drawPath(mPath, mPaint);
			// kill this so we don't double draw
			mPath.reset();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			// Only down, move and up are handled; any other action value changes nothing but is
			// still consumed.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				// Clears the flag the clear button sets, marking that a stroke now exists.
				Global.flagCheckSign = false;
				// The cache is built after touch_up committed the stroke, so the capture includes
				// it.
				view.setDrawingCacheEnabled(true);
				view.buildDrawingCache(true);

				imgSign = view.getDrawingCache(true);

				// save bitmap to file
				saveBM(imgSign);

				break;
			}
			// Returning true for down keeps the later move and up events of the gesture coming to
			// this view.
			return true;
		}
	}

	// parent constructor
	public SignView(Context context, Question q) {
		super(context);
		this.mContext = getContext();

		// Throws ClassCastException when q is not a SignQuestion.
		question = (SignQuestion) q;
		// Must come before MyView is constructed, since its bitmap size reads these fields.
		viewSize_W = getResources().getDimensionPixelSize(
				R.dimen.Sign_View_Size_w);
		viewSize_H = getResources().getDimensionPixelSize(
				R.dimen.Sign_View_Size_h);
		LayoutInflater inflator = LayoutInflater.from(context);
		inflator.inflate(R.layout.view_sign, this);

		RelativeLayout rlWrapper = (RelativeLayout) findViewById(R.id.view_sign_wrapper);

		view = new MyView(context);
		view.setEnabled(true);

		// Tablet height 700 matches the bitmap height chosen in MyView.
		if (!DatafieldApplication.TABLET_MODE) {
			view.setLayoutParams(new LayoutParams(viewSize_W, viewSize_H));
		} else {
			view.setLayoutParams(new LayoutParams(viewSize_W, 700));
		}
		view.setBackgroundColor(Color.CYAN);

		rlWrapper.setGravity(Gravity.CENTER);
		rlWrapper.addView(view);

		try {
			// An empty answer means no saved signature, so the pad starts blank.
			if (!question.getAnswer().equalsIgnoreCase("")) {
				Matrix matrix = new Matrix();
				String path = question.getAnswer();
				if (bm_decode != null) {
					bm_decode.recycle();
					System.gc();
				}
				File file = new File(path);
				// If the file cannot be opened decodeFile returns null, getWidth then throws, and
				// the catch below only logs it, leaving the pad blank.
				bm_decode = decodeFile(file);
				Log.d(TAG, "path resume question: " + path);
				int width = bm_decode.getWidth();
				int height = bm_decode.getHeight();
				// The saved signature is drawn back over the whole pad.
				int newWidth = mBitmap.getWidth();
				int newHeight = mBitmap.getHeight();
				// Each axis scales on its own, so the aspect ratio is not kept: a 150 by 75
				// decoded image on a 1200 by 700 pad scales by 8.0 and about 9.33.
				float scaleWidth = ((float) newWidth) / width;
				float scaleHeight = ((float) newHeight) / height;
				matrix.setScale(scaleWidth, scaleHeight);
				mCanvas.drawBitmap(bm_decode, matrix, mPaint);
			}
		} catch (Exception e) {
			Log.e(TAG, "Error in set Bitmap" + e.getStackTrace());
		}

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(3);

		mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6,
				3.5f);

		mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);

		// Binds the shared clear button to this pad, so the last pad built owns it.
		onclick();
	}

	// clear button: resets the drawing and the answer
	public void onclick() {
		DetailActivity.btnSign.setVisibility(View.VISIBLE);
		DetailActivity.btnSign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Global.flagCheckSign = true;
				mPaint.setXfermode(null);
				// The setColor with opaque black just below sets alpha back to full, so later
				// strokes still show.
				mPaint.setAlpha(0);
				mPaint.setColorFilter(null);

				mPaint.setColor(Color.BLACK);

				// A new canvas over the same mBitmap; drawColor overwrites all committed strokes
				// with BACKCOLOR.
				mCanvas = new Canvas(mBitmap);
				mCanvas.drawColor(BACKCOLOR);

				// Drops the old capture so the next finger lift builds a fresh one.
				view.destroyDrawingCache();

				mBitmapPaint.setColor(BACKCOLOR);
				view.setBackgroundColor(BACKCOLOR);

				mPath.reset();
				invalidate();
				// An empty answer makes a later rebuild of this pad start blank.
				question.setAnswer("");
			}
		});
	}

	public String getAnswer() {
		return question.getAnswer();
	}

	/**
	 * Writes b as a quality-100 JPEG into the app image folder and sets the answer to that file's
	 * absolute path whether or not the write succeeded; b is returned unchanged.
	 */
	public Bitmap saveBM(Bitmap b) {

		// name a file in the path + nameFile + file extension then if not found
		// the file it will create too, to open/create a file.
		Date now = new Date();
		// File names change every 9000 ms and name the question, so saves of one question in the
		// same window share a name and the later one overwrites the earlier.
		long nowLong = (long) now.getTime() / 9000;
		// A getTime of 18000 to 26999 gives 2, so question ID 5 gives ".../2_5.jpg".
		String path = DatafieldApplication.getInstance().datafieldPathImage
				+ "/" + nowLong + "_" + question.getQuestionID() + ".jpg";
		boolean folder = false;
		String why = "";
		try {

			File p = new File(
					DatafieldApplication.getInstance().datafieldPathImage);
			if (!p.exists()) {
				// mkdir creates only the last folder level and returns false otherwise; the result
				// is only logged.
				folder = p.mkdir();
			}
			Log.d(TAG, "folder " + folder);

			OutputStream fOut = new FileOutputStream(path);

			b.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();

		} catch (FileNotFoundException e) {
			why = e.toString();
			e.printStackTrace();
		} catch (IOException e) {
			why = e.toString();
			e.printStackTrace();
		}

		File file = new File(path);
		String bitmap_saved = file.getAbsolutePath();
		question.setAnswer(bitmap_saved);
		Log.d(TAG, "Bitmap Path: " + bitmap_saved);
		Log.d(TAG, "Question Answer: " + question.getAnswer());

		// After a failed write an empty file is created under the same name, so the answer path
		// names an existing file.
		if (!file.exists()) {
			try {
				file.createNewFile();
				Log.d(TAG, "file does not exist " + path + " " + why);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return b;
	}

	/**
	 * Decodes in two passes, first only the bounds, then pixels with a sample size picked from
	 * those bounds; returns null when the file cannot be opened.
	 */
	private Bitmap decodeFile(File f) {
		Bitmap bitmap = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Fills outWidth and outHeight without allocating pixels.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);

			// The new size we want to scale to
			final int REQUIRED_SIZE = 70;

			// Find the scale value
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			// scale rises by one per halving while both halves stay at least 70: 600 by 300
			// becomes 300 by 150 (2), then 150 by 75 (3), then stops because 37 is under 70,
			// giving 3.
			int scale = 1;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale++;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null,
					o2);
		} catch (FileNotFoundException e) {

		}
		return bitmap;
	}

	/**
	 * Scales the image to the display width keeping its aspect ratio, stores it in imgSign, shows
	 * it in PictureView.imgPic and recycles the original; mContext must be an Activity, and
	 * imgSign is returned untouched when decoding fails.
	 */
	private Bitmap decodeFile(String FileName) {
		WindowManager windowManager = ((Activity) mContext).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int width = display.getWidth();

		Bitmap originalBitmap = BitmapFactory.decodeFile(FileName);

		if (originalBitmap != null) {

			int heightofBitMap = originalBitmap.getHeight();
			int widthofBitMap = originalBitmap.getWidth();
			// Height is scaled before the width is replaced, since it needs the original width:
			// 800 by 600 on a 480-wide display gives 480 by 360.
			heightofBitMap = (width * heightofBitMap) / widthofBitMap;
			widthofBitMap = width;
			imgSign = Bitmap.createScaledBitmap(originalBitmap, widthofBitMap,
					heightofBitMap, true);

			Log.i("Image Size After resize :", "" + imgSign.getWidth() + ","
					+ imgSign.getHeight());
			PictureView.imgPic.setImageBitmap(imgSign);
			PictureView.imgPic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			// free memory
			clearBitmap(originalBitmap);

		}
		return imgSign;
	}

	/**
	 * The bitmap must not be drawn after this call.
	 */
	public static void clearBitmap(Bitmap bm) {
		bm.recycle();
		System.gc();
	}
}
