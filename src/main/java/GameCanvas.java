/*
 * Runs the game as one full-screen canvas driven by its own thread. Each pass of run takes about
 * 80 ms. If loading is set, the pass builds the screen named by nextScreen; otherwise it hands the
 * last pressed key to the current screen, updates that screen and repaints. Every switch uses
 * screenId to pick one of ten screen objects, and setScreen disposes the old screen before it
 * creates the new one. The same loop picks the background music from screenId and the game
 * screen's state. Saved progress and fetched texts are read into shared fields at construction,
 * many of them static.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;

public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * While set, the game screen gets 0 in place of any key other than -6 and -7, and each such
	 * key calls gameScreen.effect.trigger().
	 */
	public static boolean resetPending=false;
	public TransitionFlags music;
	public RecordManager recordManager;
	public MagicHouseMidlet midlet;
	
	public boolean visible;
	public boolean loading;
	/**
	 * Id of the live screen. 0 means none: update, input and paint do nothing for it, and
	 * setScreen never disposes it.
	 */
	public int screenId = 0;
	/**
	 * Screen to build on the next tick that finds loading true; it starts at 1.
	 */
	public int nextScreen = 0;
	
	public static boolean challengeMode;
	private TitleScreen titleScreen;
	private OptionsScreen optionsScreen;
	private CreditsScreen creditsScreen;
	private AboutScreen aboutScreen;
	private IntroScreen introScreen;
	private ResultScreen resultScreen;
	private HelpScreen helpScreen;
	
	private PauseScreen pauseScreen;
	
	private RoomMapScreen levelScreen;
	/**
	 * Last key from keyPressed. dispatchInput resets it to 0 on every tick, so only the newest
	 * press between two ticks reaches a screen.
	 */
	public int pendingKey;
	
	private GameScreen gameScreen;
	public boolean paused;
	
	/**
	 * Set once a one-shot win or fail clip has started, so the loop does not start it again.
	 * Cleared when a looping track starts or when sound is off.
	 */
	public boolean musicStopped;
	public boolean normalIntroShown;
	public boolean challengeIntroShown;
	/**
	 * Filled by loadFont and truncated to a byte.
	 */
	public static int charWidth, lineHeight;
	/**
	 * Read from the canvas on the first paint while screenHeight is still 0.
	 */
	public static int screenWidth, screenHeight;
	public static byte saveData[];
	
	public static byte levelData[];
	public static int currentRoom = 1;
	public boolean soundEnabled;
	public Font font;
	
	public int stage ;
	public String versionText = "";
	public boolean[] unlocked = new boolean[2];
	public boolean firstRun = true;
	public int speedLevel = 1;
	public static int fragments;
	public static boolean cheatEnabled = false;
	public static int lives = 0;
	public static int stars = 0;
	public static boolean inputLocked;
	
	public static boolean hasSave = false;
	public static int coins = 0;
	/**
	 * Controls only whether set.mid is started; the clip is loaded either way.
	 */
	public boolean setSoundPlaying = false;
	public static byte[] clearedRooms = new byte[50];
	public static byte[] rawBuffer;
	public InfoRecord textStore;
	public static final String[] textKeys = new String[]{"4","2"};
	public String titleText = "";
	public String hintText = "";
	public String nameText = "";
	public String authorText = "";
	public boolean hasNames = false;
	private Thread gameThread;
	private String storeKeyA = "591";
	private String storeKeyB = "003";
	public static int volume = 3;
	
	public boolean flagU = false;
	public boolean flagV = false;
	
	/**
	 * Order matters: loading and nextScreen are set and save data is read before the thread
	 * starts, so the first tick builds screen 1 with progress already loaded.
	 */
	public GameCanvas(MagicHouseMidlet midlet) {
		// 设置canvas为全屏模式
		setFullScreenMode(true);
		// 初始化midlet
		this.midlet = midlet;
		// 在初始化屏幕之前设置初始化标志
		loading=true;
		// 初始化屏幕
		screenId=0;
		nextScreen=1;
		// 设置可见标志
		visible=true;
		// 加载字体
		loadFont();
		// 创建音乐播放器
		this.music = new TransitionFlags();
		this.recordManager = new RecordManager(this);
		
		loadSaveData();
		// 启动线程
		startThread();
	}
	
	/**
	 * Clears title and hint, then copies every text from textStore. The store is fetched only
	 * once, with textKeys[index], so a later call with another index reuses the first result. If
	 * the fetch throws, title and hint stay empty and the other fields keep their values.
	 */
	public final void loadTexts(int index){
		titleText = "";
		hintText = "";
		final String key = textKeys[index];
		if (this.textStore == null) {
			try {
				this.textStore = InfoProvider.fetch(storeKeyA, storeKeyB, null, null, key);
			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}
		}
		// Name and author are copied only when both are present; otherwise nameText and authorText
		// keep earlier values, such as those read from the save.
		this.hasNames = (this.textStore.name != null && this.textStore.author != null);
		if (this.hasNames) {
			this.nameText = this.textStore.name;
			this.authorText = this.textStore.author;
		}
		this.titleText = this.textStore.title;
		this.hintText = this.textStore.hint;
		stage = this.textStore.stage;
		this.versionText = this.textStore.version;
	}
	
	//读取存档
	private void loadSaveData() {
		// With a "cheat" record, saveData is parsed after the load call in a fixed order that is
		// the record's layout: a flag, three bytes, four strings, a flag, a byte, a string and two
		// unlock flags. Without the record, progress resets to zero and false.
		if (this.recordManager.exists("cheat")) {
			this.recordManager.load("cheat", 2);
			try {
				ByteArrayInputStream bis = new ByteArrayInputStream(GameCanvas.saveData);
				DataInputStream dis = new DataInputStream(bis);

				GameCanvas.hasSave = dis.readBoolean();
				// readByte is signed, so a stored 200 comes back as -56.
				GameCanvas.coins = dis.readByte();
				GameCanvas.lives = dis.readByte();
				GameCanvas.resetPending = false;
				
				GameCanvas.stars = dis.readByte();
				this.nameText = dis.readUTF();
				this.authorText = dis.readUTF();
				this.titleText = dis.readUTF();
				this.hintText = dis.readUTF();
				this.hasNames = dis.readBoolean();
				this.stage = dis.readByte();
				this.versionText = dis.readUTF();
				this.unlocked[0] = dis.readBoolean();
				this.unlocked[1] = dis.readBoolean();

				bis.close();
				dis.close();
				// Released after parsing. On an IOException it stays set, and the fields read
				// before the failure keep their new values.
				GameCanvas.saveData = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			 GameCanvas.hasSave = false;
			 GameCanvas.coins = 0;
			 GameCanvas.resetPending = false;
			 GameCanvas.stars = 0;
			 GameCanvas.lives = 0;
			 this.unlocked[0] = false;
			 this.unlocked[1] = false;
		}
	}
	
	private void startThread() {
		gameThread=new Thread(this);
		gameThread.start();
	}
	
	/**
	 * Loops as long as gameThread is this thread; each pass does work only while visible is true.
	 */
	public final void run(){
		// 循环
		while(Thread.currentThread()==gameThread) {
			if(visible) {
				// 获得循环开始时间
				long startTime=System.currentTimeMillis();
				// 获取正确的屏幕
				if(loading) {
					// A screen switch takes a whole tick: that tick builds the screen and skips
					// input, update and paint.
					setScreen(nextScreen);
					loading=false;
				}
				else {
					// Input runs before update so that a key acts in the same frame.
					// serviceRepaints waits for paint, so the frame time includes drawing.
					dispatchInput();
					updateScreen();
					repaint();
					serviceRepaints();
				}
				if(soundEnabled){
					switch(screenId){
					default:
						{
							// Music is chosen only when nothing is playing. A looping track (count
							// -1) is left alone, and once a one-shot clip ends this block runs
							// again on a later tick.
							if(!TransitionFlags.playing&&!loading){
								switch(screenId){
								case 0:
								case 1:
									break;
								case 4:
								{
									switch(gameScreen.state){
										case 5:
										{
											TransitionFlags.stop();
											music.load("/mainSound.mid",-1);
											music.play();
											if(musicStopped)musicStopped=false;
										}
										break;
										case 0:
										case 1:
										case 2:
										case 6:
										{
											TransitionFlags.stop();
											music.load("/game.mid",-1);
											music.play();
											if(musicStopped)musicStopped=false;
										}
										break;
										// Win and fail clips play once; musicStopped stops them
										// from restarting after they end while the state holds.
										case 3:{
											if(!musicStopped){
												TransitionFlags.stop();
												music.load("/win.mid",1);
												music.play();
												musicStopped=true;
											}
										}
										break;
										case 4:{
											if(!musicStopped){
												TransitionFlags.stop();
												music.load("/fail.mid",1);
												music.play();
												musicStopped=true;
											}
										}
										break;
										// When setSoundPlaying is false the clip is loaded but not
										// started, so this block loads it again on each tick.
										case 7:{
											TransitionFlags.stop();
											music.load("/set.mid",1);
											if(setSoundPlaying)music.play();
										}
										break;
										
									}
								}
								break;
								case 13:
								{
									TransitionFlags.stop();
									music.load("/set.mid",1);
									if(setSoundPlaying)music.play();
								}break;
								case 9:
								case 8:
								case 7:
								case 6:
								case 5:case 3:case 2:{
									TransitionFlags.stop();
									music.load("/mainSound.mid",-1);
									music.play();
									if(musicStopped)musicStopped=false;
								}
								}
							}
						}
						break;
						
					}
				}
				else if(TransitionFlags.playing){
					TransitionFlags.stop();
					if(musicStopped)musicStopped = false;				
				}
				// 添加延时，保持每帧不少于80毫秒
				long endTime=System.currentTimeMillis()-startTime;
				try {
					if(endTime<80L) Thread.sleep(80L-endTime);
				}
				catch(Exception e) {
					System.out.println("run:"+e);
				}
			}
		}
	}
	/**
	 * Runs on the UI thread and shares its lock with setScreen. Only the title screen is
	 * null-checked; the others rely on setScreen having built them before screenId names them.
	 */
	public final synchronized void paint(Graphics g) {
		if(screenHeight==0) {
			screenWidth=getWidth();
			screenHeight=getHeight();
		}
		switch(screenId){
		case 0:break;
		case 1:
		{
			if(titleScreen!=null) 
				titleScreen.paint(g);
		}
		break;
		case 2:
		{
			introScreen.paint(g);
		}
		break;
		case 3:
		{
			levelScreen.paint(g);
		}
		break;
		case 4:
		{
			gameScreen.paint(g);
		}
		break;
		case 13:{
			aboutScreen.paint(g);
		}break;case 5:{
			pauseScreen.paint(g);
		}break;
		case 6:{
			optionsScreen.paint(g);
		}break;
		case 7:{
			helpScreen.paint(g);
		}break;
		case 9:{
			creditsScreen.paint(g);
		}break;
		case 8:{
			resultScreen.paint(g);
		}break;
		}
	}
	private void updateScreen() {
		switch(screenId){
		case 0:
		{
		}
		break;
		case 1:
		{
			titleScreen.update();
		}
		break;
		case 2:
		{
			introScreen.update();
		}
		break;
		case 3:
		{
			levelScreen.update();
		}
		break;
		case 4:
		{
			gameScreen.update();
		}
		break;
		case 13:{
			aboutScreen.update();
		}break;
		case 5:{
			pauseScreen.update();
		}break;
		case 6:{
			optionsScreen.update();
		}break;
		case 7:{
			helpScreen.update();
		}break;
		case 9:{
			creditsScreen.update();
		}break;
		case 8:{
			resultScreen.update();
		}break;
		}
	}
	private void dispatchInput() {
		switch(screenId){
		case 0:
		{
			
		}
		break;
		case 1:
		{
			titleScreen.handleKey(pendingKey);
		}
		break;
		case 2:
		{
			introScreen.handleKey(pendingKey);
		}
		break;
		case 3:
		{
			levelScreen.handleKey(pendingKey);
		}
		break;
		case 4:
		{
			// While inputLocked is set, keys pass straight through and resetPending is ignored.
			if(inputLocked){
				gameScreen.handleKey(pendingKey);
				break;
			}
			if(resetPending) {
				// Under resetPending, -6 and -7 still reach the game screen; any other key becomes
				// 0 after triggering the effect.
				if(this.pendingKey!=-6&&this.pendingKey!=-7){
					pendingKey = 0;
					gameScreen.effect.trigger();
					gameScreen.handleKey(pendingKey);
				}else{
					gameScreen.handleKey(pendingKey);
				}
			}else{
				gameScreen.handleKey(pendingKey);
			}	
		}
		break;
		case 13:{
			aboutScreen.handleKey(pendingKey);
		}break;
		case 5:{
			pauseScreen.handleKey(pendingKey);
		}break;
		case 6:{
			optionsScreen.handleKey(pendingKey);
		}break;
		case 7:{
			helpScreen.handleKey(pendingKey);
		}break;
		case 9:{
			creditsScreen.handleKey(pendingKey);
		}break;
		case 8:{
			resultScreen.handleKey(pendingKey);
		}break;
		}
		// Clearing here makes each press count for one tick only.
		pendingKey=0;
	}
	/**
	 * Ignored while a screen is loading, so a press during a switch is lost; an unread earlier
	 * press is overwritten.
	 */
	public final void keyPressed(int keycode) {
		if(!loading) {
			pendingKey=keycode;
		}
	}
	
	/**
	 * Any release clears the game screen's held key.
	 */
	public final synchronized void keyReleased(int keyCode)	{
		if (this.gameScreen != null)
			this.gameScreen.heldKey = 0;
	}
	
	private void loadFont() {
		font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		// Width is measured from one fixed character. The byte casts wrap values above 127 to
		// negative numbers.
		charWidth=((byte)(font.charWidth('\u674e')));
		lineHeight=((byte)(font.getHeight()));
	}
	
	private synchronized void setScreen(int id) {
		// The old screen is disposed before the new one is created, so two screens never exist at
		// once. Calling with the current id rebuilds that screen. paint and keyReleased, which run on
		// the UI thread, share this lock, so they never meet a screen that is half switched.
		if(screenId!=0) {
			// The old screen is released and garbage collection is requested before the next one
			// is allocated.
			disposeScreen(screenId);
			System.gc();
		}
		this.screenId = id;
		switch(id){
		case 0:
		{
		}
		break;
		case 1:
		{
			if(titleScreen==null) 
				titleScreen=new TitleScreen(this);
		}
		break;
		case 2:
		{
			if(introScreen==null) 
				introScreen=new IntroScreen(this);
		}
		break;
		case 3:
		{
			// Entering the room map always leaves flagV false.
			if(this.flagV){
				this.flagV = false;
			}
			if(levelScreen==null) 
				levelScreen=new RoomMapScreen(this);
		}
		break;
		case 4:
		{
			if(gameScreen==null)
				gameScreen=new GameScreen(this);
		}
		break;
		case 13:{
			if(aboutScreen==null) 
				aboutScreen=new AboutScreen(this);
		}break;
		case 5:{
			if(pauseScreen==null) 
				pauseScreen=new PauseScreen(this);
		}break;
		case 6:{
			if(optionsScreen==null) 
				optionsScreen=new OptionsScreen(this);
		}break;
		case 7:{
			if(helpScreen==null) 
				helpScreen=new HelpScreen(this);
		}break;
		case 9:{
			if(creditsScreen==null) 
				creditsScreen=new CreditsScreen(this);
		}break;
		case 8:{
			if(resultScreen==null) 
				resultScreen=new ResultScreen(this);
		}break;
		}
	}
	
	private void disposeScreen(int id) {
		{
			switch(id){
			case 0:
			{
			}
			break;
			case 1:
			{
				titleScreen.dispose();
				titleScreen=null;
			}
			break;
			case 2:
			{
				introScreen.dispose();
				introScreen=null;
			}
			break;
			case 3:
			{
				levelScreen.dispose();
				levelScreen=null;
			}
			break;
			case 4:
			{
				gameScreen.dispose();
				gameScreen=null;
			}
			break;
			case 13:{
				aboutScreen.dispose();
				aboutScreen=null;
			}break;
			case 5:{
				pauseScreen.dispose();
				pauseScreen=null;
			}break;
			case 6:{
				optionsScreen.dispose();
				optionsScreen=null;
			}break;
			case 7:{
				helpScreen.dispose();
				helpScreen=null;
			}break;
			case 9:{
				creditsScreen.dispose();
				creditsScreen=null;
			}break;
			case 8:{
				resultScreen.dispose();
				resultScreen=null;
			}break;
			}
		}
	}
	
	/**
	 * Signals the platform to destroy the MIDlet, then calls destroyApp(false); any exception is
	 * only printed.
	 */
	public final void exitGame() {
		try{
			midlet.notifyDestroyed();
			midlet.destroyApp(false);
		}catch(Exception e)
		{
			System.out.println("\u951f\u527f\u7b79\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7"+e);
		}
	}
	
	/**
	 * Becoming visible resumes the run loop and, if sound is on, restarts the shared player where
	 * it stopped.
	 */
	public final void showNotify(){
		visible=true;
		if(soundEnabled&&TransitionFlags.player!=null){
			try
			{
				TransitionFlags.player.start();
			}
			catch (IllegalStateException err)
			{
				err.printStackTrace();
			}
			catch (MediaException err)
			{
				err.printStackTrace();
			}
		}
	}
	
	/**
	 * Hiding stops all loop work and pauses the shared player, so showNotify can resume it.
	 */
	public final void hideNotify(){
		visible=false;
		if(soundEnabled&&TransitionFlags.player!=null){
			try
			{
				TransitionFlags.player.stop();
			}
			catch (IllegalStateException err)
			{
				err.printStackTrace();
			}
			catch (MediaException err)
			{
				err.printStackTrace();
			}
		}
	}
	
}
