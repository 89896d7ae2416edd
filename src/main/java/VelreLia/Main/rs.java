/*
 * Holds the translation table and default interface strings. LoadStrings reads a comma-separated
 * translation file in two passes. The first pass reads it as UTF-8 to find the code page line and
 * map that line to a Java charset name. The second pass reads it again in that charset to collect
 * the name, version and language fields and to fill rss with text lines. rs() looks up a string in
 * rss and returns its translation, or the input itself when there is none. readString decodes a
 * CR-terminated byte line with the charset that LoadStrings chose. NumStrings is the shared state:
 * zero means no translations are available.
 */
package VelreLia.Main;

import VelreLia.Main.util.ObfuscatedString;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class rs {

    // devuelve la traducción de s, o s si no hay traducción
    public static String rs(String s) {
        if (NumStrings == 0)
            return s;
        if (s.length() == 0)
            return s;
        try {
            // rss is read as pairs: the key is in an even slot and its translation in the next
            // slot, so the loader's lines must alternate key and translation. If rss[0] is
            // "Distance" and rss[1] is "Distancia", rs("Distance") returns "Distancia". The scan
            // is linear, so each call costs up to NumStrings / 2 comparisons.
            for (int i = 0; i < NumStrings; i += 2)
                if (s.equals(rss[i])) {
                    if (rss[i + 1].length() > 0)
                        return rss[i + 1];
                    else
                        return s;
                }

        } catch (Exception exception) {
            // Any exception during the scan is printed, and the method falls through to return the
            // input unchanged.
            exception.printStackTrace();
        }
        return s;
    }


    // lee una línea terminada en CR y la convierte según la codificación del idioma
    public static String readString(DataInputStream stream) {
        // Reads up to 1200 bytes until a CR and consumes the byte after the CR. Without a CR in
        // that span the result is "". An IOException, such as the end of the stream, ends the read.
        byte buffer[] = new byte[1202];
        int length = 0;
        for (int i = 0; i < 1200; i++) {
            try {
                byte b = stream.readByte();
                if (b == 13) {
                    // The byte after CR is read and discarded, which expects CR LF line endings.
                    stream.readByte();
                    // The bytes are decoded with Global.transLanguageID, so LoadStrings must
                    // already have set it to the file's charset.
                    String s = new String(buffer, 0, length, Global.transLanguageID);
                    byte utf8Bytes[] = s.getBytes("UTF8");
                    return new String(utf8Bytes);
                }
                buffer[length] = b;
                length++;
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
                break;
            }
        }
        return "";
    }


    // carga traducción
    public static void LoadStrings(String filename) {
        FileInputStream fis = null;
        InputStreamReader isr;
        BufferedReader br;
        // All language metadata and NumStrings are reset before anything is read, so a missing
        // file leaves English, UTF-8 and no translations.
        Global.transName1 = "";
        Global.transName2 = "";
        Global.transName3 = "";
        Global.transVersion = "";
        Global.transLanguageName = "English";
        Global.transLanguageID = "UTF-8";
        int i = 0;
        // While NumStrings is 0, rs() returns its input untranslated; the real count is stored
        // only after the second pass ends.
        NumStrings = 0;
        if (!Global.FileExists(filename))
            return;
        try {
            fis = new FileInputStream(filename);
            isr = new InputStreamReader(fis, "UTF-8");
            br = new BufferedReader(isr);
            // The first pass only looks for the code page line and breaks at the first one; every
            // other line is ignored here.
            do {
                String line = br.readLine();
                if (line == null)
                    break;
                line = line.trim();
                String key = Global.CommaReadString(line, 1, "");
                String codePage;
                if (key.equals("Language Code Page")) {
                    codePage = Global.CommaReadString(line, 2, "");
                    Global.transLanguageID = codePage;
                    // The checks run in order and a later match overwrites an earlier one. Each is
                    // a substring test, so "1251" or "CP1251" both become windows-1251. A value
                    // that matches no check is kept as the raw charset name for the second pass.
                    // If InputStreamReader rejects that name, the resulting IOException is caught,
                    // the pass is skipped and no translations load.
                    if (codePage.indexOf("1250") >= 0)
                        Global.transLanguageID = "windows-1250";
                    if (codePage.indexOf("1251") >= 0)
                        Global.transLanguageID = "windows-1251";
                    if (codePage.indexOf("1252") >= 0)
                        Global.transLanguageID = "windows-1252";
                    if (codePage.indexOf("1253") >= 0)
                        Global.transLanguageID = "windows-1253";
                    if (codePage.indexOf("1254") >= 0)
                        Global.transLanguageID = "windows-1254";
                    if (codePage.indexOf("1255") >= 0)
                        Global.transLanguageID = "windows-1255";
                    if (codePage.indexOf("1256") >= 0)
                        Global.transLanguageID = "windows-1256";
                    if (codePage.indexOf("1257") >= 0)
                        Global.transLanguageID = "windows-1257";
                    if (codePage.indexOf("1258") >= 0)
                        Global.transLanguageID = "windows-1258";
                    if (codePage.indexOf("874") >= 0)
                        Global.transLanguageID = "Cp874";
                    if (codePage.indexOf("932") >= 0)
                        Global.transLanguageID = "Cp932";
                    if (codePage.indexOf("936") >= 0)
                        Global.transLanguageID = "Cp936";
                    if (codePage.indexOf("949") >= 0)
                        Global.transLanguageID = "MS949";
                    if (codePage.indexOf("950") >= 0)
                        Global.transLanguageID = "Cp950";
                    if (codePage.indexOf("UNICODE") >= 0)
                        Global.transLanguageID = "UTF-8";
                    if (codePage.indexOf("UTF-8") >= 0)
                        Global.transLanguageID = "UTF-8";
                    break;
                }
            } while (true);
            fis.close();
            isr.close();
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            try { fis.close(); } catch (IOException e2) { }
        }

        // The second pass reopens the file in the charset chosen above, which is UTF-8 when no
        // code page line exists.
        try {
            fis = new FileInputStream(filename);
            isr = new InputStreamReader(fis, Global.transLanguageID);
            br = new BufferedReader(isr);
            do {
                String line = br.readLine();
                if (line == null)
                    break;
                line = line.trim();
                String key = Global.CommaReadString(line, 1, "");
                if (key.equals("name1"))
                    Global.transName1 = Global.CommaReadString(line, 2, "");
                if (key.equals("name2"))
                    Global.transName2 = Global.CommaReadString(line, 2, "");
                if (key.equals("name3"))
                    Global.transName3 = Global.CommaReadString(line, 2, "");
                if (key.equals("version"))
                    Global.transVersion = Global.CommaReadString(line, 2, "");
                if (key.equals("LanguageName"))
                    Global.transLanguageName = Global.CommaReadString(line, 2, "");
                // A line qualifies when it is longer than 10 characters and starts with "Text" or
                // "*Trans*". Its value is everything from index 11, minus one trailing quote. For
                // example, the line Text0001, "Distance" stores Distance.
                if (line.length() > 10 && (line.substring(0, 4).equals("Text") || line.substring(0, 7).equals("*Trans*"))) {
                    // A qualifying line of exactly 11 characters stores an empty string, which
                    // rs() treats as untranslated.
                    if (line.length() > 11) {
                        if (line.substring(line.length() - 1, line.length()).equals("\""))
                            rss[i] = line.substring(11, line.length() - 1);
                        else
                            rss[i] = line.substring(11, line.length());
                    } else {
                        rss[i] = "";
                    }
                    i++;
                    // Loading stops once i passes maxStrings - 5 (2495), so at most 2496 slots of
                    // the 2500-slot array are filled.
                    if (i > maxStrings - 5)
                        break;
                }
            } while (true);
            fis.close();
            isr.close();
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            try { fis.close(); } catch (IOException e2) { }
        }
        // The count is stored even when a read error ended the pass early, so a partly loaded
        // table is still used.
        NumStrings = i;
    }

    /**
     * Capacity must stay at least maxStrings, which bounds the loader.
     */
    static String rss[] = new String[2500];
    static int maxStrings = 2500;
    /**
     * This counts filled rss slots, keys plus translations, not pairs.
     */
    static int NumStrings = 0;
    static String NoValue = "no value";
    static String Deleted = "Deleted";
    static String NoMapImage = "Map Image not Loaded";
    static String Page = "Page";
    static String NewVersion = "There is a new VelreLia version available.";
    static String TrialVersion = (new ObfuscatedString(new long[]{
            8966050091681927421L, 1990827250740236769L, -102094199104212975L
    })).toString();
    static String NagString = (new ObfuscatedString(new long[]{
            -3466442226899081896L, -2334664265211938382L, 4876376200602341354L,
            8214343333017915938L, -2528822659971458525L, 7012650743136634935L,
            3088603128925807637L, -7150075679310836605L, -6717929267950629116L,
            -1044651366022513401L
    })).toString();
    static String ResetMaxSpeed = "Reset Max Speed";
    static String ResetMaxAcceleration = "Reset Max Acceleration";
    static String ResetMinAcceleration = "Reset Min Acceleration";
    static String ResetMinAltitude = "Reset Min Elevation";
    static String ResetMaxAltitude = "Reset Max Elevation";
    static String ResetAverageSpeed = "Reset Average Speed";
    static String ResetOdometer = "Reset Odometer";
    static String OdometerReset = "Odometer has been Reset";
    static String OdometerOn = "Odometer is On";
    static String OdometerOFF = "Odometer is Off";
    static String Always = "undefined";
    static String Never = "undefined";
}
