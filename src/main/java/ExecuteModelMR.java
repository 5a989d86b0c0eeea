/*
 * Runs a batch of model executions as a MapReduce job, one run per input line. main configures the
 * job, ships a library archive and a parameter file through the distributed cache, clears the
 * output directory and submits. Each map task reads the year range in configure, then per line
 * fetches its inputs through RRBContainer, runs ExecRRB, archives each year's data directory and
 * removes the fetched files. The reducer passes the resulting (count, "complete") pairs straight
 * to the output.
 */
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

public class ExecuteModelMR {
	
	public static class Map extends MapReduceBase implements Mapper<LongWritable, Text, LongWritable, Text> {

		private RRBContainer rrbContainer = new RRBContainer();
		/**
		 * Inclusive year range; both fall back to 0 when the job sets neither, and map then
		 * archives only year 0.
		 */
		private int _start_year, _end_year;
	    
		/**
		 * Runs once per task before any map call; exceptions are printed and swallowed, so the
		 * task still maps with whatever was set before the throw.
		 */
		public void configure(JobConf conf) {
			try {
				_start_year = conf.getInt("start_year", 0);
				_end_year = conf.getInt("end_year", 0);
								
				rrbContainer.setConf(conf);
				
				
				//debug print which files are in cache
				Path[] localArchives = DistributedCache.getLocalCacheArchives(conf);

		        for(Path archive : localArchives) {
		        	System.out.println(archive.getName());		        	
		        	System.out.println("resource " + conf.getResource(archive.getName()));
		        }
		        
				localArchives = DistributedCache.getLocalCacheFiles(conf);

		        for(Path archive : localArchives) {
		        	System.out.println(archive.getName());		        	
		        	System.out.println("resource " + conf.getResource(archive.getName()));
		        }
		        
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * The byte-offset key is ignored and only the first comma-separated field is used: "7,0.5"
		 * gives count 7. A blank or non-numeric field throws outside the try and fails the task.
		 */
		public void map(LongWritable key, Text value, OutputCollector<LongWritable, Text> output, Reporter reporter) throws IOException {		
			String[] values = value.toString().split(",");
			int count = Integer.parseInt(values[0]);
		
			System.out.println("Executing count: " + count);
					
			try {				
				// Inputs must be in place before the model runs and are removed only after every
				// year is archived.
				rrbContainer.getUtilityFile();  // get utility file
				rrbContainer.getRRCAFile();  // get rrca file				
				
				System.out.println("file system state utility before: ");				
				FileSystem.listFiles("utility");
				
				ExecRRB.startPrgm(count, _start_year, _end_year);
				
				System.out.println("file system state: ");				
				FileSystem.listFiles("utility");
				// Fixed year directories for this run; count 7 lists "utility/1993/1993_7/".
				FileSystem.listFiles("utility/1993/");
				FileSystem.listFiles("utility/1993/1993_" + count + "/");
				FileSystem.listFiles("utility/1994/");
				FileSystem.listFiles("utility/1994/1994_" + count + "/");
				
				//now zip and copy the data directory of each year
				for(int year=_start_year;year<=_end_year;year++) {
					rrbContainer.zipAndCopyDataDirectory(year, count);					
				}
				
				rrbContainer.rmUtilityFile();
				rrbContainer.rmRRCAFile();
				
			} catch (Exception e) {
				// Prints the same listings, then rethrows as IOException so the attempt is marked
				// failed; the fetched files stay on this path.
				e.printStackTrace();
				System.out.println("exception caught in map");
				
				try {
					FileSystem.listFiles("utility");
					FileSystem.listFiles("utility/1993/");
					FileSystem.listFiles("utility/1993/1993_" + count + "/");
					FileSystem.listFiles("utility/1994/");
					FileSystem.listFiles("utility/1994/1994_" + count + "/");
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				throw new IOException(e);
			}
			// Reached only when the run and its archives succeeded; a failure fails the task.
			output.collect(new LongWritable(count), new Text("complete"));
		}
	}

	public static class Reduce extends MapReduceBase implements Reducer<LongWritable, Text, LongWritable, Text> {
		RRBContainer rrbContainer = new RRBContainer();
		
		public void configure(JobConf conf) {
			try {
				System.out.println("reduce configure");
				rrbContainer.setConf(conf);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Emits every value under its key unchanged, so each output line reads "count\tcomplete".
		 */
		public void reduce(LongWritable key, Iterator<Text> values, OutputCollector<LongWritable, Text> output, Reporter reporter) throws IOException {			
			while(values.hasNext()) {
				Text valuesText = values.next();
				output.collect(key, valuesText);			
			}
		}
	}
	 
	 /**
	  * createSymlink turns each URI's "#name" fragment into a link of that name in the task's
	  * working directory, which is why LD_LIBRARY_PATH can point at libs inside the unpacked
	  * archive by a relative path.
	  */
	 private static void setupDistributedCache(JobConf conf) throws URISyntaxException {
		 DistributedCache.createSymlink(conf);
		
		 DistributedCache.addCacheArchive(new URI("/home/jdoe/project/libs.cluster.tgz#libs.cluster.tgz"), conf);
		 DistributedCache.addCacheFile(new URI("/home/jdoe/project/inputpar.txt#inputpar.txt"), conf);
		 
		 conf.set("mapred.child.env", "LD_LIBRARY_PATH=libs.cluster.tgz/libs");
	 }
	 
	/**
	 * FileOutputFormat rejects an existing output directory, so one left by an earlier run is
	 * deleted recursively before submission.
	 */
	public static void removeOutputDirectory(JobConf conf, Path path) throws IOException {
    	//delete output directory if it already exist
        org.apache.hadoop.fs.FileSystem rlfs = org.apache.hadoop.fs.FileSystem.get(conf);
        if (!rlfs.exists(path))
                return;
        rlfs.delete(path, true);
	}
	
	public static void main(String[] args) throws Exception {
		if (args.length < 5) {
			System.out.println("usage: <input file path> <output location> <start_year> <end_year> <num map tasks>");
			System.out.println("exmaple: hadoop jar RRBMR.jar ExecuteModelMR /home/jdoe/project/input10.txt /home/jdoe/project/output10 1993 2006 50");
			return;
		}
		
		JobConf conf = new JobConf(ExecuteModelMR.class);
		conf.setJobName("ExecuteModelMR: SA");
		
		conf.setInputFormat(TextInputFormat.class);
		conf.setOutputFormat(TextOutputFormat.class);
		
		conf.setOutputKeyClass(LongWritable.class);
		conf.setOutputValueClass(Text.class);

		conf.setMapperClass(Map.class);
		conf.setReducerClass(Reduce.class);
		
		//setup distributed cache stuff (input parameter file, and model executables/libs)
		setupDistributedCache(conf);

		FileInputFormat.setInputPaths(conf, new Path(args[0]));
		FileOutputFormat.setOutputPath(conf, new Path(args[1]));
		conf.set("mapred.max.split.size", "4");
		// 80*60*1000 = 4,800,000 ms. map never calls the reporter, so a run that stays silent
		// longer than this is killed.
		long timeout = 80*60*1000; // 80 minutes
		conf.setLong("mapred.task.timeout", timeout);
              
        int start_year = Integer.parseInt(args[2]);
        int end_year = Integer.parseInt(args[3]);
    	int numMapTasks = Integer.parseInt(args[4]);
    	      
        conf.setInt("start_year", start_year);
        conf.setInt("end_year", end_year);
    	conf.setNumMapTasks(numMapTasks);
		
        removeOutputDirectory(conf,new Path(args[1]));
  
		JobClient.runJob(conf);
	}
}
