package com.elmeno;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Named string values kept in one record of an RMS record store, so they survive a restart.
 */
public class Settings {

	public static class RMSException extends Exception {
		public RMSException(String message) { super(message); }
	}

	private static final String STORE_NAME = "Settings";

	private Hashtable values = new Hashtable();

	/**
	 * True while load() reads the record store; load() notifies this object's waiters when done.
	 */
	public boolean loading = false;

	/**
	 * Reads the stored values; a store that can't be read leaves the values empty.
	 */
	public void load() {
		loading = true;
		try {
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			try {
				if (store.getNumRecords() > 0) {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
					// The count comes first, then that many key and value pairs, as save() writes
					// them.
					for (int count = in.readInt(); count > 0; count--) {
						values.put(in.readUTF(), in.readUTF());
					}
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after a failed read, so threads waiting on loading are always released.
		synchronized (this) {
			loading = false;
			notifyAll();
		}
	}

	/**
	 * Writes all values as one record: an int count, then each key and its value as UTF strings.
	 * load() reads this same layout back.
	 */
	public void save() throws RMSException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(values.size());
			for (Enumeration e = values.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				out.writeUTF(key);
				out.writeUTF((String) values.get(key));
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			try {
				// The first record added to a fresh store gets id 1, which load() reads. Later
				// saves overwrite that record.
				if (store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
				else store.setRecord(1, data, 0, data.length);
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			// Any failure, in writing the bytes or in the store, reaches the caller as an
			// RMSException holding the cause's text.
			throw new RMSException(e.toString());
		}
	}

	/**
	 * Returns null for a key that was never set.
	 */
	public String getValue(String key) {
		return (String) values.get(key);
	}

	public void setValue(String key, String value) {
		values.put(key, value);
	}
}
