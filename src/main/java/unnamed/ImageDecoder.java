package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * The stored custom face of one star kind: width, height, then blue, green, red bytes a pixel,
 * kept as record kind + 1 of the record store "faces".
 */
public final class ImageDecoder {

	public int length;
	public byte[] buffer;
	private final int kind;
	private RecordStore store;

	public ImageDecoder(int kind) {
		this.kind = kind;
	}

	/** Fills buffer with the stored face, or zeros where nothing is stored yet. */
	public void open() {
		buffer = new byte[Card.spriteRects[kind][2] * Card.spriteRects[kind][3] * 3 + 2];
		length = buffer.length;
		try {
			store = RecordStore.openRecordStore("faces", true);
			while (store.getNextRecordID() <= kind + 1) {
				store.addRecord(null, 0, 0);
			}
			byte[] stored = store.getRecord(kind + 1);
			if (stored != null) {
				System.arraycopy(stored, 0, buffer, 0, Math.min(stored.length, length));
			}
		} catch (Exception ex) {
		}
	}

	/** Writes the buffer back when save is set, and closes the store. */
	public void finish(boolean save) {
		try {
			if (save) {
				store.setRecord(kind + 1, buffer, 0, length);
			}
			store.closeRecordStore();
		} catch (Exception ex) {
		}
		store = null;
	}
}
