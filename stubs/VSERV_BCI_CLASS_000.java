// Stand-in for the Vserv ad SDK's start and end class, which no package registry serves.
// It shows no ad: at the start it runs the MIDlet's own start, at the end it ends the MIDlet.
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VSERV_BCI_CLASS_000 {

    private final MIDlet midlet;

    public VSERV_BCI_CLASS_000(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        ((KiteMidlet) midlet).VSERV_BCI_orgApp_Start_000();
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
