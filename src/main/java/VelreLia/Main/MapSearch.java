/*
 * Picks, opens and re-centres map files around a position, and builds the map index. Most methods
 * follow one path: take a WGS84 position from the GPS or the map centre, and ask cLib for a map
 * file holding it. They open that file with Map.OpenMap, then turn the point back into the new
 * map's datum and pixels in Global.mapCx and Global.mapCy. FileUtils supplies gzip list storage
 * and recursive file listing.
 */
package VelreLia.Main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class MapSearch {

	/**
	 * Deletes the old index file before rebuilding, and indexes the second map folder only when it
	 * differs from the first, so one folder is not indexed twice.
	 */
	public static void IndexMaps2(){
		Global.MakeFolder(Global.sdAppPath+"/System Files");
		Global.DeleteFile(Global.sdAppPath+"/System Files/map.idx1");
		cLib.CreateMapIndexes2(Global.MapFilePath);
		if (!Global.MapFilePath.equals(Global.MapFilePath2))cLib.CreateMapIndexes2(Global.MapFilePath2);
	}
	
	static List<String> Files2 = new ArrayList<String>();
	/**
	 * Same reset as IndexMaps2, but indexes each .map file found under MapFilePath one by one, by
	 * absolute path, keeping the list in Files2.
	 */
	public static void xxIndexMaps(){
		Global.MakeFolder(Global.sdAppPath+"/System Files");
		Global.DeleteFile(Global.sdAppPath+"/System Files/map.idx1");
		Files2=FindMapFiles(true);
		for (int i=0;i<Files2.size();i++) cLib.CreateMapIndexes(Files2.get(i));	
	}	
	
	/**
	 * Nr goes straight to cLib.SearchMaps, which returns a map path or an empty string when none
	 * is found.
	 */
	public static void NextMoreDetailedMap (int Nr){
		double Lat=0,Lon=0;
		if (Global.TrackingGps){
			Lat=Global.GpsLat84;
			Lon=Global.GpsLon84;
		}else {
			double xyLat=cLib.xy2Lat(Global.mapCx, Global.mapCy);
			double xyLon=cLib.xy2Lon(Global.mapCx, Global.mapCy);
			Lat=cLib.latMap2WGS84(xyLat, xyLon);
			Lon=cLib.lonMap2WGS84(xyLat, xyLon);
		}
		if (Lat==0&&Lon==0){//no GPS position, use map centre
			double xyLat=cLib.xy2Lat(Global.mapCx, Global.mapCy);
			double xyLon=cLib.xy2Lon(Global.mapCx, Global.mapCy);
			Lat=cLib.latMap2WGS84(xyLat, xyLon);
			Lon=cLib.lonMap2WGS84(xyLat, xyLon);
		}
		String NewMap=cLib.SearchMaps(Nr,Lat, Lon);
		if (NewMap.length()>0){ //if a more detailed map is found
			MainView.setExitPaint(true);
			Global.NewMapFile=NewMap;
			LoadDetailedMap(NewMap);
			// After a successful switch this clears the flag, so mmCheck4NewMap no longer runs its
			// timed best-map check.
			if (Global.AlwaysCheckMoreDetailedMap) {Global.AlwaysCheckMoreDetailedMap=false;}
		}else{
			Global.MainViewMessageCancel();
			Global.MainViewMessage(rs.rs("No more maps found"));
		}
	}
	
	/**
	 * While set, a further call to LoadDetailedMap returns at once without doing anything.
	 */
	static boolean LoadDetailedMap_Busy=false;
	public static void LoadDetailedMap(String NewMap){
		if (LoadDetailedMap_Busy) return;
		LoadDetailedMap_Busy=true;
		// The position is taken before Map.OpenMap, while Global.mapCx and Global.mapCy still
		// belong to the open map, and is held in WGS84 so it can be placed on the new one.
		double Lat=0,Lon=0;
		if (Global.TrackingGps){
			Lat=Global.GpsLat84;
			Lon=Global.GpsLon84;
		}else {
			double xyLat=cLib.xy2Lat(Global.mapCx, Global.mapCy);
			double xyLon=cLib.xy2Lon(Global.mapCx, Global.mapCy);
			Lat=cLib.latMap2WGS84(xyLat, xyLon);
			Lon=cLib.lonMap2WGS84(xyLat, xyLon);
		}
		if (Lat==0&&Lon==0){//no GPS position, use map centre
			double xyLat=cLib.xy2Lat(Global.mapCx, Global.mapCy);
			double xyLon=cLib.xy2Lon(Global.mapCx, Global.mapCy);
			Lat=cLib.latMap2WGS84(xyLat, xyLon);
			Lon=cLib.lonMap2WGS84(xyLat, xyLon);
		}
		// Drawing is halted, and the code waits for the screen and any map painting to finish
		// before the map is swapped. Message 63 to Main.messageHandler shows the loading title.
		Global.DrawSuspend=true;
		Global.Stopped=true;
		MainView.setExitPaint(true);//stop drawing map
		File temp=new File(NewMap);
		Global.TitleString=rs.rs("Loading - ")+temp.getName()+" ...";
		Main.messageHandler.sendEmptyMessage(63); //set title waiting
		Global.Sleep(100);
		MainView.WaitForScreen();
		MainView.WaitForMapPainting();
		Global.lastMapFileName=NewMap;
		Map.OpenMap(NewMap);
		// Re-centring and converting the GPS position into the new datum happen only when a map
		// loaded (MapLoadedType above 0); otherwise the old values stay.
		if (Global.MapLoadedType>0) {
			double mapLat=cLib.latWGS842Map(Lat, Lon);
			double mapLon=cLib.lonWGS842Map(Lat, Lon);
			Global.mapCx=cLib.LatLon2x(mapLat, mapLon);
			Global.mapCy=cLib.LatLon2y(mapLat, mapLon);
			Global.GpsLat=cLib.latWGS842Map(Global.GpsLat84, Global.GpsLon84);
			Global.GpsLon=cLib.lonWGS842Map(Global.GpsLat84, Global.GpsLon84);
		}
		MainView.setExitPaint(false);//start drawing map
		Global.Stopped=false;			
		Global.DrawLevel=1;
		// A type 3 map starts at draw level 3, every other at 1; lastDrawLevel is reset to 0
		// before the refresh.
		if (Global.MapLoadedType==3) Global.DrawLevel=3;
		MainView.lastDrawLevel=0;
		Global.DrawSuspend=false;
		MainView.RefreshScreen();
		MainView.reDoTitle=true;
		MainView.titleTime=System.currentTimeMillis();
		LoadDetailedMap_Busy=false;
	}
	
	/**
	 * Lat and Lon are WGS84. It first opens the map cLib reports as containing the point, if any.
	 * When AlwaysCheckMoreDetailedMap is set, it may then open a more detailed map too, so one
	 * call can open two maps.
	 */
	public static void mmCheck4NewMap(double Lat, double Lon){
		String NewMap=cLib.mmCheck4NewMap(Lat, Lon,false);//is inside of map
		if (NewMap.length()>0) { //is inside of map
			Map.OpenMap(NewMap);
			if (Global.MapLoadedType>0) {
				double mapLat=cLib.latWGS842Map(Lat, Lon);
				double mapLon=cLib.lonWGS842Map(Lat, Lon);
				Global.mapCx=cLib.LatLon2x(mapLat, mapLon);
				Global.mapCy=cLib.LatLon2y(mapLat, mapLon);
			}
		}
		if (Global.AlwaysCheckMoreDetailedMap){
		long now= System.currentTimeMillis();
		// Runs at most once per MoreDetailedCheckTime seconds: with 30 it needs 30000 ms since the
		// last check. The time is stored whether or not a map was found.
		if ((now-Global.lastMoreDetailedCheckTime) >= Global.MoreDetailedCheckTime*1000L){
			String NewMore=cLib.mmCheck4BestMap(Lat, Lon); //is in other maps with more details
			if (NewMore.length()>0) {
				Map.OpenMap(NewMore);
				if (Global.MapLoadedType>0) {
					double mapLat=cLib.latWGS842Map(Lat, Lon);
					double mapLon=cLib.lonWGS842Map(Lat, Lon);
					Global.mapCx=cLib.LatLon2x(mapLat, mapLon);
					Global.mapCy=cLib.LatLon2y(mapLat, mapLon);                              
				}
			}
			Global.lastMoreDetailedCheckTime=now;
		}}
	}
	
	/**
	 * Lat and Lon are in the open map's datum. The view is re-centred even when no other map is
	 * found, through the map already open.
	 */
	public static void GotoMapPosition(double Lat, double Lon){
		double Lat84=cLib.latMap2WGS84(Lat, Lon);
		double Lon84=cLib.lonMap2WGS84(Lat, Lon);
		String NewMap=cLib.mmCheck4NewMap(Lat84, Lon84,true);//is inside of map
		if (NewMap.length()>0) {
			Map.OpenMap(NewMap);
		}
		double mapLat=cLib.latWGS842Map(Lat84, Lon84);
		double mapLon=cLib.lonWGS842Map(Lat84, Lon84);
		Global.mapCx=cLib.LatLon2x(mapLat, mapLon);
		Global.mapCy=cLib.LatLon2y(mapLat, mapLon);	
	}
	
	/**
	 * Like GotoMapPosition, but opens and re-centres only when a map holds the point, and returns
	 * true only then.
	 */
	public static boolean ClickLoadMap(double Lat, double Lon){
		double Lat84=cLib.latMap2WGS84(Lat, Lon);
		double Lon84=cLib.lonMap2WGS84(Lat, Lon);
		String NewMap=cLib.mmCheck4NewMap(Lat84, Lon84,true);//is inside of map
		if (NewMap.length()>0) {
			Map.OpenMap(NewMap);
			double mapLat=cLib.latWGS842Map(Lat84, Lon84);
			double mapLon=cLib.lonWGS842Map(Lat84, Lon84);
			Global.mapCx=cLib.LatLon2x(mapLat, mapLon);
			Global.mapCy=cLib.LatLon2y(mapLat, mapLon);
			return true;
		}
		return false;
		
	}
	
	/**
	 * Collects every file ending in ".map" (case-sensitive) at any depth under MapFilePath, as
	 * absolute paths when Paths is true and as bare names otherwise.
	 */
	private static List<String> FindMapFiles(Boolean Paths){
		List<String> MapList=new ArrayList<String>();
		FilenameFilter[] filters = {new FilenameFilter() {
    		public boolean accept(File dir, String name) {
    			if (name.endsWith(".map")) return true;
    			return false;
    		}
		}};
		String MyPath=Global.MapFilePath+"/";
		FileUtils mfu =new FileUtils();
		File[] FILES = mfu.listFilesAsArray(new File(MyPath), filters, -1);
		for(File filePath : FILES){
			if (Paths) MapList.add(filePath.getAbsolutePath());
				else MapList.add(filePath.getName());
		}
		return MapList;
	}
	
	public static void mmLoadBestMap(){
		String NewMore=cLib.mmCheck4BestMap(Global.GpsLat84, Global.GpsLon84); //is in other maps with more details
		if (NewMore.length()>0) {
			Map.OpenMap(NewMore);
			if (Global.MapLoadedType>0) {
				double Lat=cLib.latWGS842Map(Global.GpsLat84,Global.GpsLon84);
				double Lon=cLib.lonWGS842Map(Global.GpsLat84,Global.GpsLon84);
				Global.mapCx=cLib.LatLon2x(Lat, Lon);
				Global.mapCy=cLib.LatLon2y(Lat, Lon);                              
			}
		}
	}
	
	public static class FileUtils {
	    /**
	     * Writes the list as one Java-serialized object through gzip; the file is closed even when
	     * writing fails, and I/O errors are dropped.
	     */
	    public void saveArray(String fname, List<String> array){
	    	try (FileOutputStream out = new FileOutputStream (fname)) {//file out, closed also when writing fails
				GZIPOutputStream gzipOutputStream = new GZIPOutputStream(out);
				ObjectOutputStream objOutStream = new ObjectOutputStream(gzipOutputStream);//obj out
				objOutStream.writeObject(array);//write the array
				objOutStream.flush();//push the last of the data thru
				objOutStream.close();//clean up and close file
			} catch (IOException e) { e.getStackTrace();}
	    }
	    /**
	     * Returns null if the file is missing, is not gzip or holds no readable object.
	     */
	    public List<String> loadArray(String fname) {
	    	List<String> temparray = null;
	    	try (FileInputStream in = new FileInputStream(fname)) {//file in, closed also when reading fails
	           	GZIPInputStream gzipInputStream = new GZIPInputStream(in);
	            ObjectInputStream oin = new ObjectInputStream(gzipInputStream);//obj in
	            temparray = (List<String>) oin.readObject();//read in obj as List<String>
	            oin.close();//close the input stream
	        } catch (Exception e) {e.getStackTrace();}
	    	return temparray;
	    }
	    public File[] listFilesAsArray(File directory, FilenameFilter[] filters, int recurse){
	        Collection<File> files = listFiles(directory, filters, recurse);
	        File[] arr = new File[files.size()];
	        return files.toArray(arr);
	    }
	    /**
	     * Returns an empty collection when directory.listFiles gives null, as for a plain file.
	     * Each entry is added once per filter that accepts it, directories included. recurse below
	     * 0 descends without limit, 0 lists only this folder, and 1 adds its direct subfolders.
	     */
	    public Collection<File> listFiles(File directory, FilenameFilter[] filters, int recurse){
	        Vector<File> files = new Vector<File>();
	        File[] entries = directory.listFiles();
	        if (entries != null) {
	            for (File entry : entries) {
	                for (FilenameFilter filter : filters) {
	                    if (filters == null || filter.accept(directory, entry.getName())) {
	                        files.add(entry);
	                    }
	                }
	                if ((recurse <= -1) || (recurse > 0 && entry.isDirectory())){
	                    files.addAll(listFiles(entry, filters, recurse-1));
	                }
	            }
	        }
	        return files;
	    }
	}
}
