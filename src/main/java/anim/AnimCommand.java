package anim;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/* ------------------------------------------------------------------------
 *	One command line of a motion.
 * ----------------------------------------------------------------------*/
public class AnimCommand implements Serializable{
	public String	id;			// ID of 1 motion
	public String	pattern;	// pattern numer (1char)
	public short	time;		// time period.
	public short	ofsx;		// offset value
	public short	ofsy;		// offset value
	public short	dx;			// movement value
	public short	dy;			// movement value

	public Rectangle[] hitRect;	// Hitcheck Rectangle of this frame_no.
	public String	sfxName;	// sound filename.

	public static final int HITRECTNUM = 5;	// Hit Check Rectangle number.

	/**
	 * Parses one comma-separated line: id, pattern, time, ofsx, ofsy, dx, dy, then up to five
	 * x1,y1,x2,y2 rectangles and a sound name. A missing or non-numeric field among the first
	 * seven throws out of the constructor.
	 */
	public AnimCommand ( String src ) {
		int		i = 0;
		StringTokenizer	token;
    
		token = new StringTokenizer( src, "," );

		id = token.nextToken();
		pattern = token.nextToken();
		time = Short.parseShort( token.nextToken() );
		ofsx = Short.parseShort( token.nextToken() );
		ofsy = Short.parseShort( token.nextToken() );
		dx = Short.parseShort( token.nextToken() );
		dy = Short.parseShort( token.nextToken() );

		hitRect = new Rectangle[HITRECTNUM];
		try {
			for ( i = 0; i < HITRECTNUM; i++ ) {
				int		x1, y1, x2, y2;
				x1 = Integer.parseInt( token.nextToken() );
				y1 = Integer.parseInt( token.nextToken() );
				x2 = Integer.parseInt( token.nextToken() );
				y2 = Integer.parseInt( token.nextToken() );
				// Corners become origin and size: 10,20,30,50 gives x 10, y 20, width 20, height
				// 30.
				hitRect[i] = new Rectangle( x1, y1, x2-x1, y2-y1 );
			}
			// The sound name is read only after all five rectangles. A line cut short inside a
			// rectangle leaves that rectangle and all later ones empty.
			sfxName = token.nextToken();
		}
		catch ( NoSuchElementException e ) {
			// missing values: remaining rectangles are empty, no sound.
			for ( ; i < HITRECTNUM; i++ ) {
				hitRect[i] = new Rectangle();
			}
			sfxName = null;
		}
	}
}
