/*
 * Runnable that starts a 500 ms Flip3d animation on the given layout, centred on its middle, going
 * from -90 to 0 for the first view or from 90 to 0 otherwise, with a decelerating interpolator.
 * fillAfter keeps the end state once it finishes.
 */
package utils;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public final class SwapViews implements Runnable {
	private boolean mIsFirstView;
	RelativeLayout rlInfoWrapper;
	ImageView image1,image2;

	public SwapViews(boolean isFirstView, RelativeLayout rlInfo) {
		mIsFirstView = isFirstView;
		rlInfoWrapper = rlInfo;
	}

	public void run() {
		// The centre is read when run executes, so the layout must already be measured; an
		// unmeasured layout gives width 0 and a centre of 0.
		final float centerX = rlInfoWrapper.getWidth() / 2.0f;
		final float centerY = rlInfoWrapper.getHeight() / 2.0f;
		Flip3d rotation;
		if (mIsFirstView) {
			rlInfoWrapper.requestFocus();
			rotation = new Flip3d(-90, 0, centerX, centerY);
		} else {
			// In the second-view case the layout is set to GONE before its animation starts.
			rlInfoWrapper.setVisibility(View.GONE);
			rlInfoWrapper.requestFocus();
			rotation = new Flip3d(90, 0, centerX, centerY);
		}
		
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());
		
		if (mIsFirstView) {
			rlInfoWrapper.startAnimation(rotation);
		} else {
			rlInfoWrapper.startAnimation(rotation);
			
		}
		
	}
}
