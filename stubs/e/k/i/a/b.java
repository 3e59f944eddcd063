package e.k.i.a;

/**
 * Stand-in for the OEM settings library's indexable resource (short name kept): rank d, xml
 * resource m and icon i of one settings screen.
 */
public class b {
    public int d;
    public int m;
    public int i;

    public b(int rank, int xmlResId, String className, int iconResId) {
        this.d = rank;
        this.m = xmlResId;
        this.i = iconResId;
    }
}
