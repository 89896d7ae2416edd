package VelreLia.Main.gpx;

import java.util.ArrayList;
import java.util.List;

/** A GPX track segment (trkseg). */
public class TrackSegment
{
	final List<TrackPoint> points = new ArrayList<TrackPoint>();

	public List<TrackPoint> getTrackPoints()
	{
		return points;
	}
}
