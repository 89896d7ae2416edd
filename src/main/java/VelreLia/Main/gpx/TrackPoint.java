package VelreLia.Main.gpx;

import org.joda.time.DateTime;

/** A GPX point: latitude and longitude (degrees), elevation (metres), time; each null when missing or unreadable. */
public class TrackPoint
{
	Double latitude, longitude, elevation;
	DateTime time;

	public Double getLatitude()
	{
		return latitude;
	}

	public Double getLongitude()
	{
		return longitude;
	}

	public Double getElevation()
	{
		return elevation;
	}

	public DateTime getTime()
	{
		return time;
	}
}
