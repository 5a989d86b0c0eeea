/*
 * Swing window for the basin run. main reads the year span and flags from utility/inputinfo, then
 * builds a frame on the event-dispatching thread: a map with five gage buttons A to E and their
 * letter fields, crop icons, status legends and one label per year. Once the frame is shown, a
 * separate thread runs startPrgm, which calls the shared controller once per year and exits the
 * JVM at the end. Clicking a gage asks the same controller, on the event-dispatching thread, to
 * load stream level, water table and water use data for that gage's cell and agent. The settings
 * must be read before the frame or controller exists, because both size arrays from ys and ye.
 */
package zenneTra;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class RRBProjectViewer extends JFrame implements ActionListener{

	private static final long serialVersionUID = 1L;
	/**
	 * Run settings, assigned by readSettings from the input file.
	 */
	public static int ys;
    public static int ye;
    public static boolean opt;
    public static boolean setv;
    public static boolean cali;
    public static int scenario;
    public static String opr;
    public static double ckpa;
    public static double cnu;
    public static double pkpa;
    public static double pnu;
    public static double lda;
    public static int[] obsrow = new int[9];
	public static int[] obscol = new int[9];
    
	private JPanel jPanel = null;

	/**
	 * Five gage buttons and their letter fields, created lazily by getGage and getJTextA at
	 * indexes 0 to 4.
	 */
	private JButton gage[] = new JButton[5];  
	private JTextField jText[] = new JTextField[5];
	  
	private JLabel republican_Map = null;  
	private JLabel cropType = null;
	private JLabel cropIcon = null;
	private JLabel wheatIcon = null;
	private JLabel sorghIcon = null;
	private JLabel soybIcon = null;
	
	private JButton run_but = null;
	private JLabel runPro = null;
	/**
	 * Sized from ys and ye when the viewer is created, after main has read them; createLabels and
	 * getJPanel index it up to ye-ys.
	 */
	private JLabel year[] = new JLabel[ye-ys+1];
	private JLabel yearTag[] = new JLabel[ye-ys+1];
	
	private JLabel legend1 = null;
	private JLabel tag1 = null;
	private JLabel legend2 = null;
	private JLabel tag2 = null;
	private JLabel legend3 = null;
	private JLabel tag3 = null;
	
	private JTextField jTextA = null;
	/**
	 * Built together with the frame. Its constructor loads the input files, and its static sizes
	 * use ys and ye, so main must call readSettings first. startPrgm and the gage buttons share
	 * this one instance.
	 */
	private RRBProjectController controller = new RRBProjectController();

	/**
	 * Needs createLabels to have run first, since getJPanel adds the labels and they are null
	 * until then.
	 */
	public void initialize() {
		this.setSize(1308, 650);
		this.setContentPane(getJPanel());
		this.setTitle("Republican River Basin");
	}// end of initial()

	/**
	 * Creates every label that getJPanel adds; the three legend pairs at y 533 match each status
	 * icon to its name.
	 */
	private void createLabels() {

		tag3 = new JLabel();
		tag3.setFont(new Font("Dialog", Font.PLAIN, 10));
		tag3.setBounds(new Rectangle(819, 533, 46, 16));
		tag3.setText("Ready");
		legend3 = new JLabel();
		legend3.setText(" ");
		legend3.setBounds(new Rectangle(875, 533, 32, 24));
		legend3.setIcon(new ImageIcon("images/ready_status.png"));
		tag2 = new JLabel();
		tag2.setText("Running");
		tag2.setBounds(new Rectangle(917, 533, 53, 18));
		tag2.setFont(new Font("Dialog", Font.PLAIN, 10));
		legend2 = new JLabel();
		legend2.setText(" ");
		legend2.setBounds(new Rectangle(980, 533, 32, 24));
		legend2.setIcon(new ImageIcon("images/running_Status.png"));
		tag1 = new JLabel();
		tag1.setText("Wait");
		tag1.setBounds(new Rectangle(1022, 533, 46, 16));
		tag1.setFont(new Font("Dialog", Font.PLAIN, 10));
		legend1 = new JLabel();
		legend1.setText(" ");
		legend1.setBounds(new Rectangle(1078, 533, 32, 24));
		legend1.setIcon(new ImageIcon("images/waiting_status.png"));

		// One icon and one year tag per year, 45 pixels apart from x 650. For ten years the last
		// label sits at 650+9*45 = 1055 and ends at 1088, inside the 1308-wide frame.
		for (int i = 0; i < ye - ys + 1; i++) {
			int year_no = ys + i;
			year[i] = new JLabel();
			year[i].setBounds(new Rectangle(650 + i * 45, 565, 33, 29));
			year[i].setText(" ");
			year[i].setIcon(new ImageIcon("images/waiting_status.png"));
			yearTag[i] = new JLabel();
			yearTag[i].setBounds(new Rectangle(650 + i * 45, 600, 33, 12));
			yearTag[i].setText(Integer.toString(year_no));
		}

		runPro = new JLabel();
		runPro.setText("Running Process :");
		runPro.setBounds(new Rectangle(535, 561, 111, 24));
		cropIcon = new JLabel();
		cropIcon.setBounds(new Rectangle(104, 538, 48, 48));
		cropIcon.setText(" ");
		cropIcon.setIcon(new ImageIcon("images/corn_icon.png"));
		wheatIcon = new JLabel();
		wheatIcon.setBounds(new Rectangle(165, 538, 48, 48));
		wheatIcon.setText(" ");
		wheatIcon.setIcon(new ImageIcon("images/wheat_icon.png"));
		soybIcon = new JLabel();
		soybIcon.setBounds(new Rectangle(225, 538, 49, 46));
		soybIcon.setText(" ");
		soybIcon.setIcon(new ImageIcon("images/soybean_icon.png"));
		sorghIcon = new JLabel();
		sorghIcon.setBounds(new Rectangle(285, 538, 55, 47));
		sorghIcon.setText(" ");
		sorghIcon.setIcon(new ImageIcon("images/sorghum_icon.png"));
		cropType = new JLabel();
		cropType.setText("Crop Type :");
		cropType.setBounds(new Rectangle(8, 536, 76, 27));
		republican_Map = new JLabel();
		republican_Map.setText(" ");
		republican_Map.setBounds(new Rectangle(0, 0, 1302, 516));
		republican_Map.setIcon(new ImageIcon("images/republicanMap.jpg"));

	}

	/**
	 * Returns the letter field for gage index i, creating it on the first call so later calls
	 * reuse it. i must be 0 to 4; any other index falls through the switch and fails on the array
	 * read at the end.
	 */
	private JTextField getJTextA(int i) {
		switch (i) {
		case 0:			
			if (jText[i] == null) {
				jText[i] = new JTextField();
				jText[i].setBounds(new Rectangle(470, 230, 14, 14));
				jText[i].setText("A");
			}
			break;
		case 1:
			if (jText[i] == null) {
				jText[i] = new JTextField();
				jText[i].setBounds(new Rectangle(594, 205, 14, 14));
				jText[i].setText("B");
			}
			break;
		case 2:
			if (jText[i] == null) {
				jText[i] = new JTextField();
				jText[i].setBounds(new Rectangle(688, 186, 14, 14));
				jText[i].setText("C");
			}
			break;
		case 3:
			if (jText[i] == null) {
				jText[i] = new JTextField();
				jText[i].setBounds(new Rectangle(988, 223, 14, 14));
				jText[i].setText("D");
			}
			break;
		case 4:
			if (jText[i] == null) {
				jText[i] = new JTextField();
				jText[i].setBounds(new Rectangle(673, 247, 14, 14));
				jText[i].setText("E");
			}
			break;
		}
		return jText[i];
	}
	
	/**
	 * Creates each gage button once, with this frame as its listener, so actionPerformed receives
	 * its clicks; the same 0 to 4 range applies as in getJTextA.
	 */
	private JButton getGage(int i) {
		switch (i) {
		case 0:			
			if (gage[i]==null) {
				gage[i] = new JButton();
				gage[i].setText("A");
				gage[i].setBounds(new Rectangle(483, 246, 10, 10));
				gage[i].setVisible(true);
				gage[i].addActionListener(this);
			}
			break;
		case 1:			
			if (gage[i]==null) {
				gage[i] = new JButton();
				gage[i].setText("B");
				gage[i].setBounds(new Rectangle(586, 216, 10, 10));
				gage[i].setVisible(true);
				gage[i].addActionListener(this);
			}
			break;
		case 2:
			if (gage[i]==null) {
				gage[i] = new JButton();
				gage[i].setText("C");
				gage[i].setBounds(new Rectangle(720, 202, 10, 10));
				gage[i].addActionListener(this);
			}
			break;
		case 3:
			if (gage[i]==null) {
				gage[i] = new JButton();
				gage[i].setText("D");
				gage[i].setBounds(new Rectangle(841, 192, 10, 10));
				gage[i].addActionListener(this);
			}
			break;
		case 4:
			if (gage[i]==null) {
				gage[i] = new JButton();
				gage[i].setText("E");				
				gage[i].setBounds(new Rectangle(1048, 235, 10, 10));				
				gage[i].addActionListener(this);
			}
			break;		
		}
		return gage[i];
	}

	/**
	 * Reads the run settings from utility/inputinfo.
	 */
	public static void readSettings() throws IOException {
		// Relative path, resolved against the working directory.
		String fileName = "utility/inputinfo";
		File inFile = new File(fileName);
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
		String dataLine = "";
		// the settings are on the second line
		dataLine = br.readLine();
		dataLine = br.readLine();
		// Expects at least seven comma-separated fields: start year, end year, opt, setv, cali,
		// scenario and opr. Boolean.parseBoolean gives true only for "true" in any letter case, so
		// a misspelt flag reads as false. A bad year throws NumberFormatException out through
		// main.
		String res[] = dataLine.split(",");
		ys = Integer.parseInt(res[0]);
		ye = Integer.parseInt(res[1]);
		opt = Boolean.parseBoolean(res[2]);
		setv = Boolean.parseBoolean(res[3]);
		cali = Boolean.parseBoolean(res[4]);
		scenario = Integer.parseInt(res[5]);
		opr = res[6];
		br.close();
	}

	/**
	 * Runs the years of the settings that main has read, beside the event-dispatching thread,
	 * which keeps the window painted and its gages answering.
	 */
	public void startPrgm() throws IOException {
		// Timing covers the whole run, including the water depth read.
		long startTime = System.currentTimeMillis();
		// Loads the water depth table before the first year runs.
		ReadInfo.readWaterDepth("utility/wat_pt.csv");

		int year_num;

		// Years run strictly in order from ys to ye inclusive, with one controller run each.
		for (int i = 0; i < ye - ys + 1; i++) {

			year_num = ys + i;
			System.out.println("year: " + year_num + " starts !!!");
			// A failure in one year is logged, and the loop goes on to the next year.
			try {
				controller.initiateController(year_num, opt, setv);

			} catch (IOException e1) {
				System.err.println("Error: " + e1.getMessage());

			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("year: " + year_num + " finished!!!");
		}

		long endTime = (System.currentTimeMillis() - startTime) / 1000;
		System.out.println("Running Time:" + endTime + "Sec");
		// Ends the JVM, and with it the window, once every year has been tried.
		System.exit(0);
	}


	@Override
	public void actionPerformed(ActionEvent exe) {

		// The class test passes for any JButton; only the gage buttons register this listener.
		Class source = exe.getSource().getClass();
		if (source == this.gage[0].getClass()) {
	
				String sourceButton = ((JButton) exe.getSource())
						.getText();
				System.out.println("Results:");
				// Each gage loads a stream cell (row, col), an agent's weighted water table and
				// that agent's water use and profit. The results stay in the controller's arrays,
				// and the window waits while the queries run on this thread.
				if (sourceButton.equals("A")) {
				     controller.getStrLevel(80, 127);				    
				     controller.readAgentWaterTable(20);
				     controller.getWatUseProfit(20);
				}
				else if (sourceButton.equals("B")) {
					 controller.getStrLevel(70, 176);
					 controller.readAgentWaterTable(24);
				     controller.getWatUseProfit(24);
				}
				else if (sourceButton.equals("C")) {
					 controller.getStrLevel(63, 202);
					 controller.readAgentWaterTable(27);
				     controller.getWatUseProfit(27);
				}
				else if (sourceButton.equals("D")) {
					 controller.getStrLevel(79, 291);
					 // Gage D reads a single cell's water table instead of an agent average, and
					 // takes its profit from agent 26.
					 controller.getCellWaterTable(63, 217);
				     controller.getWatUseProfit(26);
				}
				else if (sourceButton.equals("E")) {
					 controller.getStrLevel(86, 200);
					 controller.readAgentWaterTable(21);
				     controller.getWatUseProfit(21);
				}
				else {
					 System.exit(0);
				}
			} 
		}
	
	/**
	 * Builds the panel once. With a null layout, each component keeps the bounds set in
	 * createLabels, getGage and getJTextA.
	 */
	private JPanel getJPanel() { 
		if (jPanel == null) {

			jPanel = new JPanel();
			jPanel.setLayout(null);
			// the gages and their letters lie on the map, so they go first, above it
			for (int i = 0; i < gage.length; i++) {
				jPanel.add(getGage(i), null);
				jPanel.add(getJTextA(i), null);
			}
			jPanel.add(republican_Map, null);
			jPanel.add(tag3, null);
			jPanel.add(legend3, null);
			jPanel.add(tag2, null);
			jPanel.add(legend2, null);
			jPanel.add(tag1, null);
			jPanel.add(legend1, null);
			jPanel.add(cropIcon, null);
			jPanel.add(wheatIcon, null);
			jPanel.add(soybIcon, null);
			jPanel.add(sorghIcon, null);
			jPanel.add(cropType, null);
			jPanel.add(runPro, null);
			// Uses the same ye-ys+1 count that sized the year arrays.
			for (int i = 0; i < ye - ys + 1; i++) {
				jPanel.add(year[i], null);
				jPanel.add(yearTag[i], null);
			}
		}
		return jPanel;
	}

	/**
	 * Runs on the event-dispatching thread. It builds the labels before initialize, then starts
	 * startPrgm on a new thread.
	 */
	private static void createAndShowGUI() {
		final RRBProjectViewer frame = new RRBProjectViewer();
		frame.createLabels();
		frame.initialize();
		frame.setVisible(true);
		new Thread(new Runnable() {
			public void run() {
				try {
					// An IOException here ends only this thread; the window stays open.
					frame.startPrgm();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * readSettings passes its IOException straight out of main, before any window exists.
	 */
	public static void main(String[] args) throws IOException {
		// The years size the year labels and the controller's arrays, so they are read first.
		readSettings();
		try {
			// Schedule a job for the event-dispatching thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					createAndShowGUI();
				}
			});
		} catch (NumberFormatException ex) {
			System.err.println("Argument must be an double");
			System.exit(1);
		}

	}

	

}// ENDS main class
