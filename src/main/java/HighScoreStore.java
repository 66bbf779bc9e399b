import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps up to four name/score pairs in record 1 of the "game" record store. The names and scores
 * arrays are parallel, and the first null name marks the end of the used slots.
 */
public final class HighScoreStore
{
	private static HighScoreStore instance;
	private int entryCount = 0;
	public String[] names;
	public int[] scores;
	/**
	 * The instance is created on the first call and reused after that. Synchronized so two threads
	 * cannot both construct and load it.
	 */
	public static synchronized HighScoreStore getInstance(final MIDlet midLet)
	throws IOException,RecordStoreException
	{
		if (instance == null)
		{
			instance = new HighScoreStore(midLet);
		}
		return instance;
	}

	private HighScoreStore(MIDlet midLet)
	throws IOException, RecordStoreException
	{
		names = new String[4];
		scores = new int[4];
		this.load();
	}

	/**
	 * Record layout: an int entry count, then each name and its score, both as UTF strings. The
	 * score is kept as decimal text, e.g. 1200 is stored as "1200".
	 */
	private synchronized void load() throws IOException, RecordStoreException
	{
		RecordStore store = null;
		byte[] data = null;
		ByteArrayInputStream byteInputStream = null;
		DataInputStream inputStream = null;
		try
		{
			// open record store
			store = RecordStore.openRecordStore("game", true);
			// if no records add a blank record and return
			if(store.getNumRecords()==0)
			{
				// On a first run this empty record gets id 1. save() later overwrites it with
				// setRecord(1, ...) and opens the store without create, so load must run first.
				store.addRecord(null, 0, 0);
				return;
			}
			else
			{
				// extract the stored score data
				data = store.getRecord(1);

				// getRecord returns null for the zero-length record added above, so a fresh store
				// loads as no entries.
				if(data!=null)
				{
					byteInputStream = new ByteArrayInputStream(data);
					inputStream = new DataInputStream(byteInputStream);
					// read the number of stored entries
					int i=inputStream.readInt();
					entryCount = i;
					// read in the data until the end is reached
					int j = 0;
					// The stored count drives this loop and must not exceed 4, the array size.
					while(i-->0)
					{
						names[j]=inputStream.readUTF();
						scores[j]=(Integer.parseInt(inputStream.readUTF()));
						j++;
					}
				}
			}
		}
		finally
		{
			if (inputStream!=null)
			{
				try
				{
					inputStream.close();
				}catch (Exception ignored) {}
			}
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch(Exception ignored){}
			}
		}
	}

	/**
	 * Writes the count, then only the non-null slots in index order, matching the layout load()
	 * reads.
	 */
	public final synchronized void save() throws IOException,RecordStoreException
	{
		// save the data to the record store
		RecordStore store = null;
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream outputStream =  new DataOutputStream(byteStream);
		String name = null;
		String score = null;
		byte[] data = null;
		try
		{
			// write the number of records
			outputStream.writeInt(entryCount);
			// write all the names and scores to the stream
			for(int i = 0;i<4;i++)
			{
				if (names[i]!=null)
				{
					name = names[i];
					score = Integer.toString(scores[i]);
					outputStream.writeUTF(name);
					outputStream.writeUTF(score);
				}
			}
			data = byteStream.toByteArray();
			// open record store and save data
			store = RecordStore.openRecordStore("game",false);
			store.setRecord(1,data,0,data.length);
		}
		finally
		{
			if(outputStream!=null)
			{
				try
				{
					outputStream.close();
				}
				catch(Exception ignored)
				{}
			}
			if(store!=null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch(Exception ignored){}
			}


		}
	}

	// add score to array
	public final synchronized void addScore(String name,int score)
	{
		String[] names = this.names;
		int[] scores = this.scores;
		int count = 0,i,j,tmpScore;
		String tmpName;
		// check how many entries there is and set number of entries
		while(names[count]!=null)
		{
			// Counts the leading non-null names and stops at 4 to stay inside the arrays.
			if (++count==4)
			{
				break;
			}
		}
		// sort scores in descending order
		for(i=0;i<count-1;i++)
		{
			for(j = i+1;j<count;j++)
			{
				// if score in position j is greater than score in
				// position i then swap the two entries
				if(scores[j]>scores[i])
				{
					// hold the lower score
					tmpScore = scores[i];
					// move the higher score up
					scores[i] = scores[j];
					// move the lower score down (swap scores)
					scores[j] = tmpScore;
					// sort out user names in order each name matches the correct score
					tmpName = names[i];
					names[i] = names[j];
					names[j] = tmpName;
				}
			}
		}
		// set number of entries

		entryCount=count;
		boolean addName = false;
		// When the table is full, the new score replaces the lowest only if it is strictly
		// greater. A tie keeps the old entry.
		if (entryCount == 4 && score>scores[3])
		{
			names[3] = name;
			scores[3] = score;
		}
		else
		{
			if (entryCount<4)
			{
				// An entry with the same name and score is not added twice. This check runs only
				// while the table has free slots.
				for(int h = 0;h<4;h++)
				{
					if(names[h]!=null)
					{
						if(names[h].equals(name)&&(scores[h]==score))
						{
							addName = true;
							break;
						}
					}
				}
				if(!addName)
				{
					names[entryCount] = name;
					scores[entryCount] = score;
					++entryCount;
				}
			}
		}
		// move the new entry up to its place, keeping the scores in descending order
		for(i=entryCount-1;i>0&&scores[i]>scores[i-1];i--)
		{
			tmpScore = scores[i];
			scores[i] = scores[i-1];
			scores[i-1] = tmpScore;
			tmpName = names[i];
			names[i] = names[i-1];
			names[i-1] = tmpName;
		}

		// Save failures are ignored, and the in-memory table keeps the new entry.
		try
		{
			// save name and score data
			save();
		}
		catch (Exception ignored){}

	}

	// is it a high score
	public final boolean isHighScore(int score)
	{
		// read number of entries
		int i=0;
		while(names[i]!=null)
		{
			if (++i==4)
			{
				break;
			}
		}
		// With fewer than four entries any score qualifies. When full, the score must beat the
		// fourth place strictly, the same rule addScore applies.
		if(i==4&&score<=scores[i-1])
		{
			return false;
		}
		else
		{
			return true;
		}
	}
}
