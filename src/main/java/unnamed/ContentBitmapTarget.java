/*
 * Glide target that receives a loaded bitmap and shows it in one image view through the content
 * fragment class's static display helper.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorlavia.streamnation.fragments.content.ContentChildUniversalFragment;

public class ContentBitmapTarget extends SimpleTarget<Bitmap> {
  final ContentChildUniversalFragment fragment;
  final ImageView imageView;

  public ContentBitmapTarget(
      ContentChildUniversalFragment contentChildFragment,
      int width, int height,
      ImageView targetImageView) {
    // Glide sizes the load to this fixed width and height before onResourceReady is called.
    super(width, height);
    fragment = contentChildFragment;
    imageView = targetImageView;
  }

  @Override
  public void onResourceReady(Bitmap bitmap,
      GlideAnimation<? super Bitmap> loadInfo) {
    ContentChildUniversalFragment.displayBitmap(imageView, bitmap, true);
  }
}
