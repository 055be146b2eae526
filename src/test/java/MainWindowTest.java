/*
 * Drives the converter's window from start to finish. It writes a two-map WAD, starts the program
 * through its main method and finds the frame by its title. It then presses the WAD's entry in the
 * left list to fill the map list, selects both maps, picks Doom2 and clicks Start. Finally it
 * polls for the finish dialog and checks each saved map file.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class MainWindowTest {

	/**
	 * Collects every descendant component depth first, so buttons and lists nested inside panels
	 * and scroll panes are found too.
	 */
	static List<Component> components(Container c) {
		List<Component> out = new ArrayList<Component>();
		for (Component child : c.getComponents()) {
			out.add(child);
			if (child instanceof Container)
				out.addAll(components((Container) child));
		}
		return out;
	}

	/**
	 * Returns the first button whose label matches exactly, or null when none does.
	 */
	static AbstractButton button(Frame frame, String text) {
		for (Component c : components(frame))
			if (c instanceof AbstractButton && ((AbstractButton) c).getText().equals(text))
				return (AbstractButton) c;
		return null;
	}

	@Test(timeout = 60000)
	public void testConvertTwoMapsFromWindow() throws Exception {
		TestWad.write("WIN.WAD", false, "MAP01", "MAP02");
		// Old outputs are deleted so the reads below check only files written by this run.
		new File("win_map01.map").delete();
		new File("win_map02.map").delete();

		// MouseEvent is set up before any window shows: its first use on the event thread can
		// deadlock with the X toolkit thread.
		Class.forName("java.awt.event.MouseEvent");
		Main.main(new String[0]);
		Frame frame = null;
		for (Frame f : Frame.getFrames())
			if (f.getTitle().equals("Doom to eDoomTC map converter v1.00"))
				frame = f;

		// the left list shows the WAD; a press on it fills the map list
		JList<?> wads = null;
		int index = -1;
		for (Component c : components(frame)) {
			if (c instanceof JList) {
				JList<?> list = (JList<?>) c;
				for (int i = 0; i < list.getModel().getSize(); i++)
					if (list.getModel().getElementAt(i).equals("WIN.WAD")) {
						wads = list;
						index = i;
					}
			}
		}
		final JList<?> wadlist = wads;
		// The press lands 2 pixels inside the top-left corner of the WAD's cell, so it hits that
		// row.
		final Point p = wads.indexToLocation(index);
		// invokeAndWait runs the press on the event thread and returns once it has been handled,
		// before the map list is read.
		SwingUtilities.invokeAndWait(() -> wadlist.dispatchEvent(new MouseEvent(wadlist, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, p.x + 2, p.y + 2, 1, false, MouseEvent.BUTTON1)));
		// The map list is the scroll pane's current view, which the press is expected to have set.
		final JList<?> maps = (JList<?>) Main.mapScrollPane.getViewport().getView();
		assertEquals(2, maps.getModel().getSize());
		assertEquals("MAP01", maps.getModel().getElementAt(0));

		final Frame window = frame;
		// Doom2 chooses the format whose flat tiles the checks below expect.
		SwingUtilities.invokeAndWait(() -> {
			maps.setSelectionInterval(0, 1);
			button(window, "Doom2").doClick();
			button(window, "Start").doClick();
		});

		JDialog done = null;
		// Polls every 100 ms for a showing dialog with this title; if it never appears, the test's
		// 60 s timeout ends the loop.
		while (done == null) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().equals("Doom map converter"))
					done = (JDialog) w;
		}
		// For each output, the test expects 7 at offset 0 and a floor tile at offset 24 of sector
		// 0 from the Doom2 flat block, 6144 + 2048 + 1536.
		for (String name : new String[] { "win_map01.map", "win_map02.map" }) {
			TestWad map = TestWad.readMap(name);
			assertEquals(7, map.map.getInt(0));
			// Doom2's flats
			assertEquals(6144 + 2048 + 1536, map.map.getShort(map.sector(0, 24)));
		}
		// Both windows are closed so later tests do not find them.
		done.dispose();
		frame.dispose();
	}
}
