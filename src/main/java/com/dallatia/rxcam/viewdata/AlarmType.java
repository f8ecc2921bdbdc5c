package com.dallatia.rxcam.viewdata;

/**
 * One entry of res/xml/alarm_type.xml: the alarm's event type number (as text) and the name shown
 * for it.
 */
public class AlarmType {
	private String type;
	private String name;

	public AlarmType(String type, String name) {
		this.type = type;
		this.name = name;
	}

	/** The event_type number of the alarm, as text. */
	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
