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
	 * Only record 1 is read; saveRsData recreates the store so the data is always record 1.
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
	
	public static void saveRsData (String uid, byte[] data){
		// Deleting first leaves exactly one record. With null data the store is deleted and
		// nothing is written.
		deleteData(uid);
		RecordStore rs = null;
		if (data != null)
			try {
			    rs = RecordStore.openRecordStore(uid, true);
			    rs.addRecord(data, 0, data.length);
			} catch (Exception ex) {
			} finally {
				try {
					if (rs != null) rs.closeRecordStore();
				} catch (Exception ex) {}
			}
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
