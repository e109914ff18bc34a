package unnamed;

/**
 * Marks an accessor constructor; callers always pass null.
 */
public final class IntLongHolderAccess {
}
