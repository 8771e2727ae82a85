package unnamed;

/**
 * The README's example: records one result given as arguments, making the three calls a test
 * framework makes. Run it from the project root, where output/test_data.xlsx is.
 */
public class Example {
	
	public static void main(final String[] args) {
		if (args.length!=7) {
			System.err.println("Usage: Example <fileName> <browser> <suiteName> <testCaseIndex> <testCaseName> <testTypes> <result>");
			System.exit(1);
		}
		final Reporter reporter=new Reporter(false);
		ExcelTestReporter.loadSheetRecords(reporter);
		final ExcelTestReporter excelReporter=new ExcelTestReporter(reporter,args[0],args[1]);
		excelReporter.recordResult(args[2],Integer.parseInt(args[3]),args[4],args[5],Integer.parseInt(args[6]));
	}
}
