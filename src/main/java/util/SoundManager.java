/*
 * Looks sound effects up by name from a SoundList, caches them, and plays and stops them. Callers
 * must call task repeatedly, because each call advances every cached sound by 100, and playWait
 * relies on that. playSerial queues sounds; task starts the next queued sound once the head of the
 * queue is done. stopAll stops and then empties the cache.
 */
package util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SoundManager
{
   /**
    * Cache of name to Sfx, filled lazily by getSound and emptied by stopAll.
    */
   Hashtable playList;
   SoundList soundList;
   /**
    * Queue for serial playback; the head is the sound being awaited, and the last entry stays
    * queued after it finishes.
    */
   Vector serialSounds;
   boolean isSerial;

   public SoundManager( SoundList sl )
   {
      soundList = sl;
      playList = new Hashtable();
      serialSounds = new Vector();
      isSerial = false;
   }

   public Sfx getSound( String name )
   {
      Sfx sound = ( Sfx ) playList.get( name );
      if( sound == null )
      {
         sound = soundList.getSound( name );
         // Hashtable rejects null values; unknown sounds are simply not cached
         if( sound != null ) playList.put( name, sound );
      }
      return sound;
   }

   public void play( String name )
   {
      Sfx sound = getSound( name );
      if( sound != null ) sound.play();
   }

   /**
    * Blocks the calling thread, polling every 10 ms; an unknown name returns at once because
    * isDone reports true for it.
    */
   public void playWait( String name )
   {
      play( name );
      // the sounds advance only through task; sleep between the calls
      while( !isDone( name ) )
      {
         task();
         try { Thread.sleep( 10 ); } catch( InterruptedException e ) {}
      }
   }
   
   /**
    * Only queues the sound and never calls play; task starts later entries, not the head.
    */
   public void playSerial( String name )
   {
      Sfx sound = getSound( name );
      if( sound == null ) return;

      serialSounds.addElement( sound );
      isSerial = true;
   }

   public boolean isDone( String name )
   {
      Sfx sound = getSound( name );
      if( sound == null ) return true;
      return sound.isDone();
   }

   public boolean isSerialPlay() { return ( isSerial ); }
   
   public boolean canSerialPlay()
   {
      if( serialSounds.size() <= 0 ) return false;
      return true;
   }

   public void stop( String name )
   {
      Sfx sound = getSound( name );
      if( sound != null ) sound.stop();
   }

   public void stopAll()
   {
      Enumeration keys = playList.keys();
      Object key;
      while( keys.hasMoreElements() )
      {
         key = keys.nextElement();
         ( ( Sfx ) playList.get( key ) ).stop();
      }

      // Keys are removed in a second pass, after every cached sound has been stopped.
      keys = playList.keys();
      while( keys.hasMoreElements() )
      {
         key = keys.nextElement();
         playList.remove( key );
      }
   }

   public void task()
   {
      Enumeration keys = playList.keys();
      while( keys.hasMoreElements() )
      {
         Sfx sound = ( Sfx ) playList.get( keys.nextElement() );
         sound.task( 100 );
      }
      
      // serial playback: start the next queued sound once the current one is done
      if( !isSerial ) return;
      // With two sounds queued, once the first is done it is removed and the second plays; with
      // one, isSerial is cleared but the entry remains.
      Sfx sound = ( Sfx ) serialSounds.elementAt( 0 );
      if( sound == null ) return;
      if( !sound.isDone() ) return;
      
      if( serialSounds.size() > 1 )
      {
         serialSounds.removeElement( sound );
         sound = ( Sfx ) serialSounds.elementAt( 0 );
         sound.play();
      }
      else isSerial = false;
   }
}
