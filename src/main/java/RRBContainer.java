/*
 * Prepares and runs one year of the simulation on a Hadoop node and moves its data between the
 * local disk and HDFS. initRRB runs once per instance: it unpacks the previous year's archive,
 * loads run settings and observation cells into RRBProjectViewer, and loads input tables through
 * ReadInfo and ModFlowInput. initiateController4Cloud then runs the models and saves the outputs.
 * zipAndCopyDataDirectory packs the result so a later year's getZipFile can fetch it. setConf must
 * be called before any method that reaches HDFS.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.hadoop.fs.Path;
import org.apache.hadoop.mapred.JobConf;

import zenneTra.ExecuteModFlow;
import zenneTra.ModFlowInput;
import zenneTra.RRBProjectController;
import zenneTra.RRBProjectViewer;
import zenneTra.ReadInfo;

public class RRBContainer {
	  private RRBProjectController controller;
	  private ModFlowInput modflowInput;
	  private boolean initialized = false;
	  private JobConf _conf;
	  /**
	   * Remembers year_argn pairs whose archive has been fetched, so getZipFile copies each one at
	   * most once per instance.
	   */
	  private Map<String,String> _copiedIndexes = new HashMap<String,String>();

  public void initRRB(int year_num, int argn) throws IOException,
      InterruptedException {
	  // The flag is set only after getZipFile returns, so a failed fetch leaves the instance
	  // uninitialised and a later call tries again.
	  if (initialized)
		  return;

    getZipFile(year_num, argn);

    initialized = true;
    controller = new RRBProjectController();
    modflowInput = new ModFlowInput();
    
    String fileName = "utility/inputinfo";
    File inFile = new File(fileName);
    
    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
    
    String dataLine = "";
    // The first line of inputinfo is skipped; the second must hold seven comma-separated fields:
    // start year, end year, opt, setv, cali, scenario and opr.
    dataLine = br.readLine();
    dataLine = br.readLine();
    String[] res = dataLine.split(",");
    RRBProjectViewer.ys = Integer.parseInt(res[0]);
    RRBProjectViewer.ye = Integer.parseInt(res[1]);
    RRBProjectViewer.opt = Boolean.parseBoolean(res[2]);
    RRBProjectViewer.setv = Boolean.parseBoolean(res[3]);
    RRBProjectViewer.cali = Boolean.parseBoolean(res[4]);
    RRBProjectViewer.scenario = Integer.parseInt(res[5]);
    RRBProjectViewer.opr = res[6];
    br.close();
    
    fileName = "utility/obs_pt";
    inFile = new File(fileName);
    br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
    
    // Skips the header line of obs_pt; each later line gives row,col. The rows fill obsrow/obscol
    // from index 0, so the arrays must hold at least as many entries as there are data lines.
    dataLine = br.readLine();
    dataLine = br.readLine();
    int counter=0;
    while (dataLine!=null){ //observation point read loop start
		res = dataLine.split(",");
		
		RRBProjectViewer.obsrow[counter] = Integer.parseInt(res[0]);
		RRBProjectViewer.obscol[counter] = Integer.parseInt(res[1]);
    	
    	counter++;	    	
    	dataLine = br.readLine();
    } //observation point read loop end
    br.close();
    ReadInfo.readWaterDepth("utility/wat_pt.csv");
    
    String fileName1 = "utility/" + year_num + "/a" + year_num + ".pcp";
    String fileName2 = "utility/" + year_num + "/agentPET_" + year_num + ".evt";
    // ReadInfo.init runs before ModFlowInput prepares the year's inputs and before precipitation
    // and potential ET are read from the year folder.
    ReadInfo.init();
    modflowInput.prepareMODFLOWInput4Cloud(year_num, true, argn); // prepare modflow input
    ReadInfo.readPcp(fileName1);
    ReadInfo.readpotET(fileName2);
    
  }
  
  public void initRRBMap(int year_num, int argn)  throws IOException, InterruptedException{
	  
  }

  /**
   * Runs the steps in order: run_rrpp for this year and sequence, copy inputs into the executable
   * folder, run MODFLOW, then save its outputs under the same seqKey.
   */
  public void initiateController4Cloud(int year_num, boolean opt, boolean setv, int key)
      throws Exception {
    ExecuteModFlow exeModflow = new ExecuteModFlow();
    String seqKey = year_num + "_" + key;
    exeModflow.run_rrpp(year_num, seqKey);
	
	// copy constant inputs and time varied inputs to executable directory
    modflowInput.copyCurrentYearFilesToExecutableFolder4Cloud(year_num, opt, setv, key);
    exeModflow.runmodflow();

    modflowInput.saveModFlowOutputs4Cloud(year_num, opt, seqKey);
  }

  public void setConf(JobConf conf) {
    _conf = conf;
  }
  
	public void zipAndCopyDataDirectory(int year_num, int index) throws InterruptedException, IOException {
		String workingDirectory = "utility/" + year_num;
		String dataDirectory = year_num + "_" + index;
		String zipFile = year_num + "_" + index + ".tgz";
		// Packs utility/<year>/<year>_<index> into <year>_<index>.tgz in the year folder.
		FileSystem.zipDirectory(workingDirectory, dataDirectory, zipFile);
		
		// get a reference to the hadoop file system
		org.apache.hadoop.fs.FileSystem rlfs = org.apache.hadoop.fs.FileSystem
				.get(_conf);

		// remove old crc file
		FileSystem.deleteFile(workingDirectory + "/." + zipFile + ".crc");
		
		// copy zip file to hadoop file system
		rlfs.setVerifyChecksum(false);
		// Hadoop's copyFromLocalFile with delSrc and overwrite set removes the local archive and
		// replaces any earlier HDFS copy.
		rlfs.copyFromLocalFile(true, true,
				new Path(workingDirectory + "/" + zipFile),
				new Path("/home/user1/project/data/" + zipFile));
	}

  /**
   * Fetches and unpacks the previous year's archive for the same index. For example, year 1995
   * with argn 2 copies 1994_2.tgz into utility/1994/. The 1993 year is skipped.
   */
  public void getZipFile(int year_num, int argn) throws IOException, InterruptedException{
    if (year_num==1993) // don't read zip file for 1993
      return;

	String zipFrom = year_num + "_" + argn;

    // make sure we don't read zip file again
    if (_copiedIndexes.containsKey(zipFrom))
      return;

    // The pair is recorded before the copy, so a failed copy is not retried by this instance.
    _copiedIndexes.put(zipFrom, zipFrom);

	String workingDirectory = "utility/" + (year_num - 1) + "/";
	String zipFile = (year_num - 1) + "_" + argn + ".tgz";
	System.out.println("retrieving file: " + zipFile);

	// get a reference to the hadoop file system
	org.apache.hadoop.fs.FileSystem rlfs = org.apache.hadoop.fs.FileSystem
			.get(_conf);
	// copy zip file from hadoop file system
	rlfs.copyToLocalFile(
			false,
			new Path("/home/user1/project/data/" + zipFile), new Path(workingDirectory));
	// The HDFS copy is kept (delSrc false), so other tasks can fetch the same archive.
	FileSystem.unzipFile(workingDirectory, zipFile);
  }

  /**
   * Copies utility.tgz from HDFS into the current directory and unpacks it there, providing the
   * utility/ tree that the other methods read.
   */
  public void getUtilityFile() throws IOException, InterruptedException{
    org.apache.hadoop.fs.FileSystem rlfs = org.apache.hadoop.fs.FileSystem.get(_conf);

    rlfs.copyToLocalFile(false, new Path("/home/user1/project/utility.tgz"), new Path("."));
    FileSystem.unzipFile(".", "utility.tgz");
  }

  public void getRRCAFile() throws IOException, InterruptedException{
    org.apache.hadoop.fs.FileSystem rlfs = org.apache.hadoop.fs.FileSystem.get(_conf);

    rlfs.copyToLocalFile(false, new Path("/home/user1/project/RRCA.tgz"), new Path("."));
    FileSystem.unzipFile(".", "RRCA.tgz");
  }
  
  /**
   * Removes the unpacked utility folder and its archive from the current directory.
   */
  public void rmUtilityFile() throws IOException, InterruptedException{
	  FileSystem.rmUnzipFile(".", "utility");
	  FileSystem.rmZipFile(".", "utility.tgz");
  }

  public void rmRRCAFile() throws IOException, InterruptedException{
	  FileSystem.rmUnzipFile(".", "RRCA");
	  FileSystem.rmZipFile(".", "RRCA.tgz");
  }

  public void loadBG() throws IOException{
    // Reads Hadoop job output where each line starts with a tab-separated key; the text after the
    // tab, up to the first comma, is the agent number.
    File inFile = new File("output1/part-00000");
    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
    
    String dataLine = br.readLine();
    
    while (dataLine!=null) {
      String[] res = dataLine.split(",");
      // For example, a line "x\t12,…" gives agent 12, and its comma fields 7 and 8 become beta and
      // gamma. A later line for the same agent overwrites earlier values.
      int agentNo = Integer.parseInt(res[0].split("\t")[1].trim());
      double beta = Double.parseDouble(res[7].trim());
      double gamma = Double.parseDouble(res[8].trim());
      ReadInfo.agentBetaMap.put(agentNo, beta);
      ReadInfo.agentGammaMap.put(agentNo, gamma);
      
      dataLine = br.readLine();
    }
    br.close();
  }
  
}
