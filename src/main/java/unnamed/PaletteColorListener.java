/*
 * Tints the image view's background from the palette built for its image. It prefers the dark
 * muted swatch and falls back to the muted one.
 */
package unnamed;

import android.graphics.Color;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Palette.PaletteAsyncListener;

import com.dorlavia.views.widget.FadeInNetworkImageView;

public class PaletteColorListener implements PaletteAsyncListener {
	final FadeInNetworkImageView view;
	
	public PaletteColorListener(FadeInNetworkImageView view) {
		this.view = view;
	}
	
	@Override
	public void onGenerated(Palette palette) {
		int color = 0;
		
		if (palette.getDarkMutedSwatch() != null) {
			color = palette.getDarkMutedSwatch().getRgb();
		} else if (palette.getMutedSwatch() != null) {
			color = palette.getMutedSwatch().getRgb();
		} 
        
        // A color of 0 means neither swatch existed, so the background is left as it is.
        if (color != 0) {
	        // Keeps the swatch's red, green and blue but sets alpha to 60 of 255, giving a faint
	        // tint.
	        color = Color.argb(60, Color.red(color), Color.green(color), Color.blue(color));
	        view.setBackgroundColor(color);
        }
	}

}
