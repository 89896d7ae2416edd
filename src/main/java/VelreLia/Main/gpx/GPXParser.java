/*
 * Parses a GPX stream into a Gpx holding its waypoints and tracks, using one forward pass of an
 * XML pull parser. Three cursors (the current track, segment and point) record where the parser is
 * in the tree. A start tag either opens a new object and sets its cursor, or fills a field of the
 * innermost open one. The matching end tag clears that cursor. A child element only attaches when
 * its parent's cursor is set, so a trkseg outside a trk, or a trkpt outside a trkseg, adds
 * nothing.
 */
package VelreLia.Main.gpx;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.joda.time.DateTime;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the waypoints (wpt) and tracks (trk/trkseg/trkpt) of a GPX 1.0 or 1.1 file; everything else is
 * skipped. A file that is not XML or whose root is not gpx throws XmlPullParserException.
 */
public class GPXParser
{
	public Gpx parse(InputStream in) throws XmlPullParserException, IOException
	{
		XmlPullParser p = Xml.newPullParser();
		// With namespaces processed, getName returns the local name, so a gpx root with a default
		// namespace still matches "gpx".
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(in, null);
		p.nextTag();
		if (!"gpx".equals(p.getName())) throw new XmlPullParserException("not a GPX file", p, null);

		Gpx gpx = new Gpx();
		Track trk = null;
		TrackSegment seg = null;
		TrackPoint pt = null;
		// For text and other non-tag events getName is null. The end-tag branch only runs for
		// END_TAG, which always has a name, and the continue keeps the null away from the
		// start-tag checks.
		for (int e = p.next(); e != XmlPullParser.END_DOCUMENT; e = p.next())
		{
			String n = p.getName();
			if (e == XmlPullParser.END_TAG)
			{
				if (n.equals("wpt") || n.equals("trkpt")) pt = null;
				else if (n.equals("trkseg")) seg = null;
				else if (n.equals("trk")) trk = null;
			}
			if (e != XmlPullParser.START_TAG) continue;
			if (n.equals("wpt"))
			{
				pt = new WayPoint();
				gpx.wayPoints.add((WayPoint) pt);
			}
			else if (n.equals("trk"))
			{
				trk = new Track();
				gpx.tracks.add(trk);
			}
			else if (n.equals("trkseg") && trk != null)
			{
				seg = new TrackSegment();
				trk.segments.add(seg);
			}
			else if (n.equals("trkpt") && seg != null)
			{
				pt = new TrackPoint();
				seg.points.add(pt);
			}
			else if (pt != null && n.equals("ele")) pt.elevation = toDouble(p.nextText());
			else if (pt != null && n.equals("time")) pt.time = toTime(p.nextText());
			else if (pt instanceof WayPoint && n.equals("name")) ((WayPoint) pt).name = p.nextText();
			else if (pt instanceof WayPoint && n.equals("desc")) ((WayPoint) pt).desc = p.nextText();
			else if (pt == null && seg == null && trk != null && n.equals("name")) trk.name = p.nextText();
			if (pt != null && (n.equals("wpt") || n.equals("trkpt")))
			{
				pt.latitude = toDouble(p.getAttributeValue(null, "lat"));
				pt.longitude = toDouble(p.getAttributeValue(null, "lon"));
			}
		}
		return gpx;
	}

	/**
	 * Returns null for a null or unparsable string, since the NullPointerException or
	 * NumberFormatException is caught. For example, " 12.5 " gives 12.5 and "abc" gives null.
	 */
	private static Double toDouble(String s)
	{
		try
		{
			return Double.valueOf(s.trim());
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Parses ISO 8601 text with Joda. Text that is null or cannot be parsed yields null instead of
	 * an exception.
	 */
	private static DateTime toTime(String s)
	{
		try
		{
			return DateTime.parse(s.trim());
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
