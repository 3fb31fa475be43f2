package platform.storage.records;

import android.content.Context;

import com.solsatra.android.wrapper.ActivityHolder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A named record store in the app's storage: one file holding the record count, then each record
 * as its length and bytes. Record ids start at 1.
 */
public final class RecordFile {

	private final File file;

	private RecordFile(File file) {
		this.file = file;
	}

	private static File fileOf(String name) {
		return new File(ActivityHolder.getContext().getDir("records", Context.MODE_PRIVATE), name);
	}

	/** Opens the store; a missing one is made empty if create is set, else it is an error. */
	public static RecordFile open(String name, boolean create) throws RecordFileException {
		RecordFile rf = new RecordFile(fileOf(name));
		if (!rf.file.exists()) {
			if (!create) {
				throw new RecordFileException("no record file " + name, null);
			}
			rf.save(new ArrayList<byte[]>());
		}
		return rf;
	}

	public static void delete(String name) throws RecordFileException {
		if (!fileOf(name).delete()) {
			throw new RecordFileException("no record file " + name, null);
		}
	}

	private List<byte[]> load() throws RecordFileException {
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			int count = in.readInt();
			List<byte[]> records = new ArrayList<byte[]>();
			for (int i = 0; i < count; i++) {
				byte[] record = new byte[in.readInt()];
				in.readFully(record);
				records.add(record);
			}
			return records;
		} catch (IOException ex) {
			throw new RecordFileException("damaged record file " + file.getName(), ex);
		}
	}

	private void save(List<byte[]> records) throws RecordFileException {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			out.writeInt(records.size());
			for (byte[] record : records) {
				out.writeInt(record.length);
				out.write(record);
			}
		} catch (IOException ex) {
			throw new RecordFileException("can't write record file " + file.getName(), ex);
		}
	}

	public int recordCount() throws RecordFileException {
		return load().size();
	}

	public byte[] readRecord(int id) throws RecordFileException {
		List<byte[]> records = load();
		if (id < 1 || id > records.size()) {
			throw new RecordFileException("no record " + id + " in " + file.getName(), null);
		}
		return records.get(id - 1);
	}

	public void writeRecord(int id, byte[] data, int offset, int length) throws RecordFileException {
		List<byte[]> records = load();
		if (id < 1 || id > records.size()) {
			throw new RecordFileException("no record " + id + " in " + file.getName(), null);
		}
		records.set(id - 1, Arrays.copyOfRange(data, offset, offset + length));
		save(records);
	}

	public int appendRecord(byte[] data, int offset, int length) throws RecordFileException {
		List<byte[]> records = load();
		records.add(Arrays.copyOfRange(data, offset, offset + length));
		save(records);
		return records.size();
	}
}
