/*
 * Stages the file exchange between an agent model and a MODFLOW groundwater run, one year at a
 * time, using the working directory's utility and RRCA/RRCA folders. inputfiles loads shared
 * tables through ReadInfo. For each year, the preprocessor files or scenario folders are prepared,
 * then the run's input files are copied into RRCA/RRCA. After the run, the stream and head outputs
 * are saved back. readMODFLOWInputFile reads the previous year's saved waterhead.txt and
 * getDepthToGWLevel turns it into per-agent depths in two shared static maps, so years must be
 * processed in order and ReadInfo's grid, agent and weight tables must be filled first.
 */
package zenneTra;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.collections.map.MultiKeyMap;

public class ModFlowInput 
{   public static HashMap<Integer,Double> centroidDTGMap = new HashMap<Integer,Double>();
    /**
     * Keyed by (agent index, year) and holding the agent's weighted head elevation, so values from
     * earlier years stay alongside later ones.
     */
    public static MultiKeyMap monthWTMap = new MultiKeyMap();
    /**
     * Loads five shared tables through ReadInfo from paths relative to the working directory,
     * ahead of any per-year step.
     */
    public static void inputfiles()
    {   ReadInfo.readWeight("utility/weight.cof"); 
        ReadInfo.readSLv("utility/elevation.surf");
        ReadInfo.readCtyCells("utility/agent_county_cells.txt");
        ReadInfo.readCropYield("utility/ym.pro");
        ReadInfo.readWatPermit("utility/waterpermit.txt");
    }
    
    /**
     * Copies preprocessor files for the three state folders co, ks and ne, in that order, and only
     * when setv is true.
     */
    public void prepareMODFLOWInput(int year_num,boolean opt,boolean setv) throws Exception 
    {   String state="";
        for (int st=1;st<=3;st++)        
        {   switch (st)
            {   case 1: state="co";break;
                case 2: state="ks";break;
                case 3: state="ne";break;
            }

            if (setv) copyPreprocessorFile(state,year_num);
        }
    }

    /**
     * Delegates to readMODFLOWInputFile and drops the returned head list; the per-agent results
     * still land in the static maps.
     */
    public void prepareMODFLOWInput4Cloud(int year_num, boolean opt, int count) throws IOException
    {   readMODFLOWInputFile(year_num,opt,count);
    }
    
    /**
     * Accepts every directory entry whose name ends with the given extension, case-sensitively;
     * listFiles applies it to subdirectories too, which is why callers check isFile.
     */
    public static class GenericExtFilter implements FilenameFilter 
    {   private String ext;
        public GenericExtFilter(String ext) 
	{   this.ext = ext;
	}

	@Override
	public boolean accept(File dir, String name) 
        {   return (name.endsWith(ext));
        }
    }
    
    /**
     * Copies each file with the eight extensions from utility/93_06/<year>/<state>/ into
     * utility/<year>/<state>/. The destination folder must already exist, or copyFile throws
     * FileNotFoundException and the method stops.
     */
    public static void copyPreprocessorFile(String state, int year) throws Exception
    {  String [] fExe = {".asw",".mi",".rcs",".aco",".rcc",".agw",".pmp",".rcg"};
       String oDirectory="utility/93_06/"+year+"/"+state+"/";
       String nDirectory="utility/"+year+"/"+state+"/";
       
       for (int i = 0;i < fExe.length;i++)   //8 different types of files to check
       {   GenericExtFilter filter = new GenericExtFilter(fExe[i]);

           File folder = new File(oDirectory);
           File[] listOfFiles = folder.listFiles(filter);
           if (listOfFiles.length != 0)
           {   for (int j = 0; j < listOfFiles.length; j++) 
               {   if (listOfFiles[j].isFile()) 
                   {   String srFile = oDirectory+listOfFiles[j].getName();  
                       String dtFile = nDirectory+listOfFiles[j].getName();
                       copyFile(srFile,dtFile);
                       
                       // The identity comparison holds because both sides are the same interned
                       // string literals from fExe; a computed extension string would not match
                       // here.
                       if (fExe[i] == ".agw" || fExe[i] == ".pmp" || fExe[i] == ".rcg")
                       {   String newFileN = dtFile + "o";
                           File file = new File(dtFile);
                           File newFile = new File(newFileN);
                           if (newFile.exists())
                           {   deleteOutputFiles(newFileN);                            
                           }
                           boolean success = file.renameTo(newFile);
                            if (!success)
                            {   System.out.println("File was not successfully renamed!");  
                            } 
                       }
                                               
                   } 
                   else if (listOfFiles[j].isDirectory())
                   {   System.out.println("Directory " + listOfFiles[j].getName());
                   }
               }   
           } 
       }
    }

    /**
     * Builds the scenario folder utility/<Y>/<Y>_<key> with co, ks and ne subfolders, e.g. year
     * 2006 and key 3 give utility/2006/2006_3/2006.init. createNewDirectory makes one level only,
     * so utility/<Y> must exist.
     */
    public ArrayList<String> readMODFLOWInputFile(int currYear,boolean opt,int key)
    {   String inputFile = "";
        String outputFile = "";
        String yearSeq = currYear + "_" + key;
        
        String cropAreaFile = "utility/"+ currYear + "/agentCropsTotIrr" + currYear +".txt";
        String cellIrrFile = "utility/"+ currYear + "/ppt/"+ currYear + ".irr";
        String cellETFile = "utility/"+ currYear + "/monET" + currYear + ".evt";
        String cellPPTFile = "utility/"+ currYear + "/ppt/"+ currYear + ".ppt";
        String etYmR = "utility/"+ currYear + "/et_ym_yd_ratio_" + currYear + ".evt";
        outputFile = "utility/" + currYear + "/" + yearSeq + "/" + currYear + ".init";
        ArrayList<String> waterTable = new ArrayList<String>();
        ReadInfo Rdinfo= new ReadInfo();
        
        // create new directory to store files corresponding to each scenario for each year        
        String dname = "utility/" + currYear + "/" + yearSeq;
        createNewDirectory(dname);
        dname = "utility/" + currYear + "/" + yearSeq + "/" + "co";
        createNewDirectory(dname);
        dname = "utility/" + currYear + "/" + yearSeq + "/" + "ks";
        createNewDirectory(dname);
        dname = "utility/" + currYear + "/" + yearSeq + "/" + "ne";
        createNewDirectory(dname);
       
        try
        {   File file = new File(outputFile);            
            // In the first simulated year nothing is written to this file afterwards, so it stays
            // as it was, or empty if newly created.
            if (file.createNewFile()){System.out.println("File is created!");}
            else{System.out.println("File already exists.");}
            
            // The first year reads the base heads with mode 1. Later years read the same
            // scenario's previous-year heads with mode 2, e.g. utility/2005/2005_3/waterhead.txt
            // for 2006, write them as this year's .init and delete the source, so each saved head
            // file is consumed once.
            if (currYear == RRBProjectViewer.ys)
            {   inputFile = "utility/waterhead.txt";
                waterTable = Rdinfo.readFromFile(inputFile,1);
            }
            else
            {                           
                int preYear = currYear - 1;
                String preYearKey = preYear + "_" + key;
                inputFile = "utility/" + preYear + "/" + preYearKey + "/waterhead.txt";
                waterTable = Rdinfo.readFromFile(inputFile,2);
                Rdinfo.writeToFileW(waterTable,outputFile);
                deleteOutputFiles(inputFile);
            }
            // Depths are computed from the heads before the crop, irrigation, ET, precipitation
            // and ratio files are read.
            getDepthToGWLevel(currYear,waterTable);

            Rdinfo.readCropArea(cropAreaFile);
            Rdinfo.cellIrrCropArea(cellIrrFile);
            Rdinfo.cellCropET(cellETFile);
            Rdinfo.readCellPPT(cellPPTFile);
            Rdinfo.readETRatio(etYmR);
            
        }
        catch (Exception e){throw new RuntimeException(e);}
        System.out.println("water table done!");
        return waterTable;
    }
        
    /**
     * An empty head list ends the whole JVM. Otherwise heads are taken in row-major order: with
     * col 100, cell (2,5) uses element 2*100+5 = 205. Fewer than row*col values raise
     * ArrayIndexOutOfBoundsException, and a non-numeric value raises NumberFormatException.
     */
    public void getDepthToGWLevel(int year,ArrayList<String> waterTable)
    {   double gwLevel = 0.0;
        double sufLevel = 0.0;
        double wgt = 0.0;
        
        if (waterTable.size() == 0)
        {   System.out.println("no water table info!");
            System.exit(0);
        }
        
        String wt[] = new String[waterTable.size()];
        wt = waterTable.toArray(wt);
        //interpolation from Modflow results(head elevation) to agent location
        double wtArray[][] = new double[ReadInfo.row][ReadInfo.col];     
        for (int i = 0; i < ReadInfo.row; i++)
        {   for (int j = 0; j < ReadInfo.col; j++)
            {   wtArray[i][j] = Double.parseDouble(wt[i*ReadInfo.col+j]);
            }
        }
        
        System.out.println("read maps:");
        // For each agent, cellPositionMap holds a flat list of 1-based row,col pairs; [4,7,4,8]
        // means zero-based cells (3,6) and (3,7). Head and surface elevation are summed with each
        // cell's weight, and headWeightMap is looked up with 1-based indices again.
        for (int cnt = 0; cnt < ReadInfo.agentIndex.length; cnt++)
        {   ArrayList<Integer> cellRowCol = (ArrayList<Integer>) ReadInfo.cellPositionMap.get(ReadInfo.agentIndex[cnt]);
            for (int i = 0; i < cellRowCol.size()/2; i++)
            {   int m = cellRowCol.get(2*i) - 1;
                int n = cellRowCol.get(2*i+1) - 1;
                wgt = Double.parseDouble(ReadInfo.headWeightMap.get(m+1, n+1).toString());
                gwLevel = gwLevel + wtArray[m][n] * wgt;
                sufLevel = sufLevel + ReadInfo.sfl[m][n] * wgt; 
            }
            
            // Depth is weighted surface minus weighted head, floored at zero: surface 1000.0 and
            // head 1012.5 give -12.5, stored as 0.0.
            ReadInfo.agentDTG[cnt] = sufLevel - gwLevel;
            if (ReadInfo.agentDTG[cnt] < 0.0)
            {   ReadInfo.agentDTG[cnt] = 0.0;
            }

            centroidDTGMap.put(ReadInfo.agentIndex[cnt], ReadInfo.agentDTG[cnt]);
            // Unlike the depth, the head stored here is the unclamped weighted sum; both
            // accumulators are reset afterwards so agents don't add up.
            monthWTMap.put(ReadInfo.agentIndex[cnt], year, gwLevel);
            gwLevel = 0.0;
            sufLevel = 0.0;            
        }
    }
    
    /**
     * Stages a year's inputs into RRCA/RRCA. comb.str comes from the current year folder only in
     * the first year and from the previous year's folder after that. When opt or setv is set, the
     * year-specific .wel and .rch files go into both the year folder and the executable folder;
     * otherwise the default comb.wel and comb.rch do.
     */
    public void copyCurrentYearFilesToExecutableFolder(int year,boolean opt,boolean setv) throws IOException
    {   int preYear = year - 1;
        String fileName1 = "RRCA/RRCA/" + year + "/";
        String fileName2 = "RRCA/RRCA/";
        String fileName3 = "utility/"+ year + "/";
        String fileName4 = "utility/"+ preYear + "/";
        
        copyFile(fileName3+year+".init", fileName2+year+".init");
        copyFile(fileName1+"comb.bas",fileName2+"comb.bas");
        copyFile(fileName1+"comb.dis",fileName2+"comb.dis");
        
        if (year == RRBProjectViewer.ys)
        {   copyFile(fileName3+"comb.str",fileName2+"comb.str");            
        }
        else
        {    copyFile(fileName4+"comb.str",fileName2+"comb.str"); 
        }
            
        copyFile(fileName1+"comb.evt",fileName2+"comb.evt");   
        
        if (opt || setv)             
        {   copyFile("utility/"+ year + "/" + year + ".wel",fileName1 + "comb.wel");
            copyFile("utility/"+ year + "/" + year + ".wel",fileName2 + "comb.wel");
            
            copyFile("utility/"+ year + "/" + year + ".rch",fileName1 + "comb.rch");
            copyFile("utility/"+ year + "/" + year + ".rch",fileName2 + "comb.rch");
        }
        else 
        {   copyFile("utility/"+ year + "/comb.wel",fileName1 + "comb.wel");
            copyFile("utility/"+ year + "/comb.wel",fileName2 + "comb.wel");
            
            copyFile("utility/"+ year + "/comb.rch",fileName1 + "comb.rch"); 
            copyFile("utility/"+ year + "/comb.rch",fileName2 + "comb.rch");
        }
    }
    
    /**
     * Scenario variant keyed by <year>_<key>. After the first year, the .init and previous
     * comb.str are deleted once copied, so calling it twice for the same year and key fails in
     * copyFile. Only when opt is set are .wel and .rch staged, after which those sources and every
     * entry in the three state folders are removed.
     */
    public void copyCurrentYearFilesToExecutableFolder4Cloud(int year,boolean opt,boolean setv,int key) throws IOException
    {   int preYear = year - 1;
        String preYearSeq = preYear + "_" + key;
        String yearSeq = year + "_" + key;
        String fileName1 = "RRCA/RRCA/" + year + "/";
        String fileName2 = "RRCA/RRCA/";
        String fileName3 = "utility/"+ year + "/" + yearSeq + "/";
        String fileName4 = "utility/"+ preYear + "/" + preYearSeq + "/";
        
        copyFile(fileName1+"comb.bas",fileName2+"comb.bas");
        copyFile(fileName1+"comb.dis",fileName2+"comb.dis");
        
        if(year == RRBProjectViewer.ys)
        {   copyFile("utility/comb.str", fileName2+"comb.str"); 
            copyFile("utility/" + year + ".init",fileName2+year+".init");
        }
        else
        {   copyFile(fileName3+year+".init",fileName2+year+".init");           
            copyFile(fileName4+"comb.str",fileName2+"comb.str");
            deleteOutputFiles(fileName3+year+".init"); 
            deleteOutputFiles(fileName4+"comb.str");
        }
            
        copyFile(fileName1+"comb.evt",fileName2+"comb.evt");
        
        if (opt)             
        {   copyFile("utility/"+ year + "/" + year + ".wel",fileName2 + "comb.wel");   
            copyFile("utility/"+ year + "/" + year + ".rch",fileName2 + "comb.rch");
            
            deleteOutputFiles("utility/"+ year + "/" + year + ".wel");
            deleteOutputFiles("utility/"+ year + "/" + year + ".rch");
            
            String state="";
            for (int st=1;st<=3;st++)        
            {   
                switch (st)
                {   case 1: state="co";break;
                    case 2: state="ks";break;
                    case 3: state="ne";break;
                }
             
                // File.delete on a non-empty subdirectory returns false without an error, so such
                // entries survive this cleanup.
                File file = new File("utility/"+ year + "/" + state + "/"); 
                if (file.isDirectory()) 
                {  String[] myFiles = file.list();
                   for (int i=0; i<myFiles.length; i++) 
                   {      File myFile = new File(file, myFiles[i]); 
                       myFile.delete();
                   }
                }// clean up the state folder
            }
        }
    }
           
    /**
     * Saves comb.str and waterhead.txt into RRCA/RRCA/<year>/, deletes the staged .init, then
     * archives the year folder's .init, .wel, .rch, .str and heads under opt or nonopt depending
     * on the flag. Those archive folders must exist.
     */
    public void saveModFlowOutputs(int year,boolean opt) throws Exception
    {   String fileName1 = "RRCA/RRCA/" + year + "/";
        String fileName2 = "RRCA/RRCA/opt/" + year + "/";
        String fileName3 = "RRCA/RRCA/nonopt/" + year + "/";
        /*** save the .str and water head files ***/        
        copyFile("RRCA/RRCA/comb.str", "RRCA/RRCA/" + year + "/" + "comb.str"); 
        copyFile("RRCA/RRCA/waterhead.txt", "RRCA/RRCA/" + year + "/" + "waterhead.txt");
        deleteOutputFiles("RRCA/RRCA/" + year + ".init");

        if (opt)
        {   copyFile(fileName1+ year +".init", fileName2+ year +".init"); 
            copyFile(fileName1+"comb.wel",fileName2+"comb.wel");
            copyFile(fileName1+"comb.rch",fileName2+"comb.rch");
            copyFile(fileName1+"comb.str",fileName2+"comb.str");
            copyFile(fileName1+"waterhead.txt", fileName2+"waterhead.txt"); 
        }
        else
        {   copyFile(fileName1+ year +".init", fileName3+ year +".init"); 
            copyFile(fileName1+"comb.wel",fileName3+"comb.wel");
            copyFile(fileName1+"comb.rch",fileName3+"comb.rch");
            copyFile(fileName1+"comb.str",fileName3+"comb.str");
            copyFile(fileName1+"waterhead.txt", fileName3+"waterhead.txt"); 
        }
    }
    
    /**
     * Saved comb.str and waterhead.txt become the next year's inputs for this scenario, through
     * copyCurrentYearFilesToExecutableFolder4Cloud and readMODFLOWInputFile. The executable folder
     * is then emptied so the next scenario cannot reuse them; missing files are skipped.
     */
    public void saveModFlowOutputs4Cloud(int year,boolean opt,String yearSeq) throws Exception
    {   // save the .str and water head outputs of this scenario
        copyFile("RRCA/RRCA/comb.str", "utility/" + year + "/" + yearSeq + "/" + "comb.str");
        copyFile("RRCA/RRCA/waterhead.txt","utility/" + year + "/" + yearSeq + "/" + "waterhead.txt");    
        
        //clean up executable folder
        deleteOutputFiles("RRCA/RRCA/"+year+".init");
        deleteOutputFiles("RRCA/RRCA/comb.bas");
        deleteOutputFiles("RRCA/RRCA/comb.cbb");
        deleteOutputFiles("RRCA/RRCA/comb.dis");
        deleteOutputFiles("RRCA/RRCA/comb.evt");
	deleteOutputFiles("RRCA/RRCA/comb.lst");
	deleteOutputFiles("RRCA/RRCA/comb.sfi");               
        deleteOutputFiles("RRCA/RRCA/comb.str");
        deleteOutputFiles("RRCA/RRCA/comb.rch");
        deleteOutputFiles("RRCA/RRCA/comb.wel");
        deleteOutputFiles("RRCA/RRCA/waterhead.txt");

    }
         
    /**
     * Overwrites the destination in 1 KB chunks. The loop ends when read returns -1; it can't
     * return 0 with a non-empty buffer. A missing source or an unopenable destination is printed
     * and rethrown, while other I/O errors are only printed and the caller continues.
     */
    public static void copyFile(String srFile, String dtFile) throws FileNotFoundException 
    {   try
        {    File f1 = new File(srFile);
             File f2 = new File(dtFile);
             InputStream in = new FileInputStream(f1);

             //For Overwrite the file.
             OutputStream out = new FileOutputStream(f2);

             byte[] buf = new byte[1024];
             int len;
             while ((len = in.read(buf)) > 0)
             {  out.write(buf, 0, len);
             }
             in.close();
             out.close();
        }
        catch(FileNotFoundException ex)
        {  System.out.println(ex.getMessage() +" in the specified directory.");
           throw ex;
        }
        catch(IOException e)
        {  System.out.println(e.getMessage());
        }
    }
     
    /**
     * Does nothing for a missing path. A write-protected file or a non-empty directory throws
     * IllegalArgumentException, while a failed delete is only printed, so callers can't tell it
     * happened.
     */
    public static void deleteOutputFiles(String file_name)
    {   File f = new File(file_name);    
        if (!f.exists())
        {    return;
        }
        if (!f.canWrite())
        { throw new IllegalArgumentException("Delete: write protected: "+ file_name);
        }
        if (f.isDirectory())
        {    String[] files = f.list();
             if (files.length > 0)
             { throw new IllegalArgumentException("Delete: directory not empty: "+file_name);
             }
        }
        boolean success = f.delete(); 
        if (!success)
        { System.out.println("Delete: deletion failed"); 
        }
    }   
    
    /**
     * mkdir creates only the last path level, so a missing parent prints a failure message without
     * throwing. An existing path, even a plain file, is left as it is.
     */
    public static void createNewDirectory(String foldername)
    {    File file = new File(foldername);
         if (!file.exists())
         {    if (file.mkdir()) 
              {    System.out.println("Directory is created!");
              } 
              else 
              {     System.out.println("Failed to create directory!");
              }
         }
    }
}
