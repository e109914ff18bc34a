// Stands in for the renderscript support library (android.support.v8.renderscript), which is not
// served; the work is done in plain Java.
package android.support.v8.renderscript;

/**
 * Pixel element type. Only U8_4 (one 8-bit RGBA pixel) exists in the stand-in.
 */
public class Element {

    private static final Element U8_4 = new Element();

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return U8_4;
    }
}
