package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dorlavia.streamnation.fragments.content.ContentChildUniversalFragment;

/**
 * Image load target of the requested size that shows the loaded bitmap in the given image view.
 */
public class ContentBitmapTarget extends ImageLoadTarget<Bitmap> {
  final ContentChildUniversalFragment fragment;
  final ImageView imageView;

  public ContentBitmapTarget(
      ContentChildUniversalFragment contentChildFragment,
      int width, int height,
      ImageView targetImageView) {
    super(width, height);
    fragment = contentChildFragment;
    imageView = targetImageView;
  }

  @Override
  public void onBitmapLoaded(Bitmap bitmap,
      ImageLoadInfo loadInfo) {
    // Passes true to displayBitmap for every loaded bitmap.
    ContentChildUniversalFragment.displayBitmap(imageView, bitmap, true);
  }
}
