/*
 * Builds a fixed-layout Swing window that lists the .wad files in the working directory, shows a
 * clicked file's map names and converts the selected maps. Clicking a wad stores a new Wad in the
 * shared wad field and replaces map_list. Start then spawns a thread that reads both fields, loads
 * each selected map, sets its format from the radio buttons and hands it to a Dukemap to prepare
 * and save. The static progress frame and bar built by initSavingWindow are shared with that
 * thread.
 */
import java.awt.Canvas;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class Main {

	private JFrame frame;
	static Canvas canvas;

	static boolean tnt = false;
	static boolean plutonia = false;
	static boolean heretic = false;

	private ArrayList<String> wadfiles = new ArrayList<String>();

	JList<Object> map_list = new JList<Object>();

	static JScrollPane mapScrollPane;

	Wad wad;
	Doommap map;

	ButtonGroup bg;
	JRadioButton rdbtnDoom;
	JRadioButton rdbtnPlutonia;
	JRadioButton rdbtnTnt;
	JRadioButton rdbtnDoom2;
	JRadioButton rdbtnHeretic;
	JCheckBox chckbxDukeResources;

	static JProgressBar progressBar;
	static JFrame savingframe;

	/**
	 * initFiles must run before the wad list is built, because the list copies wadfiles once;
	 * initSavingWindow must run before Start can be pressed, because the worker uses savingframe
	 * and progressBar.
	 */
	public Main(String[] args) {
		frame = new JFrame();
		frame.setResizable(false);
		frame.setTitle("Doom to eDoomTC map converter v1.00");
		frame.setBounds(100, 100, 440, 290);
		frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
		frame.setLocationRelativeTo(null);
		frame.getContentPane().setLayout(null);

		initFiles();

		initSavingWindow();

		final JList<Object> list = new JList<Object>(wadfiles.toArray());

		final JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.setBounds(10, 10, 126, 240);
		frame.getContentPane().add(scrollPane);

		list.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				String wadname = (String) list.getSelectedValue();

				// Each press re-reads the chosen wad and swaps in a fresh map list, so map
				// selections made under the previous wad are dropped.
				wad = new Wad(wadname);

				map_list = new JList<Object>(wad.maps_name.toArray());

				// The viewport's view is replaced rather than updated, so revalidate and repaint
				// are needed for the new list to appear.
				mapScrollPane.getViewport().setView(map_list);
				mapScrollPane.revalidate();
				mapScrollPane.repaint();
			}
		});

		mapScrollPane = new JScrollPane();
		mapScrollPane.setBounds(287, 10, 137, 240);
		frame.getContentPane().add(mapScrollPane);

		JButton StartButton = new JButton("Start");
		StartButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Conversion runs on its own thread, leaving the event thread free to show the
				// progress frame and redraw the bar.
				Thread sav = new Thread(new Runnable() {
					@Override
					public void run() {

						Timer.start();

						// Spins until the progress frame holds focus; the frame is made visible by
						// the listener just after this thread starts.
						while (true) {
							if (savingframe.hasFocus()) {
								break;
							} else
								savingframe.requestFocus();
						}

						for (Object obj : map_list.getSelectedValuesList()) {
							String mapname = obj.toString();

							// Each run has its own map, so a second Start does not change it.
							Doommap map = wad.loadmap(mapname);

							// Format 5 is kept as loaded; any other value is overwritten by the
							// single selected radio button: Doom 0, Doom2 1, Plutonia 2, Tnt 3,
							// Heretic 4.
							if (map.format != 5) {

								if (bg.isSelected(rdbtnDoom.getModel())) {
									map.format = 0;
								}

								if (bg.isSelected(rdbtnDoom2.getModel()))
									map.format = 1;

								if (bg.isSelected(rdbtnPlutonia.getModel()))
									map.format = 2;

								if (bg.isSelected(rdbtnTnt.getModel()))
									map.format = 3;

								if (bg.isSelected(rdbtnHeretic.getModel()))
									map.format = 4;
							}

							Dukemap build = new Dukemap();

							if (chckbxDukeResources.isSelected())
								build.dukeres = true;

							build.prepare(map);

							String wadname = wad.wad_name;
							// Wad names come from initFiles and end in ".wad", so a dot exists;
							// e.g. "MyWad.WAD" with map "MAP01" gives "mywad_map01.map".
							int dotPos = wadname.lastIndexOf(".");

							wadname = wadname.substring(0, dotPos).toLowerCase();

							// save also receives the progress bar and the number of selected maps.
							build.save(wadname + "_" + mapname.toLowerCase()
									+ ".map", progressBar,
									map_list.getSelectedValuesList().size());
						}

						int time = (int) Timer.result();

						// Resetting the bar and hiding the frame lets the next Start begin from
						// zero.
						progressBar.setValue(0);

						savingframe.setVisible(false);

						JOptionPane.showMessageDialog(null,
								"Conversion complete in " + time + " ms",
								"Doom map converter", JOptionPane.INFORMATION_MESSAGE);
					}
				});

				sav.start();

				// The progress frame is shown after the thread starts and is placed 90 px below
				// the main frame's top, 5 px to its left.
				savingframe.setVisible(true);
				savingframe.setAlwaysOnTop(true);
				savingframe.setBounds(frame.getX() - 5, frame.getY() + 90, 450,
						99);
			}
		});
		StartButton.setBounds(151, 11, 120, 43);
		frame.getContentPane().add(StartButton);

		JLabel label = new JLabel("http://converter.example");
		label.setBounds(152, 237, 114, 14);
		frame.getContentPane().add(label);

		JLabel lblTextures = new JLabel("Textures:");
		lblTextures.setBounds(146, 70, 114, 14);
		frame.getContentPane().add(lblTextures);

		chckbxDukeResources = new JCheckBox("Duke resources");
		chckbxDukeResources.setBounds(142, 61, 130, 23);

		rdbtnDoom = new JRadioButton("Doom");
		rdbtnDoom.setSelected(true);
		rdbtnDoom.setBounds(152, 91, 130, 23);
		frame.getContentPane().add(rdbtnDoom);

		rdbtnPlutonia = new JRadioButton("Plutonia");
		rdbtnPlutonia.setBounds(152, 169, 130, 23);
		frame.getContentPane().add(rdbtnPlutonia);

		rdbtnTnt = new JRadioButton("Tnt");
		rdbtnTnt.setBounds(152, 143, 130, 23);
		frame.getContentPane().add(rdbtnTnt);

		rdbtnDoom2 = new JRadioButton("Doom2");
		rdbtnDoom2.setBounds(152, 117, 130, 23);
		frame.getContentPane().add(rdbtnDoom2);

		rdbtnHeretic = new JRadioButton("Heretic");
		rdbtnHeretic.setBounds(152, 197, 130, 23);
		frame.getContentPane().add(rdbtnHeretic);

		// The group lets only one format button be selected at a time; Doom is preselected.
		bg = new ButtonGroup();
		bg.add(rdbtnDoom);
		bg.add(rdbtnDoom2);
		bg.add(rdbtnPlutonia);
		bg.add(rdbtnTnt);
		bg.add(rdbtnHeretic);
	}

	/**
	 * Creates the hidden utility frame with a 0 to 100 progress bar; both are static so the worker
	 * thread can reach them.
	 */
	public static void initSavingWindow() {
		savingframe = new JFrame();
		savingframe.setTitle("Doom map converter  - Converting...");
		savingframe.setType(Window.Type.UTILITY);
		savingframe.setResizable(false);
		savingframe.setBounds(100, 100, 450, 99);
		savingframe.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
		savingframe.getContentPane().setLayout(null);

		progressBar = new JProgressBar();
		progressBar.setBounds(12, 13, 420, 38);
		progressBar.setStringPainted(true);
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		savingframe.getContentPane().add(progressBar);
	}

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) throws InterruptedException {
		try {
			// The look and feel is set before any component is created so the whole window uses
			// the system style.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			Main window = new Main(args);
			window.frame.setVisible(true);
		} catch (ClassNotFoundException | InstantiationException
				| IllegalAccessException | UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects regular files in the working directory whose text after the last dot is "wad" in
	 * any case; "doom2.WAD" matches, while a name with no dot is compared whole.
	 */
	public void initFiles() {
		File folder = new File(".///");
		File[] listOfFiles = folder.listFiles();

		for (int i = 0; i < listOfFiles.length; i++) {
			if (listOfFiles[i].isFile()) {
				String filename = listOfFiles[i].getName();

				int dotPos = filename.lastIndexOf(".") + 1;

				if (filename.substring(dotPos).toLowerCase().equals("wad")) {
					wadfiles.add(filename);
				}
			}
		}
	}
}
