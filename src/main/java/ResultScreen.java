import javax.microedition.lcdui.Graphics;

/**
 * The ending, shown when the last scroll fragment is found. Any key goes on to the credits.
 */
public final class ResultScreen {
    private GameCanvas game;

    public ResultScreen(GameCanvas gc) {
        game = gc;
    }

    public final void update() {
    }

    public final void paint(Graphics g) {
        ImageUtil.drawPage(g, game.font, "\u5e03\u514b\u96c6\u9f50\u4e86\uff12\uff14\u5757\u5377\u8f74\u788e\u7247\uff0c\u62fc\u51fa\u4e86\u5f00\u95e8\u9b54\u6cd5\uff0c\u7ec8\u4e8e\u79bb\u5f00\u4e86\u9b54\u6cd5\u5c4b\uff01", null, null);
    }

    public final void handleKey(int key) {
        if (key == 0)
            return;
        game.nextScreen = 9;
        game.loading = true;
    }

    public final void dispose() {
        game = null;
    }
}
