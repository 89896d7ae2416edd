/*
 * A file picker activity: it opens a start folder chosen by the static FileType, lists subfolders
 * and files that end in one of up to two upper-case extensions, and passes the tapped file to the
 * matching loader. onCreate calls one browseTo* method, which sets fext/fext2 and a start path.
 * browseTo climbs to the nearest existing directory and calls fill, which rebuilds
 * directoryEntries either as names relative to currentDirectory or, outside every configured
 * storage path, as the list of storage roots. onListItemClick turns the tapped entry back into a
 * File and opens it if it is a folder. For a file, it either records the path in Global and
 * finishes, or shows myProgressDialog, loads on a worker thread and posts to handler, which
 * dismisses the dialog and finishes.
 */
package VelreLia.Main;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AndroidFileBrowser extends ListActivity {

    /**
     * Looked up again in each selection branch and used only for a 60 ms buzz when
     * Global.ButtonVibrate is set.
     */
    Vibrator vibrator;
    /**
     * Dialog shown before each background load; handler dismisses it, so it is assigned before the
     * worker thread that posts to handler is started.
     */
    ProgressDialog myProgressDialog;
    /**
     * Read by onCreate to pick the start folder and by onListItemClick and its worker threads to
     * pick the action. A value with no branch (for example 10) calls no browseTo, so no adapter is
     * ever set and nothing is listed.
     */
    public static int FileType=1;    // Default
    /**
     * Full path of the chosen file; the worker threads read this static rather than a local, and
     * for types 11 and 12 it is the only result left behind.
     */
    public static String gfn; // global file name

    // MyCount
    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }


    /**
     * Shows a dialog, opens the map named by gfn, dismisses its own dialog and then posts to
     * handler, which also dismisses myProgressDialog and closes the activity.
     */
    Thread checkUpdate = new Thread() {
        ProgressDialog dialog = null;
        @Override
        public void run() {

            dialog = ProgressDialog.show(AndroidFileBrowser.this, "Title", "Message", true);

            Map.OpenMap(gfn);

            dialog.dismiss();

            handler.sendEmptyMessage(0);
        }
    };
    /**
     * Built during construction on the main thread, so handleMessage runs there even when the
     * message comes from a worker thread; the message content is ignored and any message dismisses
     * and finishes.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            myProgressDialog.dismiss();
            finish();
        }
    };


    /**
     * ABSOLUTE lists full paths unfiltered; RELATIVE lists extension-filtered names with the
     * current folder prefix stripped.
     */
    private static enum DISPLAYMODE { ABSOLUTE, RELATIVE; }

    /**
     * Fixed at RELATIVE, so the RELATIVE branches in fill and onListItemClick are the ones that
     * run.
     */
    private final DISPLAYMODE displayMode = DISPLAYMODE.RELATIVE;
    /**
     * Adapter backing list; a click position indexes it after sorting, so the list must not change
     * between setListAdapter and a click.
     */
    private List<String> directoryEntries = new ArrayList<String>();
    /**
     * Replaced only by browseTo when given a real directory; relative names and selected full file
     * names are both built from it.
     */
    private File currentDirectory = new File("/");
    /**
     * Compared with the upper-cased absolute path, so a file named a.map matches ".MAP".
     */
    private String fext = "";
    /**
     * Keeps this initial value for every type whose browse method does not set a second extension;
     * fields start fresh for each launch of the activity.
     */
    private String fext2 = "-fg-";  // used if second extension needed
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The FileType checks below are separate ifs, but one value matches at most one of them; 4
        // and 5 share a folder and differ only on selection, as do 8, 13 and 14.
        super.onCreate(savedInstanceState);

        if (FileType == 1) {    // Map File
            browseToMaps();

        }

        if (FileType == 2) {    // Load Waypoint File
            browseToWps();

        }

        if (FileType == 3) {    // Load Track File
            browseToTracks();
        }

        if (FileType == 4) {    // Portrait Page File
            browseToPageFiles();

        }

        if (FileType == 5) { // Landscape Page File
            browseToPageFiles();

        }

        if (FileType == 6) {    // Names Search File
            browseToNamesFiles();

        }

        if (FileType == 7) {    // Route File
            browseToRouteFiles();

        }

        if (FileType == 9) {    // Language File
            browseToLanguageFiles();

        }

        if (FileType == 11) {    // Wav File
            browseToWavFiles();

        }

        if (FileType == 12) {    // Pointer File
            browseToPointerFiles();

        }

        if (FileType == 8) {    // GPX File
            browseToGpxFiles();
        }

        if (FileType == 13) {    // GPX File
            browseToGpxFiles2();
        }

        if (FileType == 14) {    // GPX File
            browseToGpxFiles3();
        }

    }

    private void browseToRoot() {
        browseTo(new File("/"));
    }

    private void browseToMapFolder() {
        // Starting at "/" normally yields the storage-root list in fill, unless a configured
        // storage path occurs within "/".
        fext=".MAP";
        browseTo(new File("/"));
    }

    private void browseToMaps() {
        fext = ".MAP";
        // If the remembered folder no longer exists, browseTo climbs to its nearest existing
        // parent.
        browseTo(new File(Global.lastMapOpenFolder+"/"));   // try to open last map folder
    }

    private void browseToWps() {
        fext=".WPT";
        // Both extensions are listed; the load branch chooses the decoder from the chosen file's
        // extension.
        fext2 = ".GPX";
        browseTo(new File(Global.DataFilePath+"/"));
    }

    private void browseToTracks() {
        fext=".PLT";
        // GPX files are listed only when Global.useGpxTracks is set; otherwise fext2 keeps its
        // default.
        if (Global.useGpxTracks)
            fext2 = ".GPX";
        browseTo(new File(Global.DataFilePath+"/"));
    }

    private void browseToPageFiles() {
        // Used for both portrait and landscape page files; the orientation is applied only when a
        // file is chosen.
        fext=".PA1";	// app files folder
        browseTo(new File(Global.sdAppPath+"/"));
    }

    private void browseToNamesFiles() {
        fext=".NAMES";
        browseTo(new File(Global.NameSearchFilePath+"/"));
    }

    private void browseToRouteFiles() {
        fext=".RTE";

        // look for a second file type extension - for Android may be .RT2
        fext2 = ".RT2";

        // A chosen .RTE opens the menu screen, while any other listed route file is loaded
        // directly as route 0.
        browseTo(new File(Global.DataFilePath+"/"));

    }

    private void browseToGpxFiles() {
        fext=".GPX";
        browseTo(new File(Global.DataFilePath+"/"));
    }

    private void browseToGpxFiles2() {
        fext=".GPX";
        browseTo(new File(Global.DataFilePath+"/"));
    }

    private void browseToGpxFiles3() {
        fext=".GPX";
        browseTo(new File(Global.DataFilePath+"/"));
    }

    private void browseToLanguageFiles() {
        fext=".AZL";
        browseTo(new File(Global.sdAppPath+"/"));
    }

    private void browseToWavFiles() {
        fext=".WAV";
        // WAV files are looked for in the "Sound Files" subfolder of the app folder.
        browseTo(new File(Global.sdAppPath+"/Sound Files/"));		// app files folder
    }

    private void browseToPointerFiles() {
        fext=".MMP";
        browseTo(new File(Global.sdAppPath+"/"));		// app files folder
    }

    private void upOneLevel(){
        // getParent is null at "/", so a tap on the up entry at the root leaves the list as it is.
        if(this.currentDirectory.getParent() != null)
            this.browseTo(this.currentDirectory.getParentFile());
    }

    /**
     * Only a directory replaces currentDirectory and refills the list; any other path is
     * replaced by its parent, and the title follows the path shown.
     */
    private void browseTo(final File aDirectory){

        // Set before the directory check, so for a missing path the recursive call below replaces
        // the title with the parent's path.
        this.setTitle(aDirectory.getAbsolutePath());

        // isDirectory is false both for plain files and for paths that do not exist; both take the
        // parent route.
        if (aDirectory.isDirectory()){
            this.currentDirectory = aDirectory;
            fill(aDirectory.getAbsolutePath());	// fill list with file names in current directory
        }
        else
        {
            DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface arg0, int arg1) {
                }
            };
            DialogInterface.OnClickListener cancelButtonListener = new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface arg0, int arg1){
                            /* Do nothing. */
                }
            };
            // a start folder that does not exist opens its nearest existing parent
            if (aDirectory.getAbsoluteFile().getParentFile() != null)
                browseTo(aDirectory.getAbsoluteFile().getParentFile());
        }
    }

    /**
     * Rebuilds directoryEntries for aPath and installs a new adapter; callers set currentDirectory
     * first, because relative names are cut by its length.
     */
    private void fill(String aPath)
    {
        directoryEntries.clear();

        // add some delay
        try {
            // A 10 ms pause on the calling thread; an interrupt is printed and the listing goes
            // on.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        File[] dirs = null;

        // Special directory paths
        int i1a = -1;
        // Each configured path is searched anywhere in aPath, not only as a prefix. Empty settings
        // are skipped so their index stays -1, because indexOf("") returns 0 and would mark every
        // path as inside storage.
        if (Global.IntsdPath.length()>0)
            i1a = aPath.indexOf(Global.IntsdPath);	// only handle if path exists

        int i1b = -1;
        if (Global.ExtsdPath.length()>0)
            i1b = aPath.indexOf(Global.ExtsdPath);	// only handle if path exists

        int i1c = -1;
        if (Global.ExtOtherPath1.length()>0)
            i1c = aPath.indexOf(Global.ExtOtherPath1);	// only handle if path exists

        int i1d = -1;
        if (Global.ExtOtherPath2.length()>0)
            i1d = aPath.indexOf(Global.ExtOtherPath2);	// only handle if path exists

        int i1e = -1;
        if (Global.ExtOtherPath3.length()>0)
            i1e = aPath.indexOf(Global.ExtOtherPath3);	// only handle if path exists


        // Example: aPath "/" with IntsdPath "/storage/emulated/0" gives -1 for every index, so
        // only root display names are listed and dirs stays null, which leaves the switch below
        // adding nothing.
        if( (i1a == -1) && (i1b == -1) && (i1c == -1) && (i1d == -1) && (i1e == -1) )
        {
            // outside all known storage paths: list the storage roots only
            if (Global.IntsdPath.length()>0)
                directoryEntries.add("/sdcard (internal)");
            if (Global.ExtsdPath.length()>0)
                directoryEntries.add("/"+Global.ExtsdPathName);
            if (Global.ExtOtherPath1.length()>0)
                directoryEntries.add("/"+Global.ExtOtherPath1Name);
            if (Global.ExtOtherPath2.length()>0)
                directoryEntries.add("/"+Global.ExtOtherPath2Name);
            if (Global.ExtOtherPath3.length()>0)
                directoryEntries.add("/"+Global.ExtOtherPath3Name);

        }
        else {    // true when not top level of file system so add the .. option
            // The label passes through rs.rs; onListItemClick recognises this entry only by its
            // first two characters being "..".
            directoryEntries.add(rs.rs(".. up one level"));

            // listFiles returns null if the folder cannot be listed; the null checks below then
            // leave only the up entry.
            dirs = new File(aPath).listFiles();
        }

        try{

            switch (this.displayMode){
                case ABSOLUTE:
                    if (dirs != null)
                        for(File file : dirs)
                            directoryEntries.add(file.getPath());
                    break;
                case RELATIVE: // On relative Mode, we strip the current path from each entry
                    // Example: currentDirectory "/storage/emulated/0" has length 19, so file
                    // "/storage/emulated/0/a.MAP" becomes "a.MAP", and folder ".../Maps", prefixed
                    // with "/", becomes "/Maps". Folders keep a leading slash and files do not.
                    int currentPathStringLength = this.currentDirectory.getAbsolutePath().length();

                    if (dirs != null) {
                        for (File file : dirs) {

                            // Directories pass whatever their extension; files must end with fext
                            // or fext2.
                            if (file.getAbsolutePath().toUpperCase().endsWith(fext) ||
                                    file.getAbsolutePath().toUpperCase().endsWith(fext2) ||
                                    file.isDirectory())
                            {
                                String addName = file.getAbsolutePath();

                                boolean lockFlag=false;
                                if (file.isDirectory())
                                {
                                    File dirw = new File(addName);
                                    // Folders that canRead reports as unreadable are left out of
                                    // the list entirely.
                                    lockFlag = !dirw.canRead();       // true if it cannot be opened
                                    addName = "/"+addName;   // add / to indcate folder entries
                                }

                                if (addName.startsWith("/"))
                                    addName = addName.substring(currentPathStringLength+1);
                                else
                                    addName = addName.substring(currentPathStringLength);

                                if (!lockFlag)
                                    directoryEntries.add(addName);
                            }
                        }
                    }
                    break;
            }

        }
        catch(Exception e)
        {

        }

        Comparator<String> comparator = new Comparator<String>() {
            @Override
            public int compare(String File1, String File2) {

                // compareToIgnoreCase compares characters after case folding. Because "." sorts
                // before "/", which sorts before digits and letters, the ".." entry normally comes
                // first, then folders (leading "/"), then most file names.
                return File1.compareToIgnoreCase(File2);    // case insensitive file name sort
            }
        };
        // Sorting happens before the adapter is set, so click positions match the sorted order.
        Collections.sort(directoryEntries, comparator);


        // Notify File Browser
        this.setListAdapter(new ArrayAdapter<String>(this,R.layout.list_item, this.directoryEntries));

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        String fn;

        // position refers to the sorted directoryEntries that backs the current adapter.
        fn= this.directoryEntries.get(position);

        // check for change in special path names in case user selected a special root folder
        if (fn.equals("/sdcard (internal)"))
            fn = Global.IntsdPath;
        // Storage-root display names are turned back into their configured paths, so the checks on
        // the same values further down recognise them.
        if (fn.equals("/"+Global.ExtsdPathName))
            fn = Global.ExtsdPath;
        if (fn.equals("/"+Global.ExtOtherPath1Name))
            fn = Global.ExtOtherPath1;
        if (fn.equals("/"+Global.ExtOtherPath2Name))
            fn = Global.ExtOtherPath2;
        if (fn.equals("/"+Global.ExtOtherPath3Name))
            fn = Global.ExtOtherPath3;

        if (fn.equals("Select Folder")) {
        }
        else if (fn.equals(".")) {

            this.browseTo(this.currentDirectory);
        }
        else if (fn.substring(0, 2).equals("..")) {

            // Moves currentDirectory to its parent and refills the list.
            this.upOneLevel();	// changes current directory
        }
        else {

            File file = null;
            // displayMode is RELATIVE, so the ABSOLUTE case here is not taken.
            switch (this.displayMode)
            {
                case ABSOLUTE:
                    file = new File("/" + this.directoryEntries.get(position));
                    break;
                case RELATIVE:
                    file = null;
                    String ss = this.directoryEntries.get(position);

                    // See if this is a special root name
                    boolean specialName = false;

                    // fn equals a configured path only after a root display name was mapped above;
                    // that path is then opened as it is instead of being joined to
                    // currentDirectory.
                    if (fn.equals(Global.IntsdPath))    {    // path matches internal
                        file = new File(Global.IntsdPath);
                        specialName = true;
                    }
                    if (fn.equals(Global.ExtsdPath)) {    // path matches sdcard 2
                        file = new File(Global.ExtsdPath);
                        specialName = true;
                    }
                    if (fn.equals(Global.ExtOtherPath1)) {    // path matches other drive 1
                        file = new File(Global.ExtOtherPath1);
                        specialName = true;
                    }
                    if (fn.equals(Global.ExtOtherPath2)) {    // path matches other drive 2
                        file = new File(Global.ExtOtherPath2);
                        specialName = true;
                    }
                    if (fn.equals(Global.ExtOtherPath3)) {    // path matches other drive 3
                        file = new File(Global.ExtOtherPath3);
                        specialName = true;
                    }

                    // Folder entries carry a leading "/", giving for example
                    // "/storage/emulated/0//Maps"; java.io.File collapses the doubled separator,
                    // so isDirectory still works.
                    if (!specialName)
                        file = new File(this.currentDirectory.getAbsolutePath()+ "/" +this.directoryEntries.get(position));

                    break;
            }
            if (file != null) {

                if (file.isDirectory()) {

                    this.browseTo(file);
                } else {

                    // Built from currentDirectory and the entry text; for a file entry there is no
                    // leading slash, for example "/storage/emulated/0" + "/" + "a.MAP".
                    String fullFileName = this.currentDirectory.getAbsolutePath()+ "/" + this.directoryEntries.get(position);

                    // see if a Map file type
                    if (FileType == 1) {    // MAP File selected

                        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (Global.ButtonVibrate) vibrator.vibrate(60);

                        // Stored before the thread starts, because the thread reads gfn, not a
                        // local.
                        gfn = fullFileName;    // global file name

                        // Save last open map folder
                        int ix = fullFileName.lastIndexOf("/");
                        // Example: "/storage/emulated/0/Maps/a.MAP" has its last "/" at 24, so the
                        // folder "/storage/emulated/0/Maps" is remembered. A file directly under
                        // "/" (index 0) leaves the setting unchanged.
                        if (ix>1) Global.lastMapOpenFolder = fullFileName.substring(0, ix);

                        // Shown before the thread starts, so handler has a dialog to dismiss.
                        myProgressDialog = ProgressDialog.show(this,
                                rs.rs("Loading Map"), rs.rs("Please Wait ..."), true);
                        new Thread() {
                            public void run() {
                                try {
                                    // An exception from OpenMap is dropped, and the handler
                                    // message below is still sent, so the dialog closes and the
                                    // activity finishes either way.
                                    Map.OpenMap(gfn);
                                } catch (Exception e) {
                                }
                                handler.sendEmptyMessage(0);
                                // Set from the worker thread after the post, so it can change
                                // after handler has already run.
                                Global.MenuRefresh = true;
                            }
                        }.start();
                    }

                    if (FileType == 2) {    // Load Waypoint File

                        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (Global.ButtonVibrate) vibrator.vibrate(60);

                        gfn = fullFileName;    // global file name

                        myProgressDialog = ProgressDialog.show(this,
                                rs.rs("Loading Waypoint File"), rs.rs("Please Wait ..."), true);
                        new Thread() {
                            public void run() {
                                int wn=0;
                                try {

                                    // The decoder is chosen by the chosen file's extension, since
                                    // both .WPT and .GPX are listed for this type.
                                    if (gfn.toUpperCase().endsWith(".GPX")) {
                                        wn = Gpx.decodeGPX(gfn);  // load gpx file
                                    } else {
                                        wn = cLib.wpImportWpFile(gfn);
                                    }

                                } catch (Exception e) {
                                    wn = -1;    // failed: no loaded message
                                }

                                handler.sendEmptyMessage(0);
                                // Result codes: 99 reports the waypoint limit, 0 to 98 reports
                                // success, and -1 from the catch or any other value shows no
                                // message.
                                if (wn == 99)
                                    Global.MainViewMessage(rs.rs("Number Waypoints Exceeded"));
                                if ((wn >= 0) && (wn < 99))
                                    Global.MainViewMessage(rs.rs("Waypoint File Loaded"));

                            }
                        }.start();

                    }

                    if (FileType == 3) {    // Load Track File
                        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (Global.ButtonVibrate) vibrator.vibrate(60);

                        gfn = fullFileName;    // global file name

                        myProgressDialog = ProgressDialog.show(this,
                                rs.rs("Loading Track File"), rs.rs("Please Wait ..."), true);
                        new Thread() {
                            public void run() {
                                int tn=0;
                                try {

                                    if (gfn.toUpperCase().endsWith(".GPX")) {
                                        // GPX tracks use decode mode 3, the same mode as FileType
                                        // 14, and are not added to the user track list below.
                                        tn = Gpx.decodeGPX_all(gfn, 3);
                                    } else {
                                        // The reduction factor is passed through; the result is
                                        // tested against 0 to 98 just below.
                                        tn = cLib.trLoadTrackFile(gfn,
                                                Global.UserTrackPointReductionFactor);    // applies reduction factor

                                        // the following only applies to the trLoadTrackFile limits
                                        if ((tn >= 0) && (tn < 99)) {
                                            // add this to the user tracks list
                                            // Appends at index NumUserTracks, only for .PLT loads
                                            // with a 0-98 result; GPX tracks are not entered here.
                                            TrackUnit.utListFileName[TrackUnit.NumUserTracks] = gfn;
                                            TrackUnit.utListDesc[TrackUnit.NumUserTracks] = "";
                                            TrackUnit.utListTn[TrackUnit.NumUserTracks] = tn;
                                            TrackUnit.utListFileType[TrackUnit.NumUserTracks] = 0;
                                            // The count is raised only after all four arrays hold
                                            // the new slot's values.
                                            TrackUnit.NumUserTracks++;
                                        }
                                    }
                                } catch (Exception e) {
                                    // -2 is kept apart from -1, which the message below treats as
                                    // too many tracks from the loader itself.
                                    tn = -2;    // failed: no loaded message
                                }

                                handler.sendEmptyMessage(0);

                                // Result codes: 99 reports the track point limit, 0 to 98 reports
                                // success, -1 reports too many tracks, and -2 from the catch shows
                                // nothing.
                                if (tn == 99)
                                    Global.MainViewMessage(rs.rs("Number Track Points Exceeded"));
                                if ((tn >= 0) && (tn < 99))
                                    Global.MainViewMessage(rs.rs("Track File Loaded"));

                                if (tn == -1) {
                                    // too many tracks already loaded
                                    Global.MainViewMessage(rs.rs("Track NOT Loaded - Number Tracks Exceeded"));
                                }

                                // Set whatever the result, including after an exception.
                                Global.MenuRefresh = true;

                            }
                        }.start();

                    }

                    // Handled synchronously without a dialog: the path is stored for its
                    // orientation, the change is flagged and saved, and the activity closes.
                    if ((FileType == 4) || (FileType == 5)) {    // PAGE File selected for specific orientation
                        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (Global.ButtonVibrate) vibrator.vibrate(60);

                        if (FileType == 4)
                            Global.ParFilePortrait = fullFileName;
                        if (FileType == 5)
                            Global.ParFileLandscape = fullFileName;

                        Global.NewParFile = true;	// flag NEW name for GPS loop processing
                        MySettings.SaveCurrentState();
                        Global.MainViewMessage(rs.rs("Page File Loaded"));

                        Global.MenuRefresh = true; // force menu refresh on return

                        finish();	// close activity - return to previous window
                    }

                    if (FileType == 6) {    // Names Search File
                        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (Global.ButtonVibrate) vibrator.vibrate(60);

                        // Recorded, announced and saved at once; no parsing of the file happens in
                        // this activity.
                        Global.lastNameSearchFileName = fullFileName;
                        Global.MainViewMessage(rs.rs("Name Search File Loaded"));

                        Global.MenuRefresh = true; // force menu refresh on return

                        // save name search config
                        MySettings.SaveLastNameSearchFileCfg();

                        finish();	// close activity - return to previous window
                    }

                    if (FileType == 7) {    // Route File
                        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (Global.ButtonVibrate) vibrator.vibrate(60);

                        // Stored for both the menu and the direct-load routes below.
                        Global.lastRouteFileName = fullFileName;

                        // .rte files use menu interface
                        if( fullFileName.toUpperCase().endsWith(".RTE") ) {    // try menu
                            // The chosen file and type travel as extras to MainMenus; this
                            // activity still finishes right after startActivity.
                            Intent intent = new Intent(AndroidFileBrowser.this, MainMenus.class);
                            intent.putExtra("DatFile", fullFileName);
                            intent.putExtra("Type", "rte");

                            startActivity(intent);
                        } else {

                            // other route files: auto load route 0
                            int rn = 0;
                            // Route number 0 is recorded and loaded directly from the file; the
                            // return value of rtLoadRouteFile is not checked.
                            Global.lastRouteNum = rn;
                            cLib.rtLoadRouteFile(fullFileName, rn);    // for selected number

                            Global.MainViewMessage(rs.rs("Route File Loaded"));

                            Global.MenuRefresh = true; // force menu refresh on return

                            // save route file config
                            MySettings.SaveLastRouteFileCfg();

                        }

                        finish();	// close activity - return to previous window
                    }

                    // FileType 8, 13 and 14 share this branch and map to decode modes 1, 2 and 3.
                    if ((FileType == 8) || (FileType == 13) || (FileType == 14) )  {    // GPX File
                        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (Global.ButtonVibrate) vibrator.vibrate(60);

                        gfn = fullFileName;    // global file name

                        myProgressDialog = ProgressDialog.show(this,
                                rs.rs("Loading GPX File"), rs.rs("Please Wait ..."), true);

                        new Thread() {
                            public void run() {
                                int wn=0;

                                try {
                                    // For 13 and 14, wn is first set to 0 and then replaced by the
                                    // matching decode call below.
                                    if (FileType == 8)
                                        wn = Gpx.decodeGPX_all(gfn, 1);
                                    else
                                        wn = 0;

                                    if (FileType == 13)
                                        wn = Gpx.decodeGPX_all(gfn, 2);

                                    if (FileType == 14)
                                        wn = Gpx.decodeGPX_all(gfn, 3);

                                } catch (Exception e) {
                                    wn = -1;    // failed: no loaded message
                                }

                                handler.sendEmptyMessage(0);
                                // Mode 1, 2 or 3, a result of 99 shows the same waypoint-limit
                                // text; 0 to 98 shows success and -1 shows nothing.
                                if (wn == 99)
                                    Global.MainViewMessage(rs.rs("Number Waypoints Exceeded"));
                                if ((wn >= 0) && (wn < 99))
                                    Global.MainViewMessage(rs.rs("GPX File Loaded"));

                            }
                        }.start();

                    }

                    if (FileType == 11) {    // Wav File
                        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (Global.ButtonVibrate) vibrator.vibrate(60);

                        // No loading happens for this type; the chosen path is left in the static
                        // gfn.
                        gfn = fullFileName;    // global file name

                        finish();	// close activity - return to previous window

                    }

                    if (FileType == 12) {    // Pointer File
                        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (Global.ButtonVibrate) vibrator.vibrate(60);

                        // As with WAV files, the path is only left in gfn before closing.
                        gfn = fullFileName;    // global file name

                        finish();	// close activity - return to previous window

                    }

                    if (FileType == 9) {    // Language File

                        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        if (Global.ButtonVibrate) vibrator.vibrate(60);

                        gfn = fullFileName;    // global file name

                        // The titles are translated through rs.rs with the strings loaded before,
                        // since the new file is read only in the thread.
                        myProgressDialog = ProgressDialog.show(this,
                                rs.rs("Loading Language File"), rs.rs("Please Wait ..."), true);
                        new Thread() {
                            public void run() {

                                try {
                                    // If LoadStrings throws, the catch closes the dialog and the
                                    // activity and returns before any message or saved setting.
                                    rs.LoadStrings(gfn);
                                } catch (Exception e) {
                                    handler.sendEmptyMessage(0);
                                    return;    // failed: nothing shown, recorded or saved
                                }

                                handler.sendEmptyMessage(0);

                                // The text itself states that the app must be restarted for the
                                // loaded strings to take effect.
                                Global.MainViewMessage(rs.rs("Language File Loaded - VelreLia must be Restarted"));

                                // Recorded and saved only when LoadStrings has not thrown.
                                Global.lastLanguageFileName = gfn;
                                Global.MenuRefresh = true; // force menu refresh on return

                                // save last language file
                                MySettings.SaveLastLanguageFileCfg();


                            }
                        }.start();

                    }

                }

            }
        }
    }

}
