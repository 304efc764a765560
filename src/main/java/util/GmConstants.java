/*
 * Shared integer codes: screen size in pixels, scene identifiers 100 to 110, and game-flow modes
 * 20000 to 20003, one of which GameData uses as its reset modeSelect.
 */
package util;

public interface GmConstants {
    int SCREENWIDTH     = 640;
	int SCREENHEIGHT    = 480;

	int OPENINGDEMO     = 100;
	int GAMESELECT      = 101;
	int RANKING         = 102;
	int TYPINGLESSON    = 103;
	int CARCRUSH        = 104;
	int TYPINGFIGHT     = 105;
	int GAMECONFIG      = 106;
	int PLAYERSELECT    = 107;
	int ENDINGMOVIE     = 108;
	int BONUSSTAGE      = 109;
	int EXITGAME        = 110;	

	int GAMESTART       = 20000;
	int NEXTSTAGESELECT = 20001;
	int CONTINUEGAME    = 20002;
	int ASKCONT         = 20003;
	
}
