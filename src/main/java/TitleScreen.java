import javax.microedition.lcdui.Graphics;

/**
 * The first screen: asks whether to play sound. -6 yes, -7 no; either goes on to the main menu.
 */
public final class TitleScreen {
    private GameCanvas game;

    public TitleScreen(GameCanvas gc) {
        game = gc;
    }

    public final void update() {
    }

    public final void paint(Graphics g) {
        ImageUtil.drawPage(g, game.font, "\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", "\u662f", "\u5426");
    }

    public final void handleKey(int key) {
        if (key == -6)
            game.soundEnabled = GameCanvas.volume > 0;
        else if (key == -7)
            game.soundEnabled = false;
        else
            return;
        game.nextScreen = 2;
        game.loading = true;
    }

    public final void dispose() {
        game = null;
    }
}
