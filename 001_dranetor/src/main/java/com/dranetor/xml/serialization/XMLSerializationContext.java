package com.dranetor.xml.serialization;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The state of one save or load: the save options, the IDs given to the objects written so far,
 * and the objects read so far by ID.
 */
public class XMLSerializationContext {
	private final SaveOption saveOption;
	private final Map written = new IdentityHashMap();
	private final Map read = new HashMap();

	public XMLSerializationContext() {
		this(new SaveOption());
	}

	public XMLSerializationContext(SaveOption saveOption) {
		this.saveOption = saveOption;
	}

	public SaveOption getSaveOption() {
		return saveOption;
	}

	/** Returns the ID of an object already written, or null. */
	String getWrittenID(Object obj) {
		return (String) written.get(obj);
	}

	String addWritten(Object obj) {
		String id = String.valueOf(written.size() + 1);
		written.put(obj, id);
		return id;
	}

	Map getReadObjects() {
		return read;
	}
}
