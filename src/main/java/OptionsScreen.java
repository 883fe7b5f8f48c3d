import javax.microedition.lcdui.Graphics;

/**
 * Settings: the music volume, GameCanvas.volume from 0 to 3, changed with left and right. Sound
 * is on only above 0. -7 goes back to the main menu.
 */
public final class OptionsScreen {
    private GameCanvas game;

    public OptionsScreen(GameCanvas gc) {
        game = gc;
    }

    public final void update() {
    }

    public final void paint(Graphics g) {
        ImageUtil.drawPage(g, game.font, "\u97f3\u91cf\uff1a" + GameCanvas.volume + "\uff0f\uff13\u3000\u5de6\u53f3\u952e\u8c03\u8282", null, "\u8fd4\u56de");
    }

    public final void handleKey(int key) {
        int level = GameCanvas.volume;
        switch (key) {
            case -3:
            case 52:
                if (level > 0)
                    level--;
                break;
            case -4:
            case 54:
                if (level < 3)
                    level++;
                break;
            case -7:
                game.nextScreen = 2;
                game.loading = true;
                return;
        }
        if (level == GameCanvas.volume)
            return;
        GameCanvas.volume = level;
        game.soundEnabled = level > 0;
        // The track is loaded again at the new volume on the next frame.
        TransitionFlags.stop();
    }

    public final void dispose() {
        game = null;
    }
}
