/*
 * Runs the web variant of the model as a MapReduce job, one model run per input line. main builds
 * the job, ships a library archive and parameter file through the distributed cache, deletes any
 * old output and submits. Each map task takes the year range from the configuration, fetches
 * inputs through RRBContainer, calls ExecRRBWeb for the line's count and archives the data
 * directory of every year in range. The fetched input files are left in the working directory
 * afterwards. The reducer copies each (count, "complete") pair to the output.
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

public class ExecuteModelWeb {
	
	public static class Map extends MapReduceBase implements Mapper<LongWritable, Text, LongWritable, Text> {

		private RRBContainer rrbContainer = new RRBContainer();
		/**
		 * First and last year, both inclusive; 0 when the job configuration lacks them.
		 */
		private int _start_year, _end_year;
	    
		/**
		 * Called once per task ahead of map; a thrown exception is only printed, so mapping
		 * continues with partial setup.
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
		
		public void map(LongWritable key, Text value, OutputCollector<LongWritable, Text> output, Reporter reporter) throws IOException {		
			String[] values = value.toString().split(",");
			// Only the first comma-separated field counts; "12,abc" runs count 12. A blank or
			// non-numeric field throws before the try, failing the task with no directory listing.
			int count = Integer.parseInt(values[0]);
		
			System.out.println("Executing count: " + count);
					
			try {				
				// Both files must be fetched before the model starts.
				rrbContainer.getUtilityFile();  // get utility file
				rrbContainer.getRRCAFile();  // get rrca file				
				
				System.out.println("file system state utility before: ");				
				FileSystem.listFiles("utility");
				
				ExecRRBWeb.startPrgmWeb(count, _start_year, _end_year);
				
				System.out.println("file system state: ");				
				FileSystem.listFiles("utility");
				// Always lists the 1993 and 1994 directories, named by count, e.g.
				// "utility/1994/1994_12/".
				FileSystem.listFiles("utility/1993/");
				FileSystem.listFiles("utility/1993/1993_" + count + "/");
				FileSystem.listFiles("utility/1994/");
				FileSystem.listFiles("utility/1994/1994_" + count + "/");
				
				//now zip and copy the data directory of each year
				for(int year=_start_year;year<=_end_year;year++) {
					rrbContainer.zipAndCopyDataDirectory(year, count);					
				}
			} catch (Exception e) {
				// Prints the listings for inspection, then wraps the exception in IOException so
				// the framework fails this attempt.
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
		 * Pass-through reducer: each value is written with its key, giving lines like
		 * "12\tcomplete".
		 */
		public void reduce(LongWritable key, Iterator<Text> values, OutputCollector<LongWritable, Text> output, Reporter reporter) throws IOException {			
			while(values.hasNext()) {
				Text valuesText = values.next();
				output.collect(key, valuesText);			
			}
		}
	}
	 
	 /**
	  * The "#name" fragments plus createSymlink make links of those names in each task's working
	  * directory, so the relative LD_LIBRARY_PATH resolves to libs inside the unpacked archive.
	  */
	 private static void setupDistributedCache(JobConf conf) throws URISyntaxException {
		 DistributedCache.createSymlink(conf);
		
		 DistributedCache.addCacheArchive(new URI("/home/jdoe/project/libs.cluster.tgz#libs.cluster.tgz"), conf);
		 DistributedCache.addCacheFile(new URI("/home/jdoe/project/inputpar.txt#inputpar.txt"), conf);
		 
		 conf.set("mapred.child.env", "LD_LIBRARY_PATH=libs.cluster.tgz/libs");
	 }
	 
	/**
	 * Existing output would make FileOutputFormat reject the job, so it is removed recursively
	 * first.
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
			System.out.println("exmaple: hadoop jar RRBMR.jar ExecuteAgentMR /home/jdoe/project/input10.txt /home/jdoe/project/output10 1993 2006 50");
			return;
		}
		
		JobConf conf = new JobConf(ExecuteModelWeb.class);
		conf.setJobName("ExecuteModelWeb: WaterSpirit");
		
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
		// 4,800,000 ms. map reports no progress, so a run longer than this without output is
		// killed.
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
