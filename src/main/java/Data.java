/**
 * Holds constants and settings shared across the program: short ids for text entries, including
 * two negative ones, on/off flags for sound and vibration, a difficulty number, and 24-bit RGB
 * colors.
 */
public class Data {
	
	/*text id*/
	public static final short T_VIBRA_UNIQ = -3;
	/**
	 * The two negative ids sit outside the run from 0 to 42 that the other ids fill without gaps.
	 */
	public static final short T_SOUND_UNIQ = -2;
	public static final short T_LANGUAGE = 0;
	public static final short T_LEVEL = 1;
	public static final short T_MENU_GAME = 2;
	public static final short T_MENU_SETTINGS = 3;
	public static final short T_MENU_HELP = 4;
	public static final short T_MENU_ABOUT = 5;
	public static final short T_MENU_MORE = 6;
	public static final short T_MENU_EXIT = 7;
	public static final short T_MENU_CONTINUE = 8;
	public static final short T_MENU_MAIN = 9;
	public static final short T_MENU_BACK = 10;
	public static final short T_OPTION_SOUND = 11;
	public static final short T_OPTION_VIBRA = 12;
	public static final short T_OPTION_DIFFICULTY = 13;
	public static final short T_OPTION_LANGUAGE = 14;
	public static final short T_OPTION_ON = 15;
	public static final short T_OPTION_OFF = 16;
	public static final short T_LOADING = 17;
	public static final short T_DIFFICULTY_EASY = 18;
	public static final short T_DIFFICULTY_AVERAGE = 19;
	public static final short T_DIFFICULTY_HARD = 20;
	public static final short T_BUTTON_YES = 21;
	public static final short T_BUTTON_NO = 22;
	public static final short T_BUTTON_SELECT = 23;
	public static final short T_BUTTON_BACK = 24;
	public static final short T_DIALOG_HELP = 25;
	public static final short T_DIALOG_ABOUT = 26;
    public static final short T_SCORE = 27;
	
	public static final short T_WIN = 28;
	public static final short T_LOOSE = 29;
	
	public static final short T_SOUND_TEXT = 30;
	
    public static final short T_B_WOLNA = 31;
    public static final short T_B_MASHINE = 32;
    public static final short T_B_BOMBA = 33;
    public static final short T_B_ROCKET = 34;
    public static final short T_B_LIFE = 35;
    public static final short T_B_LEVELUP = 36;
    public static final short T_B_SHIELD = 37;
    public static final short T_B_X2 = 38;
    public static final short T_B_X3 = 39;
    public static final short T_B_AMAZING = 40;
    public static final short T_B_FUCK = 41;
    public static final short T_B_OVER = 42;
    
	/**
	 * Sound starts off and vibration starts on until they are changed.
	 */
	public static boolean isSoundOn = false;
	public static boolean isVibraOn = true;
    
	public static int diff = 0;
	
	/*color id*/
	public static final int COLOR_BCKG = 0x000000;
	public static final int COLOR_REGION = 0x888888;
	
	public static final int COLOR_HEADER_BCKG = 0x004A85;
	/**
	 * 0xC5B7 has red 0, green 0xC5 and blue 0xB7.
	 */
	public static final int COLOR_HEADER_STROKE = 0xC5B7;
	
	public static final int COLOR_SOFT_BCKG = 0x414141;
	/**
	 * Stroke and fill share one value, so this stroke does not stand out from its fill.
	 */
	public static final int COLOR_SOFT_STROKE = 0x414141;
	
	public static final int COLOR_BUTTON_BCKG_PAS = 0x004A85;
	/**
	 * 0x2C46 has red 0, green 0x2C and blue 0x46.
	 */
	public static final int COLOR_BUTTON_STROKE_PAS = 0x2C46;
	
	public static final int COLOR_BUTTON_BCKG_ACT = 0xFF991E;
	public static final int COLOR_BUTTON_STROKE_ACT = 0xFFB758;
}
