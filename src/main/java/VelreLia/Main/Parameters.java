/*
 * Lays out and paints the pages of a parameter display. OpenParFile loads a parameter file through
 * cLib, refreshes a glyph cache folder for that file, and groups parameter indexes by page into
 * PagePars; it then calls GotoPage, which copies the active page's map geometry into Global and
 * drops cached bitmaps. Drawing runs under Global.ParDrawLock and goes parameter by parameter. For
 * each one, GetParameterOffset first sets the scale factors that scx, scy and scxy read.
 * DrawParameterBox2 then renders the static frame, title and glyph into a cached bitmap in pvBmp,
 * and DrawParameterBoxValues2 paints live values onto a copy of that bitmap and draws the copy
 * onto the target canvas. Titley carries each title's height from the frame pass to the value
 * pass.
 */
package VelreLia.Main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Parameters {
	
    /**
     * Capacity of every array indexed by parameter number (pvBmp, Titley, lastButtonActiveState
     * and the local sort buffer in OpenParFile).
     */
    static int MaxNavPar = 400;
    /**
     * Page arrays below are sized MaxNavPages+1 so pages can be indexed from 1, which is how
     * OpenParFile and GotoPage address them.
     */
    static int MaxNavPages = 21;
    static int dpiScaleX =1;
    static boolean ExpandMap = false; 
    /**
     * Design-to-view scale factors written by GetParameterOffset; pScalexy is the smaller of the
     * two axes, so uniform sizes such as fonts fit both directions.
     */
    static double pScalex = 1.0;
    static double pScaley = 1.0;
    static double pScalexy = 1.0;
    /**
     * View size in pixels; GetParameterOffset divides it by the design size from cLib to get the
     * scale factors.
     */
    static int ParViewWidth;
    static int ParViewHeight;
    static boolean InitPars;
    static boolean ParBmpOK;
    static int MaxPages;
    static int NumNavPar;
    /**
     * Per page, the cLib indexes of the parameters on that page, in load order; NumPagePars holds
     * how many of them are valid. Both are rebuilt by OpenParFile, and slot 0 is not filled
     * because pages start at 1.
     */
    static int[][] PagePars;
	static int[] NumPagePars;
    /**
     * Height of each parameter's title band, written while the frame is drawn and read later when
     * values and glyphs are placed below it; 0 means no title.
     */
    static int[] Titley = new int[MaxNavPar];

    
    /**
     * Cached static background of each parameter, built by DrawParameterBox2 and copied by
     * DrawParameterBoxValues2; GotoPage frees all of them.
     */
    static Bitmap[] pvBmp = new Bitmap[MaxNavPar];	
  
    static int maph;
	static int mapw;    
	/**
	 * Folder holding the glyph cache of the loaded parameter file; DrawBgBox loads glyph bitmaps
	 * from here.
	 */
	static String GlyphPath = "";
	static int FSx;
	static int FSy;
	static boolean NoExit = false;
	/**
	 * Button active state recorded per parameter; DrawParameterBox2 rebuilds the cached bitmap
	 * when the current state differs from this value.
	 */
	static boolean[] lastButtonActiveState = new boolean[MaxNavPar];	
	
	// page parameter definitions 
	static int[] PageHasNmea = new int[MaxNavPages+1];
	static int[] PageHasSatellites = new int[MaxNavPages+1];
	static int[] PageHasSatelliteSmall = new int[MaxNavPages+1];
	static int[] PageHasNearestWp = new int[MaxNavPages+1];
	static int[] PageHasCompass = new int[MaxNavPages+1];
	static int[] PageHasSpeedProfile = new int[MaxNavPages+1];
	static int[] PageHasAltProfile = new int[MaxNavPages+1];
	static int[] PageMaxRight = new int[MaxNavPages+1];
	static int[] PageMaxBottom = new int[MaxNavPages+1];
	static boolean[] PageNumDisplay  = new boolean[MaxNavPages+1];
	static int[] PageMenuButtonID  = new int[MaxNavPages+1];
	static boolean[] PageZoomUpButton  = new boolean[MaxNavPages+1];
	static boolean[] PageZoomDownButton  = new boolean[MaxNavPages+1];
	static boolean[] PageZoomDisplay  = new boolean[MaxNavPages+1];
	static String[] PageName  = new String[MaxNavPages+1];
	static long[] PageMapBorderColor  = new long[MaxNavPages+1];
	static int[] PageMapBW  = new int[MaxNavPages+1];
	static int[] PageMapX  = new int[MaxNavPages+1];
	static int[] PageMapY = new int[MaxNavPages+1];
	static int[] PageMapW  = new int[MaxNavPages+1];
	static int[] PageMapH  = new int[MaxNavPages+1];	

    static int LargestPage = 0;    

    
    /**
     * Round to the nearest pixel by adding 0.5 before the int cast, e.g. pScalex 1.5 and x 7 give
     * 10.5+0.5 = 11. The cast truncates toward zero, so this rounds half-up only for non-negative
     * results. Valid only after GetParameterOffset has set the factors.
     */
    static int scx(int x) { return((int)(x*1.0*pScalex+0.5)); }
    static int scy(int y) { return((int)(y*1.0*pScaley+0.5)); }    
    static int scxy(double xy) { return((int)(xy*1.0*pScalexy+0.5)); }   
    
    /**
     * Identity mapping; the tiled glyph placement in DrawBgBox passes its step through it.
     */
    static int ScaleXdpi(int x) {  
    	return x;
    }
    
    
    /**
     * Reads three-digit decimal fields at character offsets 1-3, 5-7 and 9-11, so a string shaped
     * like x255x128x000 gives R=255, G=128, B=0. Any non-digit in those slots throws
     * NumberFormatException, and a string shorter than 12 characters throws
     * StringIndexOutOfBoundsException.
     */
    static long RGBstr2color(String s) {
    	int R = Integer.parseInt(s.substring(1, 4));
    	int G = Integer.parseInt(s.substring(5, 8));
    	int B = Integer.parseInt(s.substring(9, 12));
    	// Passes 0xFF to Global.RGBA together with the three components read above.
    	long c = 0xFF;
    	return (Global.RGBA(c,R,G,B));
    }
    
    
    /**
     * Drops all cached parameter bitmap references and gives each page a 1x1 map rectangle at the
     * origin, covering page slots 0 to MaxNavPages-1.
     */
    static void InitParameterFields() {
    	int p, st;
    	
    	for (st=0; st < MaxNavPar; st++) {
    		pvBmp[st] = null;
    	}
   	
		for (p=0; p < MaxNavPages; p++) {    
    		PageMapX[p] = 0;
    		PageMapY[p] = 0;
    		PageMapW[p] = 1;
    		PageMapH[p] = 1;
    	}
	}
    
    /**
     * Only requests a garbage collection; the ResetTouch flag is not read.
     */
    static void ClearParameterFields(boolean ResetTouch) {
    	System.gc();
    }
    
 
    /**
     * Loads a parameter file and sorts its items into pages.
     * @param ParFileName parameter file
     * @return false if the file does not exist or the glyph cache can't be created
     */    
    static boolean OpenParFile(String ParFileName) {
     	int p, p1, p2, p2p;    	
    	long FileDate;
     	boolean refresh;
    	int[] Hseq = new int[MaxNavPar]; 
    	
        // A missing file returns before the lock is taken, so nothing in the shared state changes.
        if (!Global.FileExists(ParFileName)) 
        	return false;    	
     	
		for (p1=0; p1 < MaxNavPages; p1++) {    
     	}
    	
 		// Held for the whole load so the draw loops, which take the same lock, never see PagePars
 		// half rebuilt; the early return inside the try still releases it through finally.
 		Global.ParDrawLock.lock();
  		try {    
  			//refresh cache
  			FileDate = Global.getFileDate(ParFileName);
  			// The cache folder is named after the parameter file with ".pa1" removed, under the
  			// System Files folder of the app path.
  			String fn = new File(ParFileName).getName().replace(".pa1", "");
  			GlyphPath = Global.sdAppPath +"/System Files/" + fn;
  			
  			// The marker file.id carries the parameter file's modification date. A missing marker
  			// means a new cache, and a different date means the file changed; either case sets
  			// refresh, which is passed to cLib.LoadParameters.
  			if (!Global.FileExists(GlyphPath+"/file.id")) {
  				refresh = true;
  				Global.MakeFolder(GlyphPath);
      		
  				try {
  					FileOutputStream fos = new FileOutputStream(GlyphPath+"/file.id");
  					fos.close();
  					Global.setFileDate(GlyphPath+"/file.id", FileDate);
  					// An empty .nomedia file is created next to the marker, which on Android keeps
  					// media scanners out of the folder.
  					fos = new FileOutputStream(GlyphPath+"/.nomedia");
  					fos.close();
  				} catch (IOException e) {
  					// Failure to create the marker aborts the load with false.
  					return(false); 
  				} 
  			} else {
  				if (Global.getFileDate(GlyphPath+"/file.id") != FileDate)	{	
  					refresh = true;
  					// The marker date is updated before loading, so later opens of the same file
  					// reuse the cache.
  					Global.setFileDate(GlyphPath+"/file.id", FileDate);		
  				} else refresh = false;
  			}
  			
  			ClearParameterFields(true);
  			NumNavPar = cLib.LoadParameters(ParFileName, GlyphPath, refresh);
  			MaxPages = cLib.MaxPages();
  			
		    // Sort Parameter 
  	  		NumPagePars = new  int[MaxPages+1];
			// Sized MaxPages+1 so pages index from 1; slot 0 stays unused.
			PagePars = new int[MaxPages+1][];
  			
  			// for every page
  			for (p = 1; p <= MaxPages; p++) {
  				// p2 counts the parameters found for page p and is the write position in Hseq.
  				p2 = 0;
  				// for every parameter
  				for (p1 = 0; p1 < NumNavPar; p1++) {
  	        		// Parameter in this page displayed ?
  					if (cLib.PageNo(p1) == p) {
  						Hseq[p2] = p1;
  						p2++;
  						// For a map parameter, the scale is set first and then its scaled border
  						// width, position and size become the page's map rectangle; if a page has
  						// several map parameters, the last one in load order wins.
  						if (cLib.Type(p1).equals("map")) {
							NumPagePars[p]++;
	  						GetParameterOffset(p1,FSx,FSy);
							PageMapBorderColor[p] = cLib.BorderColor(p1);
							PageMapBW[p] = scx(cLib.bw(p1));
							PageMapX[p] = scx(cLib.x(p1));
							PageMapY[p] = scy(cLib.y(p1));
							PageMapW[p] = scx(cLib.w(p1));
							PageMapH[p] = scy(cLib.h(p1));
						}  
  						} //if 
	  				}//for
  				// This assignment replaces any count added in the map branch above, so
  				// NumPagePars[p] ends up as the number of parameters on the page.
  				NumPagePars[p] = p2;
  				// Allocated with one spare slot; only the first NumPagePars[p] entries are filled
  				// from Hseq.
  				PagePars[p] = new int[p2+1]; 
  				for (p2p=0; p2p < NumPagePars[p]; p2p++) PagePars[p][p2p] = Hseq[p2p]; 
  			} // for 
  	  		// Applies the new page tables to the active page and releases the old page's bitmaps
  	  		// before the lock is released.
  	  		GotoPage();
  	  		return true;
  		} finally {
  			Global.ParDrawLock.unlock();
  	 	}
    }

   
    /**
     * fx and fy are not read; the scale factors are recomputed on every call from the current view
     * size.
     */
    static void GetParameterOffset(int pn, int fx, int fy) {
    	// scale from the design size to the view size
    	pScalex = 1.0;
    	pScaley = 1.0;
    	pScalexy = 1.0;
    	// Without a positive design size the factors stay at 1.0, so design coordinates are used
    	// as pixels.
    	if ((cLib.DesignW() > 0) && (cLib.DesignH() > 0)) {
    		// Example: a 800x480 view over a 400x300 design gives pScalex 2.0 and pScaley 1.6, so
    		// pScalexy becomes 1.6.
    		pScalex = ParViewWidth*1.0/cLib.DesignW();
    		pScaley = ParViewHeight*1.0/cLib.DesignH();
    		pScalexy = pScalex;
    		if (pScaley < pScalexy) pScalexy = pScaley;
    	}
    	if ((cLib.PageHasMap(Global.ActivePageNumber) == 1) && (pn > -1) && (ExpandMap) && (cLib.OnMap(pn) == 4) && (cLib.MapNumber(pn) > -1)) {
    		// max width/height of map displayed
    		int Mx = scx(cLib.x(cLib.MapNumber(pn)));
    		int My = scy(cLib.y(cLib.MapNumber(pn)));
    		int Mw = scx(cLib.w(cLib.MapNumber(pn)));
    		int Mh = scy(cLib.h(cLib.MapNumber(pn)));
    		int Mbw = scx(cLib.bw(cLib.MapNumber(pn)));
    		// position and half size of the parameter
    		int Mcx = (scx(cLib.x(pn)));
    		int Mcw = (scx(cLib.w(pn))) / 2;
    		int Mcy = (scy(cLib.y(pn)));
    		int Mch = (scy(cLib.h(pn))) / 2;
    		// max width/height of map content
    		int M_maph = Mh - Mbw - Mbw;
    		int M_mapw = Mw - Mbw - Mbw;
    		int Me = (M_mapw / 2);

    	}	
    }

   
    
    /**
     * Returns the cLib index of the "bb" button under the point (mx, my), or -1 if there is none.
     */
    static int FindButtonPressed(int mx, int my) {
       	int p, p2;

    	try {
    		// Walks the active page's list from last to first, so where buttons overlap, the one
    		// drawn last (topmost) wins.
    		p2 = NumPagePars[Global.ActivePageNumber] - 1;
    		while (p2 >= 0) {
    			p = PagePars[Global.ActivePageNumber][p2];
    			// button parameter ?
    			if (cLib.Type(p).equals("bb")) {
	        		// get offset bmps
	        		GetParameterOffset(p,0,0);
        			// within button area
        			int ParX1 = (scx(cLib.x(p)));
        			int ParY1 = (scy(cLib.y(p)));
        			int ParX2 = ParX1 + (scx(cLib.w(p)));
        			int ParY2 = ParY1 + (scy(cLib.h(p)));

        			// Bounds are inclusive on all four edges, so a point on the right or bottom
        			// edge still counts as a hit.
        			if ((mx >= ParX1) && (mx <= ParX2) && (my >= ParY1) && (my <= ParY2)) return p;
        		}	
        		p2--;
    		}
    	} catch(Exception e) {
    	} 
    	return (-1);
    }
   
    /**
     * Only NewPageNumber is set here. With m == 1 the current page is first pushed to the page
     * history. A number above MaxPages or below 1 becomes page 1, and the page name message is
     * shown only when the target differs from the active page.
     */
    public static void setNewPage(int pno, int m) {
    	if (m == 1) Global.AddLastPage(Global.ActivePageNumber);    	    	
   		Global.NewPageNumber = pno;
   		if (Global.NewPageNumber > MaxPages) Global.NewPageNumber = 1;
   		if (Global.NewPageNumber < 1) Global.NewPageNumber = 1;
        if (Global.NewPageNumber != Global.ActivePageNumber) {
        	String gs = rs.rs(cLib.PageName(Global.NewPageNumber));
        	MainView.setExitPaint(true);
        	Global.MainViewMessageCancel();
        	Global.MainViewMessage(rs.rs(rs.Page)+" "+Global.NewPageNumber+" - "+gs); 		    		
        } 
    } 
    
    /**
     * Must run after OpenParFile has filled the PageMap arrays, since it reads the active page's
     * entries from them.
     */
    public static void GotoPage() {
		int p1;
		
    	Global.SaveSettingsNeeded = true;
		// Out-of-range page numbers are clamped to page 1 before being used as an index.
		if (Global.ActivePageNumber > MaxPages) Global.ActivePageNumber = 1;
		if (Global.ActivePageNumber < 1) Global.ActivePageNumber = 1;	
		Global.PageBackgroundColor = getBackgroundColor();		
		Global.MapBorderColor = PageMapBorderColor[Global.ActivePageNumber];
		Global.bMapBW = PageMapBW[Global.ActivePageNumber];
		Global.bMapX = PageMapX[Global.ActivePageNumber];
		Global.bMapY = PageMapY[Global.ActivePageNumber];
		Global.bMapWidth2 = PageMapW[Global.ActivePageNumber];
		Global.bMapHeight2 = PageMapH[Global.ActivePageNumber];
		// The inner map window is the outer rectangle shrunk by the border on each side, e.g.
		// PageMapX 10, PageMapW 300 and border 5 give wMapX 15 and wMapWidth2 290.
		Global.wMapX = PageMapX[Global.ActivePageNumber]+Global.bMapBW;
		Global.wMapY = PageMapY[Global.ActivePageNumber]+Global.bMapBW;
		Global.wMapWidth2 = PageMapW[Global.ActivePageNumber]-2*Global.bMapBW;
		Global.wMapHeight2 = PageMapH[Global.ActivePageNumber]-2*Global.bMapBW;

		// Integer area in thousands of pixels, e.g. 290x200 = 58000 gives 58.
		Global.MapSizeFactor = (Global.wMapWidth2*Global.wMapHeight2)/1000;

		Global.scalePosX1 = Global.scalePosX1stored;
		Global.scalePosY1 = Global.scalePosY1stored;

		// clean up the parameter bitmaps
		for (p1 = 0; p1 < MaxNavPar; p1++) {
			Global.freeBitmap(pvBmp[p1]);
        	pvBmp[p1] = null;
        }	
	}
	
    /**
     * Steps NewPageNumber forward, wrapping from MaxPages to 1. The message appears only when the
     * result differs from the active page; ActivePageNumber is not changed here.
     */
    public static void NextPage() {
    	String gs;
		
		Global.NewPageNumber++;	
   		if(Global.NewPageNumber > MaxPages) Global.NewPageNumber = 1;
        if (Global.NewPageNumber != Global.ActivePageNumber) {
        	gs = rs.rs(cLib.PageName(Global.NewPageNumber));
        	MainView.setExitPaint(true);
        	Global.MainViewMessageCancel();
        	Global.MainViewMessage(rs.rs(rs.Page)+" "+Global.NewPageNumber+" - "+gs);  
        }
	}
		
	/**
	 * Steps NewPageNumber back, wrapping from below 1 to MaxPages, and shows the same page message
	 * as NextPage.
	 */
	public static void PrevPage() {
    	String gs;
    	Global.NewPageNumber--;
		if (Global.NewPageNumber < 1) Global.NewPageNumber = MaxPages;
        if (Global.NewPageNumber != Global.ActivePageNumber) {
        	gs = rs.rs(cLib.PageName(Global.NewPageNumber));
        	MainView.setExitPaint(true);
        	Global.MainViewMessageCancel();
        	Global.MainViewMessage(rs.rs(rs.Page)+" "+Global.NewPageNumber+" - "+gs);  
        }
	}

  
    /**
     * Finds the largest text size at which txt fits in RecW by RecH. It tests sizes 10, 20 and 30,
     * then grows one step at a time. Returns 0 if 10 does not fit, 8 if 20 does not fit, 18 if 30
     * does not fit, and otherwise s-1 for the first size s that fails. The typeface set here stays
     * on the paint for the caller.
     */
    static int FontAutoSize(Paint paint, int RecW, int RecH, int Bold, String txt) {
		Rect bounds = new Rect();
		boolean FontOK = true;
		int fontSize;
		
	    if (Bold == 0) paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        else paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		paint.setTextSize(10);
    	paint.getTextBounds(txt, 0, txt.length(), bounds);
		// Height is measured on a fixed sample string, so it does not depend on which letters txt
		// contains.
		int CharHeight = Global.TextHeight(paint, "AWgjp");
		int CharWidth = Global.TextWidth(paint, txt);

		if ((CharWidth > RecW-2) || (CharHeight > RecH-2)) {
			FontOK = false;
			// Set so that the final fontSize-2 gives 0, and the loop below is skipped because
			// FontOK is false.
			fontSize = 2;
		} else {
			paint.setTextSize(20);
		    paint.getTextBounds(txt, 0, txt.length(), bounds);
    		CharHeight = Global.TextHeight(paint, "AWgjp");
    		CharWidth = Global.TextWidth(paint, txt);
    		// size used when 20 does not fit
    		fontSize = 10;
    		if ((CharWidth > RecW-5) || (CharHeight > RecH-2)) FontOK = false;
		}
		
		if (FontOK) {
			paint.setTextSize(30);
		    paint.getTextBounds(txt, 0, txt.length(), bounds);
    		CharHeight = Global.TextHeight(paint, "AWgjp");
    		CharWidth = Global.TextWidth(paint, txt);
    		// size used when 30 does not fit
    		fontSize = 20;
    		if ((CharWidth > RecW-8) || (CharHeight > RecH-2)) FontOK = false;
		} 
		if (FontOK) fontSize = 30;
		// The width margin grows with the size (2 + fontSize/3). Example: if 40 fits and 41 fails,
		// fontSize becomes 42 and 40 is returned.
		while(FontOK) {
		    paint.setTextSize(fontSize);  
		    paint.getTextBounds(txt, 0, txt.length(), bounds);
		    CharHeight = Global.TextHeight(paint, "AWgjp"); 
    		
    		CharWidth = Global.TextWidth(paint, txt);
		    if ((CharWidth > RecW-2-fontSize/3) || (CharHeight > RecH-2)) FontOK = false;
		    fontSize = fontSize + 1;
		}
		return fontSize-2;	
    }

    /**
     * Draws a bold title band at the top of the box and stores its height in Titley[pn]. With
     * empty text or a scaled size of 0 or less it returns early, leaving Titley at 0.
     */
    static void DrawTxt(Canvas canvas, Paint paint, int pn, int w, int h, int bw) {
    	int FontSize = scxy(cLib.TitleFontSize(pn));
		Titley[pn] = 0;
    	String txt = rs.rs(cLib.TitleText(pn));
    	
		if (txt.length() == 0) return;   
		if (FontSize <= 0) return;   
    	
    	paint.setTextSize(FontSize);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		int CharHeight = Global.TextHeight(paint, "AWgpy");
		int CharWidth = Global.TextWidth(paint, txt);
    	Titley[pn] = CharHeight;


    	paint.setColor(cLib.TitleBackColor(pn));
	    RectF boundary = new RectF(bw, bw, w-bw*2, CharHeight);
	    canvas.drawRect(boundary, paint);
	    
    	// When the title is wider than the space inside the borders, the size is fitted to that
    	// width and to the band height found above.
    	if (CharWidth > w - bw*2) {
    	    FontSize = FontAutoSize(paint,w - bw*2,Titley[pn], 1, txt);
    	    paint.setTextSize(FontSize);
      	    paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
      	    CharHeight = Global.TextHeight(paint, "Awgyp");
    		CharWidth = Global.TextWidth(paint, txt);
    	}

    	// Background style 1 keeps the title band as drawn; any other style repaints the band in
    	// the parameter background colour.
    	if (cLib.TitleBackStyle(pn) != 1) {
	    	paint.setColor((int) cLib.ParBackColor(pn));
		    boundary = new RectF(bw, bw, w-bw*2, Titley[pn]+bw);
		    canvas.drawRect(boundary, paint);
    	}
    	paint.setColor((int) cLib.TitleForeColor(pn));
      	canvas.drawText(txt, w/2+bw-CharWidth/2, 0, paint); 
	}
    
    /**
     * Draws the title of a box or button on a canvas clipped to the rounded outline. Titley[pn]
     * gets the text height plus 3 so DrawValue and DrawBgBox can place their content below it. The
     * save at the start is matched by a restore on both exits.
     */
    static void DrawTitle(Canvas canvas, Paint paint, int pn, int w, int h, int bw) {
    	int FontSize, CharHeight, CharWidth;
    	Path clip;
    	RectF boundary;
    	Rect bounds = new Rect();
    	GradientDrawable gd;
    	String txt = rs.rs(cLib.TitleText(pn));
    	int TitleWidth;
    	
    	canvas.save();
        paint.setAntiAlias(true);

    	if (cLib.BorderRadius(pn) > 0) {
	    	clip = new Path();
		    boundary = new RectF(0, 0, w, h);
            clip.addRoundRect(boundary, cLib.BorderRadius(pn), cLib.BorderRadius(pn), Path.Direction.CCW);
		    canvas.clipPath(clip);
    	}  
    	    	
    	// Titles here are drawn at 1.45 times the configured title size before scaling.
    	FontSize = scxy(cLib.TitleFontSize(pn)*1.45);
		Titley[pn] = 0;
    	if ((txt.length() == 0) || (FontSize <= 0)) {
    		canvas.restore();
    		return;
    	}
    	paint.setTextSize(FontSize);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    	
		CharHeight = Global.TextHeight(paint, "Agpqy");
		CharWidth = Global.TextWidth(paint, txt);
    	Titley[pn] = CharHeight+3;
    	
    	// text boxes use the whole inner height for the title
    	if (cLib.Type(pn).equals("txt")) Titley[pn] = h-bw*2;

    	paint.setStyle(Paint.Style.FILL);
    	paint.setColor(cLib.TitleBackColor(pn));
        boundary = new RectF(0, 0, w, Titley[pn]+bw);
    	canvas.drawRect(boundary,paint);

	    TitleWidth = w - bw*2;  
	    
    	// When the text is wider than the inner width, the size is fitted to that width and to the
    	// band height.
    	if (CharWidth > TitleWidth) {
    	    FontSize = FontAutoSize(paint,TitleWidth ,Titley[pn], 1, txt);
    	    paint.setTextSize(FontSize);
      	    paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
      	    CharHeight = Global.TextHeight(paint, txt);
			CharWidth = Global.TextWidth(paint, txt);
    	}
     	 		
    	// draw color gradient over new title area
    	if (cLib.TitleBackStyle(pn) == 1) {
    		int Color = Global.RGB(255, 255, 255);
    		int Color2 = ColorScaleRGB((int) cLib.ParBackColor(pn), Color, 0.7);
    		gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {(int) cLib.ParBackColor(pn), Color2});
    		gd.setCornerRadius(cLib.BorderRadius(pn));
    		gd.setBounds(bw, bw, w-bw, h-bw);
    		gd.draw(canvas);
    	} else 
    	if (cLib.BorderRadius(pn) > 0) {
	    	paint.setColor(cLib.TitleBackColor(pn));
	    	boundary = new RectF(0, 0, 0, 0);
		    boundary.left = bw;
		    boundary.top = bw;
	    	boundary.right = w-bw*2;
		    boundary.bottom = Titley[pn]+bw;
    	} else {
	    	paint.setColor(cLib.TitleBackColor(pn));
	    }
    	paint.setStyle(Paint.Style.FILL);    	
    	paint.setColor((int) cLib.TitleForeColor(pn));
   		paint.getTextBounds("Agpq0", 0, 5, bounds);
      	// Centres the text vertically in the band: half the band height, plus the border, plus
      	// half the sample's ascent (bounds.top is negative). Example: Titley 30, bw 2 and
      	// bounds.top -20 give a baseline at 15+2+10 = 27.
      	int Ty = Titley[pn]/2+bw+Math.abs(bounds.top)/2;
	    canvas.drawText(txt, (w-bw*2)/2+bw-CharWidth/2, Ty, paint);
	    canvas.restore();	    
	}
    
    /**
     * Paints in a fixed order: background, then title, then border, so the border stroke lies over
     * both.
     */
    static void DrawFrame(Canvas canvas, Paint paint, int pn, int w, int h, int bw) {
    	RectF boundary = new RectF();
    	double bw2d = bw/2.0;
    	int Color, Color2;
    	GradientDrawable gd;
    	int PBS;
    	
        paint.setAntiAlias(true);


  		if (cLib.BorderRadius(pn) > 0)	{
  		   	// border shape gradient => round radius 
  			if (cLib.ParBackStyle(pn) == 1) {				
        		Color = Global.RGB(255, 255, 255);
        		Color2 = ColorScaleRGB((int) cLib.ParBackColor(pn), Color, 0.7);
        		gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {(int) cLib.ParBackColor(pn), Color2});
        		gd.setCornerRadius(cLib.BorderRadius(pn));
        		gd.setBounds(bw, bw, w-bw, h-bw);
        		gd.draw(canvas);
  			} else {
  				paint.setStyle(Paint.Style.FILL);
  				paint.setColor((int) cLib.ParBackColor(pn));
  	     		boundary.left = bw;
  	      		boundary.top = bw;
  	      		boundary.right = w-bw;
  	        	boundary.bottom = h-bw;
  	        	// The corner radius is reduced by the border width so the fill follows the inner
  	        	// curve of the border drawn later.
  	        	canvas.drawRoundRect(boundary, cLib.BorderRadius(pn)-bw, cLib.BorderRadius(pn)-bw, paint);
     		}
    	} else {
   			PBS = cLib.ParBackStyle(pn);
  		   	// gradient background without round corners
  			if (PBS == 1) {				
        		Color = Global.RGB(255, 255, 255);
        		Color2 = ColorScaleRGB((int) cLib.ParBackColor(pn), Color, 0.7);
        		gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {(int) cLib.ParBackColor(pn), Color2});
        		gd.setBounds(bw, bw, w-bw, h-bw);
        		gd.draw(canvas);
        		
  			} else 
  			if (PBS == 992) {
  				// do nothing
            } else {
    			paint.setStyle(Paint.Style.FILL);
    	        paint.setColor((int) cLib.ParBackColor(pn));
    		    canvas.drawRect(bw, bw, w-bw, h-bw, paint);
            }
        }
  		// draw the title or button name 
        DrawTitle(canvas, paint, pn, w, h, bw);
        
   		// draw a border 
  		if (bw > 0)	{
  			if (cLib.BorderRadius(pn) > 0) {
    		    paint.setColor((int) cLib.BorderColor(pn));
    		    paint.setStyle(Paint.Style.STROKE);
    		    paint.setStrokeWidth(bw);
        		// The stroke is centred half a border width in from the edge, so a stroke of width
        		// bw exactly covers the outer bw pixels of the box.
        		boundary.left = (float) (bw2d);
        		boundary.top = (float) (bw2d);
        		boundary.right = (float) (w-bw2d);
        		boundary.bottom = (float) (h-bw2d);
        		canvas.drawRoundRect(boundary, cLib.BorderRadius(pn), cLib.BorderRadius(pn), paint);
        	} else {
    			paint.setStyle(Paint.Style.STROKE);
    			paint.setStrokeWidth(bw);
    		    paint.setColor((int) cLib.BorderColor(pn));
    		    canvas.drawRect((float) bw2d, (float) bw2d, (float)(w-bw2d), (float)(h-bw2d), paint);
    		}
    	}
    }
    
    /**
     * Draws the framed box and then, if a glyph style is set, a glyph bitmap loaded from GlyphPath
     * by its code. A missing bitmap leaves just the frame.
     */
    static void DrawBgBox(int pn, Canvas canvas, Paint paint) {
    			
    	String titletext = cLib.TitleText(pn);
    	if (titletext.equals("Position")) ;
    	int p_width = scx(cLib.w(pn));
    	int p_height = scy(cLib.h(pn));
    	int bw = scx(cLib.bw(pn));
        
        DrawFrame(canvas, paint, pn, p_width, p_height,bw);
        
        if (cLib.GlyphStyle(pn) == 0) return;	
        String GlyphCode = cLib.StdGlyphCode(pn);
     	Bitmap bSrc = null;
        
    	// Bitmap options
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
    	bSrc = ParDrawButton.MyLoadBitmap(GlyphPath+"/"+GlyphCode+".bmp");
    	if (bSrc == null) return;
		
    	int glyphH = bSrc.getHeight();
		int glyphW = bSrc.getWidth();	
        
        // Glyph center
    	if ((cLib.GlyphStyle(pn) == 1) && (bSrc != null))
   			canvas.drawBitmap(bSrc, (p_width-glyphW)/2+bw, Titley[pn]+bw+(p_height-glyphH)/2, null);	
    
        // Glyph centered
    	if ((cLib.GlyphStyle(pn) == 2) && (bSrc != null))
   				canvas.drawBitmap(bSrc, (p_width-glyphW)/2+bw, Titley[pn]+bw+(p_height-glyphH)/2, null);	
 
    	// Glyph tiled
    	if (cLib.GlyphStyle(pn) == 3) {
    		
    		// Tiling fills the area under the title and inside the borders; one extra tile per
    		// axis covers the remainder. Example: 100 px wide with a 30 px glyph gives 4 tiles
    		// (120 px), and the part past the edge is clipped by the target bitmap.
    		int ay = p_height-Titley[pn]-bw-bw;
    		int ax = p_width-bw-bw;
    		int ix = (ax / glyphW)+1;
    		int iy = (ay / glyphH)+1;
    		for (int y=0; y < iy; y++) {
    			for (int x=0; x < ix; x++) {
     				if (bSrc != null)
    					canvas.drawBitmap(bSrc, bw+x*ScaleXdpi(glyphW), Titley[pn]+bw+y*glyphH, null);	
	    	   	}
    		}	
     	}
	}
    
    /**
     * Draws the framed box; for gauge style 1 it adds the static part of the gauge (mode 0), and
     * DrawValue later adds the dynamic part (mode 1).
     */
    static void DrawParBox(int pn, Canvas canvas, Paint paint){

		String titletext = cLib.TitleText(pn);
        if (titletext.equals("Battery"));
 		int p_width = scx(cLib.w(pn));
		int p_height = scy(cLib.h(pn));
		int bw = scx(cLib.bw(pn));

		DrawFrame(canvas, paint, pn, p_width, p_height,bw);
		if (cLib.ParStyle(pn) == 1) {
			ParDrawGauge.DrawGauge(canvas, paint, pn, Titley[pn], p_width, p_height, titletext, ParGetValue.Units, 0);
		}

		return;
	}
    

    /**
     * Passes 1 as the border argument, so the text inset in DrawValue uses 1 pixel and not the
     * parameter's border width.
     */
    static void DrawParBoxValue(int pn, Canvas canvas, Paint paint) {

 		int p_width = scx(cLib.w(pn));
		int p_height = scy(cLib.h(pn));

        DrawValue(canvas, paint, pn, p_width, p_height, 1);
     }

    
    
    static void DrawButton(int pn, Canvas canvas, Paint paint){

 		int p_width = scx(cLib.w(pn));
		int p_height = scy(cLib.h(pn));
		int bw = scx(cLib.bw(pn));

 	     // normal button
    	ParDrawButton.DrawButton(canvas, paint, pn, p_width, p_height, bw);
	}


    /**
     * Map parameters are painted directly by MainView, with MapIsPainting raised for the duration
     * of the call. Every other type is rendered into its cached bitmap, which is rebuilt only when
     * it is missing, has changed size, or the button state differs.
     */
    static void DrawParameterBox2 (int pn,Canvas canvas,int zx, int zy, int ParZoom, boolean RedrawAll){
    	
    	
    	if (cLib.Type(pn).equals("map")) {
    		Global.MapIsPainting = true;
    		MainView.DrawMap(canvas);
    		Global.MapIsPainting = false;			
    		return;
    	} 
		
		// parameter left/top/with and height
		int ParX1 = (scx(cLib.x(pn)));
		int ParY1 = (scy(cLib.y(pn)));
		int ParWidth = (scx(cLib.w(pn)));
		int ParHeight = (scy(cLib.h(pn)));
		
		if ((ParWidth <= 0) || (ParHeight <= 0))
			return;
		
		// Runs outside the try, so a non-numeric code throws to the caller; DrawParameterBox
		// catches it per parameter.
		boolean buttonActiveState = ParDrawButton.GetButtonActiveState(Integer.parseInt(cLib.Code(pn)));
		
		try {
		if (pvBmp[pn] == null || pvBmp[pn].getWidth() != ParWidth || pvBmp[pn].getHeight() != ParHeight || lastButtonActiveState[pn] != buttonActiveState) {
			if (pvBmp[pn] != null) Global.freeBitmap(pvBmp[pn]);
			pvBmp[pn] = Bitmap.createBitmap(ParWidth,ParHeight,Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(pvBmp[pn]);	
		
			String type = cLib.Type(pn);
		
			Paint paint = new Paint();
			paint.setAntiAlias(false);

			Titley[pn] = 0;
			paint.setStrokeWidth(Global.Density*1);
			paint.setStyle(Paint.Style.FILL);
			// Clears the new bitmap to fully transparent, so areas no painter touches show what
			// lies beneath.
			paint.setARGB(0, 255, 255, 255);
			c.drawRect(0,0,ParWidth,ParHeight, paint);

			Rect src = new Rect();
			Rect dst = new Rect();
			dst.left = ParX1;
			dst.top = ParY1;
			dst.right = ParX1+ParWidth;
			dst.bottom = ParY1+ParHeight;

			src.left = 0;
			src.top = 0;
			src.right = ParWidth;
			src.bottom = ParHeight;

			
			// Paints according to the parameter type; a type not listed leaves the bitmap
			// transparent.
			if (type.equals("bg")) {
				DrawBgBox(pn, c, paint);
			}
			if (type.equals("txt")) {
				parDrawTxtBox.DrawTxtBox(pn, c, paint);
			}
			if ((type.equals("np")) || (type.equals("mp")) || (type.equals("sp"))) {
				DrawParBox(pn, c, paint);
			}
			if (type.equals("bb")) {
				DrawButton(pn, c, paint);
			}
		}
		} catch (Exception e) { 
			e.printStackTrace();
			int pc = Integer.parseInt(cLib.Code(pn));
			String pt = cLib.Type(pn);
		}

	}
	
	
	/**
	 * Copies the cached background to a fresh mutable bitmap on each call, so live values never
	 * alter the cache. This needs DrawParameterBox2 to have built pvBmp[pn] first; otherwise the
	 * copy throws and the exception is only printed.
	 */
	static void DrawParameterBoxValues2(int pn, Canvas canvas, int zx, int zy, int ParZoom, boolean RedrawAll){
		 try {
     	int ParWidth;
     	String Types;
	 	
		Types = cLib.Type(pn);
		String Code = cLib.Code(pn);
		
		if (Types.equals("map")) return;
		 
     	ParWidth = (scx(cLib.w(pn)));
		int p_height = scy(cLib.h(pn));
		int bw = scx(cLib.bw(pn));
        if ((ParWidth <= 0) || (p_height <= 0)) return;
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		Bitmap b = pvBmp[pn].copy(Bitmap.Config.ARGB_8888, true);
		Canvas cc2 = new Canvas(b);
        // These parameter codes override the type and route the box to specialised painters.
        if (Code.equals("168")) Types = "satearth";
		if (Code.equals("169")) Types = "satgraph";
       	if (Code.equals("174")) Types = "satsmall";
       	if (Code.equals("360")) Types = "compass";
		if (Code.equals("163")) Types = "nearestwp";
		if (Code.equals("150")) Types = "trackAltProfile";
		if (Code.equals("151")) Types = "trackSpeedProfile";
		if (Code.equals("1249")) Types = "nth_arrow";
		
	     if ((Types.equals("np")) || (Types.equals("mp")) || (Types.equals("sp"))){
	    	 DrawParBoxValue(pn, cc2, paint);
			}

	     if (Types.equals("satearth")) {
	    	 // Satellite and graph views clear the copy to a transparent colour before drawing,
	    	 // which discards the cached frame.
	    	 b.eraseColor(0xFF000000);
	    	 b.eraseColor(0x00000000);
	    	 ParDrawGpsSatellites.DrawSatellites(cc2, paint, pn, ParWidth, p_height, bw);
	     }
	     if (Types.equals("satgraph")) {
	    	b.eraseColor(0x0000FF00);
	    	ParDrawGpsSatellites.DrawSatelliteGraph(cc2, paint, pn, ParWidth, p_height, bw, Titley[pn]);
	    }
	     if (Types.equals("satsmall")) {
	    	b.eraseColor(0x0000FF00);
	    	ParDrawGpsSatellites.DrawSatelliteGraphSmall(cc2, paint, pn, ParWidth, p_height, bw, Titley[pn]);
	    }
	    if (Types.equals("compass")) {
	    	ParDrawCompass.DrawCompass(cc2, paint, pn, ParWidth, p_height, bw, Titley[pn]);
	    }
	    if (Types.equals("nearestwp")) {
	    	parDrawNearestWaypoints.DrawNearestWps(pn, cc2, paint);
	    }   		
		if (Types.equals("trackAltProfile")) {
			ParDrawTrackProfile.DrawTrackProfile(pn, cc2, paint, 0);
		}
	 	if (Types.equals("trackSpeedProfile")) {
	 		ParDrawTrackProfile.DrawTrackProfile(pn, cc2, paint, 1);
	 	}
		if (Types.equals("nth_arrow")) {
			ParDrawButton.DrawButton(cc2, paint, pn, ParWidth, p_height, bw);
		}
		// The finished copy is drawn at the parameter's scaled design position on the target
		// canvas.
		int pnx = scx(cLib.x(pn));
		int pny = scy(cLib.y(pn));
		canvas.drawBitmap(b, pnx, pny, null);
		 } catch (Exception e) {
			 e.printStackTrace();
		 }

}
    

    // draws the values of all parameters of a page
    static void DrawParameterBoxValues(int page, Canvas canvas) {
    	int p;
    	
		// The lock keeps OpenParFile from rebuilding the page tables during the loop; the early
		// return on ExitPaint still unlocks through finally.
		Global.ParDrawLock.lock();	
  		try {     	
	    	for (p = 0; p < NumPagePars[page]; p++) {
				if (MainView.ExitPaint) return;
				int pn = PagePars[page][p];
				// update the scale factors
			   	GetParameterOffset(pn,0,0);
		    	// draw them
		    	DrawParameterBoxValues2(pn,canvas,0,0,0,false);
	    	}
		} finally {
			Global.ParDrawLock.unlock();		
	 	}
	}
    
    
    // draws the boxes and values of all parameters of a page
    static void DrawParameterBox(int page, Canvas canvas) {
    	int p;
    	
		Global.ParDrawLock.lock();	
  		try {     	
	    	for (p = 0; p < NumPagePars[page]; p++) {
				if (MainView.ExitPaint) return;
				// Each parameter has its own catch, so one failing box does not stop the rest of
				// the page.
				try {
					int pn = PagePars[page][p];
					// update the scale factors
				   	GetParameterOffset(pn,0,0);
			    	// draw them
			    	DrawParameterBox2(pn,canvas,0,0,0,false);
			    	// Runs right after DrawParameterBox2, so the cached background already exists
			    	// when its copy is taken.
			    	DrawParameterBoxValues2(pn,canvas,0,0,0,false);
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
	    	}
		} finally {
			Global.ParDrawLock.unlock();		
	 	}
	}
    
       
	static void DrawParameters(Canvas canvas) {
		// Nothing is drawn when only the map is to be shown.
		if (Global.DrawMapOnly) return;
		if(Global.debug){Log.d("DEBUG", "enter DrawParameters");}	
		try {
			DrawParameterBox(Global.ActivePageNumber, canvas);
		} catch (Exception e) { 
			e.printStackTrace();
			if(Global.debug){Log.d("DEBUG", "exit DrawParameters");}
			return;
		}
		
	}

	
    /**
     * Draws the value text in the area below the title band. A configured font size is scaled;
     * otherwise the size is fitted to the inner width less 4 and to the height below the title.
     */
    static void DrawValue(Canvas canvas, Paint paint, int pn, int w, int h, int bw) {
    	int FontSize;
    	RectF boundary = new RectF();
    	Rect bounds = new Rect();
    	
	    String txt = ParGetValue.GetBoxValue(pn);
	    
	    if (cLib.ParStyle(pn) == 1) {
		    ParDrawGauge.DrawGauge(canvas, paint, pn, Titley[pn], w, h, txt, ParGetValue.Units, 1);
	    }    
	    if (txt.length() > 0) {
		    paint.setColor((int) cLib.ParForeColor(pn));
		    
	    	int Ty = Titley[pn];
		    // h3 is the height left below the title, and y1 below centres the text in it using the
		    // same half-ascent offset as DrawTitle.
		    int h3 = h-Ty-1;
		    
	    	int t_height = Titley[pn];
		   	boundary.left = 0;
	    	boundary.top = t_height-1;
			boundary.right = w;
	    	boundary.bottom = h;
	    	
	        if ((cLib.ParFontSize(pn) > 0) && (cLib.ParFontSize(pn) < 10))
	        	FontSize = scxy(cLib.ParFontSize(pn));
	        
	        
	        if (cLib.ParFontSize(pn) > 0)
	            FontSize = scxy(cLib.ParFontSize(pn));
	            else FontSize = FontAutoSize(paint,w-bw-bw-4,h-Ty,1,txt);
	    
	        paint.setTextSize(FontSize);
	        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	        
	    	int txt_width = Global.TextWidth(paint, txt);

	    	paint.getTextBounds("Agpq0", 0, 5, bounds);
			 
			int y1 = (bw+Titley[pn])+h3/2+Math.abs(bounds.top)/2;
	    	
	        // Justification "C" or an empty string centres the text; for example w 200, text width
	        // 80 and bw 1 put it at x = 100+1-40 = 61. "L" and "R" inset the text by a sixth of
	        // the font size from the border.
	        if (cLib.Justification(pn).equals("C") || (cLib.Justification(pn).length() == 0)) {
	        	canvas.drawText(txt, w/2+bw-txt_width/2, y1, paint); 
	        }
	    
	        if (cLib.Justification(pn).equals("L") ) {
	        	 canvas.drawText(txt, bw+FontSize/6, y1, paint);
	        }
	    	
	        if (cLib.Justification(pn).equals("R") ) {
	        	 canvas.drawText(txt, w-bw-txt_width-FontSize/6, y1, paint);
	        }
		} //txt.length()
	    return;
	}


    /**
     * Every page uses white as its background colour.
     */
    static int getBackgroundColor() {
    	return Color.WHITE;
    }
  
    
    /**
     * Blends two colours channel by channel. A factor of 0 or less returns FirstColor unchanged
     * and 1 or more returns LastColor; between them the result is always opaque. Example:
     * 0xFF204060 toward white at 0.7 gives red 32+223*0.7+0.5 = 188.6, truncated to 188, so the
     * result is 0xFFBCC6CF.
     */
    static int ColorScaleRGB(int FirstColor, int LastColor, double CFactor)
    {
        int cr1, cg1, cb1, cr2, cg2, cb2, t1, cr3, cg3, cb3;

    	cr1 = (FirstColor >> 16) & 0xFF;  // high
    	cg1 = (FirstColor >> 8) & 0xFF;   // medium
    	cb1 = (FirstColor) & 0xFF;        // low
        
    	cr2 = (LastColor >> 16) & 0xFF;
    	cg2 = (LastColor >> 8) & 0xFF;
    	cb2 = (LastColor) & 0xFF;
        
        if (CFactor <= 0) return FirstColor; 
        
        if (CFactor >= 1) return LastColor; 
        
        t1 = cr2 - cr1;
        cr3 = (int) (cr1 + t1 * CFactor + 0.5);
        
        t1 = cg2 - cg1;
        cg3 = (int) (cg1 + t1 * CFactor + 0.5);
        
        t1 = cb2 - cb1;
        cb3 = (int) (cb1 + t1 * CFactor + 0.5);
        // Alpha is forced to 0xFF, whatever the alpha of either input.
        return (cr3 << 16) | (cg3 << 8) | cb3 | 0xFF000000;
    }
}
