/*
 * Reads a comma-separated list pairing each sound name with a loop flag and builds Sfx objects on
 * request. Names are stored and looked up in lowercase, and getSound turns a name into a path
 * under data/dat80 with an .aif extension, passing the stored flag on as the loop setting.
 */
package util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SoundList implements Serializable {
    
    private static final  String  SNDLISTTXTFILE = "DATA/DAT05/dats.dat";
    private static final  String  SNDLISTOBJFILE = "s.000";
    
    private static final  String  SOUNDDIR       = "data/dat80/";
    private static final  String  SOUNDEXT       = ".aif";

    private static final  char    COMMENTCHAR     = '#';

    private  Hashtable  soundTable = new Hashtable();

    public SoundList() throws IOException {
        loadSoundList();
    }

    /**
     * Every exception while reading is swallowed, leaving only the entries read before the
     * failure.
     */
    public void loadSoundList() throws IOException {

        try {
            if ( loadSoundListSource() ) {
                return;
            }
        } catch( FileNotFoundException fe ) {
        } catch( Exception e1 ) {
        }
    }
    
    private void saveSoundListObject() throws Exception {
    }

    private boolean loadSoundListObject() throws Exception {
        return false;
    }

    private boolean loadSoundListSource() throws IOException {
        BufferedReader      in;
        String              key;
        String              line;
        boolean             loop;
        StringTokenizer     tokenArray;
            
        in = new BufferedReader( new FileReader( SNDLISTTXTFILE ) );
        try {
        while ( (line = in.readLine() ) != null) {
            if ( line.length() == 0 )            continue;
            if ( line.charAt(0)   == COMMENTCHAR ) continue;
            // トークンを分ける
            tokenArray = new StringTokenizer( line, "," );
            key  = tokenArray.nextToken();
            // Any nonzero integer means loop; a non-numeric field throws NumberFormatException,
            // which stops the load.
            loop = (Integer.parseInt( tokenArray.nextToken() ) != 0) ? true : false ;
            soundTable.put( key.toLowerCase(), new Boolean(loop) );
        }
        } finally {
            in.close();
        }
        return  true;
    }

    public  Sfx  getSound( String name ) {
        name  = name.toLowerCase() ;
        // The name must be listed: a missing key returns null, and unboxing it throws
        // NullPointerException.
        boolean loop = ( (Boolean)soundTable.get( name )  ).booleanValue() ;
        // The lowercased name also forms the file name, so sound files need lowercase names to
        // match on case-sensitive file systems.
        return new Sfx(  new StringBuffer("")
                            .append(SOUNDDIR)
                            .append(name)
                            .append(SOUNDEXT)
                            .toString()
                   ,loop
                   );
    }
}
