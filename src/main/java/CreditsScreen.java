import javax.microedition.lcdui.Graphics;

/**
 * A short closing text after the ending. Any key goes back to the main menu.
 */
public final class CreditsScreen {
    private GameCanvas game;

    public CreditsScreen(GameCanvas gc) {
        game = gc;
    }

    public final void update() {
    }

    public final void paint(Graphics g) {
        ImageUtil.drawPage(g, game.font, "\u611f\u8c22\u60a8\u7684\u6e38\u73a9\uff01\u5e03\u514b\u7684\u5192\u9669\u5230\u8fd9\u91cc\u5c31\u7ed3\u675f\u4e86\uff0c\u6b22\u8fce\u518d\u6765\u9b54\u6cd5\u5c4b\u505a\u5ba2\u3002", null, null);
    }

    public final void handleKey(int key) {
        if (key == 0)
            return;
        game.nextScreen = 2;
        game.loading = true;
    }

    public final void dispose() {
        game = null;
    }
}
