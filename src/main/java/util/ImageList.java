/*
 * Maps lowercase image names to file paths read from a comma-separated list file, and loads each
 * image on first request through BmpLoader. The constructor fills the name table once; getImage
 * then finds the path and caches the loaded Image by name for later calls.
 */
package util;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ImageList implements Serializable {
    
    private static final  String  IMGLISTTXTFILE = "DATA/DAT05/dati.dat";
    private static final  String  IMGLISTOBJFILE = "i.000";
    
    private static final  char    COMMENTCHAR  = '#';

    private  Hashtable  imageTable = new Hashtable();
    private  Hashtable  imageCache  = new Hashtable();

    public ImageList() throws IOException {
        loadImageList();
    }

    /**
     * Every exception from reading is swallowed, so a missing or malformed list leaves the table
     * empty or holding only the lines read before the failure, and later lookups return null.
     */
    public void loadImageList() throws IOException {

        try {
            if ( loadImageListSource() ) {
                return;
            }
        } catch( FileNotFoundException fe ) {
        } catch( Exception e1 ) {
        }
    }
    
    private void saveImageListObject() throws Exception {
    }

    private boolean loadImageListObject() throws Exception {
        return false;
    }

    private boolean loadImageListSource() throws IOException {
        BufferedReader      in;
        String              key;
        String              line;
        StringTokenizer     tokenArray;
            
        in = new BufferedReader( new FileReader( IMGLISTTXTFILE ) );
        try {
        while ( (line = in.readLine() ) != null) {
            if ( line.length() == 0 )            continue;
            // Blank lines and lines starting with '#' are skipped; a line without a comma makes
            // the second nextToken throw NoSuchElementException, which ends the load.
            if ( line.charAt(0)   == COMMENTCHAR ) continue;
            // トークンを分ける
            tokenArray = new StringTokenizer( line, "," );
            key  = tokenArray.nextToken();
            line = tokenArray.nextToken();
            // Only the first two comma-separated tokens are used, untrimmed; a repeated key keeps
            // the last path.
            imageTable.put( key.toLowerCase(), line );
        }
        } finally {
            in.close();
        }
        return  true;
    }

    public  String  getImagePath( String name ) {
        return (String)imageTable.get( name.toLowerCase() );
    }
    
    public  Image  getImage( String name ) {
        Image   image;

        name  = name.toLowerCase();
        image = (Image)imageCache.get( name );
        
        // A failed load caches nothing, so the next call for the same name tries again; a name
        // missing from the table hands BmpLoader a null path.
        if ( image == null ) {
            try {
                // ローカル
                image = BmpLoader.getBmpImage(
                            getImagePath( name )
                        );
                imageCache.put( name, image );
            } catch( Exception ex ) {
                System.err.println( new StringBuffer("ImageList.getImage:")
                                    .append(  getImagePath( name ) )
                                    .append(":")
                                    .append( name )
                                    .toString()
                                  );
                System.err.println( ex );
            }
        }
        return image;
    }

}
