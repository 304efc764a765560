/*
 * Passes a scene code between runs through the file next.dat: setNextScene writes one int, and
 * getNextScene reads it and deletes the file, so each code is consumed once and OPENINGDEMO is the
 * fallback.
 */
package util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class NextScene implements GmConstants {

   static final String
    DATAFILE  = "next.dat";
 
    public static int getNextScene() {
	int  scene = OPENINGDEMO;
	File file;
	DataInputStream sdf;

	try {
	    file = new File(DATAFILE);
	    sdf =  new DataInputStream( new FileInputStream(file));
	    try {
		scene = sdf.readInt();
	    } finally {
		sdf.close();
		// Deletion sits in the inner finally, so the file is removed even when readInt fails.
		file.delete();
	    }

	} catch(Exception e) {
	    e.printStackTrace();
	} finally {
	    // Returning from finally means a missing or empty file yields OPENINGDEMO after its stack
	    // trace is printed.
	    return scene;
	}
    }
 
    public static void setNextScene(int scene) {
	DataOutputStream sdf;
	try {
	    sdf =  new DataOutputStream( new FileOutputStream(DATAFILE));
	    sdf.writeInt(scene);
	    sdf.close();
	    
	} catch(Exception e) {
	    e.printStackTrace();
	}
    }


}
