import javax.microedition.lcdui.Graphics;

/**
 * Opened from a room by -7, with game.paused set. Continue returns to the same arrangement, restart
 * clears paused so the room loads afresh, help keeps paused so help returns here, and the last item
 * goes back to the room map.
 */
public final class PauseScreen {
    private static final String[] ITEMS = {"\u7ee7\u7eed\u6e38\u620f", "\u91cd\u65b0\u5f00\u59cb", "\u6e38\u620f\u5e2e\u52a9", "\u8fd4\u56de\u5730\u56fe"};
    private static final int[] TARGETS = {4, 4, 7, 3};
    private GameCanvas game;
    private int index;

    public PauseScreen(GameCanvas gc) {
        game = gc;
    }

    public final void update() {
    }

    public final void paint(Graphics g) {
        ImageUtil.drawMenu(g, game.font, ITEMS, index);
    }

    public final void handleKey(int key) {
        switch (key) {
            case -1:
            case 50:
                index = (index + ITEMS.length - 1) % ITEMS.length;
                return;
            case -2:
            case 56:
                index = (index + 1) % ITEMS.length;
                return;
            case -5:
            case -6:
            case 53:
                if (index == 1 || index == 3)
                    game.paused = false;
                game.nextScreen = TARGETS[index];
                game.loading = true;
                return;
        }
    }

    public final void dispose() {
        game = null;
    }
}
