package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlavia.utils.FourSquareObject;

/**
 * Counts a failed thumbnail as an empty answer, so the mosaic is still built from the others.
 */
public class ImageErrorListener2 implements Response.ErrorListener {

    final FourSquareObject owner;

    public ImageErrorListener2(FourSquareObject owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        owner.addBitmap(null);
    }
}
