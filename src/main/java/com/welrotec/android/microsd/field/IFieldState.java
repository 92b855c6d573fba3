package com.welrotec.android.microsd.field;

/**
 * Implemented by the app and handed to MicroSD.registerFieldWatcher to hear of field changes in
 * contactless mode.
 */
public interface IFieldState {

	void onFieldStateChanged(boolean fieldPresent);
}
