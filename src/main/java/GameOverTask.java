/*
 * Fired to end a game: sets Gra.koniec, clears Gra.loaded and the thread reference, then cancels
 * the timer.
 */
import java.util.TimerTask;

class GameOverTask extends TimerTask {
  private final Gra gra;
  
  GameOverTask( Gra gra ) {
    this.gra = gra;
  }

  @Override
  public void run() {
    Gra.koniec = 1;
    Gra.loaded = 0;
    gra.myThread = null;
    gra.timer.cancel();
  }
  
}
