// Stands in for the renderscript support library (android.support.v8.renderscript), which is not
// served; the work is done in plain Java.
package android.support.v8.renderscript;

/**
 * Gaussian blur of an input allocation into an output allocation of the same size, done as two
 * separable passes on premultiplied pixels with the edges clamped.
 */
public class ScriptIntrinsicBlur {

    private float mRadius = 5f;
    private Allocation mInput;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    /**
     * The radius, in pixels, must be above 0 and at most 25.
     */
    public void setRadius(float radius) {
        if (radius <= 0f || radius > 25f) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25)");
        }
        mRadius = radius;
    }

    public void setInput(Allocation input) {
        mInput = input;
    }

    // Nothing to free: the stand-in holds no native memory.
    public void destroy() {
    }

    public void forEach(Allocation output) {
        if (mInput == null || output.width != mInput.width || output.height != mInput.height) {
            throw new IllegalArgumentException("Input missing or of another size than the output");
        }
        blur(mInput.pixels, output.pixels, mInput.width, mInput.height, mRadius);
    }

    private static void blur(int[] in, int[] out, int w, int h, float radius) {
        int r = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] kernel = new float[2 * r + 1];
        float sum = 0f;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-(i * i) / (2f * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }

        // Horizontal pass into tmp, as premultiplied a, r, g, b floats per pixel.
        float[] row = new float[w * 4];
        float[] tmp = new float[w * h * 4];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = in[y * w + x];
                float a = (c >>> 24) / 255f;
                row[x * 4] = c >>> 24;
                row[x * 4 + 1] = ((c >> 16) & 0xff) * a;
                row[x * 4 + 2] = ((c >> 8) & 0xff) * a;
                row[x * 4 + 3] = (c & 0xff) * a;
            }
            for (int x = 0; x < w; x++) {
                int d = (y * w + x) * 4;
                for (int k = -r; k <= r; k++) {
                    int s = Math.min(w - 1, Math.max(0, x + k)) * 4;
                    float weight = kernel[k + r];
                    for (int ch = 0; ch < 4; ch++) {
                        tmp[d + ch] += row[s + ch] * weight;
                    }
                }
            }
        }

        // Vertical pass from tmp, un-premultiplied into out.
        float[] acc = new float[4];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                acc[0] = acc[1] = acc[2] = acc[3] = 0f;
                for (int k = -r; k <= r; k++) {
                    int s = (Math.min(h - 1, Math.max(0, y + k)) * w + x) * 4;
                    float weight = kernel[k + r];
                    for (int ch = 0; ch < 4; ch++) {
                        acc[ch] += tmp[s + ch] * weight;
                    }
                }
                float scale = acc[0] > 0f ? 255f / acc[0] : 0f;
                out[y * w + x] = (clamp(acc[0]) << 24)
                        | (clamp(acc[1] * scale) << 16)
                        | (clamp(acc[2] * scale) << 8)
                        | clamp(acc[3] * scale);
            }
        }
    }

    private static int clamp(float v) {
        int i = Math.round(v);
        return i < 0 ? 0 : (i > 255 ? 255 : i);
    }
}
