/*
 * Runs the room-selection screen as a frame loop. The owner calls update each tick, handleKey on
 * input and paint to draw, and all three branch on the shared state value. During state 0, update
 * loads one group of images per tick for seventeen ticks while a sprite moves across a progress
 * bar. One of those ticks reads a 72-byte resource into the 6×4 cells grid, and the board appears
 * once all ticks are done. Key presses move GameCanvas.currentRoom through fixed per-direction
 * tables and start an arrow animation that drawBoard advances. Sending goes through
 * SceneNavigator: handleKey calls navigate, and update polls navigator.command to count results in
 * coins, rebuild message and reach the unlock state.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Room-selection screen. It loads its images over several updates, shows a 6×4 board of rooms and
 * moves a selection between rooms by key. It also runs the message and send flow that can unlock
 * every room. update, handleKey and paint all dispatch on the same state field.
 */
public final class RoomMapScreen {

    /**
     * Owning canvas, which supplies the font, settings, record manager and screen switching
     * through nextScreen and loading. dispose sets it to null, so nothing here may run after
     * dispose.
     */
    public GameCanvas game;
    private Image roleImage, loadingImage, angelImage, bgImage, bgDownImage;
    private Image bgTopImage, bgRightImage, bgLeftImage, optKeyImage, roomImage;
    private Image smallWingImage, wheelBigImage, wheelSmallImage, wordRoomImage;
    private Image roomNumImage, chipImage, chipNumImage, unOpenBgImage;
    private Image unOpenRoomImage, openRoomImage, linkPointImage, dialogImage;
    private Image isGoOnImage, choiceImage, headImage, buttonsImage, soundArrowImage;
    /**
     * state values: 0 loading, 1 board, 2 intro message, 3 two-item menu, 4 scrollable message
     * with send buttons, 5 waiting after a navigate, 6 unlock message, 100 send failed, 101
     * send-count check, 102 message with a confirm bar. update, handleKey and paint ignore any other
     * value.
     */
    private int state;
    /**
     * Board cells indexed [row][column], six rows of four. The constructor allocates the array,
     * but each element stays null until loadBarrierData runs at load step 9. The flat record index
     * row*4+column matches the order of the 3-byte records in the data file.
     */
    public RoomCell[][] cells;
    /**
     * Static, so every instance shares one navigator and each new instance replaces it. update
     * polls its command field every tick: 3 enters the waiting state, 4 counts one result, and 5
     * to 7 lead to the failure state. After handling a result, update writes 1 back so the same
     * result is not counted on the next tick.
     */
    private static SceneNavigator navigator;
    /**
     * frame is the load step during state 0 (0 up to totalFrames) and a short 0..4 cycle on the
     * board. loadOffset is the x position of the loading sprite. loadDirection is 0 while the
     * sprite moves right and 1 while it moves left. totalFrames is the number of load steps, and
     * it must match the last case in loadImages plus one.
     */
    private int frame, loadOffset, loadDirection, totalFrames;
    /**
     * Increases at the end of every update. handleKey sets it to 0 when a move starts, so
     * drawBoard's tick < 2 test places the arrow at its start position before it begins moving.
     */
    private int tick;
    /**
     * True while the move arrow is travelling. handleKey ignores every key while it is set, and
     * drawBoard clears it once the arrow passes its target.
     */
    private boolean animating;
    /**
     * Row and column of the current room on the board. drawBoard's room pass writes them, and the
     * arrow animation reads them.
     */
    private int selRow, selCol;
    /**
     * Pixel position of the move arrow. drawBoard sets it during the first two ticks of a move and
     * then shifts it by animSpeed on each paint.
     */
    private int arrowX, arrowY;
    /**
     * animDir: -1 means idle, 0 moves up, 1 down, 2 left and 3 right, matching the MIDP game-key
     * codes handleKey tests. animSpeed is the number of pixels the arrow moves per paint.
     */
    private int animDir, animSpeed;
    /**
     * selOffsetX and selOffsetY are the pixel inset of the selection corners inside a cell.
     * choiceHalfWidth and choiceHalfHeight hold half the size of the choice sheet, and drawBoard
     * recomputes them whenever it draws the corners.
     */
    private int selOffsetX, selOffsetY, choiceHalfWidth, choiceHalfHeight;
    /**
     * blinkCounter counts down from 13 and then increases sideFrame by one. bottomMargin is the
     * gap between the board and the bottom border, and drawHud and drawBoard both use it.
     * menuIndex is the highlighted row (0 or 1) of the two-item menu.
     */
    private int blinkCounter, sideFrame, bottomMargin, menuIndex;
    private Font font;
    /**
     * Static notice flags. While one is set, the board paint shows a dialog for it. In state 1,
     * update clears both once scrollPos passes scrollLimit.
     */
    private static boolean allUnlocked, purchaseFailed;
    /**
     * Text shown in states 4, 6 and 102. handleKey builds it when a gated room is selected, and
     * update rebuilds it after each counted result and on unlock.
     */
    private static String message;
    private Image sendButtonImage, sendButtonPressedImage;
    /**
     * Number of soft-key presses counted in the failure state. update returns to the message
     * screen as soon as it reaches 1.
     */
    private int pressCount;
    /**
     * Set when the unlock succeeds. Together with allUnlocked it makes the board draw the unlocked
     * notice. The next select key only clears it instead of entering a room.
     */
    public boolean allUnlockedShown;
    /**
     * Records that sound was on when a send began. The soft keys in states 4, 100 and 101 use it
     * to switch sound back on.
     */
    private boolean pendingPurchase;
    /**
     * Paging for the scrollable message. paint recomputes linesPerPage and textScrollMax on every
     * draw. textScroll is the current page, from 0 to textScrollMax, and the up and down keys
     * change it.
     */
    private int linesPerPage, textScrollMax, textScroll;
    /**
     * Vertical scroll for drawMessage. A scrollLimit of 0 makes the next drawMessage measure the
     * text and set a limit. update advances scrollPos by one per tick until it passes the limit.
     */
    public int scrollLimit, scrollPos;
    public Image arrowImage;
    /**
     * smsDone is set when a send result is counted and cleared by a soft key in state 101.
     * Clearing it lets update run the exact-count check on its next tick.
     */
    public boolean smsDone, purchaseDone;
    private int[] offsetTableA, offsetTableB, offsetTableC, offsetTableD;

    /**
     * Loads only the two images the loading animation needs; loadImages fetches the rest during
     * state 0. state starts at the default 0, so the first updates run the loading steps.
     */
    public RoomMapScreen(GameCanvas gc) {
        offsetTableB = new int[]{0, 0, 1, 2};
        offsetTableC = new int[]{4, 0, 1, 2};
        offsetTableD = new int[]{4, 0, 1, 2};
        selOffsetX = 2;
        selOffsetY = 2;
        offsetTableA = new int[]{0, 5, 4, 3};
        tick = 0;
        animating = false;
        animDir = -1;
        animSpeed = 10;
        blinkCounter = 13;
        sideFrame = 0;
        bottomMargin = 8;
        font = null;
        allUnlockedShown = false;
        pendingPurchase = false;
        smsDone = false;
        purchaseDone = false;
        game = gc;
        // Must come after game is assigned, because the font is read from the canvas.
        font = game.font;
        roleImage = ImageUtil.loadImage("role.png");
        loadingImage = ImageUtil.loadImage("loading.png");
        navigator = new SceneNavigator();
        loadDirection = 0;
        frame = 0;
        // Seventeen load steps, one for each case 0 to 16 in loadImages.
        totalFrames = 17;
        cells = new RoomCell[6][4];
    }

    /**
     * Fills the 6×4 board from 24 records of three bytes each: kind, locked and link, in row-major
     * order. It is called at load step 9, and load steps 10 to 15 need the value fields it sets.
     */
    private void loadBarrierData() {
        byte[] buf = new byte[72];
        try {
            // If the resource is missing, getResourceAsStream returns null and the read throws.
            // The catch then prints the error and the buffer keeps the zeros it was created with.
            InputStream is = game.midlet.getClass().getResourceAsStream("/barrierSelect.dat");
            is.read(buf);
            is.close();
        } catch (Exception e) {
            System.out.println(new StringBuffer("\u5bfc\u5165\u5173\u4e8e\u5185\u5bb9\u51fa\u9519\uff1a").append(e).toString());
        } finally {
            // Runs whether or not the read succeeded.
            System.gc();
        }
        // challengeMode selects the second block of 24 clearedRooms entries instead of the first.
        int offset = !GameCanvas.challengeMode ? 0 : 24;
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 4; c++) {
                cells[r][c] = new RoomCell();
                // Each cell's record starts at idx * 3. Example: row 2, column 1 gives idx 9 and
                // reads bytes 27, 28 and 29.
                int idx = r * 4 + c;
                cells[r][c].kind = buf[idx * 3];
                cells[r][c].locked = buf[idx * 3 + 1];
                cells[r][c].link = buf[idx * 3 + 2];
                // kind plus offset indexes clearedRooms. Java bytes are signed, so kind must be
                // non-negative and stay within the block.
                cells[r][c].value = GameCanvas.clearedRooms[cells[r][c].kind + offset];
                // With challengeMode, every cell is unlocked.
                if (GameCanvas.challengeMode)
                    cells[r][c].locked = 0;
                // The locked byte is also an index: a positive clearedRooms entry at that index
                // unlocks the cell. This runs after the line above, so with challengeMode it reads
                // clearedRooms[offset].
                if (GameCanvas.clearedRooms[cells[r][c].locked + offset] > 0)
                    cells[r][c].locked = 0;
            }
        }
    }

    /**
     * Advances the screen by one tick. The first switch handles the current state. The second
     * reacts to navigator.command regardless of state, so a send result can change state from any
     * screen.
     */
    public final void update() {
        switch (state) {

            // Bounces the loading sprite between the left edge and the right edge. It moves one
            // third of a sprite frame per tick, since a frame is one sixth of the sheet width.
            // Example: a 180-px sheet gives 30-px frames and 10-px steps, and the sprite turns
            // back once loadOffset + 30 reaches the screen width.
            case 0:
                if (loadDirection == 0) {
                    if (loadOffset + roleImage.getWidth() / 6 < GameCanvas.screenWidth)
                        loadOffset += roleImage.getWidth() / 18;
                    else
                        loadDirection = 1;
                } else if (loadOffset > 0)
                    loadOffset -= roleImage.getWidth() / 18;
                else
                    loadDirection = 0;
                // Each tick loads the group for the current step. After step 16, frame reaches 17
                // and the next tick switches to the board.
                if (frame < totalFrames) {
                    loadImages();
                    frame++;
                } else {
                    state = 1;
                    // frame is reset because the board reuses it as its blink counter.
                    frame = 0;
                    // The intro (state 2) is shown only when fragments is 0, and only once per
                    // mode: challengeIntroShown guards it in challengeMode, else normalIntroShown.
                    if (GameCanvas.challengeMode) {
                        if (GameCanvas.fragments == 0 && !game.challengeIntroShown) {
                            state = 2;
                            game.challengeIntroShown = true;
                        }
                    } else if (GameCanvas.fragments == 0 && !game.normalIntroShown) {
                        state = 2;
                        game.normalIntroShown = true;
                    }
                }
                break;

            // frame cycles 0,1,2,3,4. drawBoard's frame % 4 / 2 turns this into 0,0,1,1,0, which
            // picks the sheet half for the blinking current room.
            case 1:
                if (frame < 4)
                    frame++;
                else
                    frame = 0;
                // sideFrame increases once every 14 ticks: 13 countdown ticks plus the tick that
                // reloads the counter.
                if (blinkCounter > 0)
                    blinkCounter--;
                else {
                    sideFrame++;
                    blinkCounter = 13;
                }
                // After a return from states 4 or 6, scrollPos is 0 and scrollLimit is 36. A
                // notice therefore stays up for 37 ticks before both flags clear.
                if (scrollPos <= scrollLimit)
                    scrollPos++;
                else {
                    purchaseFailed = false;
                    allUnlocked = false;
                }
                break;

            // The intro stays up while scrollPos has not passed the limit drawMessage measured.
            // Resetting both fields to 0 lets the next drawMessage measure its own text again.
            case 2:
                if (scrollPos <= scrollLimit)
                    scrollPos++;
                else {
                    scrollPos = 0;
                    scrollLimit = 0;
                    state = 1;
                }
                break;

            case 100:
                // handleKey case 100 raises pressCount. The first press returns to the message screen
                // with menuIndex 1 and clears the command.
                if (pressCount >= 1) {
                    state = 4;
                    menuIndex = 1;
                    pressCount = 0;
                    navigator.command = 1;
                    return;
                }
                break;

            case 101:
                // Runs only after a key in handleKey case 101 has cleared smsDone.
                if (!smsDone) {
                    navigator.command = 1;
                    // Required count is the integer in textKeys[0] divided by stage, plus one in
                    // hasNames mode. Example: "4" and stage 2 give 2, or 3 with hasNames. stage
                    // must not be 0 and textKeys[0] must parse, or this throws.
                    int perSms = Integer.parseInt(GameCanvas.textKeys[0]) / game.stage;
                    int needed = game.hasNames ? perSms + 1 : perSms;
                    // Only an exact match unlocks. coins resets to 0 and hasSave is set, which
                    // makes handleKey stop gating rooms 3 and 4 from then on.
                    if (GameCanvas.coins == needed) {
                        state = 6;
                        game.flagV = false;
                        allUnlockedShown = true;
                        GameCanvas.coins = 0;
                        GameCanvas.hasSave = true;
                        allUnlocked = true;
                        message = "\u6240\u6709\u6e38\u620f\u5173\u5361\u5df2\u7ecf\u5168\u90e8\u6fc0\u6d3b\uff0c\u70b9\u51fb\u786e\u5b9a\u5f00\u59cb\u4eab\u53d7\u670d\u52a1\uff0c\u611f\u8c22\u60a8\u652f\u6301\u6b63\u7248\u3002";
                        game.recordManager.refresh();
                    }
                }
                break;
        }

        // Checked after the state switch on every tick, so a result that arrives while the board
        // or a message is showing still takes effect.
        switch (navigator.command) {
            // Command 3 switches to the waiting screen. The command is not written back here, so
            // state is set to 5 again on every tick while it stays 3.
            case 3:
                state = 5;
                break;
            case 4:
                // coins counts delivered results. The required count below is compared against it.
                GameCanvas.coins++;
                // In hasNames mode the first result sets unlocked[0]. That switches handleKey case 4
                // to the titleText/hintText target for later sends.
                if (game.hasNames && !game.unlocked[0])
                    game.unlocked[0] = true;
                smsDone = true;
                // Both branches rebuild message with the sent and remaining counts. The hasNames
                // branch appends a longer suffix, and its required count includes the extra one.
                if (game.hasNames) {
                    // Required count in hasNames mode: price divided by stage, plus one. Example:
                    // "4" and stage 2 give 3, so after the first result the message reports 1 sent
                    // and 2 remaining.
                    int perSms = Integer.parseInt(GameCanvas.textKeys[0]) / game.stage + 1;
                    if (GameCanvas.coins < perSms) {
                        state = 4;
                        // p1 and p2 are chosen by whether stage is 1 and are spliced into the
                        // fixed text together with versionText and the sent and remaining counts.
                        String p1 = game.stage == 1 ? "\uff14" : "\uff12";
                        String p2 = game.stage == 1 ? "\uff11" : "\uff12";
                        message = new StringBuffer("\u77ed\u4fe1\u70b9\u64ad\uff1a\u60f3\u8981\u611f\u53d7\u66f4\u591a\u9b54\u6cd5\u7684\u9b45\u529b\uff0c\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d39\uff14\u5143\uff0c\u4ec5\u53d1\u9001").append(p1).append("\u6761\u77ed\u4fe1\uff0c").append(p2).append("\u5143\uff0f\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u4ed8\u8d39\u540e\u53ef\u5f00\u542f\u5168\u90e8\u5173\u5361\uff0e\u5ba2\u670d\u7535\u8bdd\uff1a800-555-0100").append(game.versionText).append("\u60a8\u5df2\u7ecf\u53d1\u9001").append(GameCanvas.coins).append("\u6761\u77ed\u4fe1\uff0c\u8fd8\u9700\u53d1\u9001").append(perSms - GameCanvas.coins).append("\u6761\u77ed\u4fe1\uff0e\u7b2c\u4e00\u6761\u514d\u8d39\u77ed\u4fe1\u662f\u7528\u6765\u63a5\u6536\u514d\u8d39\u6e38\u620f\u4fe1\u606f\uff0e").toString();
                    } else if (smsDone)
                        state = 101;
                } else {
                    // Without hasNames the required count is price divided by stage. Example: "4"
                    // and stage 1 give 4, and two results leave 2 remaining. When coins reaches
                    // the count, state 101 waits for a key before update checks for an exact
                    // match.
                    int perSms = Integer.parseInt(GameCanvas.textKeys[0]) / game.stage;
                    if (GameCanvas.coins < perSms) {
                        state = 4;
                        String p1 = game.stage == 1 ? "\uff14" : "\uff12";
                        String p2 = game.stage == 1 ? "\uff11" : "\uff12";
                        message = new StringBuffer("\u77ed\u4fe1\u70b9\u64ad\uff1a\u60f3\u8981\u611f\u53d7\u66f4\u591a\u9b54\u6cd5\u7684\u9b45\u529b\uff0c\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d39\uff14\u5143\uff0c\u4ec5\u53d1\u9001").append(p1).append("\u6761\u77ed\u4fe1\uff0c").append(p2).append("\u5143\uff0f\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u4ed8\u8d39\u540e\u53ef\u5f00\u542f\u5168\u90e8\u5173\u5361\uff0e\u5ba2\u670d\u7535\u8bdd\uff1a800-555-0100").append(game.versionText).append("\u60a8\u5df2\u7ecf\u53d1\u9001").append(GameCanvas.coins).append("\u6761\u77ed\u4fe1\uff0c\u8fd8\u9700\u53d1\u9001").append(perSms - GameCanvas.coins).append("\u6761\u77ed\u4fe1\uff0e").toString();
                    } else if (smsDone)
                        state = 101;
                }
                // Prints the running count to the console.
                System.out.println(new StringBuffer("\u77ed\u606f\u6570\u76ee//////").append(GameCanvas.coins).toString());
                // Called after every counted result, as it is again after the unlock.
                game.recordManager.refresh();
                // Writes the idle command back so this result is counted only once.
                navigator.command = 1;
                break;
            // Commands 5, 6 and 7 all lead to the send-failed screen.
            case 5:
            case 6:
            case 7:
                state = 100;
                break;
        }
        // Incremented after both switches. A move started by handleKey therefore sees tick 0 and
        // then 1 in the next two paints, which is what drawBoard's tick < 2 start-up relies on.
        tick++;
    }

    /**
     * Routes one key code to the branch for the current state. Negative codes are MIDP game and
     * soft keys, and the numbers 50, 52, 53, 54 and 56 are the keypad characters '2', '4', '5',
     * '6' and '8'. Board moves change GameCanvas.currentRoom directly and set animating, and
     * screen changes are requested through game.nextScreen and game.loading.
     */
    public final void handleKey(int key) {
        // No key has any effect until drawBoard ends the current arrow animation.
        if (animating)
            return;
        // Saved so that each direction can tell whether its table actually moved the room.
        int prevRoom = GameCanvas.currentRoom;
        switch (state) {

            case 0:
                break;

            case 1:
                switch (key) {
                    // Down moves follow a fixed room-to-room table that matches the board layout.
                    // Rooms not listed stay put. Example: room 2 goes to 4 and room 9 to 7. The up
                    // table below contains the reverse links, such as 4 back to 2.
                    case -2:
                    case 56:
                        // tick is cleared even when no move happens.
                        tick = 0;
                        switch (GameCanvas.currentRoom) {
                            case 1:
                            case 4:
                            case 5:
                            case 11:
                            case 16:
                            case 19: GameCanvas.currentRoom++; break;
                            case 2: GameCanvas.currentRoom = 4; break;
                            case 6: GameCanvas.currentRoom = 8; break;
                            case 10:
                            case 14:
                            case 22:
                            case 23:
                            case 24: GameCanvas.currentRoom--; break;
                            case 9: GameCanvas.currentRoom = 7; break;
                            case 12: GameCanvas.currentRoom = 16; break;
                            case 13: GameCanvas.currentRoom = 11; break;
                            case 21: GameCanvas.currentRoom = 19; break;
                        }
                        // The arrow animation starts only if the room changed, so pressing toward
                        // a wall leaves animating false.
                        if (prevRoom != GameCanvas.currentRoom) {
                            animating = true;
                            tick = 0;
                            animDir = 1;
                            return;
                        }
                        return;
                    // Up moves. Example: room 7 goes to 9 and room 19 to 21, which reverse the
                    // down links 9→7 and 21→19.
                    case -1:
                    case 50:
                        switch (GameCanvas.currentRoom) {
                            case 2:
                            case 5:
                            case 6:
                            case 12:
                            case 17:
                            case 20: GameCanvas.currentRoom--; break;
                            case 4: GameCanvas.currentRoom = 2; break;
                            case 7: GameCanvas.currentRoom = 9; break;
                            case 8: GameCanvas.currentRoom = 6; break;
                            case 9:
                            case 13:
                            case 21:
                            case 22:
                            case 23: GameCanvas.currentRoom++; break;
                            case 11: GameCanvas.currentRoom = 13; break;
                            case 16: GameCanvas.currentRoom = 12; break;
                            case 19: GameCanvas.currentRoom = 21; break;
                        }
                        if (prevRoom != GameCanvas.currentRoom) {
                            animating = true;
                            tick = 0;
                            animDir = 0;
                            return;
                        }
                        return;
                    // Right moves: 2 goes to 3 and 15 to 14, among others. Each entry is reversed
                    // by the left table below, for example 3 back to 2.
                    case -4:
                    case 54:
                        switch (GameCanvas.currentRoom) {
                            case 2: GameCanvas.currentRoom = 3; break;
                            case 6: GameCanvas.currentRoom = 7; break;
                            case 10: GameCanvas.currentRoom = 11; break;
                            case 15: GameCanvas.currentRoom = 14; break;
                            case 16: GameCanvas.currentRoom = 19; break;
                            case 18: GameCanvas.currentRoom = 17; break;
                        }
                        if (prevRoom != GameCanvas.currentRoom) {
                            animating = true;
                            tick = 0;
                            animDir = 3;
                        }
                        return;
                    // Left moves, the reverse of the right table. Example: room 19 goes to 16,
                    // undoing 16→19.
                    case -3:
                    case 52:
                        switch (GameCanvas.currentRoom) {
                            case 3: GameCanvas.currentRoom = 2; break;
                            case 7: GameCanvas.currentRoom = 6; break;
                            case 11: GameCanvas.currentRoom = 10; break;
                            case 14: GameCanvas.currentRoom = 15; break;
                            case 17: GameCanvas.currentRoom = 18; break;
                            case 19: GameCanvas.currentRoom = 16; break;
                        }
                        if (prevRoom != GameCanvas.currentRoom) {
                            animating = true;
                            tick = 0;
                            animDir = 2;
                            return;
                        }
                        return;
                    // Select keys. Rooms 3 and 4 are gated until hasSave is set. For them, an
                    // unlocked matching cell opens the paid message instead of the room. A locked
                    // cell, or no matching cell, does nothing, and the method returns either way.
                    case -6:
                    case -5:
                    case 53:
                        if ((GameCanvas.currentRoom == 3 || GameCanvas.currentRoom == 4) && !GameCanvas.hasSave) {
                            for (int r = 0; r < 6; r++)
                                for (int c = 0; c < 4; c++) {
                                    if (cells[r][c].kind == GameCanvas.currentRoom && cells[r][c].locked == 0) {
                                        state = 4;
                                        // loadTexts is called first when stage is 0, because
                                        // stage is used as a divisor two lines down.
                                        if (game.stage == 0)
                                            game.loadTexts(0);
                                        // textKeys[0] must hold a decimal integer, or parseInt
                                        // throws here.
                                        int price = Integer.parseInt(GameCanvas.textKeys[0]);
                                        // Same required count as in update: price / stage, plus
                                        // one in hasNames mode. The message shows that count minus
                                        // the coins already sent.
                                        int perSms = game.hasNames ? price / game.stage + 1 : price / game.stage;
                                        if (game.hasNames) {
                                            String p1 = game.stage == 1 ? "\uff14" : "\uff12";
                                            String p2 = game.stage == 1 ? "\uff11" : "\uff12";
                                            message = new StringBuffer("\u77ed\u4fe1\u70b9\u64ad\uff1a\u60f3\u8981\u611f\u53d7\u66f4\u591a\u9b54\u6cd5\u7684\u9b45\u529b\uff0c\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d39\uff14\u5143\uff0c\u4ec5\u53d1\u9001").append(p1).append("\u6761\u77ed\u4fe1\uff0c").append(p2).append("\u5143\uff0f\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u4ed8\u8d39\u540e\u53ef\u5f00\u542f\u5168\u90e8\u5173\u5361\uff0e\u5ba2\u670d\u7535\u8bdd\uff1a800-555-0100").append(game.versionText).append("\u60a8\u5df2\u7ecf\u53d1\u9001").append(GameCanvas.coins).append("\u6761\u77ed\u4fe1\uff0c\u8fd8\u9700\u53d1\u9001").append(perSms - GameCanvas.coins).append("\u6761\u77ed\u4fe1\uff0e\u7b2c\u4e00\u6761\u514d\u8d39\u77ed\u4fe1\u662f\u7528\u6765\u63a5\u6536\u514d\u8d39\u6e38\u620f\u4fe1\u606f\uff0e").toString();
                                        } else {
                                            String p1 = game.stage == 1 ? "\uff14" : "\uff12";
                                            String p2 = game.stage == 1 ? "\uff11" : "\uff12";
                                            message = new StringBuffer("\u77ed\u4fe1\u70b9\u64ad\uff1a\u60f3\u8981\u611f\u53d7\u66f4\u591a\u9b54\u6cd5\u7684\u9b45\u529b\uff0c\u53ea\u9700\u652f\u4ed8\u4fe1\u606f\u8d39\uff14\u5143\uff0c\u4ec5\u53d1\u9001").append(p1).append("\u6761\u77ed\u4fe1\uff0c").append(p2).append("\u5143\uff0f\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u4ed8\u8d39\u540e\u53ef\u5f00\u542f\u5168\u90e8\u5173\u5361\uff0e\u5ba2\u670d\u7535\u8bdd\uff1a800-555-0100").append(game.versionText).append("\u60a8\u5df2\u7ecf\u53d1\u9001").append(GameCanvas.coins).append("\u6761\u77ed\u4fe1\uff0c\u8fd8\u9700\u53d1\u9001").append(perSms - GameCanvas.coins).append("\u6761\u77ed\u4fe1\uff0e").toString();
                                        }
                                    }
                                }
                            return;
                        }
                        // After the unlock, the first select press only hides the notice and does
                        // not enter a room.
                        if (allUnlocked && allUnlockedShown) {
                            allUnlockedShown = false;
                            return;
                        }
                        // Looks for cells whose kind equals the current room. A matching unlocked
                        // cell requests screen 4, and a locked one does nothing. The break ends
                        // only the column loop for that row, so later rows are still scanned.
                        for (int r = 0; r < 6; r++)
                            for (int c = 0; c < 4; c++) {
                                if (cells[r][c].kind != GameCanvas.currentRoom)
                                    continue;
                                if (cells[r][c].locked == 0) {
                                    game.nextScreen = 4;
                                    game.loading = true;
                                    // This flag is cleared together with the screen-change
                                    // request.
                                    TransitionFlags.pending = false;
                                }
                                break;
                            }
                        return;
                    // This soft key leaves the board via nextScreen 2.
                    case -11:
                    case -7:
                        game.nextScreen = 2;
                        game.loading = true;
                        return;
                    default:
                        return;
                }

            // Only the right soft key closes the intro early. Otherwise update closes it after its
            // scroll finishes.
            case 2:
                if (key == -7) {
                    scrollPos = 0;
                    scrollLimit = 0;
                    state = 1;
                }
                return;

            // Two-item menu. Select on item 0 pauses and requests screen 4. Item 1 returns to the
            // board and plays the sound for the current mode. Any up or down key switches between
            // the two items, since there are only two.
            case 3:
                switch (key) {
                    case -6:
                    case -5:
                    case 53:
                        if (menuIndex == 0) {
                            game.paused = true;
                            game.nextScreen = 4;
                            game.loading = true;
                        } else {
                            state = 1;
                            if (GameCanvas.challengeMode)
                                game.recordManager.playSound("mhbc");
                            else
                                game.recordManager.playSound("mhbs");
                        }
                        return;
                    case -7:
                    case -11:
                        game.nextScreen = 2;
                        game.loading = true;
                        return;
                    case -1:
                    case 50:
                    case -2:
                    case 56:
                        if (menuIndex == 0) {
                            menuIndex = 1;
                            return;
                        }
                        menuIndex = 0;
                        return;
                    default:
                        return;
                }

            // Soft keys act only on the last page, because paint draws the send buttons only
            // there.
            case 4:
                switch (key) {
                    case -6:
                        if (textScroll != textScrollMax)
                            return;
                        // The sound setting is remembered in pendingPurchase and switched off
                        // while sending. Later screens turn it back on only when volume is above
                        // 0.
                        if (game.soundEnabled)
                            pendingPurchase = true;
                        game.soundEnabled = false;
                        // In hasNames mode the alternate target is used until the first result
                        // sets unlocked[0].
                        if (game.hasNames) {
                            if (game.unlocked[0])
                                navigator.navigate(game.titleText, game.hintText);
                            else
                                navigator.navigate(game.nameText, game.authorText);
                        } else
                            navigator.navigate(game.titleText, game.hintText);
                        return;
                    // Leaving with no results counted returns to the board with the 36-tick notice
                    // timing. With results counted, flagV is set and the confirm bar of state 102
                    // is shown.
                    case -7:
                    case -11:
                        if (textScroll != textScrollMax)
                            return;
                        if (pendingPurchase && GameCanvas.volume > 0) {
                            game.soundEnabled = true;
                        }
                        if (GameCanvas.coins == 0) {
                            state = 1;
                            scrollPos = 0;
                            scrollLimit = 36;
                        } else {
                            game.flagV = true;
                            state = 102;
                        }
                        return;
                    // Up pages back and stops at 0. Down pages forward and stops at textScrollMax.
                    case -1:
                    case 50:
                        if (textScroll > 0)
                            textScroll--;
                        else
                            textScroll = 0;
                        return;
                    case -2:
                    case 56:
                        if (textScroll < textScrollMax)
                            textScroll++;
                        else
                            textScroll = textScrollMax;
                        return;
                }
                return;

            // The waiting screen ignores keys. Only a new navigator command moves on from it.
            case 5:
                return;

            // The confirm bar returns to the message with right soft or fire, or to the board with
            // left soft or the other code. scrollPos and scrollLimit are left as they are on the
            // way to the board.
            case 102:
                switch (key) {
                    case -7:
                    case -5:
                        state = 4;
                        return;
                    case -6:
                    case -11:
                        state = 1;
                        return;
                }
                return;

            // Confirming the unlock message returns to the board. The 36-tick timing keeps the
            // unlocked notice on screen before update clears the flags.
            case 6:
                switch (key) {
                    case -6:
                    case -5:
                    case 53:
                        state = 1;
                        scrollPos = 0;
                        scrollLimit = 36;
                        return;
                }
                return;

            // Each listed soft key restores sound if it was on before sending and volume is above
            // 0. It also counts a press, which update turns into a return to state 4.
            case 100:
                switch (key) {
                    case -7:
                    case -11:
                    case -6:
                        if (pendingPurchase && GameCanvas.volume > 0) {
                            game.soundEnabled = true;
                        }
                        pressCount++;
                        return;
                }
                return;

            // Clearing smsDone is what lets update run the exact-count check on the next tick.
            // Sound is restored under the same rule as in state 100.
            case 101:
                switch (key) {
                    case -7:
                    case -11:
                    case -6:
                        smsDone = false;
                        purchaseDone = false;
                        if (pendingPurchase && GameCanvas.volume > 0) {
                            game.soundEnabled = true;
                            return;
                        }
                        return;
                }
                return;
        }
    }

    /**
     * Black fill plus the four tiled border strips, without the board backdrop. The loops step by
     * the tile size, so the last tile can extend past the screen edge. The border images load at
     * step 1, so this must not be drawn before then.
     */
    private void drawBackground(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        for (int i = 0; i < GameCanvas.screenWidth; i += bgTopImage.getWidth()) {
            g.drawImage(bgTopImage, i, 0, 0);
            g.drawImage(bgDownImage, i, GameCanvas.screenHeight - bgDownImage.getHeight(), 0);
        }
        for (int i = 0; i < GameCanvas.screenHeight; i += bgLeftImage.getHeight()) {
            g.drawImage(bgLeftImage, 0, i, 0);
            g.drawImage(bgRightImage, GameCanvas.screenWidth - bgRightImage.getWidth(), i, 0);
        }
    }

    /**
     * Draws the current state. Board drawing must run in the order frame, HUD, board, so that each
     * layer covers the one before it.
     */
    public final void paint(Graphics g) {
        switch (state) {
            case 0:
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(65, 32, 8);
                // The progress bar grows with the load step. Example: a 240-px screen at step 8
                // gives 8 × 240 / 17 = 112 px.
                g.fillRect(0, (GameCanvas.screenHeight - loadingImage.getHeight()) / 2 - 3, frame * GameCanvas.screenWidth / totalFrames, loadingImage.getHeight() + 6);
                g.drawImage(loadingImage, (GameCanvas.screenWidth - loadingImage.getWidth()) / 2, (GameCanvas.screenHeight - loadingImage.getHeight()) / 2, 0);
                // The sprite uses the first three of the six columns while moving right and the
                // last three while moving left, cycling with frame % 3. It shows the top fifth of
                // the sheet, placed just above the progress bar.
                if (loadDirection == 0) {
                    switch (frame % 3) {
                        case 0: ImageUtil.drawRegion(g, roleImage, 0 * (roleImage.getWidth() / 6), 0, roleImage.getWidth() / 6, roleImage.getHeight() / 5, loadOffset, (GameCanvas.screenHeight - loadingImage.getHeight()) / 2 - 3 - roleImage.getHeight() / 5, GameCanvas.screenWidth, GameCanvas.screenHeight); break;
                        case 1: ImageUtil.drawRegion(g, roleImage, 1 * (roleImage.getWidth() / 6), 0, roleImage.getWidth() / 6, roleImage.getHeight() / 5, loadOffset, (GameCanvas.screenHeight - loadingImage.getHeight()) / 2 - 3 - roleImage.getHeight() / 5, GameCanvas.screenWidth, GameCanvas.screenHeight); break;
                        case 2: ImageUtil.drawRegion(g, roleImage, 2 * (roleImage.getWidth() / 6), 0, roleImage.getWidth() / 6, roleImage.getHeight() / 5, loadOffset, (GameCanvas.screenHeight - loadingImage.getHeight()) / 2 - 3 - roleImage.getHeight() / 5, GameCanvas.screenWidth, GameCanvas.screenHeight); break;
                    }
                    return;
                }
                switch (frame % 3) {
                    case 0: ImageUtil.drawRegion(g, roleImage, 3 * (roleImage.getWidth() / 6), 0, roleImage.getWidth() / 6, roleImage.getHeight() / 5, loadOffset, (GameCanvas.screenHeight - loadingImage.getHeight()) / 2 - 3 - roleImage.getHeight() / 5, GameCanvas.screenWidth, GameCanvas.screenHeight); break;
                    case 1: ImageUtil.drawRegion(g, roleImage, 4 * (roleImage.getWidth() / 6), 0, roleImage.getWidth() / 6, roleImage.getHeight() / 5, loadOffset, (GameCanvas.screenHeight - loadingImage.getHeight()) / 2 - 3 - roleImage.getHeight() / 5, GameCanvas.screenWidth, GameCanvas.screenHeight); break;
                    case 2: ImageUtil.drawRegion(g, roleImage, 5 * (roleImage.getWidth() / 6), 0, roleImage.getWidth() / 6, roleImage.getHeight() / 5, loadOffset, (GameCanvas.screenHeight - loadingImage.getHeight()) / 2 - 3 - roleImage.getHeight() / 5, GameCanvas.screenWidth, GameCanvas.screenHeight); break;
                }
                return;

            // The yellow outline uses fixed pixel coordinates and does not scale with screen size.
            // Notices are drawn after the board so that they cover it.
            case 1:
                drawFrame(g);
                drawHud(g);
                drawBoard(g);
                // Yellow outline drawn at a fixed position and size.
                g.setColor(255, 226, 31);
                g.drawRect(15, 64, 208, 241);
                if (allUnlocked && allUnlockedShown)
                    drawMessage(g, "\u5173\u5361\u5df2\u7ecf\u5168\u90e8\u5f00\u542f");
                if (purchaseFailed)
                    drawMessage(g, "\u8d2d\u4e70\u5931\u8d25");
                return;

            // The intro text depends on challengeMode. The right soft-key glyph is the middle
            // third of the buttons sheet, matching handleKey's -7 in state 2.
            case 2:
                drawFrame(g);
                if (GameCanvas.challengeMode)
                    drawMessage(g, "\u6311\u6218\u6a21\u5f0f\u5bf9\u623f\u95f4\u7684\u79fb\u52a8\u6b21\u6570\u6709\u9650\u5236\uff0c\u5e76\u4e14\u53ea\u6709\u6240\u6709\u623f\u95f4\u90fd\u5230\u8fbe\u5b8c\u7f8e\u4f4d\u7f6e\u624d\u80fd\u8fc7\u5173");
                else
                    drawMessage(g, "\u8c03\u76ae\u7684\u5e03\u514b\u95ef\u8fdb\u4e86\u795e\u79d8\u7684\u9b54\u6cd5\u5c4b\u7ed3\u679c\u88ab\u5173\u5728\u4e86\u91cc\u9762\u5566\uff01\u8981\u60f3\u51fa\u53bb\u5c31\u8981\u6536\u96c6\u5377\u8f74\u788e\u7247\u62fc\u51d1\u51fa\u5f00\u95e8\u9b54\u6cd5\uff0c\u4ed6\u80fd\u987a\u5229\u79bb\u5f00\u9b54\u6cd5\u5c4b\u5417\uff1f");
                // Placed 6 px from the right edge and 5 px above the bottom.
                ImageUtil.drawRegion(g, buttonsImage, buttonsImage.getWidth() / 3, 0, buttonsImage.getWidth() / 3, buttonsImage.getHeight(), GameCanvas.screenWidth - buttonsImage.getWidth() / 3 - 6, GameCanvas.screenHeight - buttonsImage.getHeight() - 5, GameCanvas.screenWidth, GameCanvas.screenHeight);
                return;

            // The left and right soft-key glyphs are the first and second thirds of the buttons
            // sheet, matching the select and back keys of the menu.
            case 3:
                drawContinueMenu(g);
                ImageUtil.drawRegion(g, buttonsImage, 0, 0, buttonsImage.getWidth() / 3, buttonsImage.getHeight(), 6, GameCanvas.screenHeight - buttonsImage.getHeight() - 5, GameCanvas.screenWidth, GameCanvas.screenHeight);
                ImageUtil.drawRegion(g, buttonsImage, buttonsImage.getWidth() / 3, 0, buttonsImage.getWidth() / 3, buttonsImage.getHeight(), GameCanvas.screenWidth - buttonsImage.getWidth() / 3 - 6, GameCanvas.screenHeight - buttonsImage.getHeight() - 5, GameCanvas.screenWidth, GameCanvas.screenHeight);
                return;

            case 4:
                drawBackground(g);
                g.setColor(238, 226, 139);
                g.setFont(game.font);
                // Text is laid out 10 characters per line with a line pitch of lineHeight + 3, and
                // each page shows linesPerPage − 1 lines. Example: screen height 320 and
                // lineHeight 13 give pitch 16, 20 lines per page and a page step of 304 px. A
                // 195-character message has 20 lines, the last one partial, so textScrollMax is 1.
                linesPerPage = GameCanvas.screenHeight / (GameCanvas.lineHeight + 3);
                textScrollMax = ((message.length() + 9) / 10 - 1) / (linesPerPage - 1);
                int rem = message.length() / 10 % linesPerPage;
                System.out.println(new StringBuffer("=").append(textScroll).append(textScrollMax).append(rem).toString());
                if (message != null) {
                    // The clip keeps paged text inside the area starting at y 5 and one line short
                    // of a full page, so lines from other pages stay hidden.
                    g.setClip(0, 5, GameCanvas.screenWidth, (GameCanvas.lineHeight + 3) * (linesPerPage - 1));
                    int seg = 0, line = 0;
                    // Each full 10-character line is centred on ten character widths. Every page
                    // step shifts all lines up by one page height, so only the current page falls
                    // inside the clip.
                    while (seg < message.length() / 10) {
                        g.drawSubstring(message, seg * 10, 10, (GameCanvas.screenWidth - 10 * GameCanvas.charWidth) / 2, 7 + line * (GameCanvas.lineHeight + 3) - textScroll * ((GameCanvas.lineHeight + 3) * (linesPerPage - 1)), 0);
                        seg++;
                        line++;
                    }
                    // The partial last line is centred on eight character widths whatever its
                    // length.
                    if (message.length() % 10 != 0)
                        g.drawSubstring(message, seg * 10, message.length() % 10, (GameCanvas.screenWidth - 8 * GameCanvas.charWidth) / 2, 7 + line * (GameCanvas.lineHeight + 3) - textScroll * ((GameCanvas.lineHeight + 3) * (linesPerPage - 1)), 0);
                }
                // Arrow frame 0 marks more pages to come. The early return keeps the send buttons
                // hidden until the last page, which handleKey case 4 relies on.
                if (textScroll != textScrollMax) {
                    ImageUtil.drawRegion(g, arrowImage, 0 * arrowImage.getWidth() / 4, 0, arrowImage.getWidth() / 4, arrowImage.getHeight(), (GameCanvas.screenWidth - arrowImage.getWidth() / 4) / 2, GameCanvas.screenHeight - GameCanvas.lineHeight + 6, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    return;
                }
                // On the last page, arrow frame 1 appears when earlier pages exist. The send
                // buttons are the top and bottom halves of one sheet, at the bottom-left and
                // bottom-right corners.
                if (textScroll != 0)
                    ImageUtil.drawRegion(g, arrowImage, 1 * arrowImage.getWidth() / 4, 0, arrowImage.getWidth() / 4, arrowImage.getHeight(), (GameCanvas.screenWidth - arrowImage.getWidth() / 4) / 2, GameCanvas.screenHeight - GameCanvas.lineHeight, GameCanvas.screenWidth, GameCanvas.screenHeight);
                ImageUtil.drawRegion(g, sendButtonImage, 0, 0, sendButtonImage.getWidth(), sendButtonImage.getHeight() / 2, 6, GameCanvas.screenHeight - sendButtonImage.getHeight() / 2 - 5, GameCanvas.screenWidth, GameCanvas.screenHeight);
                ImageUtil.drawRegion(g, sendButtonImage, 0, sendButtonImage.getHeight() / 2, sendButtonImage.getWidth(), sendButtonImage.getHeight() / 2, GameCanvas.screenWidth - sendButtonImage.getWidth() - 6, GameCanvas.screenHeight - sendButtonImage.getHeight() / 2 - 5, GameCanvas.screenWidth, GameCanvas.screenHeight);
                return;

            // Shown while the navigator reports it is busy; update leaves this state when the
            // command changes.
            case 5:
                drawBackground(g);
                g.setColor(238, 226, 139);
                g.setFont(font);
                String sendingTxt = "\u53d1\u9001\u4e2d\uff0c\u8bf7\u7a0d\u540e";
                // The x position centres the text using character count times charWidth.
                g.drawString(sendingTxt, GameCanvas.screenWidth / 2 - sendingTxt.length() * GameCanvas.charWidth / 2, GameCanvas.screenHeight / 2, Graphics.TOP | Graphics.LEFT);
                return;

            // Unlock message, 13 characters per line starting at y 50 with a pitch of lineHeight +
            // 1 and no paging. Only the left button is drawn, matching the -6 key that handleKey
            // case 6 accepts.
            case 6:
                drawBackground(g);
                g.setColor(238, 226, 139);
                g.setFont(font);
                if (message != null) {
                    int seg = 0, line = 0;
                    // Example: 40 characters give three full lines and a fourth line with one
                    // character.
                    while (seg < message.length() / 13) {
                        g.drawSubstring(message, seg * 13, 13, (GameCanvas.screenWidth - 13 * GameCanvas.charWidth) / 2, 50 + line * (GameCanvas.lineHeight + 1), 0);
                        seg++;
                        line++;
                    }
                    if (message.length() % 13 != 0)
                        g.drawSubstring(message, seg * 13, message.length() % 13, (GameCanvas.screenWidth - 13 * GameCanvas.charWidth) / 2, 50 + line * (GameCanvas.lineHeight + 1), 0);
                }
                ImageUtil.drawRegion(g, sendButtonPressedImage, 0, 0, sendButtonPressedImage.getWidth(), sendButtonPressedImage.getHeight() / 2, 6, GameCanvas.screenHeight - sendButtonPressedImage.getHeight() / 2 - 5, GameCanvas.screenWidth, GameCanvas.screenHeight);
                return;

            // Send failed: both halves of the pressed-button sheet are shown, and update moves on
            // after the first soft-key press.
            case 100:
                drawBackground(g);
                g.setColor(238, 226, 139);
                String failTxt = "\u53d1\u9001\u5931\u8d25\uff01";
                g.drawString(failTxt, GameCanvas.screenWidth / 2 - failTxt.length() * GameCanvas.charWidth / 2, GameCanvas.screenHeight / 2, Graphics.TOP | Graphics.LEFT);
                ImageUtil.drawRegion(g, sendButtonPressedImage, 0, 0, sendButtonPressedImage.getWidth(), sendButtonPressedImage.getHeight() / 2, 6, GameCanvas.screenHeight - sendButtonPressedImage.getHeight() / 2 - 5, GameCanvas.screenWidth, GameCanvas.screenHeight);
                ImageUtil.drawRegion(g, sendButtonPressedImage, 0, sendButtonPressedImage.getHeight() / 2, sendButtonPressedImage.getWidth(), sendButtonPressedImage.getHeight() / 2, GameCanvas.screenWidth - sendButtonPressedImage.getWidth() - 6, GameCanvas.screenHeight - sendButtonPressedImage.getHeight() / 2 - 5, GameCanvas.screenWidth, GameCanvas.screenHeight);
                return;

            // Completion screen reached once coins meets the required count. A soft key here
            // clears smsDone so update can run its exact-count check.
            case 101:
                drawBackground(g);
                g.setColor(238, 226, 139);
                if (purchaseDone) {
                }
                String doneTxt = "\u8d2d\u4e70\u6210\u529f\uff01";
                g.drawString(doneTxt, GameCanvas.screenWidth / 2 - doneTxt.length() * GameCanvas.charWidth / 2, GameCanvas.screenHeight / 2, Graphics.TOP | Graphics.LEFT);
                ImageUtil.drawRegion(g, sendButtonPressedImage, 0, 0, sendButtonPressedImage.getWidth(), sendButtonPressedImage.getHeight() / 2, 6, GameCanvas.screenHeight - sendButtonPressedImage.getHeight() / 2 - 5, GameCanvas.screenWidth, GameCanvas.screenHeight);
                ImageUtil.drawRegion(g, sendButtonPressedImage, 0, sendButtonPressedImage.getHeight() / 2, sendButtonPressedImage.getWidth(), sendButtonPressedImage.getHeight() / 2, GameCanvas.screenWidth - sendButtonPressedImage.getWidth() - 6, GameCanvas.screenHeight - sendButtonPressedImage.getHeight() / 2 - 5, GameCanvas.screenWidth, GameCanvas.screenHeight);
                return;

            // Repeats the paging layout of state 4 but draws no page arrows. It then adds a bar
            // across the bottom with a two-line notice and two soft-key labels.
            case 102:
                drawBackground(g);
                g.setColor(238, 226, 139);
                g.setFont(game.font);
                linesPerPage = GameCanvas.screenHeight / (GameCanvas.lineHeight + 3);
                textScrollMax = ((message.length() + 9) / 10 - 1) / (linesPerPage - 1);
                rem = message.length() / 10 % linesPerPage;
                System.out.println(new StringBuffer("=").append(textScroll).append(textScrollMax).append(rem).toString());
                if (message != null) {
                    g.setClip(0, 5, GameCanvas.screenWidth, (GameCanvas.lineHeight + 3) * (linesPerPage - 1));
                    int seg = 0, line = 0;
                    while (seg < message.length() / 10) {
                        g.drawSubstring(message, seg * 10, 10, (GameCanvas.screenWidth - 10 * GameCanvas.charWidth) / 2, 7 + line * (GameCanvas.lineHeight + 3) - textScroll * ((GameCanvas.lineHeight + 3) * (linesPerPage - 1)), 0);
                        seg++;
                        line++;
                    }
                    if (message.length() % 10 != 0)
                        g.drawSubstring(message, seg * 10, message.length() % 10, (GameCanvas.screenWidth - 8 * GameCanvas.charWidth) / 2, 7 + line * (GameCanvas.lineHeight + 3) - textScroll * ((GameCanvas.lineHeight + 3) * (linesPerPage - 1)), 0);
                }
                // The clip must be reset, or the paging clip would hide the bar and labels below
                // it.
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setColor(8223092);
                // The bar is three character widths tall, and its outline is drawn one pixel
                // larger on each side.
                g.fillRect(1, GameCanvas.screenHeight - GameCanvas.charWidth * 3, GameCanvas.screenWidth - 2, GameCanvas.charWidth * 3);
                g.setColor(16711680);
                g.drawRect(0, GameCanvas.screenHeight - GameCanvas.charWidth * 3 - 1, GameCanvas.screenWidth - 1, GameCanvas.charWidth * 3);
                String confirmTxt = "\u60a8\u8fd8\u672a\u5b8c\u6210\u4ed8\u8d39\uff0c\u5efa\u8bae\u60a8\u7ee7\u7eed\u4ed8\u8d39\u3002";
                g.setColor(16711680);
                // The notice text is split into two 8-character lines. The second sits halfway
                // down the bar.
                g.drawSubstring(confirmTxt, 0, 8, (GameCanvas.screenWidth - GameCanvas.charWidth * 8) / 2, GameCanvas.screenHeight - GameCanvas.charWidth * 3, Graphics.TOP | Graphics.LEFT);
                g.drawSubstring(confirmTxt, 8, 8, (GameCanvas.screenWidth - GameCanvas.charWidth * 8) / 2, GameCanvas.screenHeight - GameCanvas.charWidth * 3 / 2, Graphics.TOP | Graphics.LEFT);
                g.setColor(238, 226, 139);
                // Labels for the left and right soft keys, matching handleKey's -6 and -7 in state
                // 102.
                g.drawString("\u9000\u51fa", 4, GameCanvas.screenHeight - GameCanvas.lineHeight - 5, 0);
                g.drawString("\u4ed8\u8d39", GameCanvas.screenWidth - 2 * GameCanvas.charWidth - 4, GameCanvas.screenHeight - GameCanvas.lineHeight - 5, 0);
                return;
        }
    }

    /**
     * Loads one group per load step, so no single tick has to do all the loading. Step 9 reads the
     * board data, and steps 10 to 15 need the cell values it sets. Step 16 loads the room markers,
     * link dots and dialog frame that board painting uses.
     */
    private void loadImages() {
        switch (frame) {
            case 0:
                angelImage = ImageUtil.loadImage("angel.png");
                bgImage = ImageUtil.loadImage("BG.png");
                sendButtonImage = ImageUtil.loadImage("sendbutton.png");
                sendButtonPressedImage = ImageUtil.loadImage("sendbutton1.png");
                return;
            case 1:
                bgDownImage = ImageUtil.loadImage("BGdown.png");
                bgTopImage = ImageUtil.loadImage("BGtop.png");
                bgRightImage = ImageUtil.loadImage("BGright.png");
                bgLeftImage = ImageUtil.loadImage("BGleft.png");
                return;
            case 2:
                optKeyImage = ImageUtil.loadImage("optK.png");
                isGoOnImage = ImageUtil.loadImage("isGoOn.png");
                return;
            case 3:
                roomImage = ImageUtil.loadImage("room.png");
                smallWingImage = ImageUtil.loadImage("smallWing.png");
                return;
            case 4:
                wheelBigImage = ImageUtil.loadImage("wheelBig.png");
                buttonsImage = ImageUtil.loadImage("buttons.png");
                return;
            case 5:
                wheelSmallImage = ImageUtil.loadImage("wheelSmall.png");
                soundArrowImage = ImageUtil.loadImage("sound_arrow.png");
                arrowImage = ImageUtil.loadImage("arrow.png");
                return;
            case 6:
                chipImage = ImageUtil.loadImage("chip.png");
                chipNumImage = ImageUtil.loadImage("chipNum.png");
                return;
            case 7:
                wordRoomImage = ImageUtil.loadImage("wordRoom.png");
                roomNumImage = ImageUtil.loadImage("roonNum.png");
                return;
            case 8:
                unOpenBgImage = ImageUtil.loadImage("unOpenBG.png");
                choiceImage = ImageUtil.loadImage("choice.png");
                headImage = ImageUtil.loadImage("head.png");
                return;
            case 9:
                // Must come before steps 10 to 15, which read cells[r][c].value.
                loadBarrierData();
                return;
            // Each row's picture name joins the cell value, the column number (1 to 4) and a dash
            // with the row number (1 to 6). Example: value 2 at row 0, column 1 gives "22-1.png".
            // Cells with value 0 keep a null image, and drawBoard skips them.
            case 10:
                for (int i = 0; i < 4; i++) {
                    if (cells[0][i].value != 0)
                        cells[0][i].image = ImageUtil.loadImage(new StringBuffer(String.valueOf(cells[0][i].value)).append(String.valueOf(i + 1)).append("-1.png").toString());
                }
                return;
            case 11:
                for (int i = 0; i < 4; i++) {
                    if (cells[1][i].value != 0)
                        cells[1][i].image = ImageUtil.loadImage(new StringBuffer(String.valueOf(cells[1][i].value)).append(String.valueOf(i + 1)).append("-2.png").toString());
                }
                return;
            case 12:
                for (int i = 0; i < 4; i++) {
                    if (cells[2][i].value != 0)
                        cells[2][i].image = ImageUtil.loadImage(new StringBuffer(String.valueOf(cells[2][i].value)).append(String.valueOf(i + 1)).append("-3.png").toString());
                }
                return;
            case 13:
                for (int i = 0; i < 4; i++) {
                    if (cells[3][i].value != 0)
                        cells[3][i].image = ImageUtil.loadImage(new StringBuffer(String.valueOf(cells[3][i].value)).append(String.valueOf(i + 1)).append("-4.png").toString());
                }
                return;
            case 14:
                for (int i = 0; i < 4; i++) {
                    if (cells[4][i].value != 0)
                        cells[4][i].image = ImageUtil.loadImage(new StringBuffer(String.valueOf(cells[4][i].value)).append(String.valueOf(i + 1)).append("-5.png").toString());
                }
                return;
            case 15:
                for (int i = 0; i < 4; i++) {
                    if (cells[5][i].value != 0)
                        cells[5][i].image = ImageUtil.loadImage(new StringBuffer(String.valueOf(cells[5][i].value)).append(String.valueOf(i + 1)).append("-6.png").toString());
                }
                return;
            // Final step. State 1 begins on the next update.
            case 16:
                openRoomImage = ImageUtil.loadImage("openRoom.png");
                unOpenRoomImage = ImageUtil.loadImage("unOpenroom.png");
                linkPointImage = ImageUtil.loadImage("linkPoint.png");
                dialogImage = ImageUtil.loadImage("BGdialog.png");
                break;
        }
    }

    /**
     * Tiles the backdrop over the whole screen and then the four border strips. It adds six wheel
     * pieces, each the first third of its sheet, in the top-right and bottom-left corners.
     */
    private void drawFrame(Graphics g) {
        for (int y = 0; y < GameCanvas.screenHeight; y += bgImage.getHeight())
            for (int x = 0; x < GameCanvas.screenWidth; x += bgImage.getWidth())
                g.drawImage(bgImage, x, y, 0);
        // Borders are drawn after the backdrop so that they cover its edge tiles.
        for (int x = 0; x < GameCanvas.screenWidth; x += bgTopImage.getWidth()) {
            g.drawImage(bgTopImage, x, 0, 0);
            g.drawImage(bgDownImage, x, GameCanvas.screenHeight - bgDownImage.getHeight(), 0);
        }
        for (int y = 0; y < GameCanvas.screenHeight; y += bgLeftImage.getHeight()) {
            g.drawImage(bgLeftImage, 0, y, 0);
            g.drawImage(bgRightImage, GameCanvas.screenWidth - bgRightImage.getWidth(), y, 0);
        }
        // Top-right group: a small wheel to the left of the big one and another below it.
        // Bottom-left group: a small wheel above the big one and another to its right.
        ImageUtil.drawRegion(g, wheelSmallImage, 0, 0, wheelSmallImage.getWidth() / 3, wheelSmallImage.getHeight(), GameCanvas.screenWidth - wheelBigImage.getWidth() / 3 - wheelSmallImage.getWidth() / 3 - bgRightImage.getWidth(), bgTopImage.getHeight(), GameCanvas.screenWidth, GameCanvas.screenHeight);
        ImageUtil.drawRegion(g, wheelBigImage, 0, 0, wheelBigImage.getWidth() / 3, wheelBigImage.getHeight(), GameCanvas.screenWidth - wheelBigImage.getWidth() / 3 - bgRightImage.getWidth(), bgTopImage.getHeight(), GameCanvas.screenWidth, GameCanvas.screenHeight);
        ImageUtil.drawRegion(g, wheelSmallImage, 0, 0, wheelSmallImage.getWidth() / 3, wheelSmallImage.getHeight(), GameCanvas.screenWidth - wheelSmallImage.getWidth() / 3 - bgRightImage.getWidth(), bgTopImage.getHeight() + wheelBigImage.getHeight(), GameCanvas.screenWidth, GameCanvas.screenHeight);
        ImageUtil.drawRegion(g, wheelSmallImage, 0, 0, wheelSmallImage.getWidth() / 3, wheelSmallImage.getHeight(), bgLeftImage.getWidth(), GameCanvas.screenHeight - bgDownImage.getHeight() - wheelSmallImage.getHeight() - wheelBigImage.getHeight(), GameCanvas.screenWidth, GameCanvas.screenHeight);
        ImageUtil.drawRegion(g, wheelBigImage, 0, 0, wheelBigImage.getWidth() / 3, wheelBigImage.getHeight(), bgLeftImage.getWidth(), GameCanvas.screenHeight - bgDownImage.getHeight() - wheelBigImage.getHeight(), GameCanvas.screenWidth, GameCanvas.screenHeight);
        ImageUtil.drawRegion(g, wheelSmallImage, 0, 0, wheelSmallImage.getWidth() / 3, wheelSmallImage.getHeight(), bgLeftImage.getWidth() + wheelBigImage.getWidth() / 3, GameCanvas.screenHeight - bgDownImage.getHeight() - wheelSmallImage.getHeight(), GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Draws the room panel at the top right with the current room number, and a bar at the top
     * left with a fragment counter. It also places the board backing, whose position drawBoard
     * repeats when it computes boardY.
     */
    private void drawHud(Graphics g) {
        // The panel keeps a gap of two border widths from the right edge.
        g.drawImage(roomImage, GameCanvas.screenWidth - roomImage.getWidth() - 2 * bgRightImage.getWidth(), bgTopImage.getHeight(), 0);
        g.drawImage(wordRoomImage, GameCanvas.screenWidth - roomImage.getWidth() / 2 - 2 * bgRightImage.getWidth() - wordRoomImage.getWidth(), bgTopImage.getHeight() + roomImage.getHeight() / 2, 0);
        // Room number comes from a 10-glyph strip, tens then units, so currentRoom must be 0..99.
        // Example: 17 draws glyphs 1 and 7.
        ImageUtil.drawRegion(g, roomNumImage, GameCanvas.currentRoom / 10 * roomNumImage.getWidth() / 10, 0, roomNumImage.getWidth() / 10, roomNumImage.getHeight(), GameCanvas.screenWidth - roomImage.getWidth() / 2 - 2 * bgRightImage.getWidth(), bgTopImage.getHeight() + roomImage.getHeight() / 2 + (roomNumImage.getHeight() - wordRoomImage.getHeight()) / 2, GameCanvas.screenWidth, GameCanvas.screenHeight);
        ImageUtil.drawRegion(g, roomNumImage, GameCanvas.currentRoom % 10 * roomNumImage.getWidth() / 10, 0, roomNumImage.getWidth() / 10, roomNumImage.getHeight(), GameCanvas.screenWidth - roomImage.getWidth() / 2 - 2 * bgRightImage.getWidth() + roomNumImage.getWidth() / 10, bgTopImage.getHeight() + roomImage.getHeight() / 2 + (roomNumImage.getHeight() - wordRoomImage.getHeight()) / 2, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // The bar spans the wing width plus 10 px.
        int optKeyRange = smallWingImage.getWidth() + 10;
        ImageUtil.drawRegion(g, optKeyImage, 0, 0, optKeyImage.getWidth() / 3, optKeyImage.getHeight(), bgLeftImage.getWidth() + angelImage.getWidth() / 4, smallWingImage.getHeight() - 4, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Example: a 30-px optK sheet gives 10-px pieces. A 50-px span then has middles at x 10,
        // 20 and 30 and a right cap at 40.
        for (int x = optKeyImage.getWidth() / 3; x < optKeyRange - optKeyImage.getWidth() / 3; x += optKeyImage.getWidth() / 3)
            ImageUtil.drawRegion(g, optKeyImage, optKeyImage.getWidth() / 3, 0, optKeyImage.getWidth() / 3, optKeyImage.getHeight(), bgLeftImage.getWidth() + angelImage.getWidth() / 4 + x, smallWingImage.getHeight() - 4, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Right cap, the last third of the sheet.
        ImageUtil.drawRegion(g, optKeyImage, optKeyImage.getWidth() * 2 / 3, 0, optKeyImage.getWidth() / 3, optKeyImage.getHeight(), bgLeftImage.getWidth() + angelImage.getWidth() / 4 + optKeyRange - optKeyImage.getWidth() / 3, smallWingImage.getHeight() - 4, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawImage(smallWingImage, bgLeftImage.getWidth() + angelImage.getWidth() / 4 + 5, 0, 0);
        ImageUtil.drawRegion(g, angelImage, 0, 0, angelImage.getWidth() / 2, angelImage.getHeight(), bgLeftImage.getWidth(), smallWingImage.getHeight() - 4 + (optKeyImage.getHeight() - angelImage.getHeight()) / 2, GameCanvas.screenWidth, GameCanvas.screenHeight);
        ImageUtil.drawRegion(g, angelImage, angelImage.getWidth() / 2, 0, angelImage.getWidth() / 2, angelImage.getHeight(), bgLeftImage.getWidth() + optKeyRange, smallWingImage.getHeight() - 4 + (optKeyImage.getHeight() - angelImage.getHeight()) / 2, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawImage(chipImage, bgLeftImage.getWidth() + angelImage.getWidth() / 2 - 3, smallWingImage.getHeight() - 4 + (-chipImage.getHeight() + optKeyImage.getHeight()) / 2, 0);
        // Counter from a 13-glyph strip: fragments tens and units (so 0..99), then the fixed glyphs
        // 10, 2 and 4.
        ImageUtil.drawRegion(g, chipNumImage, GameCanvas.fragments / 10 * chipNumImage.getWidth() / 13, 0, chipNumImage.getWidth() / 13, chipNumImage.getHeight(), bgLeftImage.getWidth() + angelImage.getWidth() / 2 + chipImage.getWidth() + 0 * chipNumImage.getWidth() / 13, smallWingImage.getHeight() - 4 + (-chipNumImage.getHeight() + optKeyImage.getHeight()) / 2 + 1, GameCanvas.screenWidth, GameCanvas.screenHeight);
        ImageUtil.drawRegion(g, chipNumImage, GameCanvas.fragments % 10 * chipNumImage.getWidth() / 13, 0, chipNumImage.getWidth() / 13, chipNumImage.getHeight(), bgLeftImage.getWidth() + angelImage.getWidth() / 2 + chipImage.getWidth() + 1 * chipNumImage.getWidth() / 13, smallWingImage.getHeight() - 4 + (-chipNumImage.getHeight() + optKeyImage.getHeight()) / 2 + 1, GameCanvas.screenWidth, GameCanvas.screenHeight);
        ImageUtil.drawRegion(g, chipNumImage, 10 * chipNumImage.getWidth() / 13, 0, chipNumImage.getWidth() / 13, chipNumImage.getHeight(), bgLeftImage.getWidth() + angelImage.getWidth() / 2 + chipImage.getWidth() + 2 * chipNumImage.getWidth() / 13, smallWingImage.getHeight() - 4 + (-chipNumImage.getHeight() + optKeyImage.getHeight()) / 2 + 1, GameCanvas.screenWidth, GameCanvas.screenHeight);
        ImageUtil.drawRegion(g, chipNumImage, 2 * chipNumImage.getWidth() / 13, 0, chipNumImage.getWidth() / 13, chipNumImage.getHeight(), bgLeftImage.getWidth() + angelImage.getWidth() / 2 + chipImage.getWidth() + 3 * chipNumImage.getWidth() / 13, smallWingImage.getHeight() - 4 + (-chipNumImage.getHeight() + optKeyImage.getHeight()) / 2 + 1, GameCanvas.screenWidth, GameCanvas.screenHeight);
        ImageUtil.drawRegion(g, chipNumImage, 4 * chipNumImage.getWidth() / 13, 0, chipNumImage.getWidth() / 13, chipNumImage.getHeight(), bgLeftImage.getWidth() + angelImage.getWidth() / 2 + chipImage.getWidth() + 4 * chipNumImage.getWidth() / 13, smallWingImage.getHeight() - 4 + (-chipNumImage.getHeight() + optKeyImage.getHeight()) / 2 + 1, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // The board backing is centred horizontally and sits bottomMargin above the bottom border.
        // drawBoard must compute the same position.
        g.drawImage(unOpenBgImage, (GameCanvas.screenWidth - unOpenBgImage.getWidth()) / 2, GameCanvas.screenHeight - unOpenBgImage.getHeight() - bgDownImage.getHeight() - bottomMargin, 0);
    }

    /**
     * Draws the board in three passes: cell pictures, link dots, then room markers. It then
     * advances the arrow animation. The room pass must come before the animation because it sets
     * selRow and selCol for the new room. If no cell matches currentRoom, the old values remain.
     */
    private void drawBoard(Graphics g) {
        // Each cell is a quarter of the backing's width and a sixth of its height. Example: a
        // 200×240 backing gives 50×40 cells.
        int cellW = unOpenBgImage.getWidth() / 4;
        int cellH = unOpenBgImage.getHeight() / 6;
        // Same position drawHud uses for the backing.
        int boardX = (GameCanvas.screenWidth - unOpenBgImage.getWidth()) / 2;
        int boardY = GameCanvas.screenHeight - unOpenBgImage.getHeight() - bgDownImage.getHeight() - bottomMargin;
        int r, c;
        for (r = 0; r < 6; r++)
            for (c = 0; c < 4; c++)
                if (cells[r][c].image != null)
                    g.drawImage(cells[r][c].image, boardX + c * cellW, boardY + r * cellH - (cells[r][c].image.getHeight() - cellH), 0);
        for (r = 0; r < 6; r++)
            for (c = 0; c < 4; c++) {
                // This local value (0 unlocked, 1 locked) picks the left or right half of the
                // link-dot sheet.
                int state = cells[r][c].locked == 0 ? 0 : 1;
                // Link 1 draws a vertical run in the gap between row r-1 and r, and link 2 one
                // between r and r+1. Link 3 draws a horizontal run between columns c-1 and c, and
                // link 4 one between c and c+1. Other values draw nothing.
                switch (cells[r][c].link) {
                    case 1:
                        drawLinkPoints(g, 0, cellH - openRoomImage.getHeight(), boardX + (cellW - linkPointImage.getWidth() / 2) / 2 + c * cellW, boardY + openRoomImage.getHeight() + (cellH - openRoomImage.getHeight()) / 2 + (r - 1) * cellH, state);
                        break;
                    case 2:
                        drawLinkPoints(g, 0, cellH - openRoomImage.getHeight(), boardX + (cellW - linkPointImage.getWidth() / 2) / 2 + c * cellW, boardY + openRoomImage.getHeight() + (cellH - openRoomImage.getHeight()) / 2 + r * cellH, state);
                        break;
                    case 3:
                        drawLinkPoints(g, cellW - openRoomImage.getWidth() / 2, 0, boardX + cellW - (cellW - openRoomImage.getWidth() / 2) / 2 + (c - 1) * cellW, boardY + (cellH - linkPointImage.getHeight()) / 2 + r * cellH, state);
                        break;
                    case 4:
                        drawLinkPoints(g, cellW - openRoomImage.getWidth() / 2, 0, boardX + cellW - (cellW - openRoomImage.getWidth() / 2) / 2 + c * cellW, boardY + (cellH - linkPointImage.getHeight()) / 2 + r * cellH, state);
                        break;
                }
            }
        for (r = 0; r < 6; r++)
            for (c = 0; c < 4; c++) {
                // Unlocked rooms use openRoom, locked ones unOpenRoom. The cell whose kind equals
                // currentRoom blinks between the two halves of its sheet via frame % 4 / 2 and
                // records selRow/selCol. It also gets the choice corners and head unless the arrow
                // is moving. The rooms-3/4 and flagV branches draw the same thing.
                if (cells[r][c].locked == 0) {
                    if (GameCanvas.currentRoom == 3 || GameCanvas.currentRoom == 4) {
                        if (!game.flagV) {
                            if (cells[r][c].kind == GameCanvas.currentRoom) {
                                ImageUtil.drawRegion(g, openRoomImage, frame % 4 / 2 * (openRoomImage.getWidth() / 2), 0, openRoomImage.getWidth() / 2, openRoomImage.getHeight(), boardX + cellW * c + (cellW - openRoomImage.getWidth() / 2) / 2, boardY + cellH * r + (cellH - openRoomImage.getHeight()) / 2, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                selRow = r;
                                selCol = c;
                                if (!animating) {
                                    choiceHalfWidth = choiceImage.getWidth() >> 1;
                                    choiceHalfHeight = choiceImage.getHeight() >> 1;
                                    ImageUtil.drawRegion(g, choiceImage, 0, 0, choiceHalfWidth, choiceHalfHeight, boardX + cellW * c + selOffsetX, boardY + cellH * r + selOffsetY, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                    ImageUtil.drawRegion(g, choiceImage, choiceHalfWidth, 0, choiceHalfWidth, choiceHalfHeight, boardX + cellW * c + selOffsetX + openRoomImage.getWidth(), boardY + cellH * r + selOffsetY, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                    ImageUtil.drawRegion(g, choiceImage, 0, choiceHalfHeight, choiceHalfWidth, choiceHalfHeight, boardX + cellW * c + selOffsetX, boardY + cellH * r + selOffsetY + openRoomImage.getHeight(), GameCanvas.screenWidth, GameCanvas.screenHeight);
                                    ImageUtil.drawRegion(g, choiceImage, choiceHalfWidth, choiceHalfHeight, choiceHalfWidth, choiceHalfHeight, boardX + cellW * c + selOffsetX + openRoomImage.getWidth(), boardY + cellH * r + selOffsetY + openRoomImage.getHeight(), GameCanvas.screenWidth, GameCanvas.screenHeight);
                                    g.drawImage(headImage, boardX + cellW * c + (cellW - openRoomImage.getWidth() / 2) / 2 + 1, boardY + cellH * r + (cellH - headImage.getHeight()) / 2 + selOffsetY, 0);
                                }
                            } else
                                ImageUtil.drawRegion(g, openRoomImage, 0, 0, openRoomImage.getWidth() / 2, openRoomImage.getHeight(), boardX + cellW * c + (cellW - openRoomImage.getWidth() / 2) / 2, boardY + cellH * r + (cellH - openRoomImage.getHeight()) / 2, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        } else if (cells[r][c].kind == GameCanvas.currentRoom) {
                            ImageUtil.drawRegion(g, openRoomImage, frame % 4 / 2 * (openRoomImage.getWidth() / 2), 0, openRoomImage.getWidth() / 2, openRoomImage.getHeight(), boardX + cellW * c + (cellW - openRoomImage.getWidth() / 2) / 2, boardY + cellH * r + (cellH - openRoomImage.getHeight()) / 2, GameCanvas.screenWidth, GameCanvas.screenHeight);
                            selRow = r;
                            selCol = c;
                            if (!animating) {
                                choiceHalfWidth = choiceImage.getWidth() >> 1;
                                choiceHalfHeight = choiceImage.getHeight() >> 1;
                                ImageUtil.drawRegion(g, choiceImage, 0, 0, choiceHalfWidth, choiceHalfHeight, boardX + cellW * c + selOffsetX, boardY + cellH * r + selOffsetY, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                ImageUtil.drawRegion(g, choiceImage, choiceHalfWidth, 0, choiceHalfWidth, choiceHalfHeight, boardX + cellW * c + selOffsetX + openRoomImage.getWidth(), boardY + cellH * r + selOffsetY, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                ImageUtil.drawRegion(g, choiceImage, 0, choiceHalfHeight, choiceHalfWidth, choiceHalfHeight, boardX + cellW * c + selOffsetX, boardY + cellH * r + selOffsetY + openRoomImage.getHeight(), GameCanvas.screenWidth, GameCanvas.screenHeight);
                                ImageUtil.drawRegion(g, choiceImage, choiceHalfWidth, choiceHalfHeight, choiceHalfWidth, choiceHalfHeight, boardX + cellW * c + selOffsetX + openRoomImage.getWidth(), boardY + cellH * r + selOffsetY + openRoomImage.getHeight(), GameCanvas.screenWidth, GameCanvas.screenHeight);
                                g.drawImage(headImage, boardX + cellW * c + (cellW - openRoomImage.getWidth() / 2) / 2 + 1, boardY + cellH * r + (cellH - headImage.getHeight()) / 2 + selOffsetY, 0);
                            }
                        } else
                            ImageUtil.drawRegion(g, openRoomImage, 0, 0, openRoomImage.getWidth() / 2, openRoomImage.getHeight(), boardX + cellW * c + (cellW - openRoomImage.getWidth() / 2) / 2, boardY + cellH * r + (cellH - openRoomImage.getHeight()) / 2, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    } else if (cells[r][c].kind == GameCanvas.currentRoom) {
                        ImageUtil.drawRegion(g, openRoomImage, frame % 4 / 2 * (openRoomImage.getWidth() / 2), 0, openRoomImage.getWidth() / 2, openRoomImage.getHeight(), boardX + cellW * c + (cellW - openRoomImage.getWidth() / 2) / 2, boardY + cellH * r + (cellH - openRoomImage.getHeight()) / 2, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        selRow = r;
                        selCol = c;
                        if (!animating) {
                            choiceHalfWidth = choiceImage.getWidth() >> 1;
                            choiceHalfHeight = choiceImage.getHeight() >> 1;
                            ImageUtil.drawRegion(g, choiceImage, 0, 0, choiceHalfWidth, choiceHalfHeight, boardX + cellW * c + selOffsetX, boardY + cellH * r + selOffsetY, GameCanvas.screenWidth, GameCanvas.screenHeight);
                            ImageUtil.drawRegion(g, choiceImage, choiceHalfWidth, 0, choiceHalfWidth, choiceHalfHeight, boardX + cellW * c + selOffsetX + openRoomImage.getWidth(), boardY + cellH * r + selOffsetY, GameCanvas.screenWidth, GameCanvas.screenHeight);
                            ImageUtil.drawRegion(g, choiceImage, 0, choiceHalfHeight, choiceHalfWidth, choiceHalfHeight, boardX + cellW * c + selOffsetX, boardY + cellH * r + selOffsetY + openRoomImage.getHeight(), GameCanvas.screenWidth, GameCanvas.screenHeight);
                            ImageUtil.drawRegion(g, choiceImage, choiceHalfWidth, choiceHalfHeight, choiceHalfWidth, choiceHalfHeight, boardX + cellW * c + selOffsetX + openRoomImage.getWidth(), boardY + cellH * r + selOffsetY + openRoomImage.getHeight(), GameCanvas.screenWidth, GameCanvas.screenHeight);
                            g.drawImage(headImage, boardX + cellW * c + (cellW - openRoomImage.getWidth() / 2) / 2 + 1, boardY + cellH * r + (cellH - headImage.getHeight()) / 2 + selOffsetY, 0);
                        }
                    } else
                        ImageUtil.drawRegion(g, openRoomImage, 0, 0, openRoomImage.getWidth() / 2, openRoomImage.getHeight(), boardX + cellW * c + (cellW - openRoomImage.getWidth() / 2) / 2, boardY + cellH * r + (cellH - openRoomImage.getHeight()) / 2, GameCanvas.screenWidth, GameCanvas.screenHeight);
                } else if (cells[r][c].kind == GameCanvas.currentRoom) {
                    ImageUtil.drawRegion(g, unOpenRoomImage, frame % 4 / 2 * (unOpenRoomImage.getWidth() / 2), 0, unOpenRoomImage.getWidth() / 2, unOpenRoomImage.getHeight(), boardX + cellW * c + (cellW - unOpenRoomImage.getWidth() / 2) / 2, boardY + cellH * r + (cellH - unOpenRoomImage.getHeight()) / 2, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    selRow = r;
                    selCol = c;
                    if (!animating) {
                        choiceHalfWidth = choiceImage.getWidth() >> 1;
                        choiceHalfHeight = choiceImage.getHeight() >> 1;
                        ImageUtil.drawRegion(g, choiceImage, 0, 0, choiceHalfWidth, choiceHalfHeight, boardX + cellW * c + selOffsetX, boardY + cellH * r + selOffsetY, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        ImageUtil.drawRegion(g, choiceImage, choiceHalfWidth, 0, choiceHalfWidth, choiceHalfHeight, boardX + cellW * c + selOffsetX + openRoomImage.getWidth(), boardY + cellH * r + selOffsetY, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        ImageUtil.drawRegion(g, choiceImage, 0, choiceHalfHeight, choiceHalfWidth, choiceHalfHeight, boardX + cellW * c + selOffsetX, boardY + cellH * r + selOffsetY + openRoomImage.getHeight(), GameCanvas.screenWidth, GameCanvas.screenHeight);
                        ImageUtil.drawRegion(g, choiceImage, choiceHalfWidth, choiceHalfHeight, choiceHalfWidth, choiceHalfHeight, boardX + cellW * c + selOffsetX + openRoomImage.getWidth(), boardY + cellH * r + selOffsetY + openRoomImage.getHeight(), GameCanvas.screenWidth, GameCanvas.screenHeight);
                        g.drawImage(headImage, boardX + cellW * c + (cellW - openRoomImage.getWidth() / 2) / 2 + 1, boardY + cellH * r + (cellH - headImage.getHeight()) / 2 + selOffsetY, 0);
                    }
                } else
                    ImageUtil.drawRegion(g, unOpenRoomImage, 0, 0, unOpenRoomImage.getWidth() / 2, unOpenRoomImage.getHeight(), boardX + cellW * c + (cellW - unOpenRoomImage.getWidth() / 2) / 2, boardY + cellH * r + (cellH - unOpenRoomImage.getHeight()) / 2, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }
        // During the first two paints after a key, the arrow is placed one cell away from the new
        // room. After that it moves animSpeed pixels per paint until it passes the target, and
        // then keys are accepted again. Example: with 40-px cells and speed 10, an up move covers
        // 30, 20, 10, 0 and ends at -10, five paints later.
        switch (animDir) {
            case 0:
                // Each paint of a move resets the side animation frame.
                sideFrame = 0;
                if (tick < 2) {
                    arrowX = boardX + cellW * selCol + cellW / 3;
                    arrowY = boardY + cellH * (selRow + 1);
                    return;
                }
                // The up move ends only once the arrow is strictly above the top of the target
                // row.
                arrowY -= animSpeed;
                if (arrowY < boardY + cellH * selRow) {
                    animating = false;
                    animDir = -1;
                }
                break;
            case 1:
                sideFrame = 0;
                if (tick < 2) {
                    arrowX = boardX + cellW * selCol + cellW / 3;
                    arrowY = boardY + cellH * (selRow - 1);
                    return;
                }
                arrowY += animSpeed;
                if (arrowY > boardY + cellH * selRow) {
                    animating = false;
                    animDir = -1;
                }
                break;
            case 2:
                sideFrame = 0;
                if (tick < 2) {
                    arrowX = boardX + cellW * (selCol + 1) + cellW / 2;
                    arrowY = boardY + cellH * selRow;
                    return;
                }
                arrowX -= animSpeed;
                if (arrowX < boardX + cellW * selCol + cellW / 2) {
                    animating = false;
                    animDir = -1;
                }
                break;
            case 3:
                sideFrame = 0;
                if (tick < 2) {
                    arrowX = boardX + cellW * (selCol - 1) + cellW / 2;
                    arrowY = boardY + cellH * selRow;
                    return;
                }
                arrowX += animSpeed;
                if (arrowX > boardX + cellW * selCol + cellW / 3) {
                    animating = false;
                    animDir = -1;
                }
                break;
        }
    }

    /**
     * A non-zero hLen draws a horizontal run of dots, each half a sheet wide. Otherwise it draws a
     * vertical run sized from vLen plus 2. type picks the sheet half. Example: vLen 10 and 4-px
     * dots give (10 + 2) / 4 = 3 dots.
     */
    private void drawLinkPoints(Graphics g, int hLen, int vLen, int x, int y, int type) {
        if (hLen != 0) {
            for (int i = 0; i < hLen / (linkPointImage.getWidth() / 2); i++)
                ImageUtil.drawRegion(g, linkPointImage, type * (linkPointImage.getWidth() / 2), 0, linkPointImage.getWidth() / 2, linkPointImage.getHeight(), x + i * (linkPointImage.getWidth() / 2), y, GameCanvas.screenWidth, GameCanvas.screenHeight);
        } else
            for (int i = 0; i < (vLen + 2) / linkPointImage.getHeight(); i++)
                ImageUtil.drawRegion(g, linkPointImage, type * (linkPointImage.getWidth() / 2), 0, linkPointImage.getWidth() / 2, linkPointImage.getHeight(), x, y + i * linkPointImage.getHeight(), GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Draws text in a dialog sized from the dialog image and scrolled by scrollPos. The text
     * starts at the box's bottom edge and rises one pixel per update tick. charWidth must be
     * positive and not larger than the dialog width, or the division below fails.
     */
    private void drawMessage(Graphics g, String text) {
        int boxW = dialogImage.getWidth();
        // Example: a 160-px dialog and 12-px characters give 13 characters per line.
        int charsPerLine = boxW / GameCanvas.charWidth;
        int lineCount = text.length() / charsPerLine;
        if (text.length() % charsPerLine != 0)
            lineCount++;
        // Example: 40 characters in 13-character lines make 4 lines. With a pitch of 16 that is a
        // 64-px box.
        int boxH = lineCount * (GameCanvas.lineHeight + 3);
        // A limit of 0 means the text has not been measured. Short text gets twice its height as
        // the limit. Text taller than a third of the screen is clamped to whole lines and gets its
        // full height minus 3 plus the box height, so it scrolls fully through the box.
        if (scrollLimit == 0) {
            // Example: a 320-px screen allows 106 px. A 64-px box fits and gets a limit of 128.
            if (boxH > GameCanvas.screenHeight / 3) {
                scrollLimit = boxH - 3;
                scrollPos = 0;
                boxH = GameCanvas.screenHeight / 3 / (GameCanvas.lineHeight + 3) * (GameCanvas.lineHeight + 3);
                scrollLimit += boxH;
            } else
                scrollLimit = boxH * 2;
        } else if (boxH > GameCanvas.screenHeight / 3)
            boxH = GameCanvas.screenHeight / 3 / (GameCanvas.lineHeight + 3) * (GameCanvas.lineHeight + 3);
        // The top half of the dialog image sits above the black box and the bottom half below it.
        ImageUtil.drawRegion(g, dialogImage, 0, 0, dialogImage.getWidth(), dialogImage.getHeight() / 2, (GameCanvas.screenWidth - boxW) / 2, (GameCanvas.screenHeight - dialogImage.getHeight() - boxH) / 2, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0);
        g.fillRect((GameCanvas.screenWidth - boxW) / 2, (GameCanvas.screenHeight - boxH) / 2, boxW, boxH);
        ImageUtil.drawRegion(g, dialogImage, 0, dialogImage.getHeight() / 2, dialogImage.getWidth(), dialogImage.getHeight() / 2, (GameCanvas.screenWidth - boxW) / 2, (GameCanvas.screenHeight - boxH) / 2 + boxH, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(238, 226, 139);
        g.setFont(game.font);
        // Clipped to the box so that scrolled lines outside it stay hidden. The clip is reset at
        // the end so later drawing is not cut.
        g.setClip((GameCanvas.screenWidth - boxW) / 2, (GameCanvas.screenHeight - boxH) / 2, boxW, boxH);
        // Both positions are the box top plus boxH minus scrollPos, so scrolling starts from the
        // bottom edge.
        if (scrollLimit > GameCanvas.screenHeight / 3)
            ImageUtil.drawText(g, text, charsPerLine, (GameCanvas.screenWidth - boxW) / 2, (GameCanvas.screenHeight - boxH) / 2 - scrollPos + boxH, boxW, GameCanvas.charWidth, GameCanvas.lineHeight);
        else
            ImageUtil.drawText(g, text, charsPerLine, (GameCanvas.screenWidth - boxW) / 2, (GameCanvas.screenHeight - boxH) / 2 + boxH - scrollPos, boxW, GameCanvas.charWidth, GameCanvas.lineHeight);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Drops references so the images can be collected. game is nulled too, so update, handleKey and
     * paint must not be called afterwards.
     */
    public final void dispose() {
        game = null;
        loadingImage = null;
        angelImage = null;
        bgImage = null;
        bgDownImage = null;
        bgTopImage = null;
        bgRightImage = null;
        bgLeftImage = null;
        optKeyImage = null;
        roomImage = null;
        smallWingImage = null;
        wheelBigImage = null;
        wheelSmallImage = null;
        roleImage = null;
        choiceImage = null;
        headImage = null;
        buttonsImage = null;
        sendButtonImage = null;
        sendButtonPressedImage = null;
        soundArrowImage = null;
    }

    /**
     * Draws the two-item menu: borders, a title bar 120 px wide centred at one fifth of the screen
     * height, and a dialog whose body height menuH comes from the option image. A highlight bar
     * with arrows on both sides marks the item chosen by menuIndex.
     */
    private void drawContinueMenu(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        for (int x = 0; x < GameCanvas.screenWidth; x += bgTopImage.getWidth()) {
            g.drawImage(bgTopImage, x, 0, 0);
            g.drawImage(bgDownImage, x, GameCanvas.screenHeight - bgDownImage.getHeight(), 0);
        }
        for (int y = 0; y < GameCanvas.screenHeight; y += bgLeftImage.getHeight()) {
            g.drawImage(bgLeftImage, 0, y, 0);
            g.drawImage(bgRightImage, GameCanvas.screenWidth - bgRightImage.getWidth(), y, 0);
        }
        // The room image sits above the title bar, and the wing overlaps it.
        g.drawImage(roomImage, (GameCanvas.screenWidth - roomImage.getWidth()) / 2, GameCanvas.screenHeight / 5 - roomImage.getHeight() - smallWingImage.getHeight() / 3 + 2, 0);
        ImageUtil.drawRegion(g, optKeyImage, 0, 0, optKeyImage.getWidth() / 3, optKeyImage.getHeight(), (GameCanvas.screenWidth - 120) / 2, GameCanvas.screenHeight / 5 - 4, GameCanvas.screenWidth, GameCanvas.screenHeight);
        for (int x = optKeyImage.getWidth() / 3; x < 120 - optKeyImage.getWidth() / 3; x += optKeyImage.getWidth() / 3)
            ImageUtil.drawRegion(g, optKeyImage, optKeyImage.getWidth() / 3, 0, optKeyImage.getWidth() / 3, optKeyImage.getHeight(), (GameCanvas.screenWidth - 120) / 2 + x, GameCanvas.screenHeight / 5 - 4, GameCanvas.screenWidth, GameCanvas.screenHeight);
        ImageUtil.drawRegion(g, optKeyImage, optKeyImage.getWidth() * 2 / 3, 0, optKeyImage.getWidth() / 3, optKeyImage.getHeight(), (GameCanvas.screenWidth + 120) / 2 - optKeyImage.getWidth() / 3, GameCanvas.screenHeight / 5 - 4, GameCanvas.screenWidth, GameCanvas.screenHeight);
        ImageUtil.drawRegion(g, isGoOnImage, 0, 0, isGoOnImage.getWidth(), isGoOnImage.getHeight() / 3, (GameCanvas.screenWidth - isGoOnImage.getWidth()) / 2, GameCanvas.screenHeight / 5 - 4 + (optKeyImage.getHeight() - isGoOnImage.getHeight() / 3) / 2 + 1, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawImage(smallWingImage, (GameCanvas.screenWidth - smallWingImage.getWidth()) / 2, GameCanvas.screenHeight / 5 - smallWingImage.getHeight(), 0);
        ImageUtil.drawRegion(g, angelImage, 0, 0, angelImage.getWidth() / 2, angelImage.getHeight(), (GameCanvas.screenWidth - 120) / 2 - angelImage.getWidth() / 4, GameCanvas.screenHeight / 5 - 4 + (optKeyImage.getHeight() - angelImage.getHeight()) / 2, GameCanvas.screenWidth, GameCanvas.screenHeight);
        ImageUtil.drawRegion(g, angelImage, angelImage.getWidth() / 2, 0, angelImage.getWidth() / 2, angelImage.getHeight(), (GameCanvas.screenWidth + 120) / 2 - angelImage.getWidth() / 4, GameCanvas.screenHeight / 5 - 4 + (optKeyImage.getHeight() - angelImage.getHeight()) / 2, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Two option rows, each a third of the isGoOn sheet, plus 15 px of space.
        int menuH = isGoOnImage.getHeight() * 2 / 3 + 15;
        // The dialog uses its top third as a cap and its middle third repeated to fill the body.
        // Its bottom third closes the frame below menuH.
        ImageUtil.drawRegion(g, dialogImage, 0, 0, dialogImage.getWidth(), dialogImage.getHeight() / 3, (GameCanvas.screenWidth - dialogImage.getWidth()) / 2, (GameCanvas.screenHeight - menuH) / 2 - dialogImage.getHeight() / 3 - 3, GameCanvas.screenWidth, GameCanvas.screenHeight);
        ImageUtil.drawRegion(g, dialogImage, 0, dialogImage.getHeight() / 3, dialogImage.getWidth(), dialogImage.getHeight() / 3, (GameCanvas.screenWidth - dialogImage.getWidth()) / 2, (GameCanvas.screenHeight - menuH) / 2 - 4, GameCanvas.screenWidth, GameCanvas.screenHeight);
        ImageUtil.drawRegion(g, dialogImage, 0, dialogImage.getHeight() / 3, dialogImage.getWidth(), dialogImage.getHeight() / 3, (GameCanvas.screenWidth - dialogImage.getWidth()) / 2, (GameCanvas.screenHeight - menuH) / 2, GameCanvas.screenWidth, GameCanvas.screenHeight);
        ImageUtil.drawRegion(g, dialogImage, 0, dialogImage.getHeight() / 3, dialogImage.getWidth(), dialogImage.getHeight() / 3, (GameCanvas.screenWidth - dialogImage.getWidth()) / 2, (GameCanvas.screenHeight - menuH) / 2 + dialogImage.getHeight() / 3, GameCanvas.screenWidth, GameCanvas.screenHeight);
        ImageUtil.drawRegion(g, dialogImage, 0, dialogImage.getHeight() / 3, dialogImage.getWidth(), dialogImage.getHeight() / 3, (GameCanvas.screenWidth - dialogImage.getWidth()) / 2, (GameCanvas.screenHeight - menuH) / 2 + menuH - dialogImage.getHeight() / 3, GameCanvas.screenWidth, GameCanvas.screenHeight);
        ImageUtil.drawRegion(g, dialogImage, 0, 2 * dialogImage.getHeight() / 3, dialogImage.getWidth(), dialogImage.getHeight() / 3, (GameCanvas.screenWidth - dialogImage.getWidth()) / 2, (GameCanvas.screenHeight - menuH) / 2 + menuH, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(65, 32, 8);
        // The highlight moves by menuH minus one item height per index. Example: a 60-px sheet
        // gives 20-px items, so with menuH 55 item 1 sits 35 px below item 0.
        g.fillRect((GameCanvas.screenWidth - dialogImage.getWidth()) / 2, (GameCanvas.screenHeight - menuH) / 2 + menuIndex * (menuH - isGoOnImage.getHeight() / 3) - 2, dialogImage.getWidth(), isGoOnImage.getHeight() / 3 + 4);
        // Arrows flank the highlighted row 20 px beyond a seventh of the option image width on
        // each side. The arrow sheet's halves give the left and right arrow.
        ImageUtil.drawRegion(g, soundArrowImage, 0, 0, soundArrowImage.getWidth() / 2, soundArrowImage.getHeight(), (GameCanvas.screenWidth - isGoOnImage.getWidth() / 7) / 2 - 20 - soundArrowImage.getWidth() / 2, (GameCanvas.screenHeight - menuH) / 2 + menuIndex * (menuH - isGoOnImage.getHeight() / 3) + (isGoOnImage.getHeight() / 3 - soundArrowImage.getHeight()) / 2, GameCanvas.screenWidth, GameCanvas.screenHeight);
        ImageUtil.drawRegion(g, soundArrowImage, soundArrowImage.getWidth() / 2, 0, soundArrowImage.getWidth() / 2, soundArrowImage.getHeight(), (GameCanvas.screenWidth + isGoOnImage.getWidth() / 7) / 2 + 20, (GameCanvas.screenHeight - menuH) / 2 + menuIndex * (menuH - isGoOnImage.getHeight() / 3) + (isGoOnImage.getHeight() / 3 - soundArrowImage.getHeight()) / 2, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Option rows are the second and third thirds of the sheet. The first is placed at the
        // body top and the second at the body bottom, matching the highlight positions for
        // menuIndex 0 and 1.
        ImageUtil.drawRegion(g, isGoOnImage, 0, isGoOnImage.getHeight() / 3, isGoOnImage.getWidth(), isGoOnImage.getHeight() / 3, (GameCanvas.screenWidth - isGoOnImage.getWidth()) / 2, (GameCanvas.screenHeight - menuH) / 2, GameCanvas.screenWidth, GameCanvas.screenHeight);
        ImageUtil.drawRegion(g, isGoOnImage, 0, isGoOnImage.getHeight() * 2 / 3, isGoOnImage.getWidth(), isGoOnImage.getHeight() / 3, (GameCanvas.screenWidth - isGoOnImage.getWidth()) / 2, (GameCanvas.screenHeight + menuH) / 2 - isGoOnImage.getHeight() / 3, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }
}
