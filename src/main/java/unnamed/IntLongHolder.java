/*
 * Mutable int and long pair; outside code builds it through IntLongHolderAccess.
 */
package unnamed;

public class IntLongHolder {
	public int intValue;
	public long longValue;

	private IntLongHolder() {}

	public IntLongHolder(IntLongHolderAccess access) {
		this();
	}
}
