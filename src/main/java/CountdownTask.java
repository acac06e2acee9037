/*
 * One countdown step per run: raises the shared static Gra.start, repaints, and below 4 plays a
 * tick and schedules the next step. At 4 it starts the game thread, clears the countdown images
 * and cancels the timer.
 */
import java.util.TimerTask;

class CountdownTask extends TimerTask {
  private final Gra gra;
  
  CountdownTask( Gra gra ) {
    this.gra = gra;
  }

  @Override
  public void run() {
    Gra.start++;
    if( gra.dzwiek & Gra.start < 4 ) {
      gra.sounds.playSound("tick", 0);
    }
    gra.repaint();
    
    if( Gra.start < 4 ) {
      gra.startTimer1();
    } else {
      gra.newThread();
      gra.img_cyfry = null;
      gra.image = null;
      gra.timer.cancel();
    }
  }
  
}
