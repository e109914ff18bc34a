/*
 * The two tab values a dialog uses: Language and Home.
 */
package unnamed;

public enum DialogTab {
    Language, Home
}
