/*
 * Implements Volley's ImageCache on top of a BitmapLruCache sized at a tenth of the maximum heap.
 * On top of that cache, it keeps its own byte count of stored bitmaps in size. When a put pushes
 * that count over limit, checkSize removes entries until the count is back under the limit.
 * getBitmap and putBitmap just forward to getFromSoft and put.
 */
package com.dorlavia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import unnamed.BitmapLruCache;

public class MemoryCache implements ImageLoader.ImageCache {
    private static final String TAG = "MemoryCache";
    private LruCache<String, Bitmap> mMemoryCache;
    private long size = 0;
    private Context mContext;
    private static final int DEFAULT_DISK_USAGE_BYTES = 10 * 1024 * 1024;
    private long limit = 600000;

    public MemoryCache(Context context) {
        mContext = context.getApplicationContext();
        // Use a tenth of the maximum heap for this memory cache.
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 10);
        setLimit(memClass);
        mMemoryCache = new BitmapLruCache(this, memClass );
    }

    public void setLimit(long new_limit) {
        limit = new_limit;
    }

    public Bitmap getFromSoft(String key) {
        Bitmap mReference = null;
        // A null or empty key returns null without touching the cache.
        if (key == null || key.length() <= 0) {
            return null;
        }
        mReference = mMemoryCache.get(key);
        return mReference;
    }

    /**
     * Subtracts the old entry's size first, so replacing a key is not counted twice. A bitmap
     * whose size is 0, including null, is not stored, and any Throwable is caught and printed.
     */
    public void put(String key, Bitmap mValue) {
        try{
            if( mMemoryCache.snapshot().containsKey(key) ) {
                size -= getSizeInBytes(mMemoryCache.snapshot().get(key));
            }
            if( getSizeInBytes(mValue) > 0 ) {
                mMemoryCache.put(key, mValue);
                size += getSizeInBytes(mValue);
                checkSize();
            }
        }catch(Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Walks a snapshot copy in the LruCache's order, least recently used first. It subtracts each
     * entry's size until the count drops to at most limit minus 10, then removes those keys from
     * the real cache. The setValue and iter.remove calls change only the copy.
     */
    private void checkSize() {
        if (size > limit) {
            Iterator<Map.Entry<String, Bitmap>> iter = mMemoryCache.snapshot().entrySet().iterator();
            ArrayList<String> toRemove = new ArrayList<String>();
            while (iter.hasNext()) {
                Map.Entry<String, Bitmap> entry = iter.next();
                size -= getSizeInBytes(entry.getValue());
                toRemove.add(entry.getKey());
                entry.setValue(null);
                iter.remove();
                if (size <= limit - 10)
                    break;
            }
            for( int i = 0 ; i < toRemove.size() ; i++ ){
                mMemoryCache.remove(toRemove.get(i));
            }
        }
    }

    public void clear() {
        Iterator<Map.Entry<String, Bitmap>> iter = mMemoryCache.snapshot().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Bitmap> entry = iter.next();
            entry.setValue(null);
        }
        // evictAll removes every entry from the real cache; the setValue calls above change only
        // the snapshot copy.
        mMemoryCache.evictAll();
        size = 0;
    }

    public void clearSoft() {
        Iterator<Map.Entry<String, Bitmap>> iter = mMemoryCache.snapshot().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Bitmap> entry = iter.next();
            entry.setValue(null);
            iter.remove();
        }
        mMemoryCache.evictAll();
        size = 0;
    }

    /**
     * getByteCount is row bytes times height: a 100x100 ARGB_8888 bitmap is 40000 bytes.
     */
    long getSizeInBytes(Bitmap bitmap) {
        if ( bitmap == null ) {
            return 0;
        }
        return bitmap.getByteCount();
    }


    @Override
    public Bitmap getBitmap(String url) {
        return getFromSoft( url );
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url,bitmap);
    }
}
