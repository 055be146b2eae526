import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A handle is the list index plus one, so handle 1 is element 0.
 */
public class IOStream {
	List<FileInputStream> opened_files = new ArrayList<FileInputStream>();

	public IOStream() {

	}

	// returns a 1-based handle, or -1 if the file could not be opened
	public int open(String filename) {
		int result = -1;

		try {
			// Names resolve against the working directory. A missing file is caught here and open
			// returns -1.
			opened_files.add(new FileInputStream("./" + filename));

			result = opened_files.size();
		} catch (IOException e) {

		}

		return result;
	}

	public int close(int handle) {
		int result = -1;

		// An out-of-range handle makes get throw rather than return -1.
		FileInputStream file = opened_files.get(handle - 1);

		try {
			if (file == null)
				return result;

			file.close();

			// The slot is emptied, not removed, so handles opened after this one keep their stream.
			opened_files.set(handle - 1, null);

			result = 0;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	public int seek(int handle, long offset) {
		int result = -1;

		FileInputStream fis = opened_files.get(handle - 1);

		try {
			long current = fis.getChannel().position();
			// skip takes a distance, so the absolute offset is turned into one relative to the
			// current position.
			long toSkip = offset - current;
			fis.skip(toSkip);
			result = (int) fis.getChannel().position();
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load file " + handle);
		}

		return result;
	}

	public int read(int handle, byte[] buf, int len) {
		int result = -1;

		FileInputStream fis = opened_files.get(handle - 1);

		try {
			// the number of bytes read, fewer than len at the end of the file
			result = fis.readNBytes(buf, 0, len);
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load file " + handle);
		}

		return result;
	}

	// read little-endian int from byte buffer
	public int read_int(byte buf[], int start) {
		// copyOfRange pads past the end with zero bytes. Bytes 01 00 00 00 give 1.
		byte[] buffer = Arrays.copyOfRange(buf, start, start + 4);
		ByteBuffer bb = ByteBuffer.wrap(buffer);
		bb.order(ByteOrder.LITTLE_ENDIAN);

		return bb.getInt();
	}

	// read little-endian short from byte buffer
	public short read_short(byte buf[], int start) {
		// Bytes FF 7F give 32767.
		byte[] buffer = Arrays.copyOfRange(buf, start, start + 2);
		ByteBuffer bb = ByteBuffer.wrap(buffer);
		bb.order(ByteOrder.LITTLE_ENDIAN);

		return bb.getShort();
	}
}
