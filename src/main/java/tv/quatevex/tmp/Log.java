/*
 * Sums the line counts of the "-2.log" files directly inside one directory and stores each line in
 * a map keyed by its third and fourth comma fields joined, so a later line with the same key
 * replaces an earlier one; per-file and total counts go to standard output.
 */
package tv.quatevex.tmp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class Log implements Runnable {
	String mPath;
	HashMap<String, String> mSingleLine = new HashMap<String, String>();
	HashMap<String, Integer> mUV = new HashMap<String, Integer>();

	public Log(String path) {
		mPath = path;
		
	}

	public void readSingleLine() {
		File dir = new File(mPath);
		int totalCount = 0;
		if(dir.isDirectory()) {
			File[] files = dir.listFiles();
			for (File file : files) {
				String fileName = file.getName();
				// Printed without a newline, so a matching file's count lands on the same line,
				// while names of non-matching files run together.
				System.out.print("fileName="+fileName);
				if(fileName.endsWith("-2.log")) {
					int count = read(file);
					System.out.println("  count="+count);
					totalCount += count;
				}
			}
		}
		System.out.println("end !!! totalCount="+totalCount);
	}

	// Indexes every line by its third and fourth comma-separated fields; returns 0 on any error
	public int read(File file) {
		String line = null;
		int count = 0;
		try (InputStreamReader inputStreamReader = new InputStreamReader(
					new FileInputStream(file));
			BufferedReader bufferReader = new BufferedReader(inputStreamReader)) {

			while ((line = bufferReader.readLine()) != null) {
				String[] split = line.split(",");
				String key = split[2] + split[3];
				mSingleLine.put(key, line);

				// Counts lines read, not distinct keys; a line with fewer than four fields throws,
				// so the method returns 0 though earlier lines stay in the map.
				count++;
			}
			return count;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public void run() {
	}

	public static void main(String[] args) {
		// Splitting on ";" prints "fsfaff" and then "1233".
		String str = "fsfaff;1233";
		String[] split = str.split(";");
		for (String string : split) {
			System.out.println(string);
		}

	}
}
