/*
 * Starts ModelLauncher in a separate JVM, using the running JVM's java executable and class path,
 * and checks what it prints and the CSV files it leaves behind. runMain merges error output into
 * standard output, reads all of it, and requires exit code 0. The batch test checks the run count
 * and the shape and numbers of each CSV. The single-run test checks the last printed step.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

//Runs Model's main in a child JVM, since it ends with System.exit
public class ModelMainTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String runMain(String batchMode, String gridSize) throws Exception {
		
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				"model.ModelLauncher", batchMode, gridSize);
		// The child works in the temporary folder, so files it writes by relative name land there,
		// where read finds them, and are removed after each test.
		pb.directory(folder.getRoot());
		pb.redirectErrorStream(true);
		Process p = pb.start();
		// All output is read before waitFor, so the child cannot stall on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		// The captured output is the failure message, so a crash shows its stack trace.
		assertEquals(out, 0, p.waitFor());
		return out;
		
	}

	private List<String> read(String name) throws Exception {
		
		return Files.readAllLines(new File(folder.getRoot(), name).toPath());
		
	}

	@Test
	public void batchExperimentWritesARowPerRun() throws Exception {
		
		String out = runMain("true", "20");
		assertTrue(out.contains("Run 680"));
		
		List<String> data = read("RevolutionExperimentData.csv");
		// One header line plus one row per run: 680 runs give 681 lines.
		assertEquals(681, data.size());
		List<String> header = Arrays.asList(data.get(0).split(","));
		int mean = header.indexOf("meanCitizenAction");
		
		List<String> citizenSteps = read("RevolutionExperimentDataCitizenSteps.csv");
		for(String name : new String[]{"RevolutionExperimentDataCitizenSteps.csv", "RevolutionExperimentDataNonCentralSteps.csv",
				"RevolutionExperimentDataCentralSteps.csv"}){
			List<String> steps = read(name);
			assertEquals(681, steps.size());
			// Each steps file has 41 columns, so index 40 is the last one.
			assertEquals(41, steps.get(0).split(",").length);
			for(String row : steps.subList(1, 681)){
				String[] values = row.split(",");
				assertEquals(41, values.length);
				for(String v : values){
					Double.parseDouble(v);
				}
			}
		}
		
		for(int r = 1; r <= 680; r++){
			String[] row = data.get(r).split(",");
			// The three columns starting at meanCitizenAction must each parse to a number that is
			// not NaN.
			for(int i = mean; i < mean + 3; i++){
				assertTrue(row[i], !Double.isNaN(Double.parseDouble(row[i])));
			}
			String[] citizenRow = citizenSteps.get(r).split(",");
			// The two values are compared as strings, so both files must write the number in the
			// same format.
			assertEquals(row[mean], citizenRow[40]);
		}
		assertEquals(1, read("RevolutionExperimentDataDistributions.csv").size());
		
	}

	@Test
	public void singleRunPrintsEachStep() throws Exception {
		
		String out = runMain("false", "40");
		assertTrue(out, out.trim().endsWith("step: 41"));
		
	}

}
