/*
 * Opens About and Instructions and matches the text they load against resText.txt. Page turns are
 * checked with text laid out by the test itself. The test also checks that TextPager breaks lines
 * at bars and wraps whole words. The rows it lays out are rebuilt from TextPager's page ranges and
 * its char buffer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Scanner;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Test;

/** About and Instructions show resText.txt through TextPager, paged, with Back; and TextPager's layout. */
public class InfoScreensTest extends KiteHost {

    /**
     * The same small system font is used for the layout and for measuring the wrapped lines, so
     * the width check compares like with like.
     */
    private static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private static String resTextLine(int index) {
        Scanner scanner = new Scanner(KiteHost.class.getResourceAsStream("/resText.txt"), "US-ASCII");
        return scanner.useDelimiter("#").next().split("\r\n")[index];
    }

    /**
     * Each entry of pageRanges is a "start,length" string; "12,7" gives chars 12 to 18, trimmed
     * into one row.
     */
    private static String[] lines(TextPager text) {
        String[] lines = new String[text.pageRanges.size()];
        for (int i = 0; i < lines.length; i++) {
            String range = (String) text.pageRanges.elementAt(i);
            int comma = range.indexOf(',');
            lines[i] = new String(text.chars, Integer.parseInt(range.substring(0, comma)),
                    Integer.parseInt(range.substring(comma + 1))).trim();
        }
        return lines;
    }

    private static void layout(final String text, final int width) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                midlet.text.layout(text, FONT, width, canvas.screenHeight - 17, 5, "Instructions", true);
            }
        });
    }

    private static void backToMenu() throws Exception {
        assertEquals("Back", canvas.rightLabel);
        key(RIGHT_SOFT);
        assertEquals(3, KiteMidlet.gameState);
        assertEquals("Select", canvas.leftLabel);
    }

    @Test
    public void aboutShowsTheSecondLineOfResText() throws Exception {
        toMenu();
        open("About");
        assertEquals(6, KiteMidlet.gameState);
        assertEquals("About", midlet.text.title);
        // Only the start of chars is compared, as many characters as the line has.
        assertEquals(resTextLine(1), new String(midlet.text.chars, 0, resTextLine(1).length()));
        backToMenu();
    }

    @Test
    public void instructionsShowTheFirstLineOfResTextAndTurnPages() throws Exception {
        toMenu();
        open("Instructions");
        assertEquals(7, KiteMidlet.gameState);
        assertEquals("Instructions", midlet.text.title);
        assertEquals(resTextLine(0), new String(midlet.text.chars, 0, resTextLine(0).length()));

        StringBuffer longText = new StringBuffer();
        for (int i = 1; i <= 60; i++) {
            longText.append("Line ").append(i).append('|');
        }
        layout(longText.toString(), canvas.screenWidth - 1);
        int perPage = midlet.text.linesPerPage;
        arrow(Canvas.DOWN);
        assertEquals(2, midlet.text.currentPage);
        assertEquals("Line " + (perPage + 1), lines(midlet.text)[midlet.text.scrollOffset]);
        arrow(Canvas.UP);
        assertEquals(1, midlet.text.currentPage);
        assertEquals(0, midlet.text.scrollOffset);
        backToMenu();
    }

    @Test
    public void layoutBreaksAtBarsAndWrapsWholeWordsWithinTheWidth() throws Exception {
        toMenu();
        // Words of different widths, at a width of 100, force breaks at several points.
        String words = "WWWW WWW WW W WWWW WWW WW W WWWW WWW";
        layout("Kite|" + words, 100);
        String[] lines = lines(midlet.text);
        assertEquals("Kite", lines[0]);
        StringBuffer joined = new StringBuffer();
        for (int i = 1; i < lines.length; i++) {
            // Each wrapped row must fit within contentWidth when measured in the layout font.
            assertTrue(lines[i], FONT.stringWidth(lines[i]) <= midlet.text.contentWidth);
            joined.append(i > 1 ? " " : "").append(lines[i]);
        }
        // More than one wrapped row shows that wrapping really took place.
        assertTrue(lines.length > 2);
        // Joining the rows with single spaces gives back the input, so no word was split or lost.
        assertEquals(words, joined.toString());
    }
}
