package unnamed;

import util.GmConstants;
import util.NextScene;

/**
 * The game's start: runs the stored next scene, then the one it leaves for, until EXITGAME.
 * OPENINGDEMO and ENDINGMOVIE have no scene class, so game select runs for them.
 */
public class Main implements GmConstants {

    static void runScenes(String[] args) {
        int scene;
        while ((scene = NextScene.getNextScene()) != EXITGAME) {
            switch (scene) {
            case RANKING:      RKApp.main(args); break;
            case TYPINGLESSON: TLApp.main(args); break;
            case CARCRUSH:     CCApp.main(args); break;
            case TYPINGFIGHT:  TFApp.main(args); break;
            case GAMECONFIG:   GCApp.main(args); break;
            case PLAYERSELECT: PSApp.main(args); break;
            case BONUSSTAGE:   BOApp.main(args); break;
            default:           GSApp.main(args); break;
            }
        }
    }

    public static void main(String[] args) {
        runScenes(args);
        System.exit(0);
    }
}
