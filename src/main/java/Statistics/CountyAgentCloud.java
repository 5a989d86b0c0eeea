/*
 * Runs a simulation year by loading precipitation and potential-ET files through ReadInfo, then
 * reading one agent per line of a parameter CSV. Each agent becomes an ExecuteAgent or
 * ExecuteAgentWeb task on a shared fixed-size thread pool. waitForAgents then blocks until every
 * task finishes and replaces the pool so the next year can reuse it. In the standard path,
 * behavior parameters are drawn once in the start year, stored in ReadInfo.behavePara, and read
 * back in later years. The cloud path runs one agent per call, either on the calling thread or on
 * a short-lived pool of its own.
 */
package Statistics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import zenneTra.RRBProjectViewer;
import zenneTra.ReadInfo;

public class CountyAgentCloud extends CountyAgent implements AgentType{
	
	/**
	 * Sized to the processor count and replaced by a fresh pool after each waitForAgents call.
	 */
	private ExecutorService _executorService;
	private int _processorCount = Runtime.getRuntime().availableProcessors();
	
	public CountyAgentCloud()
	{
		_executorService =  Executors.newFixedThreadPool(_processorCount);
		System.out.println("num processors: "+ _processorCount);
	}
	
	/**
	 * 
	 * @param year_num
	 * @param key
	 * @throws IOException
	 */
	public void getOptWatUse(int year_num, int key) throws IOException {
		String fileName1 = "utility/"+year_num+"/a"+year_num+".pcp";
		String fileName2 = "utility/"+year_num+"/agentPET_"+year_num+".evt";
		// Climate data is loaded before any agent task is submitted.
		ReadInfo.readPcp(fileName1);
		ReadInfo.readpotET(fileName2);
		
	    // The parameter file name is fixed and does not change with year_num.
	    String fileName3 = "utility/parameter1993.txt";
	    File inFile = new File(fileName3);
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
		String dataLine = br.readLine();
		while (dataLine!=null) {
		    getAgentChara(year_num, dataLine, key);
			dataLine = br.readLine();
		}
		br.close();
		// Blocks until every agent submitted for this year has finished.
		waitForAgents();
	}
	
	/**
	 * 
	 * @param year_num
	 * @param key
	 * @throws IOException
	 */
	public void getOptWatUseWeb(int year_num, int key) throws IOException {
		String fileName1 = "utility/"+year_num+"/a"+year_num+".pcp";
		String fileName2 = "utility/"+year_num+"/agentPET_"+year_num+".evt";
		ReadInfo.readPcp(fileName1);
		ReadInfo.readpotET(fileName2);
		
	    String fileName3 = "utility/parameter1993.txt";
	    File inFile = new File(fileName3);
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
		String dataLine = br.readLine();
		while (dataLine!=null) {
		    getAgentCharaWeb(year_num, dataLine, key);
			dataLine = br.readLine();
		}
		br.close();
		waitForAgents();

	}
	
	/**
	 * parallel computing
	 * @param year_num
	 * @param dataLine
	 * @param count 
	 * @throws IOException
	 */
	public void getAgentChara(int year_num, String dataLine, int count) throws IOException {
	
		int docID=0;
	    int agentID=0;

	 // initial agent parameter values
  	  int bhkey = 0;
  	  double ckpa=0;
  	  double cnu=0;
  	  double pka=0;
  	  double pnu=0;
  	  double alambda=0;
  	  ArrayList<Double> bhvalue = new ArrayList<Double>();
		    
	    // Expected columns are document id, agent id, and then five behavior parameters.
	    String res[] = dataLine.split(",");  

		docID = Integer.parseInt(res[0]);
		agentID = Integer.parseInt(res[1]);
		ckpa = Double.parseDouble(res[2]);
		cnu = Double.parseDouble(res[3]);
		pka = Double.parseDouble(res[4]);
		pnu = Double.parseDouble(res[5]);
		alambda = Double.parseDouble(res[6]);
		
		if(year_num == RRBProjectViewer.ys) {
			// initial agent behavior parameters
			AgentParameters agentParameters = AgentParameters.createAgentParameters();
	
			// Only in the start year are fresh parameters drawn and stored, keyed by year, agent
			// id and count.
			bhkey=year_num*10000000+agentID*100000+count;
			bhvalue.add(agentParameters.CKPA);
			bhvalue.add(agentParameters.CNU);
			bhvalue.add(agentParameters.PKA);
			bhvalue.add(agentParameters.PNU);
			bhvalue.add(agentParameters.ALAMBDA);
			ReadInfo.behavePara.put(bhkey, bhvalue);		
		}
		
		// Every year reads the set stored under the start-year key, so an agent keeps the same
		// parameters across years, replacing the values parsed above. This needs the start year to
		// have run earlier with the same agent id and count; otherwise no entry exists for the
		// key.
		bhkey=RRBProjectViewer.ys*10000000+agentID*100000+count;
		ckpa = ReadInfo.behavePara.get(bhkey).get(0);
		cnu = ReadInfo.behavePara.get(bhkey).get(1);
		pka = ReadInfo.behavePara.get(bhkey).get(2);
		pnu = ReadInfo.behavePara.get(bhkey).get(3);
		alambda = ReadInfo.behavePara.get(bhkey).get(4);

		exeAgentParallel(year_num, agentID, ckpa,cnu, pka, pnu, alambda, count);
	}
	
	/**
	 * parallel computing
	 * @param year_num
	 */
	public void exeAgentParallel(int year_num, int agentNo, double ckpa, double cnu, double pka, double pnu, double alambda, int count)
	{	
		ExecuteAgent countyA  =  new ExecuteAgent(year_num, agentNo, ckpa,cnu, pka, pnu, alambda, count);
		// Queues the task and returns at once. Completion is awaited in waitForAgents.
		_executorService.execute(countyA);
	}
	
	/**
	 * 
	 * @param year_num
	 * @param dataLine
	 * @param count 
	 * @throws IOException
	 */
	public void getAgentCharaWeb(int year_num, String dataLine, int count) throws IOException {
	
		int docID=0;
	    int agentID=0;
	    double ckpa=0;
	    double cnu=0;
	    double pka=0;
	    double pnu=0;
	    double alambda=0;
	    
	    String res[] = dataLine.split(",");  

		docID = Integer.parseInt(res[0]);
		agentID = Integer.parseInt(res[1]);
		ckpa = Double.parseDouble(res[2]);
		cnu = Double.parseDouble(res[3]);
		pka = Double.parseDouble(res[4]);
		pnu = Double.parseDouble(res[5]);
		alambda = Double.parseDouble(res[6]);
		
		// Parameters come from AgentParameters.readAgentParametersWeb, with no per-year storage in
		// behavePara.
		AgentParameters agentParameters = AgentParameters.readAgentParametersWeb(count, agentID, ckpa,cnu, pka, pnu, alambda);
	    exeAgentParallelWeb(year_num, agentID, agentParameters.CKPA,agentParameters.CNU, agentParameters.PKA, agentParameters.PNU, agentParameters.ALAMBDA, count);
	}
	
	/**
	 * parallel computing
	 * @param year_num
	 */
	public void exeAgentParallelWeb(int year_num, int agentNo, double ckpa, double cnu, double pka, double pnu, double alambda, int count)
	{	
		ExecuteAgentWeb countyA  =  new ExecuteAgentWeb(year_num, agentNo, ckpa,cnu, pka, pnu, alambda, count);
		_executorService.execute(countyA);
	}
	
	/**
	 * Waits until all submitted agents have finished.
	 */
	public void waitForAgents() 
	{
		// After shutdown, no new tasks are accepted. The loop polls every second until queued and
		// running tasks finish, and an interrupt is printed and waiting resumes.
		_executorService.shutdown();
		while(!_executorService.isTerminated()) {
			try {
				_executorService.awaitTermination(1l, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// reset the executor service so it can be used again
		_executorService = Executors.newFixedThreadPool(_processorCount);
	}
	
	/************ Cloud *******************/
	/**
	 * 
	 * @param dataLine
	 * @param count
	 * @throws IOException
	 */
	public void getAgentChara4Cloud(String dataLine, int count) throws IOException {
		
		int agentID = 0;
		int year_num = 0;
		double ckpa=0;
	    double cnu=0;
	    double pka=0;
	    double pnu=0;
	    double alambda=0;
	    String res[] = dataLine.split(",");  

		// In this format the first column is the year, whereas the other readers treat it as a
		// document id.
		year_num = Integer.parseInt(res[0]);
		agentID = Integer.parseInt(res[1]);
		ckpa = Double.parseDouble(res[2]);
		cnu = Double.parseDouble(res[3]);
		pka = Double.parseDouble(res[4]);
		pnu = Double.parseDouble(res[5]);
		alambda = Double.parseDouble(res[6]);
	    exeAgent(year_num, agentID, ckpa,cnu, pka, pnu, alambda, count);
	}
	
	/**
	 * multithread execution
	 * @param year_num
	 */
	public void exeAgent(int year_num, int agentNo, double ckpa, double cnu, double pka, double pnu, double alambda, int count)
	{		
		// Builds a new pool on every call rather than using the shared one.
		int processorCount = Runtime.getRuntime().availableProcessors();
		ExecutorService exec =  Executors.newFixedThreadPool(processorCount);
        
		// With "seq" the agent runs on the calling thread, and with "hpc" it goes to the local
		// pool. Any other value runs nothing.
		if (RRBProjectViewer.opr.equals("seq")) {
			ExecuteAgent countyA = new ExecuteAgent(year_num, agentNo, ckpa,cnu, pka, pnu, alambda, count);
			countyA.run();
		} else if (RRBProjectViewer.opr.equals("hpc")) {
			exec.execute(new ExecuteAgent(year_num, agentNo, ckpa,cnu, pka, pnu, alambda, count));
		}
		
		exec.shutdown();
		try {
			// Waits at most 200 seconds. If the task is still running when time runs out, the
			// method returns anyway.
			exec.awaitTermination(200l, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
}
