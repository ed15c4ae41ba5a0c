/*
 * Widget through which a picture question is answered. Its button starts the camera, or offers
 * camera or library when the question allows the library. The hosting activity passes the result
 * to onPictureResult, which writes a new file under datafieldPathImage, stores its absolute path
 * as the answer and previews it. An existing answer is previewed when the view is built.
 */
package views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import datafield.src.DatafieldApplication;
import datafield.src.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import object.inspection.questions.PictureQuestion;
import object.inspection.questions.Question;

import utils.Global;

/**
 * Answer widget for a PictureQuestion: a photo from the camera or, when the library is allowed,
 * from the library, kept under datafieldPathImage; its path is the answer.
 */
public class PictureView extends RelativeLayout {
	/**
	 * Request codes come back through onActivityResult; onPictureResult treats any code other than
	 * REQUEST_CAMERA as a library pick.
	 */
	public static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_LIBRARY = 2;
	/**
	 * Static, so it refers to the preview of the most recently built PictureView.
	 */
	public static ImageView imgPic;
	PictureQuestion question;
	Activity activity;

	public PictureView(Context context, Question q) {
		super(context);
		question = (PictureQuestion) q;
		// The context must be an Activity, since results come back through it, and the question
		// must be a PictureQuestion.
		activity = (Activity) context;
		View v = LayoutInflater.from(context).inflate(R.layout.picture_view, null);
		addView(v);
		imgPic = (ImageView) v.findViewById(R.id.imgPreview);
		new Global(context);
		if (question.getAnswer() != null && !question.getAnswer().equals("")) {
			Global.decodeFile(question.getAnswer(), Global.imgPicture);
		}
		v.findViewById(R.id.btnPicture).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (question.getAllowLibrary()) {
					new AlertDialog.Builder(activity).setItems(
							new String[] { activity.getString(R.string.take_photo),
									activity.getString(R.string.choose_from_library) },
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Item 0 is the camera; any other item opens the library
									// picker.
									if (which == 0) {
										takePhoto();
									} else {
										activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_LIBRARY);
									}
								}
							}).show();
				} else {
					takePhoto();
				}
			}
		});
	}

	void takePhoto() {
		activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
	}

	/**
	 * Keeps the photo that the camera or the library handed back and makes its path the answer.
	 */
	public void onPictureResult(int requestCode, Intent data) throws IOException {
		// A fresh UID per result, so a later photo never overwrites an earlier file.
		File file = new File(DatafieldApplication.getInstance().datafieldPathImage,
				Global.generateUID() + ".jpg");
		OutputStream out = new FileOutputStream(file);
		// The camera hands back a bitmap in the data extra, saved as JPEG at quality 100; a
		// library pick is copied byte for byte from its content URI.
		if (requestCode == REQUEST_CAMERA) {
			((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 100, out);
		} else {
			InputStream in = activity.getContentResolver().openInputStream(data.getData());
			byte[] buffer = new byte[2048];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			in.close();
		}
		out.close();
		// The answer changes only after the file is fully written and closed.
		question.setAnswer(file.getAbsolutePath());
		Global.decodeFile(file.getAbsolutePath(), Global.imgPicture);
	}
}
