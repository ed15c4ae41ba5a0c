/*
 * Frameless dialog that spins a given image around its own center while shown.
 */
package utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import datafield.src.R;

/**
 * A progress dialog without frame that spins the given drawable.
 */
public class TransparentProgressDialog extends Dialog {

	private ImageView spinner;

	public TransparentProgressDialog(Context context, int resourceIdOfImage) {
		super(context, R.style.TransparentProgressDialog);
		// Only horizontal centering is set; vertical placement keeps the window's default.
		WindowManager.LayoutParams wlmp = getWindow().getAttributes();
		wlmp.gravity = Gravity.CENTER_HORIZONTAL;
		getWindow().setAttributes(wlmp);
		setTitle(null);
		// Back cannot dismiss it, so the caller must call dismiss.
		setCancelable(false);
		spinner = new ImageView(context);
		spinner.setImageResource(resourceIdOfImage);
		setContentView(spinner);
	}

	@Override
	public void show() {
		super.show();
		// A fresh animation is built on each show: one turn every 3000 ms at constant speed,
		// repeating forever about the middle of the image (0.5, 0.5 of its own size).
		RotateAnimation anim = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(3000);
		spinner.setAnimation(anim);
		spinner.startAnimation(anim);
	}
}
