/*
 * Static image utilities: RenderScript blurring, center-crop scaling, a 2x2 tile composite, and
 * JPEG files in the app's files directory named by id, orientation and blur flag. They also cover
 * blocking HTTP image fetches and picking a thumbnail and id for each content model type. A static
 * map keyed by file path holds bitmaps decoded from those files, so that getSoftCacheBlurredBitmap
 * can return them without reading the disk again. The file helpers all build their paths through
 * getFileName, so the result depends on the device orientation at the moment of each call.
 */
package com.dorlavia.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Artist;
import com.dorlavia.data.model.AudioContent;
import com.dorlavia.data.model.CollectionContent;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShowContent;
import com.dorlavia.data.model.Thumb;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.data.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ThumbIdPair;

public class ImageHelper {
    public static final String EXTENTION_PORT = "_port";
    public static final String EXTENTION_LAND = "_land";
    public static final String BLUR_EXTENTION = "_blur";

    /**
     * Maps a file path to the bitmap decoded from it. It is filled only by getBitmapFromLocalPath
     * and read by getSoftCacheBlurredBitmap. The initial capacity of 3 is not a limit; entries
     * stay until clearSoftImageCache.
     */
    private static final HashMap<String, Bitmap> mBlurredImagesSoftCache = new HashMap<String, Bitmap>(3);

    public static Bitmap getBlurredBitmap(Bitmap bitmap, Context context) {
        return getBlurredBitmap(bitmap, context, 15);
    }

    /**
     * Blurs the bitmap with the RenderScript blur intrinsic, center-crops the result to half the
     * display, then darkens it. It returns null for a null context, a null or recycled bitmap, or
     * any failure caught below; the input bitmap itself is not modified.
     */
    public static Bitmap getBlurredBitmap(Bitmap bitmap, Context context, float blurRadius) {
        if (context == null || bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        RenderScript rs = null;
        try {
            // The output matches the input size and uses ARGB_8888, the four 8-bit channel layout
            // that the U8_4 element expects.
            Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            rs = RenderScript.create(context);
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            android.support.v8.renderscript.Allocation input = android.support.v8.renderscript.Allocation.createFromBitmap(rs, bitmap);
            android.support.v8.renderscript.Allocation output = android.support.v8.renderscript.Allocation.createFromBitmap(rs, outBitmap);
            // The blur intrinsic accepts radii above 0 and up to 25 pixels; the default overload
            // passes 15.
            theIntrinsic.setRadius(blurRadius);
            theIntrinsic.setInput(input);
            theIntrinsic.forEach(output);
            output.copyTo(outBitmap);
            // The allocations and the script are released here on success. The RenderScript
            // context is destroyed in the finally block on every path that created it.
            input.destroy();
            output.destroy();
            theIntrinsic.destroy();

            Bitmap centerCropped = scaleCenterCrop(outBitmap, context);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Redraws the cropped bitmap onto itself through a black MULTIPLY filter at alpha 140
            // of 255. This leaves roughly 45 percent of the original brightness.
            paint.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY));
            paint.setAlpha(140);
            new Canvas(centerCropped).drawBitmap(centerCropped, 0f, 0f, paint);

            return centerCropped;
        } catch (OutOfMemoryError ome) {
            ome.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError noClassDefFound) {
            noClassDefFound.printStackTrace();
        } finally {
            if (rs != null) {
                rs.destroy();
            }
        }
        return null;
    }

    public static Bitmap scaleCenterCrop(Bitmap source, Context context) {
        Point size = Utils.getDisplaySize(context);
        // The overload takes height before width. Here it gets half the display height and half
        // the display width.
        return scaleCenterCrop(source, size.y / 2, size.x / 2);
    }

    /**
     * Scales the source uniformly by the larger of the two ratios, so it covers the whole target,
     * then centers it; the overflow is clipped by the canvas. Example: a 200x100 source into
     * 100x100 gives xScale 0.5 and yScale 1.0, so the scale is 1.0. The scaled size is 200x100 and
     * left is (100-200)/2 = -50, so 50 px are cut from each side.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {

        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();


        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);


        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;


        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);


        Bitmap dest = null;
        try {
            // The destination keeps the source's config. On out-of-memory, dest stays null and
            // null is returned.
            dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());

            Canvas canvas = new Canvas(dest);
            canvas.drawBitmap(source, null, targetRect, null);
        } catch (OutOfMemoryError ome) {
            ome.printStackTrace();
        }

        return dest;
    }

    /**
     * Composes up to four bitmaps into a 2x2 grid, with every cell sized like the first live
     * bitmap. It returns null when the list is null or empty, or when every reference has been
     * cleared.
     */
    public static Bitmap generateBitmap(ArrayList<WeakReference<Bitmap>> bitmaps) {
        if (bitmaps == null || bitmaps.size() == 0)
            return null;

        // Copies the live referents into strong references so none can be collected mid-draw. Null
        // or cleared references are simply dropped.
        ArrayList<Bitmap> strongArrays = new ArrayList<Bitmap>(bitmaps.size());
        for (int i = 0; i < bitmaps.size(); i++) {
            if (bitmaps.get(i) != null && bitmaps.get(i).get() != null) {
                strongArrays.add(bitmaps.get(i).get());
            }
        }

        if (strongArrays == null || strongArrays.size() == 0) {
            return null;
        }

        // With a single bitmap, that same object is returned, not a copy.
        if (strongArrays.size() == 1) {
            return strongArrays.get(0);
        }


        Bitmap sample = strongArrays.get(0);

        if (sample != null) {
            //generate regions

            RectF topLeft;
            RectF topRight;
            RectF bottomLeft;
            RectF bottomRight;


            // Example: a 100x80 first bitmap gives topLeft (0,0,100,80), topRight (100,0,200,80),
            // bottomLeft (0,80,100,160) and bottomRight (100,80,200,160).
            topLeft = new RectF(0, 0, sample.getWidth(), sample.getHeight());
            topRight = new RectF(topLeft.right, 0, topLeft.right + sample.getWidth(), topLeft.height());
            bottomLeft = new RectF(0, topLeft.bottom, topLeft.right, topLeft.height() + sample.getHeight());
            bottomRight = new RectF(topLeft.right, topLeft.bottom, topLeft.right + sample.getWidth(), topLeft.height() + sample.getHeight());


            // Cells are filled in the order top-left, top-right, bottom-left, bottom-right. So
            // [A,B] becomes [A,B,B,A], a diagonal pattern, and [A,B,C] becomes [A,B,C,B].
            if (strongArrays.size() == 2) {
                //add them twice
                strongArrays.add(strongArrays.get(1));
                strongArrays.add(strongArrays.get(0));
            } else if (strongArrays.size() == 3) {
                //add 2 on one side - add one where second is added
                strongArrays.add(strongArrays.get(1));
            }

            // There are only four cells, so with five or more bitmaps the extras are never drawn.
            ArrayList<RectF> rects = new ArrayList<RectF>(4);

            rects.add(topLeft);
            rects.add(topRight);
            rects.add(bottomLeft);
            rects.add(bottomRight);


            Bitmap square = null;
            try {
                // RGB_565 has no alpha channel. Each bitmap is stretched into its cell whatever
                // its own size; on out-of-memory, null is returned.
                square = Bitmap.createBitmap(sample.getWidth() * 2, sample.getHeight() * 2, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(square);
                for (int i = 0; i < rects.size(); i++) {
                    canvas.drawBitmap(strongArrays.get(i), null, rects.get(i), null);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return square;
        } else {
            return null;
        }
    }


    public static Bitmap getBitmapFromLocalPath(Context context, long id, boolean blured) {
        // Decodes the per-id file for the current orientation and stores the result in the static
        // map under its path, whatever the blur flag. A missing or undecodable file stores and
        // returns null.
        String path = getFileName(context, id, blured);
        Bitmap topItem = null;
        try {
            topItem = BitmapFactory.decodeFile(path);
            if (mBlurredImagesSoftCache != null)
                mBlurredImagesSoftCache.put(path, topItem);
        } catch (OutOfMemoryError ome) {
            ome.printStackTrace();
        } catch (Exception oome) {
            oome.printStackTrace();
        }
        return topItem;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to the per-id path, replacing any existing file. A
     * null bitmap writes nothing, and the stream is closed in every case.
     */
    public static void saveImage(Context context, long id, Bitmap bitmap, boolean blur) {

        if (bitmap == null) {
            return;
        }
        String fileName = getFileName(context, id, blur);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes to the given path instead of the per-id name, with the same JPEG settings and close
     * handling.
     */
    public static void saveImage(String fileName, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteFile(String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Checks only the file for the current orientation, so an image saved in portrait is not found
     * while the device is in landscape.
     */
    public static boolean fileExist(Context context, long id, boolean blur) {
        String fileName = getFileName(context, id, blur);
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * Opens a blocking HTTP connection, so on Android it has to run off the main thread. It
     * returns null on an I/O error, on out-of-memory, or when the body cannot be decoded, and
     * always closes the stream and disconnects.
     */
    public static Bitmap getBitmapFromURL(String url) {
        Bitmap topItem = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            URL imageURL = new URL(url);
            connection = (HttpURLConnection) imageURL.openConnection();
            connection.setDoInput(true);
            connection.connect();
            inputStream = connection.getInputStream();
            topItem = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError ome) {
            ome.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return topItem;
    }

    /**
     * Example: id 42 in landscape with blur gives <filesDir>/42_land_blur, and in portrait without
     * blur gives <filesDir>/42_port.
     */
    public static String getFileName(Context context, long id, boolean blur) {
        String extention = EXTENTION_PORT;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            extention = EXTENTION_LAND;
        }
        if (blur) {
            extention += BLUR_EXTENTION;
        }
        File file = new File(context.getFilesDir(), id + extention);
        return file.getAbsolutePath();

    }

    public static void clearSoftImageCache() {
        if (mBlurredImagesSoftCache != null) {
            mBlurredImagesSoftCache.clear();
        }
    }

    /**
     * Looks only in the static map, never on disk, using the blurred file name for the current
     * orientation. It returns null when no thumb is found or nothing was cached under that path.
     */
    public static Bitmap getSoftCacheBlurredBitmap(Context context, Object object, String thumbSize) {
        if (mBlurredImagesSoftCache == null) {
            return null;
        }

        ThumbIdPair pair = ImageHelper.getThumb(object, thumbSize);
        if ((Thumb) pair.thumb == null) {
            return null;
        }

        String fileName = getFileName(context, (Long) pair.id, true);
        return mBlurredImagesSoftCache.get(fileName);

    }

    /**
     * Picks the thumbnail and id by checking types in a fixed order, so an object matching an
     * earlier type is handled by that branch. A null thumbSize selects a default: list or grid
     * thumbnails, or "medium" for TVShowContent.
     */
    public static ThumbIdPair getThumb(Object item, String thumbSize) {
        Thumb thumb = null;
        long itemID = 0;
        if (item instanceof CollectionContent) {
            itemID = ((CollectionContent) item).getId();
            if (thumbSize == null) {
                thumb = ContentUtils.getThumbForList(((CollectionContent) item));
            } else {
                thumb = ContentUtils.getThumbForList(((CollectionContent) item));
            }
        } else if (item instanceof Track || item instanceof AudioContent) {
            // For AudioContent, the thumb comes from its Track while the id comes from the
            // AudioContent itself. A missing track leaves the thumb null.
            Track track = item instanceof AudioContent ? (item != null && ((AudioContent) item).getTrack() != null ? ((AudioContent) item).getTrack() : null) :
                    (Track) item;
            itemID = item instanceof AudioContent ? ((AudioContent) item).getId() : ((Track) item).getId();
            if (track != null) {
                thumb = ContentUtils.getThumbForList(track);
            }
        } else if (item instanceof MediaContent) {
            itemID = ((MediaContent) item).getId();
            thumb = ContentUtils.getThumb(((MediaContent) item), "medium");
        } else if (item instanceof Movie) {
            itemID = ((Movie) item).getMovieId();
            if (thumbSize == null) {
                thumb = ContentUtils.getThumbForGrid((Movie) item);
            } else {
                thumb = ContentUtils.getThumb(((Movie) item), thumbSize);
            }
        } else if (item instanceof TVShow) {
            itemID = ((TVShow) item).getShowId();
            if (thumbSize == null) {
                thumb = ContentUtils.getThumbForGrid((TVShow) item);
            } else {
                thumb = ContentUtils.getThumb(((TVShow) item), thumbSize);
            }
        } else if (item instanceof TVShowContent) {
            itemID = ((TVShowContent) item).getId();
            if (thumbSize == null) {
                thumb = ContentUtils.getThumb((TVShowContent) item, "medium");
            } else {
                thumb = ContentUtils.getThumb((TVShowContent) item, thumbSize);
            }
        } else if (item instanceof Album) {
            itemID = ((Album) item).getId();
            if (thumbSize == null) {
                thumb = ContentUtils.getThumbForList((Album) item);
            } else {
                thumb = ContentUtils.getThumb(((Album) item), thumbSize);
            }
        } else if (item instanceof Artist) {
            itemID = ((Artist) item).getId();
            thumb = ContentUtils.getThumbForList((Artist) item);
        }


        // A null item or an unmatched type returns a null thumb with id 0.
        return new ThumbIdPair<>(thumb, itemID);
    }

}
