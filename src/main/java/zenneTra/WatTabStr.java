package zenneTra;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Reads the heads of observation cells from one block of MODFLOW's head file: a header line, then
 * the row*col heads row by row.
 */
public class WatTabStr {

	/**
	 * Lines startLine (0-based, inclusive) to endLine (exclusive) are one block. Returns, for each
	 * k < size, the head at the 1-based cell (obsrow[k], obscol[k]) of that block.
	 */
	public double[] readCellWaterTable(String fileName, long startLine, long endLine, int[] obsrow,
			int[] obscol, int size) {
		double[] heads = new double[ReadInfo.row * ReadInfo.col];
		double[] watLevel = new double[size];
		int count = 0;
		try {
			BufferedReader br = new BufferedReader(new FileReader(fileName));
			String dataLine = br.readLine();
			// the first line of the block is its header
			for (long line = 0; dataLine != null && line < endLine; line++) {
				if (line > startLine) {
					StringTokenizer SDataLine = new StringTokenizer(dataLine);
					while (SDataLine.hasMoreElements() && count < heads.length) {
						heads[count++] = Double.parseDouble(SDataLine.nextToken());
					}
				}
				dataLine = br.readLine();
			}
			br.close();
		} catch (IOException ex) {
			System.err.println("Error: " + ex.getMessage());
		}
		for (int k = 0; k < size; k++) {
			watLevel[k] = heads[(obsrow[k] - 1) * ReadInfo.col + obscol[k] - 1];
		}
		return watLevel;
	}
}
