/**
 * GameScreen's effect: trigger starts a short sideways shake that paint reads through offset.
 */
public final class ShakeEffect {
    private int frames;

    public final void trigger() {
        frames = 6;
    }

    /** The sideways offset for this paint, 0 once the shake is over. */
    public final int offset() {
        if (frames == 0)
            return 0;
        frames--;
        return frames % 2 == 0 ? 4 : -4;
    }
}
