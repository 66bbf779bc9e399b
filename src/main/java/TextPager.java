import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Splits text into lines that fit a box and pages through them. Each line is stored in pageRanges
 * as a "start,count" string indexing chars.
 */
public final class TextPager
{
	public KiteMidlet midlet;    // ref to main class
	public int panelWidth;
	public Font textFont,bodyFont,titleFont;
	public short titleHeight = 0, lineHeight;
	public int boxWidth = 0,boxHeight = 0,contentWidth = 0,
	contentHeight = 0,padding = 0, currentPage = 1,
	scrollOffset = 0,linesPerPage;
	public boolean pagedByLine = false,lastPage = false;
	public String title = "";
	public Vector pageRanges;
	public char []chars;

	public TextPager(final KiteMidlet midlet)
	{

		// initialise reference to midlet

		this.midlet = midlet;
		this.panelWidth = midlet.gameCanvas.screenWidth;
	}
	/**
	 * Only Canvas.UP and Canvas.DOWN are handled; other directions are ignored.
	 */
	public final void turnPage(int direction){
		switch(direction){
			case Canvas.UP:{ // page up
				if(this.currentPage>1){
					this.currentPage--;
					lastPage = false;
					// Without pagedByLine, each page step scrolls one line.
					this.scrollOffset = pagedByLine?((currentPage-1)*this.linesPerPage):(currentPage-1);
					midlet.gameCanvas.repaint();
				}
				break;
			}
			case Canvas.DOWN:{ // page down
				if(!this.lastPage && (currentPage+1)<pageRanges.size()){
					this.currentPage++;
				}
				else if(lastPage)
					return;
				this.scrollOffset = pagedByLine?((currentPage-1)*this.linesPerPage):(currentPage-1);
				if(this.scrollOffset+this.linesPerPage>pageRanges.size()-1)
					lastPage = true;
				else
					lastPage = false;
				midlet.gameCanvas.repaint();
				break;
			}
		}

	}
	private void reset(){
		this.titleHeight = 0;
		this.boxWidth = 0;
		this.boxHeight = 0;
		this.contentWidth = 0;
		this.contentHeight = 0;
		this.padding = 0;
		this.currentPage = 1;
		this.scrollOffset = 0;
		this.pagedByLine = false;
		this.lineHeight = 0;
		this.lastPage = false;
		this.title = "";
	}

	public final void layout(String text,Font textfont,
		int panelWidth,
		int panelHeight,
		int panelPadding,
		String title,
		boolean pagedByLine)
	{
		reset();
		chars = new char[text.length()+1];
		int anchorIndex = 0 , pageCount = 1, page = pageCount,i = 0,lineWidth = 0;
		for(int j = 0 ;j<text.length();j++){
			chars[j] = text.charAt(j);
		}
		// find layout for a proportional font within a container defined by
		// panelWidth x panelHeight pixels using the specified panelPadding
		// and store the line ranges
		textFont = textfont;
		// Adds one pixel of spacing between lines.
		lineHeight = (short)(textFont.getHeight	()+1);
		// fetch other fonts
		bodyFont = Font.getFont(textFont.getFace(),textFont.getStyle(),Font.SIZE_MEDIUM);
		titleFont = Font.getFont(textFont.getFace(),Font.STYLE_BOLD,Font.SIZE_MEDIUM);
		short charHeight = (short)bodyFont.getHeight();
		this.title = title;
		short titleWidth = 0;
		// Compared by reference, so only the same empty string object counts as no title.
		if(this.title!="")
		{
			titleHeight = (short)(charHeight+2);
			// calculate titleWidth
			titleWidth = (short)(bodyFont.stringWidth(this.title) + 2*panelPadding);
		}
		else
		{
			titleHeight = 0;
		}
		// retrieve other arguments
		this.boxWidth = panelWidth;
		this.boxHeight = panelHeight;
		this.pagedByLine = pagedByLine;
		this.padding = panelPadding;
		// check that width of widest character in font doesn't exceed
		// width of container
		// if it does, increase with appropriately.
		if (this.boxWidth < (this.textFont.charWidth('W') << 2) + (2 * padding))
		{
			this.boxWidth = (this.textFont.charWidth('W') << 2) + (2 * padding);
		}
		// check that height of font doesn't exceed height of container
		// if it does, increase height appropriately.
		if (this.boxHeight< lineHeight + 2 * this.padding + this.titleHeight)
		{
			this.boxHeight = lineHeight + 2 * padding + titleHeight;
		}
		// compare with titleWidth
		if(this.boxWidth<=titleWidth){
			this.boxWidth = titleWidth;
		}
		int pageRangesSize = 1;
		int length = chars.length;
		// adjust the 'working' container dimensions to allow for the padding
		this.contentWidth = this.boxWidth - (2 * padding);
		this.contentHeight = this.boxHeight - (2 * padding) - titleHeight;
		// Whole lines only. E.g. contentHeight 100 and lineHeight 13 give 7 lines.
		this.linesPerPage = contentHeight / lineHeight; // how many whole lines in this container
		int incr = 0;  // lines added to the current page
		// iterate thru remaining chars in buffer
		pageRanges = new Vector(1);
		for(i = 0;i<length;i++){
			// A '|' is never measured; it only forces a line break and is left out of both ranges.
			if(chars[i]!='|')
				lineWidth+=textFont.charWidth(chars[i]);
			// '|' forces a line break
			if(chars[i] == '|'){
				if (page == pageRangesSize) {
					pageRanges.addElement(new StringBuffer().append( anchorIndex).append(",").append(i-anchorIndex).toString());
					incr++;
				} else {
					page++;
				}
				anchorIndex = i+1;
				lineWidth = 0;
			}else if (lineWidth > contentWidth) {

				// need to trim some word-wrapped characters off this line
				// determine if character at this position is a space or word break
				if(chars[i]!=' '&&chars[i]!='#'){
					// walk back to the start of the current word,
					// unless the word is wider than the line
					int lineStart = i;
					short wordWidth = 0;
					wordWidth+=textFont.charWidth(chars[i]);
					while((chars[i])!=' '){
						if(wordWidth>=contentWidth){
							break;
						}
						if (i > 0) {
							i--;
						}
						wordWidth+=textFont.charWidth(chars[i]);
					}
					// move back one character if possible
					// to avoid character chopping
					// in general,this handles specific case
					// where we're on a character boundary
					if(wordWidth>=contentWidth){
						i=lineStart;
						if(lineStart>1&&chars[i-2]!=' '){
							if (i > 1) {
								i-=2;
							}
						}
					}
				}

				// make a line entry

				int lineLength = i - anchorIndex;
				if (page == pageRangesSize) {
					pageRanges.addElement(new StringBuffer().append( anchorIndex).append(",").append(lineLength).toString());
					incr++;
				} else {
					page++;
				}
				// The next line starts at the break character. A leading space left there is
				// trimmed in paint.
				anchorIndex = i;
				// decrement i as appropriate to handle working with
				// single-width characters... recall that stringWidth will
				// be more than 0 when i equals 0 on the first go around the
				// loop
				lineWidth = 0;
				// need to offset chars array to get correct lineWidth
				if(i>0) i--;
				// measure char at i+1 to get correct lineWidth for first
				// char in next line
				textFont.charWidth(chars[i]);
			}
			// After linesPerPage lines have been recorded, the counters move on to the next page.
			if (incr == linesPerPage) {
				pageRangesSize++;
				page++;
				incr = 0;
			}
		}
		// for completeness, insert any remaining lines where
		// it makes sense to do so
		if (page == pageRangesSize)
		{
			pageRanges.addElement(new StringBuffer().append(anchorIndex).append(",").append(length - anchorIndex -1).toString());
		}
		this.scrollOffset = pagedByLine?
							((currentPage-1)*this.linesPerPage):(currentPage-1);
		if(this.scrollOffset+this.linesPerPage>pageRanges.size()-1)
			 lastPage = true;
		 else
			 lastPage = false;
	}

	/**
	 * The background and bottom bar are drawn for a 240x320 screen, whatever the box size.
	 */
	public final void paint(
		final Graphics g,
		int x,
		int y,
		int textAlign,
		int titleAlign)
	{
		g.setColor(0X3da2F0);
		g.fillRect(x,y,240,320);
		g.setColor(0X0a62a6);
		g.drawRect(x,y,boxWidth,(boxHeight+15));
		g.fillRect(0,320-titleFont.getHeight(),panelWidth,
		titleFont.getHeight());
		g.fillRect(x,y,boxWidth,this.titleHeight);
		g.setColor(0XFFFFFF);
		int titleOffset = 0;
		switch(titleAlign){
			case Graphics.HCENTER:{
				titleOffset = this.contentWidth>>1;
				break;
			}
			case Graphics.LEFT:{
				titleOffset = 0;
				break;
			}
			case Graphics.RIGHT:{
				titleOffset = this.contentWidth;
				break;
			}
		}
		g.setFont(this.titleFont);

		g.drawString(this.title,x+titleOffset+this.padding,y+3,titleAlign|Graphics.TOP);
		g.setFont(this.textFont);
		int pageSize = this.pageRanges.size();
		// The bar and arrows appear only when there are more lines than fit on one page.
		if(pageSize>this.linesPerPage){
			g.setColor(0X0a62a6);
			g.fillRect(x,320-titleFont.getHeight(),boxWidth,
				titleFont.getHeight());
			// paint arrow according to the current page number
			if(!lastPage && (this.currentPage-1 == 0))
			{
				g.setColor(0XFFFFFF);
				int dy = y+this.boxHeight-this.padding;
				int dx = x+((boxWidth)>>1)-4;
				// down arrow
				g.drawRect(dx+1,dy+1+3,5,1);
				g.drawRect(dx+2,dy+2+3,3,1);
				g.drawRect(dx+3,dy+3+3,1,1);
			}
			else if(!lastPage && (this.currentPage-1 != 0))
			{
				g.setColor(0XFFFFFF);
				int dy = y+this.boxHeight-this.padding;
				int dx = x+((boxWidth)>>1)-4;
				// up arrow
				g.drawRect(dx-1,dy+1,1,1);
				g.drawRect(dx-2,dy+2,3,1);
				g.drawRect(dx-3,dy+3,5,1);

				int dx1 = x+((boxWidth)>>1);
				// down arrow
				g.drawRect(dx1+1,dy+1,5,1);
				g.drawRect(dx1+2,dy+2,3,1);
				g.drawRect(dx1+3,dy+3,1,1);
			}
			else if(lastPage)
			{
				g.setColor(0XFFFFFF);
				int dy1 = y+this.boxHeight-this.padding;
				int dx1 = x+((boxWidth)>>1);
				// up arrow
				g.drawRect(dx1-1,dy1+1,1,1);
				g.drawRect(dx1-2,dy1+2,3,1);
				g.drawRect(dx1-3,dy1+3,5,1);
			}

		}
		int dx = x+padding;
		int dy = y+(padding)+titleHeight;
		int horizontalOffset = 0;
		switch(textAlign){
			case Graphics.HCENTER:{
				horizontalOffset = this.contentWidth>>1;
				break;
			}
			case Graphics.LEFT:{
				horizontalOffset = 0;
				break;
			}
			case Graphics.RIGHT:{
				horizontalOffset = this.contentWidth;
				break;
			}
		}
		for(int i =0;i<linesPerPage;i++){
			// Guards the last page, which may hold fewer than linesPerPage lines.
			if (scrollOffset + i < pageRanges.size()) {
				String  range = (pageRanges.elementAt(scrollOffset
							+ i)).toString();
				int comma = range.indexOf(",");
				int start = Integer.parseInt(range.substring(0, comma));
				int count = Integer.parseInt(range.substring(comma + 1, range
								.length()));
				String line = new String(chars, start,
						count).trim();
				
				g.setColor(0XFFFFFF);
				g.drawString(line,dx+horizontalOffset,dy,textAlign|Graphics.TOP);
				dy+=lineHeight;
			}
		}
	}
}
