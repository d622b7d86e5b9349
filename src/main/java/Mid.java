/*
 * MIDlet entry point: the constructor stores the instance and Display in statics, which Sound and
 * ResourceChecker use, and shows a new GameScreen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Mid extends MIDlet {
   public static Mid ins;
   public static Display dis;
   public Mid(){
      ins = this;
      dis = Display.getDisplay(this);
      dis.setCurrent(new GameScreen());
      }

   protected void startApp(){}
   protected void pauseApp() {}
   protected void destroyApp(boolean u){
      this.notifyDestroyed();
      }
   }
