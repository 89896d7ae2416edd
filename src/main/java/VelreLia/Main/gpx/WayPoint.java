package VelreLia.Main.gpx;

/** A GPX waypoint (wpt): a point with a name and description (null when missing). */
public class WayPoint extends TrackPoint
{
	String name, desc;

	public String getName()
	{
		return name;
	}

	public String getDesc()
	{
		return desc;
	}
}
