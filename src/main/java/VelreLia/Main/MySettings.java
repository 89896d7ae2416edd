/*
 * Persists application settings and session state held in static Global fields to small binary
 * files, mostly under Global.InternalFilePath and a few under Global.sdAppPath. Each group of
 * settings has a Save method that writes fields in a fixed order and a matching Load method that
 * reads them back in that same order directly into Global, so the file layout exists only as that
 * shared order. Most files use RandomAccessFile, and text values are written as two-byte chars
 * ending in '\n' and read back char by char up to that newline. I/O errors are caught and ignored,
 * so a missing or short file leaves any Global field not yet read at its previous value, and some
 * loaders then apply defaults. Several methods chain to a second file: configuration goes on to
 * configX2.cfg, and current state goes on to Scale.cfg.
 */
package VelreLia.Main;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;

/**
 * All methods are static and keep no state of their own; every value they read or write lives in
 * Global. RandomAccessFile.writeChars stores each char as two big-endian bytes and readChar reads
 * two, so each text field is a run of two-byte chars closed by '\n'. A value that contains '\n'
 * would therefore split into two fields when read back.
 */
public class MySettings {

    /**
     * Stores Global.VersionNumber as a 4-byte float at the start of VersionNumber.cfg. Mode "rw"
     * creates the file when it is absent and does not truncate an existing one, so only the first
     * 4 bytes are rewritten.
     */
    public static void SaveVersionNumber()
    {
        try
        {
            File file=new File(Global.InternalFilePath+"/VersionNumber.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "rw");
            rf.writeFloat(Global.VersionNumber);
            rf.close();
        }
        catch(IOException ie){}
    }

    /**
     * Returns the float stored by SaveVersionNumber, or 0 when the file cannot be opened or holds
     * fewer than 4 bytes, because readFloat then throws EOFException into the catch.
     */
    public static float LoadVersionNumber()
    {
        try
        {
            File file=new File(Global.InternalFilePath+"/VersionNumber.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "r");
            float version=rf.readFloat();
            rf.close();
            return version;
        }
        catch(IOException ie){}
        return 0;
    }


    /**
     * Picks a random ID number and stores it both in Global.IDNum and as the second line of the
     * options menu file, after a fixed first line. nextInt(250) returns 0 to 249, so the ID is the
     * text form of a number from 3745 (r=0) to 3994 (r=249).
     */
    public static void SaveIDFileCfg()
    {
        Random generator=new Random();
        int r=generator.nextInt(250);
        Global.IDNum=Global.int2str(3745 + r);
        try
        {
            // Unlike most files here, this one lives under Global.sdAppPath rather than
            // InternalFilePath.
            File file=new File(Global.sdAppPath+"/System Data/Menus/Options Menu/Options Menu.cfg");
            RandomAccessFile rf=new RandomAccessFile(file,"rw");
            // Two bytes per char, so LoadIDFileCfg must read these lines with readChar and not
            // with byte or text-line reads.
            rf.writeChars("Menu Position"+"\n");
            rf.writeChars(Global.IDNum + "\n");
            rf.close();
        }
        catch (IOException ie) {}
    }

    /**
     * Fills Global.IDNum from the second line of the options menu file. When Global.FileExists
     * reports the file missing, it first creates the file through SaveIDFileCfg, so the first run
     * gets a new random ID before reading.
     */
    public static void LoadIDFileCfg()
    {
        String fileName="";
        fileName=Global.sdAppPath+"/System Data/Menus/Options Menu/Options Menu.cfg";
        if( !Global.FileExists(fileName) ) SaveIDFileCfg();
        try
        {
            // IDNum is cleared before reading, so chars are appended to an empty string; if an
            // exception stops reading, IDNum keeps the chars gathered up to that point.
            Global.IDNum="";
            RandomAccessFile rf=new RandomAccessFile(fileName,"r");
            //Skip first line
            char c;
            // The first line is discarded whatever its text.
            while(true)
            {
                c=rf.readChar();
                if(c=='\n') break;
            }

            // Read ID number
            while(true)
            {
                c=rf.readChar();
                if(c=='\n') break;
                Global.IDNum+=c;
            }

            // Skip third line
            while(true)
            {
                c=rf.readChar();
                if(c=='\n') break;
            }

            rf.close();
        }
        catch(IOException ie) {}
    }


    /**
     * Always writes the newest layout, VelreLia1e.cfg. The field order here is the format:
     * LoadConfiguration reads the same sequence, so a field added, removed or reordered must
     * change in both places together.
     */
    public static void SaveConfiguration()
    {
        int len=Global.InternalFilePath.length();

        try
        {
            // Each field's byte size follows from its write call: writeInt takes 4, writeBoolean
            // 1, and writeChars 2 per char plus 2 for the '\n'. Tracing from the start, the
            // leading int fills bytes 0-3 and Position_Format begins at byte 32, so a 3-char value
            // spans 8 bytes.
            File file=new File(Global.InternalFilePath+"/VelreLia1e.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "rw");
            // A leading 4-byte int of 0 that LoadConfiguration reads and discards; it must stay so
            // that every later field keeps its offset.
            rf.writeInt(0);
            rf.writeBoolean(Global.ButtonVibrate);
            rf.writeBoolean(Global.AlwaysCheckMoreDetailedMap);
            rf.writeInt(Global.mmPointerColor);
            rf.writeInt(Global.mmPointerSize);
            rf.writeBoolean(Global.ShowTrackTail);
            rf.writeInt(Global.mmTrackTailColor);
            rf.writeBoolean(Global.LogTrack2File);
            rf.writeInt(Global.SpeedUnit);
            rf.writeInt(Global.DistanceUnit);
            rf.writeInt(Global.AltitudeUnit);
            // Saved as text; LoadConfiguration maps this text back to an index in
            // Global.PositionFormats.
            rf.writeChars(Global.Position_Format + "\n");
            rf.writeBoolean(Global.IndexMapsStart);
            rf.writeBoolean(Global.CheckUpdates);
            rf.writeBoolean(Global.cfgWakeLockOn);
            rf.writeBoolean(Global.doAltitudeGeoidFix);
            rf.writeInt(Global.UserTrackPointReductionFactor);
            // The code page text saved here is applied again through cLib.SetDataFileCodepage
            // after loading.
            rf.writeChars(Global.DataFileCodePage + "\n");
            rf.writeBoolean(Global.ShowWpNames);
            rf.writeInt(Global.HeadingUnit);
            rf.writeBoolean(Global.mmShowProjectedLine);
            rf.writeInt(Global.mmProjectedLineWidth);
            rf.writeInt(Global.mmProjectedLineColor);
            rf.writeBoolean(Global.navGpsLineDraw);
            rf.writeInt(Global.navGpsLineWidth);
            rf.writeInt(Global.navGpsLineColor);
            rf.writeInt(Global.navLineStartWidth);
            rf.writeInt(Global.navLineStartColor);
            rf.writeInt(Global.RouteWpColor);
            rf.writeInt(Global.RouteWpSize);
            rf.writeBoolean(Global.ShowRouteWpNames);
            rf.writeInt(Global.RouteWpTextSize);
            rf.writeBoolean(Global.ShowRouteWpProximity);
            rf.writeInt(Global.RouteLineWidth);
            rf.writeInt(Global.RouteLineColor);
            rf.writeInt(Global.RouteLineHighlightColor);
            rf.writeBoolean(Global.RouteCheck90);
            rf.writeInt(Global.DefaultWpColor);
            rf.writeInt(Global.WpSize);
            rf.writeInt(Global.WpNameSize);
            rf.writeBoolean(Global.ShowWpDesc);
            rf.writeInt(Global.mmTrackTailWidth);
            rf.writeInt(Global.RouteWpProximity);

            // From here on, fields are grouped as LoadConfiguration reads them by version. Range
            // rings and waypoint proximity are read for versions above 0, the two log distances
            // above 1, the datum text above 2, and the rest above 3.
            rf.writeBoolean(Global.DrawRangeRings);
            rf.writeInt(Global.RangeRingsColor);
            rf.writeInt(Global.RangeRingsWidth);
            rf.writeInt(Global.RangeRingsNumber);
            rf.writeInt(Global.RangeRingsInterval);

            rf.writeBoolean(Global.ShowWpProximity);
            rf.writeBoolean(Global.CheckWpProximity);

            rf.writeInt(Global.TrackTailLogDistance);
            rf.writeInt(Global.FileLogDistance);

            // The datum is stored as its text name rather than as an index; LoadConfiguration
            // turns the name back into an index with cLib.FindDisplayDatumNum.
            String DatumStr=cLib.GetDatumString(cLib.GetDisplayDatum(0));
            rf.writeChars(DatumStr+"\n");
            rf.writeBoolean(Global.UsePointerFromFile);
            rf.writeChars(Global.UserPointerFileName+"\n");
            rf.writeInt(Global.mmScreenPosition);

            rf.writeBoolean(Global.UseHardwareCompass);
            rf.writeBoolean(Global.doDrawCompassMap);
            rf.writeBoolean(Global.AllowWpDragging);
            rf.writeBoolean(Global.mmPointerSolid);

            rf.close();

            // Applied only after the file is closed; an IOException earlier skips this call, but
            // SaveConfigurationX2 below runs either way.
            cLib.SetDataFileCodepage(Global.DataFileCodePage);
        }
        catch(IOException ie) {}

        SaveConfigurationX2();
    }

    /**
     * Finds the newest configuration file present, from VelreLia1e.cfg back to VelreLia1a.cfg, and
     * reads its fields into Global in SaveConfiguration's order, reading later field groups only
     * when the file's version allows. When none of the five files exists it returns before
     * LoadConfigurationX2 is called; otherwise LoadConfigurationX2 runs after the try, even if
     * reading failed part way.
     */
    public static void LoadConfiguration()
    {
        char c=' ';
        int version=0;
        boolean exists;

        try
        {
            // Older config files hold fewer fields; version selects how many are read
            File file=new File(Global.InternalFilePath+"/VelreLia1e.cfg");
            // Version per file: 1e is 4, 1d is 3, both 1c and 1b are 1, and 1a is 0. For example,
            // a 1d file gives version 3, so reading stops after the datum text, and the pointer
            // file, screen position, compass, dragging and pointer-solid fields keep their current
            // values.
            exists=Global.FileExists(Global.InternalFilePath+"/VelreLia1e.cfg");
            if(exists==true) { version=4; }
            else
            {
                file=new File(Global.InternalFilePath+"/VelreLia1d.cfg");
                exists=Global.FileExists(Global.InternalFilePath+"/VelreLia1d.cfg");
                if(exists==true) { version=3; }
                else
                {
                    file=new File(Global.InternalFilePath+"/VelreLia1c.cfg");
                    exists=Global.FileExists(Global.InternalFilePath+"/VelreLia1c.cfg");
                    if(exists==true) { version=1; }
                    else
                    {
                        file=new File(Global.InternalFilePath+"/VelreLia1b.cfg");
                        exists=Global.FileExists(Global.InternalFilePath+"/VelreLia1b.cfg");
                        if(exists==true) { version=1; }
                        else
                        {
                            file=new File(Global.InternalFilePath+"/VelreLia1a.cfg");
                            exists=Global.FileExists(Global.InternalFilePath+"/VelreLia1a.cfg");
                            if(exists==true) { version=0; }
                            else
                            {
                                // Leaves the method entirely, so no Global field changes and
                                // configX2.cfg is not read.
                                return;
                            }
                        }
                    }
                }
            }

            RandomAccessFile rf=new RandomAccessFile(file, "r");
            // Discards the leading int that SaveConfiguration writes as 0.
            rf.readInt();
            Global.ButtonVibrate=rf.readBoolean();
            Global.AlwaysCheckMoreDetailedMap=rf.readBoolean();
            Global.mmPointerColor=rf.readInt();
            Global.mmPointerSize=rf.readInt();
            Global.ShowTrackTail=rf.readBoolean();
            Global.mmTrackTailColor=rf.readInt();
            Global.LogTrack2File=rf.readBoolean();
            Global.SpeedUnit=rf.readInt();
            Global.DistanceUnit=rf.readInt();
            Global.AltitudeUnit=rf.readInt();
            // The string is rebuilt from empty. If readChar throws before '\n', the partial text
            // remains, and the rest of this method's reads, the code page step and the format
            // lookup are skipped.
            Global.Position_Format="";
            while(true)
            {
                c=rf.readChar();
                if(c=='\n') break;
                Global.Position_Format+=c;
            }
            Global.IndexMapsStart=rf.readBoolean();
            Global.CheckUpdates=rf.readBoolean();
            Global.cfgWakeLockOn=rf.readBoolean();
            Global.doAltitudeGeoidFix=rf.readBoolean();
            Global.UserTrackPointReductionFactor=rf.readInt();
            Global.DataFileCodePage="";
            while(true)
            {
                c=rf.readChar();
                if(c=='\n') break;
                Global.DataFileCodePage+=c;
            }
            Global.ShowWpNames=rf.readBoolean();
            Global.HeadingUnit=rf.readInt();
            Global.mmShowProjectedLine=rf.readBoolean();
            Global.mmProjectedLineWidth=rf.readInt();
            Global.mmProjectedLineColor=rf.readInt();
            Global.navGpsLineDraw=rf.readBoolean();
            Global.navGpsLineWidth=rf.readInt();
            Global.navGpsLineColor=rf.readInt();
            Global.navLineStartWidth=rf.readInt();
            Global.navLineStartColor=rf.readInt();
            Global.RouteWpColor=rf.readInt();
            Global.RouteWpSize=rf.readInt();
            Global.ShowRouteWpNames=rf.readBoolean();
            Global.RouteWpTextSize=rf.readInt();
            Global.ShowRouteWpProximity=rf.readBoolean();
            Global.RouteLineWidth=rf.readInt();
            Global.RouteLineColor=rf.readInt();
            Global.RouteLineHighlightColor=rf.readInt();
            Global.RouteCheck90=rf.readBoolean();
            Global.DefaultWpColor=rf.readInt();
            Global.WpSize=rf.readInt();
            Global.WpNameSize=rf.readInt();
            Global.ShowWpDesc=rf.readBoolean();
            Global.mmTrackTailWidth=rf.readInt();
            Global.RouteWpProximity=rf.readInt();

            // Read only for version 1 and above; a version 0 file lacks these fields, so the
            // Global values stay as they were.
            if(version>0)
            {
                Global.DrawRangeRings=rf.readBoolean();
                Global.RangeRingsColor=rf.readInt();
                Global.RangeRingsWidth=rf.readInt();
                Global.RangeRingsNumber=rf.readInt();
                Global.RangeRingsInterval=rf.readInt();
                Global.ShowWpProximity=rf.readBoolean();
                Global.CheckWpProximity=rf.readBoolean();
            }

            if(version>1)
            {
                Global.TrackTailLogDistance=rf.readInt();
                Global.FileLogDistance=rf.readInt();
            }

            // The saved datum name is looked up and applied through cLib rather than stored in
            // Global.
            if(version>2)
            {
                String DatumStr="";
                while(true)
                {
                    c=rf.readChar();
                    if(c=='\n') break;
                    DatumStr+=c;
                }
                int DatumInd=cLib.FindDisplayDatumNum(DatumStr);
                cLib.SetDisplayDatum(DatumInd);
            }

            if(version>3)
            {
                Global.UsePointerFromFile=rf.readBoolean();
                String fileName="";
                while(true)
                {
                    c=rf.readChar();
                    if(c=='\n') break;
                    fileName+=c;
                }
                Global.UserPointerFileName=fileName;

                Global.mmScreenPosition=rf.readInt();

                Global.UseHardwareCompass=rf.readBoolean();
                Global.doDrawCompassMap=rf.readBoolean();
                Global.AllowWpDragging=rf.readBoolean();
            }

            // Same condition as the block above; mmPointerSolid is the last field of the 1e
            // layout.
            if(version>3)
            {
                Global.mmPointerSolid=rf.readBoolean();
            }


            rf.close();
            // Reached only when every read above succeeded.
            cLib.SetDataFileCodepage(Global.DataFileCodePage);
            // The position format index defaults to 2 and is replaced by the index of the
            // PositionFormats entry equal to Position_Format. The loop has no break, so with
            // duplicate entries the last match wins; a text that matches no entry leaves 2.
            Global.mmPositionFormat=2;
            for(int i=0; i<Global.mmPositionFormatNumber; i++)
            {
                if(Global.Position_Format.equals(Global.PositionFormats[i]))
                {
                    Global.mmPositionFormat=i;
                }
            }
        }
        catch(IOException ie) {}

        // Runs after any failure inside the try, but not after the early return taken when no
        // configuration file exists.
        LoadConfigurationX2();
    }



    /**
     * Writes three track arrow settings to configX2.cfg: a 1-byte boolean, then two 4-byte ints, 9
     * bytes in all, in the order LoadConfigurationX2 reads them.
     */
    public static void SaveConfigurationX2()
    {
        try
        {
            File file=new File(Global.InternalFilePath+"/configX2.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "rw");

            rf.writeBoolean(Global.drawTrackArrows);
            rf.writeInt(Global.trackMinArrowPixelSeparation2);
            rf.writeInt(Global.trackArrowSize);

            rf.close();
        }
        catch(IOException ie){}

    }

    /**
     * Reads configX2.cfg in SaveConfigurationX2's order. A missing file leaves all three Global
     * values unchanged, and a short file leaves the values after the break point unchanged.
     */
    public static void LoadConfigurationX2()
    {
        try
        {
            File file=new File(Global.InternalFilePath+"/configX2.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "r");

            Global.drawTrackArrows=rf.readBoolean();
            Global.trackMinArrowPixelSeparation2=rf.readInt();
            Global.trackArrowSize=rf.readInt();

            rf.close();
        }
        catch(IOException ie){}

    }



    /**
     * Saves view, page, odometer and extreme values, the two orientation parameter file names and
     * the search settings to VelreLia2.cfg, then always calls SaveScaleConfig, even when the write
     * failed.
     */
    public static void SaveCurrentState()
    {
        String fileName=Global.InternalFilePath+"/VelreLia2.cfg";
        try
        {
            File file=new File(fileName);
            RandomAccessFile rf=new RandomAccessFile(file, "rw");

            rf.writeBoolean(Global.mmCourseUp);
            rf.writeInt(Global.DrawPerspective1);
            rf.writeInt(Global.ActivePageNumber);
            // Each odometer is stored as its 8-byte distance followed by its 1-byte on flag, and
            // LoadCurrentState reads them back in the same pairs.
            rf.writeDouble(Global.Odometer1);
            rf.writeBoolean(Global.Odometer1On);
            rf.writeDouble(Global.Odometer2);
            rf.writeBoolean(Global.Odometer2On);
            rf.writeDouble(Global.Odometer3);
            rf.writeBoolean(Global.Odometer3On);
            rf.writeDouble(Global.maxSpeed);
            rf.writeDouble(Global.maxAltitude);
            rf.writeDouble(Global.minAltitude);
            rf.writeDouble(Global.maxAcceleration);
            rf.writeDouble(Global.minAcceleration);
            // Two newline-terminated texts in the middle of the record; a newline inside either
            // one would shift every later field on load.
            rf.writeChars(Global.ParFilePortrait+"\n");
            rf.writeChars(Global.ParFileLandscape+"\n");
            rf.writeBoolean(Global.NameSearchLeft);
            rf.writeInt(Global.wpEditPosFormat);
            rf.writeBoolean(Global.WpSearchLeft);

            rf.close();
         }
        catch(IOException ie){}

        SaveScaleConfig();
    }

    /**
     * Reads VelreLia2.cfg in SaveCurrentState's order; fields after a read failure keep their
     * previous values.
     */
    public static void LoadCurrentState()
    {

        char c;

        try
        {
            String fileName=Global.InternalFilePath+"/VelreLia2.cfg";
            File file=new File(fileName);
            RandomAccessFile rf=new RandomAccessFile(file, "r");

            Global.mmCourseUp=rf.readBoolean();
            Global.DrawPerspective1=rf.readInt();
            Global.ActivePageNumber=rf.readInt();
            // NewPageNumber is set to the restored page as well, so both start out equal.
            Global.NewPageNumber=Global.ActivePageNumber;
            Global.Odometer1=rf.readDouble();
            Global.Odometer1On=rf.readBoolean();
            Global.Odometer2=rf.readDouble();
            Global.Odometer2On=rf.readBoolean();
            Global.Odometer3=rf.readDouble();
            Global.Odometer3On=rf.readBoolean();
            Global.maxSpeed=rf.readDouble();
            Global.maxAltitude=rf.readDouble();
            Global.minAltitude=rf.readDouble();
            Global.maxAcceleration=rf.readDouble();
            Global.minAcceleration=rf.readDouble();

            Global.ParFilePortrait="";
            while(true)
            {
                c=rf.readChar();
                if(c=='\n') break;
                Global.ParFilePortrait+=c;
            }
            Global.ParFileLandscape="";
            while(true)
            {
                c=rf.readChar();
                if(c=='\n') break;
                Global.ParFileLandscape+=c;
            }

            Global.NameSearchLeft=rf.readBoolean();
            Global.wpEditPosFormat=rf.readInt();
            Global.WpSearchLeft=rf.readBoolean();

            rf.close();
        }
        catch(IOException ie){}

        // Called whether or not VelreLia2.cfg could be read.
        LoadScaleConfig();
    }

    /**
     * FilePaths.cfg holds two newline-terminated texts: the map path, then the data path.
     */
    public static void SaveFilePaths()
    {
        try
        {
            File file=new File(Global.InternalFilePath+"/FilePaths.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "rw");

            rf.writeChars(Global.MapFilePath+"\n");
            rf.writeChars(Global.DataFilePath+"\n");

            rf.close();
        }
        catch(IOException ie){}
    }

    /**
     * Reads the two paths in saved order. A missing file leaves both unchanged, while a file
     * holding only one line leaves DataFilePath empty.
     */
    public static void LoadFilePaths()
    {
        char c=' ';
        try
        {
            String fileName=Global.InternalFilePath+"/FilePaths.cfg";
            RandomAccessFile rf=new RandomAccessFile(fileName, "r");

            Global.MapFilePath="";
            while(true)
            {
                c=rf.readChar();
                if(c=='\n') break;
                Global.MapFilePath+= c;
            }

            Global.DataFilePath="";
            while(true)
            {
                c=rf.readChar();
                if(c=='\n') break;
                Global.DataFilePath+= c;
            }
            rf.close();
        }
        catch(IOException ie) {}
    }


    /**
     * MapFilePath2 is kept in a file of its own, as one newline-terminated text.
     */
    public static void SaveMapFilePath2()
    {
        try
        {
            File file=new File(Global.InternalFilePath+"/MapFilePath2.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "rw");

            rf.writeChars(Global.MapFilePath2+"\n");

            rf.close();
        }
        catch(IOException ie){}
    }

    /**
     * A missing file leaves MapFilePath2 unchanged; once the file is open, the value is cleared
     * and rebuilt from its first line.
     */
    public static void LoadMapFilePath2()
    {
        char c=' ';
        try
        {
            String fileName=Global.InternalFilePath+"/MapFilePath2.cfg";
            RandomAccessFile rf=new RandomAccessFile(fileName, "r");

            Global.MapFilePath2="";
            while(true)
            {
                c=rf.readChar();
                if(c=='\n') break;
                Global.MapFilePath2+=c;
            }

            rf.close();
        }
        catch(IOException ie) {}
    }

    /**
     * LastMap.cfg holds a single newline-terminated path.
     */
    public static void SaveLastMapCfg()
    {
        try
        {
            File file=new File(Global.InternalFilePath+"/LastMap.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "rw");

            rf.writeChars(Global.LastMap+"\n");

            rf.close();
        }
        catch(IOException ie){}
    }

    /**
     * Reads the last map path and falls back to world.map under sdAppPath when nothing was read.
     */
    public static void LoadLastMapCfg()
    {
        try
        {
            // Cleared before the file is opened, so a missing file also ends with an empty value
            // and takes the default below.
            Global.LastMap="";
            String fileName=Global.InternalFilePath+"/LastMap.cfg";
            RandomAccessFile rf=new RandomAccessFile(fileName, "r");

            Global.LastMap="";
            char c;
            while(true)
            {
                c=rf.readChar();
                if(c=='\n') break;
                Global.LastMap+=c;
            }

            rf.close();
        }
        catch(IOException ie) {}

        // This holds for a missing file and for a file whose first char is '\n'; in both cases
        // LastMap is still the empty literal assigned above.
        if(Global.LastMap=="")
        {
            // Default to world map
            Global.LastMap=Global.sdAppPath+"/Maps/world.map";
        }

    }


    /**
     * Stores Global.ZoomNum as one 4-byte int.
     */
    public static void SaveLastZoomCfg()
    {
        try
        {
            File file=new File(Global.InternalFilePath+"/LastZoom.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "rw");

            rf.writeInt(Global.ZoomNum);

            rf.close();
        }
        catch(IOException ie){}
    }

    /**
     * Restores ZoomNum, keeps the current value when the file cannot be read, and then applies the
     * upper bound.
     */
    public static void LoadLastZoomCfg()
    {
        try
        {
            String fileName=Global.InternalFilePath+"/LastZoom.cfg";
            RandomAccessFile rf=new RandomAccessFile(fileName, "r");

            Global.ZoomNum=rf.readInt();

            rf.close();
        }
        catch(IOException ie) {}

        // Only values above NumZoomLevels are replaced; with NumZoomLevels of 10, a stored 11
        // becomes Zoom100 while 10 is kept. The check runs even when the file was not read.
        if(Global.ZoomNum>Global.NumZoomLevels)
        {
            // Out of range, fall back to 100% zoom
            Global.ZoomNum=Global.Zoom100;
        }
    }



    /**
     * 16 bytes: latitude then longitude as doubles, in the order LoadLastMapPosition reads them.
     */
    public static void SaveLastMapPosition()
    {
        try
        {
            File file=new File(Global.InternalFilePath+"/LastMapPosition.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "rw");

            rf.writeDouble(Global.LastMapPosLat);
            rf.writeDouble(Global.LastMapPosLon);

            rf.close();
        }
        catch(IOException ie){}

    }

    /**
     * Reads the two doubles in the order SaveLastMapPosition wrote them; a missing or short file
     * leaves one or both coordinates unchanged.
     */
    public static void LoadLastMapPosition()
    {
        try
        {
            File file=new File(Global.InternalFilePath+"/LastMapPosition.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "r");

            Global.LastMapPosLat=rf.readDouble();
            Global.LastMapPosLon=rf.readDouble();

            rf.close();
        }
        catch(IOException ie) {}

    }

    /**
     * One newline-terminated text holding the last name search file.
     */
    public static void SaveLastNameSearchFileCfg()
    {
        try
        {
            File file=new File(Global.InternalFilePath+"/LastNameSearchFile.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "rw");

                rf.writeChars(Global.lastNameSearchFileName+"\n");

            rf.close();
        }
        catch(IOException ie){}

    }

    /**
     * Reads the last name search file path and, when it is empty, supplies a default under
     * NameSearchFilePath that depends on Global.polaris.
     */
    public static void LoadLastNameSearchFileCfg()
    {
        try
        {
            Global.lastNameSearchFileName="";
            File file=new File(Global.InternalFilePath+"/LastNameSearchFile.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "r");

                char c;
                while(true)
                {
                    c=rf.readChar();
                    if(c=='\n') break;
                    Global.lastNameSearchFileName+=c;
                }

            rf.close();
        }
        catch(IOException ie){}

        // When polaris is set, the Australian place names file is chosen first, which makes the
        // next test false; otherwise an empty value falls through to world cities.
        if(Global.polaris)
        {
            if(Global.lastNameSearchFileName=="") Global.lastNameSearchFileName=Global.NameSearchFilePath+"/Australia Place Names.names";
        }

        if(Global.lastNameSearchFileName=="") Global.lastNameSearchFileName=Global.NameSearchFilePath+"/world cities.names";

    }


    /**
     * One newline-terminated text holding the last language file name.
     */
    public static void SaveLastLanguageFileCfg()
    {
        try
        {
            File file=new File(Global.InternalFilePath+"/LastLanguageFile.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "rw");

                rf.writeChars(Global.lastLanguageFileName+"\n");

            rf.close();
        }
        catch(IOException ie){}

    }

    /**
     * Reads the language file name, which is cleared first so a missing file leaves it empty, then
     * applies the name search file defaults used by LoadLastNameSearchFileCfg.
     */
    public static void LoadLastLanguageFileCfg()
    {
        try
        {
            Global.lastLanguageFileName="";
            File file=new File(Global.InternalFilePath+"/LastLanguageFile.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "r");

                char c;
                while(true)
                {
                    c=rf.readChar();
                    if(c=='\n') break;
                    Global.lastLanguageFileName+=c;
                }

            rf.close();
        }
        catch(IOException ie){}

        if(Global.polaris)
        {
            if(Global.lastNameSearchFileName=="") Global.lastNameSearchFileName=Global.NameSearchFilePath+"/Australia Place Names.names";
        }

        if(Global.lastNameSearchFileName=="") Global.lastNameSearchFileName=Global.NameSearchFilePath+"/world cities.names";

    }


    /**
     * Writes the route number as a 4-byte int, followed by the route file name as
     * newline-terminated text.
     */
    public static void SaveLastRouteFileCfg()
    {
        try
        {
            File file=new File(Global.InternalFilePath+"/LastRouteFile.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "rw");

                rf.writeInt(Global.lastRouteNum);
                rf.writeChars(Global.lastRouteFileName+"\n");

            rf.close();
        }
        catch(IOException ie){}

    }

    /**
     * Resets the route name and number before reading, so a missing file yields an empty name and
     * route 0, while a file that ends after the int keeps the number read with an empty name. The
     * defaults applied at the end match those in LoadLastNameSearchFileCfg.
     */
    public static void LoadLastRouteFileCfg()
    {
        Global.lastRouteFileName="";
        Global.lastRouteNum=0;
        try
        {
            File file=new File(Global.InternalFilePath+"/LastRouteFile.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "r");

            Global.lastRouteNum=rf.readInt();
            char c;
            while(true)
            {
                c=rf.readChar();
                if(c=='\n') break;
                Global.lastRouteFileName+=c;
            }

            rf.close();
        }
        catch(IOException ie){}

        if(Global.polaris)
        {
            if(Global.lastNameSearchFileName=="") Global.lastNameSearchFileName=Global.NameSearchFilePath+"/Australia Place Names.names";
        }

        if(Global.lastNameSearchFileName=="") Global.lastNameSearchFileName=Global.NameSearchFilePath+"/world cities.names";

    }



    /**
     * Always writes exactly 32 lines, one per slot of mruMapList2, with empty slots saved as a
     * bare '\n'.
     */
    public static void SaveMruMapList()
    {
        try
        {
            File file=new File(Global.InternalFilePath+"/MruMapList.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "rw");

            for(int i=0; i<32; i++)
            {
                rf.writeChars(Global.mruMapList2[i]+"\n");
            }

            rf.close();
        }
        catch(IOException ie){}
    }

    /**
     * Clears all 32 slots, then fills them line by line from MruMapList.cfg; a missing file leaves
     * them all empty.
     */
    public static void LoadMruMapList()
    {
        char c;
        try
        {
            for(int i=0; i<32; i++) Global.mruMapList2[i]="";

            String fileName=Global.InternalFilePath+"/MruMapList.cfg";

            if( Global.FileExists(fileName)==false)
            {
                return;
            }

            RandomAccessFile rf=new RandomAccessFile(fileName, "r");

            for(int i=0; i<32; i++)
            {
                // Each slot has its own try, so when the file ends early the slot being read keeps
                // its partial text and every later slot fails at once and stays empty. The loop
                // still finishes and closes the file; for example, a file with 5 lines fills slots
                // 0 to 4.
                try
                {
                    Global.mruMapList2[i]="";
                    while(true)
                    {
                        c=rf.readChar();
                        if(c=='\n') break;
                        Global.mruMapList2[i]+= c;
                    }
                }
                catch(Exception e){}
            }
            rf.close();
        }
        catch(IOException ie) {}
    }



    /**
     * Stores Global.lastUpdateCheck as a 4-byte int.
     */
    public static void SaveLastUpdateCheck()
    {
        try
        {
            File file=new File(Global.InternalFilePath+"/LastUpdateCheck.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "rw");
            rf.writeInt(Global.lastUpdateCheck);
            rf.close();
        }
        catch(IOException ie){}
    }

    /**
     * Loads the stored int into Global.lastUpdateCheck; the return value is always 0, so callers
     * read the result from Global.
     */
    public static float LoadLastUpdateCheck()
    {
        try
        {
            File file=new File(Global.InternalFilePath+"/LastUpdateCheck.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "r");
            Global.lastUpdateCheck=rf.readInt();
            rf.close();
        }
        catch(IOException ie){}
        return 0;
    }



    /**
     * Reads the first text line of speed_factor.dat under sdAppPath and converts it with
     * Global.Value, turning a result of exactly 0.0 into 1.0. A missing file leaves GpsSpeedFactor
     * unchanged.
     */
    public static void LoadGpsSpeedFactor()
    {
        String ln=null;
        try
        {
            FileInputStream fstream = new FileInputStream(Global.sdAppPath+"/speed_factor.dat");
            BufferedInputStream bstream = new BufferedInputStream(fstream);
            DataInputStream in = new DataInputStream(bstream);

            ln=in.readLine();
            Global.GpsSpeedFactor=Global.Value(ln);
            if(Global.GpsSpeedFactor==0.0) Global.GpsSpeedFactor=1.0;
            fstream.close();
            bstream.close();
            in.close();
        }
        catch(IOException ie){}
    }


    /**
     * GpsType.cfg holds the GPS type as one newline-terminated text.
     */
    public static void SaveGpsType()
    {
        try
        {
            File file=new File(Global.InternalFilePath+"/GpsType.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "rw");
            rf.writeChars(Global.GpsTypeString+"\n");

            rf.close();
        }
        catch(IOException ie){}
    }


    public static void LoadGpsType()
    {
        char c;
        try
        {
            File file=new File(Global.InternalFilePath+"/GpsType.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "r");

            Global.GpsTypeString="";
            while(true)
            {
                c=rf.readChar();
                if(c=='\n') break;
                Global.GpsTypeString+=c;
            }
            // Only the exact text "Internal GPS" gives type 1; any other text, including an empty
            // line, gives 2. If the file is missing or ends before '\n', GpsType is left
            // unchanged.
            Global.GpsType=2;
            if( Global.GpsTypeString.equals("Internal GPS") ) Global.GpsType=1;

            rf.close();
        }
        catch(IOException ie){}
    }



    /**
     * Writes scale visibility and the stored position: one boolean, then two ints, 9 bytes in all.
     */
    public static void SaveScaleConfig()
    {
        try
        {
            File file=new File(Global.InternalFilePath+"/Scale.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "rw");

            rf.writeBoolean(Global.scaleShow);
            rf.writeInt(Global.scalePosX1stored);
            rf.writeInt(Global.scalePosY1stored);

            rf.close();
        }
        catch(IOException ie){}
    }

    /**
     * Reads Scale.cfg and copies the stored position into the working scalePosX1 and scalePosY1,
     * so both pairs are equal after loading; the return value is always 0.
     */
    public static float LoadScaleConfig()
    {
        try
        {
             File file=new File(Global.InternalFilePath+"/Scale.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "r");

            Global.scaleShow=rf.readBoolean();
            Global.scalePosX1stored=rf.readInt();
            Global.scalePosY1stored=rf.readInt();

            // Copied only when all three reads succeed; on failure the working position is left as
            // it was.
            Global.scalePosX1=Global.scalePosX1stored;
            Global.scalePosY1=Global.scalePosY1stored;

            rf.close();
        }
        catch(IOException ie){}

        return 0;
    }



    /**
     * A single 1-byte boolean.
     */
    public static void SaveNorthPointerFix()
    {
        try
        {
            File file=new File(Global.InternalFilePath+"/NorthPointerFix.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "rw");

            rf.writeBoolean(Global.doNorthPointerFix);

            rf.close();
        }
        catch(IOException ie) {}
    }

    /**
     * Reads the one boolean and leaves doNorthPointerFix unchanged if the file is missing or
     * empty; it always returns 0.
     */
    public static float LoadNorthPointerFix()
    {

        try
        {
                File file=new File(Global.InternalFilePath+"/NorthPointerFix.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "r");

                Global.doNorthPointerFix=rf.readBoolean();

            rf.close();
        }
        catch(IOException ie) {}

        return 0;
    }

    /**
     * Writes nothing: opening in "rw" mode creates an empty UseBluetoothGPS.cfg if none exists and
     * leaves an existing file as it was.
     */
    public static void xxxSaveUseBluetoothGPS()
    {
        try
        {
            File file=new File(Global.InternalFilePath+"/UseBluetoothGPS.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "rw");
            rf.close();
        }
        catch(IOException ie) {}
    }

    /**
     * Only opens and closes the file without reading; it returns 0 whether or not the file exists.
     */
    public static float xxxLoadUseBluetoothGPS()
    {
        try
        {
            File file=new File(Global.InternalFilePath+"/UseBluetoothGPS.cfg");
            RandomAccessFile rf=new RandomAccessFile(file, "r");
            rf.close();
        }
        catch(IOException ie) {}

        return 0;
    }
}
