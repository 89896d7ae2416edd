package VelreLia.Main.gpx;

import java.util.ArrayList;
import java.util.List;

/** A GPX track (trk): its name (null if none) and segments. */
public class Track
{
	String name;
	final List<TrackSegment> segments = new ArrayList<TrackSegment>();

	public String getTrackName()
	{
		return name;
	}

	public List<TrackSegment> getTrackSegments()
	{
		return segments;
	}
}
