/*
 * Runs one play session of a diagonally scrolling road game on a full-screen GameCanvas. The
 * constructor loads an image set chosen by trasa (1, or 3 with a battery-powered headlight mode)
 * and schedules a CountdownTask. paint, the key handlers and the run loop share state through
 * plain fields and through the static flags pauza, wyjscie, koniec, koniec_end and start. Each run
 * tick of at least 35 ms moves the scenery by (-z,+q), respawns objects that leave on the left,
 * tests overlaps that change stan, bateria and score, and repaints. Pausing or exiting ends the
 * run loop, and resuming calls newThread to start it again.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

class Gra extends GameCanvas implements Runnable {

	private OstraJazda midlet;
	private Menu menu;
	
	/**
	 * Replaced by a new Timer on each call to startTimer1 or startTimerEnd.
	 */
	Timer timer;
	Sounds sounds = new Sounds();

	Graphics g;

	/**
	 * The *_s and *_bckup images are copies kept as sources, so the displayed fields such as
	 * img_veh1 or img_drzewo1 can be swapped and later restored.
	 */
	public Image image,img_pas,img_droga,img_drzewo1,img_drzewo2,img_car1,img_veh1_s,img_veh2_s,img_veh3_s,
	img_car1_left,img_car1_right,img_hole,img_stan,img_pauza,img_bonus,
	img_veh1,img_veh2,img_veh3,img_veh4,img_veh4_s,img_lights,img_car1_d,
	img_drzewo_lights,img_drzewo_bckup,img_droga_bckup,img_droga_lights,
	img_droga_noc,img_pasy_bckup,img_pas_light,img_bateria,img_cyfry,
    img_veh1_2,img_drzewo3,img_drzewo4,img_drzewo5,img_drzewo6,img_drzewo_s1,img_drzewo_s2;

	/**
	 * Screen positions of the two vehicles (veh), bonus (b), hole (h), lane marks (p) and trees
	 * (d). paint never draws d0 or d9; they are only the fixed respawn points for the back and
	 * front tree rows.
	 */
	int veh1_x,veh2_x,b_x,h_x,p1_x,p2_x,d0_x,d1_x,d2_x,d3_x,d4_x,d5_x,d6_x,d7_x,d8_x,d9_x=0;	
	int veh1_y,veh2_y,b_y,h_y,p1_y,p2_y,d0_y,d1_y,d2_y,d3_y,d4_y,d5_y,d6_y,d7_y,d8_y,d9_y=0;
	/**
	 * Per-tick scroll step: objects move left by z and down by q, so (6,3) at the start and (2,1)
	 * once the end sequence begins.
	 */
	int z=6,q=3;

	/**
	 * Static, so they would keep values from a previous Gra; the constructor resets them.
	 */
	static int pauza,wyjscie,koniec,koniec_end,start=0;

	Random rand;
	/**
	 * lewo, prawo, gora and dol are held-key flags that keyPressed sets and keyReleased clears;
	 * hole, fall and car_y_bck drive the bump animation after hitting the hole.
	 */
	int lewo,prawo,gora,dol=0,hole,fall,car_y_bck=0;

	/**
	 * Centre of the drawn area: paint clips to 0..132 by 0..176.
	 */
	int x=66,y=88;
	/**
	 * The car starts at (32,109). granica_l=16 and granica_p=53 bound car_x for sideways steering,
	 * and they shift together with the car when it moves along the road.
	 */
	int car_x=x-34,car_y=y+21,granica_l=x-50,granica_p=x-13,granica_l2=0,granica_p2=0;
	/**
	 * Set each tick to car_x-car_y and car_y-car_x; sideways moves change both coordinates by the
	 * same amount and leave them unchanged, so they measure position along the road (start:
	 * gr_g=-77).
	 */
	int gr_d,gr_g;
	int stop=0;
	int lights_blk,key;
	int veh1_lane,veh2_lane=0;

	/**
	 * stan is health and is drawn as a bar of stan/2 pixels; bateria runs 0..1000 and is drained
	 * and refilled only on trasa 3.
	 */
	int lights=1,stan=100,bateria=1000,trasa_new=1;
	/**
	 * score grows every tick and is shown as score/40 km; minus is the damage per tick of vehicle
	 * contact.
	 */
	int score,score_last=0,hscore,hscore2,minus=3;
	/**
	 * driver1/driver2 select a lane-change mode for each vehicle; pas1, pas2 and pas3 record which
	 * spawn lanes are taken and gate spawning and lane changes.
	 */
	int driver1,driver2,pas1,pas2,pas3=0;

	static int loaded, sound_lock=0;
	boolean dzwiek;
	boolean wibracja;

	/**
	 * Contact flags for veh1, veh2, the hole and the bonus. vibra re-arms the vibration once the
	 * car is clear of the hole.
	 */
	boolean k1,k2,k3,k4,vibra,soundend=true;

	Thread myThread = null;

	Gra(final OstraJazda midlet,int trasa) {

		// false keeps key events flowing to keyPressed and keyReleased.
		super(false);

		setFullScreenMode(true); // turn on full screen mode
		trasa_new = trasa;
		this.midlet = midlet;
		dzwiek = Settings.getUseSound();
		wibracja= Settings.getUseVibration();
		hscore=Highscore.getHighScore();
		hscore2=Highscore2.getHighScore();
		cleanup();
		// The car, tree, lane-mark, hole and vehicle positions set below are laid out from the
		// centre x,y.
		wyjscie=0;pauza=0;koniec_end=0;koniec=0;start=0;
		// Back row d1..d4 steps +48 x and -24 y: (18,46), (66,22), (114,-2), (162,-26). The front
		// row d5..d8 steps +48 x and -22 y from (52,144). d0 copies d4 and d9 lies at (172,89).
		d1_x=x-48;d5_x=x-14;d1_y=y-42;d5_y=y+56;
		d2_x=d1_x+48;d6_x=d5_x+48;d2_y=d1_y-24;d6_y=d5_y-22;
		d3_x=d2_x+48;d7_x=d6_x+48;d3_y=d2_y-24;d7_y=d6_y-22;
		d4_x=d3_x+48;d8_x=d7_x+48;d4_y=d3_y-24;d8_y=d7_y-22;
		d0_x=d4_x;d9_x=d8_x-24;d0_y=d4_y;d9_y=d8_y+11;
		// The hole and both vehicles start at (142,194), below the 176-pixel clip, and must scroll
		// off the left before their first random respawn.
		p1_x=x;p2_x=x+116;p1_y=y;p2_y=y-57;h_x=x+76;veh1_x=x+76;
		veh2_x=x+76;h_y=y+106;veh1_y=y+106;veh2_y=y+106;

		if(trasa_new==1)
		{

			try{
				img_drzewo1 = Image.createImage("/tree.png");}catch(IOException x){}
				loaded=1;		
				try{
					img_drzewo2 = Image.createImage("/tree2.png");}catch(IOException x){}
					// Untouched copies of the two tree images, used when tree d2 picks a new image
					// on respawn.
					img_drzewo_s1 = Image.createImage(img_drzewo1);								
					img_drzewo_s2 = Image.createImage(img_drzewo2);


					try{
						img_pas = Image.createImage("/pasy.png");}catch(IOException x){}

						loaded=2;

						try{
							img_droga = Image.createImage("/droga.png");
						}catch(IOException x){}							

						try{
							img_car1 = Image.createImage("/car1.png");
						}catch(IOException x){}							

						try{
							img_car1_d = Image.createImage("/car2_d1.png");
						}catch(IOException x){}		

						try{
							img_veh1 = Image.createImage("/veh1.png");
						}catch(IOException x){}							

						loaded=3;

						try{
							img_veh2 = Image.createImage("/veh2.png");
						}catch(IOException x){}							

						try{
							img_veh3 = Image.createImage("/veh3.png");
						}catch(IOException x){}							
						try{
							img_veh4 = Image.createImage("/veh4.png");
						}catch(IOException x){}							
						try{
							img_car1_left = Image.createImage("/car1_left.png");
						}catch(IOException x){}			
						try{
							img_car1_right = Image.createImage("/car1_right.png");
						}catch(IOException x){}			
						loaded=4;
						try{
							img_hole = Image.createImage("/hole.png");
						}catch(IOException x){}			



		}

		// In the night set, the *_bckup images hold the variants shown with lights on and the
		// *_lights images those shown with lights off; paint copies one set into the displayed
		// fields.
		if(trasa_new==3)
		{

			try{
				img_bateria = Image.createImage("/bateria.png");
			}catch(IOException x){}				 
			loaded=1;
			try{
				img_drzewo1 = Image.createImage("/tree_noc2.png");
			}catch(IOException x){}							

			try{
				img_drzewo_lights = Image.createImage("/tree_noc.png");
			}catch(IOException x){}		

			img_drzewo2 = Image.createImage(img_drzewo1);	

			try{
				img_droga_lights = Image.createImage("/droga_noc.png");
			}catch(IOException x){}	

			img_drzewo_bckup = Image.createImage(img_drzewo1);							

			try{
				img_pas = Image.createImage("/pasy_noc2.png");}catch(IOException x){}						


				loaded=2;

				try{
					img_pas_light = Image.createImage("/pasy_noc.png");
				}catch(IOException x){}		
				img_pasy_bckup = Image.createImage(img_pas);							

		try{
			img_droga = Image.createImage("/droga_noc2.png");
		}catch(IOException x){}	

		img_droga_bckup = Image.createImage(img_droga);							

		try{
			img_car1 = Image.createImage("/car1_noc.png");
		}catch(IOException x){}							


		loaded=3;

		try{
			img_lights = Image.createImage("/lights.png");
		}catch(IOException x){}								
		try{

			img_veh1 = Image.createImage("/veh5.png");
		}catch(IOException x){}							


		try{

			img_veh1_2 = Image.createImage("/veh5_2.png");
		}catch(IOException x){}

		// trasa 3 uses one vehicle image for every vehicle slot and the plain car image for
		// turning.
		img_veh2=Image.createImage(img_veh1);
		img_veh3=Image.createImage(img_veh1);
		img_veh4=Image.createImage(img_veh1);

		img_car1_left=Image.createImage(img_car1);

		loaded=4;

		img_car1_right=Image.createImage(img_car1);

		try{
			img_hole = Image.createImage("/hole_noc.png");
		}catch(IOException x){}							

		}

		try{
		 img_stan = Image.createImage("/bonus.png");
		}catch(IOException x){}							

		try{
			img_bonus = Image.createImage("/bonus.png");
		}catch(IOException x){}										

		try{
			img_cyfry = Image.createImage("/cyfry.png");
		}catch(IOException x){}

		// Source copies that veh1 and veh2 pick from when they respawn on trasa 1.
		img_veh1_s = Image.createImage(img_veh1);
		img_veh2_s = Image.createImage(img_veh2);
		img_veh3_s = Image.createImage(img_veh3);
		img_veh4_s = Image.createImage(img_veh4);

		loaded=5;

		rand = new Random(); 
		// Fires a CountdownTask once, 1000 ms from now.
		startTimer1();
		repaint();
	}

	/**
	 * Returns a value in 0..n-1. Java's % keeps the sign of nextInt(), so a negative remainder is
	 * shifted up: nextInt()=-17, n=10 gives -7, then 3. n must be positive.
	 */
	int randRange(int n) {
		int r = rand.nextInt() % n;
		if (r < 0) r += n;
		return r;
	}

	/**
	 * Draws back to front: road, lane marks, back trees, hole, bonus, headlight beam, then the car
	 * and vehicles ordered by y, front trees, the top HUD band, and last any countdown, game-over,
	 * pause or exit overlay.
	 */
	public void paint(final Graphics g) {

		final Font n = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		final Font n1 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		final Font n2 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		final int anchor=Graphics.TOP|Graphics.HCENTER;
		final int anchor2=Graphics.TOP|Graphics.LEFT;
		final int anchor3=Graphics.BOTTOM|Graphics.LEFT;
		final int anchor4=Graphics.BOTTOM|Graphics.RIGHT;
		final int anchor5=Graphics.TOP|Graphics.RIGHT;
		final int anchor6=Graphics.VCENTER|Graphics.HCENTER;

		g.setClip(0,0,x*2,y*2);
		g.drawImage(img_droga, x, y,anchor6);

		//PASY
		g.drawImage(img_pas, p1_x, p1_y,anchor);
		g.drawImage(img_pas, p2_x, p2_y,anchor);

		//drzewa
		g.drawImage(img_drzewo1, d1_x, d1_y,anchor);
		g.drawImage(img_drzewo2, d2_x, d2_y,anchor);
		g.drawImage(img_drzewo1, d3_x, d3_y,anchor);
		g.drawImage(img_drzewo1, d4_x, d4_y,anchor);


		//przeszkody
		g.drawImage(img_hole, h_x, h_y,anchor);	

		//bonus
		if(trasa_new==3) g.drawImage(img_bateria, b_x, b_y,anchor);
		else g.drawImage(img_bonus, b_x, b_y,anchor);

		//swiatla
		if(trasa_new==3&lights==1&bateria>0) g.drawImage(img_lights, car_x+16, car_y-5,anchor);	

		//obrazy w nocy
		if(trasa_new==3&lights_blk==0) 
		{
			if(lights==1&bateria>0)
			{
				lights_blk=1;
				img_drzewo1=Image.createImage(img_drzewo_bckup);
				img_drzewo2=Image.createImage(img_drzewo_bckup);
				img_droga=Image.createImage(img_droga_bckup);
				img_pas=Image.createImage(img_pasy_bckup);
			}

			else
			{								img_drzewo1=Image.createImage(img_drzewo_lights);
			lights_blk=1;
			img_drzewo2=Image.createImage(img_drzewo_lights);
			img_droga=Image.createImage(img_droga_lights);
			img_pas=Image.createImage(img_pas_light);

			}
		}


		//dwa samochody
		if(car_y>veh1_y||car_y>veh2_y)
		{
			if(car_y>veh1_y)
			{
				// On trasa 3 with lights lit, a vehicle within -25..39 px in x and ±25 px in y of
				// the car uses the img_veh1_2 image.
				if((veh1_x-car_x<=39&veh1_x-car_x>=-25&veh1_y-car_y>=-25&veh1_y-car_y<=25)&(lights==1&bateria>0)&trasa_new==3)
				{
					g.drawImage(img_veh1_2, veh1_x, veh1_y,anchor);

				}else g.drawImage(img_veh1, veh1_x, veh1_y,anchor);
			}

			if(car_y>veh2_y)
			{
				if((veh2_x-car_x<=39&veh2_x-car_x>=-25&veh2_y-car_y>=-25&veh2_y-car_y<=25)&(lights==1&bateria>0)&trasa_new==3)
				{
					g.drawImage(img_veh1_2, veh2_x, veh2_y,anchor);

				}else g.drawImage(img_veh2, veh2_x, veh2_y,anchor);
			}

			// The turning sprites show only while the car can still move that way; at a bound, or
			// with no side key held, the plain sprite is drawn.
			if(lewo==1&car_x>granica_l) g.drawImage(img_car1_left, car_x, car_y,anchor);
			if(prawo==1&car_x<granica_p) g.drawImage(img_car1_right, car_x, car_y,anchor);
			if((lewo==0&prawo==0)||car_x<=granica_l||car_x>=granica_p)g.drawImage(img_car1, car_x, car_y,anchor);
		}

		if(car_y<=veh1_y|car_y<=veh2_y)
		{


			//samochodA
			if(prawo==1&car_x<granica_p) g.drawImage(img_car1_right, car_x, car_y,anchor);
			if(lewo==1&car_x>granica_l) g.drawImage(img_car1_left, car_x, car_y,anchor);
			if((lewo==0&prawo==0)||car_x<=granica_l||car_x>=granica_p)g.drawImage(img_car1, car_x, car_y,anchor);

			if(car_y<=veh1_y)
			{
				if((veh1_x-car_x<=40&veh1_x-car_x>=-40&veh1_y-car_y>=-10&veh1_y-car_y<=10)&(lights==1&bateria>0)&trasa_new==3)
				{
					g.drawImage(img_veh1_2, veh1_x, veh1_y,anchor);

				}else g.drawImage(img_veh1, veh1_x, veh1_y,anchor);
			}

			if(car_y<=veh2_y)
			{
				if((veh2_x-car_x<=39&veh2_x-car_x>=-25&veh2_y-car_y>=-25&veh2_y-car_y<=25)&(lights==1&bateria>0)&trasa_new==3)
				{
					g.drawImage(img_veh1_2, veh2_x, veh2_y,anchor);

				}else g.drawImage(img_veh2, veh2_x, veh2_y,anchor);
			}

		}		



		// last trees
		g.drawImage(img_drzewo1, d5_x, d5_y,anchor);
		g.drawImage(img_drzewo1, d6_x, d6_y,anchor);
		g.drawImage(img_drzewo1, d7_x, d7_y,anchor);
		g.drawImage(img_drzewo1, d8_x, d8_y,anchor);

		//ramka
		g.setColor(0x0000);
		// Black band over the top 36 px that holds the HUD.
		g.fillRect(0, 0, x*2,36);

		
		//mostek
		if(trasa_new==1) g.setColor(0x80ff);
		else g.setColor(0x8040);
		g.fillRect(23, 13, 56,8);
		g.setColor(0x0000);
		g.fillRect(24, 14, 54,6);
		g.fillRect(26, 16, 50,2);

		if(stan>=65) g.setColor(0x00ff00);
		if(stan<65&stan>=45) g.setColor(0xffff00);
		if(stan<45&stan>=0) g.setColor(0xff0000);
		// Bar width is stan/2, so 100 fills the 50-px slot and stan 70 gives 35 px in the first
		// colour. Below 0 none of the three branches sets a colour.
		g.fillRect(26, 16, stan/2,2);

		//globus
		if(trasa_new==1) g.setColor(0x80ff);
		else g.setColor(0x8040);
		g.fillRoundRect(x*2-58,9,52,18,5,5);
		g.setColor(0x0000);
		g.fillRoundRect(x*2-57,10,50,16,5,5);
		g.setColor(0x0000);
		// These 2x2 squares are drawn after the bar and cut it into segments.
		g.fillRect(36,16, 2, 2);
		g.fillRect(46,16, 2, 2);
		g.fillRect(56,16, 2, 2);
		g.fillRect(66,16, 2, 2);

		//ikona stanu
		if(!k1&!k2&!k3&!k4) g.setColor(0x0000);
		else g.setColor(0xff0000);
		if(k4) g.setColor(0x00ff00);
		if(trasa_new==1) g.setColor(0x80ff);
		else g.setColor(0x8040);
		g.fillArc(4, 8, 20, 20, 0, 360);
		g.setColor(0x0000);
		g.fillArc(5, 9, 18, 18, 0, 360);
		g.drawImage(img_stan, 7, 9, anchor2);

		// stan baterii latark
		if(trasa_new==3)
		{
			g.setColor(0x8040);
			g.fillRect(24, 44, 52,8);
			g.fillArc(5, 39, 20, 20, 0, 360);
			g.setColor(0x0000);
			g.fillRect(25, 45, 50,6);
			g.fillArc(6, 40, 18, 18, 0, 360);


			if(bateria>=650) g.setColor(0x80ffff);
			if(bateria<650&bateria>=450) g.setColor(0xdddd);
			if(bateria<450&bateria>=0) g.setColor(0x9595);
			// Width is bateria/20-4, so 1000 gives 46 px and 80 gives 0.
			g.fillRect(27, 47, (bateria/20)-4,2);
			g.drawImage(img_bateria, 7, 41, anchor2);
		}


		//wynik
		g.setFont(n1);
		g.setColor(0xffffff);
		// Integer division, so score 1234 shows "30 km".
		g.drawString((score/40)+" km", x*2-10, 13, anchor5);
		g.setFont(n2);

		if(start==1)
		{
			// start values 1..3 each show one 36-px-wide frame of img_cyfry through a 35x35
			// window, by shifting the image by -36, 0 or +36 px.
			g.setClip(x-20, y-14,35,35);
			g.drawImage(img_cyfry, x-36, y-14, anchor);
		}
		if(start==2)
		{
			g.setClip(x-20, y-14,35,35);
			g.drawImage(img_cyfry, x, y-14, anchor);
		}
		if(start==3)
		{
			g.setClip(x-20, y-14,35,35);
			g.drawImage(img_cyfry, x+36, y-14, anchor);
		}
		
		g.setFont(n);
		// startTimerEnd sets koniec_end to 2, so the GameOverTask is scheduled only once.
		if(koniec_end==1) startTimerEnd();

		
		//GAME OVER HIGHSCORE
		if(koniec==1)
		{
			// hscore and hscore2 are read only in the constructor, so while koniec is 1 this
			// branch and its store repeat on every paint with the same value.
			if((hscore<score/40&trasa_new==1)||(hscore2<score/40&trasa_new==3))
			{
				if(trasa_new==1) Highscore.setHighScore(score/40);
				if(trasa_new==3) Highscore2.setHighScore(score/40);

				//obramowanie i tło
				g.setColor(0x80ff);
				g.fillRect(x-42, y-27,90,55);
				g.setColor(0x0000);
				g.fillRect(x-41, y-26,88,53);

				//napis
				g.setColor(0xffffff);
				g.drawString("GAME OVER",x+3,y-18,anchor);
				g.setColor(0xffff00);
				g.drawString("NEW RECORD!",x+3,y-4,anchor);
				g.drawString("SCORE: "+(score/40)+" km",x+3,y+8,anchor);

				// strzalki
				g.setColor(0xffffff);
				// keyPressed maps these choices: code -1 opens a new Trasa and code -4 opens a
				// Menu when koniec is 1.
				g.drawString("NEW",5,2*y-5,anchor3);
				g.drawString("MENU",2*x-5,2*y-5,anchor4);
			}

			else
			{

				//obramowanie i tło
				g.setColor(0x80ff);
				g.fillRect(x-45, y-20,90,35);
				g.setColor(0x0000);
				g.fillRect(x-44, y-19,88,33);

				//napis
				g.setColor(0xffffff);
				g.drawString("GAME OVER",x,y-8,anchor);

				// strzalki
				g.setColor(0xffffff);
				g.drawString("NEW",5,2*y-5,anchor3);
				g.drawString("MENU",2*x-5,2*y-5,anchor4);
			}
		}

		//PAUZICJA
		if(pauza==1)
		{
			//obramowanie i tło
			g.setColor(0x80ff);
			g.fillRect(x-25, y-20,50,35);
			g.setColor(0x0000);
			g.fillRect(x-24, y-19,48,33);

			//napis
			g.setColor(0xffffff);
			g.drawString("PAUSE",x,y-8,anchor);
		}

		//EXIT
		if(wyjscie==1)
		{
			//obramowanie i tło
			g.setColor(0x80ff);
			g.fillRect(x-47, y-20,90,35);
			g.setColor(0x0000);
			g.fillRect(x-46, y-19,88,33);

			//napis
			g.setColor(0xffffff);
			g.drawString("EXIT GAME?",x-1,y-8,anchor);

			// strzalki
			g.setColor(0xffffff);
			g.drawString("YES",8,2*y-5,anchor3);
			g.drawString("NO",2*x-10,2*y-5,anchor4);
		}

	}


	/**
	 * Pause, exit and steering act only once start equals 4. key debounces the -1 and -4 codes and
	 * is reset to 0 on the paths that stay in this screen.
	 */
	public void keyPressed(final int keyCode) {

		final int action = getGameAction(keyCode);

		if(key==0&keyCode==-1&start==4)
		{
			key=1;
			if(koniec==1)
			{
				Sounds.stopSound();
				start=0;koniec_end=0;koniec=0;pauza=0;wyjscie=0;
				Display.getDisplay(midlet).setCurrent(new Trasa(midlet,menu));
			}

			// The run loop stops while pauza is 1, so resuming has to start a new thread. With
			// wyjscie at 1, this code confirms the exit instead, and loaded is reset.
			if(wyjscie==0&koniec==0)
			{
				if(pauza==0)
				{
					pauza=1;
					repaint();
					key=0;
				}

				else
				{
					pauza=0;key=0;
					if(start==4)
					{
						newThread();
					}
				}
			} else
				if(koniec==0)
				{
					loaded=0;
					start=0;koniec_end=0;koniec=0;pauza=0;wyjscie=0;
					Display.getDisplay(midlet).setCurrent(new Menu(midlet));
				}

		}

		if(key==0&keyCode==-4&start==4)
		{
			key=1;

			if(koniec==1)
			{
				start=0;koniec_end=0;koniec=0;pauza=0;wyjscie=0;
				Display.getDisplay(midlet).setCurrent(new Menu(midlet));
			}

			// The first press raises the exit overlay, which also stops the run loop; a second
			// press cancels it and restarts the loop.
			if(wyjscie==0&koniec==0&koniec_end==0)
			{
				wyjscie=1;
				repaint();
				key=0;
			} else
				if(koniec==0)
				{
					wyjscie=0;pauza=0;
					repaint();
					key=0;
					if(start==4)
					{
						newThread();
					}
				}

		}


		// Tested before the resume check, so pressing 5 while paused resumes without toggling the
		// lights. Clearing lights_blk makes paint swap the night images.
		if((keyCode==-26||keyCode==Canvas.KEY_NUM5)&pauza==0&wyjscie==0&bateria>0&start==4)
		{
			if(lights==0)
			{
				lights_blk=0;
				lights=1;
			}
			else
			{
				lights_blk=0;
				lights=0;
			}
		}


		// Any of these codes resumes a paused game.
		if(action==Canvas.UP||keyCode==-26||keyCode==32||keyCode==4||keyCode==Canvas.KEY_NUM2||keyCode==Canvas.KEY_NUM4||keyCode==Canvas.KEY_NUM6||keyCode==Canvas.KEY_NUM8||keyCode==Canvas.KEY_NUM5||keyCode==2||keyCode==64)
		{
			if(pauza==1)
			{
				pauza=0;
				if(start==4)
				{
					newThread();
				}
			}
		}

		// Right and left exclude each other: each is set only while the other flag is 0.
		if((action==Canvas.RIGHT)&pauza==0&wyjscie==0&koniec_end==0&start==4&lewo==0)
		{
			prawo=1;
		}

		if((action==Canvas.LEFT)&pauza==0&wyjscie==0&koniec_end==0&start==4&prawo==0)
		{	
			lewo=1;
		}

		if((action==Canvas.UP)&pauza==0&wyjscie==0)
		{
			gora=1;
		}

		if((action==Canvas.DOWN)&pauza==0&wyjscie==0)
		{
			dol=1;
		}

	}


	public void keyReleased(final int keyCode) {

		final int action = getGameAction(keyCode);

		// A release while paused or exiting is ignored, so the flag stays at 1 until the next
		// release after resuming.
		if((action==Canvas.RIGHT)&pauza==0&wyjscie==0)
		{
			prawo=0;
		}

		if((action==Canvas.LEFT)&pauza==0&wyjscie==0)
		{	
			lewo=0;
		}

		if((action==Canvas.UP)&pauza==0&wyjscie==0)
		{
			gora=0;
		}

		if((action==Canvas.DOWN)&pauza==0&wyjscie==0)
		{
			dol=0;
		}

	}

	/**
	 * Starts a fresh thread on run(); callers clear pauza or wyjscie first, because otherwise the
	 * loop exits at once.
	 */
	public void newThread()
	{
		if (myThread != null) myThread = null;
		Thread myThread = new Thread(this);
		myThread.start();        
	}

	protected void showNotify()
	{
		repaint();
	}

	protected void hideNotify()
	{
		// Hiding the screen mid-game pauses it, which also ends the run loop.
		if(koniec==0&start>0) pauza=1;
		repaint();
	}   


	public void run() {

		// The loop ends as soon as pauza, wyjscie or koniec becomes non-zero.
		while (pauza==0&wyjscie==0&koniec==0) {	

			// k3 comes from the previous tick's hole test; clearing vibra limits the vibration to
			// one per stay in the hole.
			if(k3&wibracja&vibra) { try {Display.getDisplay(midlet).vibrate(500);} catch(IllegalArgumentException ex) {} vibra=false; }
			long startT=System.currentTimeMillis();

			// Starts the end sequence once: a slower scroll, a swapped car image except on trasa
			// 3, and koniec_end=1 for paint.
			if(stan<1&koniec_end==0)
			{
				koniec_end=1;
				q=1;z=2;
				if(trasa_new!=3)img_car1=Image.createImage(img_car1_d);
			}

			if(trasa_new==3)
			{
				// 3 units a tick: a full 1000 battery lasts 334 ticks, at least about 11.7 s.
				if((lights==1&bateria>0))bateria=bateria-3;
			}

			gr_g=car_x-car_y;
			gr_d=car_y-car_x;

			// Further along the road scores faster: gr_g=-77 at the start gives +1 a tick; a car
			// at (60,50) has gr_g=10 and gives +2.
			if(gr_g<=-51) score++;
			if(gr_g>-51&gr_g<=15) score+=2;
			if(gr_g>15) score+=3;

			// Pulls the car back along the road, lowering gr_d by 6 each tick until it is 80 or
			// less.
			if(gr_d>80)
			{
				car_x+=4;
				car_y-=2;
				granica_l+=4;
				granica_p+=4;
			}

			if((score/40)>score_last) repaint();
			score_last=(score/40);

			//ruch prawo
			if(prawo==1&car_x<granica_p&koniec_end==0&hole==0)
			{
				// Sideways moves change x and y equally, keeping gr_g; they stop at the bounds, in
				// the hole and during the end sequence.
				car_x+=2;
				car_y+=2;
			}

			//ruch lewo
			if(lewo==1&car_x>granica_l&koniec_end==0&hole==0)
			{
				car_x-=2;
				car_y-=2;
			}

			// ruch gora
			if(gora==1&gr_g<55&hole==0)
			{
				// Along-road moves carry both bounds with the car, so the sideways range travels
				// with it; each step changes gr_g by 3.
				car_x+=2;
				car_y-=1;
				granica_l+=2;
				granica_p+=2;
			}

			// ruch dol
			if(dol==1&gr_d<55&hole==0)
			{
				car_x-=2;
				car_y+=1;
				granica_l-=2;
				granica_p-=2;
			}

			//poziom
			p1_x-=z;
			p1_y+=q;
			p2_x-=z;
			p2_y+=q;
			d1_x-=z;
			d1_y+=q;
			d2_x-=z;
			d2_y+=q;
			d3_x-=z;
			d3_y+=q;
			d4_x-=z;
			d4_y+=q;
			b_x-=z;
			b_y+=q;
			// Vehicles move by (-z+2,+q-1), that is (-4,+2) at the start, slower than the scenery.
			veh1_x=veh1_x-z+2;
			veh1_y=veh1_y+q-1;
			veh2_x=veh2_x-z+2;
			veh2_y=veh2_y+q-1;
			h_x-=z;
			h_y+=q;
			d5_x-=z;
			d5_y+=q;
			d6_x-=z;
			d6_y+=q;
			d7_x-=z;
			d7_y+=q;
			d8_x-=z;
			d8_y+=q;


			// A lane change runs 2 px a tick until veh2_lane passes its limit (21 ticks, 42 px,
			// for driver2 1). It halts while that vehicle touches the car.
			if(driver2==1&veh2_lane<=20&pas1==0&pas2==1&pas3==1&!k2)
			{
				veh2_x-=2;
				veh2_lane++;
			}

			if(driver2==2&veh2_lane<=23&pas1==1&pas2==1&pas3==0&!k2)
			{
				veh2_x+=2;
				veh2_lane++;
			}

			if(driver1==1&veh1_lane<=20&pas1==1&pas2==0&pas3==0&!k1)
			{
				veh1_x+=2;
				veh1_lane++;
			}

			// powtórzenia
			if(p1_x<-10)
			{
				// Lane marks wrap to (172,35) after passing x=-10.
				p1_x=x+106;
				p1_y=y-53;
			}

			if(p2_x<-10)
			{
				p2_x=x+106;
				p2_y=y-53;
			}



			if(b_x<-10)
			{
				// Result 0 has no case and leaves b_x below -10, so the draw repeats next tick.
				// Results 1..3 place the bonus on one of three far spots. 4..14 park it at
				// (164,410), outside the clip, from where z=6 takes 30 ticks to pass -10 again.
				switch (randRange(15)) {
				case 1: 
					b_x=x+76;
					b_y=y-51;
					break;

				case 2: 
					b_x=x+81;
					b_y=y-31;
					break;

				case 3:
					b_x=x+91;
					b_y=y-9;
					break;

				case 4: 
					b_x=164;
					b_y=410;
					break;

				case 5: 
					b_x=164;
					b_y=410;
					break;

				case 6: 
					b_x=164;
					b_y=410;
					break;

				case 7: 
					b_x=164;
					b_y=410;
					break;

				case 8: 
					b_x=164;
					b_y=410;
					break;

				case 9: 
					b_x=164;
					b_y=410;
					break;

				case 10: 
					b_x=164;
					b_y=410;
					break;

				case 11: 
					b_x=164;
					b_y=410;
					break;
				case 12: 
					b_x=164;
					b_y=410;
					break;

				case 13: 
					b_x=164;
					b_y=410;
					break;

				case 14: 
					b_x=164;
					b_y=410;
					break;

				}
			}

			if(h_x<-10)
			{


				// Each of the three spots has 2 chances in 10, results 7..9 park the hole, and 0
				// retries next tick.
				switch (randRange(10)) {
				case 1:
					h_x=x+76;
					h_y=y-51;
					break;

				case 2: 
					h_x=x+76;
					h_y=y-51;
					break;

				case 3: 
					h_x=x+81;
					h_y=y-31;
					break;

				case 4: 
					h_x=x+81;
					h_y=y-31;
					break;

				case 5: 
					h_x=x+91;
					h_y=y-9;
					break;

				case 6: 
					h_x=x+91;
					h_y=y-9;
					break;

				case 7: 
					h_x=164;
					h_y=410;
					break;

				case 8: 
					h_x=164;
					h_y=410;
					break;

				case 9: 
					h_x=164;
					h_y=410;
					break;
				}
			}

			if(d1_x<-10)
			{
				// Back-row trees wrap to d0 (162,-26) and front-row trees to d9 (172,89); those
				// points never move.
				d1_x=d0_x;
				d1_y=d0_y;
			}

			if(d2_x<-10)
			{
				if(trasa_new==1) {
					// Results 0..8 of randRange(10) pick the first tree image: 9 chances in 10.
					if(randRange(10)<=8)img_drzewo2=Image.createImage(img_drzewo_s1);else img_drzewo2=Image.createImage(img_drzewo_s2);						
				}
				d2_x=d0_x;
				d2_y=d0_y;
			}

			if(d3_x<-10)
			{
				d3_x=d0_x;
				d3_y=d0_y;
			}

			if(d4_x<-10)
			{
				d4_x=d0_x;
				d4_y=d0_y;
			}

			if(d5_x<0)
			{
				d5_x=d9_x;
				d5_y=d9_y;
			}

			if(d6_x<0)
			{
				d6_x=d9_x;
				d6_y=d9_y;
			}

			if(d7_x<0)
			{
				d7_x=d9_x;
				d7_y=d9_y;
			}

			if(d8_x<0)
			{
				d8_x=d9_x;
				d8_y=d9_y;
			}

			// car_y_bck is saved only on the first tick of contact; every overlapping tick costs
			// minus+6, that is 9.
			if((h_x-car_x<=7&h_x-car_x>=-5&h_y-car_y>=-4&h_y-car_y<=12))
			{
				k3=true;
				if(hole==0)car_y_bck=car_y;
				hole=1;
				if(stan>0) stan=stan-minus-6;
			}

			else 
			{
				k3=false;
				vibra=true;
			}

			if(hole==1)
			{
				// fall 1 raises the car 1 px, fall 2..4 lower it 3 px, and fall 7 ends the bump
				// and restores car_y; steering is blocked meanwhile.
				fall++;
				if(fall>=0&fall<2) car_y--;
				if(fall>=2&fall<=4) car_y++;
				if(fall>6)
				{
					hole=0;fall=0;
					car_y=car_y_bck;
				}
			}


			//kolizja baterii
			if(bateria<=0)lights_blk=0;
			
			// Health +15 capped at 100 (80 gives 95, 90 gives 100); battery +300 capped at 1000
			// (700 gives 1000). The bonus is then parked off-screen.
			if((b_x-car_x<=15&b_x-car_x>=-15&b_y-car_y>=-10&b_y-car_y<=10))
			{
				k4=true;
				lights_blk=0;

				if(trasa_new!=3)
				{
					if(stan<=85&koniec==0) stan+=15;
					else stan=100;
				}

				if(trasa_new==3)
				{
					if(bateria<=700)bateria+=300;
					else bateria=1000;
				}

				b_x=164;
				b_y=410;
			}

			else k4=false;

			// kolizja 
			if((veh1_x-car_x<=19&veh1_x-car_x>=-15&veh1_y-car_y>=-12&veh1_y-car_y<=5))	
			{
				// Each overlapping tick costs minus and pushes the car back if gr_d<55. Adding
				// (+z,-q) gives the vehicle a net (+2,-1) for the tick, so it pulls ahead.
				k1=true;stan=stan-minus;
				if(gr_d<55)
				{
					car_x-=2;
					car_y+=1;
					granica_l-=2;
					granica_p-=2;
				}

				veh1_x+=z;
				veh1_y-=q;
			} else k1=false;

			if((veh2_x-car_x<=19&veh2_x-car_x>=-15&veh2_y-car_y>=-12&veh2_y-car_y<=5))	
			{	
				k2=true;stan=stan-minus;

				if(gr_d<55)
				{
					car_x-=2;
					car_y+=1;
					granica_l-=2;
					granica_p-=2;
				}

				veh2_x+=z;
				veh2_y-=q;
			} else k2=false;



			//nowe pojazdy            
			if(veh1_x<-10)
			{
				if(trasa_new==1) {
					switch (randRange(4)) {
					case 0:
						img_veh1=Image.createImage(img_veh4_s);
						break;

					case 1:
						img_veh1=Image.createImage(img_veh3_s);
						break;

					case 2:
						img_veh1=Image.createImage(img_veh2_s);
						break;

					case 3:
						img_veh1=Image.createImage(img_veh1_s);
						break;

					}
				}
				// veh1 respawns only while pas2 is 0; otherwise it stays past x=-10 and tries
				// again next tick. Lanes are (181,61) with pas3, or (166,23) with pas1.
				switch (randRange(2)) {
				case 0:
					if(pas2==0){
						veh1_x=x+115;
						veh1_y=y-27;
						pas3=1;
						pas1=0;
						veh1_lane=0;
					}
					break;

				case 1:
					if(pas2==0){
						veh1_x=x+100;
						veh1_y=y-65;
						pas1=1;
						pas3=0;
						veh1_lane=0;
					}
					break;
				}


				if(randRange(2)==0) driver1=0;
				else driver1=1;

			}

			if(veh2_x<-10)
			{

				if(trasa_new==1) {
					switch (randRange(4)) {

					case 0:
						img_veh2=Image.createImage(img_veh4_s);						
						break;

					case 1:
						img_veh2=Image.createImage(img_veh3_s);						
						break;

					case 2:
						img_veh2=Image.createImage(img_veh2_s);						
						break;

					case 3:
						img_veh2=Image.createImage(img_veh1_s);						
						break;

					}

				}				if(randRange(2)==0&pas1==0)
				{
					veh2_x=x+105;
					veh2_y=y-46;
					pas2=1;
				} else
				{
					veh2_x=164;
					veh2_y=410;
					pas2=0;driver2=0;veh2_lane=0;
				}

				switch (randRange(3)) {

				case 0:
					driver2=0;
					veh2_lane=0;
					break;

				case 1:
					driver2=1;
					veh2_lane=0;
					break;

				case 2:
					driver2=2;
					veh2_lane=0;
					break;
				}


			}

			repaint();
			// serviceRepaints waits for paint, so the 35 ms budget includes drawing: work of 12 ms
			// sleeps 23.
			serviceRepaints();
			long tTaken = System.currentTimeMillis() - startT;
			if(tTaken < 35) {
				try { Thread.sleep(35 - tTaken); } catch(InterruptedException e) { }
			}
			// Plays "end2" when the score beats the stored record for this trasa, otherwise "end";
			// the loop then exits on koniec.
			if(koniec==1)
			{
				if((hscore<score/40&trasa_new==1)||(hscore2<score/40&trasa_new==3))
				{
					Sounds.stopSound();
					if(dzwiek) sounds.playSound("end2",0);
				}
				else
				{
					Sounds.stopSound();
					if(dzwiek) sounds.playSound("end",0);
				}
				repaint();
				myThread = null;
			}
		} repaint();
	}


	public void startTimer1()
	{
		TimerTask task = new CountdownTask(this);

		timer = new Timer();

		// One-shot CountdownTask after 1000 ms.
		timer.schedule(task, 1000);
	}

	public void startTimerEnd()
	{
		TimerTask task = new GameOverTask(this);
		// Set before scheduling so paint's koniec_end==1 check cannot schedule a second task.
		koniec_end=2;

		timer = new Timer();

		timer.schedule(task, 600);
	}

	public void cleanup()
	{
		// Drops image references before the constructor loads a new set.
		img_veh1=null;img_car1=null;img_droga=null; img_droga_noc=null;img_droga_lights=null;
		img_pas=null;img_droga_bckup=null;img_veh2=null;img_car1_d=null;img_veh1_s=null;img_veh2_s=null;  img_veh3_s=null;img_veh4_s=null;
		img_veh3=null;img_drzewo1=null;img_hole=null;img_car1_left=null;img_car1_right=null;img_drzewo_bckup=null;
		img_veh4=null;img_drzewo2=null;img_drzewo_s1=null;img_drzewo_s2=null;
		img_lights=null;img_stan=null;img_cyfry=null;img_bonus=null;
		img_drzewo_bckup=null; 
	}


}
