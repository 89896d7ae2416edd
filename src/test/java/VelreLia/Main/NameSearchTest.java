/*
 * Exercises the place-name list (nsList) against the shipped world cities database and a database
 * the test writes itself. The @Before step starts the app, opens a map, stops GPS tracking, clears
 * the left-match flag and points the last-used names file at world cities.names, so each test
 * begins from the same 300-row list. The helpers open the list through command 1090, read the two
 * text columns of an adapter row, and run a search after setting the ns_left check box. The tests
 * then drive searches, the row menu actions and the database chooser in the main menu.
 */
package VelreLia.Main;

import static VelreLia.Main.WaypointsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The place-name database, its search and its list. */
@RunWith(VRunner.class)
public class NameSearchTest {
	@Before
	public void start() {
		AppStart.start();
		Map.OpenMap(Global.MapFilePath + "/gulf of guinea.map");
		Global.TrackingGps = false;
		Global.GpsActive = false;
		Global.NameSearchLeft = false;
		Global.lastNameSearchFileName = Global.NameSearchFilePath + "/world cities.names";
		// Empties the application's queue of started activities, so activities queued during
		// start-up are not taken for the list a test opens.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/**
	 * Runs command 1090 and returns the nsList activity it launches, as found by the imported
	 * opened helper.
	 */
	static nsList open() {
		command(1090);
		return opened(nsList.class);
	}

	/**
	 * Builds row i through the list adapter and returns its two texts: index 0 from nslist2, the
	 * place name, and index 1 from nslist3, which the tests read as a type label followed by " | "
	 * and more text.
	 */
	static String[] row(nsList l, int i) {
		View r = l.getListAdapter().getView(i, null, l.getListView());
		return new String[] { ((TextView) r.findViewById(R.id.nslist2)).getText().toString(),
				((TextView) r.findViewById(R.id.nslist3)).getText().toString() };
	}

	static void search(nsList l, String text, boolean left) {
		CheckBox c = l.findViewById(R.id.ns_left);
		// The box is clicked only when its state differs from the wanted one, because performClick
		// toggles it and an unconditional click would flip a box that is already right.
		if (c.isChecked() != left) c.performClick();
		type(l, R.id.ns_search_string, text);
		click(l, R.id.ns_search);
	}

	@Test
	public void listAndSearchTheShippedPlaces() {
		nsList l = open();
		// Before any search the shipped database gives 300 rows, sorted so that Abidjan comes
		// first.
		assertEquals(300, l.getListAdapter().getCount());
		String[] r = row(l, 0);
		assertEquals("Abidjan", r[0]);
		assertTrue(r[1], r[1].startsWith("Regional capital | "));
		assertTrue(r[1], r[1].length() > "Regional capital | ".length());
		// With ns_left off, "york" matches inside a name; with it on, the same text finds nothing,
		// so on means matching from the start of the name, and "SYD" finding Sydney shows that the
		// match ignores case.
		search(l, "york", false);
		assertEquals(1, l.getListAdapter().getCount());
		assertEquals("New York City", row(l, 0)[0]);
		search(l, "york", true);
		assertEquals(0, l.getListAdapter().getCount());
		search(l, "SYD", true);
		assertEquals("Sydney", row(l, 0)[0]);
		assertEquals("Regional capital", row(l, 0)[1].split(" \\| ")[0]);
		// Clicking the box also writes the choice to Global.NameSearchLeft.
		assertTrue(Global.NameSearchLeft);
		// the choice is kept for the next time the list opens
		l.finish();
		assertTrue(((CheckBox) open().findViewById(R.id.ns_left)).isChecked());
	}

	@Test
	public void showOnMapAndNavigateToAPlace() {
		nsList l = open();
		search(l, "Lagos", false);
		assertEquals(1, l.getListAdapter().getCount());
		// selectedIndex is set directly to pick the first row; the RoboMenuItem id picks the
		// action, and id 1 centres the map on the place to within 0.02 degrees.
		l.selectedIndex = 0;
		l.onMenuItemSelected(0, new RoboMenuItem(1));
		assertEquals(6.4541, cLib.xy2Lat(Global.mapCx, Global.mapCy), 0.02);
		assertEquals(3.3947, cLib.xy2Lon(Global.mapCx, Global.mapCy), 0.02);
		l = open();
		search(l, "Lagos", false);
		l.selectedIndex = 0;
		// Id 3 starts navigation to the chosen row with its exact stored coordinates; id 4, sent
		// to a freshly opened list, stops navigation and sets navLat84 to -777.
		l.onMenuItemSelected(0, new RoboMenuItem(3));
		assertTrue(Global.IsNavigating);
		assertEquals("Lagos", Global.navName);
		assertEquals(6.4541, Global.navLat84, 1e-9);
		assertEquals(3.3947, Global.navLon84, 1e-9);
		open().onMenuItemSelected(0, new RoboMenuItem(4));
		assertFalse(Global.IsNavigating);
		assertEquals(-777, Global.navLat84, 0);
	}

	@Test
	public void chooseAnotherDatabaseKeptAcrossStarts() throws Exception {
		// Writes a three-entry database of name, type code and two numbers per line, plus a .types
		// file that maps each code to the label shown in the second column, so Cotonou's C is
		// shown as "Port city".
		File names = new File(Global.NameSearchFilePath, "harbours.names");
		Files.write(names.toPath(), "Tema,P,5.6167,0.0167\nTakoradi,P,4.8845,-1.7554\nCotonou,C,6.3654,2.4183\n".getBytes());
		Files.write(new File(Global.NameSearchFilePath, "harbours.types").toPath(), "P,Port\nC,Port city\n".getBytes());
		// Opens the main menu with command 1906 and scans its command array for 3008; the scan has
		// no bound, so that row must be present.
		command(1906);
		MainMenus m = opened(MainMenus.class);
		int pos = 0;
		while (m.command[pos] != 3008) pos++;
		m.onListItemClick(m.getListView(), null, pos, pos);
		// Picking the file stores its path; clearing the global and reloading it with
		// LoadLastNameSearchFileCfg shows the choice was written to settings.
		pick("harbours.names");
		assertEquals(names.getPath(), Global.lastNameSearchFileName);
		Global.lastNameSearchFileName = "";
		MySettings.LoadLastNameSearchFileCfg();
		assertEquals(names.getPath(), Global.lastNameSearchFileName);
		nsList l = open();
		assertEquals(3, l.getListAdapter().getCount());
		assertEquals("Cotonou", row(l, 2)[0]);
		assertTrue(row(l, 2)[1].startsWith("Port city | "));
		// Of the three names only Takoradi begins with "ta", so one row remains.
		search(l, "ta", true);
		assertEquals(1, l.getListAdapter().getCount());
		assertEquals("Takoradi", row(l, 0)[0]);
	}

	@Test
	public void noMatchEmptyTextAndMissingFile() {
		nsList l = open();
		// A search with no match empties the adapter, and the list's empty view then shows the
		// localised "No names found" text.
		search(l, "zzzz", false);
		assertEquals(0, l.getListAdapter().getCount());
		TextView empty = (TextView) l.getListView().getEmptyView();
		assertEquals(rs.rs("No names found"), empty.getText().toString());
		// An empty search text brings back all 300 rows.
		search(l, "", false);
		assertEquals(300, l.getListAdapter().getCount());
		// A names file that does not exist gives an empty list instead of an error.
		Global.lastNameSearchFileName = Global.NameSearchFilePath + "/gone.names";
		assertEquals(0, open().getListAdapter().getCount());
	}
}
