/*
 * For each of three state subfolders, copies files with selected extensions from a per-sequence
 * folder into the year folder through ModFlowInput.copyFile and then deletes the folder's entries.
 * It then runs the rrpp executable in the year folder and waits for it to exit. runmodflow runs
 * mf2k on Comb.nam in the same way, and both methods echo only the child's error stream.
 */
package zenneTra;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

public class ExecuteModFlow {

	public void run_rrpp(int year, String yearSeq) throws IOException{
		
		 
		String oDirectory="", nDirectory="", state="";
		
		// Only these extensions are copied; files in oDirectory with any other extension are
		// deleted without being copied.
		String[] fExe={".asw",".mi",".rcs",".aco",".rcc",".agw",".pmp",".rcg"};
		for(int st=1; st<=3; st++){
			switch (st){
				case 1:
					state="co";
					break;
				case 2:
					state="ks";
					break;
				case 3:
					state="ne";
					break;
			}
			
			// For example, year 3, yearSeq "b" and st=2 give source utility/3/b/ks/ and target
			// utility/3/ks/.
			oDirectory="utility/"+year+"/"+yearSeq+"/"+state+"/";
			nDirectory="utility/"+year+"/"+state+"/";
			
			for(int i=0; i<fExe.length; i++){

				ModFlowInput.GenericExtFilter filter = new ModFlowInput.GenericExtFilter(fExe[i]);
		
				File folder = new File(oDirectory);

				File[] listOfFiles = folder.listFiles(filter);
		
				if (listOfFiles.length!=0) {
					for (int j = 0; j < listOfFiles.length; j++) {
						if (listOfFiles[j].isFile()) {
							String srFile=oDirectory+listOfFiles[j].getName();
							String dtFile=nDirectory+listOfFiles[j].getName();
							ModFlowInput.copyFile(srFile, dtFile);
						} else if (listOfFiles[j].isDirectory()) {
							System.out.println("Directory " + listOfFiles[j].getName());
						}
					}
				}
			}

			// Deletion comes after every extension's pass, so each listing still sees all of the
			// source files.
			File file=new File(oDirectory);
			if(file.isDirectory()){
				String[] myFiles=file.list();
				for(int i=0;i<myFiles.length;i++){
				File myFile=new File(file,myFiles[i]);
				myFile.delete();
				}
			}
			
		}
		
		try {
			String exeFile=System.getProperty("user.dir")+"/utility/"+year+"/rrpp";
			ProcessBuilder pb = new ProcessBuilder(exeFile, "rrpp.par");	
			
			// The working directory is the year folder, so the relative name rrpp.par resolves
			// there.
			pb.directory(new File(System.getProperty("user.dir")+"/utility/"+year));

			Map<String, String> env = pb.environment();
			// This adds to the inherited environment so the child can load shared libraries from
			// the bundled libs folder.
			env.put("LD_LIBRARY_PATH", System.getProperty("user.dir")+"/libs.cluster.tgz/libs");
			// Only the error stream is echoed; the output stream is discarded, so no pipe fills up.
			pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
			
			Process p = pb.start();

			System.out.println("rrpp output: ");
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			String line;
			while ((line = input.readLine()) != null) {
				System.out.println(line);
			}
			input.close();
			// Blocks until rrpp exits.
			p.waitFor();
			

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs the same start, echo and wait sequence as run_rrpp, but without any file copying.
	 */
	public void runmodflow() throws IOException{
		try {
			String exePath=System.getProperty("user.dir")+"/RRCA/RRCA/mf2k";
			ProcessBuilder pb = new ProcessBuilder(exePath, "Comb.nam");
			
			pb.directory(new File(System.getProperty("user.dir")+"/RRCA/RRCA"));

			Map<String, String> env = pb.environment();
			env.put("LD_LIBRARY_PATH", System.getProperty("user.dir")+"/libs.cluster.tgz/libs");
			pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
			
			Process p = pb.start();

			System.out.println("modflow output: ");
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			String line;
			while ((line = input.readLine()) != null) {
				System.out.println(line);
			}
			input.close();
			p.waitFor();

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	

}
