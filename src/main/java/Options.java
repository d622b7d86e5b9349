/**
 * Sound and hint flags, saved and restored by GameCanvas with the language.
 */
public final class Options {
    public static boolean soundOn = false;
    public static boolean hintsOn = true;

}
