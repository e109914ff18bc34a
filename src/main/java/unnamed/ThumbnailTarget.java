package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadata;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorlavia.MusicService;

/**
 * Image target of the given size that adds the loaded album art to the track's metadata and
 * publishes it on the service's media session. If the art fails to load, the metadata is
 * published without it.
 */
public class ThumbnailTarget extends SimpleTarget<Bitmap> {
    final MusicService service;
    final MediaMetadata.Builder metadataBuilder;

    public ThumbnailTarget(MusicService service, int width, int height, MediaMetadata.Builder metadataBuilder) {
        super(width, height);
        this.service = service;
        this.metadataBuilder = metadataBuilder;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
        metadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ART, bitmap);
        service.mSession.setMetadata(metadataBuilder.build());
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        service.mSession.setMetadata(metadataBuilder.build());
    }
}
