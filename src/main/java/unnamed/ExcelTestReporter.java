/*
 * Keeps a running tally of test results in output/test_data.xlsx. The first sheet maps each
 * fileName key to a results sheet for that file, and each results sheet has one row per test case.
 * loadSheetRecords reads the first sheet into the static sheetRecords map, and it should run
 * before any instance is built, because the constructor uses that map to decide whether to create
 * a new sheet. Each instance then binds to one file's sheet. Every recordResult call reopens the
 * workbook, adds or updates the test case's row, and writes the whole file back. The constructor
 * and recordResult only rewrite the file while holding the static lock, so instances in one JVM
 * take turns.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelTestReporter {
	
	private final Reporter reporter;
	/**
	 * Key written to column 0 of each new result row and matched against column 0 of the first
	 * sheet.
	 */
	private final String fileName;
	private final String browser;
	/**
	 * Name of this instance's results sheet. createSafeSheet sets it for a new file, or it is
	 * copied from sheetRecords for a known one; it stays null if the reporter is disabled.
	 */
	private String sheetName;
	/**
	 * One monitor shared by every instance, so only one constructor or recordResult call at a time
	 * opens, changes and rewrites the workbook file.
	 */
	private static final Object lock = new Object();
	/**
	 * Maps each fileName key to its SheetEntry and is shared by all instances. loadSheetRecords
	 * builds it from the first sheet, and the constructor extends it when it registers a new file.
	 */
	private static final Map<String,SheetEntry> sheetRecords = new HashMap<String,SheetEntry>();
	/**
	 * True while a constructor or recordResult call holds the lock and rewrites the workbook. It
	 * is set back to false when that call finishes, including after a caught and logged exception.
	 */
	public static boolean writing=false;
	
	/**
	 * Maps suiteName + testCaseIndex + testCaseName to that test case's row in this instance's
	 * sheet; for example "Login" + 3 + "Valid" gives the key "Login3Valid".
	 */
	private final Map<String, Integer> rowIndexByKey = new HashMap<String, Integer>();
	
	/**
	 * Column layout of each results sheet: the header label and the zero-based column index. The
	 * overall group and each browser group are four adjacent columns in the order Total, Pass,
	 * Fail, Error, and the write methods rely on this when they address a counter as the Total
	 * index plus result. The indices skipped between groups (4-7, 11-14, 19-22) are the narrow
	 * columns initSheetHeader sizes.
	 */
	enum ResultColumn{
		FILENAME("Filename",0),SHEET_NAME("Sheet name",1),ROW("Row",2),TEST_CASE("Test Case",3),
		FUNCTIONAL("Functional",8),VISUAL("Visual",9),SMOKE("Smoke",10),
		TOTAL_RUNS("Total Runs",15),PASS("Pass",16),FAIL("Fail",17),ERROR("Error",18),
		CHROME_TOTAL("Chrome Total",23),CHROME_PASS("Chrome Pass",24),CHROME_FAIL("Chrome Fail",25),CHROME_ERROR("Chrome Error",26),
		EDGE_TOTAL("Edge Total",27),EDGE_PASS("Edge Pass",28),EDGE_FAIL("Edge Fail",29),EDGE_ERROR("Edge Error",30),
		SAFARI_TOTAL("Safari Total",31),SAFARI_PASS("Safari Pass",32),SAFARI_FAIL("Safari Fail",33),SAFARI_ERROR("Safari Error",34),
		FIREFOX_TOTAL("Firefox Total",35),FIREFOX_PASS("Firefox Pass",36),FIREFOX_FAIL("Firefox Fail",37),FIREFOX_ERROR("Firefox Error",38),
		IE_TOTAL("IE Total",39),IE_PASS("IE Pass",40),IE_FAIL("IE Fail",41),IE_ERROR("IE Error",42);
		
		String label; int index;
		ResultColumn(final String label,final int index){
			this.label=label;
			this.index=index;
		}
		
		String getLabel() { return label; }
		int getIndex() { return index; }
	}
	
	/**
	 * Fills sheetRecords from the first sheet. It reads rows from index 1 up to the index
	 * ExcelHelper.getNextRowIndex gives for column 0, so row 0 is skipped, and a repeated key
	 * keeps its later row. Any failure, such as a missing file, is only logged, and the entries
	 * read before it stay in the map.
	 */
	public static void loadSheetRecords(final Reporter reporter) {
		try (final FileInputStream fis = new FileInputStream(new File("output/test_data.xlsx"));
				final XSSFWorkbook wb = new XSSFWorkbook(fis)) {
			final XSSFSheet sheet=wb.getSheetAt(0);
			int rowNum = ExcelHelper.getNextRowIndex(sheet,0);
			Row row;
			for (int row_i=1;row_i<rowNum;row_i++) {
				row = ExcelHelper.getOrCreateRow(sheet,row_i);
				String key=ExcelHelper.getStringValue(row,0);
				String sheetName=ExcelHelper.getStringValue(row, 1);
				// SheetEntry keeps the key, the results sheet name from column 1 and the row's
				// position in the first sheet.
				sheetRecords.put(key, new SheetEntry(key,sheetName,row_i));
			}
			fis.close();
			wb.close();
		}catch(Exception e) {
			reporter.logError("ERROR: Error with test_data.xlsx "+e.toString());
			reporter.logDetail("1"+e.toString());
		}
	}
	

	/**
	 * Looks up the sheet for the given fileName in the first sheet of test_data.xlsx, creating and registering
	 * a new sheet if none exists, and loads the row index of that sheet.
	 * 
	 * @param reporter Reporter used for logging errors
	 * @param fileName Unique key matched against the first column of the first sheet
	 * @param browser The browser currently used
	 */
	public ExcelTestReporter(final Reporter reporter,final String fileName,final String browser) {
		// The whole constructor runs under the shared lock. Because of this, two instances for the
		// same new fileName cannot both find it missing from sheetRecords and each create a sheet.
		synchronized(lock) {
			this.fileName = fileName;
			this.browser = browser;
			this.reporter = reporter;
			// A disabled reporter leaves sheetName null and never touches the file; recordResult
			// returns early in the same case.
			if (reporter.isDisabled()) return;
			writing=true;
			try (final FileInputStream fis = new FileInputStream(new File("output/test_data.xlsx"));
					final XSSFWorkbook wb = new XSSFWorkbook(fis)) {
				XSSFSheet sheet;
				//Find sheet in test data sheet. If none found, create one
				if (sheetRecords.get(fileName)==null) {
					// Must run before the home row is written, because it sets this.sheetName,
					// which the new home row records.
					sheet=createSafeSheet(wb,fileName);
					// The new file is registered by appending a row to the first sheet, with
					// fileName in column 0 and the sheet name in column 1. The same row index goes
					// into sheetRecords, so a later instance for this fileName reuses the sheet
					// instead of making another.
					XSSFSheet homePage=wb.getSheetAt(0);
					int newRowIndex=ExcelHelper.getNextRowIndex(homePage, 0);
					Row newRow=ExcelHelper.getOrCreateRow(homePage,newRowIndex);
					Cell fileNameCell=ExcelHelper.getOrCreateCell(newRow,0);
					Cell sheetNameCell=ExcelHelper.getOrCreateCell(newRow,1);
					fileNameCell.setCellValue(fileName);
					sheetNameCell.setCellValue(sheetName);
					ExcelHelper.applyHeaderStyle(wb, sheetNameCell, sheetName);
					sheetRecords.put(fileName, new SheetEntry(fileName,sheetName,newRowIndex));
					loadRowIndex(sheet);
					// The Home cell in row 0 and the labels in row 1 written here are why
					// loadRowIndex starts reading at row 2.
					initSheetHeader(wb,sheet);
				} else {
					try {
						// A known fileName reuses its recorded sheet. If that sheet was renamed in
						// the workbook, getSheet gives null and loadRowIndex returns at once, so
						// the row index stays empty.
						sheetName=sheetRecords.get(fileName).getSheetName();
						sheet=wb.getSheet(sheetName);
						loadRowIndex(sheet);
					}catch(Exception e) {
						reporter.logError("ERROR: Do not change any values in this file. Please rename the sheet and sheet name column for file: "+fileName);
					}
				}
				//close inputStream because we are writing to file
				fis.close();
				// The full workbook is written back in both branches, so a new sheet and its
				// first-sheet row reach the file only here. An exception thrown before this point
				// leaves the file as it was.
				try (final FileOutputStream fos = new FileOutputStream(new File("output/test_data.xlsx"))) {
					wb.write(fos);
				}
				wb.close();
			}catch(Exception e) {
				reporter.logError("ERROR ["+fileName+"]: Error with test_data.xlsx "+e.toString());
			}
			writing=false;
		}
	}

	/**
	 * Adds one run of a test case to this instance's sheet. A new key gets a fresh row with its
	 * identity, type flags and counts for one run; a known key has its flags rewritten and its
	 * counters incremented. result is added to a Total column index to pick the counter, so 1, 2
	 * and 3 reach Pass, Fail and Error; for example, result 2 updates overall column 15 + 2 = 17.
	 * The workbook is reread and rewritten on every call, and an exception before the write is
	 * logged and leaves the file unchanged.
	 */
	public void recordResult(final String suiteName,final int testCaseIndex,final String testCaseName,final String testTypes,final int result) {
		if (reporter.isDisabled()) return;
		synchronized(lock) {
			writing=true;
			try (final FileInputStream fis = new FileInputStream(new File("output/test_data.xlsx"));
					final XSSFWorkbook wb= new XSSFWorkbook(fis)) {
				String key;
				final XSSFSheet testDataSheet=wb.getSheet(sheetName);
				// Get row index for this key, or create if doesn't exist
				key = suiteName+testCaseIndex+testCaseName;
				// Another instance for the same file may have added this row since this one loaded
				// its index, so the sheet on disk is read again before a new row is made.
				if (rowIndexByKey.get(key)==null) loadRowIndex(testDataSheet);
				// Still absent after the reread, so the test case is new. It gets the row index
				// ExcelHelper.getNextRowIndex gives for the Filename column, and that index is
				// cached under the key so the next call for this test case updates the same row.
				if (rowIndexByKey.get(key)==null) {
					//New record
					final int rowIndex=ExcelHelper.getNextRowIndex(testDataSheet, ResultColumn.FILENAME.getIndex());
					writeRowIdentity(testDataSheet,rowIndex,suiteName,testCaseIndex,testCaseName);
					writeTestTypes(testDataSheet,rowIndex,testTypes);
					writeRunTotals(testDataSheet,true,rowIndex,result);
					writeBrowserTotals(testDataSheet,true,rowIndex,result);
					rowIndexByKey.put(key, rowIndex);
				} else {
					//This record exists
					final int rowIndex = rowIndexByKey.get(key);
					// Type flags are rewritten on every run, so the latest testTypes string
					// decides them.
					writeTestTypes(testDataSheet,rowIndex,testTypes);
					writeRunTotals(testDataSheet,false,rowIndex,result);
					writeBrowserTotals(testDataSheet,false,rowIndex,result);
				}
				//Close input before creating output
				fis.close();
				//Write to the test data file
				try (final FileOutputStream fos = new FileOutputStream(new File("output/test_data.xlsx"))) {
					wb.write(fos);
				}
				wb.close();
			}catch(Exception e) {
				reporter.logError("ERROR writing to test_data file: "+e.toString());
			}
			writing=false;
		}
	}
	
	/**
	 * Writes the columns that identify the test case. Row stores testCaseIndex + 1, so index 4
	 * shows as 5, and loadRowIndex subtracts the 1 again to rebuild the same key. Column 4, just
	 * after Test Case, gets a single space.
	 */
	private synchronized void writeRowIdentity(XSSFSheet testDataSheet, int rowIndex,String suiteName,int testCaseIndex,String testCaseName) {
		Row testRow=ExcelHelper.getOrCreateRow(testDataSheet,rowIndex);

		ExcelHelper.getOrCreateCell(testRow,ResultColumn.FILENAME.getIndex()).setCellValue(fileName);
		ExcelHelper.getOrCreateCell(testRow,ResultColumn.SHEET_NAME.getIndex()).setCellValue(suiteName);
		ExcelHelper.getOrCreateCell(testRow,ResultColumn.ROW.getIndex()).setCellValue(testCaseIndex+1);
		ExcelHelper.getOrCreateCell(testRow,ResultColumn.TEST_CASE.getIndex()).setCellValue(testCaseName);
		ExcelHelper.getOrCreateCell(testRow,ResultColumn.TEST_CASE.getIndex()+1).setCellValue(" ");
	}
	
	/**
	 * Sets each type column to Y or N depending on whether the lowercased testTypes contains f, v
	 * or s anywhere. For example, "FV" gives Y, Y, N, and an empty string gives N in all three.
	 */
	private synchronized void writeTestTypes(XSSFSheet testDataSheet, int rowIndex,String testTypes) {
		Row testRow=ExcelHelper.getOrCreateRow(testDataSheet,rowIndex);
		testTypes=testTypes.toLowerCase();
		if (testTypes.contains("f")) {
			ExcelHelper.getOrCreateCell(testRow,ResultColumn.FUNCTIONAL.getIndex()).setCellValue("Y");
		} else {
			ExcelHelper.getOrCreateCell(testRow,ResultColumn.FUNCTIONAL.getIndex()).setCellValue("N");
		}
		if (testTypes.contains("v")) {
			ExcelHelper.getOrCreateCell(testRow,ResultColumn.VISUAL.getIndex()).setCellValue("Y");
		} else {
			ExcelHelper.getOrCreateCell(testRow,ResultColumn.VISUAL.getIndex()).setCellValue("N");
		}
		if (testTypes.contains("s")) {
			ExcelHelper.getOrCreateCell(testRow,ResultColumn.SMOKE.getIndex()).setCellValue("Y");
		} else {
			ExcelHelper.getOrCreateCell(testRow,ResultColumn.SMOKE.getIndex()).setCellValue("N");
		}
	}
	
	/**
	 * On a first run, sets Total Runs to 1, zeroes Pass, Fail and Error, then sets the column at
	 * Total + result to 1; later runs add 1 to Total and to that same column. With result 3, a
	 * first run writes 1, 0, 0, 1 across columns 15 to 18.
	 */
	private synchronized void writeRunTotals(XSSFSheet testDataSheet, boolean firstRun,int rowIndex,int result) {
		Row testRow=ExcelHelper.getOrCreateRow(testDataSheet,rowIndex);
		if (firstRun) {
			ExcelHelper.getOrCreateCell(testRow,ResultColumn.TOTAL_RUNS.getIndex()).setCellValue((double)1);
			ExcelHelper.getOrCreateCell(testRow,ResultColumn.PASS.getIndex()).setCellValue((double)0);
			ExcelHelper.getOrCreateCell(testRow,ResultColumn.FAIL.getIndex()).setCellValue((double)0);
			ExcelHelper.getOrCreateCell(testRow,ResultColumn.ERROR.getIndex()).setCellValue((double)0);
			ExcelHelper.getOrCreateCell(testRow,ResultColumn.TOTAL_RUNS.getIndex()+result).setCellValue((double)1);
		} else {
			incrementCell(ExcelHelper.getOrCreateCell(testRow,ResultColumn.TOTAL_RUNS.getIndex()));
			incrementCell(ExcelHelper.getOrCreateCell(testRow,ResultColumn.TOTAL_RUNS.getIndex()+result));
		}
	}
	
	/**
	 * Does for the current browser's four-column group what writeRunTotals does overall. The
	 * browser name is matched after removing spaces and lowercasing, so "Headless Chrome" counts
	 * as chrome and "Internet Explorer" as ie. On a first run every browser group is written: the
	 * current one with Total 1 and a 1 at Total + result, the rest as zeros, so a later run in
	 * another browser finds numbers to increment. A name matching no case writes no browser
	 * columns.
	 */
	private synchronized void writeBrowserTotals(XSSFSheet testDataSheet, boolean firstRun, int rowIndex, int result) {
		String browserTemp=browser.replace(" ", "").toLowerCase();
		Row testRow=ExcelHelper.getOrCreateRow(testDataSheet,rowIndex);
		if (firstRun) {
			switch(browserTemp) {
			case ("chrome"):
			case ("headlesschrome"):
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.CHROME_TOTAL.getIndex()).setCellValue((double)1);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.CHROME_PASS.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.CHROME_FAIL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.CHROME_ERROR.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.EDGE_TOTAL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.EDGE_PASS.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.EDGE_FAIL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.EDGE_ERROR.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.SAFARI_TOTAL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.SAFARI_PASS.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.SAFARI_FAIL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.SAFARI_ERROR.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.FIREFOX_TOTAL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.FIREFOX_PASS.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.FIREFOX_FAIL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.FIREFOX_ERROR.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.IE_TOTAL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.IE_PASS.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.IE_FAIL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.IE_ERROR.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.CHROME_TOTAL.getIndex()+result).setCellValue((double)1);
				break;
			case ("edge"):
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.CHROME_TOTAL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.CHROME_PASS.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.CHROME_FAIL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.CHROME_ERROR.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.EDGE_TOTAL.getIndex()).setCellValue((double)1);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.EDGE_PASS.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.EDGE_FAIL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.EDGE_ERROR.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.SAFARI_TOTAL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.SAFARI_PASS.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.SAFARI_FAIL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.SAFARI_ERROR.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.FIREFOX_TOTAL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.FIREFOX_PASS.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.FIREFOX_FAIL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.FIREFOX_ERROR.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.IE_TOTAL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.IE_PASS.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.IE_FAIL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.IE_ERROR.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.EDGE_TOTAL.getIndex()+result).setCellValue((double)1);
				break;
			case ("safari"):
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.CHROME_TOTAL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.CHROME_PASS.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.CHROME_FAIL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.CHROME_ERROR.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.EDGE_TOTAL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.EDGE_PASS.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.EDGE_FAIL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.EDGE_ERROR.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.SAFARI_TOTAL.getIndex()).setCellValue((double)1);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.SAFARI_PASS.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.SAFARI_FAIL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.SAFARI_ERROR.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.FIREFOX_TOTAL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.FIREFOX_PASS.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.FIREFOX_FAIL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.FIREFOX_ERROR.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.IE_TOTAL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.IE_PASS.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.IE_FAIL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.IE_ERROR.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.SAFARI_TOTAL.getIndex()+result).setCellValue((double)1);
				break;
			case ("firefox"):
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.CHROME_TOTAL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.CHROME_PASS.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.CHROME_FAIL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.CHROME_ERROR.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.EDGE_TOTAL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.EDGE_PASS.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.EDGE_FAIL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.EDGE_ERROR.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.SAFARI_TOTAL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.SAFARI_PASS.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.SAFARI_FAIL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.SAFARI_ERROR.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.FIREFOX_TOTAL.getIndex()).setCellValue((double)1);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.FIREFOX_PASS.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.FIREFOX_FAIL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.FIREFOX_ERROR.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.IE_TOTAL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.IE_PASS.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.IE_FAIL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.IE_ERROR.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.FIREFOX_TOTAL.getIndex()+result).setCellValue((double)1);
				break;
			case ("internetexplorer"):
			case ("ie"):
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.CHROME_TOTAL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.CHROME_PASS.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.CHROME_FAIL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.CHROME_ERROR.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.EDGE_TOTAL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.EDGE_PASS.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.EDGE_FAIL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.EDGE_ERROR.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.SAFARI_TOTAL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.SAFARI_PASS.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.SAFARI_FAIL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.SAFARI_ERROR.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.FIREFOX_TOTAL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.FIREFOX_PASS.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.FIREFOX_FAIL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.FIREFOX_ERROR.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.IE_TOTAL.getIndex()).setCellValue((double)1);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.IE_PASS.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.IE_FAIL.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.IE_ERROR.getIndex()).setCellValue((double)0);
				ExcelHelper.getOrCreateCell(testRow,ResultColumn.IE_TOTAL.getIndex()+result).setCellValue((double)1);
				break;
				}
		} else {
			// Later runs touch only the current browser's Total and result columns; a name
			// matching no case changes nothing here.
			switch(browserTemp) {
			case ("chrome"):
			case ("headlesschrome"):
				incrementCell(ExcelHelper.getOrCreateCell(testRow,ResultColumn.CHROME_TOTAL.getIndex()));
				incrementCell(ExcelHelper.getOrCreateCell(testRow,ResultColumn.CHROME_TOTAL.getIndex()+result));
				break;
			case ("edge"):
				incrementCell(ExcelHelper.getOrCreateCell(testRow,ResultColumn.EDGE_TOTAL.getIndex()));
				incrementCell(ExcelHelper.getOrCreateCell(testRow,ResultColumn.EDGE_TOTAL.getIndex()+result));
				break;
			case ("safari"):
				incrementCell(ExcelHelper.getOrCreateCell(testRow,ResultColumn.SAFARI_TOTAL.getIndex()));
				incrementCell(ExcelHelper.getOrCreateCell(testRow,ResultColumn.SAFARI_TOTAL.getIndex()+result));
				break;
			case ("firefox"):
				incrementCell(ExcelHelper.getOrCreateCell(testRow,ResultColumn.FIREFOX_TOTAL.getIndex()));
				incrementCell(ExcelHelper.getOrCreateCell(testRow,ResultColumn.FIREFOX_TOTAL.getIndex()+result));
				break;
			case ("internetexplorer"):
			case ("ie"):
				incrementCell(ExcelHelper.getOrCreateCell(testRow,ResultColumn.IE_TOTAL.getIndex()));
				incrementCell(ExcelHelper.getOrCreateCell(testRow,ResultColumn.IE_TOTAL.getIndex()+result));
				break;
			}
		}
	}
	
	/**
	 * Reads the cell's text as a number, drops any fraction and stores one more, so text "3.0"
	 * becomes 4. Text that is not a number throws NumberFormatException, which reaches the
	 * caller's catch before the workbook is written.
	 */
	private void incrementCell(Cell cell) {
		int currentValue=(int)(Double.parseDouble(ExcelHelper.getCellText(cell)));
		cell.setCellValue(currentValue+1);
	}
	
	/**
	 * Rebuilds rowIndexByKey from the sheet, reading rows from 2 up to the index
	 * ExcelHelper.getNextRowIndex gives for the Filename column. Entries are added or overwritten
	 * but never removed, and a null sheet leaves the map unchanged.
	 */
	private void loadRowIndex(XSSFSheet sheet) {
		if (sheet==null) return;
		int rowNum = ExcelHelper.getNextRowIndex(sheet,ResultColumn.FILENAME.getIndex());
		Row row;
		String suiteName;
		int index;
		String testCaseName;
		String key;
		for (int row_i=2;row_i<rowNum;row_i++) {
			row = ExcelHelper.getOrCreateRow(sheet,row_i);
			suiteName=ExcelHelper.getStringValue(row, ResultColumn.SHEET_NAME.getIndex());
			// A stored Row value of 5 gives index 4, matching the testCaseIndex recordResult was
			// called with. Text that is not a number throws, and the caller's catch logs it.
			index=Double.valueOf(ExcelHelper.getStringValue(row, ResultColumn.ROW.getIndex())).intValue()-1;
			testCaseName=ExcelHelper.getStringValue(row, ResultColumn.TEST_CASE.getIndex());
			key = suiteName+index+testCaseName;
			rowIndexByKey.put(key, row_i);
		}
	}
	
	/**
	 * Writes the fixed top of a new results sheet: a styled Home cell at row 0, column 0, then
	 * each ResultColumn label in row 1 at its index. The freeze pane keeps those two rows in view
	 * while scrolling.
	 */
	private void initSheetHeader(final XSSFWorkbook wb, final XSSFSheet sheet) {
		if (sheet==null) return;
		Cell sheetNameCell=ExcelHelper.getOrCreateCell(sheet,0,0);
		sheetNameCell.setCellValue("Home");
		ExcelHelper.applyHeaderStyle(wb, sheetNameCell, "Home");
		sheet.createFreezePane(0,2);
		Row headerRow=ExcelHelper.getOrCreateRow(sheet,1);
		Cell newCell;
		//Set columns sizes
		Integer[] widthColumns = {4,5,6,7,11,12,13,14,19,20,21,22};
		for (ResultColumn target:ResultColumn.values()) {
			newCell=ExcelHelper.getOrCreateCell(headerRow,target.getIndex());
			newCell.setCellValue(target.getLabel());
			ExcelHelper.applyCellStyle(wb, newCell);
			// Columns are autosized here, while the sheet holds only the header rows, so each
			// width fits its label.
			sheet.autoSizeColumn(target.getIndex());
		}
		// The gap columns between groups get width 800, in POI's units of 1/256 of a character
		// width, which is about three characters.
		for (Integer temp:widthColumns) {
			sheet.setColumnWidth(temp,800);
		}
	}
	
	/**
	 * Creates the sheet for a new fileName and stores its name in this.sheetName before returning.
	 * WorkbookUtil.createSafeSheetName first makes the name legal; a result over 27 characters is
	 * cut to its first 23 plus "...", 26 in all. On a name clash for a name of 27 characters or
	 * fewer, a number is appended and retried. A clash after shortening falls to the outer catch,
	 * which uses the workbook's default sheet name.
	 */
	private XSSFSheet createSafeSheet(final XSSFWorkbook wb,final String fileName) {
		//Create a safe sheet name for the test data workbook
		try {
			String safeSheetName=WorkbookUtil.createSafeSheetName(fileName);
			//Shorten long names
			if (safeSheetName.length()>27) {
				String shortened=safeSheetName.substring(0, 23)+"...";
				this.sheetName=shortened;
				return wb.createSheet(shortened);
			} else {
				try {
					this.sheetName=safeSheetName;
					return wb.createSheet(safeSheetName);
				}catch(IllegalArgumentException e2) {//If duplicate sheet name, append incremented number to safe name
					// The suffix starts at 0 and rises until createSheet accepts the name, so if
					// "Login" is taken the new sheet becomes "Login0", then "Login1", and so on.
					int i=0;
					while (true) {
						try {
							String nameNumbered=safeSheetName+i;
							this.sheetName=nameNumbered;
							return wb.createSheet(nameNumbered);
						}catch(IllegalArgumentException e3) {
							;
						}
						i++;
					}

				}
			}
		} catch(Exception e) {
			//If the sheet cannot be created, create one with a default name
			XSSFSheet newSheet=wb.createSheet();
			// The default name comes from the workbook itself, so sheetName still matches the
			// sheet recordResult will look up.
			this.sheetName=newSheet.getSheetName();
			return newSheet;
		}
	}
	
}
