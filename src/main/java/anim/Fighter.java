/*
 * Drives one fighter on screen. It builds an Animator per animation from motion data keyed by
 * prefix plus a two-letter code, and tracks the current animation, the screen position and an
 * optional projectile. Each tick the caller runs doit, which sets the shared Animator clock,
 * advances the current motion, chains to the nextAnim entry when it ends, and moves the
 * projectile. showit then draws shadow, body and projectile in that order. changeAnim, moveClose
 * and moveAway switch animations or shift pos between ticks, and the hit tests delegate to the
 * current Animator with pos or firePos.
 */
package anim;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;

import unnamed.AppCanvas;

import util.GmConstants;
import util.SoundManager;

/**
 * Character numbers equal prefix.charAt(2) - 'a' and index every per-character table here, so the
 * prefix's third letter must fall between 'a' and 'l'.
 */
public class Fighter implements Serializable {
    // キャラクター名の番号
    private static final int CHARA_RYU = 0;
    private static final int CHARA_HONDA = 1;
    private static final int CHARA_BLANKA = 2;
    private static final int CHARA_GUILE = 3;
    private static final int CHARA_KEN = 4;
    private static final int CHARA_CHUNLI = 5;
    private static final int CHARA_ZANGIEF = 6;
    private static final int CHARA_DHALSIM = 7;
    private static final int CHARA_BISON = 8;
    private static final int CHARA_BARLOG = 9;
    private static final int CHARA_SAGAT = 10;
    private static final int CHARA_VEGA = 11;

    // アニメ番号
    public static final int ANIMWALKX = 5;
    /**
     * In nextAnim, -1 marks a motion that holds after it ends instead of chaining to another.
     */
    public static final int NOANIM = -1;            // アニメ表示無し
    public static final int STAYANIM = 0;
    public static final int WALKANIM = 1;
    public static final int GETDOWNANIM = 2;
    public static final int LIGHTPUNCHANIM = 3;     // パンチ
    public static final int LIGHTKICKANIM = 4;      // キック
    public static final int HEAVYPUNCHANIM = 5;
    public static final int HEAVYKICKANIM = 6;
    public static final int LIGHTLOWPUNCHANIM = 7;  // しゃがみパンチ
    public static final int LIGHTLOWKICKANIM = 8;   // しゃがみキック
    public static final int HEAVYLOWPUNCHANIM = 9;
    public static final int HEAVYLOWKICKANIM = 10;
    public static final int SPECIALANIM = 11;
    public static final int GUARDANIM = 12;
    public static final int LOWGUARDANIM = 13;
    public static final int DAMAGEANIM = 14;
    public static final int LOWDAMAGEANIM = 15;
    public static final int BROWUPANIM = 16;
    public static final int GETUPANIM = 17;
    public static final int KNOCKOUTANIM = 18;
    public static final int WINANIM = 19;
    public static final int TIMEOUTLOSEANIM = 20;
    public static final int BURNANIM = 21;
    public static final int SPECIALFIREANIM = 22;
    /**
     * Size of motions: the 21 codes in animPattern fill indices 0-20, and BURNANIM and
     * SPECIALFIREANIM are filled separately in the constructor.
     */
    public static final int ANIMNUM = 23;

    // 動作コマンド名
    // 各パターン毎の配列の行番号が対応する
    public static final String[] animPattern =
        { "st", "wk", "dn", "p1", "k1", "p2", "k2",
        "p3", "k3", "p4", "k4", "sp", "g1", "g2", "d1", "d2", "d3", "ri",
        "ko", "wi", "to" };

    // 次の動作コマンド
    public static final int[] nextAnim = {
        0, 0, 0, 0, 0, 0, 0,
        2, 2, 2, 2, 0, 0, 2, 0, 2, 17, 0,
        -1, -1, 20, 17
    };

    /**
     * Key looked up in the canvas bitmap manager for the shadow image.
     */
    private static final String SHADESOURCE = "SHADE";
    /**
     * The burn motion is loaded under this fixed name for every fighter, not under the fighter's
     * prefix.
     */
    private static final String BURNMOTION = "ch000";

    // 飛び道具のモーション
    private static final String HADOUMOTION = "cxa01";          // 波動モーション
    private static final String SONICMOTION = "cxa02";          // ソニックモーション
    private static final String FIREMOTION = "cxa03";           // 炎モーション

    /**
     * Kinds of special move; doSpecial gives behaviour only to SPECIAL_FIRE.
     */
    private static final int SPECIAL_NORMAL = 0;
    private static final int SPECIAL_FIRE = 1;
    private static final int SPECIAL_MOVE = 2;

    /**
     * Indexed by charID. Ryu (0), Guile (3) and Dhalsim (7) are SPECIAL_FIRE, matching the three
     * projectile motions the constructor loads.
     */
    private static final int specialType[] = {
        SPECIAL_FIRE,   SPECIAL_MOVE,   SPECIAL_MOVE,   SPECIAL_FIRE,
        SPECIAL_NORMAL, SPECIAL_MOVE,   SPECIAL_NORMAL, SPECIAL_FIRE,
        SPECIAL_NORMAL, SPECIAL_NORMAL, SPECIAL_NORMAL, SPECIAL_NORMAL
    };

    /**
     * Indexed by character number. Entry 7 (CHARA_DHALSIM) gives BURNANIM and every other entry
     * gives BROWUPANIM.
     */
    public static final int[] FIREDAMAGEANIM = {
        BROWUPANIM, BROWUPANIM, BROWUPANIM, BROWUPANIM,
        BROWUPANIM, BROWUPANIM, BROWUPANIM, BURNANIM,
        BROWUPANIM, BROWUPANIM, BROWUPANIM, BROWUPANIM
    };

    // 影の幅の基準値
    public static final int BASEPOSTBL[] = {
        174, 62, 90, 134, 174, 142, 94, 138, 166, 138, 138, 66
    };

    /**
     * Return codes for doit and showit; every path here returns CONTINUE.
     */
    private static final int CONTINUE = 0;
    private static final int FINISH = 1;

    // Bitmap & Motion
    private static final String imageDir = "data/dat02";
    /**
     * Base position, set once from startPos and the fixed baseline 450. init restores both
     * coordinates of pos from it, while changeAnim restores only y.
     */
    private int ANIMBASEPOSX;
    private int ANIMBASEPOSY;
    /**
     * One Animator per animation number. The SPECIALFIREANIM slot is null for characters without a
     * projectile.
     */
    private Animator[] motions;
    private int nowMotion;
    private Image shade;
    /**
     * Shadow width in pixels, 310 minus the character's BASEPOSTBL entry; Ryu gets 310 - 174 =
     * 136.
     */
    private int shadeWidth;

    public boolean isReverse;
    private int charID;  // 0-11

    // Fire
    public boolean fireShow;
    public boolean fireShowOnce; // 一度しか表示しない
    public boolean specialMove;
    public int specialMoveDx;

    /**
     * Fighter position, handed to the current Animator each tick and used to place the shadow.
     */
    public Point pos;
    /**
     * Projectile position, set at launch from pos plus fireStartX and the baseline minus
     * fireStartY.
     */
    public Point firePos;

    /**
     * Only entries 0, 3 and 7, the SPECIAL_FIRE characters, are read; the other entries are zero.
     */
    static final int fireStartX[] = {                       // 波動を出す場所のx座標
        150, 0, 0, 183, 0, 0, 0, 212};
    static final int fireStartY[] = {                       // 波動を出す場所のy座標
        95, 0, 0, 106, 0, 0, 0, 97};
    static final int FIRE_LOOP = 2; // 波動をループ表示したい
    static final int FIRE_STOP = 13;    // 波動が消えた後のポーズ

    public Fighter( Canvas canvas, SoundManager soundManager,
                            AnimMotionData animMotionData, String prefix, boolean isReverse) {
        this(canvas, soundManager, animMotionData, prefix, isReverse, 0);
    }

    public Fighter( Canvas canvas, SoundManager soundManager,
                            AnimMotionData animMotionData, String prefix, boolean isReverse, int startPos) {

        this.isReverse = isReverse;
        // The third prefix character selects the character: 'a' gives 0 (CHARA_RYU) and 'd' gives
        // 3 (CHARA_GUILE).
        charID = prefix.charAt(2) - 'a';
        motions = new Animator[ANIMNUM];
        // Each motion key is the prefix followed by the animPattern code, for example the prefix
        // plus "st" for STAYANIM.
        for (int i = 0; i < animPattern.length; i++) {
            motions[i] = new Animator(canvas, prefix + animPattern[i],
                                    animMotionData.getMotion(prefix + animPattern[i]),
                                    soundManager, isReverse);
        }
        motions[BURNANIM] = new Animator(canvas, BURNMOTION,
                                            animMotionData.getMotion(BURNMOTION), soundManager, isReverse);

        // 飛び道具のモーションを読み込む
        switch (charID) {
        case CHARA_RYU:
            motions[SPECIALFIREANIM] = new Animator(canvas, HADOUMOTION,
                                        animMotionData.getMotion(HADOUMOTION), soundManager, isReverse);
            motions[SPECIALFIREANIM].setLoop(0, 1); // ループ範囲を設定
            break;
        case CHARA_GUILE:
            motions[SPECIALFIREANIM] = new Animator(canvas, SONICMOTION,
                                        animMotionData.getMotion(SONICMOTION), soundManager, isReverse);
            motions[SPECIALFIREANIM].setLoop(0, 3); // ループ範囲を設定
            break;
        case CHARA_DHALSIM:
            motions[SPECIALFIREANIM] = new Animator(canvas, FIREMOTION,
                                        animMotionData.getMotion(FIREMOTION), soundManager, isReverse);
            motions[SPECIALFIREANIM].setLoop(1, 5); // ループ範囲を設定
            break;
        default:
            motions[SPECIALFIREANIM] = null;
            break;
        }

        ANIMBASEPOSX = startPos;
        ANIMBASEPOSY = 450;
        pos = new Point(ANIMBASEPOSX, ANIMBASEPOSY);
        firePos = new Point();
        shadeWidth = 310 - BASEPOSTBL[charID];

        init();
    }

    /**
     * Returns the fighter to standing at the base position and hides any projectile. It does not
     * restart the standing Animator; changeAnim does that.
     */
    public void init() {
        nowMotion = STAYANIM;
        pos.x = ANIMBASEPOSX;
        pos.y = ANIMBASEPOSY;
        // Fire
        fireShow = false;
        fireShowOnce = false;
    }

    public int getCharID() { return charID; }
    public int getMotionNo() { return nowMotion; }
    public Animator getMotion() { return motions[nowMotion]; }
    public Animator getFireMotion() { return motions[SPECIALFIREANIM]; }
    public Animator getStandMotion() { return motions[STAYANIM]; }

    /**
     * Attacks are the contiguous range LIGHTPUNCHANIM (3) to SPECIALANIM (11), which covers
     * standing and crouching attacks and the special.
     */
    public boolean isOffence() {
        if (nowMotion >= LIGHTPUNCHANIM && nowMotion <= SPECIALANIM) {
            return true;
        }
        return false;
    }

    public void changeAnim(int anim) {
        changeAnim(anim, 0);
    }

    /**
     * Restarts the target Animator at command cmdCtr and drops pos.y to the baseline. It then
     * advances the Animator once right away, so its first step is applied before the next showit.
     */
    public void changeAnim(int anim, int cmdCtr) {
        nowMotion = anim;
        motions[nowMotion].init();
        motions[nowMotion].cmdCounter = cmdCtr;
        pos.y = ANIMBASEPOSY;
        motions[nowMotion].doit(pos);
    }

    public int doit(long timeCount) {
        // the motions run on the time handed in (slowed during a knockout)
        Animator.thisTime = timeCount;

        // 特殊技はワンアクションにするため専用処理
        boolean special = (nowMotion == SPECIALANIM);
        // For SPECIALANIM, doSpecial runs before the end check, so a projectile can launch while
        // the motion is on its last command.
        if (special) {
            doSpecial();
        }

        // An ended motion chains through nextAnim. Low attacks, low guard and low damage go to
        // GETDOWNANIM (2); BROWUPANIM and BURNANIM go to GETUPANIM (17); TIMEOUTLOSEANIM restarts
        // itself; the rest return to standing.
        if (motions[nowMotion].isEnd) {
            // KNOCKOUTANIM and WINANIM hold after ending and skip the motion update for the tick.
            // Only charID 0 restarts its win animation.
            if (nextAnim[nowMotion] == NOANIM) {
                if (nowMotion == WINANIM && charID == 0) {
                    changeAnim(nowMotion);
                }
                return CONTINUE;
            }
            // 次の動作へ移行
            changeAnim(nextAnim[nowMotion]);
        } else {
            // Walking adds ANIMWALKX (5) to pos.x on each tick the walk motion has not ended,
            // whatever isReverse is.
            if (nowMotion == WALKANIM) {
                pos.x += ANIMWALKX;
            }
        }
        motions[nowMotion].doit(pos);

        // 飛び道具処理 (doSpecial has already moved it this tick)
        if (fireShow && !special) {
            doFire();
        }

        return CONTINUE;
    }

    /**
     * A projectile launches only when none is showing and the special motion sits on its last
     * command. For example, Ryu at pos.x 100 gets firePos (250, 355), from 100 + 150 and 450 - 95.
     */
    private void doSpecial() {

        switch (specialType[charID]) {
        case SPECIAL_FIRE:
            // 飛び道具表示中は出さず、動作の最後のコマンドで出す
            if (fireShow
                || motions[nowMotion].cmdCounter != motions[nowMotion].getAnimCommandNum() - 1) {
                break;
            }
            // 表示時
            motions[SPECIALFIREANIM].init();
            motions[SPECIALFIREANIM].cmdCounter = 0;
            fireShow = true;
            firePos.x = pos.x + fireStartX[charID];
            firePos.y = ANIMBASEPOSY - fireStartY[charID];
            break;
        case SPECIAL_NORMAL:
            break;
        case SPECIAL_MOVE:
            break;
        }

        // 必殺技の飛び道具を処理する
        if (fireShow) {
            // The projectile is advanced here, including on its launch tick, so doit skips doFire
            // while SPECIALANIM is current and it moves only once per tick.
            doFire();
        }
    }

    /**
     * Hides the projectile once its Animator has ended or firePos.x has passed SCREENWIDTH. The
     * edge test also runs on the tick the motion ends.
     */
    private void doFire() {
        if (!fireShow) {
            return;
        }

        if (motions[SPECIALFIREANIM].isEnd) { // 波動終了時
            fireShow = false;
            fireShowOnce = false;
        } else { // 波動中の処理
            motions[SPECIALFIREANIM].doit(firePos);
        }
        if (firePos.x > GmConstants.SCREENWIDTH) { // 画面端処理
            fireShow = false;
            fireShowOnce = false;
        }
    }

    /**
     * Draw order matters: the shadow goes first so the body covers it, and the projectile goes
     * last so it sits on top.
     */
    public int showit(Graphics g, AppCanvas canvas) {
        drawShade(g, canvas);
        motions[nowMotion].showit(g, canvas, pos);
        if (fireShow) {
            motions[SPECIALFIREANIM].showit(g, canvas, firePos);
        }
        return CONTINUE;
    }

    /**
     * Loads the shadow lazily on the first draw and stretches it to shadeWidth at its own height,
     * with its bottom edge on row ANIMBASEPOSY - 1 (449).
     */
    private void drawShade(Graphics g, AppCanvas canvas) {
        if (shade == null) {
            shade = canvas.bitmapManager.getImage(SHADESOURCE);
        }
        int width = shade.getWidth(canvas);
        int height = shade.getHeight(canvas);
        int ofsX = motions[nowMotion].ofsX;
        // Mirrored fighters draw over SCREENWIDTH minus the same span, and the swapped source x
        // bounds flip the shadow horizontally.
        if (!isReverse) {
            g.drawImage(shade, pos.x + ofsX, ANIMBASEPOSY - height,
                        pos.x + ofsX + shadeWidth - 1, ANIMBASEPOSY - 1,
                        0, 0, width - 1, height - 1, canvas);
        } else {
            // 左右反転して描画する
            g.drawImage(shade, GmConstants.SCREENWIDTH - pos.x - ofsX - shadeWidth, ANIMBASEPOSY - height,
                        GmConstants.SCREENWIDTH - pos.x - ofsX, ANIMBASEPOSY - 1,
                        width - 1, 0, 0, height - 1, canvas);
        }
    }

    public void moveClose(int speed) {
        moveClose(speed, true);
    }

    /**
     * With effectAnime set, the walk motion starts only if it is not already current, so repeated
     * calls do not restart it. Closing in adds speed to pos.x, or subtracts it when isReverse is
     * set.
     */
    public void moveClose(int speed, boolean effectAnime) {
        if (effectAnime) {
            if (nowMotion != WALKANIM) {
                changeAnim(WALKANIM);
            }
        }
        if (!isReverse) {
            pos.x += speed;
        } else {
            pos.x -= speed;
        }
    }

    public void moveAway(int speed) {
        moveAway(speed, true);
    }

    /**
     * Same as moveClose with the sign of the step flipped.
     */
    public void moveAway(int speed, boolean effectAnime) {
        if (effectAnime) {
            if (nowMotion != WALKANIM) {
                changeAnim(WALKANIM);
            }
        }
        if (!isReverse) {
            pos.x -= speed;
        } else {
            pos.x += speed;
        }
    }

    public void setHitRect(Rectangle hitRect) {
        getMotion().setHitRect(hitRect, pos);
    }

    public void setStandHitRect(Rectangle hitRect) {
        getStandMotion().setHitRect(hitRect, pos);
    }

    /**
     * Each hit test passes both positions so the Animator can place its rectangles. isFireHit uses
     * firePos and the projectile motion instead.
     */
    public boolean intersects(Fighter opponent) {
        return getMotion().intersects(opponent.getMotion(), pos, opponent.pos);
    }

    public Rectangle isHit(Fighter opponent) {
        return getMotion().isHit(opponent.getMotion(), pos, opponent.pos);
    }

    public Rectangle isFireHit(Fighter opponent) {
        return getFireMotion().isHit(opponent.getMotion(), firePos, opponent.pos);
    }
    public Rectangle isFireHit(Car opponent) {
        return getFireMotion().isHit(opponent.getMotion(), firePos, opponent.pos);
    }

    /**
     * True when any hit rectangle of the current frame has a nonzero width; rectangles of zero
     * width count as absent.
     */
    public boolean hasHitRect() {
        Rectangle[] hitrect = getMotion().getHitRects();
        for (int i = 0; i < hitrect.length; i++) {
            if (hitrect[i].width != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean isLoop() {
        return getMotion().loop;
    }

    public void unsetLoop() {
        getMotion().unsetLoop();
    }
}
