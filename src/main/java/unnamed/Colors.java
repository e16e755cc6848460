package unnamed;

/**
 * Label colours; the normal text colour is 0x3a75c4.
 */
public final class Colors {
    // Label colour of an enabled layer in the map layer list.
    public static final int highlight = 0xd2461e;
}
