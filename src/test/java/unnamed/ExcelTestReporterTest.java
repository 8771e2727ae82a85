/*
 * Tests ExcelTestReporter against the real workbook file and checks its results by reopening that
 * file, not by inspecting the reporter. Each test first sets up the workbook or the static sheet
 * records, then makes the constructor and recordResult calls a framework would make, and then
 * reads cells back through open() and cells(). Logged errors go into a list that most tests expect
 * to stay empty.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs ExcelTestReporter on output/test_data.xlsx as a test framework does, and puts the committed
 * template back after each test. sheetRecords is static, so each test uses fileNames of its own.
 */
class ExcelTestReporterTest {
	
	/**
	 * A relative path, resolved against the working directory, so the tests only find the workbook
	 * when run from the project root.
	 */
	private static final Path WORKBOOK=Paths.get("output/test_data.xlsx");
	private byte[] template;
	private final List<String> errors=new ArrayList<String>();
	/**
	 * Only logError is overridden, so errors are captured for assertions while logDetail still
	 * prints.
	 */
	private final Reporter reporter=new Reporter(false) {
		@Override
		public void logError(final String message) {
			errors.add(message);
		}
	};
	
	@BeforeEach
	void saveTemplate() throws IOException {
		template=Files.readAllBytes(WORKBOOK);
	}
	
	@AfterEach
	void restoreTemplate() throws IOException {
		Files.write(WORKBOOK,template);
	}
	
	/**
	 * The stream is closed once the workbook has read it; the returned workbook stays open and
	 * each caller closes it.
	 */
	private static XSSFWorkbook open() throws IOException {
		try (InputStream in=Files.newInputStream(WORKBOOK)) {
			return new XSSFWorkbook(in);
		}
	}
	
	/** The text of the given cells of a row, separated by spaces. */
	private static String cells(final Row row,final int from,final int to) {
		final StringBuilder text=new StringBuilder();
		for (int col=from;col<=to;col++) {
			// A separator goes only between cells, and an absent cell reads as "", so
			// cells(row,0,1) over "a" and a missing cell gives "a ".
			text.append(col>from ? " " : "").append(ExcelHelper.getCellText(row.getCell(col)));
		}
		return text.toString();
	}
	
	@Test
	void loadSheetRecordsFindsTheSheetOfAnEarlierRun() throws IOException {
		// Resources open left to right, so open() has read the whole file before newOutputStream
		// truncates it for the rewrite.
		try (XSSFWorkbook wb=open(); OutputStream out=Files.newOutputStream(WORKBOOK)) {
			// Row 1 of the first sheet is laid out as the reporter writes a home row: the fileName
			// in column 0 and the sheet name in column 1.
			final Row homeRow=wb.getSheetAt(0).createRow(1);
			homeRow.createCell(0).setCellValue("earlier.feature");
			homeRow.createCell(1).setCellValue("Earlier");
			wb.createSheet("Earlier");
			wb.write(out);
		}
		// Loading must follow the write so that the added row is among the records.
		ExcelTestReporter.loadSheetRecords(reporter);
		new ExcelTestReporter(reporter,"earlier.feature","Chrome").recordResult("Suite",0,"Case","f",1);
		try (XSSFWorkbook wb=open()) {
			// Still two sheets means the reporter reused "Earlier" instead of adding a sheet.
			assertEquals(2,wb.getNumberOfSheets());
			assertEquals("Case",wb.getSheet("Earlier").getRow(0).getCell(3).getStringCellValue());
		}
		assertTrue(errors.isEmpty(),errors.toString());
	}
	
	@Test
	void missingWorkbookIsLoggedNotThrown() throws IOException {
		Files.delete(WORKBOOK);
		ExcelTestReporter.loadSheetRecords(reporter);
		new ExcelTestReporter(reporter,"missing.feature","Chrome");
		// The two calls must log two errors in total, and neither call may create the file.
		assertEquals(2,errors.size());
		assertFalse(Files.exists(WORKBOOK));
	}
	
	@Test
	void newFileNameGetsItsSheetHomeRowAndHeader() throws IOException {
		new ExcelTestReporter(reporter,"new.feature","Chrome");
		try (XSSFWorkbook wb=open()) {
			final Row homeRow=wb.getSheetAt(0).getRow(1);
			assertEquals("new.feature new.feature",cells(homeRow,0,1));
			assertEquals("'new.feature'!A1",homeRow.getCell(1).getHyperlink().getAddress());
			final XSSFSheet sheet=wb.getSheet("new.feature");
			assertEquals("'Home'!A1",sheet.getRow(0).getCell(0).getHyperlink().getAddress());
			assertEquals("Filename Sheet name Row Test Case",cells(sheet.getRow(1),0,3));
			assertEquals("IE Error",sheet.getRow(1).getCell(42).getStringCellValue());
			// The split at 2 keeps the title row and the label row in view.
			assertEquals(2,sheet.getPaneInformation().getHorizontalSplitPosition());
			assertEquals(800,sheet.getColumnWidth(4));
		}
		assertTrue(errors.isEmpty(),errors.toString());
	}
	
	@Test
	void sheetNamesAreMadeSafeShortAndUnique() throws IOException {
		new ExcelTestReporter(reporter,"a file name that is far too long for a sheet","Chrome");
		new ExcelTestReporter(reporter,"login/logout","Chrome");
		new ExcelTestReporter(reporter,"login?logout","Chrome");
		try (XSSFWorkbook wb=open()) {
			// The 44-character name is cut to 23 characters plus "...".
			assertEquals("a file name that is far...",wb.getSheetName(1));
			assertEquals("login logout",wb.getSheetName(2));
			// "login?logout" cleans to the same name as "login/logout", so a 0 is appended, while
			// its home row keeps the raw key.
			assertEquals("login logout0",wb.getSheetName(3));
			assertEquals("login?logout login logout0",cells(wb.getSheetAt(0).getRow(3),0,1));
		}
	}
	
	@Test
	void resultsAreCountedOnOneRowOverallAndPerBrowser() throws IOException {
		final ExcelTestReporter chrome=new ExcelTestReporter(reporter,"count.feature","Headless Chrome");
		final ExcelTestReporter edge=new ExcelTestReporter(reporter,"count.feature","Edge");
		chrome.recordResult("Suite",4,"Case","FS",1);
		chrome.recordResult("Suite",4,"Case","v",2);
		edge.recordResult("Suite",4,"Case","v",1);
		new ExcelTestReporter(reporter,"count.feature","Firefox").recordResult("Suite",4,"Case","v",3);
		new ExcelTestReporter(reporter,"count.feature","Opera").recordResult("Suite",4,"Other","",1);
		try (XSSFWorkbook wb=open()) {
			final XSSFSheet sheet=wb.getSheet("count.feature");
			// Rows 0 and 1 are headers, row 2 is "Case" shared by four browsers, and row 3 is
			// "Other".
			assertEquals(3,sheet.getLastRowNum());
			final Row row=sheet.getRow(2);
			// testCaseIndex 4 is shown as 5.
			assertEquals("count.feature Suite 5 Case",cells(row,0,3));
			assertEquals("N Y N",cells(row,8,10));
			assertEquals("4 2 1 1",cells(row,15,18));
			assertEquals("2 1 1 0 1 1 0 0",cells(row,23,30));
			assertEquals("1 0 0 1",cells(row,35,38));
			final Row other=sheet.getRow(3);
			assertEquals("Other N N N 1 1 0 0",cells(other,3,3)+" "+cells(other,8,10)+" "+cells(other,15,18));
			// The Opera result is expected to leave column 23 unset.
			assertNull(other.getCell(23));
		}
		assertTrue(errors.isEmpty(),errors.toString());
	}
	
	@Test
	void disabledReporterLeavesTheWorkbookAlone() throws IOException {
		new ExcelTestReporter(new Reporter(true),"disabled.feature","Chrome").recordResult("Suite",0,"Case","f",1);
		// Byte equality shows that a disabled reporter wrote nothing.
		assertArrayEquals(template,Files.readAllBytes(WORKBOOK));
	}
}
