/*
 * MIDlet lifecycle for the game: the first start builds the game Display, and a later start clears
 * paused, sets restarted and shows it again. pauseApp sets paused, and destroyApp drops both
 * references before notifying the platform.
 */
import javax.microedition.midlet.MIDlet;

public class Init extends MIDlet{

	private javax.microedition.lcdui.Display display;
	public static Display game;

	public void startApp(){

		if(display == null || game == null) {
			display = javax.microedition.lcdui.Display.getDisplay(this);
			game = new Display(this,display);
		} else {
			Display.paused = false;
			Display.restarted = true;
			javax.microedition.lcdui.Display.getDisplay(this).setCurrent(game);
		}
	}
	public void pauseApp(){
		if(game != null)
			Display.paused = true;
	}
	public void destroyApp(boolean unconditional){
		game = null;
		display = null;
		javax.microedition.lcdui.Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
	}
}
