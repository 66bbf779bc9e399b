/*
 * Checks that sound starts off after No and that each Select on the Settings Sound item switches
 * it and relabels the item.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** No at the prompt leaves sound off; Settings > Sound turns it on and off. */
public class SoundTest extends KiteHost {

    private String soundLabel() {
        return canvas.menuLabels[canvas.menuIndex][canvas.selectedItem];
    }

    @Test
    public void settingsSoundTurnsMusicOnAndOff() throws Exception {
        toMenu();
        assertFalse(midlet.soundEnabled);

        open("Settings");
        assertEquals("Sound: Off", soundLabel());
        assertEquals("Back", canvas.rightLabel);

        // Select on the Sound item flips soundEnabled and updates its label at once.
        key(LEFT_SOFT);
        assertTrue(midlet.soundEnabled);
        assertEquals("Sound: On", soundLabel());

        key(LEFT_SOFT);
        assertFalse(midlet.soundEnabled);
        assertEquals("Sound: Off", soundLabel());

        // Back leaves the submenu with Settings as the selected item.
        key(RIGHT_SOFT);
        assertEquals("Settings", canvas.menuLabels[canvas.menuIndex][canvas.selectedItem]);
    }
}
