/*
 * Shows two intro images in turn on a black screen, advancing after a delay or on any key press,
 * then opens the main menu and drops the images. start() shows the first slide, and each advance
 * cancels the pending timer before scheduling the next one.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroCanvas extends Canvas
{
  private final GameMIDlet midlet;
  private int slideIndex = 0;
  private Image[] introImages = new Image[2];
  private boolean finished = false;
  protected static Image splashImage = null;
  private Timer timer = null;

  public IntroCanvas(GameMIDlet midlet)
  {
    this.midlet = midlet;
    int i = 0;
    while (i < 2)
    {
      // The array index is evaluated before ++i, so slot 0 gets intro_1 and slot 1 gets intro_2.
      this.introImages[i] = ResourceLoader.loadImage("intro_" + ++i);
    }
  }

  private final void nextSlide()
  {
    if (this.timer != null)
      this.timer.cancel();
    if (this.slideIndex < 2)
    {
      this.slideIndex += 1;
      this.timer = new Timer();
      TimerTask tt = new TimerTask()
      {
        public final void run()
        {
          IntroCanvas.tick(IntroCanvas.this);
        }
      };
      // One-shot delay of 3 s on the first slide and 10 s on the second; when it fires, tick runs
      // nextSlide on the timer thread.
      this.timer.schedule(tt, this.slideIndex == 1 ? 3000 : 10000);
      repaint();
      serviceRepaints();
    }
    else
    {
      this.finished = true;
      finish();
    }
  }

  public final void start()
  {
    if (this.slideIndex == 0)
      nextSlide();
  }

  private final void finish()
  {
    this.timer.cancel();
    this.timer = null;
    this.midlet.showMainMenu();
    int i = 0;
    while (i < 2)
      this.introImages[(i++)] = null;
  }

  public final synchronized void paint(Graphics g)
  {
    // Slide 1 shows image 0, so paint relies on start() having run first.
    Image img = this.introImages[(this.slideIndex - 1)];
    int width = img.getWidth();
    int height = img.getHeight();
    int cw = getWidth();
    int ch = getHeight();
    g.setColor(0);
    g.fillRect(0, 0, cw, ch);
    g.drawImage(img, RandomUtil.halfDistance(cw, width), RandomUtil.halfDistance(ch, height), Graphics.TOP | Graphics.LEFT);
  }

  public final void keyPressed(int keyCode)
  {
    if (!this.finished)
    {
      nextSlide();
    }
    else
    {
      finish();
    }
  }

  static final void tick(IntroCanvas intro)
  {
    intro.nextSlide();
  }
}
