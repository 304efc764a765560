package anim;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

import util.BmpLoader;
import util.GmConstants;
import util.SoundManager;

/**********************************************************************/
/*		Animation class	(Animator.java)									  */
/**********************************************************************/
public class Animator {
/* ----------------------------------------------------------------------
 *	Macro.
 * ----------------------------------------------------------------------*/
	protected static final int NOTWAIT = -1;
	protected static final int NOMORECOMMAND = 1;
	protected static final int MORECOMMAND = 0;

    public static final int	ANIMCONTINUE = 0;
    public static final int	ANIMFINISH = 1;

	public static final int NOTREVERSE = 0;
	public static final int HREVERSE = 1;
	public static final int VREVERSE = 2;

	public static final String EXTENSION = ".dat";

	private static final String imageDir = "data/dat02";

/* ----------------------------------------------------------------------
 *	field
 * ----------------------------------------------------------------------*/
	protected Canvas	owner;
    protected String	name;
    protected boolean	isReverse;	// for  self
    protected boolean	isShow;
    public boolean		isEnd;

	protected Hashtable	sprites;
	protected Vector	animCommands;
	protected SoundManager	soundManager = null;

    protected String	imageID;	// image type name (concat char).
    public int	cmdCounter;
    protected int		waitCount;	// time counter of "WAIT".
    protected long		lastTime;	// last time.

    public int	ofsX;
    public int	ofsY;

	public boolean loop;
	public int loopBegin, loopEnd;
    public static long	thisTime;

/* -----------------------------------------------------------------------
	constructor
	parameter
		cv	:canvas(use for color model.)
		name:motion name (prefix of image keys).
		cmds:motion commands.

------------------------------------------------------------------------*/
	public Animator( Canvas cv, String name, Vector cmds, SoundManager manager ){
		this( cv, name, cmds, manager, false );
	}
	/**
	 * The command Vector must be non-empty, since init reads element 0. Images are stored under
	 * command id plus pattern but drawn under name plus pattern, so name must equal the commands'
	 * id for anything to show.
	 */
	public Animator( Canvas cv, String name, Vector cmds, SoundManager manager, boolean isReverse ){
		owner = cv;
		soundManager = manager;

		this.name = name;
		this.isReverse = isReverse;

		// init AnimCommand
	    animCommands = cmds;

		loadAnimImage( imageDir, soundManager );
		init();
	}

	/*
	 *	load image, set hash table( sprites ).
	 *	Load Image as .DAT order.
	 */
	protected void loadAnimImage( String dir, SoundManager manager ) {
		int		size = animCommands.size();

		sprites = new Hashtable();

		for ( int i = 0; i < size; i++ ) {
			AnimCommand ac = (AnimCommand)animCommands.elementAt( i );
        
			// if this kind of Image has been already loaded, then pass it.
			if ( sprites.get( ac.id+ac.pattern ) == null ) {
				// read Image file.
				Image	objCnv = BmpLoader.getBmpImage( dir + '/' + ac.id+ac.pattern+Effect.EXTENSION);
				// register to Hashtable.
				sprites.put( ac.id+ac.pattern, objCnv );
			}

			// sound read.
			if ( ac.sfxName != null ) {
				// This only preloads the sound; it is played in anim when the command becomes
				// current.
				manager.getSound( ac.sfxName );
			}
		}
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
        // This stays empty until the first anim call, so showit finds no image and draws nothing
        // before then.
        this.imageID = "";

		AnimCommand ac = (AnimCommand)( animCommands.elementAt( cmdCounter ) );
		ofsX = ac.ofsx;
		ofsY = ac.ofsy;
    }

	// set Loop parameter.
	public void setLoop( int begin, int end ) {
		this.loop = true;
		loopBegin = begin;
		loopEnd = end;
	}

	// set ON loop.
	public void setLoop() {
		this.loop = true;
	}

	// set OFF loop.
	public void unsetLoop() {
		this.loop = false;
	}

	// set Base Position (no effect).
	public void setBasePos( int basex, int basey ) {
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
    public int doit( Point pos ) {
		return( anim(pos) );
    }

    // show object.
    public int showit( Graphics g, Canvas c, Point pos ) {
		Image		obj;

		// check Visible.
		if ( !isShow ) {
			return 0;
		}

		// show Image.
		obj = (Image)sprites.get( name + imageID );

		int ofsx, ofsy;
		if ( obj == null ) {
			return 0;
		}
		int w = obj.getWidth( c );
		int h = obj.getHeight( c );

		ofsx = pos.x + this.ofsX;
		// Offsets are added in x but subtracted in y, so a positive ofsY moves the image up. The
		// image's bottom edge sits at ofsy.
		ofsy = pos.y - this.ofsY;

		if ( isReverse ) {
			// Mirrors across a 640-pixel width: source x runs from w-1 down to 0. With ofsx 100
			// and w 50, the image lands at x 490 to 589.
			g.drawImage( obj, GmConstants.SCREENWIDTH-ofsx-w, ofsy-h, GmConstants.SCREENWIDTH-ofsx-1, ofsy-1, w-1, 0, 0, h-1, c );
		}
		else {
			g.drawImage( obj, ofsx, ofsy-h, c );
		}
		return 0;
    }

	// Hit Rectangle.
	public Rectangle[] getHitRects() {
		// Returns the command's own array, not a copy; changing its rectangles changes the motion
		// data.
		return ( ((AnimCommand)animCommands.elementAt(cmdCounter)).hitRect );
	}

	// get animCommand number
	public int getAnimCommandNum() {
		return animCommands.size();
	}

	// Check Hit with another Anim.
	public Rectangle isHit( Animator anim, Point pos, Point anim_pos ) {
		Rectangle[] this_rect = getHitRects();
		Rectangle[] other_rect = anim.getHitRects();

		Rectangle	intersection = null;
		Rectangle	t1 = new Rectangle(), t2 = new Rectangle();

		// compare all rectangles.
    	for ( int i = 0; i < this_rect.length; i++ ) {
    		// Works on copies because setHitRect rewrites its argument in place.
    		copyRect( t1, this_rect[i] );

	    	// Empty rectangles on this side are skipped. Empty ones on the other side are turned
	    	// into the central 4/5 of its image by setHitRect.
	    	if ( t1.width != 0 && t1.height != 0 ) {
    			setHitRect( t1, pos );
		    	for ( int j = 0; j < other_rect.length; j++ ) {
		    		copyRect( t2, other_rect[j] );
					anim.setHitRect( t2, anim_pos );

    	 			intersection = t1.intersection( t2 );

 	    			// Edges that only touch do not count. The first overlapping pair wins, scanned
 	    			// by this index, then by the other's.
 	    			if ( intersection.width > 0 && intersection.height > 0 ) {
 			    		return intersection;
    	    		}
				}
    		}
    	}

		// if collision not occured, return NULL.
		return null;
	}
	// copy rectangle
	private void copyRect( Rectangle dest, Rectangle src ) {
	    dest.x = src.x;
    	dest.y = src.y;
    	dest.width = src.width;
    	dest.height = src.height;
	}

	// get Rectangle of HitCheck Matter.
	public void setHitRect( Rectangle rect, Point pos ) {
		// rect is left unchanged when it is null or when no image is current.
		if ( rect == null ) {
			return;
		}

		Image		obj;
		int ofsx, ofsy;

		// get image.
		obj = (Image)sprites.get( name + imageID );

		if ( obj == null ) {
			return;
		}
		ofsx = pos.x + this.ofsX;
		ofsy = pos.y - this.ofsY;

		// rectangle is empty: use the central 4/5 of the image.
		if ( rect.width == 0 || rect.height == 0 ) {
			// For example, a 100x50 image gives x 10, y 5, width 80, height 40.
			rect.x =  obj.getWidth( owner )/ 10;
			rect.y =  obj.getHeight( owner )/ 10;
			rect.width = obj.getWidth( owner )* 4/ 5;
			rect.height = obj.getHeight( owner )* 4/ 5;
		}

		if ( !isReverse ) {
			rect.x = ofsx + rect.x;
			// Rectangle coordinates are relative to the image's top-left corner, whose top is ofsy
			// minus the image height.
			rect.y = ofsy - obj.getHeight( owner ) + rect.y;
		}
		else {
			// Mirrored like showit: ofsx 100, x 10 and width 80 give x 450.
			rect.x = GmConstants.SCREENWIDTH-ofsx-rect.x-rect.width;
			rect.y = ofsy - obj.getHeight( owner ) + rect.y;
		}
	}

	// if collide.
	// return true when collide occurs.
	public boolean intersects( Animator anim, Point pos, Point anim_pos ) {
		Rectangle	rect1 = new Rectangle();
		Rectangle	rect2 = new Rectangle();
		
		// Both rectangles start empty, so this always compares the central 4/5 of each current
		// image and ignores the command hit rectangles. A side with no image stays empty and
		// yields false.
		setHitRect( rect1, pos );
		anim.setHitRect( rect2, anim_pos );

		return rect1.intersects( rect2 );
	}

	// anim work.
    protected int anim( Point pos ) {
		// Timing comes from the static thisTime, shared by all animators, which the caller must
		// set before each call. pos is moved in place by each command's dx and dy.
		AnimCommand command; //workpool
		long count = 0;

		// if time not past
		if ( waitCount != NOTWAIT && thisTime-lastTime < waitCount ) {
			return ANIMCONTINUE;
		}

		if ( waitCount == NOTWAIT ) {
			// On the first call, -1 stops the scan below at the current command for any
			// non-negative time.
			count = -1;
		}
		else {
        	count = thisTime - lastTime;
        }

		// if effect's commands are ended,
		if ( animCommands.size() > 1 && cmdCounter >= animCommands.size()-1 ) {
			this.isEnd = true;

			return ANIMFINISH;
		}

		// skip the commands whose time has already passed.
		long cnt = 0;

		int		i;
		// Skips commands whose cumulative time has elapsed. The current command's dx and dy were
		// applied when it started, so only later ones are added. For example, with times 5,5,5,5,
		// starting at command 0 with 12 elapsed, command 1 moves pos and command 2 becomes
		// current.
		for ( i = cmdCounter; i < animCommands.size()-1; i++ ) {
			command = (AnimCommand)animCommands.elementAt( i );

            cnt += command.time;

			if ( i > cmdCounter ) {
				pos.x += command.dx;
				pos.y += command.dy;
			}
			if ( count < cnt ) {
				// if time not past, subtract.
				pos.x -= command.dx;
				// Undone because the new current command's movement is added again below.
				pos.y -= command.dy;
				break;
			}
		}
		this.cmdCounter = i;

		// if loop, back to different position.
		if ( this.loop && cmdCounter > loopEnd ) {
			cmdCounter = loopBegin;
		}

		command = (AnimCommand)animCommands.elementAt( cmdCounter );
		imageID = command.pattern;
		this.ofsX = command.ofsx;
		this.ofsY = command.ofsy;
		pos.x += command.dx;
		pos.y += command.dy;
					
		if ( command.sfxName != null ) {
			soundManager.play( command.sfxName );
		}

        waitCount = command.time;
        this.lastTime = thisTime;

        return ANIMCONTINUE;
    }

	// get a Image which keys 'name'.
	public Image getImage( String name ) {
		return (Image)sprites.get( name );
	}
}
