import javax.microedition.lcdui.Graphics;

/**
 * About the game, with the service line the purchase text shows. Any key goes back to the main
 * menu.
 */
public final class AboutScreen {
    private GameCanvas game;

    public AboutScreen(GameCanvas gc) {
        game = gc;
    }

    public final void update() {
    }

    public final void paint(Graphics g) {
        ImageUtil.drawPage(g, game.font, "\u79fb\u52a8\u623f\u95f4\uff0c\u5e2e\u52a9\u5e03\u514b\u79bb\u5f00\u9b54\u6cd5\u5c4b\u3002\u5ba2\u670d\u7535\u8bdd\uff1a800-555-0100" + game.versionText, null, null);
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
