/*
 * Draws one game object from a sprite sheet split into a grid of 6 columns by 5 rows, each cell
 * image width/6 wide and image height/5 tall. Each draw method picks a cell from state,
 * segmentIndex, an argument or GameScreen.tick. It passes that source rectangle, the position x, y
 * and clipWidth, clipHeight to ImageUtil.drawRegion. Offsets multiply before dividing, so on a 96
 * by 80 sheet column 4 starts at 96*4/6 = 64 and row 2 at 32. column, row, width, height and the
 * four boolean flags are not read here.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileSprite 

{
	public int x;
	public int y;
	public int state;
	public int segmentCount;//块数
	public int segmentIndex;//当前块序号
	public int column;
	public int row;
	public int width;
	public int height;
	public boolean active;
	public boolean visible;
	public boolean solid;
	public boolean marked;
	public Image image;
	public int clipWidth;
	public int clipHeight;
	/**
	 * Only the image and clip size are set; position, state and segment fields start at 0 until a
	 * caller sets them.
	 */
	public TileSprite(Image image, int clipWidth, int clipHeight)
	{
		this.image = image;
		this.clipHeight = clipHeight;
		this.clipWidth = clipWidth;
	}

	/**
	 * Always draws row 2, column 0.
	 */
	public final void drawLeftCap(Graphics g) {
		ImageUtil.drawRegion(g, this.image, 0, this.image.getHeight() * 2 / 5, this.image.getWidth()/6, this.image.getHeight()/5, this.x, this.y, this.clipWidth, this.clipHeight);
	}

	public final void drawWalkLeft(Graphics g)
	{
		// Cycles through row 0, columns 3 to 5; segmentIndex 4 gives 4 % 3 = 1, so column 4.
		switch (this.segmentIndex % 3)
		{
		case 0:
			ImageUtil.drawRegion(g, this.image, this.image.getWidth()*3/6, 0, this.image.getWidth()/6, this.image.getHeight()/5, this.x, this.y, this.clipWidth, this.clipHeight);
			break;
		case 1:
			ImageUtil.drawRegion(g, this.image, this.image.getWidth()*4/6, 0, this.image.getWidth()/6, this.image.getHeight()/5, this.x, this.y, this.clipWidth, this.clipHeight);
			break;
		case 2:
			ImageUtil.drawRegion(g, this.image, this.image.getWidth()*5/6, 0, this.image.getWidth()/6, this.image.getHeight()/5, this.x, this.y, this.clipWidth, this.clipHeight);
			break;
		}
	}

	public final void drawWalkRight(Graphics g)
	{
		// Cycles through row 0, columns 0 to 2 in the same way as drawWalkLeft.
		switch (this.segmentIndex % 3)
		{
		case 0:
			ImageUtil.drawRegion(g, this.image, this.image.getWidth()*0/6, 0, this.image.getWidth()/6, this.image.getHeight()/5, this.x, this.y, this.clipWidth, this.clipHeight);
			break;
		case 1:
			ImageUtil.drawRegion(g, this.image, this.image.getWidth()*1/6, 0, this.image.getWidth()/6, this.image.getHeight()/5, this.x, this.y, this.clipWidth, this.clipHeight);
			break;
		case 2:
			ImageUtil.drawRegion(g, this.image, this.image.getWidth()*2/6, 0, this.image.getWidth()/6, this.image.getHeight()/5, this.x, this.y, this.clipWidth, this.clipHeight);
			break;
		}
	}

	public final void drawBottomRow(Graphics g)
	{
		// In row 4, the first segment uses column 0 and the last uses column 4. Middle segments
		// alternate between column 1 for even indexes and column 2 for odd ones. With segmentCount
		// 1, index 0 takes the first branch.
		if(this.segmentIndex == 0){
			ImageUtil.drawRegion(g, this.image, 0, this.image.getHeight()*4/5, this.image.getWidth()/6, this.image.getHeight()/5, this.x, this.y, this.clipWidth, this.clipHeight);
		}else if(this.segmentIndex == this.segmentCount - 1){
			ImageUtil.drawRegion(g, this.image, this.image.getWidth()*4/6, this.image.getHeight()*4/5, this.image.getWidth()/6, this.image.getHeight()/5, this.x, this.y, this.clipWidth, this.clipHeight);
		}else if(this.segmentIndex%2 == 0){
			ImageUtil.drawRegion(g, this.image, this.image.getWidth()/6, this.image.getHeight()*4/5, this.image.getWidth()/6, this.image.getHeight()/5, this.x, this.y, this.clipWidth, this.clipHeight);
		}else{
			ImageUtil.drawRegion(g, this.image, this.image.getWidth()*2/6, this.image.getHeight()*4/5, this.image.getWidth()/6, this.image.getHeight()/5, this.x, this.y, this.clipWidth, this.clipHeight);
		}
	}

	public final void drawSideEdge(Graphics g)
	{
		// Same as drawBottomRow except for the ends: the first segment uses row 1, column 4, and
		// the last uses row 4, column 0.
		if(this.segmentIndex == 0){
			ImageUtil.drawRegion(g, this.image, this.image.getWidth()*4/6, this.image.getHeight()/5, this.image.getWidth()/6, this.image.getHeight()/5, this.x, this.y, this.clipWidth, this.clipHeight);
		}else if(this.segmentIndex == this.segmentCount - 1){
			ImageUtil.drawRegion(g, this.image, 0, this.image.getHeight()*4/5, this.image.getWidth()/6, this.image.getHeight()/5, this.x, this.y, this.clipWidth, this.clipHeight);
		}else if(this.segmentIndex%2 == 0){
			ImageUtil.drawRegion(g, this.image, this.image.getWidth()/6, this.image.getHeight()*4/5, this.image.getWidth()/6, this.image.getHeight()/5, this.x, this.y, this.clipWidth, this.clipHeight);
		}else{
			ImageUtil.drawRegion(g, this.image, this.image.getWidth()*2/6, this.image.getHeight()*4/5, this.image.getWidth()/6, this.image.getHeight()/5, this.x, this.y, this.clipWidth, this.clipHeight);
		}
	}
	
	public final void drawAnimated(Graphics g)
	{
		// State 0 animates in row 1, changing frame every 13 ticks over a 52-tick cycle with
		// columns 2, 3, 0, 3. Tick 30 gives 30/13 = 2, so column 0. Any other state shows row 4,
		// column 5.
		if(this.state == 0){
			switch(GameScreen.tick/13%4){
				case 0:
					ImageUtil.drawRegion(g, this.image, this.image.getWidth()*2/6, this.image.getHeight()/5, this.image.getWidth()/6, this.image.getHeight()/5, this.x, this.y, this.clipWidth, this.clipHeight);
					break;
				case 1:
					ImageUtil.drawRegion(g, this.image, this.image.getWidth()*3/6, this.image.getHeight()/5, this.image.getWidth()/6, this.image.getHeight()/5, this.x, this.y, this.clipWidth, this.clipHeight);
					break;
				case 2:
					ImageUtil.drawRegion(g, this.image, this.image.getWidth()*0/6, this.image.getHeight()/5, this.image.getWidth()/6, this.image.getHeight()/5, this.x, this.y, this.clipWidth, this.clipHeight);
					break;
				case 3:
					ImageUtil.drawRegion(g, this.image, this.image.getWidth()*3/6, this.image.getHeight()/5, this.image.getWidth()/6, this.image.getHeight()/5, this.x, this.y, this.clipWidth, this.clipHeight);
					break;
			}
		}else{
			ImageUtil.drawRegion(g, this.image, this.image.getWidth()*5/6, this.image.getHeight()*4/5, this.image.getWidth()/6, this.image.getHeight()/5, this.x, this.y, this.clipWidth, this.clipHeight);
		}
	}

	public final void drawLeftSegment(Graphics g, int i)
	{
		// Values 0 and 1 use row 3, column 0; 2 and 3 use column 1; any other value draws nothing.
		switch (i) {
		case 0:
		case 1:
			ImageUtil.drawRegion(g, this.image, 0, this.image.getHeight() * 3 / 5, this.image.getWidth()/6, this.image.getHeight()/5, this.x, this.y, this.clipWidth, this.clipHeight);
			break;
		case 2:
		case 3:
			ImageUtil.drawRegion(g, this.image, this.image.getWidth()/6, this.image.getHeight() * 3 / 5, this.image.getWidth()/6, this.image.getHeight()/5, this.x, this.y, this.clipWidth, this.clipHeight);
			break;
		}
	}

	public final void drawRightSegment(Graphics g, int i)
	{
		// Values 0 and 1 use row 3, column 3; 2 and 3 use column 2; any other value draws nothing.
		switch (i) {
		case 0:
		case 1:
			ImageUtil.drawRegion(g, this.image, this.image.getWidth()*3/6, this.image.getHeight() * 3 / 5, this.image.getWidth()/6, this.image.getHeight()/5, this.x, this.y, this.clipWidth, this.clipHeight);
			break;
		case 2:
		case 3:
			ImageUtil.drawRegion(g, this.image, this.image.getWidth()*2/6, this.image.getHeight() * 3 / 5, this.image.getWidth()/6, this.image.getHeight()/5, this.x, this.y, this.clipWidth, this.clipHeight);
			break;
		}
	}

	// 按i(三分之一为单位)裁去底部后绘制
	public final void drawBarCropped(Graphics g, int i)
	{
		// Draws the top of row 1, column 1, dropping i thirds of the cell height. With a 16-pixel
		// cell, i = 1 draws 16 - 16*1/3 = 11 rows and i = 3 draws none.
		ImageUtil.drawRegion(g, this.image, this.image.getWidth()/6, this.image.getHeight()/5, this.image.getWidth()/6, this.image.getHeight()/5 - (this.image.getHeight()/5)*i/3, this.x, this.y, this.clipWidth, this.clipHeight);
	}

	public final void drawBarTop(Graphics g, int i)
	{
		// Draws the bottom i thirds of the same cell, shifted down by the part left out. With a
		// 16-pixel cell, i = 1 draws 5 rows from source y 27 at y + 11, which completes what
		// drawBarCropped leaves out for the same i.
		ImageUtil.drawRegion(g, this.image, this.image.getWidth()/6, this.image.getHeight()*2/5 - (this.image.getHeight()/5)*i/3, this.image.getWidth()/6, (this.image.getHeight()/5)*i/3 , this.x, this.y + (this.image.getHeight()/5 - (this.image.getHeight()/5)*i/3), this.clipWidth, this.clipHeight);
	}

	public final void drawCounter(Graphics g)
	{
		// In row 2, a state above 4 alternates with parity: state 5 uses column 2 and state 6 uses
		// column 1. States 3 and 4 use column 3, and 2 or below use column 4.
		if(this.state > 4){
			ImageUtil.drawRegion(g, this.image, this.image.getWidth()*(1+this.state%2)/6, this.image.getHeight()*2/5, this.image.getWidth()/6, this.image.getHeight()/5, this.x, this.y, this.clipWidth, this.clipHeight);
		}else if(this.state > 2){
			ImageUtil.drawRegion(g, this.image, this.image.getWidth()*3/6, this.image.getHeight()*2/5, this.image.getWidth()/6, this.image.getHeight()/5, this.x, this.y, this.clipWidth, this.clipHeight);
		}else{
			ImageUtil.drawRegion(g, this.image, this.image.getWidth()*4/6, this.image.getHeight()*2/5, this.image.getWidth()/6, this.image.getHeight()/5, this.x, this.y, this.clipWidth, this.clipHeight);
		}
	}
	


}
