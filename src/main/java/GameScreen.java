import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A room: a sliding puzzle of small rooms. Entry currentRoom - 1 of /room.dat is read into
 * GameCanvas.levelData: columns, rows, move limit, then the arrangement, 0 for the gap and k for the
 * small room whose home is cell k - 1. Buke stands in small room 1. state: 0 loading, 1 playing,
 * 2 a small room sliding, 3 won, 4 failed (challenge mode), 6 asking whether to restart.
 */
public final class GameScreen {
    public static int tick;
    /** Static like levelData, so a paused room keeps its moves. */
    private static int moves;
    private static final int SLIDE_FRAMES = 4;
    public int state;
    public int heldKey;
    public ShakeEffect effect = new ShakeEffect();
    private GameCanvas game;
    private Image roleImage;
    private TileSprite buke;
    private int columns, rows, limit;
    /** The sliding small room's cell, the gap it slides into, and the frames it has moved. */
    private int from, to, slide;

    public GameScreen(GameCanvas gc) {
        game = gc;
    }

    public final void update() {
        tick++;
        switch (state) {
            case 0:
                // The track playing before the room ends here, so the room's own starts.
                TransitionFlags.stop();
                if (!game.paused) {
                    GameCanvas.levelData = new ResourceReader().readEntry("/room.dat", GameCanvas.currentRoom - 1);
                    moves = 0;
                }
                game.paused = false;
                columns = GameCanvas.levelData[0];
                rows = GameCanvas.levelData[1];
                limit = GameCanvas.levelData[2];
                if (roleImage == null) {
                    roleImage = ImageUtil.loadImage("role.png");
                    buke = new TileSprite(roleImage, GameCanvas.screenWidth, GameCanvas.screenHeight);
                }
                state = 1;
                return;
            case 2:
                if (++slide < SLIDE_FRAMES)
                    return;
                GameCanvas.levelData[3 + to] = GameCanvas.levelData[3 + from];
                GameCanvas.levelData[3 + from] = 0;
                moves++;
                state = 1;
                if (isSolved(GameCanvas.levelData))
                    win();
                else if (GameCanvas.challengeMode && moves >= limit) {
                    TransitionFlags.stop();
                    state = 4;
                }
                return;
        }
    }

    /** True when every small room is home and the gap is last. */
    static boolean isSolved(byte[] data) {
        int n = data[0] * data[1];
        for (int i = 0; i < n - 1; i++)
            if (data[3 + i] != i + 1)
                return false;
        return true;
    }

    /**
     * Marks the room cleared, which shows its picture on the board and opens the rooms that wait
     * for it. In normal mode the first clear also gives a scroll fragment.
     */
    private void win() {
        int offset = GameCanvas.challengeMode ? 24 : 0;
        if (!GameCanvas.challengeMode && GameCanvas.clearedRooms[GameCanvas.currentRoom] == 0)
            GameCanvas.fragments++;
        GameCanvas.clearedRooms[GameCanvas.currentRoom + offset] = 1;
        TransitionFlags.stop();
        state = 3;
    }

    /** The cell of the gap. */
    static int gap(byte[] data) {
        int cell = 0;
        while (data[3 + cell] != 0)
            cell++;
        return cell;
    }

    /**
     * The cell whose small room slides into the gap for a direction key, which names the way the
     * room moves, or -1 when no room is on that side.
     */
    static int neighbour(byte[] data, int key) {
        int columns = data[0];
        int gap = gap(data);
        int c = gap % columns, r = gap / columns;
        switch (key) {
            case -1:
            case 50:
                return r < data[1] - 1 ? gap + columns : -1;
            case -2:
            case 56:
                return r > 0 ? gap - columns : -1;
            case -3:
            case 52:
                return c < columns - 1 ? gap + 1 : -1;
            case -4:
            case 54:
                return c > 0 ? gap - 1 : -1;
        }
        return -1;
    }

    public final void handleKey(int key) {
        switch (state) {
            case 1:
                if (key == -6) {
                    state = 6;
                    GameCanvas.resetPending = true;
                    return;
                }
                if (key == -7) {
                    // The arrangement and moves stay in the statics for PauseScreen's continue.
                    game.paused = true;
                    game.nextScreen = 5;
                    game.loading = true;
                    return;
                }
                // A direction still held slides again once the last slide is over.
                if (key == 0)
                    key = heldKey;
                int cell = neighbour(GameCanvas.levelData, key);
                if (cell < 0)
                    return;
                heldKey = key;
                from = cell;
                to = gap(GameCanvas.levelData);
                slide = 0;
                state = 2;
                return;
            case 3:
                if (key != 0) {
                    game.nextScreen = GameCanvas.fragments == 24 ? 8 : 3;
                    game.loading = true;
                }
                return;
            case 4:
            case 6:
                if (key == -6)
                    state = 0;
                else if (key == -7) {
                    if (state == 4) {
                        game.nextScreen = 3;
                        game.loading = true;
                    }
                    state = 1;
                } else
                    return;
                GameCanvas.resetPending = false;
                return;
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (state == 0)
            return;
        g.setFont(game.font);
        g.setColor(238, 226, 139);
        g.drawString("\u623f\u95f4" + GameCanvas.currentRoom + "\u3000\u6b65\u6570" + moves + (GameCanvas.challengeMode ? "/" + limit : ""), 4, 4, Graphics.TOP | Graphics.LEFT);
        int top = GameCanvas.lineHeight + 8;
        int size = Math.min((GameCanvas.screenWidth - 8) / columns, (GameCanvas.screenHeight - 2 * top) / rows);
        int x0 = (GameCanvas.screenWidth - size * columns) / 2;
        int y0 = top + (GameCanvas.screenHeight - 2 * top - size * rows) / 2;
        for (int i = 0; i < columns * rows; i++) {
            int k = GameCanvas.levelData[3 + i];
            if (k == 0)
                continue;
            int x = x0 + i % columns * size;
            int y = y0 + i / columns * size;
            if (state == 2 && i == from) {
                x += (to % columns - from % columns) * size * slide / SLIDE_FRAMES;
                y += (to / columns - from / columns) * size * slide / SLIDE_FRAMES;
            }
            g.setColor(65, 32, 8);
            g.fillRect(x + 1, y + 1, size - 2, size - 2);
            g.setColor(255, 226, 31);
            g.drawRect(x + 1, y + 1, size - 3, size - 3);
            g.drawString(String.valueOf(k), x + 4, y + 4, Graphics.TOP | Graphics.LEFT);
            if (k == 1)
                drawBuke(g, x + (size - roleImage.getWidth() / 6) / 2, y + size - roleImage.getHeight() / 5 - 2, state == 2 && i == from);
        }
        switch (state) {
            case 3:
                drawBox(g, "\u8fc7\u5173\u4e86\uff01\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 0);
                return;
            case 4:
                drawBox(g, "\u79fb\u52a8\u6b21\u6570\u7528\u5b8c\u4e86", 0);
                ImageUtil.drawSoftKeys(g, "\u91cd\u8bd5", "\u8fd4\u56de");
                return;
            case 6:
                drawBox(g, "\u91cd\u65b0\u5f00\u59cb\u672c\u623f\u95f4\uff1f", effect.offset());
                ImageUtil.drawSoftKeys(g, "\u662f", "\u5426");
                return;
        }
    }

    /** Buke walks while his room slides (right-facing frames unless it slides left), else idles. */
    private void drawBuke(Graphics g, int x, int y, boolean walking) {
        buke.x = x;
        buke.y = y;
        buke.segmentIndex = tick;
        buke.state = state == 3 ? 1 : 0;
        if (!walking)
            buke.drawAnimated(g);
        else if (to == from - 1)
            buke.drawWalkLeft(g);
        else
            buke.drawWalkRight(g);
    }

    private void drawBox(Graphics g, String text, int dx) {
        int h = GameCanvas.lineHeight + 12;
        int y = (GameCanvas.screenHeight - h) / 2;
        g.setColor(0);
        g.fillRect(8 + dx, y, GameCanvas.screenWidth - 16, h);
        g.setColor(255, 226, 31);
        g.drawRect(8 + dx, y, GameCanvas.screenWidth - 17, h - 1);
        g.setColor(238, 226, 139);
        g.drawString(text, GameCanvas.screenWidth / 2 + dx, y + 6, Graphics.TOP | Graphics.HCENTER);
    }

    public final void dispose() {
        // The next screen's track starts once the room's has stopped.
        TransitionFlags.stop();
        game = null;
        roleImage = null;
        buke = null;
    }
}
