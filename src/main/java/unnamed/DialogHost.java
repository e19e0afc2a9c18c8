package unnamed;

/** PopupDialog's owner: told when a coded dialog closes (onLeft on confirm, onRight on cancel) or a message queue ends. */
public interface DialogHost {

	void onResult();

	void onLeft();

	void onRight();
}
