/*
 * Application entry point: builds the display, the KiteCanvas, the shared HighScoreStore, the
 * name-entry form with its commands, and two MIDI players. The static gameState byte is the screen
 * state that the form handlers switch: 1 at start, 5 for the high-score display and 3 for the
 * menu. commandAction turns the name form's Submit and Cancel into score saving or a return to the
 * menu. The sound helpers swallow their own exceptions, so missing audio never stops the game.
 */
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class KiteMidlet extends MIDlet implements CommandListener
{
	public Display display;
	public KiteCanvas gameCanvas;
	public HighScoreStore scoreStore;
	public static byte gameState;
	public TextPager text;
	public Form scoreForm;
	public TextField nameField;
	public Command selectCommand;
	public Command backCommand;
	public Command cancelCommand;
	public Command submitCommand;
	public Command menuCommand;
	public Command returnCommand;
	public Command yesCommand;
	public Command noCommand;
	public Command blankCommand;
	public static final byte SND_MENU = 0;
	public static final byte SND_IN_GAME = 1;
	public Player menuPlayer;
	public Player ingamePlayer;
	public InputStream soundStream;
	/**
	 * Both sound flags start false here; playSound does nothing until soundEnabled is true.
	 */
	public boolean soundMuted;
	public boolean soundEnabled;
	public StringItem scoreItem;
	static Hashtable vservConfigHashTable;
	public void VSERV_BCI_orgApp_Start_000()
	{
		soundMuted = false;
		soundEnabled = false;
		loadsound();
		display = Display.getDisplay(this);
		// The canvas must exist before TextPager is built below, because the TextPager constructor
		// reads midlet.gameCanvas.screenWidth.
		gameCanvas = new KiteCanvas(this);
		// Any load failure is swallowed, and scoreStore then stays null.
		try
		{
			scoreStore = HighScoreStore.getInstance(this);
		}
		catch(Exception e){}
		
		selectCommand = new Command("Select",Command.BACK,1);
		backCommand = new Command("Back",Command.OK,2);
		blankCommand =  new Command(" ",Command.OK,1);
		menuCommand = new Command("Menu",Command.BACK,1);
		returnCommand = new Command("Return",Command.OK,2);
		yesCommand =  new Command("Yes",Command.OK,1);
		noCommand = new Command("No",Command.OK,2);
		cancelCommand = new Command("Cancel",Command.OK,2);
		submitCommand = new Command("Submit",Command.BACK,1);
		scoreForm = new Form("High Scores");
		scoreItem = new StringItem("", "");
		// The field accepts up to 6 characters, but Submit only takes 1 to 5 after trimming, so a
		// 6-character name gets the length alert.
		nameField = new TextField(" Enter your name",  "", 6,TextField.ANY);
		scoreForm.append(nameField);
		scoreForm.append(scoreItem);
		scoreForm.addCommand(submitCommand);
		scoreForm.addCommand(cancelCommand);
		scoreForm.setCommandListener(this);
		text = new TextPager(this);
		gameState = 1;
		gameCanvas.setState((byte) 1);
		display.setCurrent(gameCanvas);
	}
	public final void VSERV_BCI_orgApp_Start_001() throws MIDletStateChangeException 
	{
	}

	protected void startApp()
	{
		// A fresh table is built on every startApp call and handed to
		// VSERV_BCI_CLASS_000.showAtStart.
		vservConfigHashTable = new Hashtable();
		vservConfigHashTable.put("showAt", "both");
		vservConfigHashTable.put("appId_start", "VSERV_APP_ID");
		vservConfigHashTable.put("categoryId", "23");
		vservConfigHashTable.put("viewMandatory_start", "true");
		new VSERV_BCI_CLASS_000(this, vservConfigHashTable).showAtStart();

	}
	public final void pauseApp(){}
	/**
	 * Stops the canvas loop and saves scores, ignoring errors, before the end-of-app call that
	 * uses the _end keys.
	 */
	public final void destroyApp(boolean unconditional)
	{  
		
		gameCanvas.running =  false;
		try
		{
			scoreStore.save();
		}
		catch(Exception e){}
		vservConfigHashTable=new Hashtable();
		vservConfigHashTable.put("showAt", "both");
		vservConfigHashTable.put("appId_end", "VSERV_APP_ID");
		vservConfigHashTable.put("categoryId", "23");
		vservConfigHashTable.put("viewMandatory_end", "true");
		new VSERV_BCI_CLASS_000(this,vservConfigHashTable).showAtEnd();

	}
	public void commandAction(Command command, Displayable displayable)
	{
		if(displayable == scoreForm)
		{
			if(command == submitCommand)
			{
				// Leading and trailing spaces are trimmed first, so " bob " is accepted as "bob",
				// while "a b" hits the no-space alert.
				String   tempname = nameField.getString().trim();
				boolean  hasSpace = false;
				for(int i=0;i<tempname.length();i++)
				{
					if(tempname.charAt(i)==' ')
					{
						hasSpace=true;
					}
				}
				if(!hasSpace)
				{
					if(!tempname.equals("")&&tempname.length()<=5)
					{
						gameCanvas.playerName = nameField.getString().trim();
						// Save score
						scoreStore.addScore(gameCanvas.playerName,gameCanvas.score);
						gameCanvas.checkNewHighScore(gameCanvas.playerName);
						// Both exits from the form strip its commands, so the form has none until
						// they are added again.
						scoreForm.removeCommand(submitCommand);
						scoreForm.removeCommand(cancelCommand);
						gameCanvas.addCommand(backCommand);
						// state to display high scores
						gameState = 5;
						display.setCurrent(gameCanvas);
						
						try
						{
							// The music is stopped only when sound is on and not muted.
							if(!soundMuted &&	soundEnabled)
								stop_Sound();
						}
						catch(Exception e)
						{}
					}
					else
					{
						String s=null;
						if(tempname.length()>5)
							s="Name should not be more than 5 characters.";
						else
							s="Your Name is blank";
						// With a FOREVER timeout the alert stays until the user dismisses it, and
						// MIDP then shows the form again so the name can be re-entered.
						Alert c = new Alert("Alert",s,null,AlertType.CONFIRMATION);
						c.setTimeout(Alert.FOREVER);

						display.setCurrent(c);
					}
				}
				else
				{
					Alert c = new Alert("Alert","No Space is allowed",null,AlertType.CONFIRMATION);
					c.setTimeout(Alert.FOREVER);
					display.setCurrent(c);
				}
			}
			else if(command == cancelCommand)
			{
				scoreForm.removeCommand(submitCommand);
				scoreForm.removeCommand(cancelCommand);
				try
				{
					if(soundEnabled)
					{
						if(!soundMuted)
							stop_Sound();
						playSound(KiteMidlet.SND_MENU);
					}
				}
				catch(Exception e)
				{}
				// Resets the menu to its first item and syncs the scroll offset with it before
				// going back to menu state 3.
				gameCanvas.menuIndex = 0;
				gameCanvas.selectedItem = gameCanvas.menuSelection[gameCanvas.menuIndex];
				gameCanvas.scrollOffset =  gameCanvas.selectedItem;
				gameCanvas.addCommand(selectCommand);
				gameState = 3;
				display.setCurrent(gameCanvas);
				gameCanvas.repaint();
			}
		}
	}
	public void stop_Sound()
	{ 
		// Both stops share one try, so if menuPlayer.stop throws, ingamePlayer is not stopped.
		try
		{
			menuPlayer.stop();
			ingamePlayer.stop();
		}
		catch (Exception ex)
		{}
	} 
	public void deallocate()
	{ 
		try
		{
			menuPlayer.deallocate();
			ingamePlayer.deallocate();
		}
		catch (Exception ex)
		{}
	}  
	public void loadsound() 
	{ 
		try 
		{
			loadPlayer("/menu.mid", SND_MENU);
			loadPlayer("/ingame.mid", SND_IN_GAME);
			// A loop count of -1 makes both players repeat indefinitely.
			setLoopCount(-1);
		} 
		catch (Exception ex) 
		{
		}
	}
	public void loadPlayer(String audioresource, byte sound_type) 
	{ 
		try 
		{ 
			String mediaType = null;
			// soundStream is overwritten on each call; each player keeps the stream it was created
			// from.
			soundStream = getClass().getResourceAsStream(audioresource);
			mediaType = mimeTypeFor(audioresource);
			switch(sound_type) 
			{ 
				case SND_MENU: menuPlayer = Manager.createPlayer(soundStream, mediaType); 
				// The player must be realized before its VolumeControl can be fetched; level 50 is
				// the middle of the 0 to 100 range.
				menuPlayer.realize();  
				VolumeControl volume = (VolumeControl)menuPlayer.getControl("VolumeControl"); volume.setLevel(50);  
				break;  
				case SND_IN_GAME: 
				ingamePlayer = Manager.createPlayer(soundStream, mediaType); 
				ingamePlayer.realize();  
				VolumeControl volume1 = (VolumeControl)ingamePlayer.getControl("VolumeControl"); volume1.setLevel(50);  
				break; 
			}
		} 
		catch (Exception ex) 
		{ 
		}
	} 
	/**
	 * Picks the MIME type by file suffix, e.g. "/menu.mid" gives "audio/midi"; any other suffix
	 * returns null.
	 */
	private static String mimeTypeFor(String resourcepath) 
	{
		String mediaType = null;
      if (resourcepath.endsWith("wav")) 
      { 
      	mediaType = "audio/x-wav"; 
      } 
      else if (resourcepath.endsWith("jts")) 
      { 
      	mediaType = "audio/x-tone-seq"; 
      } 
      else if (resourcepath.endsWith("mid")) 
      { 
      	mediaType = "audio/midi"; 
      } 
      return mediaType;
    }
    public void setLoopCount(int i) 
    { 
    	try 
    	{
    		menuPlayer.setLoopCount(i); 
    		ingamePlayer.setLoopCount(i); 
    	} 
    	catch (Exception e) 
    	{
    	}
    }
    public final void playSound(byte id)
    { 
    	try 
    	{
    		if(soundEnabled) 
    		{
    			switch (id) 
    			{  
    				// A failed menu start is caught right here, so it does not reach the outer
    				// MediaException handler.
    				case SND_MENU:   
    				try 
    				{
    					menuPlayer.start();
    				} 
    				catch(Exception e){} 
    				break;     
    				case SND_IN_GAME:    
    				ingamePlayer.start();
    				break;
    			}
    		}
    	} 
    	catch (MediaException e) 
    	{ 
    	} 
    }
}
