package unnamed;

/**
 * One row of the first sheet of test_data.xlsx: a fileName key, the name of its result sheet and
 * the row it stands on.
 */
public class SheetEntry {
	
	private final String key;
	private final String sheetName;
	private final int rowIndex;
	
	public SheetEntry(final String key,final String sheetName,final int rowIndex) {
		this.key=key;
		this.sheetName=sheetName;
		this.rowIndex=rowIndex;
	}
	
	public String getSheetName() { return sheetName; }
}
