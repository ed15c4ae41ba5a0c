package imageLoader;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Shared by every instance because the map is static. Keys and bitmaps are both held weakly, so
 * entries can disappear after garbage collection.
 */
public class MemoryCache {
    
    private static WeakHashMap<String, WeakReference<Bitmap>> cache=new WeakHashMap<String,WeakReference<Bitmap>>();
    
    /**
     * Returns null both for an id never stored and for one whose bitmap was already collected.
     */
    public Bitmap get(String id){
    	Bitmap bitmap;
        if(!cache.containsKey(id)){
        	bitmap=null;//not in the cache
        }else{
        	WeakReference<Bitmap> ref = cache.get(id);
        	// the key may have been collected since the check
        	bitmap= ref == null ? null : ref.get(); //get bitmap from weak reference
        }
        return bitmap;
    }
    
    public void put(String id, Bitmap bitmap){
        cache.put(id,new WeakReference<Bitmap> (bitmap));
    }

    public void clear() {
        cache.clear();
    }
}
