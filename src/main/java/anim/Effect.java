/*
 * Plays a timed sequence of EffectCommand entries, where consecutive commands with the same frame
 * value form one frame drawn together. Images are cached once per distinct command name, from an
 * ImageList or as BMP files from a directory, and sounds are preloaded. Each doit passes the play
 * time to anim, which waits out the current frame, skips frames whose time has passed while
 * playing their sounds, then starts the reached frame's sounds. showit draws every command of the
 * frame at cmdCounter. After the last frame the effect ends unless repeatON made it restart.
 */
package anim;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import util.BmpLoader;
import util.GmConstants;
import util.ImageList;
import util.SoundManager;

/**********************************************************************/
/*		Effect class	(Effect.java)									  */
/**********************************************************************/
public class Effect {
/* ----------------------------------------------------------------------
 *	Macro.
 * ----------------------------------------------------------------------*/
	protected static final int NOTWAIT = -1;
	/**
	 * anim returns these two values; they equal ANIMCONTINUE and ANIMFINISH.
	 */
	protected static final int NOMORECOMMAND = 1;
	protected static final int MORECOMMAND = 0;

    public static final int	ANIMCONTINUE = 0;
    public static final int	ANIMFINISH = 1;

	public static final int NOTREVERSE = 0;
	public static final int HREVERSE = 1;
	public static final int VREVERSE = 2;

	public static final String EXTENSION = ".dat";

/* ----------------------------------------------------------------------
 *	field
 * ----------------------------------------------------------------------*/
    protected String	name;
    protected boolean	isReverse;	// for  self
    protected boolean	isShow;
    public boolean		isEnd;

	protected Hashtable	sprites;
	protected Vector	effectCmds;
	protected SoundManager	soundManager = null;

    public int	cmdCounter;
	/**
	 * Index of the first command of the last frame; cmdCounter reaching it means the final frame
	 * is showing.
	 */
	private int		effectLast;
    /**
     * NOTWAIT until the first anim call after init, then the time of the command at cmdCounter.
     */
    protected int		waitCount;	// time counter of "WAIT".
    protected long		lastTime;	// last time.

    protected int	baseX;
    protected int	baseY;

	/**
	 * When true, anim restarts at command 0 after the last frame instead of setting isEnd.
	 */
	protected boolean repeat;

    public static long	thisTime;

/* -----------------------------------------------------------------------
	constructor
	parameter
		manager	:sound manager.
		cmds	:effect commands.
		x, y	:base position.

------------------------------------------------------------------------*/
	public Effect( SoundManager manager, ImageList images, Vector cmds, boolean isReverse, int x, int y ) {
		this.isReverse = isReverse;
		repeat = false;

		// init EffectCommand
	    effectCmds = cmds;
		soundManager = manager;

		loadAnimImage( manager, images, name );
		setBasePos( x, y );
		init();
	}

	/**
	 * Like the other constructor, but each image is read as dir/name.dat through BmpLoader.
	 */
	public Effect( SoundManager manager, Vector cmds, boolean isReverse, String dir, int x, int y ) {
		this.isReverse = isReverse;
		repeat = false;

	    effectCmds = cmds;
		soundManager = manager;

		loadAnimImage( manager, name, dir );
		setBasePos( x, y );
		init();
	}

	public void repeatON() {
		repeat = true;
	}

	public boolean isDone() {
		return isEnd;
	}

/* -----------------------------------------------------------------------
	Settings
------------------------------------------------------------------------*/
	// initialize Class paramater
    public void init() {
        this.isShow = true;
        this.isEnd = false;
        this.cmdCounter = 0;
        this.waitCount = NOTWAIT;
        this.lastTime = 0;

		getEffectLast();
    }

	// find index of the first command of the last frame.
	private void getEffectLast() {
		// Keeps the index of the last change of frame value, so frames 1,1,2,2,3 give 4 and 1,2,1
		// give 2. effectCmds must hold at least one command.
		effectLast = 0;
		short tmpFrame = ((EffectCommand)effectCmds.elementAt(0)).frame;
		for ( int i = 1; i < effectCmds.size(); i++ ) {
			EffectCommand ec = (EffectCommand)( effectCmds.elementAt( i ) );
			if ( tmpFrame != ec.frame ) {
				effectLast = i;
				tmpFrame = ec.frame;
			}
		}
	}

	/*
	 *	load image, set hash table( sprites ).
	 *	Load Image as .DAT order.
	 */
	protected void loadAnimImage( SoundManager manager, ImageList images, String name ) {
		int		size = effectCmds.size();

		sprites = new Hashtable();

		// A name already cached is not reloaded, so a sound is preloaded only for the first
		// command using each image name.
		for ( int i = 0; i < size; i++ ) {
			EffectCommand ec = (EffectCommand)effectCmds.elementAt( i );
			// if this kind of Image has been already loaded, then pass it.
			if ( sprites.get( ec.name ) == null ) {
				// register to Hashtable.
				sprites.put( ec.name, images.getImage( ec.name ) );

				// sound read.
				if ( ec.sfxName != null ) {
					manager.getSound( ec.sfxName );
				}
			}
		}
	}

	protected void loadAnimImage( SoundManager manager, String name, String dir ) {
		int		size = effectCmds.size();

		sprites = new Hashtable();

		for ( int i = 0; i < size; i++ ) {
			EffectCommand ec = (EffectCommand)effectCmds.elementAt( i );
			// if this kind of Image has been already loaded, then pass it.
			if ( sprites.get( ec.name ) == null ) {
				// read Image file, register to Hashtable.
				sprites.put( ec.name, BmpLoader.getBmpImage( dir + '/' + ec.name + EXTENSION ) );

				// sound read.
				if ( ec.sfxName != null ) {
					manager.getSound( ec.sfxName );
				}
			}
		}
	}

	// set Base Position.
	public void setBasePos( int basex, int basey ) {
		// A negative coordinate keeps the previous value; the constructors start from 0, so a
		// negative x or y there stays 0.
		if ( basex >= 0 ) {
			this.baseX = basex;
		}
		if ( basey >= 0 ) {
			this.baseY = basey;
		}
	}

	// set Visible.
	public void setShow( boolean show ) {
		this.isShow = show;
	}

	// get Visible.
	public boolean getShow() {
		return this.isShow;
	}

/* -----------------------------------------------------------------------
	Animation
------------------------------------------------------------------------*/
    // update status value.
    public int doit( long playTime ) {
		// playTime must use the units of the command times and must not go backward, since anim
		// measures from the previous step's value.
		return( anim(playTime) );
    }

    // show object.
    public int showit( Graphics g, Canvas cv, SoundManager manager ) {
		int		i;

		i = cmdCounter;

		// Once anim has ended the effect, it is hidden and nothing is drawn.
		if ( isEnd ) {
			isShow = false;
			return 0;
		}

		// show all Images of the current frame.
		EffectCommand ec = (EffectCommand)( effectCmds.elementAt( i ) );
		short tmpFrame = ec.frame;
		// Draws from cmdCounter while the frame value stays the same, in list order, so later
		// commands land on top.
		while ( tmpFrame == ec.frame ) {
			showOne( ec, g, cv, manager );
			tmpFrame = ec.frame; i++;
			if ( i < effectCmds.size() ) {
				ec = (EffectCommand)( effectCmds.elementAt( i ) );
			} else {
				break;
			}
		}

		return 0;
    }
	private void showOne( EffectCommand ec, Graphics g, Canvas cv, SoundManager manager ) {
		Image		obj;
		int ofsx, ofsy;

		obj = (Image)sprites.get( ec.name );
		if ( obj == null ) {
			return;
		}
		int w = obj.getWidth( cv );
		int h = obj.getHeight( cv );

		// The offsets anchor the image's bottom-left corner: baseX 100, ofsx 20, baseY 400, ofsy
		// 30 and height 50 draw its top-left at (120, 320).
		ofsx = baseX + ec.ofsx;
		ofsy = baseY - ec.ofsy;

		if ( isReverse ) {
			// Mirrors across the screen width and swaps the source x range, flipping the image
			// horizontally.
			g.drawImage( obj, GmConstants.SCREENWIDTH-ofsx-w, ofsy-h, GmConstants.SCREENWIDTH-ofsx, ofsy, w, 0, 0, h, cv );
		}
		else {
			g.drawImage( obj, ofsx, ofsy-h, cv );
		}
	}

	// anim work.
    protected int anim( long lastCnt ) {
		EffectCommand effect; //workpool
		int i; //workpool
		long elapsed, totalTime;

		// if effect's commands are ended,
		if ( isEnd ) {
			return NOMORECOMMAND;
		}

		elapsed = 0;
		if ( waitCount != NOTWAIT ) {
			elapsed = lastCnt - this.lastTime;
		} else {
			// Before the first step, elapsed stays 0 against waitCount -1, so the wait check fails
			// and the branch below starts command 0 at once.
			this.cmdCounter = -1;
		}

		// if time not past
		if ( elapsed <= waitCount ) {
			return MORECOMMAND;
		}

		// On the last frame with repeat set, elapsed is reset and cmdCounter -1 sends play back to
		// command 0.
		if ( cmdCounter >= effectLast ) {
			if ( !repeat ) {
				this.isEnd = true;
				waitCount = NOTWAIT;
				return NOMORECOMMAND;
			} else {
				elapsed = 0;
				this.cmdCounter = -1;
			}
		}

		// Adds up command times from cmdCounter until the running total reaches elapsed; each
		// frame passed over has its sounds played. With one-command frames of times 10, 20 and 30,
		// elapsed 15 moves to the second frame, and elapsed 35 moves to the third after playing
		// the second's sounds.
		if ( cmdCounter != -1 ) {
			// skip the frames whose time has already passed,
			// playing their sounds.
			effect = (EffectCommand)( effectCmds.elementAt( cmdCounter ) );
			short tmpFrame = effect.frame;
			totalTime = effect.time;
			for ( i = cmdCounter+1; i < effectLast; i++ ) {
				effect = (EffectCommand)effectCmds.elementAt( i );
				totalTime += effect.time;
				if ( elapsed <= totalTime ) {
					break;
				}
				tmpFrame = effect.frame;

				// this is one frame commands.
				while ( true ) {
					// check if same time commands exists.
					if ( i >= effectLast ) {
						break;
					}
					effect = (EffectCommand)effectCmds.elementAt( i );
					if ( tmpFrame != effect.frame ) {
						i--;
						break;
					}
					if ( effect.sfxName != null ) {
						if ( effect.sfxFlag == 0 ) {
							soundManager.play( effect.sfxName );
						} else {
							soundManager.playWait( effect.sfxName );
						}
					}
					i++;
				}
			}
			// Running past effectLast stops on the last frame rather than beyond it.
			if ( i >= effectLast ) {
				cmdCounter = effectLast;
			} else {
				this.cmdCounter = i;
			}
		} else  {
			this.cmdCounter = 0;
		}

		// Starts the reached frame's sounds: sfxFlag 0 uses play, any other value playWait.
		short tmpFrame = ((EffectCommand)effectCmds.elementAt( cmdCounter )).frame;
		for ( i = cmdCounter; i < effectCmds.size(); ) {
			effect = (EffectCommand)effectCmds.elementAt( i );
			if ( tmpFrame != effect.frame ) {
				break;
			}
			if ( effect.sfxName != null ) {
				if ( effect.sfxFlag == 0 ) {
					soundManager.play( effect.sfxName );
				} else {
					soundManager.playWait( effect.sfxName );
				}
			}
			i++;
			tmpFrame = effect.frame;
		}

		// The next wait is measured from this step's time, not from the exact end of the frame.
		waitCount = ((EffectCommand)effectCmds.elementAt(cmdCounter)).time;
        this.lastTime = lastCnt;

        return MORECOMMAND;
    }

	// get a Image which keys 'name'.
	public Image getImage( String name ) {
		return (Image)sprites.get( name );
	}

	/**
	 * Flushes every cached image and drops the tables, leaving getImage and showOne with nothing
	 * to draw.
	 */
	protected void finalize() throws Throwable {
	   if ( sprites != null ) {
		   for ( Enumeration e = sprites.keys(); e.hasMoreElements(); ) {
			   ((Image)sprites.get( e.nextElement() )).flush();
		   }
		   sprites.clear();
		   sprites = null;
		   effectCmds = null;
	   }
	}
}
