import java.util.TimerTask;

class GraClosure2 extends TimerTask {
  private final Gra gra;
  
  GraClosure2( Gra gra ) {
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
