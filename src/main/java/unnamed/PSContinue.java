/*
 * Draws the continue prompt over a black screen and decides what follows it. While effects[0]
 * runs, all four effects are drawn each frame. Once effects[0] ends, or PSApp has moved the step
 * to CONTWAITSTEP after Space, only effects[0] and the current face are drawn. After a 300 ms
 * wait, a finished face leads back to enemy select if effects[0] is still running. Otherwise it
 * leads to exit, where checkScore chooses between the ranking and game select scenes.
 */
package unnamed;

import anim.Effect;

import java.awt.Color;
import java.awt.Graphics;

import util.GmConstants;

public class PSContinue {
    private static final String RESNAME = "playerselect.continue";
    private static final String imageDir = "data/dat50";

    private static final String SND_CONTINUE = "SBH00000";
    private static final String SND_COUNT = "SSH00001";
    private static final String SND_HADOU = "SSG00001";

    // キャラクター別で表示エフェクトを変える
    private static final int [] faceEffectID = {103,106,109,112,115,118,121,124};

    private PSApp owner;
    private boolean countStart;
    private Effect [] effects;
	private Effect charFace1,charFace2,charFace3;

	/**
	 * -1 until the first CONTWAITSTEP frame, which stores its time as the start of the wait.
	 */
	protected long lastTime = -1;
    private Graphics g;


    public PSContinue(PSApp owner) {
        this.owner = owner;

		// The character indexes faceEffectID, so it must be 0..7. Each character uses three
		// consecutive effect ids from its base, e.g. 103, 104 and 105 for character 0.
		int character = owner.gameData.getCharacter();
        // 画像のアニメーション中は配列に保持しておく。
        effects = new Effect[4];
        // The three screen effects use ids 100 to 102 and are all placed at (0,480); repeatON is
        // called on 101 and 102 but not on 100, whose end moves doit to CONTWAITSTEP.
        effects[0] =new Effect( owner.soundManager,
                                owner.effectData.getEffect("100"), false, imageDir, 0, 0) ;
        effects[0].setBasePos(0, 480); // 実際の表示位置
        effects[0].init();
        effects[1] =new Effect( owner.soundManager,
                                owner.effectData.getEffect("101"), false, imageDir, 0, 0) ;
        effects[1].setBasePos(0, 480); // 実際の表示位置
        effects[1].init();
        effects[1].repeatON() ;
        effects[2] =new Effect( owner.soundManager,
                                owner.effectData.getEffect("102"), false, imageDir, 0, 0) ;
        effects[2].setBasePos(0, 480); // 実際の表示位置
        effects[2].init();
        effects[2].repeatON() ;

		// フェイス部分のアニメーション
		charFace1 = new Effect( owner.soundManager,
                                owner.effectData.getEffect(String.valueOf(faceEffectID[character])),
								false, imageDir, 0, 0) ;
		charFace1.setBasePos(0, 480);
		charFace1.init();
		charFace1.repeatON();

		// charFace2 replaces the face after a continue and charFace3 after the countdown ends;
		// repeatON is called on neither.
		charFace2 = new Effect( owner.soundManager,
								owner.effectData.getEffect(String.valueOf(faceEffectID[character]+1)),
								false, imageDir, 0, 0) ;
		charFace2.setBasePos(0, 480);
		charFace2.init();

		charFace3 = new Effect( owner.soundManager,
								owner.effectData.getEffect(String.valueOf(faceEffectID[character]+2)),
								false, imageDir, 0, 0) ;
		charFace3.setBasePos(0, 480);
        charFace3.init();

		// effects[3] holds whichever face is current, and doit swaps it during the wait.
		effects[3] = charFace1;
    }

    public void doit(Graphics g, long time) {
        int i;
		// Re-arms PSApp's one-time flip for the versus steps that can follow.
		owner.isOnceDraw = true;

		g.setColor(Color.black);
        g.fillRect(0, 0, GmConstants.SCREENWIDTH, GmConstants.SCREENHEIGHT);

		// The end of effects[0] ends the countdown, so the wait step starts even without Space.
		if(effects[0].isDone() ){
			owner.step = PSApp.CONTWAITSTEP;
		}

        if( owner.step == PSApp.CONTWAITSTEP){
			if(lastTime == -1){
				lastTime = time;
			}
			// 0.3秒待ってから始める
			if(time - lastTime >= 300){
				// 時間切れ
				if(!effects[0].isDone() && effects[3].isDone()){
					// シーン終了
					owner.soundManager.stop(SND_CONTINUE);
					// Continued before the countdown ended, and the face has finished: back to
					// enemy select in mode CONTINUEGAME.
					owner.step = PSApp.ENEMYSELECTSTEP;
				}else if(effects[3].isDone()){
					// The countdown ended: exit to the ranking if the score ranks in, otherwise to game
					// select.
					owner.step = PSApp.EXITSTEP;
					owner.soundManager.stop(SND_CONTINUE);
					// ハイスコアの判定
					if(checkScore()){
						owner.exitScene(GmConstants.RANKING);
					}else{
						owner.exitScene(GmConstants.GAMESELECT);
					}
				}
				// 少し点滅させる
				owner.isOnceDraw = true;
				// The face chosen here is the one the isDone checks above test on the next frame:
				// charFace2 while the countdown still runs, charFace3 once it has ended.
				if(!effects[0].isDone()){
					effects[3] = charFace2;
				}else{
					effects[3] = charFace3;
				}
			}
			effects[0].doit(time) ;
			effects[3].doit(time) ;
			effects[0].showit(g, owner, owner.soundManager) ;
			effects[3].showit(g, owner, owner.soundManager) ;
        }else{
			// Before the wait, all four effects are advanced and drawn in array order, so the face
			// is drawn last.
			for (i=0; i<effects.length; i++) {
				effects[i].doit(time) ;
				effects[i].showit(g, owner, owner.soundManager) ;
			}
		}
    }

    public boolean effectDone(long time) {
        // Returns false when effects[0].doit returns 0 for this time, and true otherwise.
        if (effects[0].doit(time) == 0) {
            return false;
        }
        return true;
    }

    // コンティニューのBGMを鳴らす
	public void startplay(){
		owner.soundManager.play(SND_CONTINUE);
	}

    // 背景を黒く塗る
    private void drawContinue(Graphics g) {
        g.setColor(Color.black);
        g.fillRect(0,0,GmConstants.SCREENWIDTH,GmConstants.SCREENHEIGHT);
    }

	// ハイスコアになったかどうか判定
	private boolean checkScore() {
		int[] entryScore = owner.gameData.getEntryScore();
		int gameScore = owner.gameData.getGameScore();
		// Returns at the first entry the game score beats, after storing rankin 1 and saving; an
		// empty table, or a score that beats no entry, gives false.
		for(int i=0;i<entryScore.length;i++){
			System.out.println("score"+entryScore[i]+" user : "+gameScore);
			if(gameScore > entryScore[i]){
				owner.gameData.setRankin(1);
				owner.gameData.saveGameData();
				// ランキング更新にセット
				return true;
			}
        }
		return false;
	}
}
