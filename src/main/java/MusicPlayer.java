/*
 * Keeps one prefetched MIDI player per song and tracks the one now playing. loadAll must run
 * before play and reads each file through BallGame.readResource. play records a looping song in
 * BallGame.loopingSong even when sound is off or the game is frozen, and ensurePlaying later
 * restarts that song when nothing is playing.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {
  private static Player[] musicList; // Array of music:
  private static Player currentTrack;
  
  // ---Music number constants
  private static final int SONG_MAIN_MENU      = 0;
  private static final int SONG_GAME           = 1;
  private static final int SONG_GAME_OVER      = 2;
  private static final int SONG_CREDITS        = 3;

  private static final int[] SONG_LIST = { SONG_MAIN_MENU, SONG_GAME, SONG_GAME_OVER, SONG_CREDITS };
  private static final String[] MIDI_LIST = { "intro.mid",
		  									  "song1.mid",
		  									  "song2.mid",
		  									  "end.mid" };
  private static boolean[] loopList = {true, false, false, true};
  
  private static final int[] songMap = {0,1,2,3};
  
  //---Load all data---
  public static void loadAll() 
  {
  try 
    {
		musicList = new Player[ SONG_LIST.length ];
			for (int i=0; i<musicList.length; i++) 
			{
			  // Any failure is swallowed and leaves the remaining musicList entries null.
			  musicList[i] = Manager.createPlayer(new ByteArrayInputStream(BallGame.readResource( MIDI_LIST[ i ] )), "audio/midi");
			  musicList[i].realize();
			  musicList[i].prefetch();
			}
	  }
  	catch (Exception e) 
    {
		
  	}
  }

  //---Audio related operations---
    
  public static void play( int songNumber ) {
	int songIndex = songMap[ songNumber ];
    // Remember looping songs so they can be restarted later
    BallGame.loopingSong = (byte) ( loopList[ songIndex ] ? songIndex : -1);
    if (BallGame.soundOn && !BallGame.frozen) {
		try {
			stop();
		    currentTrack = musicList[ songIndex ];
		    // A loop count of -1 repeats without end; 1 plays once.
		    currentTrack.setLoopCount(loopList[ songIndex ] ? -1 : 1);
		    currentTrack.setMediaTime(0);
		    currentTrack.start();
		} 
		catch (Exception e) {
		}
    }
  }
  
  public static void stop() {
	try {
	  if (currentTrack != null) {
	    currentTrack.stop();
	    currentTrack = null;
	  }
	} catch (Exception e) {
	}
  }
  
  public static boolean ensurePlaying() {
	byte pending = BallGame.loopingSong;
	if (BallGame.soundOn && pending != -1 && !isStarted() ) {
	  play( pending );
	  // Returns false when the restart did not reach the STARTED state; true also means no restart
	  // was needed.
	  return isStarted();
	}
	return true;
  }
  
  private static boolean isStarted() {
	if ( currentTrack != null && currentTrack.getState() == Player.STARTED ) {
	  return true;
	}
	return false;
  }
}
