import javax.microedition.lcdui.Graphics;

/**
 * The main menu. Up and down move, fire or -6 chooses: the room map in normal or challenge mode
 * (GameCanvas.challengeMode), settings, help, about, or exit.
 */
public final class IntroScreen {
    private static final String[] ITEMS = {"\u5f00\u59cb\u6e38\u620f", "\u6311\u6218\u6a21\u5f0f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f"};
    /** The screen each item opens; exit has none. */
    private static final int[] TARGETS = {3, 3, 6, 7, 13, 0};
    private GameCanvas game;
    private int index;

    public IntroScreen(GameCanvas gc) {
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
                if (TARGETS[index] == 0) {
                    game.exitGame();
                    return;
                }
                if (TARGETS[index] == 3)
                    GameCanvas.challengeMode = index == 1;
                game.nextScreen = TARGETS[index];
                game.loading = true;
                return;
        }
    }

    public final void dispose() {
        game = null;
    }
}
