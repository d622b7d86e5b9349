import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public class EIo {

	public static boolean fileExist(String _fileName) {
		boolean result = false;
		InputStream is = null;
		// A null stream or any exception counts as a missing resource.
		try {
			is = Mid.ins.getClass().getResourceAsStream( _fileName );
			if (is != null) {
				result = true;
				is.close();
			}    
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Only record 1 is read; saveRsData writes the data as record 1.
	 * Returns null when the store is absent or reading fails.
	 */
	public static byte[] getRsData(String uid){
		RecordStore rs = null;
		byte[] result = null;
		if (hasData(uid)){
			try {
			    rs = RecordStore.openRecordStore(uid, false);
			    byte[] record = rs.getRecord(1);
			    result = record;
			} catch (Exception ex)
			{}
			finally {
				try {
					if (rs != null) rs.closeRecordStore();
				} catch (Exception e) {}
			}
		}
		return result;
	}
	
	public static boolean saveRsData (String uid, byte[] data){
		// Record 1 is replaced in place, so the old data stays until the new is written. With null
		// data the store is deleted and nothing is written. Returns true once the data is written.
		RecordStore rs = null;
		boolean saved = false;
		if (data == null) deleteData(uid);
		else
			try {
			    rs = RecordStore.openRecordStore(uid, true);
			    if (rs.getNumRecords() == 0) rs.addRecord(data, 0, data.length);
			    else rs.setRecord(1, data, 0, data.length);
			    saved = true;
			} catch (Exception ex) {
			} finally {
				try {
					if (rs != null) rs.closeRecordStore();
				} catch (Exception ex) {}
			}
		return saved;
	}
	
	private static void deleteData(String uid) 	{
		if (hasData(uid))
			try {
				RecordStore.deleteRecordStore(uid);
			} catch (Exception ex) {}
	}
	
	private static boolean hasData(String uid) {
		RecordStore rs = null;
		boolean result = false;
		try {
			// Opening without create succeeds only if the store already exists.
			rs = RecordStore.openRecordStore(uid, false);
			rs.closeRecordStore();
			result = true;
		}catch (Exception ex) {}
		return result;
  	}
}
