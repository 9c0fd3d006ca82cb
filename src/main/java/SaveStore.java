import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * SaveStore manager, records are written in the form of a byte array.
 */
public final class SaveStore {
	/**
	 * Deletes a store.
	 */
	public static final void deleteStore() {
		try {
			// A missing store throws. That is ignored so saving can start from an empty store.
			RecordStore.deleteRecordStore("bomber");
		} catch (Exception ex) {
			// ignore the exception and do nothing
		}
	}

	/**
	 * Saves the data to the store.
	 *
	 * @param data
	 *            the data to save
	 */
	public static final void saveData(int[] data) {
		// Deleting first leaves the store with only the single record written below.
		deleteStore();

		RecordStore store = null;

		/*
		 * Open the store
		 */
		try {
			store = RecordStore.openRecordStore("bomber", true);
		} catch (RecordStoreException ex) {
			// Exception ignored
		}

		/*
		 * Write the data as a byte array to RMS
		 */
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();

		final DataOutputStream dos = new DataOutputStream(baos);

		try {
			for (int i = 0; i < data.length; i++) {
				// Each int takes 4 bytes, e.g. 5 values make a 20-byte record.
				dos.writeInt(data[i]);
			}

			final byte[] bytes = baos.toByteArray();

			// If the store could not be opened, this throws and is swallowed, and no record is
			// written.
			store.addRecord(bytes, 0, bytes.length);

			dos.close();
			baos.close();
		} catch (Exception ex) {
			// Exception ignored
		}

		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception ex) {
				// ignore the exception and do nothing
			}
		}
	}

	/**
	 * Load data from the store.
	 *
	 * @param data
	 *            the data to load
	 */
	public static final void loadData(int[] data) {
		RecordStore store = null;

		try {
			// Load data from RMS
			store = RecordStore.openRecordStore("bomber", true);
		} catch (RecordStoreException ex) {
			// Exception ignored
		}

		int recordID = 0;

		try {
			// Takes the first enumerated id. On an empty store recordID stays 0, getRecord()
			// throws, and data keeps its earlier values.
			RecordEnumeration recs = store.enumerateRecords(null, null, false);
			recordID = recs.nextRecordId();
		} catch (Exception e) {
			// Exception ignored
		}

		try {
			// Read data from RMS
			final ByteArrayInputStream bais = new ByteArrayInputStream(
					store.getRecord(recordID));
			final DataInputStream dataInputStream = new DataInputStream(bais);

			// Reads as many ints as data holds. A shorter record stops at end of stream and leaves
			// the remaining entries unchanged.
			for (int i = 0; i < data.length; i++) {
				data[i] = dataInputStream.readInt();
			}
		} catch (Exception ex) {
			// Exception ignored
		} finally {
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception ex) {
					// ignore the exception and do nothing
				}
			}
		}

	}
} // class SaveStore
