package platform.storage.records;

/**
 * A record file that can't be found, read or written.
 */
public class RecordFileException extends Exception {

	public RecordFileException(String message, Throwable cause) {
		super(message, cause);
	}
}
