package imageLoader;

import android.content.Context;

/**
 * The process-wide image loader: keeps loaded bitmaps in the shared MemoryCache.
 */
public class ImageLoaderA {
	MemoryCache memoryCache = new MemoryCache();
	Context context;

	public ImageLoaderA(Context context) {
		this.context = context;
	}
}
