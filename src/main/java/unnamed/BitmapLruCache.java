package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.dorlavia.utils.MemoryCache;

/**
 * MemoryCache's LruCache: entries are weighed in bytes, so maxBytes bounds the pixels it holds.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> {
    final MemoryCache memoryCache;

    public BitmapLruCache(MemoryCache memoryCache, int maxBytes) {
        super(maxBytes);
        this.memoryCache = memoryCache;
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
