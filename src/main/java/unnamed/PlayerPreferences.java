package unnamed;

/**
 * Process-wide switch of the TV player's verbose logging, toggled from its logging popup menu.
 */
public final class PlayerPreferences {

    private static volatile boolean sEnabled;

    private PlayerPreferences() {
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }
}
