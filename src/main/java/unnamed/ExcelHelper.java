package unnamed;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Static helpers for the rows, cells and styles of test_data.xlsx.
 */
public class ExcelHelper {
	
	/**
	 * The index of the row after the last row whose cell in column col holds a value, or 0 when
	 * no row does.
	 */
	public static int getNextRowIndex(final Sheet sheet,final int col) {
		for (int row_i=sheet.getLastRowNum();row_i>=0;row_i--) {
			final Row row=sheet.getRow(row_i);
			if (row!=null && !getStringValue(row,col).isEmpty()) return row_i+1;
		}
		return 0;
	}
	
	public static Row getOrCreateRow(final Sheet sheet,final int rowIndex) {
		final Row row=sheet.getRow(rowIndex);
		return row==null ? sheet.createRow(rowIndex) : row;
	}
	
	public static Cell getOrCreateCell(final Row row,final int col) {
		final Cell cell=row.getCell(col);
		return cell==null ? row.createCell(col) : cell;
	}
	
	public static Cell getOrCreateCell(final Sheet sheet,final int rowIndex,final int col) {
		return getOrCreateCell(getOrCreateRow(sheet,rowIndex),col);
	}
	
	/**
	 * The cell's value as Excel shows it, so a count of 3 gives "3". A missing or blank cell gives "".
	 */
	public static String getCellText(final Cell cell) {
		return new DataFormatter().formatCellValue(cell);
	}
	
	public static String getStringValue(final Row row,final int col) {
		return getCellText(row.getCell(col));
	}
	
	/**
	 * Makes the cell a link to cell A1 of the sheet named sheetName, bold and underlined.
	 */
	public static void applyHeaderStyle(final Workbook wb,final Cell cell,final String sheetName) {
		final Hyperlink link=wb.getCreationHelper().createHyperlink(HyperlinkType.DOCUMENT);
		link.setAddress("'"+sheetName.replace("'","''")+"'!A1");
		cell.setHyperlink(link);
		final Font font=wb.createFont();
		font.setBold(true);
		font.setUnderline(Font.U_SINGLE);
		font.setColor(IndexedColors.BLUE.getIndex());
		final CellStyle style=wb.createCellStyle();
		style.setFont(font);
		cell.setCellStyle(style);
	}
	
	/**
	 * The style of the column labels: bold.
	 */
	public static void applyCellStyle(final Workbook wb,final Cell cell) {
		final Font font=wb.createFont();
		font.setBold(true);
		final CellStyle style=wb.createCellStyle();
		style.setFont(font);
		cell.setCellStyle(style);
	}
}
