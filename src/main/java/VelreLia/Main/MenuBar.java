/*
 * Maps a touch point to a button code for three toolbars, each tested only while its Global flag
 * says it is drawn. A button is hit when the touch lies less than 30 pixels from its stored centre
 * on both axes, a 59 by 59 square. Buttons are checked in a fixed order, so where squares overlap
 * the first one wins. -1 means no hit.
 */
package VelreLia.Main;

public class MenuBar {
	
	public static int FindButtonPressedRouteCreate(int mx, int my){
	if (!Global.DrawRouteCreateToolbar) return -1;
	// For a button at (100, 200), a touch at (129, 171) hits and one at (130, 200) misses.
	if (Math.abs(Global.bARWx-mx)<30&&Math.abs(Global.bARWy-my)<30)
		return 1294;
	if (Math.abs(Global.bIRWx-mx)<30&&Math.abs(Global.bIRWy-my)<30)
		return 1295;
	if (Math.abs(Global.bSRWx-mx)<30&&Math.abs(Global.bSRWy-my)<30)
		return 1125;
	if (Math.abs(Global.bSRx-mx)<30&&Math.abs(Global.bSRy-my)<30)
		return 1124;
	if (Math.abs(Global.bCRx-mx)<30&&Math.abs(Global.bCRy-my)<30)
		return 1250;
	//	menu MV
	if (Math.abs(Global.bMMVx-mx)<30&&Math.abs(Global.bMMVy-my)<30)
		return 1297;
	if (Math.abs(Global.bRQx-mx)<30&&Math.abs(Global.bRQy-my)<30)
		return 1299;
	
	return -1;
	}
	
	public static int FindButtonPressedMV(int mx, int my){
	if (!Global.DrawMapMoveControl) return -1;
	if (Math.abs(Global.bR1x-mx)<30&&Math.abs(Global.bR1y-my)<30)
		return 1;
	if (Math.abs(Global.bR2x-mx)<30&&Math.abs(Global.bR2y-my)<30)
		return 2;
	if (Math.abs(Global.bL1x-mx)<30&&Math.abs(Global.bL1y-my)<30)
		return 3;
	if (Math.abs(Global.bL2x-mx)<30&&Math.abs(Global.bL2y-my)<30)
		return 4;
	if (Math.abs(Global.bU1x-mx)<30&&Math.abs(Global.bU1y-my)<30)
		return 5;
	if (Math.abs(Global.bU2x-mx)<30&&Math.abs(Global.bU2y-my)<30)
		return 6;
	if (Math.abs(Global.bD1x-mx)<30&&Math.abs(Global.bD1y-my)<30)
		return 7;
	if (Math.abs(Global.bD2x-mx)<30&&Math.abs(Global.bD2y-my)<30)
		return 8;
		
	return -1;
	}
	
	public static int FindButtonPressed(int mx, int my){
	if (!Global.Drawmenubar) return -1;
	//	GPS tracking in/out
	if (Math.abs(Global.bGpsTrackingX-mx)<30&&Math.abs(Global.bGpsTrackingY-my)<30)
		return 3;
	if (Math.abs(Global.bConfigX-mx)<30&&Math.abs(Global.bConfigY-my)<30)
		return 8;
	if (Math.abs(Global.bPrevPageX-mx)<30&&Math.abs(Global.bPrevPageY-my)<30)
		return 20;
	if (Math.abs(Global.bNextPageX-mx)<30&&Math.abs(Global.bNextPageY-my)<30)
		return 21;

	return -1;
	}

}
