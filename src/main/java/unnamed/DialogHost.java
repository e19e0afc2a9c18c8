package unnamed;

/** PopupDialog's owner: told when a coded dialog closes (left or right label) or a message queue ends. */
public interface DialogHost {

	void onResult();

	void onLeft();

	void onRight();
}
