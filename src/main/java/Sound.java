/*
 * Plays looping MIDI music in two player slots and vibrates, each only when its Options flag is
 * set; every player call swallows exceptions, so slots still null are passed over.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Sound {

    private static final Player[] players = new Player[2];

    public static void playMusic(int track) {
        if (Options.soundOn){
             // The other slot is deallocated and both are stopped before this slot's old player is
             // closed and replaced.
             try {players[(track + 1) % 2].deallocate();} catch (Exception ignore) {}
            stopMusic();
            try {players[track].close();} catch (Exception ignore) {}
            try {
                // Track 0 plays /0.mid; any other track alternates by level parity, so level 3
                // plays /2.mid.
                int x = (track == 0 ? 0 : (CreatureScene.currentLevel % 2) + 1);            
                InputStream is = Mid.ins.getClass().getResourceAsStream("/" + x + ".mid");
                players[track] = Manager.createPlayer(is, "audio/midi");                
                players[track].realize();
                players[track].prefetch();
                players[track].setLoopCount(-1);
            } catch (Exception ignore) {}
            Thread.yield();
            try {players[track].start();} catch (Exception ignore) {}
            }
    }
     
    public static final void vibrate(int length) {
        if (Options.hintsOn) {
            try {Mid.dis.vibrate(200);} catch (final Exception ignore) {}
            }
        }



    public static void stopMusic() {
     for (int musicTrack = 0; musicTrack < 2; musicTrack++) 
         try {players[musicTrack].stop();} catch (Exception ignore) {}// players not created yet are skipped
    }
   
}
