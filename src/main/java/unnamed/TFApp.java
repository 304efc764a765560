/*
 * Runs one typing-fight match as a per-frame state machine: doit draws the background and both
 * Fighter animations, then advances step through round setup, the round banner, play, a
 * slow-motion knockout and the result tally. During play the human types the romanised answer
 * aString through checkKey/checkTypeKey while checkEnemyKey advances the opponent's index on a
 * timer; the side on offence deals damage by finishing the string first, and setQAString then
 * loads the next question and swaps roles. Both sides earn special points per correct character,
 * and reaching a character's threshold turns the next question into a special move worth more
 * damage. setDamage and countDownTime end a round, setResultStep records the winner, and two round
 * wins choose the next scene through exitTypingFight.
 */
package unnamed;

import anim.AnimMotionData;
import anim.Animator;
import anim.Effect;
import anim.EffectCmdData;
import anim.Fighter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.File;

import quicktime.QTSession;

import util.CreateQuestion;

/**
 * The instance is driven from outside through doit once per frame and checkKey per key event; main
 * creates it and starts execGame.
 */
public class TFApp extends AppCanvas
{
  /**
   * Modes for exitTypingFight; any value other than NEXTSTAGE or ASKCONTINUE, EXITGAME included,
   * leads to the game-select scene.
   */
  public static final int EXITGAME         = 0;
  public static final int NEXTSTAGE        = 1;
  public static final int ASKCONTINUE      = 2;

  /**
   * Sound resource keys; the constructor preloads each one with soundManager.getSound before any
   * play or playSerial call uses it.
   */
  public static final String SND_SELECT    = "sse00001";
  public static final String SND_DECISION  = "sse00002";
  public static final String SND_FIGHT     = "ssf00004";
  public static final String SND_ROUND     = "ssf00005";
  public static final String SND_ONE       = "ssf00008";
  public static final String SND_TWO       = "ssf00009";
  public static final String SND_THREE     = "ssf00010";
  public static final String SND_DOWN      = "ssf00017";
  public static final String SND_GUARD     = "ssf00018";
  public static final String SND_RIGHT     = "ssf00021";
  public static final String SND_WRONG     = "ssf00022";
  public static final String SND_HITP1     = "ssf00024";
  public static final String SND_HITP2     = "ssf00025";
  public static final String SND_HITK1     = "ssf00026";
  public static final String SND_HITK2     = "ssf00027";
  public static final String SND_NOHIT1    = "ssf00028";
  public static final String SND_NOHIT2    = "ssf00029";
  public static final String SND_FINISH    = "ssz00001";

  /**
   * Values of step. A round normally goes ROUNDINITSTEP, READYSTEP, PLAYSTEP, then KNOCKOUTSTEP
   * when a life reaches zero (skipped on timeout), then RESULTSTEP, and from there either back to
   * ROUNDINITSTEP or out of the scene.
   */
  public static final int ROUNDINITSTEP    = 0;
  public static final int READYSTEP        = 1;
  public static final int PLAYSTEP         = 2;
  public static final int KNOCKOUTSTEP     = 3;
  public static final int RESULTSTEP       = 4;
  public static final int EXITSTEP         = 5;


  /**
   * Indices into hitMark. The first three are built with the Effect boolean argument false and the
   * last three with true; judgeOffence and judgeDamage select among the first three.
   */
  static final int GUARDMARK1 = 0;
  static final int HITMARK1L  = 1;
  static final int HITMARK1S  = 2;
  static final int GUARDMARK2 = 3;
  static final int HITMARK2L  = 4;
  static final int HITMARK2S  = 5;
  /**
   * PLAYER1 is the side typed on the keyboard and PLAYER2 the side advanced by checkEnemyKey; both
   * index playerLife, playerWin, stringIndex, lastIndex and playerSpecialPoint.
   */
  static final int PLAYER1 = 0;
  static final int PLAYER2 = 1;

  /**
   * Round length in seconds (99); countDownTime subtracts whole elapsed seconds from it, and
   * countResult uses the difference from it as elapsed play time.
   */
  public static final int GAMETIMEMAX  = 3*30+9;
  /**
   * When true, doit still updates the shared animation clocks but skips all drawing and step logic
   * for that frame.
   */
  boolean waitFlag = false;
  private static final Font questionFont = new Font("Dialog", Font.PLAIN,24);
  private static final Font answerFont = new Font("Dialog", Font.PLAIN,20);
  private static final Font playerFont = new Font("Dialog", Font.PLAIN,16);
  private static final Font strongFont = new Font("Dialog", Font.PLAIN,30);

  /**
   * Question window layout: the window's y is QWINPOSYORG plus the configured window position
   * times QWINPOSYDY, with question and answer text offset below it; for position 1 the window is
   * at y=212, the question at 234 and the answer at 260.
   */
  private static final int QWINPOSYORG = 72;
  private static final int QWINPOSYDY  = 140;
  private static final int QSTRINGDY   = 22;
  private static final int ASTRINGDY   = 48;

  private static final int PSTRINGY = 60;


  /**
   * Phases of countResult kept in secSelNo. RESULTDISP_INIT (-1) resets the counters, four phases
   * count the statistics up, and the remaining phases convert speed and leftover time into score
   * before COUNTLAST waits and finishes.
   */
  private static final int RESULTDISP_INIT  = -1;
  private static final int MINCOUNT        = 0;
  private static final int ANSWERCOUNT     = 1;
  private static final int WRONGCOUNT      = 2;
  private static final int RATECOUNT       = 3;
  private static final int WAITADD         = 4;
  private static final int MINADD          = 5;
  private static final int ANSWERADD       = 6;
  private static final int RATEADD         = 7;
  private static final int TIMEADD         = 8;
  private static final int PERFECTADD      = 9;
  private static final int COUNTLAST       = 10;
  /**
   * WAITTIME is 2000, but COUNTLAST compares it with half the elapsed milliseconds, so the final
   * result screen stays for just over 4000 ms.
   */
  private static final long WAITADDTIME    = 500;
  private static final long WAITTIME       = WAITADDTIME*4;
  private static final int RESULTX         = 123;
  private static final int RESULTY         = 125;
  /**
   * Results of checkTypeKey and checkEnemyKey: RIGHT when the answer string has just been
   * completed, RIGHTONE for progress that does not complete it, WRONG for a miss or no progress.
   */
  public static final int RIGHT = 0;
  public static final int RIGHTONE=1;
  public static final int WRONG = 2;
  /**
   * ROUNDNUM rounds make a match, so ROUNDNUM/2+1 = 2 wins decide it. roundImage holds ROUNDNUM+1
   * images, the last one at index FIGHT, which roundDisp switches to after the round number
   * shrinks away.
   */
  private static final int ROUNDNUM           = 3;
  private static final int ROUND1             = 0;
  private static final int ROUND2             = 1;
  private static final int ROUND3             = 2;
  private static final int FIGHT              = 3;
  /**
   * Return values of roundDisp and countResult; FINISH tells doit to leave the current step.
   */
  private static final int CONTINUE           = 0;
  private static final int FINISH             = 1;

  /**
   * Life bar geometry. P1's bar is right-aligned so that it ends at x=281, and P2's bar grows
   * rightward from x=358; both are scaled to LIFEMAX_W pixels at full life.
   */
  private static final int P1LIFEBASEX = 280;
  private static final int P2LIFEBASEX = 358;
  private static final int LIFEBASEY  = 8;
  private static final int LIFEMAX_W = 280;
  private static final int LIFEBAR_H  = 21;
  private static final int P1SNAMEPOSX = 2;
  private static final int P2SNAMEPOSX = 638;
  private static final int SNAMEPOSY = 75;
  private static final int P1PISUPOSX = 2;
  private static final int P2PISUPOSX = 638;
  private static final int PISUPOSY = 100;

  /**
   * Starting life of each side every round; a normal hit costs DAMAGE_NORMAL plus a little more
   * for long answers, so roughly 14 normal hits end a round.
   */
  private static final int LIFEMAX =10000;
  private static final int GAMEPOINTBASE = 1000;

  /**
   * Per-character value indexed by character ID and passed as the last Fighter constructor
   * argument; the twelve entries bound the valid IDs to 0..11.
   */
  private static final int [] BASEPOSTBL = {
    174,
     62,
     90,
    134,
    174,
    142,
     94,
    138,
    166,
    138,
    138,
     66
  };

  /**
   * Base damage of a completed normal answer; getNormalDamage adds one point per four characters
   * of aString.
   */
  public static final int DAMAGE_NORMAL=700;

  /**
   * Life and round wins per side. playerLife is reset each round, while playerWin is set to zero
   * only in the constructor and so accumulates across the match.
   */
  int[] playerLife;
  int[] playerWin;
  /**
   * Which side attacks with the current normal question; changeTurn flips it every time
   * setQAString loads a normal question, and drawTurn shows it.
   */
  public boolean p1Offence;
  private static final int PLAYERNUM = 2;
  static private TFApp tf;

  /**
   * Motion and effect command data loaded in the constructor; Fighter and Effect instances are
   * built from them.
   */
  public AnimMotionData animData;
  public EffectCmdData  effectData;

  /**
   * Up to four background effects picked by the enemy's character ID. Slots 0 and 1 are drawn
   * behind the fighters and slots 2 and 3 over them; an entry of -1 leaves the slot null and it is
   * skipped.
   */
  private Effect[] bgEffect;
  private static final int BGEFFECTNO  =  4;
  private static final int [][] bgEffectNo = {
    {-1, -1, -1, -1},
    {170,-1, -1, -1},
    {171,-1, -1, -1},
    {172,173,-1, -1},
    {174,175,-1, -1},
    {176,177,-1, -1},
    {-1, -1, 178,-1},
    {179,-1, -1, -1},
    {180,181,-1, -1},
    {182,-1, -1, -1},
    {-1, -1, 183,-1},
    {184,-1, -1, -1}
  };

  private Image bgImage;
  private Image qwinImage;
  private Image numImage;
  private Image resultImage;
  private Image name1PImage;
  private Image name2PImage;
  private Image winImage;
  private Image offenceImage;
  private Image defenceImage;
  private Image[] roundImage;
  private Image fightImage;
  private Image spTurnImage;

  /**
   * qString is the text shown as the question and aString the answer both sides type; pString and
   * eString are the prefixes typed so far by P1 and P2, and the X fields are their centred draw
   * positions, all filled in by divideString.
   */
  private String qString;
  private String aString;
  private String pString;
  private String eString;
  private int    pStringX;
  private int    eStringX;
  /**
   * stringIndex is how many characters of aString each side has typed. lastIndex holds the value
   * seen by the last motion update, so the motion methods react only when the index changes.
   */
  public int[]    stringIndex;
  public int[]  lastIndex;
  /**
   * The answer split for drawing: typed prefix, the next expected character in a larger highlight
   * font, and the rest, with their x positions.
   */
  private String[] aStringTF;
  private int[] aStringXTF;

  private int eLastTime;
  private int eThisTime;
  private int eWait;
  private int replayW;
  private int replayH;
  private int numW;
  private int numH;

  /**
   * Current countResult phase; ROUNDINITSTEP sets it to -1 so each result screen starts from the
   * reset phase.
   */
  private int secSelNo;

  /**
   * Values shown while the result counters animate; the plain fields count up to the final
   * statistics and tempMin2 is drained into the score.
   */
  private int tempMin;
  private int tempAns;
  private int tempWron;
  private int tempRate;
  private int tempMin2;
  private int tempAns2;
  private int tempRate2;
  /**
   * Round banner state: roundDispStep is the roundDisp phase, roundDispScale a size factor from 0
   * to ROUNDDISPSCALEMAX (full size), and roundDispID the index into roundImage.
   */
  private int roundDispStep;
  private int roundNum;
  private int roundDispScale;
  private int roundDispID;
  private int roundDispWait;
  /**
   * Timestamp in milliseconds shared by the phases of roundDisp and countResult; each phase resets
   * it when it ends so the next phase measures its own elapsed time.
   */
  private long lastTime;

  private Fighter player1;
  private Fighter player2;

  /**
   * Hit and guard spark effects; hitMarkNo names the one currently playing, or NO_HITMARK when
   * none is.
   */
  private Effect[]  hitMark;
  private static final String[] hitMarkName =
                {"130","131","132","130","133","134"};
  /**
   * Phases of roundDisp in order: queue the voice, wait for it, shrink the round number, enlarge
   * the fight image, hold, then finish.
   */
  private static final int ROUNDDISP_INIT = 0;
  private static final int ROUNDDISP_WAIT1 = 1;
  private static final int ROUNDDISP_SHRINK = 2;
  private static final int ROUNDDISP_ENLARGE = 3;
  private static final int ROUNDDISP_WAIT2 = 4;
  private static final int ROUNDDISP_LAST = 5;
  /**
   * With scale and time both 256, the shrink and enlarge phases each take 256 ms because the scale
   * equals elapsed milliseconds.
   */
  private static final int ROUNDDISPSCALEMAX = 256;
  private static final int ROUNDDISPSCALETIME = 256;
  private static final int ROUNDDISPWAIT1 = 200;
  private static final int ROUNDDISPX = 320;
  private static final int ROUNDDISPY = 120;

  private static final int TURN1POSX = 10;
  private static final int TURN2POSX  = 331;
  private static final int TURNPOSY = 43;

  private int hitMarkNo;
  private static final int NO_HITMARK = -1;
  private long playerLastTime;
  
  
  
  /**
   * Maps a side to its character ID for indexing the per-character tables: PLAYER1 gives the
   * selected character and any other value gives the enemy.
   */
  private int getCharID(int player)
  {
	int characterID;
	if(player==0){
		characterID=gameData.getCharacter();
	}else{
		characterID=gameData.getEnemy();
	}
	return characterID;
  }
  
  /**
   * Special points, indexed by character ID, that a side must collect before setQAString turns the
   * next question into that character's special move; one point is earned per correct character
   * outside a special.
   */
  private static final int [] specialPointTrigger = {
    70,
    80,
    80,
    60,
    70,
    60,
    80,
    80,
    80,
    55,
    80,
    70
  };
  /**
   * Points, per character ID, taken from P1 on each wrong key.
   */
  private static final int [] specialWrongPoint = {
     7,
     5,
     3,
     5,
     7,
     3,
     5,
     3,
     7,
     7,
     7,
     7
  };
  
  private int getPlayerSpecialPoint(int player)
  {
	return playerSpecialPoint[player];
  }
  
  /**
   * True once the side's points reach its character's trigger; for character 9 that is 55 correct
   * characters.
   */
  private boolean isSpecialTrigger(int player)
  {
	int characterID=getCharID(player);
	if(playerSpecialPoint[player]<specialPointTrigger[characterID]){
		return false;
	}else{
		return true;
	}
  }

  private int getSpecialPointTrigger(int player)
  {
	int characterID=getCharID(player);
	return specialPointTrigger[characterID];
  }

  /**
   * Adds points only outside a special, so progress made while typing a special move does not
   * count toward the next one.
   */
  private void incPlayerSpecialPoint(int player, int point)
  {
	if(specialState==NOT_SPECIAL){
		playerSpecialPoint[player]+=point;
	}
  }

  /**
   * Subtracts the character's penalty and clamps at zero; 4 points with a penalty of 7 become 0
   * rather than -3.
   */
  private void decPlayerSpecialPoint(int player)
  {
	int characterID=getCharID(player);
	playerSpecialPoint[player]-=specialWrongPoint[characterID];
	if(playerSpecialPoint[player]<0){
		playerSpecialPoint[player]=0;
	}
  }
  
  /**
   * Damage, per character ID, dealt to the opponent when the special's owner finishes the special
   * string first; 3000 is 30% of LIFEMAX.
   */
  static private final int [] specialDamageVal = {
    3000,
    3200,
    3100,
    2800,
    3000,
    2800,
    3200,
    3100,
    3500,
    3000,
    3400,
    3400
  };

  private int getSpecialDamage(int player)
  {
	int characterID=getCharID(player);
	return specialDamageVal[characterID];
  }

  /**
   * Question text shown for each character's special move, indexed by character ID.
   */
  private static final String [] specialActionName = {
    "波動拳",
    "スーパー頭突き",
    "ローリングアタック",
    "ソニックブーム",
    "昇竜拳",
    "スピニングバードキック",
    "ダブルラリアット",
    "ヨガファイヤー",
    "ターンパンチ",
    "ローリングクリスタルフラッシュ",
    "タイガーアッパーカット",
    "ダブルニープレス"
  };
  
  /**
   * Kana readings of the special moves; getSpecialActionRoman converts them with
   * gameData.kanaConverter into the answer string to type.
   */
  private static final String [] specialActionKana={
    "はどうけん",
    "すーぱーづつき",
    "ろーりんぐあたっく",
    "そにっくぶーむ",
    "しょうりゅうけん",
    "すぴにんぐばーどきっく",
    "だぶるらりあっと",
    "よがふぁいやー",
    "たーんぱんち",
    "ろーりんぐくりすたるふらっしゅ",
    "たいがーあっぱーかっと",
    "だぶるにーぷれす"
  };
  private String getSpecialActionName(int player)
  {
	int characterID=getCharID(player);
	return specialActionName[characterID];	
  }
  private String getSpecialActionRoman(int player)
  {
	int characterID=getCharID(player);
	return gameData.kanaConverter.convert(specialActionKana[characterID]);	
  }


  /**
   * For an 18-character answer this gives 700 + 18/4 = 704 damage.
   */
  private int getNormalDamage()
  {
	return DAMAGE_NORMAL+(aString.length()/4);
  }

  /**
   * Reacts to the attacking side's progress. Nothing happens until its index grows past the last
   * value seen. Completing the string plays a random attack and deals normal damage, or in a
   * special plays the special animation, deals the special damage, leaves the special state and
   * marks it a success so the hit judges play the full hit. Mid-string, a standing fighter throws
   * a random attack each time the index reaches a multiple of getActFrequency, as visual feedback
   * only.
   */
  private void setOffenceMotion(int player, long thisTime)
  {
	if(stringIndex[player] <= lastIndex[player]) return;
	Fighter own = (player == PLAYER1 ? player1 : player2);
	Fighter other = (player == PLAYER1 ? player2 : player1);
	if(stringIndex[player] >= aString.length()){
	  if(specialState == NOT_SPECIAL){
		// Math.random()*8 truncates to 0..7, picking one of eight consecutive attack motions
		// starting at LIGHTPUNCHANIM.
		own.changeAnim(Fighter.LIGHTPUNCHANIM + (int)(Math.random() * 8));
		// setDamage may switch step to KNOCKOUTSTEP; doit checks step afterwards before judging
		// hits.
		setDamage(other, getNormalDamage(), thisTime);
	  }else{
		own.changeAnim(Fighter.SPECIALANIM);
		other.changeAnim(Fighter.STAYANIM);
		setDamage(other, getSpecialDamage(player), thisTime);
		// Clearing specialState before setQAString runs in the same frame lets the next question
		// be a normal one again.
		specialState = NOT_SPECIAL;
		specialResult = SPECIAL_SUCCESS;
	  }
	}else if(own.getMotionNo() == Fighter.STAYANIM && stringIndex[player] > 0
			&& stringIndex[player] % gameData.getActFrequency() == 0){
	  own.changeAnim(Fighter.LIGHTPUNCHANIM + (int)(Math.random() * 8));
	}
	// Recording the index makes repeated frames at the same progress a no-op.
	lastIndex[player] = stringIndex[player];
  }

  /**
   * Reacts to the defending side's progress. Unlike the offence version it returns only when the
   * index went backwards, so an unchanged index passes through. Completing the string first in a
   * normal turn shows a guard, with the opponent drawn attacking if it had typed more than 3
   * characters. In a special, the defender finishing first ends the special with normal damage to
   * the defender instead of the special damage.
   */
  private void setDefenceMotion(int player, long thisTime)
  {
	if(stringIndex[player] < lastIndex[player]) return;
	Fighter own = (player == PLAYER1 ? player1 : player2);
	Fighter other = (player == PLAYER1 ? player2 : player1);
	if(stringIndex[player] >= aString.length()){
	  own.changeAnim(Fighter.GUARDANIM);
	  if(specialState == NOT_SPECIAL){
		// (player + 1) % PLAYERNUM is the other side's index: 0 gives 1 and 1 gives 0.
		if(stringIndex[(player + 1) % PLAYERNUM] > 3){
		  other.changeAnim(Fighter.LIGHTPUNCHANIM + (int)(Math.random() * 8));
		}else{
		  other.changeAnim(Fighter.STAYANIM);
		}
	  }else{
		// a blocked special still deals normal damage
		other.changeAnim(Fighter.SPECIALANIM);
		setDamage(own, getNormalDamage(), thisTime);
		specialState = NOT_SPECIAL;
		// If that damage was lethal the special still counts as a success so the knockout plays as
		// a full hit; otherwise judgeDamage shows it as guarded.
		if(playerLife[player] <= 0){
		  specialResult = SPECIAL_SUCCESS;
		}else{
		  specialResult = SPECIAL_FAIL;
		}
	  }
	}else if(own.getMotionNo() == Fighter.STAYANIM && stringIndex[player] > 0
			&& stringIndex[player] % gameData.getActFrequency() == 0){
	  own.changeAnim(Fighter.LIGHTPUNCHANIM + (int)(Math.random() * 8));
	}
	lastIndex[player] = stringIndex[player];
  }
  
  /**
   * specialResult records how the last special ended and decides in judgeFire, judgeOffence and
   * judgeDamage whether a special animation lands as a hit or a guard. specialState says which
   * side, if any, is typing its special.
   */
  private static final int SPECIAL_FAIL=0;
  private static final int SPECIAL_SUCCESS = 1;
  private int specialResult;
  private static final int NOT_SPECIAL=0;
  private static final int SPECIAL_1P =1;
  private static final int SPECIAL_2P =2;
  private int specialState;
  private int[] playerSpecialPoint;
    
  public int step;

  /**
   * Seconds left in the round, starting at GAMETIMEMAX. beginTime is the frame time when PLAYSTEP
   * began. answerNum and wrongNum count P1's correct and wrong keys this round for the result
   * screen.
   */
  public long gameTime = GAMETIMEMAX;
  public long beginTime;
  public int answerNum;
  public int wrongNum;
  public CreateQuestion question;
  /**
   * Score awards in countResult: SPEEDBONUS per unit of typing speed, TIMEBONUS per leftover
   * second, PERFECTBONUS when the time drain ends, and ROUNDCLEARBONUS in the PERFECTADD phase.
   */
  private static final int PERFECTBONUS = 30000;
  private static final int ROUNDCLEARBONUS = 30000;
  private static final int TIMEBONUS = 200;
  private static final int SPEEDBONUS = 100;

  /**
   * Time of the enemy's last advance in milliseconds. -1 pauses the enemy, and a future time
   * delays its first character of a new string.
   */
  long enemyLastTime = -1;
  
  /**
   * Milliseconds per enemy character indexed by stage, chosen in the constructor; on the normal
   * table stage 0 types one character per 500 ms and stage 9 one per 200 ms.
   */
  long gameWaitTime[];
  
  long gameWaitTimeNormal[] =  {
    500, 500, 450, 450, 400, 350, 300, 250, 230, 200,200
  };
  
  long gameWaitTimeEasy[] = {
    500, 500, 500, 500, 500, 500, 500, 500, 500, 500, 500
  };

  /**
   * Extra delay per stage before the enemy starts on each new answer string.
   */
  private static final int enemyFirstWaitTime[] =
      {200, 200, 200, 100, 100, 100, 100, 0, 0, 200, 100};


  /**
   * Loads motion and effect data; if that fails it closes the QuickTime session, prints the error
   * and exits with -1. gameData must already hold the player's and enemy's character IDs, because
   * the images, sounds, fighters and background effects are all chosen from them here.
   */
  public TFApp()
  {
    try{
      animData = new AnimMotionData();
      effectData = new EffectCmdData();
      
    } catch(Exception e){
      QTSession.close();
	  System.err.println(e);
      System.exit(-1);
    }
    String debugPathName = "debug";
    File debugFile = new File(debugPathName);
    // A file named "debug" in the working directory selects the easy table, which gives every
    // stage a flat 500 ms per enemy character.
    if(debugFile.exists()){
      System.out.println("debug mode");
      gameWaitTime = gameWaitTimeEasy;
    } else {
      System.out.println("normal mode");
      gameWaitTime = gameWaitTimeNormal;
    }
    step = ROUNDINITSTEP;
    roundNum = 0;
    p1Offence = false;
	playerLife = new int[PLAYERNUM];
	playerWin = new int[PLAYERNUM];
    playerWin[PLAYER1] = playerWin[PLAYER2] = 0;
    stringIndex = new int[PLAYERNUM];
    lastIndex = new int[PLAYERNUM];
    playerSpecialPoint = new int[PLAYERNUM];
	int ownCharacter = gameData.getCharacter();
	int enemyCharacter = gameData.getEnemy();
	// Builds the fighter resource names from the character IDs, e.g. ID 2 gives "chc"; the enemy
	// name also prefixes the music key.
	String cNameOwn = new StringBuffer("ch").append((char)('a'+ownCharacter)).toString();
	String cNameEnemy = new StringBuffer("ch").append((char)('a'+enemyCharacter)).toString();

    loadImage();
    
    soundManager.getSound(SND_SELECT);
    soundManager.getSound(SND_DOWN);
    soundManager.getSound(SND_GUARD);
    soundManager.getSound(SND_RIGHT);
    soundManager.getSound(SND_WRONG);
    soundManager.getSound(SND_HITP1);
    soundManager.getSound(SND_HITP2);
    soundManager.getSound(SND_HITK1);
    soundManager.getSound(SND_HITK2);
    soundManager.getSound(SND_NOHIT1);
    soundManager.getSound(SND_NOHIT2);
	soundManager.getSound(SND_ROUND);
    soundManager.getSound(SND_ONE);
    soundManager.getSound(SND_TWO);
    soundManager.getSound(SND_THREE);
    soundManager.getSound(SND_FIGHT);

    hitMark = new Effect[hitMarkName.length];
    // hitMarkName.length / 2 is 3, so marks 0..2 get the false flag and 3..5 the true flag.
    for(int i = 0;i < hitMarkName.length / 2;i++){
      hitMark[i] = new Effect(soundManager, bitmapManager, effectData.getEffect(hitMarkName[i]), false, 0, 0);
    }
    for(int i = hitMarkName.length / 2;i < hitMarkName.length;i++){
      hitMark[i] = new Effect(soundManager, bitmapManager, effectData.getEffect(hitMarkName[i]), true, 0, 0);
    }
    // The two fighters differ only in resource name, per-character value and the boolean flag,
    // which is true for P2.
    player1 = new Fighter(this, soundManager, animData, cNameOwn, false, 
				BASEPOSTBL[gameData.getCharacter()]);
    player2 = new Fighter(this, soundManager, animData, cNameEnemy, true, 
				BASEPOSTBL[gameData.getEnemy()]);
    bgEffect = new Effect[BGEFFECTNO];
    int bgCharacter = gameData.getEnemy();
    // Each row has BGEFFECTNO entries, so every slot is either built, with repeat on, or set to
    // null for doit to skip.
    for(int i = 0;i < bgEffectNo[bgCharacter].length;i++){
      if(bgEffectNo[bgCharacter][i] != -1){
        bgEffect[i]= new Effect(soundManager, bitmapManager, effectData.getEffect(String.valueOf(bgEffectNo[bgCharacter][i])), false, 0, 0);
        bgEffect[i].repeatON();
      } else {
       bgEffect[i] = null;
      }
    }
    question = new CreateQuestion(this, gameData);

    // The music key is the enemy resource name plus "00000"; it is loaded before it is played.
    String bgmFile = new StringBuffer(cNameEnemy).append("00000").toString();
    soundManager.getSound(bgmFile);
    soundManager.play(bgmFile);
  }


  /**
   * Loads the images used by the drawing methods: the background is chosen by enemy ID with an
   * upper-case prefix, each name plate by character ID, and round images 0..3 from
   * "typingfight.life15" to "typingfight.life18".
   */
  private void loadImage()
  {
    int ownCharID = gameData.getCharacter();
    int enemyCharID = gameData.getEnemy();
    String bgImageName = new StringBuffer("CH").append((char)('A'+enemyCharID)).toString();
    bgImage = bitmapManager.getImage(bgImageName);
    qwinImage = bitmapManager.getImage("typingfight.qwin0");
    numImage  = bitmapManager.getImage("carcrush.num0");
    resultImage = bitmapManager.getImage("BONUSRESULT");
    name1PImage = bitmapManager.getImage(new StringBuffer("typingfight.life").append(ownCharID).toString());
    name2PImage = bitmapManager.getImage(new StringBuffer("typingfight.life").append(enemyCharID).toString());
    winImage = bitmapManager.getImage("typingfight.life12");
    offenceImage = bitmapManager.getImage("typingfight.life13");
    defenceImage = bitmapManager.getImage("typingfight.life14");
    spTurnImage = bitmapManager.getImage("typingfight.life19");
    roundImage = new Image[ROUNDNUM+1];
	for(int i=0;i<(ROUNDNUM+1);i++){
	  roundImage[i]=bitmapManager.getImage(new StringBuffer("typingfight.life").append(i+15).toString());
	}
  }


  /**
   * Per-frame entry point. It sets the shared Animator and Effect clocks before anything animates,
   * draws the scene, runs one case of the step machine, and finishes with changeOffScreen. The
   * knockout scene replaces the background with streaks and runs the fighters on slowed time,
   * turning the loser's finished BURNANIM into KNOCKOUTANIM lowered by 20 pixels.
   */
  void doit(Graphics g,long thisTime)
  {
    Fighter tempF1;
    Fighter tempF2;
    long tempTime;
    Animator.thisTime = thisTime;
    Effect.thisTime = thisTime;
    if(waitFlag) return;
    if(step == KNOCKOUTSTEP) {
      // knockout runs in slow motion
      tempTime = (thisTime - knockoutStartTime)/ 8 + knockoutStartTime;
      drawKnockoutBg(g);
      player1.doit(tempTime);
      player2.doit(tempTime);
      // P1 still having life means P2 is the side being knocked out.
      if(playerLife[PLAYER1] > 0){
        if(player2.getMotionNo() == Fighter.BURNANIM){
          if(player2.getMotion().isEnd){
            player2.changeAnim(Fighter.KNOCKOUTANIM, 6);
            player2.pos.y += 20;
          }
        }
      } else {
        if(player1.getMotionNo() == Fighter.BURNANIM){
          if(player1.getMotion().isEnd){
            player1.changeAnim(Fighter.KNOCKOUTANIM, 6);
            player1.pos.y += 20;
          }
        }
      }
      // P2 is drawn before P1, so P1 appears in front where they overlap.
      player2.showit(g, this);
      player1.showit(g, this);
    } else {
      drawBg(g);
      if (bgEffect[0] != null) {
        bgEffect[0].doit(thisTime);
        bgEffect[0].showit(g,this, soundManager);
      }
      if (bgEffect[1] != null) {
        bgEffect[1].doit(thisTime);
        bgEffect[1].showit(g,this, soundManager);
      }
      player1.doit(thisTime);
      player2.doit(thisTime);
      player2.showit(g, this);
      player1.showit(g, this);
      if (bgEffect[2] != null) {
        bgEffect[2].doit(thisTime);
        bgEffect[2].showit(g,this, soundManager);
      }
      if (bgEffect[3] != null) {
        bgEffect[3].doit(thisTime);
        bgEffect[3].showit(g,this, soundManager);
      }
    }
    switch(step){
      // Resets everything for a new round. aString is set to "" so the first PLAYSTEP frame fails
      // setQAString's still-typing check and loads a question, and so checkEnemyKey schedules the
      // enemy's first delay.
      case ROUNDINITSTEP:
		playerLife[PLAYER1] = LIFEMAX;
		playerLife[PLAYER2] = LIFEMAX;
        gameTime = GAMETIMEMAX; 
        wrongNum = 0;
        answerNum = 0;
		playerSpecialPoint[PLAYER1] = 0;
		playerSpecialPoint[PLAYER2] = 0;
		specialState = NOT_SPECIAL;
        player1.init();
        player2.init();
        hitMarkNo = NO_HITMARK;
        step = READYSTEP;
		
        roundDispStep = 0;
        secSelNo = -1;
        tempMin = 0;
        tempAns = 0;
        tempWron = 0;
        tempRate = 0;
        tempMin2 = 0;
        tempAns2 = 0;
        tempRate2 = 0;
        aString = "";
        drawAccessories(g);
        break;
      // While the banner plays, nothing else advances; when it finishes, beginTime starts the
      // 99-second countdown and the enemy is reset and paused until a question is loaded.
      case READYSTEP:
        drawAccessories(g);
        if(roundDisp(g, thisTime) == FINISH){
          beginTime = thisTime;
          step = PLAYSTEP;
          stringIndex[PLAYER2] = 0;
          enemyLastTime = -1;
        }
        break;
      // Order matters here: the enemy advances, then the motion methods apply damage for completed
      // strings, and only after that does setQAString replace a completed string, resetting both
      // indices. In a special, the roles follow specialState instead of p1Offence.
      case PLAYSTEP:
        doEnemy(thisTime);
		switch(specialState)
		{
		  case NOT_SPECIAL:
			if(p1Offence){
        	  setDefenceMotion(PLAYER2,thisTime);
        	  setOffenceMotion(PLAYER1,thisTime);
			}else{
        	  setDefenceMotion(PLAYER1,thisTime);
        	  setOffenceMotion(PLAYER2,thisTime);
			}
			break;
		  case SPECIAL_1P:
        	setDefenceMotion(PLAYER2,thisTime);
        	setOffenceMotion(PLAYER1,thisTime);
			break;
		  case SPECIAL_2P:
        	setDefenceMotion(PLAYER1,thisTime);
        	setOffenceMotion(PLAYER2,thisTime);
			break;
		  default:
			break;
		}
		setQAString(thisTime);
        // setOffenceMotion or setDefenceMotion may have called setDamage and moved step to
        // KNOCKOUTSTEP this frame. In that case hit judging is skipped here.
        if(step == PLAYSTEP){
		  if (player1.isOffence()) {
			tempF1 = player2;
			tempF2 = player1;
			if (tempF1.fireShow) {
			  judgeFire(tempF1, tempF2);
			} else if (tempF1.isOffence()) {
			  judgeOffence(tempF1, tempF2);
			} else {
			  adjustPlayerPos(tempF1, tempF2);
			}
			tempF1 = player1;
			tempF2 = player2;
			if (tempF1.fireShow) {
			  judgeFire(tempF1, tempF2);
			} else if (tempF1.isOffence()) {
			  judgeOffence(tempF1, tempF2);
			} else {
			  adjustPlayerPos(tempF1, tempF2);
			}
		  } else {
			tempF1 = player1;
			tempF2 = player2;
			if (tempF1.fireShow) {
			  judgeFire(tempF1, tempF2);
			} else if (tempF1.isOffence()) {
			  judgeOffence(tempF1, tempF2);
			} else {
			  adjustPlayerPos(tempF1, tempF2);
			}
			tempF1 = player2;
			tempF2 = player1;
			if (tempF1.fireShow) {
			  judgeFire(tempF1, tempF2);
			} else if (tempF1.isOffence()) {
			  judgeOffence(tempF1, tempF2);
			} else {
			  adjustPlayerPos(tempF1, tempF2);
			}
          }
        }
        // Overlays are drawn after the fighters; countDownTime runs last and may end the round by
        // timeout.
        drawHitMark(g, thisTime);
		drawAccessories(g);
        drawQuestion(g);
        countDownTime(thisTime);
        break;
      // Hit judging continues during the knockout so the finishing blow plays out; once the
      // loser's KNOCKOUTANIM has ended, the round moves to the result step.
      case KNOCKOUTSTEP:
        tempF1 = player2;
        tempF2 = player1;
        if (tempF1.fireShow) {
          judgeFire(tempF1, tempF2);
        } else if (tempF1.isOffence()) {
          judgeOffence(tempF1, tempF2);
        } else {
          adjustPlayerPos(tempF1, tempF2);
        }
        tempF1 = player1;
        tempF2 = player2;
        if (tempF1.fireShow) {
          judgeFire(tempF1, tempF2);
        } else if (tempF1.isOffence()) {
          judgeOffence(tempF1, tempF2);
        } else {
          adjustPlayerPos(tempF1, tempF2);
        }
        if(playerLife[PLAYER1] > 0) {
          if(player2.getMotionNo() == Fighter.KNOCKOUTANIM) {
            if(player2.getMotion().isEnd){
              setResultStep(); 
            }
          }
        }else{
          if(player1.getMotionNo() == Fighter.KNOCKOUTANIM) {
            if(player1.getMotion().isEnd){
              setResultStep(); 
            }
          }
        }
        break;
      // Once the tally finishes, 2 wins for P1 advance to the next stage and 2 wins for P2 offer a
      // continue; otherwise the next round starts. Each round awards exactly one win, so both
      // sides cannot reach 2 together.
      case RESULTSTEP:
		drawAccessories(g);
        if (countResult(g, thisTime) == FINISH) {
		  int result;
		  result=getWin(PLAYER1);
		  if(result == (ROUNDNUM/2 + 1)){
            exitTypingFight(NEXTSTAGE);
			break;
		  }
		  result=getWin(PLAYER2);
		  if(result == (ROUNDNUM/2 + 1)) {
		    exitTypingFight(ASKCONTINUE);
		  }else{
			step = ROUNDINITSTEP;
		  }
        }
        break;
      case EXITSTEP:
        exitTypingFight(GAMESELECT);
		break;
    }
    changeOffScreen();
  }
  
  private void drawBg(Graphics g)
  {
	g.drawImage(bgImage,0,0,this);
  }

  static int [] bary=null;
  static int [] barx=null;
  static int [] bars = null;
  static int[] barw = null;
  private static final int TIMEX = 258;
  private static final int TIMEY = 0;
  /**
   * Draws the knockout backdrop: a black screen with up to 50 three-pixel yellow streaks kept in
   * static arrays, so they persist between knockouts. Free slots (y of -1) are refilled at most 11
   * per frame; each streak gets a random y, a width of 20..119 and a speed of 30..99 pixels per
   * frame, starting at x=0 moving right or at x=480 moving left. A streak frees its slot once it
   * passes beyond 480 or 0.
   */
  private void drawKnockoutBg(Graphics g)
  {
    int dCnt = 0;
    if(bary == null) {
      bary = new int[50];
      barx = new int[bary.length];
      bars = new int[bary.length];
      barw = new int[bary.length];
      for(int i = 0; i < bary.length; i++){
        bary[i] = -1;
        barx[i] = -1;
        bars[i] = -1;
        barw[i] = -1;
      }
    }
    for(int i = 0; i < bary.length; i++){
      if(bary[i] == -1) {
        bary[i] = (int)(Math.random() * SCREENHEIGHT);
        barw[i] = (int)(Math.random() * 100) + 20;
        if((int)(Math.random()* 2) == 0) {
          bars[i] = (int)(Math.random() * 70) + 30;
          barx[i] = 0;
        } else {
          bars[i] =  -(int)(Math.random() * 70) - 30;
          barx[i] = 480;
        }
        dCnt++;
        // dCnt is incremented before the test, so the 11th refill breaks the loop.
        if(dCnt > 10) break;
      }
    }
    g.setColor(Color.black);
    g.fillRect(0,0,SCREENWIDTH,SCREENHEIGHT);
    g.setColor(new Color(255, 255, 128));
    for(int i = 0; i < bary.length; i++){
      if(bary[i] == -1) continue;
      g.fillRect(barx[i], bary[i], barw[i], 3);
      barx[i] += bars[i];
      if(bars[i] > 0) {
        if(barx[i] - barw[i] > 480) {
          bary[i] = -1;
        }
      } else {
        if(barx[i] + barw[i] < 0) {
          bary[i] = -1;
        }
      }
    }
  }
  /**
   * Advances the round banner by one phase per condition met and draws it every frame. Returns
   * FINISH only after the hold phase, so READYSTEP keeps calling it until then.
   */
  private int roundDisp(Graphics g, long thisTime)
  {
    String sound;
    switch(roundDispStep){
      case ROUNDDISP_INIT:
        roundDispID = roundNum;
        roundDispScale = ROUNDDISPSCALEMAX;
        roundDispWait = 0;
		sound=SND_ONE;
		// roundNum counts rounds already decided, so 0, 1 and 2 pick the spoken number one, two or
		// three.
		switch(roundNum){
		  case ROUND1:
			sound=SND_ONE;
			break;
		  case ROUND2:
			sound=SND_TWO;
			break;
		  case ROUND3:
			sound=SND_THREE;
			break;
		  default:
			break;
		}
        // When canSerialPlay is false, SND_ROUND is also started directly before the serial queue
        // is filled.
        if(!soundManager.canSerialPlay()){
          soundManager.play(SND_ROUND);
        }
        soundManager.playSerial(SND_ROUND);
        soundManager.playSerial(sound);
        roundDispStep++;
        break;
      case ROUNDDISP_WAIT1:
        if(!soundManager.isSerialPlay()){
          this.lastTime = thisTime;
          roundDispStep++;
        }
        break;
      case ROUNDDISP_SHRINK:
        // Scale falls by one per millisecond from 256 to 0; at 0 the image switches to the FIGHT
        // entry for the enlarge phase.
        roundDispScale = (int)(ROUNDDISPSCALETIME - (thisTime - this.lastTime));
        if(roundDispScale <= 0){
          roundDispScale = 0;
          roundDispID = FIGHT;
          this.lastTime = thisTime;
          roundDispStep++;
        }
        break;
      case ROUNDDISP_ENLARGE:
        roundDispScale = (int)(thisTime - this.lastTime);
        if(roundDispScale >= ROUNDDISPSCALETIME){
          roundDispScale = ROUNDDISPSCALEMAX;
          soundManager.playSerial(SND_FIGHT);
          this.lastTime = thisTime;
          roundDispStep++;
        }
        break;
      // Until the 200 ms hold is over, this case falls through into default, which only breaks;
      // the banner is then drawn below and CONTINUE returned.
      case ROUNDDISP_WAIT2:
        if((thisTime - this.lastTime) >= ROUNDDISPWAIT1){
          drawRoundDisp(g);
          return FINISH;
        }
      default:
        break;
     }
     drawRoundDisp(g);
     return CONTINUE;
  }
  /**
   * Scales the current banner about (320,120); a 200x80 image at scale 128 is drawn 100x40, from
   * (270,100) to (370,140).
   */
  private void drawRoundDisp(Graphics g)
  {
    Image roundDispImage = roundImage[roundDispID];
    int w = roundDispImage.getWidth(this);
    int h = roundDispImage.getHeight(this);
    w = (w * roundDispScale) / ROUNDDISPSCALEMAX;
    h = (h * roundDispScale) / ROUNDDISPSCALEMAX;
    g.drawImage(roundDispImage, ROUNDDISPX - w / 2, ROUNDDISPY - h / 2,
                              ROUNDDISPX + w / 2, ROUNDDISPY + h / 2,
                              0, 0, roundDispImage.getWidth(this),
                              roundDispImage.getHeight(this),this);
  }
  /**
   * Draws the question window and its text: the question centred in questionFont, the answer split
   * by divideString into typed prefix, highlighted next character and remainder, plus each side's
   * typed prefix centred in its half of the screen at PSTRINGY.
   */
  private void drawQuestion(Graphics g)
  {
    int qwinPosY = QWINPOSYORG + (gameData.getWindowPosition() * QWINPOSYDY);
    int qsPosY = qwinPosY + QSTRINGDY;
    int asPosY = qwinPosY + ASTRINGDY;
    g.drawImage(qwinImage, (SCREENWIDTH - qwinImage.getWidth(this)) / 2,qwinPosY,this);

    String str;
    str = qString;
    // The answer's start x is centred on its width in answerFont; the highlighted character uses
    // strongFont, so the drawn line can be slightly wider than the centred width.
    int qsPosX = (SCREENWIDTH - (g.getFontMetrics(questionFont).stringWidth(str))) / 2;

    str = aString;
    int asPosX = (SCREENWIDTH - (g.getFontMetrics(answerFont).stringWidth(str))) / 2;
    divideString(g, asPosX);

    g.setColor(Color.white);
    g.setFont(playerFont);
    if(pString != null){
      g.drawString(pString, pStringX, PSTRINGY);
    }


    g.setColor(Color.white);
    g.setFont(questionFont);
    g.drawString(qString, qsPosX, qsPosY);

    g.setFont(answerFont);
    if(aStringTF[0] != null){
      g.drawString(aStringTF[0],aStringXTF[0],asPosY);
    }
    g.setColor(Color.yellow);
    g.setFont(strongFont);
    if(aStringTF[1] != null){
      g.drawString(aStringTF[1],aStringXTF[1],asPosY);
    }
    g.setColor(Color.white);
    g.setFont(answerFont);
    if(aStringTF[2] != null){
      g.drawString(aStringTF[2],aStringXTF[2],asPosY);
    }
    g.setFont(playerFont);
    if(eString != null){
      g.drawString(eString, eStringX, PSTRINGY);
    }
  }
  
  /**
   * Returns the pixel width of str in the given font.
   */
  private int getStringFontLength(Graphics g, String str, Font font)
  {
	FontMetrics fm;
	int length;
	
	fm = g.getFontMetrics(font);
	length = fm.stringWidth(str);
	return length;
  }
  /**
   * Splits aString at P1's index and fills the prefixes and draw positions. For "abcde" at index 2
   * the pieces are "ab", "c" and "de"; at index 4 they are "abcd", "e" and ""; at 5 the highlight
   * and remainder are empty. Indices past the end show the whole string as the prefix.
   */
  private void divideString(Graphics g, int qPosX)
  {
    if(aStringTF == null){
      aStringTF = new String[3];
      aStringXTF = new int[3];
    }
    if(stringIndex[PLAYER1] <= 0){
      aStringTF[0] = "";
      pString = "";
    } else if(stringIndex[PLAYER1] > aString.length()){
      pString = aString;
    } else {
      pString = aStringTF[0] = aString.substring(0,stringIndex[PLAYER1]);
    }
    if(stringIndex[PLAYER2] <= 0){
      eString = "";
    } else if(stringIndex[PLAYER2] > aString.length()){
      eString = aString;
    } else {
      eString = aString.substring(0,stringIndex[PLAYER2]);
    }
    if(stringIndex[PLAYER1] < aString.length()){
      aStringTF[1] = aString.substring(stringIndex[PLAYER1],stringIndex[PLAYER1]+1);
    } else {
        aStringTF[1] = "";
    }
    if(stringIndex[PLAYER1] < aString.length()-1){
      aStringTF[2] = aString.substring(stringIndex[PLAYER1]+1);
    } else {
      aStringTF[2] = "";
    }
    // Each piece starts where the previous one ends, measured in the font it is drawn with.
    aStringXTF[0] = qPosX;
    aStringXTF[1] = aStringXTF[0] +  g.getFontMetrics(answerFont).stringWidth(aStringTF[0]);
    aStringXTF[2] = aStringXTF[1] + g.getFontMetrics(strongFont).stringWidth(aStringTF[1]);
    // pStringX centres P1's prefix in the left half and eStringX centres P2's in the right half.
    pStringX = (SCREENWIDTH / 2 - g.getFontMetrics(playerFont).stringWidth(pString)) / 2;
    eStringX = SCREENWIDTH / 2 + (SCREENWIDTH / 2 - g.getFontMetrics(playerFont).stringWidth(eString)) / 2;
  }

  /**
   * Advances and draws the active hit mark and clears hitMarkNo once the effect reports its end,
   * so one mark plays at a time and a new hit replaces it.
   */
  private void drawHitMark(Graphics g, long thisTime)
  {
    if(hitMarkNo == NO_HITMARK) return;
    hitMark[hitMarkNo].doit(thisTime);
    hitMark[hitMarkNo].showit(g, this, soundManager);
    if(hitMark[hitMarkNo].isEnd){
      hitMarkNo = NO_HITMARK;
    }
  }
    
  /**
   * Animates the result screen one phase at a time and returns FINISH after the final wait. temp
   * is half the milliseconds since the previous frame, so counters rise by about 500 per second;
   * each counting phase resets lastTime every frame. The speed phase targets answers*60 divided by
   * elapsed seconds, e.g. 150 correct keys in 50 seconds give 180, and stores it with scoreAvr and
   * saveGameData.
   */
  private int countResult(Graphics g, long thisTime)
  {
    long time = gameTime;
    int an = answerNum;
    int wn = wrongNum;
    if(this.lastTime == -1){
      this.lastTime = thisTime;
    }
    int temp = ((int)(thisTime - this.lastTime)) / 2;
    switch(secSelNo){
      case -1:
        this.lastTime = thisTime;
        tempMin = 0;
        tempAns = 0;
        tempWron = 0;
        tempRate = 0;
        tempMin2 = 0;
        tempAns2 = 0;
        tempRate2 = 0;
        secSelNo++;
        break;
      case MINCOUNT:
        tempMin += temp;
		this.lastTime = thisTime;
        soundManager.play(SND_SELECT);
        // With no whole second elapsed the speed would divide by zero, so it is recorded as 0.
        if((int)GAMETIMEMAX == time){
          tempMin = 0;
          gameData.scoreAvr(tempMin);
          gameData.saveGameData();
          secSelNo++;
        }else if(tempMin >= ((an*60)/((int)GAMETIMEMAX-time))){
          tempMin = (int)((an*60)/((int)GAMETIMEMAX-time));
          gameData.scoreAvr(tempMin);
          gameData.saveGameData();
          secSelNo++;
        }
        break;
      case ANSWERCOUNT:
        tempAns += temp;
        this.lastTime = thisTime;
        soundManager.play(SND_SELECT);
        if(tempAns >= an){
          tempAns = an;
          secSelNo++;
        }
        break;
      case WRONGCOUNT:
        tempWron += temp;
        this.lastTime = thisTime;
        soundManager.play(SND_SELECT);
        if(tempWron >= wn){
          tempWron = wn;
          secSelNo++;
        }
        break;
      case  RATECOUNT:
        tempRate += temp;
        this.lastTime = thisTime;
        // The rate is the integer percentage of correct keys, e.g. 90 right and 10 wrong give 90;
        // with no keys at all it is 0.
        if(an + wn == 0) {
          soundManager.play(SND_SELECT);
          tempRate = 0;
          secSelNo++;
        }else if(tempRate >= (an*100)/(an+wn)){
          soundManager.play(SND_SELECT);
          tempRate = (an*100)/(an+wn);
          secSelNo++;
        }
        break;
      case WAITADD:
        secSelNo++;
        this.lastTime = thisTime;
        tempMin2 = tempMin;
        break;
      // Drains the speed figure into the score at SPEEDBONUS per unit. On the last frame stepTime
      // + temp is the part actually drained: 30 left with temp 50 leaves -20, and 50 - 20 = 30
      // adds 3000. A round lost on life skips the time bonus.
      case MINADD:
        soundManager.play(SND_SELECT);
        int stepTime = temp;
        temp = tempMin2 -= temp;
        this.lastTime = thisTime;
        if(tempMin2 <= 0){
          tempMin2 = 0;
          gameData.scoreAdd((stepTime + temp) * SPEEDBONUS);
          if(playerLife[PLAYER1] < playerLife[PLAYER2]){
            secSelNo = COUNTLAST;
            drawResult(g);
            return CONTINUE;
          } else {
            secSelNo = TIMEADD;
          }
        } else {
          gameData.scoreAdd(SPEEDBONUS * stepTime);
        }
        break;
      // Drains leftover seconds by 10 per frame at 2000 points, then by 1 at 200 below 10, also
      // counting down the on-screen timer; 23 seconds give 4000 + 600 points over five frames
      // before the 0 frame. At zero it adds PERFECTBONUS and goes to PERFECTADD only when P1 has 2
      // wins and P2 none.
      case TIMEADD:
        soundManager.play(SND_SELECT);
        if(gameTime < 10){
          if(gameTime < 1){
            gameTime = 0;
            gameData.scoreAdd(PERFECTBONUS);
            secSelNo = COUNTLAST;
            if(getWin(PLAYER1) == 2 && getWin(PLAYER2) == 0) {
              secSelNo = PERFECTADD;
            }
            this.lastTime = thisTime;
          } else {
            gameTime -= 1;
            gameData.scoreAdd(TIMEBONUS);
          }
        } else {
          gameTime -= 10;
          gameData.scoreAdd(TIMEBONUS * 10);
        }
        break;
      case PERFECTADD:
        gameData.scoreAdd(ROUNDCLEARBONUS);
        secSelNo = COUNTLAST;
        this.lastTime = thisTime;
        break;
      // lastTime was last set when the previous phase ended, so this waits from that moment.
      case COUNTLAST:
        if(temp > WAITTIME){
          drawResult(g);
          return FINISH;
        }
          break;
      default:
        break;
    }
    drawResult(g);
    return CONTINUE;
  }
  /**
   * Draws the result panel and the current counter values to the right of fixed offsets; speed
   * shows 0 when no time elapsed and rate shows 0 when no keys were pressed.
   */
  private void drawResult(Graphics g)
  {
    long  gameTime = this.gameTime;
    int   answerNum = this.answerNum;
    int   wrongNum = this.wrongNum;
    int   resultX = RESULTX;
    int   resultY = RESULTY;
    g.drawImage(resultImage,resultX,resultY,this);
    if(gameTime == (int)GAMETIMEMAX){
      drawNum(g, 0, resultX + 299, resultY);
    } else {
      drawNum(g, tempMin, resultX + 299, resultY);
    }
    drawNum(g, tempAns, resultX + 299, resultY + 50);
    drawNum(g, tempWron, resultX + 299, resultY + 93);
    if(answerNum + wrongNum == 0) {
      drawNum(g, 0, resultX + 267, resultY + 137);
    } else {
      drawNum(g, tempRate, resultX + 267, resultY + 137);
    }
    drawNum(g, gameData.getGameScore(), resultX + 299, resultY + 180);
  }
  /**
   * Draws n right to left from a strip of ten equal digit cells, digit d being the cell starting
   * at d times the cell width. For 305 at posX 0 it draws 5 at x=64, 0 at 32 and 3 at 0; the
   * do-while draws a single 0 for n = 0.
   */
  private void drawNum(Graphics g, int n, int posX, int posY)
  {
    posX += 64;
    int numImageW = numImage.getWidth(this) / 10;
    int numImageH = numImage.getHeight(this);
    do{
      int temp = n % 10;
      g.drawImage(numImage, posX, posY, posX + numImageW - 1, posY + numImageH - 1,
                  numImageW * temp,
                  0, numImageW * (temp + 1) -1, numImageH - 1, this);
      n = n / 10;
      posX -= 32;
    }while(n > 0);
  }

  /**
   * Heads-up display drawn in round setup, the banner, play and results: life bars, name plates,
   * win marks, turn markers and the timer.
   */
  private void drawAccessories(Graphics g)
  {
    drawLife(g);
    drawName(g, gameData.getCharacter(),gameData.getEnemy());
    drawPisu(g, 1,playerWin[PLAYER1]);
    drawPisu(g, 2,playerWin[PLAYER2]);
    drawTurn(g);
    drawNum(g,(int)gameTime, TIMEX, TIMEY);

  }
  /**
   * Worked example: P1 at 5000 life gets a width of 280*5000/10000 = 140 drawn from x=141, so the
   * bar shrinks toward the centre; P2's bar starts at x=358 and shrinks to the right.
   */
  private void drawLife(Graphics g)
  {
    g.setColor(Color.yellow);
    g.fillRect((LIFEMAX_W + 1) - (LIFEMAX_W * playerLife[PLAYER1]/LIFEMAX),
                LIFEBASEY,(LIFEMAX_W * playerLife[PLAYER1]/LIFEMAX), LIFEBAR_H);
    g.fillRect(P2LIFEBASEX,LIFEBASEY,
                (LIFEMAX_W * playerLife[PLAYER2]/LIFEMAX), LIFEBAR_H);
  }
  private void drawName(Graphics g, int ownChar, int enemyChar)
  {
    g.drawImage(name1PImage, P1SNAMEPOSX, SNAMEPOSY,this);
    // P2's name plate is right-aligned so it ends at x=638.
    g.drawImage(name2PImage, P2SNAMEPOSX - name2PImage.getWidth(this), SNAMEPOSY,this);
  }
  /**
   * Draws one mark per round won: n == 1 lays P1's marks rightward from x=2, any other n lays them
   * leftward ending at x=638.
   */
  private void drawPisu(Graphics g, int n, int wn)
  {
    int winImageW = winImage.getWidth(this);
    if(n == 1){
      for(int i = 0; i < wn; ++i){
        g.drawImage(winImage, P1PISUPOSX + (i * winImageW), PISUPOSY,this);
      }
    } else {
      for(int i = 0; i < wn; ++i){
        g.drawImage(winImage, P2PISUPOSX - ((i + 1) * winImageW), PISUPOSY,this);
      }
    }
  }
  /**
   * Shows which side attacks; during a special both sides show spTurnImage instead.
   */
  private void drawTurn(Graphics g)
  {
	if(specialState==NOT_SPECIAL){
	  if(p1Offence){
		g.drawImage(offenceImage, TURN1POSX, TURNPOSY, this);
		g.drawImage(defenceImage, TURN2POSX, TURNPOSY, this);
	  }else{
		g.drawImage(defenceImage, TURN1POSX, TURNPOSY, this);
		g.drawImage(offenceImage, TURN2POSX, TURNPOSY, this);
	  }
	}else{
		g.drawImage(spTurnImage, TURN1POSX, TURNPOSY, this);
		g.drawImage(spTurnImage, TURN2POSX, TURNPOSY, this);	
	}
  }

  
  private static final int RAPIDNONE = -1;
  private static final int INITQASTRING = -2;
  private int rapidPlayer;
  /**
   * Keeps the current question while both sides are still mid-string; once either side finishes,
   * it loads the next one and resets both indices and the enemy's first delay. A side whose points
   * reached its trigger gets a special question next, P1 checked before P2, and its points are
   * consumed. Only normal questions call changeTurn, so a special leaves the offence order
   * unchanged.
   */
  public void setQAString(long thisTime)
  {
    if((aString != null) && 
        (stringIndex[PLAYER1] < aString.length()) &&
        (stringIndex[PLAYER2] < aString.length())){
      return;
    }
    if(isSpecialTrigger(PLAYER1)){
      playerSpecialPoint[PLAYER1] = 0;
      specialState = SPECIAL_1P;
      qString = getSpecialActionName(PLAYER1);
      aString = getSpecialActionRoman(PLAYER1);
      lastIndex[PLAYER1] = stringIndex[PLAYER1] = 0;
      lastIndex[PLAYER2] = stringIndex[PLAYER2] = 0;
      enemyLastTime = thisTime + enemyFirstWaitTime[gameData.getStage()];
      return;
    } else if(isSpecialTrigger(PLAYER2)){
      playerSpecialPoint[PLAYER2] = 0;
      specialState = SPECIAL_2P;
      qString = getSpecialActionName(PLAYER2);
      aString = getSpecialActionRoman(PLAYER2);
      lastIndex[PLAYER1] = stringIndex[PLAYER1] = 0;
      lastIndex[PLAYER2] = stringIndex[PLAYER2] = 0;
      enemyLastTime = thisTime + enemyFirstWaitTime[gameData.getStage()];
      return;
    }
    question.nextQuestion();
    qString = question.getQuestionKANJI();
    aString = question.getQuestionKANA();
    lastIndex[PLAYER1] = stringIndex[PLAYER1] = 0;
    lastIndex[PLAYER2] = stringIndex[PLAYER2] = 0;
    enemyLastTime = thisTime + enemyFirstWaitTime[gameData.getStage()];
    // With p1Offence false at construction, the first normal question of the match makes P1 the
    // attacker.
    changeTurn();
  }  
  
  /**
   * Converts elapsed time to seconds left, e.g. 40500 ms after beginTime gives 99 - 40 = 59. After
   * 100 whole seconds it would go negative, so it is clamped to 0 and the round ends by timeout.
   */
  public void countDownTime(long thisTime)
  {
    gameTime = ((int)GAMETIMEMAX)- (thisTime - beginTime) / 1000;
    if(gameTime < 0){
      gameTime = 0;
      setResultStep();
    }
  }

  private int getLife(int player)
  {
	return playerLife[player];
  }
  
  /**
   * Runs gameJudge for both fighters in the same order doit uses in PLAYSTEP, and does nothing
   * outside PLAYSTEP.
   */
  private void judge()
  {
	Fighter attacker;
	Fighter defender;
	
    if(step != PLAYSTEP) return;
	if(player1.isOffence()){
	  attacker = player2;
	  defender = player1;
	  
	  gameJudge(attacker,defender);
	  attacker = player1;
	  defender = player2;
	  
	  gameJudge(attacker,defender);
	}else{
	  attacker = player1;
	  defender = player2;
	  
	  gameJudge(attacker,defender);
	  attacker = player2;
	  defender = player1;
	  
	  gameJudge(attacker,defender);
	}
  }


  /**
   * Chooses how the attacker affects the defender: a shown projectile is judged by judgeFire, an
   * attacking motion by judgeOffence, and otherwise the attacker only moves into position.
   */
  private void gameJudge(Fighter attacker, Fighter defender)
  {
	if (attacker.fireShow) {
      judgeFire(attacker, defender);
	} else if (attacker.isOffence()) {
      judgeOffence(attacker, defender);
	} else {
      adjustPlayerPos(attacker, defender);
	}  
  }


  /**
   * Command counter value that marks a projectile as spent; judgeFire sets it after a hit so the
   * hit registers once.
   */
  private static final int FIRE_STOP = 13;
  /**
   * Damage motion number per attacking character ID, used by judgeFire when the target's life is
   * already zero.
   */
  public static final int [] FIREDAMAGEANIM = {
    18,
    18,
    18,
    18,
    18,
    18,
    18,
    21,
    18,
    18,
    18,
    18
  };
  /**
   * Judges tempF1's projectile against tempF2. It reacts when the projectile overlaps the target
   * while still active, or whenever the last special succeeded. A target already in a damage
   * motion is left alone; otherwise the projectile stops looping and is marked spent. A successful
   * special or a target with no life left plays the hit sound and a damage motion, and anything
   * else is guarded.
   */
  public void judgeFire(Fighter tempF1,
    Fighter tempF2)
  {
    Animator tempA1 = tempF1.getFireMotion();
    Animator tempA2 = tempF2.getMotion();
    Rectangle r;
    int playerNo;
    r = tempF1.isFireHit(tempF2);
    // playerNo is the target's index, the side opposite tempF1.
    playerNo = (tempF1 == player1 ? PLAYER2 : PLAYER1);
    if((r != null && tempA1.cmdCounter < FIRE_STOP) || specialResult==SPECIAL_SUCCESS){
      if(tempF2.getMotionNo() >= Fighter.DAMAGEANIM){
        return;
      }
      if (tempA1.loop) {
        tempA1.unsetLoop();
      }
      tempA1.cmdCounter = FIRE_STOP;
      if(specialResult==SPECIAL_SUCCESS){
        soundManager.play(SND_HITP2);
	    if(playerLife[playerNo] <= 0){
          tempF2.changeAnim(FIREDAMAGEANIM[tempF1.getCharID()]);
		}else{
          tempF2.changeAnim(Fighter.FIREDAMAGEANIM[tempF1.getCharID()]);
		}
      } else {
        if(playerLife[playerNo] <= 0) {
          soundManager.play(SND_HITP2);
          tempF2.changeAnim(FIREDAMAGEANIM[tempF1.getCharID()]);
          return;
        } else {
          soundManager.play(SND_GUARD);
          tempF2.changeAnim(Fighter.GUARDANIM);
        }
      }
    }
  }
  
  /**
   * Judges tempF1's attack motion against tempF2. It first pushes the attacker back by the overlap
   * between its standing box and the target's box. A successful special in SPECIALANIM with a hit
   * box goes straight to judgeDamage, even without a hit rectangle. Otherwise it needs a hit;
   * targets already taking damage are skipped, and a guarding target only blocks attacks numbered
   * below SPECIALANIM. The checks rely on the numeric order of Fighter's motion constants.
   */
  private void judgeOffence(Fighter tempF1,
    Fighter tempF2)
  {
    int attackAnim;
    Rectangle r1;
    Rectangle r2;
    Rectangle r;
    attackAnim = tempF1.getMotionNo();
    r = tempF1.isHit(tempF2);
    r1 = new Rectangle();
    r2 = new Rectangle();
    tempF1.setStandHitRect(r1);
    tempF2.setHitRect(r2);
    r1 = r1.intersection(r2);
    if(r1.width > 0){
      tempF1.pos.x -= r1.width;
    }
    if((specialResult==SPECIAL_SUCCESS)&&(tempF1.getMotionNo() == Fighter.SPECIALANIM)&&(tempF1.hasHitRect())){
	  if(tempF1.isLoop()){
        tempF1.unsetLoop();
	  }
      judgeDamage(tempF1,tempF2,r);
	  return;
	}
    if(r == null) return;
    if(tempF2.getMotionNo() >= Fighter.DAMAGEANIM){
      return;
    }
    if(tempF2.getMotionNo() >= Fighter.GUARDANIM && attackAnim < Fighter.SPECIALANIM){
      soundManager.play(SND_GUARD);
      hitMark[GUARDMARK1].init();
      hitMark[GUARDMARK1].setBasePos(r.x, r.y);
      hitMarkNo = GUARDMARK1;
      return;
    }
    if(tempF1.isLoop()){
      tempF1.unsetLoop();
    }
    judgeDamage(tempF1,tempF2,r);
  }

  /**
   * Shows the effect of a landed attack. A successful special plays the heavy hit mark, sets
   * fireShowOnce, and knocks the target out or into BROWUPANIM; an unsuccessful special shows a
   * guard, or a knockout at zero life. Any other attack plays the small hit mark and DAMAGEANIM.
   * Life is not changed here; setDamage has already done that.
   */
  private void judgeDamage(Fighter tempF1,Fighter tempF2,Rectangle r){
    int attackAnim = tempF1.getMotionNo();
    Animator tempA1 = tempF1.getMotion();
    int playerNo = (tempF1 == player1 ? PLAYER2 : PLAYER1);
	if(attackAnim == Fighter.SPECIALANIM){
	  if(specialResult==SPECIAL_SUCCESS){
        soundManager.play(SND_HITP2);
        if(r != null){
          hitMark[HITMARK1L].init();
          hitMark[HITMARK1L].setBasePos(r.x, r.y);
          hitMarkNo = HITMARK1L;
        }
		tempF1.fireShowOnce = true;
	    if(playerLife[playerNo] <= 0){
		  tempF2.changeAnim(Fighter.KNOCKOUTANIM);
		}else{
		  tempF2.changeAnim(Fighter.BROWUPANIM);
		}
		return;
	  }else{
        soundManager.play(SND_GUARD);
        if(r != null){
          hitMark[GUARDMARK1].init();
          hitMark[GUARDMARK1].setBasePos(r.x, r.y);
          hitMarkNo = GUARDMARK1;
        }
	    if(playerLife[playerNo] <= 0){
		  tempF2.changeAnim(Fighter.KNOCKOUTANIM);
		}else{
		  tempF2.changeAnim(Fighter.GUARDANIM);
		}
		return;
	  }
    } else {
      soundManager.play(SND_HITP1);
      if(r != null){
        hitMark[HITMARK1S].init();
        hitMark[HITMARK1S].setBasePos(r.x, r.y);
        hitMarkNo = HITMARK1S;
      }
      tempF2.changeAnim(Fighter.DAMAGEANIM);
    }
  }

  /**
   * Subtracts damage, clamps at zero and switches to the knockout step when life runs out; returns
   * the remaining life. At 600 life a 704-point hit leaves 0 and starts the knockout.
   */
  public int setDamage(Fighter fighter, int value, long thisTime)
  {
    int playerNo = (fighter == player1 ? PLAYER1 : PLAYER2);
    playerLife[playerNo] -= value;
    if(playerLife[playerNo] <= 0) {
      playerLife[playerNo] = 0;
      setKnockoutStep(thisTime);
    }
    return playerLife[playerNo];
  }
  public void changeTurn()
  {
	p1Offence = (p1Offence ? false : true);
  }  
  /**
   * Keeps the fighters apart and on screen. If they overlap, tempF1 steps back 5 pixels; if it is
   * standing with its box wholly short of the screen centre, it starts walking. P2's box is
   * mirrored first so that both sides measure distance from their own edge. Finally pos.x is
   * clamped to 0..600 minus the box width.
   */
  public void adjustPlayerPos(Fighter tempF1, Fighter tempF2)
  {
	Animator temp1 = tempF1.getMotion();
    Rectangle r1 = new Rectangle();
    tempF1.setStandHitRect(r1);
    if(tempF1.intersects(tempF2)){
      tempF1.pos.x -= 5;
    } else {
      if(tempF1.getMotionNo() == Fighter.STAYANIM){
        // mirror the right-hand fighter's rectangle
        if(tempF1 == player2){
          r1.x = SCREENWIDTH - r1.x - r1.width;
        }
        if(r1.x + r1.width < (SCREENWIDTH / 2)){
          tempF1.changeAnim(Fighter.WALKANIM);
        }
      }
    }
    if(tempF1.pos.x < 0){
      tempF1.pos.x = 0;
    }
    if((tempF1.pos.x + r1.width) > 600 - 0){
      tempF1.pos.x = 600 - 0 - r1.width;
    }
  }
  
  public void doEnemy(long thisTime)
  {
    checkEnemyKey(thisTime);
  }


  /**
   * Setting -1 pauses the enemy until a new question schedules it again.
   */
  public void setEnemyLastTime(long enemyLastTime){
    this.enemyLastTime = enemyLastTime;
  }

  /**
   * Advances the enemy's typing. Without an answer string it only schedules the first delay. It
   * stays idle while paused or until one full per-stage interval has passed, then types one
   * character per whole interval elapsed, earning a special point each outside a special. The
   * remainder is dropped: 1000 ms at a 450 ms interval types 2 characters and loses 100 ms. It
   * returns RIGHT as soon as the string is complete.
   */
  public int checkEnemyKey(long thisTime)
  {
    if(aString == null){
       enemyLastTime = thisTime + (int)enemyFirstWaitTime[gameData.getStage()];
       return WRONG;
    } else if(aString.length() == 0){
       enemyLastTime = thisTime + (int)enemyFirstWaitTime[gameData.getStage()];
       return WRONG;
    }
    long difTime = thisTime - enemyLastTime;
    if((enemyLastTime == -1)||(difTime < gameWaitTime[gameData.getStage()])){
      return WRONG;
    }
    enemyLastTime = thisTime;
    for(int i = 0;i < difTime / gameWaitTime[gameData.getStage()];i++){
      stringIndex[PLAYER2]++;		
	  if(specialState == NOT_SPECIAL){
		playerSpecialPoint[PLAYER2]++;
	  }
      if(stringIndex[PLAYER2] == aString.length()){
		return RIGHT;
	  }
    }
    return RIGHTONE;
  }
  /**
   * Per-character value indexed by character ID; setKnockoutStep places each fighter at x = 310
   * minus its entry.
   */
  static final int [] KOBASEPOSTBL = {
    174,
     62,
    220,
    194,
    174,
    142,
    204,
    218,
    166,
    178,
    178,
    66
  };
  private long knockoutStartTime;
  /**
   * Starts the knockout scene. The start time anchors doit's slow-motion clock, both fighters are
   * placed at y=450, the survivor plays SPECIALANIM against a standing loser, and specialResult is
   * set to success so the hit judges during KNOCKOUTSTEP play it as a full hit.
   */
  public void setKnockoutStep(long knockoutStartTime)
  {
    this.knockoutStartTime = knockoutStartTime;
    step = KNOCKOUTSTEP;
    player1.pos.x = (310 - KOBASEPOSTBL[getCharID(PLAYER1)]);
    player1.pos.y = 450;
    player2.pos.x = (310 - KOBASEPOSTBL[getCharID(PLAYER2)]);
    player2.pos.y = 450;
    if(playerLife[PLAYER1] > 0){
      player1.changeAnim(Fighter.SPECIALANIM);
      player2.changeAnim(Fighter.STAYANIM);
    } else {
      player1.changeAnim(Fighter.STAYANIM);
      player2.changeAnim(Fighter.SPECIALANIM);
    }
	specialResult = SPECIAL_SUCCESS;
  }

  /**
   * Also advances roundNum, which selects the next round banner and its spoken number.
   */
  public int setWin(int playerNo){
    playerWin[playerNo]++;
    roundNum++;
    return playerWin[playerNo];
  }
  public int getWin(int playerNo)
  {
	return playerWin[playerNo];
  }

  /**
   * Decides the round: a side at zero life loses first; otherwise, on timeout, the higher life
   * wins and a tie goes to P1. It clears both projectiles and moves to RESULTSTEP.
   */
  public void setResultStep() {
    if(playerLife[PLAYER1] <= 0) {
      player2.changeAnim(Fighter.WINANIM);
      setWin(PLAYER2);
    } else if(playerLife[PLAYER2] <= 0) {
      player1.changeAnim(Fighter.WINANIM);
      setWin(PLAYER1);
    } else if(playerLife[PLAYER1] >= playerLife[PLAYER2]){
      player1.changeAnim(Fighter.WINANIM);
      player2.changeAnim(Fighter.TIMEOUTLOSEANIM);
      setWin(PLAYER1);      
    } else {
      player1.changeAnim(Fighter.TIMEOUTLOSEANIM);
      player2.changeAnim(Fighter.WINANIM);
      setWin(PLAYER2);      
    }
    player1.fireShow = false;
    player2.fireShow = false;

    step = RESULTSTEP;
  }

  /**
   * Returns true, after setting the ranking flag to 2 and saving, if the current score beats any
   * entry in gameData's score list.
   */
  private boolean checkScore()
  {
    int[] rankingData = new int[5];
    int[] scoreData = gameData.getEntryScore();
    int nowScore = gameData.getGameScore();
    for(int i=0;i<scoreData.length;i++){
      if(nowScore > scoreData[i]){
        gameData.setRankin(2);
        gameData.saveGameData();
        return true;
      }
    }
    return false;

  }


  public void exitTypingFight()
  {
    exitTypingFight(EXITGAME);
  }

  /**
   * Leaves the scene. A won match advances the stage and saves it. From stage 11 it goes to the
   * ranking if the score qualifies, else the ending movie. Otherwise the beaten enemy becomes
   * unselectable and the next-stage selection opens, with a bonus stage first after stages 2, 4
   * and 7. A lost match sets continue mode before player select; any other mode returns to game
   * select.
   */
  public void exitTypingFight(int exitMode){
    if(exitMode == NEXTSTAGE){
      gameData.incStage();
      gameData.saveGameData();
      int s = gameData.getStage();
      if(s >= 11){
	    if(checkScore()) {
          exitScene(RANKING);
		} else {
          exitScene(ENDINGMOVIE);
		}
        return;
      }
      gameData.setUnSelectableChar(gameData.getEnemy());
      gameData.setModeSelect(NEXTSTAGESELECT);
      gameData.saveGameData();
      if((s == 2) ||(s == 4) ||(s == 7)){
        exitScene(BONUSSTAGE);
      }else{
        exitScene(PLAYERSELECT);
      }
    }else if(exitMode == ASKCONTINUE){
      gameData.setModeSelect(ASKCONT);
      gameData.saveGameData();
      exitScene(PLAYERSELECT);
    }else{
      exitScene(GAMESELECT);
    }

  }


  /**
   * True for the fighter that p1Offence names as attacker, false for the other.
   */
  public boolean isOffence(Fighter fighter)
  {
    if(p1Offence){
	  if(fighter == player1){
	    return true;
	  }
	}else{
	  if(fighter == player2){
	    return true;
	  }	
	}
	return false;
  }
  protected void checkMouse(Point point,boolean pressed)
  {
  }
  /**
   * Releasing Escape leaves the match at any step, and other releases are ignored; presses are
   * typed input only during PLAYSTEP.
   */
  protected void checkKey(int keyCode,boolean pressed)
  {
    if(!pressed){
      switch(keyCode){
        case KeyEvent.VK_ESCAPE:
          exitTypingFight();
          break;
      }      
	  return;
    }
    switch(step)
    {
      case PLAYSTEP:
        if(!pressed) return;
	    checkTypeKey(keyCode);
        break;
	  default:
		break;
    }
  }




  /**
   * Checks one key press against P1's next expected character, comparing with the key code
   * lowercased. For letters the key code is the upper-case character, so answers must be lower
   * case to match. Once P1 has finished the string, keys are ignored. A miss counts a wrong key,
   * gives the enemy one free character and costs special points; a hit counts, earns a point
   * outside a special and advances P1.
   */
  public int checkTypeKey(int keyCode)
  {
    if(aString == null) return WRONG;
    if(stringIndex[PLAYER1] >= aString.length()){
      return WRONG;
    }
    if((aString.charAt(stringIndex[PLAYER1])) != Character.toLowerCase((char)keyCode)){
      soundManager.play(SND_WRONG);
      wrongNum++;
      stringIndex[PLAYER2]++;
		decPlayerSpecialPoint(PLAYER1);
      return WRONG;
    } else {
      answerNum++;
	  if(specialState == NOT_SPECIAL){
        playerSpecialPoint[PLAYER1]++;
	  }
      stringIndex[PLAYER1]++;
      soundManager.play(SND_RIGHT);
      if(stringIndex[PLAYER1] == aString.length()){
		return RIGHT;
	  }
    }
    return RIGHTONE;
  }


  /**
   * Creates the single instance, keeps it in tf, and hands control to execGame.
   */
  public static void main(String[] args) {
    tf = new TFApp();
    tf.execGame();
  }
}
