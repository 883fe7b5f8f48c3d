/*
 * Shows the help text one page at a time through ImageUtil.drawPage, with a page counter as the
 * left soft key label. handleKey only changes the page index or asks GameCanvas to switch screens
 * by setting nextScreen and loading; update does nothing. The page index lives in this instance,
 * so each new HelpScreen starts on the first page.
 */
import javax.microedition.lcdui.Graphics;

/**
 * How to play, paged with up and down. -7 goes back to the pause menu when a room is paused, else
 * to the main menu.
 */
public final class HelpScreen {
    /**
     * The array's length sets both the counter's total and the upper bound handleKey keeps page
     * under.
     */
    private static final String[] PAGES = {
        "\u8c03\u76ae\u7684\u5e03\u514b\u88ab\u5173\u5728\u4e86\u9b54\u6cd5\u5c4b\u91cc\u3002\u5728\u623f\u95f4\u5730\u56fe\u4e0a\u7528\u65b9\u5411\u952e\u9009\u62e9\u623f\u95f4\uff0c\u6309\u786e\u5b9a\u952e\u8fdb\u5165\u3002\u8fc7\u5173\u540e\uff0c\u4e0e\u5b83\u76f8\u8fde\u7684\u623f\u95f4\u5c31\u4f1a\u6253\u5f00\u3002",
        "\u6bcf\u4e2a\u623f\u95f4\u7531\u51e0\u4e2a\u5c0f\u623f\u95f4\u62fc\u6210\uff0c\u8fd8\u7559\u6709\u4e00\u4e2a\u7a7a\u4f4d\u3002\u6309\u65b9\u5411\u952e\uff0c\u7a7a\u4f4d\u65c1\u7684\u5c0f\u623f\u95f4\u5c31\u4f1a\u671d\u90a3\u4e2a\u65b9\u5411\u6ed1\u8fdb\u7a7a\u4f4d\u3002\u628a\u6240\u6709\u5c0f\u623f\u95f4\u79fb\u56de\u539f\u4f4d\u5c31\u80fd\u8fc7\u5173\u3002",
        "\u666e\u901a\u6a21\u5f0f\uff1a\u6bcf\u8fc7\u4e00\u4e2a\u65b0\u623f\u95f4\u5f97\u5230\u4e00\u5757\u5377\u8f74\u788e\u7247\uff0c\u96c6\u9f50\uff12\uff14\u5757\u5c31\u80fd\u6253\u5f00\u5927\u95e8\u3002\u6311\u6218\u6a21\u5f0f\uff1a\u6240\u6709\u623f\u95f4\u90fd\u5df2\u6253\u5f00\uff0c\u4f46\u79fb\u52a8\u6b21\u6570\u6709\u9650\u3002",
        "\u623f\u95f4\u91cc\u6309\u5de6\u8f6f\u952e\u91cd\u65b0\u5f00\u59cb\u672c\u623f\u95f4\uff0c\u6309\u53f3\u8f6f\u952e\u6682\u505c\u3002"
    };
    private GameCanvas game;
    private int page;

    public HelpScreen(GameCanvas gc) {
        game = gc;
    }

    public final void update() {
    }

    public final void paint(Graphics g) {
        // page + 1 makes the counter start at one: the third of four pages shows "3/4".
        ImageUtil.drawPage(g, game.font, PAGES[page], (page + 1) + "/" + PAGES.length, "\u8fd4\u56de");
    }

    public final void handleKey(int key) {
        switch (key) {
            case -1:
            case 50:
                // Paging stops at the ends instead of wrapping as the menus do, so up on the first
                // page does nothing.
                if (page > 0)
                    page--;
                return;
            case -2:
            case 56:
                if (page < PAGES.length - 1)
                    page++;
                return;
            case -7:
                // paused is read but not changed here, so a room paused before help still resumes
                // from PauseScreen.
                game.nextScreen = game.paused ? 5 : 2;
                game.loading = true;
                return;
        }
    }

    public final void dispose() {
        game = null;
    }
}
