/*
 * A Hadoop job in the old mapred API that calibrates agents in parallel. Each input line
 * "count,agentNo" makes the mapper draw random AgentParameters, prepare an RRB container for the
 * configured year, run ExecuteAgent, and emit the parameters with the resulting beta and gamma
 * under key count. The reducer gets all agents that share a count and stores their beta and gamma
 * in ReadInfo's maps. It then runs the feedback preprocessor, the controller and the water-table
 * read once for that year and index, and zips and copies the data directory. main wires up the
 * job, the distributed cache and the output directory.
 */
import Statistics.ExecuteAgent;
import Statistics.FeedbackLoop4Cloud;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;

import org.apache.hadoop.filecache.DistributedCache;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.FileInputFormat;
import org.apache.hadoop.mapred.FileOutputFormat;
import org.apache.hadoop.mapred.JobClient;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.MapReduceBase;
import org.apache.hadoop.mapred.Mapper;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.Reducer;
import org.apache.hadoop.mapred.Reporter;
import org.apache.hadoop.mapred.TextInputFormat;
import org.apache.hadoop.mapred.TextOutputFormat;

import zenneTra.ReadInfo;

public class ExecuteAgentMR {
    public static class Map extends MapReduceBase implements
	    Mapper<LongWritable, Text, LongWritable, Text> {
	/**
	 * One container per mapper instance is configured once in configure and reused by every map
	 * call.
	 */
	private RRBContainer rrbContainer = new RRBContainer();
	/**
	 * The year is taken from the "year" job setting that main sets; it is 0 if the setting is
	 * absent.
	 */
	private int _year;

	/**
	 * Runs the agent and writes its beta and gamma back into agentParameters, which map then
	 * serializes.
	 */
	private void executeAgent(int year, int agentNo,
	        AgentParameters agentParameters, int count) {
	    ExecuteAgent countyA = new ExecuteAgent(year, agentNo,
		    agentParameters.CKPA, agentParameters.CNU,
		    agentParameters.PKA, agentParameters.PNU,
		    agentParameters.ALAMBDA, count);
	    countyA.run();
	    agentParameters.BETA = countyA.getBeta();
	    agentParameters.GAMMA = countyA.getGamma();
	}

	@Override
	public void configure(JobConf conf) {
	    try {
		_year = conf.getInt("year", 0);
		rrbContainer.setConf(conf);
		// The archive names match the '#' link names set in setupDistributedCache, so
		// utility.tgz/utility lies inside the unpacked archive.
		FileSystem.addLink("utility.tgz/utility", "utility");
		FileSystem.addLink("RRCA.tgz/RRCA", "RRCA");
		Path paths[] = DistributedCache.getLocalCacheArchives(conf);
		for (Path path : paths) {
		    System.out.println(path.getName());
		    System.out.println("resource "
			    + conf.getResource(path.getName()));
		}
		paths = DistributedCache.getLocalCacheFiles(conf);
		for (Path path : paths) {
		    System.out.println(path.getName());
		    System.out.println("resource "
			    + conf.getResource(path.getName()));
		}

	    } catch (Exception e) {
		// A failure here is only printed, so the task goes on and later map calls may fail
		// instead.
		e.printStackTrace();
	    }
	}

	@Override
	public void map(LongWritable key, Text value,
	        OutputCollector<LongWritable, Text> output, Reporter reporter)
	        throws IOException {
	    // For example, "3,17" gives count 3 and agent 17; any later fields are ignored.
	    String[] values = value.toString().split(",");
	    int count = Integer.parseInt(values[0]);
	    int agentNo = Integer.parseInt(values[1]);
	    // Picks a random line of inputpar.txt, which the distributed cache links into the task
	    // directory under that name.
	    AgentParameters agentParameters = AgentParameters
		    .createAgentParameters();
	    try {
		rrbContainer.initRRB(_year, count);
	    } catch (InterruptedException e) {
		e.printStackTrace();
		// An interrupted initRRB drops this record with no output.
		return;
	    }
	    System.out.println("Executing agent: " + agentNo);

	    executeAgent(_year, agentNo, agentParameters, count);
	    // The value fields are joined with ", "; the reducer splits on commas and trims, so the
	    // order here must match its indices 0 to 8.
	    output.collect(new LongWritable(count), new Text(agentNo + ", "
		    + _year + ", " + agentParameters.CKPA + ", "
		    + agentParameters.CNU + ", " + agentParameters.PKA + ", "
		    + agentParameters.PNU + ", " + agentParameters.ALAMBDA
		    + ", " + agentParameters.BETA + ", "
		    + agentParameters.GAMMA));
	}
    }

    public static class Reduce extends MapReduceBase implements
	    Reducer<LongWritable, Text, LongWritable, Text> {
	RRBContainer rrbContainer = new RRBContainer();

	@Override
	public void configure(JobConf conf) {
	    try {

		System.out.println("reduce configure");
		FileSystem.addLink("utility.tgz/utility", "utility");
		FileSystem.addLink("RRCA.tgz/RRCA", "RRCA");
		rrbContainer.setConf(conf);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}

	@Override
	public void reduce(LongWritable key, Iterator<Text> values,
	        OutputCollector<LongWritable, Text> output, Reporter reporter)
	        throws IOException {
	    ModFlowOutput4SA wathead4SA = new ModFlowOutput4SA();
	    // The key is the mapper's count, so one reduce call handles every agent with that count.
	    int index = (int) key.get();
	    int year = 0;
	    System.out.println("reduce");
	    try {
		while (values.hasNext()) {
		    AgentParameters agentParameters = new AgentParameters();
		    Text valuesText = values.next();
		    String[] valuesString = valuesText.toString().split(",");
		    int agentNo = Integer.parseInt(valuesString[0].trim());
		    // year is overwritten by each record, and the last one read is used for the steps
		    // after the loop; if the first record fails to parse, it stays 0.
		    year = Integer.parseInt(valuesString[1].trim());
		    rrbContainer.initRRB(year, index);
		    agentParameters.CKPA = Double
			    .parseDouble(valuesString[2].trim());
		    agentParameters.CNU = Double.parseDouble(valuesString[3]
			    .trim());
		    agentParameters.PKA = Double.parseDouble(valuesString[4]
			    .trim());
		    agentParameters.PNU = Double.parseDouble(valuesString[5]
			    .trim());
		    agentParameters.ALAMBDA = Double
			    .parseDouble(valuesString[6].trim());
		    agentParameters.BETA = Double.parseDouble(valuesString[7]
			    .trim());
		    agentParameters.GAMMA = Double.parseDouble(valuesString[8]
			    .trim());

		    // The maps are static and keyed by agentNo, so a repeated agent number overwrites its
		    // earlier values, and entries stay in place across reduce calls in the same JVM.
		    ReadInfo.agentBetaMap.put(agentNo, agentParameters.BETA);
		    ReadInfo.agentGammaMap.put(agentNo, agentParameters.GAMMA);

		    output.collect(key, valuesText);
		}
		System.out.println("beta map size: "
		        + ReadInfo.agentBetaMap.size());

		// These steps run once after every agent for this index has been loaded into the maps,
		// with opt and setv forced true.
		FeedbackLoop4Cloud.getPreProcessorFile(year, index);
		rrbContainer.initiateController4Cloud(year, true, true, index);
		wathead4SA.readWaterTable(year, index);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    // In a separate try, the zip and copy still run when an earlier step threw.
	    try {
		rrbContainer.zipAndCopyDataDirectory(year, index);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    public static class AgentOutput {
	double beta;
	double gamma;
    }

    private static void setupDistributedCache(JobConf conf)
	    throws URISyntaxException {
	// With symlinks enabled, each URI's '#' fragment becomes a link name in the task's working
	// directory.
	DistributedCache.createSymlink(conf);
	DistributedCache
	        .addCacheArchive(
		        new URI(
			        "/home/jobuser/project/libs.cluster.tgz#libs.cluster.tgz"),
		        conf);
	DistributedCache.addCacheArchive(new URI(
	        "/home/jobuser/project/RRCA.tgz#RRCA.tgz"), conf);
	DistributedCache.addCacheArchive(new URI(
	        "/home/jobuser/project/utility.tgz#utility.tgz"), conf);
	DistributedCache.addCacheFile(new URI(
	        "/home/jobuser/project/inputpar.txt#inputpar.txt"), conf);
	// Task JVMs search the unpacked libs archive for native libraries.
	conf.set("mapred.child.env", "LD_LIBRARY_PATH=libs.cluster.tgz/libs");
    }

    public static void removeOutputDirectory(JobConf conf, Path path)
	    throws IOException {
	// The Hadoop FileSystem is written out in full to keep it apart from the unqualified
	// FileSystem used in configure.
	org.apache.hadoop.fs.FileSystem rlfs = org.apache.hadoop.fs.FileSystem
	        .get(conf);

	if (!rlfs.exists(path)) {
	    return;
	}

	// The existing output is deleted recursively, because Hadoop refuses to start a job whose
	// output directory already exists.
	rlfs.delete(path, true);
    }

    public static void main(String[] args) throws Exception {
	if (args.length < 4) {
	    System.out
		    .println("usage: <input file path> <output location> <year> <num map tasks>");
	    System.out
		    .println("exmaple: hadoop jar RRBMR.jar ExecuteAgentMR /home/jobuser/project/input10.txt /home/jobuser/project/output10 1993 50");

	    return;
	}

	JobConf conf = new JobConf(ExecuteAgentMR.class);

	conf.setJobName("ExecuteAgentMR: WaterSpirit");

	conf.setInputFormat(TextInputFormat.class);
	conf.setOutputFormat(TextOutputFormat.class);

	conf.setOutputKeyClass(LongWritable.class);
	conf.setOutputValueClass(Text.class);

	conf.setMapperClass(Map.class);
	conf.setReducerClass(Reduce.class);

	setupDistributedCache(conf);

	FileInputFormat.setInputPaths(conf, new Path(args[0]));
	FileOutputFormat.setOutputPath(conf, new Path(args[1]));

	// Requests input splits of at most 100 bytes, so a small input file is spread over many map
	// tasks.
	conf.set("mapred.max.split.size", "100");

	int year = Integer.parseInt(args[2]);
	int numMapTasks = Integer.parseInt(args[3]);

	conf.setInt("year", year);
	// The map-task count is passed as a hint to the input format.
	conf.setNumMapTasks(numMapTasks);

	removeOutputDirectory(conf, new Path(args[1]));

	JobClient.runJob(conf);
    }
}
