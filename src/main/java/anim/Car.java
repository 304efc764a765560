/*
 * Groups a car's animations: one Animator per animPattern entry, the first thirteen being damage
 * motions for the car body and the last two base motions drawn beneath it. One car motion and one
 * base motion are active at a time. changeAnim selects and rewinds both, doit advances them by
 * moving pos and basepos, and showit draws base then car. setHitRect always works on the active
 * car motion at pos.
 */
package anim;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;

import util.SoundManager;

public class Car implements Serializable {
/* ----------------------------------------------------------------------
 * motion numbers
 * ----------------------------------------------------------------------*/
	public static final int DAMAGE0 = 0;
	public static final int DAMAGE1 = 1;
	public static final int DAMAGE2 = 2;
	public static final int DAMAGE3 = 3;
	public static final int DAMAGE4 = 4;
	public static final int DAMAGE5 = 5;
	public static final int DAMAGE6 = 6;
	public static final int DAMAGE7 = 7;
	public static final int DAMAGE8 = 8;
	public static final int DAMAGE9 = 9;
	public static final int DAMAGE10 = 10;
	public static final int DAMAGE11 = 11;
	public static final int DAMAGE12 = 12;
	/**
	 * Same index as DAMAGE12; changeAnim pairs it with BASE1 and every other car motion with
	 * BASE0.
	 */
	public static final int DAMAGEMAX = 12;
	/**
	 * Base motions follow the damage motions in motions[], and init relies on every index below
	 * BASE0 being a car motion.
	 */
	public static final int BASE0 = 13;
	public static final int BASE1 = 14;

	/**
	 * Suffix for each motion index, appended to the constructor's name to form the motion id; its
	 * order must match the constants above, so index 12 gives "dc" and BASE0 gives "b1".
	 */
	public static final String[] animPattern = {
		"d0", "d1", "d2", "d3", "d4",
		"d5", "d6", "d7", "d8", "d9",
		"da", "db", "dc", "b1", "b2",
	};

/* ----------------------------------------------------------------------
 * field
 * ----------------------------------------------------------------------*/
	private static final int CONTINUE = Animator.ANIMCONTINUE;
	private static final int FINISH = Animator.ANIMFINISH;
	private static final String imageDir = "data/dat02";

	protected int			ANIMCARPOSX;
	protected int			ANIMCARPOSY;
	protected int			ANIMBASEPOSX;
	protected int			ANIMBASEPOSY;

	//	This is single Effect motion
	protected Animator	motions[] = new Animator[animPattern.length];

	//	this is motion number
	protected int	carMotion;
	protected int	baseMotion;	// base of car.

	//	car position.
	public Point	pos;
	public Point	basepos;

/* ----------------------------------------------------------------------
 * constructor
 * ----------------------------------------------------------------------*/
	// Constructor
	public Car( Canvas cv, SoundManager manager, AnimMotionData amd, String name, boolean reverse ) {
		// Each Animator loads its images and sounds when built, so all fifteen motions are loaded
		// up front.
		for ( int i = 0; i < animPattern.length; i++ ) {
			motions[i] = new Animator( cv, name+animPattern[i],
				amd.getMotion( name+animPattern[i] ), manager, reverse );
		}
		ANIMCARPOSX = 162;
		ANIMCARPOSY = 420;
		ANIMBASEPOSX = 160;
		ANIMBASEPOSY = 450;

		// Animator steps add each command's dx and dy to these points in place, which is why
		// changeAnim puts them back at the start positions.
		pos = new Point( ANIMCARPOSX, ANIMCARPOSY );
		basepos= new Point( ANIMBASEPOSX, ANIMBASEPOSY );

		init();
	}

/* ----------------------------------------------------------------------
 * public method
 * ----------------------------------------------------------------------*/
	/*
	 *	Animator初期化。
	 */
	public void init() {
		carMotion = DAMAGE0;
		baseMotion = BASE0;

		for ( int i = 0; i < BASE0; i++ ) {
			motions[i].setBasePos( ANIMCARPOSX, ANIMCARPOSY );
		}
		for ( int i = BASE0; i < motions.length; i++ ) {
			motions[i].setBasePos( ANIMBASEPOSX, ANIMBASEPOSY );
		}
	}

	/*
	 *	アニメーションを切り替える。
	 */
	public void changeAnim( int newNo ) {
		changeAnim( newNo, 0 );
	}
	/**
	 * startCmd chooses the command index both motions resume from; changeAnim(newNo) uses 0.
	 */
	public void changeAnim( int newNo, int startCmd ) {
		this.carMotion = newNo;
		if ( carMotion == DAMAGEMAX ) {
			this.baseMotion = BASE1;
		}
		else {
			this.baseMotion = BASE0;
		}

		// init sets cmdCounter to 0 and takes the offsets from command 0; the assignment after it
		// overrides the counter, and the offsets follow at the next doit.
		motions[carMotion].init();
		motions[carMotion].cmdCounter = startCmd;
		pos.x = ANIMCARPOSX;
		pos.y = ANIMCARPOSY;
		motions[baseMotion].init();
		motions[baseMotion].cmdCounter = startCmd;
		basepos.x = ANIMBASEPOSX;
		basepos.y = ANIMBASEPOSY;
	}

	/*
	 *	Base,Effectの１ステップを実行。
	 */
	public int doit( long playTime ) {
		// A finished motion is no longer stepped, but showit keeps drawing its last image.
		if ( !motions[carMotion].isEnd ) {
			motions[carMotion].doit( pos );
		}
		if ( !motions[baseMotion].isEnd ) {
			motions[baseMotion].doit( basepos );
		}
		return 0;
	}

	/*
	 *	Base,Effectを表示する。
	 */
	public int showit( Graphics g, Canvas cv ) {
		// Base first so the car is drawn on top of it.
		motions[baseMotion].showit( g, cv, basepos );
		motions[carMotion].showit( g, cv, pos );
		return 0;
	}

	/*
	 *	現在のアニメーションNoを取得。
	 */
	public int getMotionNo() {
		return carMotion;
	}


	public Animator getMotion() {
		return motions[carMotion];
	}

	/*
	 *	rect の 中身を直接変更。
	 */
	public void setHitRect( Rectangle rect ) {
		// The rectangle is changed in place into screen coordinates; an empty one takes the
		// central 4/5 of the current image.
		getMotion().setHitRect( rect, pos );
	}

}
