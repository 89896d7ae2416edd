package VelreLia.Main.gpx;

import java.util.ArrayList;
import java.util.List;

/** The waypoints and tracks of a GPX file, as GPXParser reads them. */
public class Gpx
{
	final List<WayPoint> wayPoints = new ArrayList<WayPoint>();
	final List<Track> tracks = new ArrayList<Track>();

	public List<WayPoint> getWayPoints()
	{
		return wayPoints;
	}

	public List<Track> getTracks()
	{
		return tracks;
	}
}
