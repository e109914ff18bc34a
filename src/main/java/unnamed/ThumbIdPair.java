package unnamed;

/**
 * A thumbnail and the id of the item it belongs to, as returned by ImageHelper.getThumb.
 */
public class ThumbIdPair<A, B> {
    public final A thumb;
    public final B id;

    public ThumbIdPair(A thumb, B id) {
        this.thumb = thumb;
        this.id = id;
    }
}
