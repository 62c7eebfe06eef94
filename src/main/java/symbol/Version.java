/*
 * Row and column counts for a symbol and its regions, plus a shared static VERSIONS array.
 */
package symbol;

public final class Version {
    public static Version[] VERSIONS;

    public int symbolRows;
    public int symbolColumns;
    public int regionRows;
    public int regionColumns;
}
