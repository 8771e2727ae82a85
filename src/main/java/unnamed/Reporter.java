package unnamed;

/**
 * What a test framework hands to ExcelTestReporter: whether reporting is disabled, and where its
 * errors and details are logged.
 */
public class Reporter {
	
	private final boolean disabled;
	
	public Reporter(final boolean disabled) {
		this.disabled=disabled;
	}
	
	public boolean isDisabled() { return disabled; }
	
	public void logError(final String message) {
		System.err.println(message);
	}
	
	public void logDetail(final String message) {
		System.out.println(message);
	}
}
