package anim;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/* ------------------------------------------------------------------------
 *	Motion data table.
 * ----------------------------------------------------------------------*/
public class AnimMotionData implements Serializable {
	private static final String	MOTIONTXTFILE = "DATA/DAT05/datm.dat";	//	MotionCommand File.
	private static final String	MOTIONOBJFILE = "m.000";//	MotionCommand File.

	private static final char	COMMENTCHAR = '#';	// charactor of comment.
	private static final int	IDLEN = 5;			// length of ID chars.

	private Hashtable	motionTable = new Hashtable();
    
/* ----------------------------------------------------------------------
 *	constructor & destructor
 * ----------------------------------------------------------------------*/
	// constructor
	public AnimMotionData() throws IOException {
		// A missing motion file leaves the table empty. A line that does not parse is reported
		// and skipped.
		loadAnimation();
	}

/* ----------------------------------------------------------------------
 *	Load / Save
 * ----------------------------------------------------------------------*/
	public void loadAnimation() throws IOException {
		// load as text file.
		try {
			if (loadAnimationSource()){
				return;
			}
		} catch ( FileNotFoundException e ) {
			// text file NOT Found.
			return;
		} catch ( Exception e ) {
			// ignored.
		}
	}

	private void saveAnimationObject() throws Exception {
	}

	private boolean loadAnimationObject() throws Exception {
		return true;
	}

	private boolean loadAnimationSource() throws IOException {
		BufferedReader	in = new BufferedReader( new FileReader( MOTIONTXTFILE ) );
		// This starts as five spaces, so the first data line normally triggers a put that stores
		// an empty Vector under this key.
		String		id = "     ";
		Vector		animMotion = new Vector();
		String		line;

		while( (line = in.readLine()) != null )
		{
			if ( line.length() == 0 || line.charAt( 0 ) == COMMENTCHAR ) {
				continue;
			}

			// A line that does not parse (one shorter than IDLEN cannot) is reported and skipped.
			AnimCommand	command;
			try {
				command = new AnimCommand( line );
			} catch ( RuntimeException e ) {
				System.err.println( "AnimMotionData: " + e + ": " + line );
				continue;
			}
        
        	// prepare ID String
			String lower = line.toLowerCase();

        	// if ID is changed, put this motion.
			if ( !id.equals( lower.substring( 0, AnimMotionData.IDLEN ) ) ) {
				// Groups are keyed by the first IDLEN characters, lowercased, not by the parsed id
				// field. Only consecutive lines form one group, and a later group with the same
				// key replaces the earlier one.
				motionTable.put( id, animMotion );
				id = lower.substring( 0, AnimMotionData.IDLEN );
				animMotion = new Vector();
			}

			// Add Active Commands.
			animMotion.addElement( command );
		}
		// put LAST MOTION.
		motionTable.put( id, animMotion );

		in.close();
		return true;
    }

/* ----------------------------------------------------------------------
 *	Definition Motion.
 * ----------------------------------------------------------------------*/
	/*
	 *	Motion(in Vector) get.
	 */
	public Vector getMotion( String id ) {
		// The lookup is case-insensitive and returns null for an unknown id.
		return (Vector)motionTable.get( id.toLowerCase() );
	}
}
