/*
 * Draws an elevation profile (Flag 0) or a speed profile (Flag 1) of the track held in the
 * TrackUnit arrays onto a canvas. DrawTrackProfile walks the arrays once to build per-point
 * distance, value and leg-start lists along with elevation statistics. It then maps those lists
 * into a plot rectangle inside density-scaled margins, fills each leg in alternating colours and
 * strokes the outline. It draws ticks at steps chosen by GetScale2, followed by axis titles and an
 * optional statistics row. GetScale2 returns its result through the static fields, so the X step
 * is copied before the Y call. Every long loop stops early once MainView.ExitPaint is set.
 */
package VelreLia.Main;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import java.text.DecimalFormat;

public class ParDrawTrackProfile
{
	/**
	 * Set by GetScale2: the chosen tick step length in pixels.
	 */
	static double stepPixels;
	/**
	 * Set by GetScale2: the number of decimals used for labels at that step.
	 */
	static int numdec;

	// Picks the smallest 1-2-5 step whose pixel length exceeds MaxPixels
	static void GetScale2(int MaxPixels,double UnitsPerPixel)
	{
		// Results are returned in the statics stepPixels (step length in pixels) and numdec (decimals for
		// labels), so a caller must read them before the next call overwrites them.
		numdec=0;
		double pix = MaxPixels;
		// If no step up to 50000 units is longer than MaxPixels, stepPixels stays at MaxPixels and numdec
		// at 0. For example, at 0.02 units per pixel and MaxPixels 50, 1/0.02 = 50 is not greater,
		// so the step is 2 units, stepPixels = 100 and numdec = 1.
		stepPixels=pix;
		// Steps are tried in ascending 1-2-5 order and the first whose pixel length exceeds pix
		// wins. Steps below 0.01 get 3 decimals, steps up to 0.5 get 2, steps 1 to 5 get 1, and
		// larger steps get 0.
		if(0.001/UnitsPerPixel > pix) { stepPixels=0.001/UnitsPerPixel; numdec=3;return; }
		if(0.002/UnitsPerPixel > pix) { stepPixels=0.002/UnitsPerPixel; numdec=3;return; }
		if(0.005/UnitsPerPixel > pix) { stepPixels=0.005/UnitsPerPixel; numdec=3;return; }
		if(0.01/UnitsPerPixel > pix) { stepPixels=0.01/UnitsPerPixel;  numdec=2; return; }
		if(0.02/UnitsPerPixel > pix) { stepPixels=0.02/UnitsPerPixel;  numdec=2; return; }
		if(0.05/UnitsPerPixel > pix) { stepPixels=0.05/UnitsPerPixel;  numdec=2; return; }
		if(0.1/UnitsPerPixel > pix)  { stepPixels=0.1/UnitsPerPixel; numdec=2;   return; }
		if(0.2/UnitsPerPixel > pix)  { stepPixels=0.2/UnitsPerPixel; numdec=2;   return; }
		if(0.5/UnitsPerPixel > pix)  { stepPixels=0.5/UnitsPerPixel; numdec=2;   return; }
		if(1/UnitsPerPixel   > pix)  { stepPixels=1/UnitsPerPixel;   numdec=1;   return; }
		if(2/UnitsPerPixel   > pix)  { stepPixels=2/UnitsPerPixel;   numdec=1;   return; }
		if(5/UnitsPerPixel   > pix)  { stepPixels=5/UnitsPerPixel;   numdec=1;   return; }
		if(10/UnitsPerPixel  > pix)  { stepPixels=10/UnitsPerPixel;  numdec=0;return;  }
		if(20/UnitsPerPixel  > pix)  { stepPixels=20/UnitsPerPixel;  numdec=0;return;  }
		if(50/UnitsPerPixel  > pix)  { stepPixels=50/UnitsPerPixel;  numdec=0;return;  }
		if(100/UnitsPerPixel  > pix)  { stepPixels=100/UnitsPerPixel;  numdec=0;return;  }
		if(200/UnitsPerPixel  > pix)  { stepPixels=200/UnitsPerPixel;  numdec=0;return;  }
		if(500/UnitsPerPixel  > pix)  { stepPixels=500/UnitsPerPixel;  numdec=0;return;  }
		if(1000/UnitsPerPixel  > pix)  { stepPixels=1000/UnitsPerPixel;  numdec=0;return;  }
		if(2000/UnitsPerPixel  > pix)  { stepPixels=2000/UnitsPerPixel;  numdec=0;return;  }
		if(5000/UnitsPerPixel  > pix)  { stepPixels=5000/UnitsPerPixel;  numdec=0;return;  }
		if(10000/UnitsPerPixel  > pix)  { stepPixels=10000/UnitsPerPixel;  numdec=0;return;  }
		if(20000/UnitsPerPixel  > pix)  { stepPixels=20000/UnitsPerPixel;  numdec=0;return;  }
		if(50000/UnitsPerPixel  > pix)  { stepPixels=50000/UnitsPerPixel;  numdec=0;return;  }
	}

	/**
	 * Rounds MaxValue up to a multiple of step, for example 137 with step 50 gives ceil(2.74) = 3,
	 * which is 150.
	 */
	static double GetPlotAxisMaximum(double MaxValue, float step)
	{
	  return Math.ceil(MaxValue / step) * step;
	}

	/**
	 * Rounds MinValue down to a multiple of step, for example -12 with step 5 gives floor(-2.4) =
	 * -3, which is -15.
	 */
	static double GetPlotAxisMinimum(double MinValue, float step)
	{
	  return Math.floor(MinValue / step) * step;
	}

	/**
	 * Returns a fixed count of 5; neither argument affects the result.
	 */
	static int GetPlotAxisNotches(double step, int numDecimal)
	{
	  return 5;
	}

	/**
	 * Reads the first 3000 entries of the TrackUnit arrays. Flag 0 plots altitude and Flag 1 plots
	 * speed. Any other Flag keeps ScaleY at 1 and every plotted value at 0.
	 */
	static void DrawTrackProfile (int aTrackUnitIndex,Canvas canvas, Paint paint,int Flag)
	{
	  double[] Dist1        = new double[3000];   // accumulated distance of each plot point
	  // Altitude of each plot point in the display unit.
	  double[] Alt1         = new double[3000];
	  // Speed of each plot point in the display unit.
	  double[] Speed1       = new double[3000];
	  boolean[] Leg1        = new boolean[3000];  // true where a plot point begins a new leg
	  // Number of filled plot entries, which is also the next free index.
	  int PlotValues=0;

	  int wx=Parameters.scx(cLib.w(aTrackUnitIndex));
	  int wy=Parameters.scy(cLib.h(aTrackUnitIndex));
	  int bw=Parameters.scx(cLib.bw(aTrackUnitIndex));
	  // MinSize is the smaller window side in density-independent units.
	  float MinSize = Math.min(wx,wy) / Global.Density;
	  float ScaleFactor;
	  // Thresholds run from largest to smallest, so the smallest matching one wins: MinSize 250
	  // gives 0.75 and then 0.67; MinSize 500 keeps 1.0.
	  if(MinSize < 400) ScaleFactor=(float)(0.75);
	  else ScaleFactor=(float)(1.0);
	  if(MinSize < 300) ScaleFactor=(float)(0.67);
	  if(MinSize < 200) ScaleFactor=(float)(0.50);
	  if(MinSize < 100) ScaleFactor=(float)(0.40);

	  // Margins in pixels, rounded by adding 0.5. For example, density 2 and scale 0.75 give
	  // 100*0.75*2 = 150.
	  int LeftMargin = (int)(100*ScaleFactor*Global.Density+0.5);
	  int BottomMargin = (int)(80*ScaleFactor*Global.Density+0.5);
	  int RightMargin = (int)(20*ScaleFactor*Global.Density+0.5);
	  int TopMargin = (int)(20*ScaleFactor*Global.Density+0.5);
      int DescriptionSpace = (int)(12*ScaleFactor*Global.Density+0.5);
      int BorderSpace=(int)(5*ScaleFactor*Global.Density+0.5);
      float LabelFontSize=18*ScaleFactor*Global.Density;
      float AxisTitleFontSize=24*ScaleFactor*Global.Density;
      // Tick length and minimum tick spacings scale with density but not with ScaleFactor.
      float TickLength=Global.Density*10;
      float MinTickSpacingX=Global.Density*50;
      float MinTickSpacingY=Global.Density*30;
      // Statistics are shown only when the window is at least 800 density-independent units wide.
      boolean ShowStats = wx/Global.Density >= 800;
      boolean ShowAxisTitleX = wy >= Global.Density*150;
      boolean ShowAxisTitleY = wx >= Global.Density*150;
      // When a title is hidden, its font height in pixels is taken back out of that margin.
      if(!ShowAxisTitleX) BottomMargin=(int)(BottomMargin-AxisTitleFontSize);
      if(!ShowAxisTitleY) LeftMargin=(int)(LeftMargin-AxisTitleFontSize);

      String DistanceUnitNAME="";
      double DistanceUnitSCALE=1;
      // The scale converts metres into the display unit. Codes 2 and 3 give the same unit; any
      // other code leaves an empty name and a scale of 1.
      if(Global.DistanceUnit == 0) { DistanceUnitNAME="km"; DistanceUnitSCALE=0.001; }
      if(Global.DistanceUnit == 1) { DistanceUnitNAME="mi"; DistanceUnitSCALE=0.0006213711922; }
      if(Global.DistanceUnit == 2) { DistanceUnitNAME="nm"; DistanceUnitSCALE=0.0005399568035; }
      if(Global.DistanceUnit == 3) { DistanceUnitNAME="nm"; DistanceUnitSCALE=0.0005399568035; }

      String SpeedUnitNAME="";
      double SpeedUnitSCALE=1;
      // The factors 3.6, 2.23694 and 1.94384 convert metres per second, so trackSpeed is read as
      // metres per second.
      if(Global.SpeedUnit == 0) { SpeedUnitNAME="kph"; SpeedUnitSCALE=3.6; }
      if(Global.SpeedUnit == 1) { SpeedUnitNAME="mph"; SpeedUnitSCALE=2.23694; }
      if(Global.SpeedUnit == 2) { SpeedUnitNAME="kn"; SpeedUnitSCALE=1.94384; }

      String AltitudeUnitNAME="";
      double AltitudeUnitSCALE=1;
      if(Global.AltitudeUnit == 0) { AltitudeUnitNAME="m"; }
      // 3.2809 converts metres to feet. Raw altitudes stay in metres for the statistics.
      if(Global.AltitudeUnit == 1) { AltitudeUnitNAME="ft"; AltitudeUnitSCALE=3.2809; }

      // The abort check inside the loop lets a repaint request cut the work short.
      for(int i=0; i<3000; i++)
         {if(MainView.ExitPaint) return; Alt1[i]=0; Speed1[i]=0; Dist1[i]=0; }
       if(MainView.ExitPaint) return;
       // -777 is the "not yet set" sentinel for LegAlt, AltMin and AltMax.
       double LegAlt =-777;
       double AccuLength=0;
       double AccuUp=0;
       double AccuDown=0;
       double AltMin =-777;
       double AltMax =-777;
       double LastLat,LastLon;
       double Alt,AltChange;
       boolean NewLeg=false;
	   // Starting from point 0 makes the first segment zero length.
	   LastLat=TrackUnit.trackLat[0];
	   LastLon=TrackUnit.trackLon[0];
      for(int i=0; i < 3000; i++)
      {
           if(MainView.ExitPaint) return;
           Alt=TrackUnit.trackAlt[i];
       // Negative altitudes are clamped to 0 before any use.
       if(Alt < 0) Alt=0;
       // A point is used only if both it and the previous point have coordinates other than (0,0).
       if(((LastLat != 0.0) || (LastLon != 0.0)) && ((TrackUnit.trackLat[i] != 0.0) || (TrackUnit.trackLon[i] != 0.0)))
        {
         // LegAlt is the baseline for gain and loss. It resets at the first used point and at
         // every code-1 point.
         if((LegAlt == -777) || (TrackUnit.trackCode[i] == 1)) LegAlt=Alt;
         // A code-1 point is not plotted; its leg flag is carried to the next plotted code-0
         // point.
         if(TrackUnit.trackCode[i] == 1) NewLeg=true;
         // Min and max include code-1 points, not just plotted ones.
         if((AltMin == -777) || (Alt < AltMin)) AltMin=Alt;
         if((AltMax == -777) || (Alt > AltMax)) AltMax=Alt;
          if(TrackUnit.trackCode[i] == 0)
           {
            // Distance is measured from the previous point whatever its code, because LastLat and
            // LastLon advance on every iteration.
            AccuLength+=cLib.CircleDistanceMeters(LastLat,LastLon,TrackUnit.trackLat[i],TrackUnit.trackLon[i])*DistanceUnitSCALE;
            Dist1[PlotValues]=AccuLength;
            Alt1[PlotValues]=Alt*AltitudeUnitSCALE;
            Speed1[PlotValues]=TrackUnit.trackSpeed[i]*SpeedUnitSCALE;
            Leg1[PlotValues]=NewLeg; NewLeg=false;
            // LegAlt follows each change, so consecutive differences are summed: 100, 120, 110
            // gives 20 up and 10 down.
            AltChange=Alt-LegAlt;
            if(AltChange > 0) { AccuUp+=AltChange; LegAlt=Alt; }
            if(AltChange < 0) { AccuDown+=Math.abs(AltChange); LegAlt=Alt; }
            PlotValues++;
           }
         }
       LastLat=TrackUnit.trackLat[i];
       LastLon=TrackUnit.trackLon[i];
      }
      // The scan covers all 3000 entries, including the zeroed ones beyond PlotValues. With fewer
      // stored points, both minima are therefore at most 0.
      double MinAltChart=Alt1[0];
      double MaxAltChart=Alt1[0];
      double MinSpeedChart=Speed1[0];
      double MaxSpeedChart=Speed1[0];
      for(int i=0; i<3000; i++)
          {
             if(MainView.ExitPaint) return;
             if(Alt1[i] < MinAltChart) MinAltChart=Alt1[i];
             if(Alt1[i] > MaxAltChart) MaxAltChart=Alt1[i];
             if(Speed1[i] < MinSpeedChart) MinSpeedChart=Speed1[i];
             if(Speed1[i] > MaxSpeedChart) MaxSpeedChart=Speed1[i];
          }
       if(MinAltChart < 0) MinAltChart=0;

       // Plot rectangle in pixels. Its top also sits below the window's title height plus the
       // border.
       int PlotLeft=bw+LeftMargin;
       int PlotTop=TopMargin+(Parameters.Titley[aTrackUnitIndex]+bw);
       int PlotRight=wx-bw-RightMargin;
       int PlotBottom=wy-bw-BottomMargin;
       int PlotWidth=PlotRight-PlotLeft;
       int PlotHeight=PlotBottom-PlotTop;
       double PlotWidthPixelsX=PlotWidth;
       // For example, 10 km over 500 px gives ScaleX 50 px per km and UnitsPerPixelX 0.02 km.
       double ScaleX=PlotWidthPixelsX/AccuLength;
       double UnitsPerPixelX=AccuLength/PlotWidthPixelsX;
       double ScaleY=1;
       double UnitsPerPixelY=1;
       if(Flag == 0)  // Altitude
        {
          // For example, a 200 m range over 400 px gives ScaleY 2 px per m.
          double RangeY=MaxAltChart-MinAltChart;
          ScaleY=PlotHeight/RangeY;
          UnitsPerPixelY=RangeY/PlotHeight;
        }
       if(Flag == 1)  // Speed
        {
          double RangeY=MaxSpeedChart-MinSpeedChart;
          ScaleY=PlotHeight/RangeY;
          UnitsPerPixelY=RangeY/PlotHeight;
        }

       Path FillPath=new Path();
       Path LinePath=new Path();
       int FillColor1=Color.rgb(97, 141, 207);
       int FillColor2=Color.rgb(107, 155, 228);
       float PlotLeftF=PlotLeft;
       float PlotBottomF=PlotBottom;
       // The outline starts at the bottom-left corner, so it rises from the axis to the first
       // point.
       LinePath.moveTo(PlotLeftF,PlotBottomF);
       float x=0;
       boolean AlternateColor=false;
       boolean FirstLeg=true;
       for(int i=0; i<PlotValues && !MainView.ExitPaint; i++)
        {
          // Values are taken relative to the chart minimum, so the minimum lands on PlotBottom.
          double Value=(Flag == 0) ? Alt1[i]-MinAltChart : 0.0;
          if(Flag == 1) Value=Speed1[i]-MinSpeedChart;
          x=(float)(PlotLeft+Dist1[i]*ScaleX);
          float y=(float)(PlotBottom-Value*ScaleY);
          // A leg start or the first point opens a new fill polygon. The previous polygon is first
          // dropped to the axis at the current x and filled.
          if(Leg1[i] || FirstLeg)
           {
             // close the previous leg and fill it in alternating colours
             if(!FirstLeg)
              {
                FillPath.lineTo(x,PlotBottomF);
                FillPath.close();
                paint.setColor(AlternateColor ? FillColor1 : FillColor2);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(FillPath,paint);
                AlternateColor=!AlternateColor;
              }
             FillPath=new Path();
             FillPath.moveTo(x,PlotBottomF);
             FirstLeg=false;
           }
          FillPath.lineTo(x,y);
          LinePath.lineTo(x,y);
        }
       // The last leg is closed at the final x and filled in the next alternating colour.
       paint.setAntiAlias(true);
       FillPath.lineTo(x,PlotBottomF);
       FillPath.close();
       paint.setColor(AlternateColor ? FillColor1 : FillColor2);
       paint.setStyle(Paint.Style.FILL);
       canvas.drawPath(FillPath,paint);
       // Closing returns the outline along the bottom axis to its start corner.
       LinePath.lineTo(x,PlotBottomF);
       LinePath.close();
       paint.setStrokeWidth(Global.Density*1.0F);
       paint.setARGB(255, 37, 100, 193);
       paint.setStyle(Paint.Style.STROKE);
       canvas.drawPath(LinePath,paint);

       // X axis ticks and labels
       GetScale2((int)(MinTickSpacingX+0.5),UnitsPerPixelX);
       // StepX is copied because the Y-axis call to GetScale2 overwrites stepPixels.
       double StepX=stepPixels;
       Paint TickPaintX=new Paint();
       TickPaintX.setStrokeWidth(Global.Density*2.0F);
       Paint LabelPaint=new Paint();
       LabelPaint.setTextAlign(Paint.Align.CENTER);
       LabelPaint.setTextSize(LabelFontSize);
       Rect Bounds=new Rect();
       // The height of the digits sets how far below the ticks the X labels sit.
       LabelPaint.getTextBounds("0123",0,4,Bounds);
       int LabelHeight=Bounds.height();
       DecimalFormat FormatX=new DecimalFormat("#");
       if(numdec == 1) FormatX=new DecimalFormat("#.0");
       if(numdec == 2) FormatX=new DecimalFormat("#.00");
       if(numdec == 3) FormatX=new DecimalFormat("#.000");
       // Value is in distance units, stepping by stepPixels pixels times units per pixel. For example, 100
       // px at 0.02 gives ticks every 2 units.
       for(double Value=0.0; Value < PlotWidthPixelsX*UnitsPerPixelX; Value+=StepX*UnitsPerPixelX)
        {
          if(Value >= 0.0)
           {
             float tx=(int)(Value/UnitsPerPixelX+0.5)+PlotLeft;
             // The tick runs 10 pixels below the axis, while the label offset uses TickLength.
             canvas.drawLine(tx,PlotBottomF,tx,PlotBottom+10,TickPaintX);
             canvas.drawText(FormatX.format(Value),tx,PlotBottomF+TickLength+BorderSpace+LabelHeight,LabelPaint);
           }
        }

       // Y axis ticks and labels
       GetScale2((int)(MinTickSpacingY+0.5),UnitsPerPixelY);
       Paint TickPaintY=new Paint();
       TickPaintY.setStrokeWidth(Global.Density*2.0F);
       LabelPaint.setTextAlign(Paint.Align.RIGHT);
       LabelPaint.setTextSize(LabelFontSize);
       // The decimals come from the Y call to GetScale2 just made.
       DecimalFormat FormatY=new DecimalFormat("#");
       if(numdec == 1) FormatY=new DecimalFormat("#.0");
       if(numdec == 2) FormatY=new DecimalFormat("#.00");
       if(numdec == 3) FormatY=new DecimalFormat("#.000");
       double MinYChart=0.0;
       if(Flag == 0) MinYChart=MinAltChart;
       if(Flag == 1) MinYChart=MinSpeedChart;
       double StepY=stepPixels;
       // The start is MinYChart truncated to a whole step: minimum 137 with a 50-unit step starts
       // at 100, which is skipped, and the first tick is at 150. The loop ends at the top of the
       // plot.
       for(double Value=(int)(MinYChart/(UnitsPerPixelY*StepY))*(StepY*UnitsPerPixelY); Value < MinYChart+PlotHeight*UnitsPerPixelY; Value+=StepY*UnitsPerPixelY)
        {
          if(Value >= MinYChart)
           {
             int ty=PlotBottom-(int)((Value-MinYChart)/UnitsPerPixelY+0.5);
             float TickEnd=PlotLeftF-TickLength;
             float tyF=ty;
             canvas.drawLine(PlotLeftF,tyF,TickEnd,tyF,TickPaintY);
             // Labels are right-aligned left of the tick and shifted down by half the font size to
             // centre them on it.
             canvas.drawText(FormatY.format(Value),TickEnd-BorderSpace,ty+Math.round(LabelFontSize*0.5F),LabelPaint);
           }
        }

       String AxisTitleX="Distance ("+DistanceUnitNAME+")";
       String AxisTitleY=(Flag == 0) ? rs.rs("Elevation")+" ("+AltitudeUnitNAME+")" : "???";
       if(Flag == 1) AxisTitleY=rs.rs("Speed")+" ("+SpeedUnitNAME+")";
       // The Y title sits DescriptionSpace+3 plus half the font size in from the margin's left
       // edge.
       int AxisTitleYX=PlotLeft-LeftMargin+(DescriptionSpace+3)+Math.round(AxisTitleFontSize/2.0F);
       int AxisTitleYY=(PlotTop+PlotBottom)/2;
       int AxisTitleXX=(PlotLeft+PlotRight)/2;
       // The X title baseline sits DescriptionSpace above the bottom margin's edge.
       int AxisTitleXY=PlotBottom+BottomMargin-DescriptionSpace;
       Paint TitlePaint=new Paint();
       TitlePaint.setTextSize(AxisTitleFontSize);
       if(ShowAxisTitleX)
        {
          TitlePaint.setTextAlign(Paint.Align.CENTER);
          // With statistics shown, the X title moves left to 2.5% of the width, and the statistics
          // start at 22.5%.
          if(ShowStats && Flag == 0)
           {
             TitlePaint.setTextAlign(Paint.Align.LEFT);
             AxisTitleXX=PlotLeft+(int)(PlotWidth*0.025F);
           }
          canvas.drawText(AxisTitleX,AxisTitleXX,AxisTitleXY,TitlePaint);
        }
       if(ShowAxisTitleY)
        {
          TitlePaint.setTextAlign(Paint.Align.CENTER);
          float px=AxisTitleYX;
          float py=AxisTitleYY;
          // Rotating about the anchor makes the title read bottom to top. The reverse rotation
          // restores the canvas for later drawing.
          canvas.rotate(-90.0F,px,py);
          canvas.drawText(AxisTitleY,px,py,TitlePaint);
          canvas.rotate(90.0F,px,py);
        }
       Paint AxisPaint=new Paint();
       AxisPaint.setStrokeWidth(Global.Density*2.0F);
       // Axes are drawn after the fills so they stay on top.
       canvas.drawLine(PlotLeftF,PlotBottomF,PlotLeftF,PlotTop,AxisPaint);
       canvas.drawLine(PlotLeftF,PlotBottomF,PlotRight,PlotBottomF,AxisPaint);
       if(ShowStats && Flag == 0)
        {
          Paint StatsPaint=new Paint();
          StatsPaint.setTextAlign(Paint.Align.LEFT);
          StatsPaint.setTextSize(LabelFontSize);
          StatsPaint.setARGB(255, 255, 255, 255);
          StatsPaint.setARGB(255, 63, 63, 63);
          // The statistics row sits below the tick labels with a further 12 scaled units of gap.
          float StatsY=PlotBottomF+TickLength+BorderSpace+LabelHeight+12*ScaleFactor*Global.Density+LabelFontSize;
          float StatsX=PlotLeftF+PlotWidth*0.225F;
          float StatsColumn=ScaleFactor*120.0F*Global.Density;
          canvas.drawText("(  "+rs.rs("Elevation Stats"),StatsX,StatsY,StatsPaint);
          // The Min/Max text starts 1.6 column widths after the label, and Gain/Loss starts 2.5
          // columns after that.
          float MinMaxX=StatsX+1.6F*StatsColumn;
          canvas.drawText(rs.rs("Min / Max")+": "+UserTrackList.Altitude2String(AltMin)+" / "
                  +UserTrackList.Altitude2String(AltMax),MinMaxX,StatsY,StatsPaint);
          canvas.drawText(rs.rs("Gain / Loss")+": "+UserTrackList.Altitude2String(AccuUp)+" / \ufffd"
                  +UserTrackList.Altitude2String(AccuDown)+"  )",MinMaxX+StatsColumn*2.5F,StatsY,StatsPaint);
        }
  }
}
