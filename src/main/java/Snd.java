/*
 * Plays looping MIDI music and triggers vibration, each gated by a flag in Data. Every play builds
 * a fresh player from a bundled resource after closing the previous player.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Snd {
      private static Player player;

    /**
     * Playback stops whichever way the flag flips, so turning sound back on plays nothing until
     * the next sndPlay call.
     */
    public static void reverse() {
        Data.isSoundOn = !Data.isSoundOn;
        sndStop();
    }
    private static int lastsnd = -1;

    public static void sndPlay(int aIndex) {
        if (Data.isSoundOn == true) {
            loadSnd(aIndex);
            // If loadSnd failed, player is null and the exception thrown here is swallowed, so
            // nothing plays.
            try {
                player.start();
            } catch (Exception ex) {
            }

        }
    }

    public static final void vibrate(int length) {
        if (Data.isVibraOn && length > 0) {
            try {
                Mid.dis.vibrate(length);
            } catch (Exception e) {
            }
        }
    }

    //Полная оствановка звуковых клипов
    public static void sndStop() {
        try {
            player.stop();
            player.close();
        } catch (Exception ex) {
        }
    }
    private static int iPendingSound = -1;

    //загрузка
    public static void loadSnd(int index) {
        // Stops and closes the previous player first, so only one player holds the sequencer at a
        // time.
        sndStop();
        try {
            {
                // Index 0 picks /0.mid. Any other index ignores its value and alternates by level
                // parity: curLevel 3 gives 3 % 2 + 1 = 2, which loads /2.mid.
                int id = index == 0 ? 0 : Level.curLevel % 2 + 1;
                InputStream is = Mid.ins.getClass().getResourceAsStream("/" + id + ".mid");

                player = Manager.createPlayer(is, "audio/midi");

                player.realize();
                player.prefetch();
                // A loop count of -1 repeats the track until sndStop closes the player.
                player.setLoopCount(-1);
            }
        } catch (Exception ex1) {
            player = null;
        }
    }

}
